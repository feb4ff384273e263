package com.zalvovan.uiview;

import android.app.Activity;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.uiview.contents.WebViewContents;

/**
 * Shows web content in a dialog over the current activity: WebView.contents(...).listener(...).show().
 */
public class WebView {
	private static final String TAG = WebView.class.getName();

	private final String uri;
	private final WebViewContents contents;
	private OnWebViewEventListener listener;

	private WebView(String uri, WebViewContents contents) {
		this.uri = uri;
		this.contents = contents;
	}

	/** The page at the URI, as given. */
	public static WebView contents(String uri) {
		return new WebView(uri, null);
	}

	/** The platform page; its URL is read from the session when shown. */
	public static WebView contents(WebViewContents contents) {
		return new WebView(null, contents);
	}

	public WebView listener(OnWebViewEventListener listener) {
		this.listener = listener;
		return this;
	}

	/** Opens the dialog on the activity's UI thread. */
	public void show() {
		final Activity activity = ActivityManager.getInstance().getActivity();
		final String url = contents != null ? contents.getUrl() : uri;
		if (activity == null || TextUtils.isEmpty(url)) {
			Log.w(TAG, "Cannot show " + url + (activity == null ? ": no activity" : ": no URL"));
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new WebViewDialog(activity, url, listener).show();
			}
		});
	}
}
