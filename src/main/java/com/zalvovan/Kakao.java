/*
 * Static entry point for Kakao profile, friends, message, story and unregister requests, each
 * handed to the KakaoImplVer1 singleton. Each request method logs its parameters through
 * Log.APICalled, then looks up the current Activity from ActivityManager. With no Activity it
 * builds a Result with code 196610 and empty data, logs it, and calls the listener at once on the
 * calling thread. Otherwise it wraps the listener so the result is logged through Log.APICallback
 * and then delivered on that Activity's UI thread. KakaoProfile carries one user's data parsed
 * from a JSON object.
 */
package com.zalvovan;

import android.app.Activity;
import android.graphics.Bitmap;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.kakao.KakaoImplVer1;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Kakao
{
	private static final String TAG = "Kakao";

	/**
	 * Marker type with no methods; only the unregister, story and message listeners extend it,
	 * while the profile and friends listeners stand alone.
	 */
	public interface ResponseListener
	{
	}

	public static interface RequestMyProfileListener
	{
		public void onReceived(Result result, KakaoProfile profile);
	}

	/**
	 * Holds one user's fields. The no-argument form is what the failure paths hand to listeners,
	 * so callers there see null strings, messageBlocked false and supportedDevice true.
	 */
	public static class KakaoProfile
	{
		private String kakaoID;
		private String nickname;
		private String profileImageURL;
		private String hashedUserKey;
		private boolean messageBlocked = false;

		private boolean supportedDevice = true;

		private String playerID;

		public KakaoProfile()
		{
		}

		/**
		 * Reads fields with the org.json opt getters, so missing keys never throw: an absent
		 * message_blocked stays false, an absent supported_device stays true, and playerID is
		 * never read from the JSON and stays null until setPlayerID.
		 */
		public KakaoProfile(JSONObject j)
		{
			Log.v(TAG, "json = " + j);
			// Converts the numeric id to a decimal string; for example user_id 12345 gives 12345
			// as text, and a missing or non-numeric user_id gives 0.
			this.kakaoID = Long.toString(j.optLong("user_id"));
			this.nickname = j.optString("nickname");
			this.profileImageURL = j.optString("profile_image_url");
			this.hashedUserKey = j.optString("hashed_talk_user_id");
			this.messageBlocked = j.optBoolean("message_blocked", false);
			this.supportedDevice = j.optBoolean("supported_device", true);
		}

		public void setPlayerID(String playerID)
		{
			this.playerID = playerID;
		}

		public String getPlayerID()
		{
			return this.playerID;
		}

		public void setKakaoID(String kakaoID)
		{
			this.kakaoID = kakaoID;
		}

		public String getKakaoID()
		{
			return this.kakaoID;
		}

		public String getNickname()
		{
			return this.nickname;
		}

		public String getProfileImageURL()
		{
			return this.profileImageURL;
		}

		public String getHashedUserKey()
		{
			return this.hashedUserKey;
		}

		public boolean getMessageBlocked()
		{
			return this.messageBlocked;
		}

		public boolean getSupportedDevice()
		{
			return this.supportedDevice;
		}

		/**
		 * Builds the text that appears in the callback log lines; null fields print as null and
		 * the two flags as true or false.
		 */
		public String toString()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("KakaoProfile{").append("playerID=").append(this.playerID).append(",").append("kakaoUserID=").append(this.kakaoID).append(",").append("nickname=").append(this.nickname).append(",").append("profileImageUrl=").append(this.profileImageURL).append(",").append("hashedUserKey=").append(this.hashedUserKey).append(",").append("messageBlocked=").append(this.messageBlocked ? "true" : "false").append(",").append("supportedDevice=").append(this.supportedDevice ? "true" : "false").append("}");

			return buffer.toString();
		}
	}

	public static interface UnregisterListener extends Kakao.ResponseListener
	{
		public void onUnregister(Result result);
	}

	public static interface PostStoryListener extends Kakao.ResponseListener
	{
		public void onPost(Result result);
	}

	public static interface SendMessageListener extends Kakao.ResponseListener
	{
		public void onSend(Result result);
	}

	public static interface RequestFriendsListener
	{
		public void onReceived(Result result, List<KakaoProfile> appBuddyList, List<KakaoProfile> buddyList);
	}

	/**
	 * Fetches the signed-in user's profile through KakaoImplVer1 and reports it to the listener; a
	 * null listener is allowed and only suppresses delivery, not logging.
	 */
	public static void requestMyProfile(final RequestMyProfileListener listener)
	{
		String param = "Parameters\nlistener : " + listener;
		Log.APICalled("void Kakao.requestMyProfile()", param);
		Log.d(TAG, param);

		// The Activity is read fresh on every call, not cached. It is both the UI thread target
		// for the answer and the source of the application context passed on.
		final Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null)
		{
			Log.e(TAG, "Session.createSession(Activity activity) not called");

			Result res = new Result(196610, "Activity is null");
			KakaoProfile profile = new KakaoProfile();
			String callback = res + "\nprofile : " + profile;
			Log.d(TAG, "requestMyProfile_callback " + callback);
			Log.APICallback("void Kakao.requestMyProfile()", callback);

			// On this failure path the listener runs synchronously on the caller's thread, not
			// through runOnUiThread, and gets a new empty profile rather than the one just logged.
			if (listener != null) {
				listener.onReceived(res, new KakaoProfile());
			}
			return;
		}

		// Sits between KakaoImplVer1 and the caller: it formats and logs whatever comes back, then
		// reposts to the Activity captured above. On this path the caller's listener therefore
		// runs on the UI thread even if the reply arrives on a background thread.
		RequestMyProfileListener wrap = new RequestMyProfileListener()
		{
			public void onReceived(final Result result, final Kakao.KakaoProfile profile)
			{
				final String str = result + "\nprofile : " + profile;
				Log.d(TAG, "requestMyProfile_callback " + str);
				Log.APICallback("void Kakao.requestMyProfile()", str);

				if (listener != null)
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							listener.onReceived(result, profile);
						}
					});
			}
		};
		// Only the application context goes down, while the captured Activity stays in the wrapper
		// for the thread switch.
		KakaoImplVer1.getInstance().requestMyProfile(activity.getApplicationContext(), wrap);
	}

	/**
	 * Fetches two profile lists, appBuddyList and buddyList, using the same log, check and wrap
	 * steps as requestMyProfile.
	 */
	public static void requestFriends(final RequestFriendsListener listener)
	{
		String param = "Parameters\nlistener : " + listener;
		Log.APICalled("void Kakao.requestFriends()", param);
		Log.d(TAG, param);

		final Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null)
		{
			Log.e(TAG, "Session.createSession(Activity activity) not called");

			Result res = new Result(196610, "Activity is null");
			// Both lists are created empty once, and the same instances are logged and passed to
			// the listener.
			ArrayList<Kakao.KakaoProfile> appBuddyList = new ArrayList<Kakao.KakaoProfile>();
			ArrayList<Kakao.KakaoProfile> buddyList = new ArrayList<Kakao.KakaoProfile>();
			String callback = res + "\nappBuddyList : " + appBuddyList + "\nbuddyList : " + buddyList;

			Log.d(TAG, "requestFriends_callback " + callback);
			Log.APICallback("void Kakao.requestFriends()", callback);

			if (listener != null) {
				listener.onReceived(res, appBuddyList, buddyList);
			}
			return;
		}

		RequestFriendsListener wrap = new RequestFriendsListener()
		{
			public void onReceived(final Result result, final List<Kakao.KakaoProfile> appBuddyList, final List<Kakao.KakaoProfile> buddyList)
			{
				final String str = result + "\nappBuddyList : " + appBuddyList + "\nbuddyList : " + buddyList;
				Log.d(TAG, "requestFriends_callback " + str);
				Log.APICallback("void Kakao.requestFriends()", str);

				if (listener != null)
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							listener.onReceived(result, appBuddyList, buddyList);
						}
					});
			}
		};
		KakaoImplVer1.getInstance().requestFriends(activity.getApplicationContext(), wrap);
	}

	/**
	 * Sends a message without an image by forwarding null in the image position of the same
	 * KakaoImplVer1.sendMessage call the Bitmap overload uses, so both share one failure code and
	 * one callback path. appName is logged under the label templateID.
	 */
	public static void sendMessage(final KakaoProfile receiver, final String appName, final String executeUrl, final Map<String, String> tags, final SendMessageListener listener)
	{
		String param = "Parameters\nreceiver : " + receiver + "\ntemplateID : " + appName + "\nexecuteUrl : " + executeUrl + "\ntags : " + tags + "\nlistener: " + listener;
		Log.APICalled("void Kakao.sendMessage()", param);
		Log.d(TAG, param);

		final Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null)
		{
			Log.e(TAG, "Session.createSession(Activity activity) not called");

			Result res = new Result(196610, "Activity is null");
			String callback = res.toString();
			Log.d(TAG, "sendMessage_callback " + callback);
			Log.APICallback("void Kakao.sendMessage()", callback);

			if (listener != null) {
				listener.onSend(res);
			}
			return;
		}

		SendMessageListener wrap = new SendMessageListener()
		{
			public void onSend(final Result result)
			{
				String str = result.toString();
				Log.d(TAG, "sendMessage_callback " + str);
				Log.APICallback("void Kakao.sendMessage()", str);

				if (listener != null)
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							listener.onSend(result);
						}
					});
			}
		};
		KakaoImplVer1.getInstance().sendMessage(activity.getApplicationContext(), receiver, appName, null, executeUrl, tags, wrap);
	}

	/**
	 * Same as the overload above except that the given Bitmap is forwarded; passing a null image
	 * here makes the same KakaoImplVer1 call as that overload.
	 */
	public static void sendMessage(final KakaoProfile receiver, final String appName, final Bitmap image, final String executeUrl, final Map<String, String> tags, final SendMessageListener listener)
	{
		String param = "Parameters\nreceiver : " + receiver + "\ntemplateID : " + appName + "\nimage : " + image + "\nexecuteUrl : " + executeUrl + "\ntags : " + tags + "\nlistener: " + listener;
		Log.APICalled("void Kakao.sendMessage()", param);
		Log.d(TAG, param);

		final Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null)
		{
			Log.e(TAG, "Session.createSession(Activity activity) not called");

			Result res = new Result(196610, "Activity is null");
			String callback = res.toString();
			Log.d(TAG, "sendMessage_callback " + callback);
			Log.APICallback("void Kakao.sendMessage()", callback);

			if (listener != null) {
				listener.onSend(res);
			}
			return;
		}

		SendMessageListener wrap = new SendMessageListener()
		{
			public void onSend(final Result result)
			{
				String str = result.toString();
				Log.d(TAG, "sendMessage_callback " + str);
				Log.APICallback("void Kakao.sendMessage()", str);

				if (listener != null)
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							listener.onSend(result);
						}
					});
			}
		};
		KakaoImplVer1.getInstance().sendMessage(activity.getApplicationContext(), receiver, appName, image, executeUrl, tags, wrap);
	}

	/**
	 * Posts an image and message to the story; unlike every other request here, it hands
	 * KakaoImplVer1 the Activity itself rather than its application context.
	 */
	public static void postStory(final Bitmap image, final String message, final String executeUrl, final PostStoryListener listener)
	{
		String param = "Parameters\nimage : " + image + "\nmessage : " + message + "\nexecuteUrl: " + executeUrl + "\nlistener: " + listener;
		Log.APICalled("void Kakao.postStory()", param);
		Log.d(TAG, param);

		final Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null)
		{
			Log.e(TAG, "Session.createSession(Activity activity) not called");

			Result res = new Result(196610, "Activity is null");
			String callback = res.toString();
			Log.d(TAG, "postStory_callback " + callback);
			Log.APICallback("void Kakao.postStory()", callback);

			if (listener != null) {
				listener.onPost(res);
			}
			return;
		}

		PostStoryListener wrap = new PostStoryListener()
		{
			public void onPost(final Result result)
			{
				String str = result.toString();
				Log.d(TAG, "postStory_callback " + str);
				Log.APICallback("void Kakao.postStory()", str);

				if (listener != null)
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							listener.onPost(result);
						}
					});
			}
		};
		KakaoImplVer1.getInstance().postStory(activity, image, message, executeUrl, wrap);
	}

	/**
	 * Asks KakaoImplVer1 to unregister the user, reporting through the same null-Activity and
	 * UI-thread paths as the other requests.
	 */
	public static void unregister(final UnregisterListener listener)
	{
		String param = "Parameters\nlistener : " + listener;
		Log.APICalled("void Kakao.unregister()", param);
		Log.d(TAG, param);

		final Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null)
		{
			Log.e(TAG, "Session.createSession(Activity activity) not called");

			Result res = new Result(196610, "Activity is null");
			String callback = res.toString();
			Log.d(TAG, "unregister_callback " + callback);
			Log.APICallback("void Kakao.unregister()", callback);

			if (listener != null) {
				listener.onUnregister(res);
			}
			return;
		}

		UnregisterListener wrap = new UnregisterListener()
		{
			public void onUnregister(final Result result)
			{
				String str = result.toString();
				Log.d(TAG, "unregister_callback " + str);
				Log.APICallback("void Kakao.unregister()", str);

				if (listener != null)
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							listener.onUnregister(result);
						}
					});
			}
		};
		KakaoImplVer1.getInstance().unregister(activity.getApplicationContext(), wrap);
	}

	/**
	 * Exposes the underlying com.kakao.api.Kakao client held by KakaoImplVer1, returning null when
	 * no instance is available.
	 */
	public static com.kakao.api.Kakao getKakao()
	{
		KakaoImplVer1 kakao = KakaoImplVer1.getInstance();
		if (kakao == null) {
			return null;
		}

		return kakao.getKakao();
	}

	/**
	 * Reads the access token straight from the KakaoImplVer1 singleton, without the Activity
	 * lookup the request methods use.
	 */
	public static String getAccessToken()
	{
		return KakaoImplVer1.getInstance().getAccessToken();
	}
}
