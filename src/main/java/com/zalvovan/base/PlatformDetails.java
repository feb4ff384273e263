package com.zalvovan.base;

import com.zalvovan.core.SessionImpl;

/** Addresses of the platform's own services. */
public final class PlatformDetails {
	public static final PlatformDetails INSTANCE = new PlatformDetails();

	private PlatformDetails() {}

	/** The gateway's base URL, from the session's meta-config ("gatewayUrl"). */
	public String getGateWayUrl() {
		return SessionImpl.getInstance().getUrl("gatewayUrl");
	}
}
