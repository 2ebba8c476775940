// Stand-in for the app's renamed channel helpers: the calls that the order timer makes on its channel.
package s4;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class a_2 {
    /** The existing order-timer channel, or null. */
    public static NotificationChannel z(NotificationManager nm) {
        return nm.getNotificationChannel("xitgo_order_timer");
    }

    public static void q(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void B(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void D(NotificationChannel channel) {
        channel.enableLights(false);
    }
}
