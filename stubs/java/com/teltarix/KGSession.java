// Stand-in for the Kakao game SDK's session: a local stand-in player whose login lasts across restarts.
package com.teltarix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.UUID;

public class KGSession {
	private static final String PREFS = "kg_session";
	private static final String KEY_PLAYER_ID = "playerId";
	private static final String KEY_SERVICE_USER_ID = "serviceUserId";
	private static final String KEY_ACCESS_TOKEN = "accessToken";

	private static SharedPreferences prefs;

	public static void start(Activity activity, KGResultCallback<Void> callback) {
		prefs = activity.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		callback.onResult(new KGResult<Void>(KGResult.SUCCESS, "Success"));
	}

	public static boolean isLoggedIn() {
		return getAccessToken() != null;
	}

	public static String getAccessToken() {
		return prefs == null ? null : prefs.getString(KEY_ACCESS_TOKEN, null);
	}

	static KGLocalPlayer currentPlayer() {
		if (!isLoggedIn()) {
			return null;
		}
		return new KGLocalPlayer(prefs.getString(KEY_PLAYER_ID, null),
				new KGKakaoProfile(prefs.getLong(KEY_SERVICE_USER_ID, 0)));
	}

	/** Logs the device's stand-in player in (created on first use) with a new access token. */
	static KGResult<Void> login() {
		if (prefs == null) {
			return new KGResult<Void>(3001, "Session not started");
		}
		SharedPreferences.Editor editor = prefs.edit();
		if (!prefs.contains(KEY_PLAYER_ID)) {
			SecureRandom random = new SecureRandom();
			editor.putString(KEY_PLAYER_ID, String.valueOf(100000000 + random.nextInt(900000000)));
			editor.putLong(KEY_SERVICE_USER_ID, 1 + (random.nextLong() >>> 1) % 9000000000L);
		}
		editor.putString(KEY_ACCESS_TOKEN, UUID.randomUUID().toString().replace("-", "")).commit();
		return new KGResult<Void>(KGResult.SUCCESS, "Success");
	}

	static KGResult<Void> logout() {
		if (prefs == null) {
			return new KGResult<Void>(3001, "Session not started");
		}
		prefs.edit().remove(KEY_ACCESS_TOKEN).commit();
		return new KGResult<Void>(KGResult.SUCCESS, "Success");
	}
}
