/*
 * Robolectric tests of BackgroundService, in which the Flutter engine's Dart executor only records
 * the callback it is given. They check the foreground notification made in onCreate. They check
 * that a start with a "callbackRawHandle" extra saves the handle in shared preferences and starts
 * one engine, that later starts reuse that engine, and that destroy tears it down. A restart with
 * a null intent falls back to the stored handle.
 */
package com.draralio.sixam_mart_delivery_app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The handle goes in as a long extra, and the service reads it back as a long.
     */
    private Intent withHandle(long handle) {
        return new Intent(app, BackgroundService.class).putExtra("callbackRawHandle", handle);
    }

    /**
     * Runs only onCreate, with no start command, so no handle is delivered.
     */
    private static BackgroundService create() {
        return Robolectric.buildService(BackgroundService.class).create().get();
    }

    @Test
    public void createGoesForegroundWithItsNotification() {
        BackgroundService service = create();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Background Service", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Keeps app process on foreground.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The small icon is checked both against a fixed generated resource id and against the
        // application's own icon.
        assertEquals(2131558400, n.getSmallIcon().getResId());
        assertEquals(app.getApplicationInfo().icon, n.getSmallIcon().getResId());
    }

    @Test
    public void startStoresTheHandleAndRunsOneEngine() {
        ServiceController<BackgroundService> controller =
                Robolectric.buildService(BackgroundService.class, withHandle(4242L)).create().startCommand(0, 1);
        // The preferences file is named after the package. The -1 default makes a missing key fail
        // the check.
        assertEquals(4242L, app.getSharedPreferences("com.draralio.sixam_mart_delivery_app", Context.MODE_PRIVATE)
                .getLong("callbackRawHandle", -1L));
        io.flutter.embedding.engine.dart.DartExecutor.DartCallback running =
                controller.get().flutterEngine.getDartExecutor().callback;
        // The executor got the callback looked up by the intent's handle, together with the bundle
        // path that the loader reports.
        assertEquals(4242L, running.callbackHandle.handle);
        assertEquals("flutter_assets", running.pathToBundle);

        io.flutter.embedding.engine.FlutterEngine engine = controller.get().flutterEngine;
        // A second start with another handle (7) must keep the same engine instance, so one
        // service runs at most one engine.
        controller.withIntent(withHandle(7L)).startCommand(0, 2);
        assertSame(engine, controller.get().flutterEngine);

        controller.destroy();
        assertTrue(engine.destroyed);
        // After destroy the engine has been told to destroy itself and the field is cleared, so
        // nothing refers to it.
        assertNull(controller.get().flutterEngine);
    }

    @Test
    public void stickyRestartRunsTheStoredHandleAndNoHandleStartsNoEngine() {
        BackgroundService first = create();
        // Robolectric gives each test fresh preferences, so with no extra and nothing stored no
        // engine starts.
        first.onStartCommand(new Intent(app, BackgroundService.class), 0, 1);
        assertNull(first.flutterEngine);

        // One instance stores 99. A new instance then gets the null intent that a sticky restart
        // delivers, returns START_STICKY and runs 99 read from preferences.
        create().onStartCommand(withHandle(99L), 0, 1);
        BackgroundService restarted = create();
        assertEquals(Service.START_STICKY, restarted.onStartCommand(null, 0, 1));
        assertEquals(99L, restarted.flutterEngine.getDartExecutor().callback.callbackHandle.handle);
    }
}
