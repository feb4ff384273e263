/*
 * A WebView for payment pages that reports to a WvHelperListener. init must come first: it sets
 * debugging and JavaScript, installs a client that turns finished pages and main-frame errors into
 * listener calls, and then calls onInitialize at once. purchaseWithGetData loads a URL with added
 * query parameters, and execJavaScript calls a function in the loaded page.
 */
package net.zalvovan.m.billing.raven.helper;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import org.json.JSONObject;

/** The payment pages' WebView: loads a page with GET parameters and calls its JavaScript. */
public class WvHelper extends WebView {

	public WvHelper(Context context) {
		super(context);
	}

	public void init(Activity activity, final WvHelperListener listener, boolean debuggable, boolean javaScriptEnabled) {
		// This setting is static, so it applies to every WebView in the app.
		WebView.setWebContentsDebuggingEnabled(debuggable);
		getSettings().setJavaScriptEnabled(javaScriptEnabled);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// This fires for each page that finishes, always with OK whatever the page shows;
				// the listener tells pages apart by url.
				listener.onPaymentFinish(WvHelperListener.WvHelperResponse.OK, url);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Failed subresources such as images are ignored; only the page itself reports
				// PAGE_ERROR.
				if (request.isForMainFrame()) {
					listener.onPaymentError(WvHelperListener.WvHelperResponse.PAGE_ERROR, String.valueOf(error.getDescription()));
				}
			}
		});
		listener.onInitialize(WvHelperListener.WvHelperResponse.OK, "ready");
	}

	public void enableJavascriptInterface(Object bridge, String name) {
		addJavascriptInterface(bridge, name);
	}

	public void purchaseWithGetData(String url, Map<String, String> params) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Uri.Builder encodes each key and value and keeps any query already in url. For
			// example, ".../pay?a=1" with {b: "x y"} loads ".../pay?a=1&b=x%20y".
			builder.appendQueryParameter(param.getKey(), param.getValue());
		}
		loadUrl(builder.build().toString());
	}

	/** Calls function(args...) in the page, each argument as a JavaScript string. */
	public void execJavaScript(String function, String... args) {
		StringBuilder script = new StringBuilder(function).append('(');
		for (int i = 0; i < args.length; i++) {
			// JSONObject.quote wraps each argument in double quotes and escapes it, so
			// execJavaScript("done", "a\"b", "c") runs done("a\"b","c"). The script's result is
			// discarded.
			script.append(i == 0 ? "" : ",").append(JSONObject.quote(args[i]));
		}
		evaluateJavascript(script.append(')').toString(), null);
	}
}
