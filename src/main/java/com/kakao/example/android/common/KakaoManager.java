package com.kakao.example.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.kakao.api.Kakao;

public class KakaoManager {
	private static Kakao kakao;

	/**
	 * Creates one shared instance on the first call. Later calls return it and ignore their
	 * context. Returns null when the client cannot be created.
	 */
	public static Kakao getKakao(Context context) {
		if (kakao != null) {
			return kakao;
		}

		try {
			kakao = new Kakao(context, C.CLIENT_ID, C.CLIENT_SECRET, C.CLIENT_REDIRECT_URI);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		kakao.setLogLevel(Kakao.LogLevel.Debug);

		// Tokens are kept in SharedPreferences.
		final SharedPreferences pref = context.getSharedPreferences(C.PREF_KEY, Context.MODE_PRIVATE);
		// Both tokens are saved only when both are non-empty. Otherwise both keys are removed, so
		// the stored pair is never half set.
		Kakao.KakaoTokenListener tokenListener = new Kakao.KakaoTokenListener() {
			@Override
			public void onSetTokens(String accessToken, String refreshToken) {
				if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
					pref.edit().putString("access_token", accessToken).putString("refresh_token", refreshToken).commit();
				} else {
					pref.edit().remove("access_token").remove("refresh_token").commit();
				}
			}
		};
		kakao.setTokenListener(tokenListener);

		// Both values are null when nothing has been saved yet.
		String accessToken = pref.getString("access_token", null);
		String refreshToken = pref.getString("refresh_token", null);
		kakao.setTokens(accessToken, refreshToken);

		return kakao;
	}
}
