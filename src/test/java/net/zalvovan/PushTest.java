/*
 * Tests the Push facade under Robolectric. In each test, @Before first creates a Session and signs
 * in with a listener that ignores the result. The first test follows a local notification from
 * AlarmManager through NotificationService to NotificationManager, then removes it by cancelling.
 * The second writes settings and reads them back. The third clears the core's created flag to see
 * the answers with no session, and then with a session that is not signed in. Listener answers are
 * appended to got and compared right after the calls, so each listener must have run before its
 * call returned.
 */
package net.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralnomex.sknights.common.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Answers in call order. Each block compares this list and then clears it.
     */
    private final List<Object> got = new ArrayList<Object>();

    @Before
    public void signIn() {
        com.zalvovan.Session.createSession(Robolectric.buildActivity(Activity.class).setup().get());
        com.zalvovan.Session.getInstance().signIn(result -> { });
    }

    @Test
    public void localNotificationAlarmPostsItsMessageAndCancels() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long now = System.currentTimeMillis();
        // setLocalNotification returns the id it was given, 3, and schedules the alarm 60 seconds
        // ahead. Worked: the trigger time is now + 60000 ms, allowing 1000 ms for time spent in
        // the call.
        assertEquals(3, Push.setLocalNotification(60, "daily", 3, "Stamina full", null));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 1000);

        // Sending the alarm's PendingIntent and idling the looper records a service start.
        // Robolectric only records the intent, so the test builds NotificationService with it and
        // runs onStartCommand itself.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        // The notification is posted under the same id, 3, with the message as its content text.
        assertEquals("Stamina full", shadowOf(shadowOf(notifications).getNotification(3)).getContentText());

        // Cancel answers true only while an alarm with that id is scheduled. Cancelling 3 a second
        // time answers false, and so does cancelling 5, which was never set.
        assertTrue(Push.cancelLocalNotification(3));
        assertNull(alarms.getNextScheduledAlarm());
        assertFalse(Push.cancelLocalNotification(3));
        Push.setLocalNotification(10, "daily", 4, "Again", null);
        // cancleLocalNotification, spelled as it stands, also cancels and answers true.
        assertTrue(Push.cancleLocalNotification(4));
        assertFalse(Push.cancelLocalNotification(5));

        // deleteAllNotification empties NotificationManager, so no notifications are left.
        Push.deleteAllNotification();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void settingsReadBackAndDeprecatedOverloadsAnswerFixed() {
        // Expected answers: 0 from the set, then 3=false as the first list entry. The two
        // overloads without an id then each answer 196611 with the deprecated message, and the
        // getter reports use as false.
        Push.setUsePushNotification(false, 3, result -> got.add(result.getCode()));
        Push.getUsePushNotificationList((result, list) -> got.add(list.get(0).getNotificationID() + "=" + list.get(0).isUse()));
        Push.setUsePushNotification(true, result -> got.add(result.getCode() + " " + result.getMessage()));
        Push.getUsePushNotification((result, use) -> got.add(result.getCode() + " " + use));
        assertEquals(Arrays.<Object>asList(0, "3=false", "196611 Deprecated at 3.9.2", "196611 false"), got);
        got.clear();

        // A null night value reads back as NONE, giving ON,OFF,NONE. World w2's null game value
        // also reads back as NONE.
        Push.setAllowPushNotification(Push.AllowPushNotification.ON, Push.AllowPushNotification.OFF, null, result -> got.add(result.getCode()));
        Push.getAllowPushNotification((result, notice, game, night) -> got.add(notice + "," + game + "," + night));
        Push.setWorldsAllowPushNotification(Arrays.asList(
                new Push.WorldAllowPushNotification("w1", Push.AllowPushNotification.ON, Push.AllowPushNotification.ON, Push.AllowPushNotification.OFF),
                new Push.WorldAllowPushNotification("w2", Push.AllowPushNotification.OFF, null, Push.AllowPushNotification.ON)), result -> got.add(result.getCode()));
        Push.getWorldsAllowPushNotification((result, worlds) -> got.add(worlds.toString()));
        assertEquals(Arrays.<Object>asList(0, "ON,OFF,NONE", 0,
                "[WorldAllowPushNotification{worldID=w1, notice=ON, game=ON, nightNotice=OFF},"
                        + " WorldAllowPushNotification{worldID=w2, notice=OFF, game=NONE, nightNotice=ON}]"), got);
        got.clear();

        // Sending to one player answers 0. The overload given an empty player list answers 196610.
        Push.sendPushNotification("hi", Collections.singletonList("p1"), result -> got.add(result.getCode()));
        Push.sendPushNotification("hi", 2, new ArrayList<String>(), result -> got.add(result.getCode()));
        assertEquals(Arrays.<Object>asList(0, 196610), got);
    }

    @Test
    public void answersFailureBeforeSessionAndBeforeSignIn() throws Exception {
        // created is a private static field, so reflection clears it with a null target. The core
        // then acts as if no session had been made.
        Field created = com.zalvovan.core.SessionImpl.class.getDeclaredField("created");
        created.setAccessible(true);
        created.set(null, false);
        // With no session, listeners still run and get 196610 with default values: notice NONE,
        // and a profile whose Facebook ID is null.
        Push.getAllowPushNotification((result, notice, game, night) -> got.add(result.getCode() + " " + notice));
        Facebook.requestMyProfile((result, profile) -> got.add(result.getCode() + " " + profile.getFacebookID()));
        // A fresh session that has not signed in answers 196609 instead.
        com.zalvovan.Session.createSession(Robolectric.buildActivity(Activity.class).setup().get());
        Push.sendPushNotification("hi", Collections.singletonList("p1"), result -> got.add(result.getCode()));
        assertEquals(Arrays.<Object>asList("196610 NONE", "196610 null", 196609), got);
    }
}
