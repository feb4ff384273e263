package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The connected channel user id and the channel's access token, per channel name, kept in the
 * app's preferences so that they last across restarts. Setting null removes the value.
 */
public class ChannelDataManager {
	private static final String PREF_NAME = "zalvovan.channel";
	private static final String KEY_CHANNEL_ID = "channelID.";
	private static final String KEY_CHANNEL_TOKEN = "channelToken.";

	private ChannelDataManager() {}

	public static void setConnectedChannelID(Context context, String channelName, String channelID) {
		put(context, KEY_CHANNEL_ID + channelName, channelID);
	}

	public static String getConnectedChannelID(Context context, String channelName) {
		return prefs(context).getString(KEY_CHANNEL_ID + channelName, null);
	}

	public static void setChannelToken(Context context, String channelName, String token) {
		put(context, KEY_CHANNEL_TOKEN + channelName, token);
	}

	public static String getChannelToken(Context context, String channelName) {
		return prefs(context).getString(KEY_CHANNEL_TOKEN + channelName, null);
	}

	private static void put(Context context, String key, String value) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		editor.commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
