/*
 * Robolectric test used as a command-line driver. It has no assertions: system properties pick a
 * service and its extras, and it prints what would show. With -Dservice=background it starts
 * BackgroundService and prints its foreground notification and the Dart callback its engine was
 * given. Otherwise it starts TimerService with the timer extras, the optional STOP action and the
 * overlay switch. It then prints either that the service stopped or the notification's title,
 * subtitle and countdown, and the bubble, as rendered text and colours.
 */
package uz.xitgo.courier_native;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draralio.sixam_mart_delivery_app.BackgroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** The start: does Android's part from -D properties and prints what shows. Run only by name (README.md). */
@RunWith(RobolectricTestRunner.class)
public class StartService {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() {
        // Any other value of "service", or none, runs the timer path below.
        if ("background".equals(System.getProperty("service"))) {
            Intent intent = new Intent(app, BackgroundService.class);
            String handle = System.getProperty("callbackRawHandle");
            // Without the property no extra is added, and the service falls back to a stored
            // handle or runs no engine. A non-numeric value throws NumberFormatException and fails
            // the run.
            if (handle != null) intent.putExtra("callbackRawHandle", Long.parseLong(handle));
            BackgroundService service = Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1).get();
            Notification n = shadowOf(service).getLastForegroundNotification();
            int icon = n.getSmallIcon().getResId();
            System.out.println("Notification " + shadowOf(service).getLastForegroundNotificationId() + ": "
                    + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT)
                    + ", small icon " + icon + " (" + app.getResources().getResourceName(icon) + ")");
            System.out.println(service.flutterEngine == null ? "Flutter engine: none, no callback handle stored"
                    : "Flutter engine runs Dart callback " + service.flutterEngine.getDartExecutor().callback.callbackHandle.handle
                    + " from " + service.flutterEngine.getDartExecutor().callback.pathToBundle);
            return;
        }
        Intent intent = new Intent(app, TimerService.class);
        // Boolean.getBoolean is true only when the property "stop" equals "true", ignoring case.
        // The STOP action makes the service stop itself, which the check after the build reports.
        if (Boolean.getBoolean("stop")) intent.setAction("uz.xitgo.courier_native.STOP");
        // Only properties that are set become extras, so the service's own defaults apply to the
        // rest.
        for (String key : new String[] {"title", "subtitle", "overdueTitle"}) {
            if (System.getProperty(key) != null) intent.putExtra(key, System.getProperty(key));
        }
        String due = System.getProperty("dueMinutes");
        // Minutes count from now and may be fractional or negative: 1.5 gives now + 90,000 ms, and
        // -1 gives a deadline a minute past.
        if (due != null) intent.putExtra("dueMs", System.currentTimeMillis() + Math.round(Double.parseDouble(due) * 60_000));
        String color = System.getProperty("normalColor");
        // Color.parseColor takes "#RRGGBB", "#AARRGGBB" or a colour name, and throws
        // IllegalArgumentException on anything else.
        if (color != null) intent.putExtra("normalColor", Color.parseColor(color));
        // The static flag and Robolectric's overlay permission are set together before the service
        // is built, so -Doverlay=true both enables and allows the bubble.
        TimerService.overlayEnabled = Boolean.getBoolean("overlay");
        ShadowSettings.setCanDrawOverlays(TimerService.overlayEnabled);

        TimerService service = Robolectric.buildService(TimerService.class, intent).create().startCommand(0, 1).get();
        if (shadowOf(service).isStoppedBySelf()) {
            System.out.println("TimerService stopped, notification removed: " + shadowOf(service).getNotificationShouldRemoved());
            return;
        }
        Notification n = shadowOf(service).getLastForegroundNotification();
        // The notification's RemoteViews are inflated into a throwaway parent so the rendered
        // views can be read.
        View v = n.contentView.apply(app, new FrameLayout(app));
        System.out.println("Notification " + shadowOf(service).getLastForegroundNotificationId() + " on channel "
                + n.getChannelId() + ", colour " + hex(n.color));
        System.out.println("  title:     " + show(v.findViewById(R.id.notif_title)));
        System.out.println("  subtitle:  " + show(v.findViewById(R.id.notif_subtitle)));
        System.out.println("  countdown: " + show(v.findViewById(R.id.notif_chronometer)));
        System.out.println("Overlay bubble: " + (service.overlayView == null ? "none"
                : show(service.overlayTitle) + ", countdown " + show(service.overlayChronometer)
                + ", bubble " + show(service.overlayView)));
    }

    private static String show(View v) {
        // GONE and INVISIBLE both print as "hidden". A TextView adds its quoted text and colour,
        // and a gradient background adds its fill.
        if (v.getVisibility() != View.VISIBLE) return "hidden";
        String s = v instanceof TextView
                ? "\"" + ((TextView) v).getText() + "\" in " + hex(((TextView) v).getCurrentTextColor()) : "shown";
        return v.getBackground() instanceof GradientDrawable
                ? s + " on " + hex(((GradientDrawable) v.getBackground()).getColor().getDefaultColor()) : s;
    }

    private static String hex(int color) {
        // Alpha is masked off: 0xFF014425 prints as "#014425".
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
