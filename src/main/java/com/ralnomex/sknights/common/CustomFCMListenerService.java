/*
 * Handles incoming push messages for the app. getIntent returns the app's own launch intent,
 * flagged to reuse a running instance, or null when the package has no launcher activity.
 * inGameNotification reads the "title" and "alret" entries from the message's data payload and
 * posts them on the PUSH channel through NotificationHelper.
 */
package com.ralnomex.sknights.common;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.zalvovan.pushnotification.remote.AbstractFcmListenerService;

public class CustomFCMListenerService extends AbstractFcmListenerService {
    public Intent getIntent(RemoteMessage message) {
        //푸시메세지를 받았을때 처리하는곳
       
        Log.i("CustomFCMListener", "getIntent "+message.toString());

        Log.i("CustomFCMListener", "PackageName "+getPackageName());
        // The launch target is looked up from the running package, so the same code works for any
        // package it is built into.
        Intent startIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (startIntent != null)
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); // 중복 실행 방지
        return startIntent;
    }

    @Override
    public void inGameNotification(RemoteMessage message) {
       
        Log.i("CustomFCMListener", "inGameNotification "+message.toString());

        //데이터페이로드로 가져온다
        String title = message.getData().get("title");
        String message_ = message.getData().get("message");
        // The notification body comes from the "alret" key; a key missing from the data map gives
        // null here.
        String alert = message.getData().get("alret");

        // 인게임 푸시 처리 부분
        NotificationHelper.sendNotification(getApplicationContext(), NotificationHelper.Channel.PUSH, 0, title, alert);

    }
}
