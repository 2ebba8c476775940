// Stand-in for the Flutter engine, a host that is not rebuilt here: its Dart executor keeps and logs
// the callback that it is asked to run, runs no Dart code, and notes when it is destroyed.
package io.flutter.embedding.engine;

import android.content.Context;
import android.util.Log;

import io.flutter.embedding.engine.dart.DartExecutor;

public final class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public boolean destroyed;

    public FlutterEngine(Context context, String[] dartVmArgs) {}

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public void destroy() {
        destroyed = true;
        Log.i("FlutterEngine", "Destroyed");
    }
}
