// Stand-in for the Kakao game SDK's result callback (members called by KakaoImplVer3 only).
package com.teltarix;

public interface KGResultCallback<T> {
	void onResult(KGResult<T> result);
}
