/*
 * Runs a foreground service that keeps an ongoing countdown notification for a due time, plus an
 * optional draggable floating bubble that shows the same title and countdown. Each start intent
 * either stops the service (null or the STOP action) or replaces the texts, due time and color,
 * then calls updateNotification. updateNotification rebuilds and re-posts the notification,
 * refreshes the bubble through updateOverlay, and schedules its own next run on the main handler
 * for the moment the color band changes. The static fields overlayEnabled, savedX, savedY and
 * instance are shared with code outside the service, and OverlayTouchListener receives the
 * service, the bubble and its layout params.
 */
package uz.xitgo.courier_native;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import timer.OverlayTouchListener;
import timer.TimerChannelFactory;

public class TimerService extends Service {

    /**
     * Amber is used while 5 to 10 minutes remain, and red below 5 minutes or after the due time.
     */
    public static final int WARNING_COLOR = Color.parseColor("#F59E0B");
    public static final int RED_COLOR     = Color.parseColor("#E53935");

    /** Overlay holati — yoqilgan yoki o'chirilgan */
    public static boolean overlayEnabled = false;
    /** Overlay pozitsiyasi (-1 — standart joy) */
    public static int savedX = -1;
    /**
     * updateOverlay uses any value of 0 or more as is, so 0 is a real position; a negative value
     * falls back to 12dp from the left and 120dp from the top.
     */
    public static int savedY = -1;
    /** Hozir ishlab turgan instance */
    public static TimerService instance;

    /**
     * Bound to the main looper, so tickRunnable and all overlay view changes run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * updateNotification removes any pending copy of this runnable first, so at most one tick is
     * ever queued.
     */
    public final Runnable tickRunnable = new Runnable() {
        @Override public void run() { updateNotification(); }
    };

    public String title      = "";
    public String overdueTitle = "";
    public String subtitle   = "";
    /**
     * Wall-clock epoch milliseconds; 0 or less means no deadline, which hides the chronometer and
     * stops rescheduling.
     */
    public long   dueMs      = 0;
    /**
     * onStartCommand falls back to the current value when the extra is absent, so an earlier color
     * survives later starts.
     */
    public int    normalColor = Color.parseColor("#014425");

    /** Overlay view */
    public LinearLayout overlayView;
    public Chronometer  overlayChronometer;
    public TextView     overlayTitle;

    /** dp → px */
    public final int toPx(int dp) {
        // For example, 8dp at density 2.75 gives round(22.0) = 22px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override public final void onCreate() {
        super.onCreate();
        // Cleared in onDestroy only if it still points at this object, so a newer instance is
        // never unset by an older one.
        instance = this;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Both a null intent and the STOP action count as a stop request: the pending tick is
        // cancelled before the notification is removed and the service stops.
        if (intent == null || "uz.xitgo.courier_native.STOP".equals(intent.getAction())) {
            handler.removeCallbacks(tickRunnable);
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
            return START_NOT_STICKY;
        }
        // Missing strings become empty, so later isEmpty checks and setText calls never see null.
        String t = intent.getStringExtra("title");         title    = t  != null ? t  : "";
        String o = intent.getStringExtra("overdueTitle");  overdueTitle = o != null ? o : "";
        String s = intent.getStringExtra("subtitle");      subtitle = s  != null ? s  : "";
        // Unlike normalColor, a missing dueMs resets to 0 and turns the countdown off.
        dueMs       = intent.getLongExtra("dueMs",       0);
        normalColor = intent.getIntExtra ("normalColor", normalColor);

        // Each start goes through startForeground inside updateNotification, which keeps the
        // service in the foreground state.
        updateNotification();
        return START_NOT_STICKY;
    }

    @Override public final IBinder onBind(Intent i) { return null; }

    @Override
    public final void onDestroy() {
        handler.removeCallbacks(tickRunnable);
        removeOverlay();
        overlayEnabled = false;
        if (instance == this) instance = null;
        super.onDestroy();
    }

    public final void updateNotification() {
        // Cancelled first so a manual call and a scheduled tick never both stay queued.
        handler.removeCallbacks(tickRunnable);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = getSystemService(NotificationManager.class);
            // The channel is created only when absent, so its sound, vibration and light settings
            // apply only on first creation.
            if (nm != null && nm.getNotificationChannel("xitgo_order_timer") == null) {
                NotificationChannel channel = TimerChannelFactory.create();
                channel.setShowBadge(false);
                channel.setSound(null, null);
                channel.enableVibration(false);
                channel.enableLights(false);
                nm.createNotificationChannel(channel);
            }
        }

        // Becomes negative once the due time has passed.
        long  remaining = dueMs - System.currentTimeMillis();
        boolean hasDue   = dueMs > 0;
        // Example: 12 minutes left gives neither flag, exactly 10 minutes gives warn (<=), 7
        // minutes gives warn, exactly 5 minutes is still warn (< is strict), and 4 minutes gives
        // urgent.
        boolean isUrgent = hasDue && remaining < 5 * 60_000L;
        boolean isWarn   = hasDue && !isUrgent && remaining <= 10 * 60_000L;

        int accentColor = isUrgent ? RED_COLOR : isWarn ? WARNING_COLOR : normalColor;
        int bgRes       = isUrgent ? R.drawable.bg_timer_red
                        : isWarn   ? R.drawable.bg_timer_orange
                        :            R.drawable.bg_timer_normal;
        int textColor   = (isUrgent || isWarn) ? Color.WHITE : normalColor;

        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notification_timer);
        // The overdue title replaces the normal one only after the deadline and only when it is
        // non-empty.
        String displayTitle = (hasDue && remaining < 0 && !overdueTitle.isEmpty())
                ? overdueTitle : title;
        rv.setTextViewText(R.id.notif_title,    displayTitle);
        rv.setTextViewText(R.id.notif_subtitle, subtitle);

        if (hasDue) {
            rv.setViewVisibility(R.id.notif_chronometer, View.VISIBLE);
            // Converts the wall-clock remaining time into the elapsedRealtime base the chronometer
            // needs; counting down, it passes zero and shows negative time after the deadline.
            rv.setChronometer(R.id.notif_chronometer,
                    SystemClock.elapsedRealtime() + remaining, null, true);
            rv.setChronometerCountDown(R.id.notif_chronometer, true);
            rv.setInt(R.id.notif_chronometer, "setBackgroundResource", bgRes);
            rv.setTextColor(R.id.notif_chronometer, textColor);
            if (remaining < 0) rv.setTextColor(R.id.notif_title, RED_COLOR);
        } else {
            rv.setViewVisibility(R.id.notif_chronometer, View.GONE);
        }

        // A lookup that finds nothing returns 0, so the app's launcher icon is used instead.
        int iconRes = getResources().getIdentifier("notification_icon", "drawable", getPackageName());
        if (iconRes == 0) iconRes = getApplicationInfo().icon;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "xitgo_order_timer");
        builder.setSmallIcon(iconRes);
        builder.setCustomContentView(rv);
        builder.setCustomBigContentView(rv);
        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setShowWhen(false);
        builder.setColor(accentColor);
        builder.setColorized(false);
        builder.setCategory(NotificationCompat.CATEGORY_PROGRESS);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);

        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Without a launch activity an empty intent is used, so building the PendingIntent still
        // works.
        if (launch == null) launch = new Intent();
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The fixed request code plus FLAG_UPDATE_CURRENT makes every rebuild reuse and refresh
        // the same PendingIntent.
        builder.setContentIntent(PendingIntent.getActivity(this, 7101, launch,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        Notification n = builder.build();

        int fgsType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC : 0;
        // The same notification id on every call updates the one notification in place, and
        // setOnlyAlertOnce keeps these updates silent.
        ServiceCompat.startForeground(this, 7101, n, fgsType);

        // The bubble is restyled on every notification rebuild, so the two always share the same
        // color band.
        updateOverlay();

        if (hasDue) {
            // Keyingi rang o'zgarishigacha (10 daq, 5 daq, muddat tugashi) kutish
            long nextPing = remaining > 10 * 60_000L ? remaining - 10 * 60_000L
                          : remaining > 5  * 60_000L ? remaining - 5  * 60_000L
                          : remaining > 0            ? remaining
                          : -1L;
            // Trace: with 12 minutes left, nextPing is 2 minutes and the next run lands just past
            // the 10-minute mark; with 7 minutes it is 2 minutes, reaching 5; with 3 minutes it is
            // 3, reaching the deadline. The extra 500ms makes the recomputed remaining fall on the
            // far side of the boundary. After the deadline nextPing is -1 and ticks stop, while
            // both chronometers keep counting by themselves.
            if (nextPing >= 0) handler.postDelayed(tickRunnable, nextPing + 500);
        }
    }

    // ─── Draggable overlay helper ──────────────────────────────────────────

    /** Overlay'ni show qiladi yoki yangilaydi (permission bo'lsa), aks holda olib tashlaydi. */
    public final void updateOverlay() {
        // Checked on every call, so a revoked overlay permission or a disabled flag removes the
        // bubble.
        boolean canDraw = Settings.canDrawOverlays(this);
        if (!overlayEnabled || !canDraw) { removeOverlay(); return; }
        // The bubble is built and added only once; later calls only restyle it below.
        if (overlayView == null) {
            try {
                final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

                LinearLayout bubble = new LinearLayout(this);
                bubble.setOrientation(LinearLayout.HORIZONTAL);
                bubble.setGravity(android.view.Gravity.CENTER_VERTICAL);
                bubble.setPadding(toPx(6), toPx(6), toPx(16), toPx(6));
                // Material elevation
                bubble.setElevation(toPx(8));

                // Kichik app ikonka (chap tomonda)
                android.widget.ImageView icon = new android.widget.ImageView(this);
                icon.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
                android.widget.LinearLayout.LayoutParams iconLp =
                        new android.widget.LinearLayout.LayoutParams(toPx(40), toPx(40));
                bubble.addView(icon, iconLp);

                // Text + chronometer (vertikal)
                LinearLayout textColumn = new LinearLayout(this);
                textColumn.setOrientation(LinearLayout.VERTICAL);
                android.widget.LinearLayout.LayoutParams tcLp =
                        new android.widget.LinearLayout.LayoutParams(
                                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                tcLp.setMarginStart(toPx(8));
                bubble.addView(textColumn, tcLp);

                overlayTitle = new TextView(this);
                overlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                overlayTitle.setMaxLines(1);
                overlayTitle.setMaxWidth(toPx(150));
                overlayTitle.setEllipsize(TextUtils.TruncateAt.END);
                textColumn.addView(overlayTitle);

                overlayChronometer = new Chronometer(this);
                overlayChronometer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                overlayChronometer.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
                textColumn.addView(overlayChronometer);

                int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE;
                // FLAG_NOT_FOCUSABLE keeps key input with the app underneath.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        type,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                // With top-start gravity, lp.x and lp.y are pixel offsets from the screen's
                // top-left corner.
                lp.gravity = android.view.Gravity.TOP | android.view.Gravity.START;
                lp.x = savedX >= 0 ? savedX : toPx(12);
                lp.y = savedY >= 0 ? savedY : toPx(120);

                // Drag uchun touch slop
                final int slop = ViewConfiguration.get(this).getScaledTouchSlop();
                // The listener gets the same lp object that is passed to addView below.
                bubble.setOnTouchListener(new OverlayTouchListener(this, lp, slop, wm, bubble));

                wm.addView(bubble, lp);
                overlayView = bubble;
            } catch (Exception e) {
                // Any failure while building or adding leaves overlayView null, so the next call
                // tries again; the return skips the styling code, which needs the views.
                overlayView = null;
                return;
            }
        }

        long  remaining = dueMs - System.currentTimeMillis();
        boolean hasDue  = dueMs > 0;
        boolean urgent  = hasDue && remaining < 5 * 60_000L;
        boolean warn    = hasDue && !urgent && remaining <= 10 * 60_000L;
        // Unlike the notification, the bubble has a white fill in the normal band.
        int bg          = urgent ? RED_COLOR : warn ? WARNING_COLOR : Color.WHITE;
        int fg          = urgent ? Color.WHITE : warn ? Color.WHITE : normalColor;

        // Bubble background
        android.graphics.drawable.GradientDrawable bubble = new android.graphics.drawable.GradientDrawable();
        bubble.setCornerRadius(toPx(30));
        bubble.setColor(bg);
        // In the warn and urgent bands the border matches the fill; otherwise it is drawn in
        // normalColor.
        bubble.setStroke(toPx(2), urgent || warn ? bg : normalColor);
        overlayView.setBackground(bubble);

        overlayTitle.setText((hasDue && remaining < 0 && !overdueTitle.isEmpty())
                ? overdueTitle : title);
        overlayTitle.setTextColor(fg);
        if (hasDue) {
            overlayChronometer.setVisibility(View.VISIBLE);
            // The base is recomputed on each update so the bubble stays in step with the
            // notification countdown.
            overlayChronometer.setBase(SystemClock.elapsedRealtime() + remaining);
            overlayChronometer.setCountDown(true);
            overlayChronometer.setTextColor(fg);
            overlayChronometer.start();
        } else {
            overlayChronometer.stop();
            overlayChronometer.setVisibility(View.GONE);
        }
    }

    public final void removeOverlay() {
        // A no-op when no bubble is shown, so onDestroy and updateOverlay can call this freely.
        if (overlayView == null) return;
        try {
            overlayChronometer.stop();
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.removeView(overlayView);
        } catch (Exception ignored) {}
        // Cleared even if removal threw, so the next updateOverlay builds a fresh bubble and new
        // title and chronometer views.
        overlayView = null;
    }
}
