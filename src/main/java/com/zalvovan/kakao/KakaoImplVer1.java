/*
 * Connects the Kakao v1 SDK to the IChannel plug-in interface. It covers sign-in, auto sign-in,
 * sign-out, linking the Kakao account to a player on the auth server, profile and friend lookups,
 * link messages, story posts and unregistering. A single instance is shared through a lazy holder,
 * and initialize must run first: it builds the Kakao object from manifest meta-data, creates the
 * shared login response handler on the UI thread and restores saved tokens, and most later methods
 * use kakao directly. Sign-in stores loginCallback and calls kakao.login; on completion the login
 * handler fetches the user's own profile and getUserCallback passes the Kakao id back to the
 * waiting caller. SDK calls are posted to the main thread, and their outcomes are turned into
 * Result objects, either by purpose-built handlers or by getKakaoResponseHandler, which picks the
 * path from the listener's type.
 */
package com.zalvovan.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.zalvovan.Configuration;
import com.zalvovan.Kakao.KakaoProfile;
import com.zalvovan.Kakao.PostStoryListener;
import com.zalvovan.Kakao.RequestFriendsListener;
import com.zalvovan.Kakao.RequestMyProfileListener;
import com.zalvovan.Kakao.ResponseListener;
import com.zalvovan.Kakao.SendMessageListener;
import com.zalvovan.Kakao.UnregisterListener;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KakaoImplVer1 implements IChannel {
    private static final String TAG = KakaoImplVer1.class.getName();
    /**
     * SDK class looked up through Utils.containsClass; most entry points end early with the
     * SDK-missing result 196611 when it cannot be found.
     */
    private static final String PACKAGE_NAME = "com.kakao.api.Kakao";
    /**
     * Logged by the constructor and compared in isNewVersion, so a version log is sent once each
     * time this value changes on a device.
     */
    private final static String VERSION = "1.0.0.4000";

    /**
     * Name of the private SharedPreferences file in which setKakaoToken keeps the access and
     * refresh tokens.
     */
    public static final String PREF_KEY = "channel.kakao";

    /**
     * Internal sign-in callback; kakaoId is null when the SDK is missing or login fails, and an
     * empty string when the profile request gives no profile.
     */
    public interface SignInCallback {
        void onSignIn(Result result, String kakaoId);
    }

    /**
     * Extends ResponseListener so getKakaoResponseHandler can recognise a logout callback with an
     * instanceof check and clear the stored channel data.
     */
    public interface SignOutListener extends ResponseListener {
        void onSignOut(Result result);
    }

    /**
     * Private so that the holder's single instance is the only one; use getInstance.
     */
    private KakaoImplVer1() {
        android.util.Log.i(TAG, "[Plug-in Version] Kakao_v1 : " + VERSION);
    }

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation creates the instance exactly once even when several threads call at the same
     * time.
     */
    private static class KakaoImplHolder {
        static final KakaoImplVer1 instance = new KakaoImplVer1();
    }

    /**
     * Only checks that the SDK class exists; the manifest client id and secret are validated
     * later, in createKakao.
     */
    @Override
    public boolean checkConfiguration() {
        return Utils.containsClass(PACKAGE_NAME);
    }

    @Override
    public void print() {
        if (false == Utils.containsClass(PACKAGE_NAME)) {
            Log.i(TAG, "Not found Kakao v1 SDK");
            return;
        }

        // Hard-coded SDK version string, the same value that getChannelInfos sends to the server
        // as kakao_sdkver.
        android.util.Log.i(TAG, "KaKao v1 SDK version 1.3.2");
    }

    public static KakaoImplVer1 getInstance() {
        return KakaoImplHolder.instance;
    }

    @Override
    public String getName() {
        return "Kakao";
    }

    @Override
    public String getCode() {
        // Channel type code passed to the server by setChannel and requestProfiles and to
        // ZalvovanLog and KakaoLog calls.
        return "2";
    }

    @Override
    public String getIdKey() {
        // JSON key read from each player object in the requestProfiles response to find that
        // player's Kakao id.
        return "kakaoTalkKey";
    }

    /**
     * Returns null until initialize has created the SDK object through createKakao.
     */
    public Kakao getKakao() {
        return kakao;
    }

    @Override
    public boolean provideOption() {
        return false;
    }

    @Override
    public boolean provideCancelOption() {
        return false;
    }

    /**
     * Needs an activity from ActivityManager and the SDK class; on any failure it logs and
     * returns, leaving kakao, pref and loginResponseHandler unset.
     */
    @Override
    public void initialize() {
        if (false == Utils.containsClass(PACKAGE_NAME)) {
            Log.i(TAG, "Kakao SDK initialize failure: Not found Kakao v1 SDK");
            return;
        }

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            Log.e(TAG, "Kakao SDK initialize failure: Activity is null");
            return;
        }
        if (false == createKakao(activity)) {
            Log.e(TAG, "Kakao SDK initialize failure: do not create kakao");
            return;
        }

        // runOnUiThread runs at once on the UI thread and otherwise queues the work, so when
        // initialize is called from another thread the login handler may still be null for a short
        // time after this method returns.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                createLoginResponseHandler(activity);
            }
        });

        // Restores saved tokens so that kakao.hasTokens reports an earlier session, which
        // autoSignIn and the token checks in the request methods depend on.
        setKakaoToken(activity);
    }

    /**
     * Interactive sign-in: after a successful Kakao login it saves the Kakao id and access token,
     * then asks ChannelManager for the player linked to that id.
     */
    @Override
    public void signIn(final Session.ConnectToChannelListener connectToChannelListener) {
        if (false == Utils.containsClass(PACKAGE_NAME)) {
            Log.e(TAG, "Kakao SDK not found");
            if (null != connectToChannelListener) {
                final Result notFoundKakaoResult =
                        new Result(196611, "Kakao SDK not found");
                connectToChannelListener.onConnect(notFoundKakaoResult,  new ArrayList<>());
            }
            return;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        // isNewVersion also stores VERSION, so the new-version log is sent only the first time a
        // given version runs on the device.
        if (isNewVersion(context)) {
            KakaoLog.sendNewVersion("Kakao_v1", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }

        final Activity activity = ActivityManager.getInstance().getActivity();
        signIn(activity, new SignInCallback() {
            @Override
            public void onSignIn(Result result, String kakaoId) {
                if (true == result.isSuccess()) {
                    // The id and token are saved before the player lookup because setChannel later
                    // reads both back from ChannelDataManager.
                    ChannelDataManager.setConnectedChannelID(activity, getName(), kakaoId);
                    ChannelDataManager.setChannelToken(activity, getName(), getAccessToken());
                    ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), kakaoId, connectToChannelListener);
                } else {
                    connectToChannelListener.onConnect(result, new ArrayList<>());
                }
            }
        });

    }

    /**
     * Silent sign-in that uses only tokens saved earlier; unlike signIn it saves nothing and does
     * not look up a player, and it only reports the outcome under this channel's name.
     */
    @Override
    public void autoSignIn(final Session.ChannelSignInListener channelSignInListener) {
        if (false == Utils.containsClass(PACKAGE_NAME)) {
            Log.e(TAG, "Kakao SDK not found");
            if (null != channelSignInListener) {
                final Result notFoundKakaoResult =
                        new Result(196611, "Kakao SDK not found");
                channelSignInListener.onChannelSignIn(notFoundKakaoResult, getName());
            }
            return;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        if (isNewVersion(context)) {
            KakaoLog.sendNewVersion("Kakao_v1", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }

        final Activity activity = ActivityManager.getInstance().getActivity();
        autoSignIn(activity, new SignInCallback() {
            @Override
            public void onSignIn(Result result, String kakaoId) {
                if (true == result.isSuccess()) {
                    Log.d(TAG, "Kakao, autoSignIn is succeed.");
                } else {
                    Log.d(TAG, "Kakao, auto signIn is failed.");
                }
                channelSignInListener.onChannelSignIn(result, getName());
            }
        });
    }

    @Override
    public void signOut(final Session.DisconnectFromChannelListener listener) {
        if (false == Utils.containsClass(PACKAGE_NAME)) {
            Log.e(TAG, "Kakao SDK not found");
            if (null != listener){
                final Result notFoundKakaoResult =
                        new Result(196611, "Kakao SDK not found");
                listener.onDisconnect(notFoundKakaoResult);
            }
            return;
        }

        final Context context = ActivityManager.getInstance().getApplicationContext();
        // The inner signOut may report success at once, without calling the SDK, when no Kakao id
        // is stored; either way the id and token are cleared here for every result before the
        // listener is told.
        signOut(context, new SignOutListener() {
            @Override
            public void onSignOut(Result result) {
                ChannelDataManager.setConnectedChannelID(context, getName(), null);
                ChannelDataManager.setChannelToken(context, getName(), null);
                if (null != listener) {
                    listener.onDisconnect(result);
                }
            }
        });
    }

    /**
     * Links the current player to the Kakao account by posting the stored token and id, along with
     * getChannelInfos, to the auth server. For example, a response of resultCode 200 becomes
     * Result(0, "Success"), while resultCode 401 with errorCode 5 becomes Result 65538 with both
     * numbers and the message in its text. errorCode is read with getInt, so a response without it
     * ends in the 196613 parse-error result even when resultCode is 200.
     */
    @Override
    public void setChannel(String playerId, String channelUserId, String gameToken,
            final Session.ConnectToChannelListener connectToChannelListener) {
        final Context context = ActivityManager.getInstance().getApplicationContext();
        final String channelToken = ChannelDataManager.getChannelToken(context, getName());
        final String kakaoUserId = ChannelDataManager.getConnectedChannelID(context, getName());

        Map<String, String> channelInfo = new HashMap<String, String>();
        // This is the token saved at sign-in, whereas kakao_access_token from getChannelInfos is
        // the current preference value; the two can differ after the SDK refreshes its tokens.
        channelInfo.put("channelAccessToken", channelToken);
        channelInfo.put("kakao_user_id", kakaoUserId);
        // None of the getChannelInfos keys match the two keys above, so putAll adds entries
        // without replacing any.
        channelInfo.putAll(getChannelInfos());

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                // A transport failure skips parsing and its Result is passed to the listener
                // unchanged.
                if (result.isSuccess()) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        int resultCode = json.getInt("resultCode");
                        String resultMessage = json.getString("resultMessage");
                        int errorCode = json.getInt("errorCode");
                        if (200 == resultCode) {
                            result = new Result(0, "Success");
                        } else {
                            result = new Result(65538,
                                    "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode
                                    + ", resultMessage : " + resultMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = new Result(196613, e.getMessage());
                    }
                }
                // The listener receives an empty list on every path.
                connectToChannelListener.onConnect(result, new ArrayList<>());
            }
        };

        String authUrl = SessionImpl.getInstance().getUrl("authUrl");
        String gameCode = Configuration.getGameCode();
        String deviceKey = SessionImpl.getInstance().getDeviceKey();
        String androidId = Utils.getAndroidID(context);
        ChannelNetwork.setChannel(channelInfo, authUrl, getCode(), gameToken, gameCode, playerId, deviceKey,
                channelUserId, androidId, httpAsyncTaskListener);
    }

    /**
     * Hands the login activity result to the SDK. Results with other request codes are ignored,
     * and the call does nothing until initialize has created kakao.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null == kakao) {
            Log.e(TAG, "kakao is null");
            return;
        }

        Activity activity = ActivityManager.getInstance().getActivity();
        if (17797 == requestCode) { // 카카오톡 로그인 결과 반환.
            kakao.onActivityResult(requestCode, resultCode, data, activity, loginResponseHandler);
            // When the activity result left no tokens, authorization is started again with the
            // same login handler, so its onComplete or onError still reaches loginCallback.
            if (!kakao.hasTokens()) {
                kakao.authorize(loginResponseHandler);
            }
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // do nothing
    }

    @Override
    public void onStop() {
        // do nothing
    }

    @Override
    public void onResume() {
        // do nothing
    }

    @Override
    public void onPause() {
        // do nothing
    }

    @Override
    public void onDestroy() {
        // do nothing
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // do nothing
    }

    /**
     * Returns null before setKakaoToken has opened the preferences, or after the token listener
     * has removed the tokens.
     */
    public String getAccessToken() {
        String token = null;
        if (null != pref) {
            token = pref.getString("access_token", null);
        }
        return token;
    }

    public String getRefreshToken() {
        String refreshToken = null;
        if (null != pref) {
            refreshToken = pref.getString("refresh_token", null);
        }
        return refreshToken;
    }

    /**
     * Holds the URL given to the latest postStory call; null before the first call.
     */
    public String getPostStoryExecuteString() {
        return postStoryExecuteURLString;
    }

    /**
     * Holds the message given to the latest postStory call; null before the first call.
     */
    public String getPostStoryMessage() {
        return postStoryMessage;
    }

    /**
     * The SDK and token checks run on the caller's thread, so their failures reach the listener on
     * that thread, while the SDK request itself is posted to the main looper.
     */
    public void requestMyProfile(Context context, final RequestMyProfileListener getUserCallback) {
        if (false == Utils.containsClass(PACKAGE_NAME)) {
            getUserCallback.onReceived(new Result(196611, "Kakao SDK is not included."), null);
            return;
        }

        if (!kakao.hasTokens()) {
            getUserCallback.onReceived(new Result(196609,
                    "Kakao session is null or disconnected"), null);
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestMyProfileRunOnUiThread(context, getUserCallback);
            }
        });
    }

    /**
     * Same check-then-post pattern as requestMyProfile; the listener gets the friends who are
     * linked to players and the full friend list.
     */
    public void requestFriends(Context context, final RequestFriendsListener getBuddyListCallback) {
        if (false == Utils.containsClass(PACKAGE_NAME)) {
            getBuddyListCallback.onReceived(new Result(196611, "Kakao SDK is not included."), null, null);
            return;
        }

        if (!kakao.hasTokens()) {
            getBuddyListCallback.onReceived(new Result(196609,
                    "Kakao session is null or disconnected"), null, null);
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestFriendsRunOnUiThread(context, getBuddyListCallback);
            }
        });
    }

    /**
     * Checks run in this order: receiver, then SDK, then tokens. The message metadata is assembled
     * on the main thread just before sendLinkMessage.
     */
    public void sendMessage(Context context, KakaoProfile receiver,
            final String templateId, final Bitmap image, final String executeUrl,
            final Map<String, String> tags, final SendMessageListener sendMessageCallback) {
        if (null == receiver) {
            Log.e(TAG, "receiver is null");
            sendMessageCallback.onSend(new Result(196610, "receiver is null"));
            return;
        }

        if (false == Utils.containsClass(PACKAGE_NAME)) {
            Log.e(TAG, "Kakao SDK not found");
            sendMessageCallback.onSend(new Result(196611, "Kakao SDK is not included."));
            return;
        }

        if (!kakao.hasTokens()) {
            sendMessageCallback.onSend(new Result(196609,
                    "Kakao session is null or disconnected"));
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> metaInfo = new HashMap<String, Object>();
                metaInfo.put("os", "android");
                metaInfo.put("devicetype", "phone");
                if (!TextUtils.isEmpty(executeUrl)) {
                    // Stored in fields so the response handler's onComplete can log them with
                    // KakaoLog.sendMessage; the fields keep the latest call's values, and the URI
                    // is left as it was when executeUrl is empty.
                    sendMessageExecuteUri = executeUrl;
                    metaInfo.put("executeurl", sendMessageExecuteUri);
                }

                if (null != tags) {
                    // Tags are added after the fixed entries, so a tag named os, devicetype or
                    // executeurl replaces that value, and a non-null image then replaces any image
                    // tag.
                    metaInfo.putAll(tags);
                }

                sendMessageReceiverID = receiver.getKakaoID();
                if (null != image) {
                    metaInfo.put("image", image);
                }

                kakao.sendLinkMessage(context, getKakaoResponseHandler(context, sendMessageCallback),
                        sendMessageReceiverID, templateId, metaInfo);

            }
        });
    }

    /**
     * Stores the callback, URL and message in fields, then has the SDK start
     * ThirdPartyPostStoryActivity with the bitmap; the result arrives through the response handler
     * or through onPostStory.
     */
    public void postStory(Activity activity, final Bitmap bitmap, final String message, final String postStoryExecuteURLString,
            final PostStoryListener shareSnsCallback) {
        if (false == Utils.containsClass(PACKAGE_NAME)) {
            shareSnsCallback.onPost(new Result(196611, "Kakao SDK is not included."));
            return;
        }

        if (!kakao.hasTokens()) {
            shareSnsCallback.onPost(new Result(196609, "Kakao session is null or disconnected"));
            return;
        }

        if (null == bitmap) {
            shareSnsCallback.onPost(new Result(196610, "Bitmap is null. Check your parameter."));
            return;
        }

        this.postStoryCallback = shareSnsCallback;
        this.postStoryExecuteURLString = postStoryExecuteURLString;
        this.postStoryMessage = message;

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                kakao.startPostStoryActivity(getKakaoResponseHandler(activity, shareSnsCallback),
                        activity, ThirdPartyPostStoryActivity.class, bitmap, message);
            }
        });
    }

    /**
     * Turns a story-post result into a Result for the singleton's stored postStoryCallback and
     * does nothing when postStory has never set one. For example, {"response":0} logs and reports
     * Success, {"response":131073} reports a user cancel, and a missing response defaults to
     * 65537, which falls into the final branch with the JSON text.
     */
    public void onPostStory(JSONObject result) {
        Log.v(TAG, "onPostStory " + result);

        KakaoImplVer1 manager = KakaoImplVer1.getInstance();
        if (manager.postStoryCallback != null) {
            int responseType = result.optInt("response", 65537);
            Result resultTemp = null;

            if (responseType == 0) {
                ZalvovanLog.postStory(getCode());
                resultTemp = new Result(0, "Success");

            } else if (responseType == 131073) {
                resultTemp = new Result(131073, "User canceled.");

            } else {
                resultTemp = new Result("KAKAO_DOMAIN",
                        65538, result.toString());
            }
            manager.postStoryCallback.onPost(resultTemp);
        }
    }

    /**
     * No token check is made here; the handler clears the stored Kakao id and token whether the
     * SDK reports success or an error.
     */
    public void unregister(final Context context, final UnregisterListener unregisterCallback) {
        if (false == Utils.containsClass(PACKAGE_NAME)) {
            unregisterCallback.onUnregister(new Result(196611, "Kakao SDK is not included."));
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                kakao.unregister(getKakaoResponseHandler(context, unregisterCallback));
            }
        });
    }

    /**
     * Compares the stored plug-in version with VERSION and saves the new one when they differ. For
     * example, a stored value of 1.0.0.3000 returns true once, and after that calls return false.
     */
    boolean isNewVersion(Context context) {
        String oldVersion = KakaoDataManager.getVersion(context);
        if (!oldVersion.equals(VERSION)) {
            KakaoDataManager.setVersion(context, VERSION);
            return true;
        }
        return false;
    }

    private boolean createKakao(Activity activity) {
        ApplicationInfo info = null;
        try {
            info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null == info) {
            return false;
        }

        Bundle bundle = info.metaData;
        if (null == bundle) {
            return false;
        }

        clientId = bundle.getString("kakao.client.id");
        String clientSecret = bundle.getString("kakao.client.secret");
        String kakaoScheme = "kakao" + clientId + "://exec";
        if (true == TextUtils.isEmpty(clientId) || true == TextUtils.isEmpty(clientSecret)) {
            Log.e(TAG, "clientId or clientSecret is null. Check your application setting.");
            return false;
        }

        boolean kakaoResult = false;
        try {
            kakao = new Kakao(activity, clientId, clientSecret, kakaoScheme);
            kakaoResult = true;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Fail to create 'Kakao'.");
        }

        return kakaoResult;
    }

    /**
     * Shared by kakao.login and kakao.authorize. Success does not carry the user id, so onComplete
     * fetches the user's own profile to get it, while an error reports a KAKAO_DOMAIN result with
     * a null id.
     */
    private void createLoginResponseHandler(final Activity activity) {
        loginResponseHandler = new KakaoResponseHandler(activity) {
            @Override
            protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                if (null != loginCallback) {
                    Result zalvovanResult = new Result("KAKAO_DOMAIN",
                            65538, result.toString());
                    loginCallback.onSignIn(zalvovanResult, null);
                }
            }

            @Override
            protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                if (null != loginCallback) {
                    // Nothing happens unless a sign-in is waiting; requestMyProfile then posts its
                    // SDK call to the main looper again.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            requestMyProfile(activity, getUserCallback());
                        }
                    });
                }
            }
        };
    }

    /**
     * loginCallback is read when the profile arrives, not when this listener is made, so the
     * latest signIn or autoSignIn caller gets the result; a failed profile request passes an empty
     * id.
     */
    private RequestMyProfileListener getUserCallback() {
        return new RequestMyProfileListener() {
            @Override
            public void onReceived(Result result, KakaoProfile myProfile) {
                String kakaoID = "";
                if (null != myProfile) {
                    kakaoID = myProfile.getKakaoID();
                }

                if (null != loginCallback) {
                    loginCallback.onSignIn(result, kakaoID);
                }
            }
        };
    }

    /**
     * Runs kakao.localUser. On success it builds a KakaoProfile from the JSON, attaches the
     * session's current player ID and logs the lookup before calling back.
     */
    private void requestMyProfileRunOnUiThread(Context context, final RequestMyProfileListener getUserCallback) {
        KakaoResponseHandler handler = new KakaoResponseHandler(context) {
            @Override
            protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                Result zalvovanResult = new Result("KAKAO_DOMAIN",
                        65538, result.toString());
                getUserCallback.onReceived(zalvovanResult, null);
            }

            @Override
            protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                ZalvovanLog.getMyProfile(getCode());
                Result zalvovanResult = new Result(0, "Success");
                KakaoProfile myProfile = new KakaoProfile(result);
                myProfile.setPlayerID(SessionImpl.getInstance().getPlayerID());
                getUserCallback.onReceived(zalvovanResult, myProfile);
            }
        };

        kakao.localUser(handler);
    }

    /**
     * When there are no friends using the app, the call succeeds at once with an empty game-friend
     * list and the full friend list; otherwise requestProfiles asks the server which of those
     * friends have players.
     */
    private void requestFriendsRunOnUiThread(Context context, final RequestFriendsListener getBuddyListCallback) {
        kakao.friends(new KakaoResponseHandler(context) {

            @Override
            protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                Result zalvovanResult = new Result("KAKAO_DOMAIN",
                        65538, result.toString());
                getBuddyListCallback.onReceived(zalvovanResult, null, null);
            }

            @Override
            protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                KakaoBuddyList buddyList = new KakaoBuddyList(result);
                if (null == buddyList.getAppBuddyList() || 0 == buddyList.getAppBuddyList().size()) {
                    Result zalvovanResult = new Result(0, "Success");
                    List<KakaoProfile> gameFriends = new ArrayList<KakaoProfile>(buddyList.getAppBuddyList().values());
                    ZalvovanLog.getBuddyList(gameFriends.size(), buddyList.getBuddyList().size(), getCode());
                    getBuddyListCallback.onReceived(zalvovanResult, gameFriends, buddyList.getBuddyList());
                } else {
                    requestProfiles(buddyList, getBuddyListCallback);
                }
            }
        });
    }

    /**
     * Sends the Kakao ids of friends using the app to the auth server and splits them into friends
     * linked to a player and the rest, which are added to the plain friend list.
     */
    private void requestProfiles(final KakaoBuddyList buddyList, final RequestFriendsListener requestFriendsListener) {
        if (false == Utils.containsClass(PACKAGE_NAME)) {
            requestFriendsListener.onReceived(new Result(196611,
                    "Kakao SDK is not included."), null, null);
            return;
        }

        SessionImpl session = SessionImpl.getInstance();
        ActivityManager.getInstance().getActivity();
        String url = session.getUrl("authUrl");
        session.getDeviceKey();
        String playerId = session.getPlayerID();
        String type = getCode();
        String gameCode = ConfigurationImpl.getInstance().getGameCode();
        String gameToken = session.getGameToken();

        // Ids follow the HashMap's iteration order, which is not specified.
        List<String> kakaoIDs = new ArrayList<String>();
        for (KakaoProfile appProfile : buddyList.getAppBuddyList().values()) {
            kakaoIDs.add(appProfile.getKakaoID());
        }

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (true == result.isSuccess()) {
                    JSONArray playersArray = null;
                    try {
                        JSONObject json = new JSONObject(response);
                        int resultCode = json.getInt("resultCode");
                        // Any resultCode other than 200 stops here with an error Result and null
                        // lists.
                        if (200 != resultCode) {
                            Result errorResult = new Result(65538, "Result code : " + resultCode);
                            responseRequestFriends(requestFriendsListener, errorResult, null, null);
                            return;
                        }

                        JSONObject resultData = json.getJSONObject("resultData");
                        playersArray = resultData.getJSONArray("players");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Result errorResult = new Result(196613, "No players data");
                        responseRequestFriends(requestFriendsListener, errorResult, null, null);
                        return;
                    }

                    Map<String, KakaoProfile> appBuddyList = buddyList.getAppBuddyList();
                    List<KakaoProfile> zalvovanFriends = new ArrayList<KakaoProfile>();
                    // For example, with friends A, B and C using the app and players returned for
                    // A (p1) and C (p3), A and C get player IDs and are reported as game friends,
                    // while B is added to the Kakao friend list.
                    for (int i = 0; i < playersArray.length(); i++) {
                        JSONObject player = playersArray.optJSONObject(i);
                        if (null != player) {
                            String playerID = player.optString("playerId", null);
                            // optString gives an empty string for a missing key, which the isEmpty
                            // check below rejects.
                            String kakaoID = player.optString(getIdKey());
                            if (false == TextUtils.isEmpty(playerID) &&
                                    false == TextUtils.isEmpty(kakaoID) && true == appBuddyList.containsKey(kakaoID)) {
                                KakaoProfile buddy = appBuddyList.get(kakaoID);
                                buddy.setPlayerID(playerID);
                                zalvovanFriends.add(buddy);
                                // Removing the id means a repeated player entry is matched only
                                // once, and whatever remains in the map counts as a friend without
                                // a player; this changes buddyList's own map.
                                appBuddyList.remove(kakaoID);
                            }
                        }
                    }

                    Result buddyResult = new Result(0, "Success");
                    List<KakaoProfile> notZalvovanFriends = new ArrayList<KakaoProfile>(appBuddyList.values());
                    List<KakaoProfile> kakaoFriends = buddyList.getBuddyList();
                    // kakaoFriends is the same list object held by buddyList, so it grows in
                    // place.
                    kakaoFriends.addAll(notZalvovanFriends);
                    ZalvovanLog.getBuddyList(zalvovanFriends.size(), kakaoFriends.size(), getCode());
                    responseRequestFriends(requestFriendsListener, buddyResult, zalvovanFriends, kakaoFriends);

                } else {
                    // A transport failure is forwarded with null lists.
                    responseRequestFriends(requestFriendsListener, result, null, null);
                }
            }
        };

        ChannelNetwork.profiles(url, playerId, type, gameCode, kakaoIDs, gameToken, httpAsyncTaskListener);
    }

    /**
     * Posts the listener call to the main looper, so requestProfiles results arrive on the main
     * thread whatever thread the HTTP callback runs on.
     */
    private void responseRequestFriends(final RequestFriendsListener listener, final Result result,
            final List<KakaoProfile> appBuddyList, final List<KakaoProfile> buddyList) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReceived(result, appBuddyList, buddyList);
            }
        });
    }

    /**
     * Builds a handler that chooses what to do from the callback's interface, in the order send,
     * post, unregister, sign-out; callbacks of any other type receive nothing. The connected Kakao
     * id is read now, before the SDK call, so the unregister log still has it after the stored id
     * is cleared.
     */
    private KakaoResponseHandler getKakaoResponseHandler(final Context context, final ResponseListener callback) {
        final String kakaoID = ChannelDataManager.getConnectedChannelID(context, getName());
        return new KakaoResponseHandler(context) {
            @Override
            protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                Log.v(TAG, "httpStatus : " + httpStatus + ", kakaoStatus : " + kakaoStatus + ", result : " + result);
                Result zalvovanResult = new Result("KAKAO_DOMAIN",
                        65538, result.toString());

                if (null == callback) {
                    return;
                }

                // Send and post callbacks only receive the error, but unregister and sign-out also
                // clear the stored id and token on failure.
                if (callback instanceof SendMessageListener) {
                    ((SendMessageListener)callback).onSend(zalvovanResult);

                } else if (callback instanceof PostStoryListener) {
                    ((PostStoryListener)callback).onPost(zalvovanResult);

                } else if (callback instanceof UnregisterListener) {
                    ChannelDataManager.setConnectedChannelID(context, getName(), null);
                    ChannelDataManager.setChannelToken(context, getName(), null);
                    ((UnregisterListener)callback).onUnregister(zalvovanResult);

                } else if (callback instanceof SignOutListener) {
                    ChannelDataManager.setConnectedChannelID(context, getName(), null);
                    ChannelDataManager.setChannelToken(context, getName(), null);
                    ((SignOutListener)callback).onSignOut(zalvovanResult);
                }
            }

            @Override
            protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                Result zalvovanResult = new Result(0, "Success");

                if (null == callback) {
                    return;
                }

                if (callback instanceof SendMessageListener) {
                    // Logs the receiver and URI kept in fields by the latest sendMessage call.
                    KakaoLog.sendMessage(getCode(), sendMessageReceiverID, sendMessageExecuteUri);
                    ((SendMessageListener)callback).onSend(zalvovanResult);

                } else if (callback instanceof PostStoryListener) {
                    ZalvovanLog.postStory(getCode());
                    ((PostStoryListener)callback).onPost(zalvovanResult);

                } else if (callback instanceof UnregisterListener) {
                    // Uses the id captured when the handler was built, because it is cleared on
                    // the next lines.
                    ZalvovanLog.disconnectToChannel(getCode(), kakaoID);

                    ChannelDataManager.setConnectedChannelID(context, getName(), null);
                    ChannelDataManager.setChannelToken(context, getName(), null);
                    ((UnregisterListener)callback).onUnregister(zalvovanResult);

                } else if (callback instanceof SignOutListener) {
                    ChannelDataManager.setConnectedChannelID(context, getName(), null);
                    ChannelDataManager.setChannelToken(context, getName(), null);
                    ((SignOutListener)callback).onSignOut(zalvovanResult);
                }
            }
        };
    }

    /**
     * Opens the token preferences, registers a listener that keeps them in step with the SDK and
     * then gives the SDK the stored tokens, which are null when none are saved; pref is assigned
     * first because the listener writes to it.
     */
    private void setKakaoToken(final Activity activity) {
        pref = activity.getSharedPreferences(KakaoImplVer1.PREF_KEY, Context.MODE_PRIVATE);

        Kakao.KakaoTokenListener tokenListener = new Kakao.KakaoTokenListener() {
            @Override
            public void onSetTokens(String accessToken, String refreshToken) {
                Log.v(TAG, "accessToken set : " + !TextUtils.isEmpty(accessToken));
                Log.v(TAG, "refreshToken set : " + !TextUtils.isEmpty(refreshToken));
                // Both tokens are saved only as a pair. For example, an access token with an empty
                // refresh token removes both keys; commit writes them synchronously.
                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
                    pref.edit().putString("access_token", accessToken).putString("refresh_token", refreshToken).commit();

                } else {
                    pref.edit().remove("access_token").remove("refresh_token").commit();
                }
            }
        };
        kakao.setTokenListener(tokenListener);

        String accessToken = pref.getString("access_token", null);
        String refreshToken = pref.getString("refresh_token", null);
        kakao.setTokens(accessToken, refreshToken);
    }

    /**
     * Saves the callback for the login handler, then starts login on the UI thread. The result
     * goes from the login handler to requestMyProfile, then to getUserCallback, and finally to
     * this callback.
     */
    private void signIn(final Activity activity, final SignInCallback loginCallback) {
        if (false == Utils.containsClass(PACKAGE_NAME)) {
            loginCallback.onSignIn(new Result(196611, "Kakao SDK is not included."), null);
            return;
        }

        this.loginCallback = loginCallback;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                kakao.login(activity, loginResponseHandler);
            }
        });
    }

    /**
     * With tokens present it fetches the user's own profile to recover the Kakao id; without them
     * it reports result 131074 and does not call the SDK.
     */
    private void autoSignIn(final Context context, final SignInCallback loginCallback) {
        if (false == Utils.containsClass(PACKAGE_NAME)) {
            loginCallback.onSignIn(new Result(196611, "Kakao SDK is not included."), null);
            return;
        }

        this.loginCallback = loginCallback;
        if (kakao.hasTokens()) {
            requestMyProfile(context, getUserCallback());
        } else {
            Result zalvovanResult = new Result(131074,"not found kakao access token");
            if (null != loginCallback) {
                loginCallback.onSignIn(zalvovanResult, null);
            }
        }
    }

    /**
     * An empty stored Kakao id counts as already signed out and reports success without calling
     * the SDK; otherwise logout is posted to the main looper.
     */
    public void signOut(final Context context, final SignOutListener signOutCallback) {
        if (false == Utils.containsClass(PACKAGE_NAME)) {
            if (null != signOutCallback) {
                signOutCallback.onSignOut(new Result(196611, "Kakao SDK is not included."));
            }
            return;
        }

        if (true == TextUtils.isEmpty(ChannelDataManager.getConnectedChannelID(context, getName()))) {
            Log.d(TAG, "Already kakao logout complete");
            if (null != signOutCallback) {
                signOutCallback.onSignOut(new Result(0, "Success"));
            }
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                kakao.logout(getKakaoResponseHandler(context, signOutCallback));
            }
        });
    }

    /**
     * Extra fields for setChannel; the access token is null when none is stored, and clientId is
     * null before createKakao has read it.
     */
    private Map<String, String> getChannelInfos() {
        Map<String, String> info = new HashMap<String, String>();
        info.put("kakao_access_token", getAccessToken());
        info.put("kakao_client_id", clientId);
        info.put("kakao_sdkver", "1.3.2");
        return info;
    }

    /**
     * Set by createKakao from the manifest meta-data.
     */
    private String clientId;
    /**
     * Null until setKakaoToken runs during initialize.
     */
    private SharedPreferences pref;
    /**
     * Null until createKakao succeeds.
     */
    private Kakao kakao;

    /**
     * Only one sign-in is tracked at a time; each signIn or autoSignIn call replaces the previous
     * callback.
     */
    private SignInCallback loginCallback;
    /**
     * Created on the UI thread by initialize and used by login, authorize and onActivityResult.
     */
    private KakaoResponseHandler loginResponseHandler;

    /**
     * Set on the main thread by sendMessage and read when a send completes.
     */
    private String sendMessageReceiverID;
    private String sendMessageExecuteUri;

    /**
     * Set by postStory and read by onPostStory on the singleton instance.
     */
    private PostStoryListener postStoryCallback;
    private String postStoryExecuteURLString;
    private String postStoryMessage;

    /**
     * Splits a friends response into a map of friends who use the app, keyed by Kakao id, and a
     * list of the other friends. Missing arrays and non-object entries are skipped, which leaves
     * the collections empty rather than null, and a repeated id keeps the later profile in the
     * map.
     */
    static class KakaoBuddyList {
        private Map<String, KakaoProfile> appBuddyList;
        private List<KakaoProfile> buddyList;

        public KakaoBuddyList(JSONObject result) {
            appBuddyList = new HashMap<String, KakaoProfile>();
            buddyList = new ArrayList<KakaoProfile>();

            JSONArray appFriendsInfo = result.optJSONArray("app_friends_info");
            JSONArray friendsInfo = result.optJSONArray("friends_info");
            if (null != appFriendsInfo) {
                int friendsCount = appFriendsInfo.length();
                for (int i = 0; i < friendsCount; i++) {
                    JSONObject friendInfo = appFriendsInfo.optJSONObject(i);
                    if (null != friendInfo) {
                        KakaoProfile profile = new KakaoProfile(friendInfo);
                        appBuddyList.put(profile.getKakaoID(), profile);
                    }
                }
            }

            if (null != friendsInfo) {
                int friendsCount = friendsInfo.length();
                for (int i = 0; i < friendsCount; i++) {
                    JSONObject friendInfo = friendsInfo.optJSONObject(i);
                    if (null != friendInfo) {
                        KakaoProfile profile = new KakaoProfile(friendInfo);
                        buddyList.add(profile);
                    }
                }
            }
        }

        public Map<String, KakaoProfile> getAppBuddyList() {
            return appBuddyList;
        }

        public List<KakaoProfile> getBuddyList() {
            return buddyList;
        }

        /**
         * Lists the app friends and then the other friends, each section wrapped in braces and
         * started on a new line.
         */
        @Override
        public String toString() {
            StringBuffer sbuffer = new StringBuffer();
            sbuffer.append("KakaoBuddyList{");

            if (null != appBuddyList) {
                sbuffer.append("\nappBuddyList{");
                for (KakaoProfile kakao : appBuddyList.values()) {
                    sbuffer.append(kakao.toString());
                }
                sbuffer.append("}");
            }

            if (null != buddyList) {
                sbuffer.append("\nbuddyList{");
                for (KakaoProfile kakao : buddyList) {
                    sbuffer.append(kakao.toString());
                }
                sbuffer.append("}");
            }

            sbuffer.append("}");
            return sbuffer.toString();
        }
    }

}
