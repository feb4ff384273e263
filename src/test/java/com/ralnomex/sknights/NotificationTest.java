/*
 * Robolectric tests of local notifications and the install-referrer broadcast. An alarm's receiver
 * starts NotificationService, which posts on the "SKNIGHTKO_PUSH" channel under the alarm's id.
 * NotificationHelper.createNotification goes through the same service as a foreground service. The
 * last test checks that one referrer broadcast reaches two receivers.
 */
package com.ralnomex.sknights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.kochava.android.tracker.ReferralCapture;
import com.mobileapptracker.Tracker;
import com.ralnomex.sknights.common.NotificationHelper;
import com.ralnomex.sknights.common.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's notification manager keeps what is posted, so the tests read notifications
     * back by id through its shadow.
     */
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);

    /** Fires the alarm the way AlarmManager would and runs the service the receiver starts. */
    private void fireAlarm(int id, String message) {
        Intent alarm = new Intent(app, AlarmReceiver.class).putExtra("ID", id);
        if (message != null) {
            alarm.putExtra("MESSAGE", message);
        }
        // The receiver is called directly instead of scheduling an alarm. The next started service
        // must be NotificationService, which is then created and given one start command with
        // flags 0 and start id 1.
        new AlarmReceiver().onReceive(app, alarm);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void alarmPostsNotificationOnPushChannelAndSameIdReplaces() {
        fireAlarm(7, "Come back");
        assertNotNull(manager.getNotificationChannel("SKNIGHTKO_PUSH"));
        Notification posted = shadowOf(manager).getNotification(7);
        assertEquals("SKNIGHTKO_PUSH", posted.getChannelId());
        assertEquals(app.getString(R.string.app_name), shadowOf(posted).getContentTitle());
        assertEquals("Come back", shadowOf(posted).getContentText());

        // A second alarm with id 7 must replace the first: the manager still holds one
        // notification, now with the new text.
        fireAlarm(7, "Again");
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Again", shadowOf(shadowOf(manager).getNotification(7)).getContentText());

        // Without a MESSAGE extra a notification is still posted under id 8.
        fireAlarm(8, null);
        assertNotNull(shadowOf(manager).getNotification(8));
    }

    @Test
    public void createdNotificationIsPostedByAForegroundServiceThatLeavesIt() {
        NotificationHelper.createNotification(app, 9, "Ready");
        Intent started = shadowOf(app).getNextStartedService();
        NotificationService service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1).get();
        // The service must enter the foreground with the notification's id and then leave it,
        // while the notification stays posted.
        assertEquals(9, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals("Ready", shadowOf(shadowOf(manager).getNotification(9)).getContentText());
    }

    @Test
    public void installReferrerReachesBothAttributionReceivers() {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test");
        app.sendBroadcast(referrer.setPackage(app.getPackageName()));
        // The broadcast is delivered on the main looper, so the looper is idled before the static
        // lastReferrer fields set by the two receivers are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=test", Tracker.lastReferrer);
        assertEquals("utm_source=test", ReferralCapture.lastReferrer);
    }
}
