// Stand-in for the app's renamed copy of androidx's notification builder: only the members that
// TimerService uses, building the notification through android.app.Notification.Builder.
package x;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

public class n_2 {
    /** Holds the small icon and the flags set by {@link #c}. */
    public final Notification J = new Notification();
    /** Content view and big content view. */
    public RemoteViews B, C;
    /** Content intent. */
    public PendingIntent g;
    /** Priority, colour, visibility and foreground-service behaviour. */
    public int k, z, A, H;
    /** Show-when, colorized, and whether colorized was set. */
    public boolean l = true, v, w;
    /** Category. */
    public String x;

    private final Context context;
    private final String channelId;
    private g0.a_2 style;

    public n_2(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public n_2 f(g0.a_2 style) {
        this.style = style;
        return this;
    }

    public void c(int flag, boolean on) {
        if (on) J.flags |= flag; else J.flags &= ~flag;
    }

    @SuppressWarnings("deprecation")
    public Notification a() {
        Notification.Builder b = new Notification.Builder(context, channelId)
                .setSmallIcon(J.icon)
                .setCustomContentView(B)
                .setCustomBigContentView(C)
                .setContentIntent(g)
                .setPriority(k)
                .setShowWhen(l)
                .setColor(z)
                .setCategory(x)
                .setVisibility(A)
                .setForegroundServiceBehavior(H);
        if (w) b.setColorized(v);
        if (style != null && style.kind == 1) b.setStyle(new Notification.DecoratedCustomViewStyle());
        Notification n = b.build();
        n.flags |= J.flags;
        return n;
    }
}
