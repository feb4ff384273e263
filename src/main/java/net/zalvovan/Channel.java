package net.zalvovan;

/**
 * The sign-in channels; each name equals its plug-in's getName().
 */
public enum Channel {
	Kakao,
	teltaRix;

	public String getValue() {
		return name();
	}
}
