// Stand-in for the Flutter engine's Dart callback description, which is not rebuilt here: it keeps
// what it is given.
package i;

import android.content.res.AssetManager;

import io.flutter.view.FlutterCallbackInformation;

public final class DartCallback {
    public final AssetManager assets;
    public final String bundlePath;
    public final FlutterCallbackInformation callback;
    public final int kind;

    public DartCallback(AssetManager assets, String bundlePath, FlutterCallbackInformation callback, int kind) {
        this.assets = assets;
        this.bundlePath = bundlePath;
        this.callback = callback;
        this.kind = kind;
    }
}
