package net.zalvovan.push;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.pushnotification.remote.AbstractFcmListenerService;

import java.net.URLDecoder;

/**
 * Receives the GCM registration and message intents and hands them to onRegistered and onMessage.
 */
public class GCMIntentService extends IntentService {
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra("registration_id");
            if (registrationId != null) {
                onRegistered(this, registrationId);
            }
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(this, intent);
        }
    }

    /**
     * A push that is not an in-game push is posted: its URL-decoded alert under the app's name, and
     * a tap opens the launcher activity. An in-game push is left to the game's subclass.
     */
    protected void onMessage(Context context, Intent intent) {
        if (isInGamePush(intent)) {
            return;
        }
        String alert = intent.getStringExtra("alert");
        try {
            alert = URLDecoder.decode(alert, "UTF-8");
        } catch (Exception e) {
            // Malformed input is shown as it came.
        }
        PackageManager packages = context.getPackageManager();
        AbstractFcmListenerService.post(context, context.getApplicationInfo().loadLabel(packages), alert,
                packages.getLaunchIntentForPackage(context.getPackageName()));
    }

    protected void onRegistered(Context context, String registrationId) {
    }

    /** Receives the GCM broadcasts and hands each to the game's service that declares its action. */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent service = new Intent(intent).setComponent(null).setPackage(context.getPackageName());
            ResolveInfo info = context.getPackageManager().resolveService(service, 0);
            if (info != null) {
                context.startService(service.setClassName(context, info.serviceInfo.name));
            }
        }
    }

    /** A push is an in-game push when it arrives while the game is in the foreground. */
    protected boolean isInGamePush(Intent intent) {
        return ActivityManager.getInstance().isForeground();
    }
}
