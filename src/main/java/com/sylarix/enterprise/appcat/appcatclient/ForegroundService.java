/*
 * Keeps the app in the foreground with an ongoing notification. Tapping the notification opens
 * AppcatServiceLauncherActivity, which starts this service again. onStartCommand creates the
 * notification channel on Android O and later, builds the notification, posts it and calls
 * startForeground with the same id. Binding is not supported, and the service asks to be recreated
 * if the system kills it.
 */
package com.sylarix.enterprise.appcat.appcatclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

public class ForegroundService extends Service {
    private static final String LOG_TAG = "ForegroundService";
    /**
     * Shared by notify and startForeground so both address the same notification.
     */
    private static final int FOREGROUND_SERVICE_ID = 1010;

    @NonNull
    private String createNotificationChannel(){
        // Creating a channel whose id already exists does not add a second one, so this can run on
        // every start command.
        String NOTIFICATION_CHANNEL_ID = "appcat_channel";
        String channelName = "Appcat Foreground Service";
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        return NOTIFICATION_CHANNEL_ID;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(LOG_TAG, "Stop Foreground Service");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(LOG_TAG, "Start Foreground Service");

        Intent launcherIntent = new Intent(this, AppcatServiceLauncherActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launcherIntent, 0);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Stays empty below Android O, where NotificationCompat ignores the channel id.
        String NOTIFICATION_CHANNEL_ID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NOTIFICATION_CHANNEL_ID = createNotificationChannel();
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        notificationBuilder
                .setContentTitle("Appcat Foreground Service")
                .setTicker("Appcat")
                .setContentText("Appcat service running in background")
                .setSmallIcon(R.drawable.ic_launcher_web)
                .setContentIntent(pendingIntent)
                .setOngoing(true);
        Notification notif = notificationBuilder.build();

        manager.notify(FOREGROUND_SERVICE_ID, notif);
        startForeground(FOREGROUND_SERVICE_ID, notif);

        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, which this method never reads.
        return Service.START_STICKY;
    }
}
