/*
 * Posts the app's notifications. createNotification passes an ID and a message to
 * NotificationService, which calls sendNotification. That method registers the channel, builds a
 * notification that opens the launcher activity when tapped and is dismissed by the tap, and posts
 * it under the given ID. Channel lists the two channel strings, each used as both the channel ID
 * and its visible name.
 */
package com.ralnomex.sknights.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralnomex.sknights.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NotificationHelper {

    /**
     * Source-only marker for parameters that take one of these channel strings; the compiler does
     * not check the values.
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Retention(RetentionPolicy.SOURCE)
    public @interface Channel {
        String PUSH = "SKNIGHTKO_PUSH";
        String MESSAGE = "SKNIGHTKO_MESSAGE";
    }

    /**
     * The ID also becomes the notification ID, so a repeated ID replaces the earlier notification.
     */
    public static void createNotification(Context context, int id, String message) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.putExtra("ID", id);
        intent.putExtra("MESSAGE", message);
        
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
		{
			// Such a service has to call startForeground; the extra tells NotificationService so.
			intent.putExtra("FOREGROUND", true);
			context.startForegroundService(intent);
		}
		else
		{
			context.startService(intent);			
		}
    }
    

	private static int getSmallIcon() {
		return R.drawable.push_icon;
	}

    /**
     * The platform allows an existing channel ID to be registered again and keeps the user's
     * settings for it, so this runs on every send; before O there are no channels and nothing
     * happens.
     */
    public static void createChannel(Context context, @Channel String channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getManager(context);
            NotificationChannel notificationChannel = new NotificationChannel(channel, channel,
                NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(notificationChannel);
        }
    }

	public static Notification sendNotification(Context context, @Channel String channel, int pid, String title, String message) {
		createChannel(context, channel);
		// The tap opens the game's launcher activity (a subclass of BaseMainActivity).
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
		// PendingIntent; FLAG_IMMUTABLE is required from Android 12 on.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, channel);
        } else {
            builder = new Notification.Builder(context);
        }
		builder.setSmallIcon(getSmallIcon());
		builder.setWhen(System.currentTimeMillis());
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);	
		builder.setContentIntent(contentIntent);
		builder.setAutoCancel(true);
		Notification notification;
		// build() exists from Jelly Bean on; earlier versions only have getNotification().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = builder.build();
		} else {
			notification = builder.getNotification();
		}
        NotificationManager manager = getManager(context);
        manager.notify(pid, notification);
        return notification;
	}

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void deleteChannel(Context context, @Channel String channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getManager(context).deleteNotificationChannel(channel);
        }
    }
}
