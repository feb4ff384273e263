package com.zalvovan.uiview.contents;

import android.net.Uri;

import com.zalvovan.core.SessionImpl;

/**
 * A page of the platform: the session's URL for the key (its meta-config), with the page's
 * "command" when it has one.
 */
public abstract class WebViewContents {

	private final String urlKey;
	private final String command;

	protected WebViewContents(String urlKey, String command) {
		this.urlKey = urlKey;
		this.command = command;
	}

	/** The page's URL, or null when the session has none for the key. */
	public String getUrl() {
		String url = SessionImpl.getInstance().getUrl(urlKey);
		if (url == null || command == null) {
			return url;
		}
		return Uri.parse(url).buildUpon().appendQueryParameter("command", command).build().toString();
	}
}
