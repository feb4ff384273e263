// Stand-in for the Kakao game SDK's Kakao profile (members called by KakaoImplVer3 only).
package com.teltarix;

public class KGKakaoProfile extends KGIdpProfile {
	private final long serviceUserId;

	KGKakaoProfile(long serviceUserId) {
		super(KGIdpCode.Kakao);
		this.serviceUserId = serviceUserId;
	}

	public long getServiceUserId() {
		return serviceUserId;
	}
}
