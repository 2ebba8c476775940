// Stand-in for the Flutter engine, a host that is not rebuilt here: its Dart executor keeps and logs
// the callback that it is asked to run, and runs no Dart code.
package r3;

import android.content.Context;
import android.util.Log;

import i.DartCallback;

public final class FlutterEngine {
    public final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context, String[] dartVmArgs) {}

    public static final class DartExecutor {
        public DartCallback callback;

        public void executeDartCallback(DartCallback callback) {
            this.callback = callback;
            Log.i("DartExecutor", "Running Dart callback " + callback.callback.handle
                    + " from " + callback.bundlePath);
        }
    }
}
