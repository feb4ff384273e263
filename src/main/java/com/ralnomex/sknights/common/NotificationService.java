/*
 * Short-lived service that posts one push notification per start request, titled with the app
 * name, and then stops itself.
 */
package com.ralnomex.sknights.common;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralnomex.sknights.R;

public class NotificationService extends Service {


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent comes from a restart after the process was killed; nothing is posted in
        // that case.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
		
        // A missing ID extra gives 0, and a missing message gives null.
        int id = intent.getIntExtra("ID", 0);
        String message = intent.getStringExtra("MESSAGE");

        Notification notification = NotificationHelper.sendNotification(this, NotificationHelper.Channel.PUSH, id, getResources().getString(R.string.app_name), message);
        // Started by startForegroundService (createNotification, from O): the service enters the
        // foreground as it must, then leaves it at once, and the notification stays posted.
        if (intent.getBooleanExtra("FOREGROUND", false)) {
            startForeground(id, notification);
            stopForeground(STOP_FOREGROUND_DETACH);
        }
        // Stops only if no later start request is pending, so overlapping requests each get their
        // notification.
        stopSelf(startId);

        return super.onStartCommand(intent, flags, startId);
            
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
