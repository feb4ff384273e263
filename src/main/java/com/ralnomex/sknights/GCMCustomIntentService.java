/*
 * Extends the push service to log the alert of in-game pushes. It also hands each new registration
 * id to MainActivity before the inherited registration handling runs.
 */
package com.ralnomex.sknights;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.net.URLDecoder;

import net.zalvovan.push.GCMIntentService;

public class GCMCustomIntentService extends GCMIntentService {
    private static final String TAG = "GCMCustomIntentService";

    /**
     * URL-decodes as UTF-8, e.g. "a%20b" becomes "a b"; on any exception, including a null
     * argument, the input is returned unchanged.
     */
    private String decodeString(String message)
    {
        String returnValue;
        try {
            returnValue = URLDecoder.decode(message, "UTF-8");
        }
        catch (Exception e)
        {
            returnValue = message;
        }

        return returnValue;
    }

    /**
     * GCM을 통해 수신된 메시지 처리를 위해 호출됩니다.
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        // The inherited handling always runs first; only pushes accepted by isInGamePush are
        // logged here.
        super.onMessage(context, intent);

        if (isInGamePush(intent)) {
            Log.i(TAG, "On Message");

            Bundle bundle = intent.getExtras();
            String alert = bundle.getString("alert");
            Log.i(TAG, "Alert: " + decodeString(alert));
        }
    }

    /**
     * GCM 등록이 완료된 이후 호출 됩니다.
     * @param registrationId
     * 재등록 프로세스에 대해서도 재정의 하여 처리 할 수 있습니다.
     */
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.d("push_test", "registrationId" +  registrationId);
        MainActivity.SetRegistrationID(registrationId);

        super.onRegistered(context, registrationId);
    }
}
