// Stand-in for the Kakao game SDK's identity-provider profile (members called by KakaoImplVer3 only).
package com.teltarix;

public class KGIdpProfile {
	public enum KGIdpCode {
		Kakao
	}

	private final KGIdpCode idpCode;

	KGIdpProfile(KGIdpCode idpCode) {
		this.idpCode = idpCode;
	}

	public KGIdpCode getIdpCode() {
		return idpCode;
	}
}
