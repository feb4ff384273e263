package com.zalvovan.pushnotification.remote;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalvovan.core.ActivityManager;

/**
 * Base of the game's FCM listener: a message received while the game is in the foreground goes to
 * inGameNotification; otherwise it is posted as a notification whose tap opens getIntent(message).
 */
public abstract class AbstractFcmListenerService extends FirebaseMessagingService {
    private static final String CHANNEL = "zalvovan_push";

    public abstract Intent getIntent(RemoteMessage message);

    public abstract void inGameNotification(RemoteMessage message);

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (ActivityManager.getInstance().isForeground()) {
            inGameNotification(message);
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_HIGH));
        Notification.Builder builder = new Notification.Builder(this, CHANNEL)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(message.getData().get("title"))
                .setContentText(message.getData().get("message"))
                .setAutoCancel(true);
        Intent intent = getIntent(message);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
