package com.zalvovan.uiview;

/**
 * The code that comes with a web view event: 0, or for FAILED the failure link's "code" (-1 without one).
 */
public class WebViewResult {

	private final int resultCode;

	public WebViewResult(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getResultCode() {
		return resultCode;
	}
}
