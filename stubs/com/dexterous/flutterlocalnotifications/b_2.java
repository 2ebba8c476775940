// Stand-in for a notifications plug-in's renamed channel helper: the one call the order timer makes.
package com.dexterous.flutterlocalnotifications;

import android.app.NotificationChannel;

public final class b_2 {
    /** A silent channel. */
    public static void o(NotificationChannel channel) {
        channel.setSound(null, null);
    }
}
