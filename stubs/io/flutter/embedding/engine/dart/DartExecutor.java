// Stand-in for the Flutter engine's Dart executor, which is not rebuilt here: it keeps and logs the
// callback that it is asked to run and runs no Dart code.
package io.flutter.embedding.engine.dart;

import android.content.res.AssetManager;
import android.util.Log;

import io.flutter.view.FlutterCallbackInformation;

public final class DartExecutor {
    public DartCallback callback;

    public void executeDartCallback(DartCallback callback) {
        this.callback = callback;
        Log.i("DartExecutor", "Running Dart callback " + callback.callbackHandle.handle
                + " from " + callback.pathToBundle);
    }

    /** What it is given. */
    public static final class DartCallback {
        public final AssetManager androidAssetManager;
        public final String pathToBundle;
        public final FlutterCallbackInformation callbackHandle;

        public DartCallback(AssetManager androidAssetManager, String pathToBundle,
                            FlutterCallbackInformation callbackHandle) {
            this.androidAssetManager = androidAssetManager;
            this.pathToBundle = pathToBundle;
            this.callbackHandle = callbackHandle;
        }
    }
}
