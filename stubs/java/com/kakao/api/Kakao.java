// Stand-in for the Kakao SDK v1 (sign-in, friends, link messages, story, payment): signs in a local stand-in user; a payment answers unpaid.
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in's own state lives in the preferences file STATE: the signed-in user's "user_id"
 * (made at the first login, dropped by unregister) and "friends", a JSON object with the arrays
 * "app_friends_info" (friends who use this app) and "friends_info" (the others). Tokens are kept
 * only in memory; the app keeps them through its token listener and hands them back by setTokens.
 */
public class Kakao {
    public enum LogLevel { Debug }

    public interface KakaoTokenListener {
        void onSetTokens(String accessToken, String refreshToken);
    }

    /** A payment answers unpaid; only test code may set this to make it answer paid. */
    public static boolean paid;

    public static final String STATE = "com.kakao.api.standin";
    private static final int PAYMENT_REQUEST_CODE = 2001;
    private static final int PAYMENT_PAID = 0x56;

    private final Context context;
    private final String clientId;
    private LogLevel logLevel;
    private KakaoTokenListener tokenListener;
    private String accessToken;
    private String refreshToken;

    public Kakao(Context context, String clientId, String clientSecret) {
        this(context, clientId, clientSecret, "kakao" + clientId + "://exec");
    }

    public Kakao(Context context, String clientId, String clientSecret, String redirectUri) {
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
            throw new IllegalArgumentException("client id and client secret are required");
        }
        this.context = context.getApplicationContext();
        this.clientId = clientId;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setTokenListener(KakaoTokenListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    /** Takes the pair as given and tells the token listener, which keeps or drops it. */
    public void setTokens(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        if (null != tokenListener) {
            tokenListener.onSetTokens(accessToken, refreshToken);
        }
    }

    public boolean hasTokens() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken);
    }

    /** The stand-in opens no login screen: it signs the stand-in user in at once. */
    public void login(Activity activity, KakaoResponseHandler handler) {
        authorize(handler);
    }

    public void authorize(KakaoResponseHandler handler) {
        SharedPreferences state = state();
        long userId = state.getLong("user_id", 0);
        if (0 == userId) {
            userId = 1 + (new SecureRandom().nextLong() >>> 12);
            state.edit().putLong("user_id", userId).commit();
        }
        setTokens(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        debug("login user " + userId);
        handler.onComplete(200, 0, json("access_token", accessToken, "refresh_token", refreshToken, "user_id", userId));
    }

    /** No login screen was opened, so there is no result to take here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, KakaoResponseHandler handler) {
        debug("onActivityResult " + requestCode + ", " + resultCode);
    }

    public void localUser(KakaoResponseHandler handler) {
        if (signedIn(handler)) {
            long userId = state().getLong("user_id", 0);
            String hashed = UUID.nameUUIDFromBytes((clientId + ":" + userId).getBytes()).toString();
            handler.onComplete(200, 0, json("user_id", userId, "nickname", "Kakao user " + userId,
                    "profile_image_url", "", "hashed_talk_user_id", hashed,
                    "message_blocked", false, "supported_device", true));
        }
    }

    public void friends(KakaoResponseHandler handler) {
        if (signedIn(handler)) {
            JSONObject friends = friendsState();
            handler.onComplete(200, 0, json("app_friends_info", array(friends, "app_friends_info"),
                    "friends_info", array(friends, "friends_info")));
        }
    }

    /** Sends to a friend of the stand-in user who does not block messages. */
    public void sendLinkMessage(Context context, KakaoResponseHandler handler, String receiverId, String templateId,
            Map<String, Object> metaInfo) {
        if (!signedIn(handler)) {
            return;
        }
        JSONObject friends = friendsState();
        JSONObject receiver = null;
        for (String key : new String[] {"app_friends_info", "friends_info"}) {
            JSONArray list = array(friends, key);
            for (int i = 0; i < list.length(); i++) {
                JSONObject friend = list.optJSONObject(i);
                if (null != friend && friend.optString("user_id").equals(receiverId)) {
                    receiver = friend;
                }
            }
        }
        if (null == receiver) {
            handler.onError(400, -2, json("message", "receiver " + receiverId + " is not a friend"));
        } else if (receiver.optBoolean("message_blocked", false)) {
            handler.onError(403, -3, json("message", "receiver " + receiverId + " blocks messages"));
        } else {
            debug("message " + templateId + " to " + receiverId + ": " + metaInfo.keySet());
            handler.onComplete(200, 0, json("receiver_id", receiverId, "template_id", templateId));
        }
    }

    /** Opens the app's story activity with the image ("image") and the message ("message"). */
    public void startPostStoryActivity(KakaoResponseHandler handler, Activity activity, Class<?> activityClass,
            Bitmap image, String message) {
        if (signedIn(handler)) {
            activity.startActivity(new Intent(activity, activityClass).putExtra("image", image).putExtra("message", message));
        }
    }

    /** Drops the stand-in user and its friends; the next login makes a new user. */
    public void unregister(KakaoResponseHandler handler) {
        if (signedIn(handler)) {
            state().edit().clear().commit();
            setTokens(null, null);
            handler.onComplete(200, 0, new JSONObject());
        }
    }

    public void logout(KakaoResponseHandler handler) {
        setTokens(null, null);
        handler.onComplete(200, 0, new JSONObject());
    }

    /**
     * Answers the activity's onActivityResult with the payment request code: canceled (unpaid),
     * or, when a test has set paid, the paid code with an "order_token".
     */
    public void startPaymentActivity(final Activity activity, String applicationId, String applicationKey,
            String accessToken, String productId, String transactionId, String userNo, String paymentMode) {
        debug("payment " + productId + " for " + userNo + " (" + paymentMode + ")");
        final int resultCode = paid ? PAYMENT_PAID : Activity.RESULT_CANCELED;
        final Intent data = paid ? new Intent().putExtra("order_token", UUID.randomUUID().toString()) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, PAYMENT_REQUEST_CODE, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    private boolean signedIn(KakaoResponseHandler handler) {
        if (!hasTokens()) {
            handler.onError(401, -1, json("message", "not signed in"));
            return false;
        }
        return true;
    }

    private SharedPreferences state() {
        return context.getSharedPreferences(STATE, Context.MODE_PRIVATE);
    }

    private JSONObject friendsState() {
        try {
            return new JSONObject(state().getString("friends", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static JSONArray array(JSONObject json, String key) {
        JSONArray array = json.optJSONArray(key);
        return null == array ? new JSONArray() : array;
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private void debug(String message) {
        if (LogLevel.Debug == logLevel) {
            android.util.Log.d("Kakao", message);
        }
    }
}
