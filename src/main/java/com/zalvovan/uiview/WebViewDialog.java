/*
 * Builds the web view, the close button and the layout in the constructor and starts loading at
 * once. Every link goes through onLink(), and every event goes through tell(), which drops it when
 * no listener was given. Dismissal, from the button or the back key, releases the web view and
 * then reports CLOSED.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.zalvovan.Log;
import com.zalvovan.util.Utils;

/**
 * A full-screen dialog holding a web view that loads the URL, with a close button. Tells the
 * listener OPENED when shown and CLOSED when closed (button or back key); a page that follows
 * "http://receiveRewardOk" tells REWARDED, "http://receiveRewardFail" FAILED, and either link's
 * "action=" URL (the rest of the link) is loaded next, as in the promotion dialog.
 */
class WebViewDialog extends Dialog {
	private static final String TAG = WebViewDialog.class.getName();
	private static final String REWARD_LINK = "http://receiveRewardOk";
	private static final String FAILURE_LINK = "http://receiveRewardFail";

	private final OnWebViewEventListener listener;

	WebViewDialog(Activity activity, String url, OnWebViewEventListener listener) {
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.listener = listener;

		final android.webkit.WebView webView = new android.webkit.WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				return onLink(view, url);
			}
		});

		Button close = new Button(activity);
		close.setText(Utils.getResourceId(activity, "string", "nm_webview_close"));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		FrameLayout layout = new FrameLayout(activity);
		layout.setBackgroundColor(Color.WHITE);
		layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after the web view, so the button is drawn over it in the top end corner.
		layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		setContentView(layout);

		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				tell(WebViewState.OPENED, 0);
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Releases the web view on every dismissal, before CLOSED is told.
				webView.destroy();
				tell(WebViewState.CLOSED, 0);
			}
		});
		Log.d(TAG, "load " + url);
		webView.loadUrl(url);
	}

	private boolean onLink(android.webkit.WebView view, String url) {
		if (url.regionMatches(true, 0, REWARD_LINK, 0, REWARD_LINK.length())) {
			tell(WebViewState.REWARDED, 0);
		} else if (url.regionMatches(true, 0, FAILURE_LINK, 0, FAILURE_LINK.length())) {
			String code = Uri.parse(url).getQueryParameter("code");
			// Only an optionally signed whole number is parsed: "code=42" gives 42 and "code=-3"
			// gives -3, while a missing or non-numeric code such as "abc" gives -1.
			tell(WebViewState.FAILED, code != null && code.matches("-?\\d+") ? Integer.parseInt(code) : -1);
		} else {
			return false;
		}
		int index = url.indexOf("action=");
		if (index > -1) {
			view.loadUrl(url.substring(index + "action=".length()));
		}
		// Returning true keeps the web view from loading the reward or failure link itself; any
		// other link returns false and loads normally.
		return true;
	}

	private void tell(WebViewState state, int resultCode) {
		if (listener != null) {
			listener.onEvent(state, new WebViewResult(resultCode));
		}
	}
}
