package com.zalvovan.uiview;

/**
 * What a shown web view reports: shown, its page's reward or failure link followed, closed.
 */
public enum WebViewState {
	OPENED,
	REWARDED,
	FAILED,
	CLOSED
}
