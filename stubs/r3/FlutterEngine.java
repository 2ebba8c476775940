// Stand-in for the Flutter engine, a host that is not rebuilt here: its Dart executor keeps and logs
// the callback that it is asked to run, runs no Dart code, and notes when it is destroyed.
package r3;

import android.content.Context;
import android.util.Log;

import i.DartCallback;

public final class FlutterEngine {
    public final DartExecutor dartExecutor = new DartExecutor();

    public boolean destroyed;

    public FlutterEngine(Context context, String[] dartVmArgs) {}

    public void destroy() {
        destroyed = true;
        Log.i("FlutterEngine", "Destroyed");
    }

    public static final class DartExecutor {
        public DartCallback callback;

        public void executeDartCallback(DartCallback callback) {
            this.callback = callback;
            Log.i("DartExecutor", "Running Dart callback " + callback.callback.handle
                    + " from " + callback.bundlePath);
        }
    }
}
