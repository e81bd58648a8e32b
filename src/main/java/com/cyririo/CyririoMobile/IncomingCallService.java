/*
 * Turns an ACTION_SHOW_INCOMING_CALL intent into the foreground notification of an incoming call.
 * onStartCommand copies the caller fields onto an intent for IncomingCallActivity and wraps it in
 * one PendingIntent, used both as the full-screen action and as the tap action. It then registers
 * the call channel and promotes the service to the foreground with the notification. Intents with
 * any other action change nothing.
 */
package com.cyririo.CyririoMobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Shows the incoming call from API 31 on: a foreground service whose notification opens
 * IncomingCallActivity. Stopping the service removes the notification.
 */
public class IncomingCallService extends Service {

    /**
     * Passed to startForeground, which does not accept 0. With one fixed id, a later call replaces
     * the previous call's notification.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "ACTION_SHOW_INCOMING_CALL".equals(intent.getAction())) {
            String bannerNotificationMessage = intent.getStringExtra("bannerNotificationMessage");
            Intent fullScreenIntent = new Intent(this, IncomingCallActivity.class);
            fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fullScreenIntent.putExtra("fullScreenCallerName", intent.getStringExtra("fullScreenCallerName"));
            fullScreenIntent.putExtra("fullScreenStatusText", intent.getStringExtra("fullScreenStatusText"));
            fullScreenIntent.putExtra("callerAvatar", intent.getStringExtra("callerAvatar"));
            // The incoming extra is named uuid, but the activity receives it as callUUID.
            fullScreenIntent.putExtra("callUUID", intent.getStringExtra("uuid"));
            // FLAG_UPDATE_CURRENT puts the latest call's extras on the PendingIntent.
            PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(this, 0, fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel's name and description are the banner message. Creating a channel whose
            // id already exists only updates those texts, so each call relabels the same channel.
            NotificationChannel channel = new NotificationChannel("fcm_call_channel", bannerNotificationMessage, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(bannerNotificationMessage);
            notificationManager.createNotificationChannel(channel);

            // Ongoing keeps the user from swiping the call away. The same PendingIntent serves as
            // the full-screen intent and the content intent, so both open IncomingCallActivity.
            Notification notification = new NotificationCompat.Builder(this, "fcm_call_channel")
                    .setContentTitle(intent.getStringExtra("bannerNotificationCallerName"))
                    .setContentText(bannerNotificationMessage)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setOngoing(true)
                    .setContentIntent(fullScreenPendingIntent)
                    .setFullScreenIntent(fullScreenPendingIntent, true)
                    .setSmallIcon(R.drawable.ic_notification)
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        }
        // If the process is killed, the system does not recreate the service, so a lost call
        // notification is not brought back.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
