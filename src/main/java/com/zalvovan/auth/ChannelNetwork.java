package com.zalvovan.auth;

import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel binding through the platform gateway (PlatformDetails.getGateWayUrl()). The callback
 * gets the transport result and the response body as JSON; a body that is no JSON object gives
 * an empty one, so the callback can always read it.
 */
public final class ChannelNetwork {
	public static final ChannelNetwork INSTANCE = new ChannelNetwork();

	private ChannelNetwork() {}

	/** POST {url}/channel/set with the channel's params added to the form. */
	public void setChannel(String url, String gameCode, String playerId, String gameToken, String token,
			int channelCode, String deviceKey, String nmDeviceKey, Map<String, String> params,
			final Function2<Result, JSONObject, Unit> callback) {
		HashMap<String, String> data = new HashMap<>();
		if (params != null) {
			data.putAll(params);
		}
		data.put("gameCode", gameCode);
		data.put("playerId", playerId);
		data.put("gameToken", gameToken);
		data.put("token", token);
		data.put("channelCode", String.valueOf(channelCode));
		data.put("deviceKey", deviceKey);
		data.put("nmDeviceKey", nmDeviceKey);

		com.zalvovan.network.ChannelNetwork.post(url, "set", data, new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String body) {
				JSONObject json;
				try {
					json = new JSONObject(body == null ? "" : body);
				} catch (JSONException e) {
					json = new JSONObject();
				}
				callback.invoke(result, json);
			}
		});
	}
}
