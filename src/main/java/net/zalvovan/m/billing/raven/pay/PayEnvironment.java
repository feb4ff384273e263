package net.zalvovan.m.billing.raven.pay;

import java.io.Serializable;

/** Where PayView's front page is, and whether the user may close the screen with Back. */
public class PayEnvironment implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String frontUrl;
	private final boolean closable;

	public PayEnvironment(String frontUrl, boolean closable) {
		this.frontUrl = frontUrl;
		this.closable = closable;
	}

	public String getFrontUrl() {
		return frontUrl;
	}

	public boolean isClosable() {
		return closable;
	}
}
