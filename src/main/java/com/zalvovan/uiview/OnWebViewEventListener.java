package com.zalvovan.uiview;

/**
 * Told, on the UI thread, what happens to a web view shown by WebView.show().
 */
public interface OnWebViewEventListener {
	void onEvent(WebViewState state, WebViewResult result);
}
