/*
 * Relays an alarm broadcast to NotificationService. It copies the "ID" extra (0 when absent) and
 * the "MESSAGE" extra into a new intent and starts that service; a null context or intent does
 * nothing.
 */
package com.ralnomex.sknights;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnomex.sknights.common.NotificationService;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (context == null || intent == null)
            return;

        int id = intent.getIntExtra("ID", 0);
        String strMessage = intent.getStringExtra("MESSAGE");

        Intent i = new Intent(context, NotificationService.class);
        i.putExtra("ID", id);
        i.putExtra("MESSAGE", strMessage);

        context.startService(i);
    }
}
