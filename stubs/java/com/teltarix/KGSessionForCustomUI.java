// Stand-in for the Kakao game SDK's login/logout calls: signs the local stand-in player in and out.
package com.teltarix;

import android.app.Activity;

public class KGSessionForCustomUI {
	public static void login(Activity activity, KGIdpProfile.KGIdpCode idpCode, KGResultCallback<Void> callback) {
		callback.onResult(KGSession.login());
	}

	public static void logout(Activity activity, KGResultCallback<Void> callback) {
		callback.onResult(KGSession.logout());
	}
}
