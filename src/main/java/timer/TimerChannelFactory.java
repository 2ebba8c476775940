/*
 * Builds the high-importance channel with id "xitgo_order_timer" that the order timer's
 * notifications are posted on.
 */
package timer;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** The order timer's notification channel. */
public final class TimerChannelFactory {
    public static NotificationChannel create() {
        return new NotificationChannel("xitgo_order_timer", "Order timer",
                NotificationManager.IMPORTANCE_HIGH);
    }
}
