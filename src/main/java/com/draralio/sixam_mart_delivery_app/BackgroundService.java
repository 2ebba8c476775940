package com.draralio.sixam_mart_delivery_app;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor.DartCallback;
import io.flutter.view.FlutterCallbackInformation;

public final class BackgroundService extends Service {
    private static final String TAG = "BackgroundService";
    public static final int DEFAULT_FLAGS = 0;

    public FlutterEngine flutterEngine;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Promotes this service to the foreground with a persistent notification.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "background_service");
        // Small icon resource id
        notificationBuilder.setSmallIcon(2131558400);
        notificationBuilder.setContentTitle("Background Service");
        notificationBuilder.setContentText("Keeps app process on foreground.");
        Notification notification = notificationBuilder.build();

        // startForeground must be called soon after a foreground start, so it is done here before
        // any start command is handled.
        startForeground(/* notificationId= */ 1, notification);
    }

    /**
     * Stores the callback handle passed in the intent, if any, and then starts the
     * background {@link FlutterEngine}.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final long callbackRawHandle = intent.getLongExtra("callbackRawHandle", -1L);
            // -1 is the sentinel for "no handle supplied"; a start without the extra keeps the
            // previously stored handle instead of overwriting it.
            if (callbackRawHandle != -1L) {
                // The handle is persisted because a START_STICKY restart delivers a null intent,
                // and startFlutterEngine then reads the handle from these preferences.
                getSharedPreferences("com.draralio.sixam_mart_delivery_app", Context.MODE_PRIVATE)
                .edit()
                .putLong("callbackRawHandle", callbackRawHandle)
                .apply();
            }
        }

        startFlutterEngine();
        return Service.START_STICKY;
    }

    /**
     * Starts a background {@link FlutterEngine} running the Dart callback whose handle is stored in
     * the preferences. Does nothing if the engine is already running or no handle is stored.
     */
    public void startFlutterEngine() {
        // Guard so repeated onStartCommand calls (the service is sticky and can be started many
        // times) never spawn a second engine; the first engine created is reused for the life of
        // the service.
        if (flutterEngine != null) return;

        Log.i(TAG, "Starting FlutterEngine");

        var sharedPreferences = getSharedPreferences("com.draralio.sixam_mart_delivery_app", Context.MODE_PRIVATE);
        var callbackRawHandle =
                sharedPreferences.getLong("callbackRawHandle", /* defValue= */ -1L);

        // With no stored handle no engine is created, so flutterEngine stays null and a later
        // start with a handle can still launch it.
        if(callbackRawHandle != -1L) {
            FlutterEngine engine = new FlutterEngine(this, /* dartVmArgs= */ null);

            FlutterCallbackInformation callback = FlutterCallbackInformation.lookupCallbackInformation(callbackRawHandle);
            DartCallback dartCallback = new DartCallback( getAssets(), FlutterInjector.instance().flutterLoader().findAppBundlePath(), callback);
            engine.getDartExecutor().executeDartCallback(dartCallback);
            // Assigned only after the callback is executing, so the null check above stays true
            // until an engine is actually running.
            flutterEngine = engine;
        }
    }

    @Override
    public void onDestroy() {
        if (flutterEngine != null) {
            flutterEngine.destroy();
            flutterEngine = null;
        }
        super.onDestroy();
    }
}
