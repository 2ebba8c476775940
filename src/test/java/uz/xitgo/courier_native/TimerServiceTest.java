/*
 * Robolectric tests of TimerService. They cover the notification's content and channel, colours
 * and titles as the deadline nears and passes, the refresh tick queued on the main looper,
 * stopping, and the overlay bubble with its drag and tap. setUp registers a launcher activity and
 * builds one created service. Each test then feeds it successive start commands through start(),
 * which always sends the same title, subtitle and colour. tearDown resets TimerService's static
 * overlay flag and saved bubble position, which the tests change.
 */
package uz.xitgo.courier_native;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class TimerServiceTest {
    private static final long MIN = 60_000L;
    /**
     * Passed as the normal colour; the tests expect it back as the countdown's text colour and as
     * the notification's colour.
     */
    private static final int GREEN = Color.parseColor("#014425");
    private static final String MAIN = "uz.xitgo.courier_native.MainActivity";

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<TimerService> controller;
    private TimerService service;

    @Before
    public void setUp() {
        // The launcher activity belongs to the host app, outside this project.
        ComponentName main = new ComponentName(app, MAIN);
        // With a launcher activity registered, the package's launch intent resolves to MAIN. The
        // notification's content intent and a bubble tap are both expected to open it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The same controller and instance take every start in a test, so each test steps one
        // service through states.
        controller = Robolectric.buildService(TimerService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        // Static fields are not reset between tests, so without this a test would inherit the
        // previous one's overlay flag and dragged position.
        TimerService.overlayEnabled = false;
        TimerService.savedX = TimerService.savedY = -1;
    }

    /** Starts the timer and returns its notification's view as shown. */
    private View start(String overdueTitle, long dueMs) {
        // Each call re-sends every extra with the given deadline. The returned view is inflated
        // from the newest foreground notification.
        controller.withIntent(new Intent(app, TimerService.class).putExtra("title", "Order #42")
                .putExtra("subtitle", "Chilonzor 7").putExtra("overdueTitle", overdueTitle)
                .putExtra("dueMs", dueMs).putExtra("normalColor", GREEN)).startCommand(0, 1);
        return notification().contentView.apply(app, new FrameLayout(app));
    }

    private Notification notification() {
        return shadowOf(service).getLastForegroundNotification();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int color(View v, int id) {
        return ((TextView) v.findViewById(id)).getCurrentTextColor();
    }

    private static int fill(View v) {
        return ((GradientDrawable) v.getBackground()).getColor().getDefaultColor();
    }

    private static long nextTick() {
        // Delay from now until the next task queued on the paused main looper. An empty queue
        // reports time 0.
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void startShowsTitleSubtitleAndCountdownOnNormalBackground() {
        // Thirty minutes left gives the normal look: green text on a pale fill.
        View v = start("Late!", System.currentTimeMillis() + 30 * MIN);
        assertEquals(7101, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("xitgo_order_timer", notification().getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, app.getSystemService(NotificationManager.class)
                .getNotificationChannel("xitgo_order_timer").getImportance());
        assertEquals("Order #42", text(v, R.id.notif_title));
        assertEquals("Chilonzor 7", text(v, R.id.notif_subtitle));
        View chronometer = v.findViewById(R.id.notif_chronometer);
        assertEquals(View.VISIBLE, chronometer.getVisibility());
        assertEquals(GREEN, color(v, R.id.notif_chronometer));
        assertEquals(Color.parseColor("#E8F5E9"), fill(chronometer));
        assertEquals(GREEN, notification().color);
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(MAIN, open.getComponent().getClassName());
    }

    @Test
    public void coloursFollowTheTimeLeft() {
        long now = System.currentTimeMillis();
        // Nine minutes left: warning fill with white countdown text.
        View v = start("Late!", now + 9 * MIN);
        assertEquals(TimerService.WARNING_COLOR, fill(v.findViewById(R.id.notif_chronometer)));
        assertEquals(Color.WHITE, color(v, R.id.notif_chronometer));

        // Four minutes left: red fill, and the title is still the normal one.
        v = start("Late!", now + 4 * MIN);
        assertEquals(TimerService.RED_COLOR, fill(v.findViewById(R.id.notif_chronometer)));
        assertEquals("Order #42", text(v, R.id.notif_title));

        // Past due, the overdue title replaces the title and is drawn in red.
        v = start("Late!", now - MIN);
        assertEquals("Late!", text(v, R.id.notif_title));
        assertEquals(TimerService.RED_COLOR, color(v, R.id.notif_title));
        // An empty overdue title keeps the normal title even when late.
        assertEquals("Order #42", text(start("", now - MIN), R.id.notif_title));

        // A dueMs of 0 hides the countdown altogether.
        v = start("Late!", 0);
        assertEquals(View.GONE, v.findViewById(R.id.notif_chronometer).getVisibility());
    }

    @Test
    public void tickComesAtTheNextThresholdAndReRunsTheRules() {
        long now = System.currentTimeMillis();
        start("", now + 12 * MIN);
        // At 12 minutes left, the expected delay is the 2 minutes to the 10-minute mark plus 500
        // ms, within a tolerance of one second.
        assertEquals(2 * MIN + 500, nextTick(), 1000);
        // By the time the tick comes the deadline is under 10 minutes away.
        service.dueMs = now + 9 * MIN;
        // Running the tick re-applies the colour rules to the changed dueMs, so the notification
        // takes the warning colour.
        shadowOf(Looper.getMainLooper()).runToNextTask();
        assertEquals(TimerService.WARNING_COLOR, notification().color);

        start("", now - MIN);
        // An overdue start leaves nothing queued, so any tick pending from the earlier state has
        // been removed too.
        assertEquals(0, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
    }

    @Test
    public void stopActionAndNullIntentStopTheService() {
        start("", System.currentTimeMillis() + 30 * MIN);
        // The STOP action alone, with no extras, makes the service stop itself and remove its
        // notification.
        controller.withIntent(new Intent("uz.xitgo.courier_native.STOP")).startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).getNotificationShouldRemoved());

        TimerService restarted = Robolectric.buildService(TimerService.class).create().get();
        // A null intent, as on a restart by the system, returns START_NOT_STICKY and stops at
        // once, unlike the sticky BackgroundService.
        assertEquals(Service.START_NOT_STICKY, restarted.onStartCommand(null, 0, 1));
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void bubbleShowsWhenEnabledAndAllowedAndGoesOtherwise() {
        long due = System.currentTimeMillis() + 4 * MIN;
        TimerService.overlayEnabled = true;
        // With the flag on but the overlay permission not granted, no bubble is made.
        start("", due);
        assertNull(service.overlayView);

        ShadowSettings.setCanDrawOverlays(true);
        start("", due);
        View bubble = service.overlayView;
        assertTrue(bubble.isAttachedToWindow());
        assertEquals("Order #42", service.overlayTitle.getText().toString());
        assertEquals(Color.WHITE, service.overlayTitle.getCurrentTextColor());
        // Four minutes left makes the bubble red with white title text.
        assertEquals(TimerService.RED_COLOR, fill(bubble));

        TimerService.overlayEnabled = false;
        start("", due);
        // Turning the flag off and starting again takes the same view off the window.
        assertFalse(bubble.isAttachedToWindow());

        TimerService.overlayEnabled = true;
        start("", due);
        bubble = service.overlayView;
        // Destroy takes the bubble off and also clears the static overlay flag.
        controller.destroy();
        assertFalse(bubble.isAttachedToWindow());
        assertFalse(TimerService.overlayEnabled);
    }

    private void touch(int action, float x, float y) {
        // The obtained event has no window offset, so its raw coordinates equal x and y, which the
        // listener reads.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        service.overlayView.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void dragMovesAndKeepsThePlaceAndTapOpensTheApp() {
        TimerService.overlayEnabled = true;
        ShadowSettings.setCanDrawOverlays(true);
        // A dueMs of 0 still gets a bubble.
        start("", 0);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) service.overlayView.getLayoutParams();
        int x0 = lp.x, y0 = lp.y;
        int slop = ViewConfiguration.get(service).getScaledTouchSlop();

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // A move of half the slop is not a drag, so the bubble stays put.
        touch(MotionEvent.ACTION_MOVE, 100 + slop / 2f, 100);
        assertEquals(x0, lp.x);
        // The second move (60, 30) passes the slop, and the bubble moves by the whole offset from
        // the down point.
        touch(MotionEvent.ACTION_MOVE, 160, 130);
        touch(MotionEvent.ACTION_UP, 160, 130);
        assertEquals(y0 + 30, lp.y);
        assertEquals(x0 + 60, TimerService.savedX);
        assertEquals(y0 + 30, TimerService.savedY);
        // A drag stores the place and opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        service.removeOverlay();
        // The re-added bubble is placed at the stored drag position rather than the original one.
        service.updateOverlay();
        assertEquals(x0 + 60, ((WindowManager.LayoutParams) service.overlayView.getLayoutParams()).x);

        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // A 1-pixel move stays within the slop, so the up counts as a tap and opens MAIN in a new
        // task.
        touch(MotionEvent.ACTION_UP, 51, 50);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MAIN, opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
