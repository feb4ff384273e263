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
        post(this, message.getData().get("title"), message.getData().get("message"), getIntent(message));
    }

    /** Posts a push on the SDK's channel; a tap opens intent, when there is one. */
    public static void post(Context context, CharSequence title, String text, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_HIGH));
        Notification.Builder builder = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
