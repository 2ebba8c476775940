// Stand-in for the Flutter engine's loader, a host that is not rebuilt here: the app bundle lies at
// Flutter's default path.
package io.flutter.embedding.engine.loader;

public final class FlutterLoader {
    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
