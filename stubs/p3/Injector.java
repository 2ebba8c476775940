// Stand-in for the Flutter engine's injector, a host that is not rebuilt here: it only tells where
// the app bundle lies, at Flutter's default path.
package p3;

public final class Injector {
    private static final Injector INSTANCE = new Injector();

    public final Loader loader = new Loader();

    public static Injector instance() {
        return INSTANCE;
    }

    public static final class Loader {
        public final Settings settings = new Settings();
    }

    public static final class Settings {
        public final String bundlePath = "flutter_assets";
    }
}
