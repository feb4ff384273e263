package com.zalvovan.network;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Channel calls to the auth server (the session's "authUrl"): binding a channel user to a player,
 * and looking up which channel users are players of the game.
 */
public class ChannelNetwork {

	private ChannelNetwork() {}

	/** POST {url}/channel/set with the channel's own entries (channelInfo) added to the form. */
	public static void setChannel(Map<String, String> channelInfo, String url, String channelCode,
			String gameToken, String gameCode, String playerId, String deviceKey, String channelUserId,
			String nmDeviceKey, HttpAsyncTask.HttpAsyncTaskListener listener) {
		HashMap<String, String> data = new HashMap<>();
		if (channelInfo != null) {
			data.putAll(channelInfo);
		}
		data.put("channelCode", channelCode);
		data.put("gameToken", gameToken);
		data.put("gameCode", gameCode);
		data.put("playerId", playerId);
		data.put("deviceKey", deviceKey);
		data.put("channelUserId", channelUserId);
		data.put("nmDeviceKey", nmDeviceKey);
		post(url, "set", data, listener);
	}

	/**
	 * POST {url}/channel/profiles: answers resultData.players, one entry per given channel user id
	 * that belongs to a player, with "playerId" and the channel's id key.
	 */
	public static void profiles(String url, String playerId, String channelCode, String gameCode,
			List<String> channelUserIds, String gameToken, HttpAsyncTask.HttpAsyncTaskListener listener) {
		HashMap<String, String> data = new HashMap<>();
		data.put("playerId", playerId);
		data.put("channelCode", channelCode);
		data.put("gameCode", gameCode);
		data.put("gameToken", gameToken);
		data.put("channelUserIds", TextUtils.join(",", channelUserIds));
		post(url, "profiles", data, listener);
	}

	/** POST {url}/channel/{call} with the form data, asking for JSON. */
	public static void post(String url, String call, Map<String, String> data,
			HttpAsyncTask.HttpAsyncTaskListener listener) {
		String urlString = Uri.parse(url).buildUpon().appendPath("channel").appendPath(call).toString();
		HttpAsyncTask task = new HttpAsyncTask(urlString, "POST");
		task.addHeader("Accept", "application/json");
		task.execute(data, listener);
	}
}
