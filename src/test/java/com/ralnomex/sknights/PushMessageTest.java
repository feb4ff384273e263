/*
 * Robolectric tests of push delivery while a GameRun holds the game activity open. FCM events are
 * posted both while the game is in the foreground and after it is stopped. GCM intents go through
 * the app's broadcast receiver to GCMCustomIntentService. Foreground or background is switched
 * with the activity controller, and the in-game checks depend on that. Each test's GameRun is
 * closed afterwards, which restores System.out.
 */
package com.ralnomex.sknights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralnomex.sknights.common.CustomFCMListenerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private GameRun game;

    @After
    public void close() {
        // A test that failed before creating its GameRun leaves the field null.
        if (game != null) game.close();
    }

    private List<Notification> deliverFcm() {
        // The content text asserted later is the value under "alret", not the one under "message".
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "Event").putExtra("message", "Body").putExtra("alret", "Alert text");
        Robolectric.buildService(CustomFCMListenerService.class, event).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns every notification posted so far, not only the ones from this call.
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void fcmInGamePostsOnPushChannelAndInBackgroundOpensTheLauncher() throws Exception {
        game = new GameRun();
        Notification inGame = deliverFcm().get(0);
        assertEquals("SKNIGHTKO_PUSH", inGame.getChannelId());
        assertEquals("Event", shadowOf(inGame).getContentTitle());
        assertEquals("Alert text", shadowOf(inGame).getContentText());

        // Pausing and stopping the activity puts the game in the background for the second
        // delivery.
        game.controller.pause().stop();
        List<Notification> all = deliverFcm();
        assertEquals(2, all.size());
        // The order of getAllNotifications is not relied on: whichever notification is not the
        // in-game one is the background one.
        Notification background = all.get(0) == inGame ? all.get(1) : all.get(0);
        Intent opens = shadowOf(background.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void gcmRegistrationReachesTheGameAndAlertsAreUrlDecoded() throws Exception {
        game = new GameRun();
        Application app = RuntimeEnvironment.getApplication();
        // Package and category are set so the broadcast matches a receiver inside the app.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("registration_id", "reg-42"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMCustomIntentService.class.getName(), started.getComponent().getClassName());
        // The started intent is handled directly on a separately built service instance.
        GCMCustomIntentService gcm = Robolectric.buildService(GCMCustomIntentService.class).create().get();
        gcm.onHandleIntent(started);
        assertTrue(game.engine().contains("SetRegistrationID reg-42"));

        // The first alert is percent-escaped and must be logged decoded. "100%" is no valid
        // escape, so it must be logged as it came.
        gcm.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "%ED%95%9C%20go"));
        gcm.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "100%"));
        StringBuilder logged = new StringBuilder();
        // The tag's log lines are joined with "\n", so each expected text is matched up to its
        // line end.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GCMCustomIntentService")) logged.append(item.msg).append('\n');
        assertTrue(logged.toString(), logged.toString().contains("Alert: 한 go\n"));
        assertTrue(logged.toString(), logged.toString().contains("Alert: 100%\n"));
    }

    @Test
    public void gcmPushOutsideTheGamePostsTheDecodedAlertAndInGamePostsNone() throws Exception {
        game = new GameRun();
        Application app = RuntimeEnvironment.getApplication();
        GCMCustomIntentService gcm = Robolectric.buildService(GCMCustomIntentService.class).create().get();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("alert", "%ED%95%9C%20go");
        gcm.onHandleIntent(push);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // While the game is in the foreground the push is an in-game push, so nothing is posted.
        assertEquals(0, shadowOf(manager).size());

        game.controller.pause().stop();
        // In the background the push goes through the broadcast receiver, and the service intent
        // it starts is then handled.
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        gcm.onHandleIntent(shadowOf(app).getNextStartedService());
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(1, shadowOf(manager).size());
        assertEquals("한 go", shadowOf(posted).getContentText());
        assertEquals(app.getString(R.string.app_name), shadowOf(posted).getContentTitle());
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
