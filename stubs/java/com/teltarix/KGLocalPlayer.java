// Stand-in for the Kakao game SDK's signed-in player (members called by KakaoImplVer3 only).
package com.teltarix;

public class KGLocalPlayer {
	private final String playerId;
	private final KGIdpProfile idpProfile;

	KGLocalPlayer(String playerId, KGIdpProfile idpProfile) {
		this.playerId = playerId;
		this.idpProfile = idpProfile;
	}

	/** The logged-in player, or null when nobody is logged in. */
	public static KGLocalPlayer getCurrentPlayer() {
		return KGSession.currentPlayer();
	}

	public String getPlayerId() {
		return playerId;
	}

	public KGIdpProfile getIdpProfile() {
		return idpProfile;
	}
}
