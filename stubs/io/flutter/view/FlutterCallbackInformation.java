// Stand-in for the Flutter engine's callback look-up, which is not rebuilt here: the information
// only names the handle that it was looked up by.
package io.flutter.view;

public final class FlutterCallbackInformation {
    public final long handle;

    private FlutterCallbackInformation(long handle) {
        this.handle = handle;
    }

    public static FlutterCallbackInformation lookupCallbackInformation(long handle) {
        return new FlutterCallbackInformation(handle);
    }
}
