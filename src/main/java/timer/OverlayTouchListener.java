/*
 * Moves a floating bubble held by a WindowManager under the finger, and treats a touch that never
 * leaves the touch slop as a tap that opens the app's launch activity. ACTION_DOWN records the
 * bubble's layout position and the raw touch point. Each ACTION_MOVE sets the shared layout params
 * from those two and pushes them with updateViewLayout. ACTION_UP either stores the final position
 * in TimerService's static savedX/savedY or starts the launch intent through the service.
 */
package timer;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import uz.xitgo.courier_native.TimerService;

/** Drags the overlay bubble past the touch slop and keeps its place; a tap within the slop opens the app. */
public final class OverlayTouchListener implements View.OnTouchListener {
    private final TimerService service;
    private final WindowManager.LayoutParams lp;
    private final int slop;
    private final WindowManager wm;
    private final View bubble;

    /**
     * Position of the bubble and raw screen touch point at ACTION_DOWN. Every move is measured
     * from these rather than from the previous event, so rounding does not pile up over a long
     * drag.
     */
    private int startX, startY;
    private float downX, downY;
    /**
     * Turns true once the finger has gone farther than the slop, stays true for the rest of the
     * gesture, and is cleared only by the next ACTION_DOWN.
     */
    private boolean dragging;

    public OverlayTouchListener(TimerService service, WindowManager.LayoutParams lp, int slop,
                                WindowManager wm, View bubble) {
        this.service = service;
        this.lp = lp;
        this.slop = slop;
        this.wm = wm;
        this.bubble = bubble;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = lp.x;
                startY = lp.y;
                // Raw screen coordinates are used because the view itself moves under the finger,
                // so coordinates relative to the view would shift as it is dragged.
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Example: with a slop of 8, a move of (6, 6) gives hypot 8.49 > 8, so the drag
                // starts; moving back inside the slop afterwards keeps dragging.
                if (!dragging && Math.hypot(dx, dy) > slop) dragging = true;
                if (dragging) {
                    // The whole offset from the down point is applied, so the first drag frame
                    // jumps by the full distance already moved, slop included.
                    lp.x = startX + Math.round(dx);
                    lp.y = startY + Math.round(dy);
                    wm.updateViewLayout(bubble, lp);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Only a drag writes the saved place, and a tap leaves it unchanged.
                    TimerService.savedX = lp.x;
                    TimerService.savedY = lp.y;
                } else {
                    // The launch intent for the app's own package can be null, and then a tap does
                    // nothing.
                    Intent launch = service.getPackageManager()
                            .getLaunchIntentForPackage(service.getPackageName());
                    if (launch != null) {
                        // NEW_TASK is required when an activity is started from a Service context
                        // rather than from an Activity.
                        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        service.startActivity(launch);
                    }
                }
                return true;
            default:
                // Returning true for DOWN keeps the later MOVE and UP events of the gesture coming
                // here. A cancelled gesture lands here, so it neither saves a position nor opens
                // the app.
                return false;
        }
    }
}
