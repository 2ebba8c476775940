// Stand-in for the app's renamed copy of androidx's service helpers: a foreground start with a type.
package x;

import android.app.Notification;
import android.app.Service;

public final class e_2 {
    /** Android 10 to 13. */
    public static void f(Service service, Notification notification, int type) {
        service.startForeground(7101, notification, type);
    }

    /** Android 14 and later. */
    public static void g(Service service, Notification notification, int type) {
        service.startForeground(7101, notification, type);
    }
}
