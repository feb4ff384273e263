/*
 * Client settings that KakaoManager builds its client from; the redirect URI is built from
 * CLIENT_ID once, at class initialization.
 */
package com.kakao.example.android.common;

public class C {
	public static String CLIENT_ID = "YOUR_CLIENT_ID";
	public static String CLIENT_SECRET =
		"YOUR_CLIENT_SECRET";

	public static String CLIENT_REDIRECT_URI = "kakao" + CLIENT_ID + "://exec";
	public static final String PREF_KEY = "test.kakao.auth.pref.key";
}
