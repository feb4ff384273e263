package com.zalvovan;

import java.util.Map;

/**
 * The SDK's log: lines reach logcat only while Configuration.getUseLog() is on.
 */
public class Log {

	private static final String API_TAG = "ZalvovanAPI";

	public static void e(String tag, String msg) {
		if (Configuration.getUseLog()) android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (Configuration.getUseLog()) android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (Configuration.getUseLog()) android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (Configuration.getUseLog()) android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		if (Configuration.getUseLog()) android.util.Log.v(tag, String.valueOf(msg));
	}

	/** An API entry point was called with the given parameters. */
	public static void APICalled(String api, String params) {
		d(API_TAG, "[Called] " + api + (params != null ? "\n" + params : ""));
	}

	/** An API entry point returned the given value. */
	public static void APIReturn(String api, String value) {
		d(API_TAG, "[Return] " + api + " : " + value);
	}

	/** An API's listener was called back with the given result. */
	public static void APICallback(String api, String result) {
		d(API_TAG, "[Callback] " + api + " : " + result);
	}

	/** Writes a game log entry: the game, the log type, its name and its parameters. */
	public static void sendGameLog(int gameId, int logType, String name, Map<String, Object> params) {
		i("GameLog", "gameId=" + gameId + ", logType=" + logType + ", name=" + name + ", params=" + params);
	}
}
