/*
 * Shows a queue of promotions inside one dialog, one at a time, where each entry is either a
 * WebView that loads the promotion's fileUrl or a native image list built from a cached HTML file
 * whose img and a tags are parsed. The constructor filters the supplied JSON promotions by
 * location, today-suppression, cache and heap checks, then sorts them by priority. onCreate builds
 * every view and starts loading all promotion WebViews, and open() validates the list before
 * showing the dialog. currentIndex selects the visible entry, and viewList and viewStateList are
 * kept index-parallel to promotionList. close() either advances to the next index or, on the last
 * one, cancels the dialog and fires onClosed once. A single WebViewClient and a single
 * WebChromeClient are shared by every WebView; the client routes custom URL markers to deep links,
 * purchases, external activities or the secondary link WebView.
 */
package com.zalvovan.uiview.v2.promotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.analytics.ReferralReceiver;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.uiview.v2.Promotion;
import com.zalvovan.uiview.v2.PromotionViewConfiguration;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be built with an Activity and shown through open(), because show() triggers onCreate, which
 * creates the views that close(), onConfigurationChanged() and the click handlers dereference.
 */
public class PromotionDialog extends Dialog {
	
	private static final String TAG = PromotionDialog.class.getCanonicalName();
	/**
	 * These four constants are matched with startsWith, so any URL whose text begins with
	 * "promotion" or "commonwebshop" is intercepted, not only the exact scheme; host "click" with
	 * path "/deeplink" starts the deep link given in the "url" query parameter.
	 */
	public static final String PROMOTION_SCHEME = "promotion";
	public static final String CLICK_HOST = "click";
	public static final String DEEPLINK_PATH = "/deeplink";
	public static final String COMMONWEBSHOP_SCHEME = "commonwebshop";
	
	private Context context;
	private Activity activity;
	/**
	 * Compiled from "https{0,1}", so it matches "http" or "https" anywhere in a string;
	 * checkValidProtocol keeps only the last match.
	 */
	private Pattern protocolPattern;
	
	private Button closeButton;
	private ProgressBar progressBar;
	private TextView titleTextView;
	private LinearLayout titlebarLayout;

	private Button floatingBackButton;
	private View errorView;
	
	private FrameLayout webViewLayout;
	private WebViewClient webViewClient;
	private WebChromeClient webChromeClient;

	private ImageButton backPressedButton;
	private ImageButton forwardButton;
	private ImageButton refreshButton;
	private ImageButton stopButton;
	private ImageButton browserButton;
	private ImageButton shareButton;	
	private LinearLayout controllerLayout;
	
	private ScrollView imageViewScrollView;
	/**
	 * Bitmaps decoded for image promotions are kept here so clearImageViewData can recycle them
	 * when the content is replaced or the dialog advances.
	 */
	private List<Bitmap> currentBitmap;
	private List<ImageView> currentImageView;
	/**
	 * Written by checkHeapSize and read as inSampleSize by the very next decode, so the heap check
	 * must run immediately before each decode.
	 */
	private int bitmapSamplingValue;
	private LinearLayout imageViewLayout;
	
	/**
	 * Secondary WebView used when an image promotion's link opens inside the dialog; it lives in
	 * linkWebViewFrame, not in viewList.
	 */
	private WebView linkWebView;
	private FrameLayout linkWebViewFrame;
	private boolean isShowLinkWebView;
	/**
	 * Set when a new link is opened so that onPageFinished clears the link WebView's history once,
	 * and back does not return to the previous link's pages.
	 */
	private boolean isClearLinkViewHistory;
	
	private CheckBox checkBox;
	private TextView doNotShowTodayTextView;
	private RelativeLayout checkBoxLayout;
	
	private boolean useDim;
	/**
	 * True only while a WebView (promotion or link) is the active content; onPageFinished shows
	 * the error layout only when this is set.
	 */
	private boolean isErrorViewEnable;
	private FrameLayout fullScreenView;

	private UIView.UIViewListener uiViewListener;
	/**
	 * Guards the final branch of close() so the close log, cancel() and onClosed run a single time
	 * even if close() is reached again from several handlers.
	 */
	private boolean closeCallbackOnceFlag;
	/**
	 * URLs whose load ended in LoadFail; showCurrentView compares the current WebView's URL
	 * against them to choose between the error layout and the page.
	 */
	private List<String> errorPromotionUrlList;

	private PromotionViewConfiguration configuration;

	private String gameUrl;
	private String playerID;
	private String trackingId;
	/**
	 * Used both as the filter value in getAvailablePromotionList and as the location reported in
	 * click and close logs.
	 */
	private int webViewLocation;

	/**
	 * Sorted ascending by priority; viewList and viewStateList share its indices, so entry i of
	 * each list describes the same promotion.
	 */
	private List<JSONObject> promotionList;
	private List<View> viewList;
	private int currentIndex;
	private View mainView;
	private enum ViewState { None, Loading, LoadSuccess, LoadFail };
	private List<ViewState> viewStateList;

	/**
	 * Default extra-height percentage for checkDownUiVisible when the session supplies no usable
	 * value.
	 */
	private static final int DEFAULT_DOWN_UI_PERCENT = 35;

	/**
	 * The activity's decor flags captured at construction, restored on focus when immersive mode
	 * is NONE.
	 */
	private int systemUiVisibility;
	
	/**
	 * Filters and sorts promotionList but creates no views; window features are requested here
	 * because they must precede setContentView in onCreate.
	 */
	public PromotionDialog(final Activity activity, final int webViewLocation, final int theme, List<JSONObject> promotionList,
						   final String gameUrl, final String playerID, final PromotionViewConfiguration configuration,
						   final UIView.UIViewListener uiViewListener) {
		super(activity, theme);

		// requestWindowFeature must be called before adding content
		Window window = getWindow();
		if(window != null) {
			window.requestFeature(Window.FEATURE_NO_TITLE);
			// A transparent window background leaves only the inflated layout, dimmed or not,
			// visible around the content.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}

		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.uiViewListener = uiViewListener;
		this.gameUrl = gameUrl;
		this.webViewLocation = webViewLocation;
		this.playerID = playerID;
		this.configuration = configuration;
		
		this.protocolPattern = Pattern.compile("https{0,1}");
		this.isErrorViewEnable = false;
		this.closeCallbackOnceFlag = false;
		
		this.bitmapSamplingValue = 1;
		this.currentBitmap = new ArrayList<Bitmap>();
		this.currentImageView = new ArrayList<ImageView>();

		this.errorPromotionUrlList = new ArrayList<String>();

		this.viewStateList = new ArrayList<ViewState>();
		this.currentIndex = 0;
		this.viewList = new ArrayList<View>();

		this.isShowLinkWebView = false;
		this.isClearLinkViewHistory = false;

		// Only promotions for this location that pass the today, cache and heap checks are kept;
		// an empty result makes open() fail.
		this.promotionList = getAvailablePromotionList(webViewLocation, promotionList);
		// A random UUID with hyphens removed and upper-cased, giving 32 characters that identify
		// this dialog's purchases in purchase().
		this.trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);

		// Captured before the dialog takes focus, so onWindowFocusChanged can put the activity's
		// own flags back.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();

		// Collections.sort is stable, so promotions with equal priority keep their input order; a
		// missing priority counts as 0.
		Collections.sort(this.promotionList, new PromotionPriorityCompare());
	}

	/**
	 * The order matters: both clients must exist before createWebView attaches them; linkWebView
	 * and fullScreenView must exist before initViews attaches them; webViewLayout must exist
	 * before initPromotionViews adds WebViews to it; and loading starts last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		initWebViewClient();
		initWebChromeClient();
		createWebView();
		initViews();
		setCookiesForGingerbread();
		initPromotionViews();
		loadWebViews();
	}

	/**
	 * Not an override, so the owner must call it after a configuration change. initViews
	 * re-inflates the layout and copies widget state from the old views, the decoded bitmaps are
	 * recycled, and showCurrentView rebuilds the current content and re-parents the current
	 * WebView into the new layout.
	 */
	public void onConfigurationChanged() {
		initViews();
		
		clearImageViewData();
		
		showCurrentView();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// On gaining focus, the flags are reapplied because the system may reset them while
		// another window has focus. NONE restores the captured flags, USE forces sticky immersive
		// full screen, and any other mode leaves the flags unchanged.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (hasFocus) {
				PromotionViewConfiguration.ImmersiveMode immersiveMode = this.configuration.getUseImmersiveSticky();
				if (immersiveMode == PromotionViewConfiguration.ImmersiveMode.NONE)
					getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
				else if (immersiveMode == PromotionViewConfiguration.ImmersiveMode.USE) {
					int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

					getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
				}
			}
		}
	}
	
	/**
	 * Every promotion WebView and the link WebView are destroyed, and linkWebView and
	 * fullScreenView are nulled, before the base dismissal runs.
	 */
	@Override
	public void dismiss() {
		if(mainView != null)
			((ViewGroup)mainView).removeAllViews();

		for(View view : viewList) {
			if(view instanceof WebView)
				((WebView)view).destroy();
		}
		if(linkWebView != null)
			linkWebView.destroy();
		linkWebView = null;
		fullScreenView = null;

		super.dismiss();
	}
	
	/**
	 * Returns a status message instead of throwing. An empty list or a failed checkPromotionList
	 * fires onFailed; otherwise the dialog is shown, onOpened fires, and an impression is sent for
	 * the first promotion.
	 */
	public String open() {
		Log.v(TAG, "open. promotionList size : " + promotionList.size());
		Log.d(TAG, "promotionList: " + promotionList);

		if(promotionList.size() <= 0) {
			Log.v(TAG, "open. showUrls size is 0");
			Log.d(TAG, "WebViewPopup failed");

			if (uiViewListener != null)
				uiViewListener.onFailed();

			return "There is no data to show WebView";
		}

		if(!checkPromotionList()) {
			Log.d(TAG, "WebViewPopup failed");

			if (uiViewListener != null)
				uiViewListener.onFailed();

			return "There is no data to show WebView";
		}
		
		show();
		
		Log.d(TAG, "WebViewPopup opened");
		
		if (uiViewListener != null)
			uiViewListener.onOpened();
		
		PromotionLog.showPopupView();
		sendAttributionOpenLog(getCurrentPromotion());

		return "WebView has been opened successfully";
	}
	
	@Override
	public void onBackPressed() {
		close();
	}
	
	/**
	 * Returns false when it moved on to the next promotion and true when the dialog closed or was
	 * already closed. The link WebView is reset and the bitmaps are recycled first, so the next
	 * content starts clean.
	 */
	public boolean close() {
		// Reset linkWebViewFrame
		if (linkWebViewFrame != null) {
			linkWebViewFrame.setVisibility(View.GONE);
			isShowLinkWebView = false;
			isClearLinkViewHistory = false;

			if(linkWebView != null)
				linkWebView.loadUrl("about:blank");
		}

		imageViewScrollView.smoothScrollTo(0, 0);
		
		clearImageViewData();

		JSONObject currentPromotion = getCurrentPromotion();

		View view = getCurrentView();

		setDownUiVisibility(View.GONE);
		
		// With three promotions, indices 0 and 1 advance and index 2 closes the dialog.
		if ( currentIndex < promotionList.size() - 1 ) {
			// The checkbox is read before showNextWebView, because that call unchecks it for the
			// next promotion.
			processDoNotShowToday(currentPromotion);
			
			sendWebViewCloseLog(currentPromotion);
			
			PromotionLog.showPopupView();

			showNextWebView();
			
			return false;
		}
		else {
			// A repeated call after the dialog closed returns true without logging or notifying
			// again.
			if( closeCallbackOnceFlag )
				return true;

			if( view != null && view instanceof WebView ) {
				((WebView)view).loadUrl("about:blank");
			}
			
			processDoNotShowToday(currentPromotion);

			sendWebViewCloseLog(currentPromotion);

			cancel();

			Log.d(TAG, "WebViewPopup closed");
			
			if (uiViewListener != null)
				uiViewListener.onClosed();
							
			closeCallbackOnceFlag = true;

			// Clears a shared flag on the Promotion singleton so that another promotion popup can
			// be requested.
			Promotion.getInstance().setIsCalledPromotion(false);

			return true;
		}
	}

	/**
	 * Returns null when currentIndex is past the end, for example on an empty list.
	 */
	private JSONObject getCurrentPromotion() {
		if( this.promotionList.size() <= currentIndex )
			return null;

		return this.promotionList.get(this.currentIndex);
	}

	private View getCurrentView() {
		if( this.viewList.size() <= currentIndex )
			return null;

		return this.viewList.get(this.currentIndex);
	}

	/**
	 * Walks promotionList backwards and inserts at index 0, so viewList ends up in promotionList
	 * order. Every image promotion shares the single imageViewLayout instance. Each WebView is
	 * created hidden, and the first entry is then configured for display.
	 */
	private void initPromotionViews() {
		this.viewList = new ArrayList<View>();

		int maxIndex = promotionList.size() - 1;
		for( int i = maxIndex; i >= 0; --i ) {
			JSONObject promotion = promotionList.get(i);
			// webViewTypeCd "0" marks an image promotion; any other value, including a missing
			// key, creates a WebView.
			if(!promotion.optString("webViewTypeCd").equals("0")) {
				WebView webView = new WebView(activity);
				webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				webView.getSettings().setJavaScriptEnabled(true);

				// Multiple windows are enabled only below Lollipop, and the WebChromeClient's
				// onCreateWindow is reached only when this setting is on.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
					webView.getSettings().setSupportMultipleWindows(true);
				else
					webView.getSettings().setSupportMultipleWindows(false);

				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					// Fixing text zoom at 100 stops the system font scale from resizing promotion
					// pages.
					webView.getSettings().setTextZoom(100);
				}

				webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				webView.setWebViewClient(webViewClient);
				webView.setWebChromeClient(webChromeClient);

				webViewLayout.addView(webView);

				viewList.add(0, webView);
				viewStateList.add(0, ViewState.None);

				String fileUrl = promotion.optString("fileUrl");

				SessionImpl sessionImpl = SessionImpl.getInstance();
				Map<String, String> cookieMap = sessionImpl.getZalvovanSDeviceInfo();
				// Cookies are built from the session's device info plus the game token and are set
				// for the host of fileUrl, so the page receives them on its first request.
				cookieMap.put("NMGameToken", sessionImpl.getGameToken());
				Context applicationContext = ActivityManager.getInstance().getApplicationContext();
				String cookieDomain = getDomain(fileUrl);
				Log.v(TAG, "set cookie " + cookieDomain);
				CookieHelper.setCookies(applicationContext, cookieDomain, cookieMap);
				webView.setVisibility(View.GONE);
			}
			else {
				viewList.add(0, imageViewLayout);
				viewStateList.add(0, ViewState.None);
			}
		}

		View view = getCurrentView();
		if( view == null )
			return;

		if( view instanceof WebView ) {
			isErrorViewEnable = true;

			view.setVisibility(View.VISIBLE);

			if( View.VISIBLE != webViewLayout.getVisibility() )
				webViewLayout.setVisibility(View.VISIBLE);

			if( View.GONE != imageViewScrollView.getVisibility() )
				imageViewScrollView.setVisibility(View.GONE);

			setControllerBar(true);
			setTitle( (WebView)view );
			setBackForward( (WebView)view );
			setFloatingBack( (WebView)view );
			setRefresh();
		}
		else {
			isErrorViewEnable = false;

			JSONObject promotion = getCurrentPromotion();
			// Image promotions read their cached HTML from a file named after the last path
			// segment of fileUrl.
			setImageViewData(PromotionDataManager.getFileData(activity, getFileNameFromUrl(promotion)), imageViewLayout);

			if( View.GONE != webViewLayout.getVisibility() )
				webViewLayout.setVisibility(View.GONE);

			if( View.VISIBLE != imageViewScrollView.getVisibility() )
				imageViewScrollView.setVisibility(View.VISIBLE);

			//linkWebView가 나타났을때는 titlebar를 갱신하지 않도록 한다.
			if(!isShowLinkWebView) {
				setTitleZalvovanText();
				setControllerBar(false);
			}
		}

		if( View.GONE != progressBar.getVisibility() )
			progressBar.setVisibility(View.GONE);

		if( View.VISIBLE != mainView.getVisibility() )
			mainView.setVisibility(View.VISIBLE);
	}

	/**
	 * Tears down the old view before incrementing currentIndex, then shows the new view, sends its
	 * impression, unchecks the checkbox, and sets the checkbox row's visibility from the new
	 * promotion's flag.
	 */
	private void showNextWebView() {
		Log.d(TAG, "WebViewPopup " + currentIndex + "'s popUp closed");
		closeCurrentView();
		
		currentIndex++;

		showCurrentView();

		  JSONObject currentProm = getCurrentPromotion();
		  sendAttributionOpenLog(currentProm);
		  
		  checkBox.setChecked(false);
		  
		  // A missing flag gives "" here, which is not "N", so the row is shown, matching the "Y"
		  // default used elsewhere.
		  String todayEnableFlag = currentProm.optString("todayEnableFlag");
		  if (todayEnableFlag.equals("N")) {
		   checkBoxLayout.setVisibility(View.GONE);
		  }
		  else {
		   checkBoxLayout.setVisibility(View.VISIBLE);
		  }
	}
	
	/**
	 * A WebView is blanked and detached from its parent. The shared image layout only loses its
	 * children, so a later image promotion can repopulate it.
	 */
	private void closeCurrentView() {
		View view = getCurrentView();
		
		if( view == null )
			return;

		if( view instanceof WebView ) {
			view.setVisibility(View.GONE);
			((WebView)view).loadUrl("about:blank");
			((FrameLayout)view.getParent()).removeView(view);
		}
		else {
			ViewGroup viewGroup = (ViewGroup)view;
			viewGroup.removeAllViews();
		}		
	}
	
	/**
	 * Rebuilds the display for currentIndex. For a WebView, a URL found in errorPromotionUrlList
	 * shows the error layout instead of the page, and the down indicator appears only when the
	 * load already succeeded. For an image entry, the images are rebuilt from the cache.
	 */
	private void showCurrentView() {
		View view = getCurrentView();
		if( view == null )
			return;

		if( view instanceof WebView ) {
			if(imageViewScrollView.getVisibility() != View.GONE)
				imageViewScrollView.setVisibility(View.GONE);

			String url = ((WebView)view).getUrl();

			boolean isError = false;
			for(String errorUrl : errorPromotionUrlList) {
				Log.v(TAG, "errorUrl : " + errorUrl);
				Log.v(TAG, "url : " + url);
				if(url.equals(errorUrl)) {
					isError = true;
					break;
				}
			}

			Log.v(TAG, "isError : " + isError);

			if(isError) {
				if (mainView.getVisibility() != View.GONE)
					mainView.setVisibility(View.GONE);

				if (webViewLayout.getVisibility() != View.GONE)
					webViewLayout.setVisibility(View.GONE);

				if (errorView.getVisibility() != View.VISIBLE)
					errorView.setVisibility(View.VISIBLE);
			}
			else {
				if(mainView.getVisibility() != View.VISIBLE)
					mainView.setVisibility(View.VISIBLE);

				if(webViewLayout.getVisibility() != View.VISIBLE)
					webViewLayout.setVisibility(View.VISIBLE);

				if (errorView.getVisibility() != View.GONE)
					errorView.setVisibility(View.GONE);

				// After onConfigurationChanged the WebView still sits in the old layout's frame,
				// so it is moved into the current webViewLayout.
				if(view.getParent() != null) {
					((FrameLayout)(view.getParent())).removeView(view);
					webViewLayout.addView(view);
				}
			}
			
			view.setVisibility(View.VISIBLE);
			
			ViewState viewState = viewStateList.get(this.currentIndex);
			if( ViewState.LoadSuccess == viewState )
				setDownUiVisibility(View.VISIBLE);

			setControllerBar(true);	
			setTitle( (WebView)view );			
			setBackForward( (WebView)view );
			setFloatingBack( (WebView)view );
			setRefresh();
		}
		else {
			if( imageViewScrollView.getVisibility() != View.VISIBLE )
				imageViewScrollView.setVisibility(View.VISIBLE);
			
			if( webViewLayout.getVisibility() != View.GONE )
				webViewLayout.setVisibility(View.GONE);

			if (errorView.getVisibility() != View.GONE)
				errorView.setVisibility(View.GONE);

			setImageLayout();
			
			if(!isShowLinkWebView) {
				setTitleZalvovanText();
				setControllerBar(false);
			}
		}
	}

	/**
	 * An entry that is not an image promotion, or whose cached HTML is empty, is skipped by
	 * calling close(), which advances the queue or ends the dialog.
	 */
	private void setImageLayout() {
		JSONObject currentPromotion = getCurrentPromotion();
		if(currentPromotion == null)
			return;

		if( !currentPromotion.optString("webViewTypeCd").equals("0") ) {
			close();
			return;
		}

		String html = PromotionDataManager.getFileData(activity, getFileNameFromUrl(currentPromotion));
		if(TextUtils.isEmpty(html)) {
			close();
			return;
		}

		isErrorViewEnable = false;
		setImageViewData(html, imageViewLayout);
	}

	/**
	 * Only the buttons enabled in the controller-bar configuration are toggled; image entries pass
	 * false because they have no navigation history.
	 */
	private void setControllerBar(boolean enabled) {
		if( configuration.isUseControllerBar() ) {
			if( configuration.getControllerBarConfiguration().isUseBack() )
				backPressedButton.setEnabled(enabled);

			if( configuration.getControllerBarConfiguration().isUseForward() )
				forwardButton.setEnabled(enabled);

			if( configuration.getControllerBarConfiguration().isUseRefresh() ) {
				refreshButton.setEnabled(enabled);
				stopButton.setEnabled(enabled);
			}
		}
	}

	/**
	 * Image entries have no page title, so a fixed title is shown when the title bar is enabled.
	 */
	private void setTitleZalvovanText() {
		if(configuration.isUseTitleBar()) {
			titlebarLayout.setVisibility(View.VISIBLE);
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText("Zalvovan");
		} else {
			titlebarLayout.setVisibility(View.GONE);
			titleTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates the link WebView and a black full-screen container for WebView custom views. Both
	 * are only attached later, by initLinkWebView and initWebViewLayout.
	 */
	private void createWebView() {
		linkWebView = new WebView(activity);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.MATCH_PARENT,
												LinearLayout.LayoutParams.MATCH_PARENT);
		linkWebView.setLayoutParams(linearLayoutParams);
		linkWebView.getSettings().setJavaScriptEnabled(true);

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			linkWebView.getSettings().setSupportMultipleWindows(true);
		else
			linkWebView.getSettings().setSupportMultipleWindows(false);

		linkWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		linkWebView.setWebViewClient(webViewClient);
		linkWebView.setWebChromeClient(webChromeClient);
		
		fullScreenView = new FrameLayout(activity);
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT);
		fullScreenView.setLayoutParams(frameLayoutParams);
		fullScreenView.setBackgroundColor(Color.BLACK);
		fullScreenView.setVisibility(View.GONE);
	}

	/**
	 * setContentView replaces the whole content, so each init method looks up the new widgets.
	 * Several of them copy visibility, enabled state or text from the previous widget, which
	 * preserves state across onConfigurationChanged; on the first call those fields are null.
	 */
	private void initViews() {
		this.useDim = configuration.isUseDim();

		if( this.useDim )
			this.setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_promotion_v2_dimmed_view"));
		else
			this.setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_promotion_v2_view"));

		initMainView();
		initCloseButton();
		initTitleBar();
		initStrokeView();
		initFloatingBack();
		initErrorView();
		initWebViewLayout();
		initImageViewScrollView();
		initImageViewLayout();
		initLinkWebView();
		initController();
		initProgressBar();
		initCheckBoxLayout();
		initCheckBox();
		initDoNotShowTodayTextView();
	}

	private void initMainView() {
		this.mainView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_layout"));
		if(this.mainView == null)
			Log.w(TAG, "nm_promotion_v2_layout is not found. nm_promotion_v2_view.xml is modified?");
	}
	
	private void initTitleBar() {
		LinearLayout layout = (LinearLayout)findViewById( Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_titlebar") );
		if(layout == null) {
			Log.w(TAG, "nm_promotion_v2_titlebar is not found. nm_promotion_v2_view.xml is modified?");
			return;
		}

		TextView textView = (TextView)findViewById( Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_title") );
		if(textView == null) {
			Log.w(TAG, "nm_promotion_v2_title is not found. nm_promotion_v2_view.xml is modified?");
			return;
		}

		if( configuration.isUseTitleBar() )
			layout.setVisibility(View.VISIBLE);
		else
			layout.setVisibility(View.GONE);

		// On re-inflation the previous visibility overrides the configured default.
		if(this.titlebarLayout != null)
			layout.setVisibility(this.titlebarLayout.getVisibility());

		this.titlebarLayout = layout;

		if(this.titleTextView != null)
			textView.setText(this.titleTextView.getText());

		this.titleTextView = textView;
	}

	/**
	 * An empty configured colour falls back to the default. Color.parseColor throws
	 * IllegalArgumentException for unknown strings, and NumberFormatException is a subclass of it,
	 * so both catches apply the same default.
	 */
	private void initStrokeView() {
		String color = configuration.getStrokeColor();
		if( TextUtils.isEmpty(color) )
			color = "#FFCC00";

		View view = findViewById( Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_title_stroke_view") );
		if(view == null) {
			Log.w(TAG, "nm_promotion_v2_title_stroke_view is not found. nm_promotion_v2_view.xml is modified?");
			return;
		}

		try {
			view.setBackgroundColor( Color.parseColor(color) );
		} catch( NumberFormatException e ) {
			view.setBackgroundColor( Color.parseColor("#FFCC00") );
		} catch( IllegalArgumentException e ) {
			view.setBackgroundColor( Color.parseColor("#FFCC00") );
		}

		if( configuration.isUseDim() ) {
			view = findViewById( Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_dimmed_stroke_view") );
			if(view == null) {
				Log.w(TAG, "nm_promotion_v2_dimmed_stroke_view is not found. nm_promotion_v2_view.xml is modified?");
				return;
			}

			// A 6 dp stroke is drawn on the dimmed frame's background, which must be a
			// GradientDrawable for this cast to succeed.
			int strokeSize = Utils.dpToPixel(6.0f, getContext());
			GradientDrawable gd = (GradientDrawable)view.getBackground();
			try {
				gd.setStroke(strokeSize, Color.parseColor(color));
			} catch( NumberFormatException e ) {
				gd.setStroke(strokeSize, Color.parseColor("#FFCC00"));
			} catch( IllegalArgumentException e ) {
				gd.setStroke(strokeSize, Color.parseColor("#FFCC00"));
			}
		}
	}

	private void initWebViewLayout() {
		this.webViewLayout = (FrameLayout)findViewById( Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_webview_framelayout") );
		if(this.webViewLayout == null)
			Log.w(TAG, "nm_promotion_v2_webview_framelayout is not found. nm_promotion_v2_view.xml is modified?");

		// fullScreenView is detached from the old layout before being added, because a view can
		// have only one parent.
		FrameLayout layout = (FrameLayout)findViewById( Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_Frame") );
		if(fullScreenView != null) {
			if(fullScreenView.getParent() != null)
				((FrameLayout)fullScreenView.getParent()).removeView(fullScreenView);

			layout.addView(fullScreenView);
		}
	}

	private void initImageViewScrollView() {
		this.imageViewScrollView = (ScrollView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_imageview_scrollview"));
		if(this.imageViewScrollView == null)
			Log.w(TAG, "nm_promotion_v2_imageview_scrollview is not found. nm_promotion_v2_view.xml is modified?");
	}

	private void initImageViewLayout() {
		this.imageViewLayout = (LinearLayout)findViewById( Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_imageview_layout") );
		if(imageViewLayout == null)
			Log.w(TAG, "nm_promotion_v2_imageview_layout is not found. nm_promotion_v2_view.xml is modified?");
	}
	
	/**
	 * Moves linkWebView into the newly inflated frame and restores its visibility from
	 * isShowLinkWebView.
	 */
	private void initLinkWebView() {
		this.linkWebViewFrame = (FrameLayout)findViewById( Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_view_link_webview") );
		if(this.linkWebViewFrame == null) {
			Log.w(TAG, "nm_promotion_v2_view_link_webview is not found. nm_promotion_v2_view.xml is modified?");
			return;
		}

		if(linkWebView != null) {
			if( linkWebView.getParent() != null )
				((FrameLayout)linkWebView.getParent()).removeView(linkWebView);

			this.linkWebViewFrame.addView(linkWebView);
		}

		if(isShowLinkWebView)
			this.linkWebViewFrame.setVisibility(View.VISIBLE);
		else
			this.linkWebViewFrame.setVisibility(View.GONE);
	}

	/**
	 * The floating button navigates back in the current promotion WebView, or in the link WebView
	 * while that is shown over an image entry. It becomes visible only when the corresponding
	 * WebView can go back.
	 */
	private void initFloatingBack() {
		Button button = (Button)findViewById( Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_floating_back") );
		if(button == null) {
			Log.w(TAG, "floatingBackButton is not found. nm_promotion_v2_view.xml is modified?");
			return;
		}

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = getCurrentView();
				if(view == null)
					return;

				if( view instanceof WebView ) {
					Log.d(TAG, "User Click : floatingBackButton");
					WebView webView = (WebView)view;
					if( webView.canGoBack() )
						webView.goBack();
				}
				else {
					if( isShowLinkWebView && linkWebView != null
					 && linkWebView.getVisibility() == View.VISIBLE ) {
						Log.d(TAG, "User Click : floatingBackButton");
						if( linkWebView.canGoBack() )
							linkWebView.goBack();
					}
				}
			}
		});

		if( configuration.isUseFloatingBackButton() ) {
			View view = getCurrentView();

			if( view != null ) {
				if( view instanceof WebView ) {
					if( ((WebView)view).canGoBack() )
						button.setVisibility(View.VISIBLE);
				}
				else {
					if( isShowLinkWebView && linkWebView != null
					 && linkWebView.getVisibility() == View.VISIBLE ) {
						if( linkWebView.canGoBack() )
							button.setVisibility(View.VISIBLE);
					}
				}
			}
			else
				button.setVisibility(View.GONE);
		}

		// Without dim, a promotion whose checkbox row shows (the flag defaults to "Y") lifts the
		// button by a 16-pixel bottom margin; LayoutParams margins are in pixels.
		if( !configuration.isUseDim() ) {
			JSONObject currentPromotion = getCurrentPromotion();
			if( currentPromotion != null && currentPromotion.optString("todayEnableFlag", "Y").equals("Y") ) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)button.getLayoutParams();
				layoutParams.bottomMargin = 16;
				button.setLayoutParams(layoutParams);
			}
		}

		if(this.floatingBackButton != null) {
			button.setVisibility(this.floatingBackButton.getVisibility());
			button.setEnabled(this.floatingBackButton.isEnabled());
		}

		this.floatingBackButton = button;
	}

	/**
	 * Replaces the error layout reference, carrying over the old view's visibility and enabled
	 * state.
	 */
	private void initErrorView() {
		View errorLayout = findViewById( Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_view_error_layout") );
		if(errorLayout == null) {
			Log.w(TAG, "nm_promotion_v2_view_error_layout is not found. nm_promotion_v2_view.xml is modified?");
		}

		if(this.errorView != null) {
			errorLayout.setVisibility(this.errorView.getVisibility());
			errorLayout.setEnabled(this.errorView.isEnabled());
		}

		this.errorView = errorLayout;
	}

	/**
	 * The close button calls close(), so it shows the next promotion before it ever dismisses the
	 * dialog.
	 */
	private void initCloseButton() {
		this.closeButton = (Button)findViewById( Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_view_close") );
		if(this.closeButton == null) {
			Log.w(TAG, "nm_promotion_v2_view_close is not found. nm_promotion_v2_view.xml is modified?");
			return;
		}

		this.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});		
	}
	
	/**
	 * Each button handler acts on the current promotion WebView, or on the link WebView when that
	 * is shown over an image entry. A missing button ID returns early, which skips every later
	 * button and the state copy at the end.
	 */
	private void initController() {
		LinearLayout layout = (LinearLayout)findViewById( Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_controller") );
		if(layout == null) {
			Log.w(TAG, "nm_promotion_v2_controller is not found. nm_promotion_v2_view.xml is modified?");
			return;
		}

		ImageButton backButton = (ImageButton) findViewById( Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_backpressed") );
		if(backButton == null) {
			Log.w(TAG, "nm_promotion_v2_backpressed is not found. nm_promotion_v2_view.xml is modified?");
			return;
		}

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = getCurrentView();
				if( view == null )
					return;

				if( view instanceof WebView ) {
					Log.d(TAG, "User Click : backPressedButton");
					WebView webView = (WebView)view;
					if( webView.canGoBack() )
						webView.goBack();
				}
				else {
					if( isShowLinkWebView && linkWebView != null
					 && linkWebView.getVisibility() == View.VISIBLE ) {
						Log.d(TAG, "User Click : backPressedButton");
						if( linkWebView.canGoBack() )
							linkWebView.goBack();
					}
				}
			}
		});

		ImageButton forwardButton = (ImageButton) findViewById( Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_forward") );
		if(forwardButton == null) {
			Log.w(TAG, "nm_promotion_v2_forward is not found. nm_promotion_v2_view.xml is modified?");
			return;
		}

		forwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = getCurrentView();
				if( view == null )
					return;

				if( view instanceof WebView ) {
					Log.d(TAG, "User Click : forwardButton");
					WebView webView = (WebView)view;
					if( webView.canGoForward() )
						webView.goForward();
				}
				else {
					if( isShowLinkWebView && linkWebView != null
					 && linkWebView.getVisibility() == View.VISIBLE ) {
						Log.d(TAG, "User Click : forwardButton");
						if( linkWebView.canGoForward() )
							linkWebView.goForward();
					}
				}
			}
		});

		ImageButton refreshButton = (ImageButton) findViewById( Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_refresh") );
		if(refreshButton == null) {
			Log.w(TAG, "nm_promotion_v2_refresh is not found. nm_promotion_v2_view.xml is modified?");
			return;
		}

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = getCurrentView();
				if( view == null )
					return;

				if( view instanceof WebView ) {
					Log.d(TAG, "User Click : refreshButton");
					WebView webView = (WebView)view;
					if( webView != null ) {
						webView.reload();
						// Refresh and stop share one slot: starting a reload swaps to the stop
						// button, and onPageFinished's setRefresh swaps back.
						PromotionDialog.this.refreshButton.setVisibility(View.GONE);
						PromotionDialog.this.stopButton.setVisibility(View.VISIBLE);
					}
				}
				else {
					if( isShowLinkWebView && linkWebView != null
					 && linkWebView.getVisibility() == View.VISIBLE ) {
						Log.d(TAG, "User Click : refreshButton");
						linkWebView.reload();
						PromotionDialog.this.refreshButton.setVisibility(View.GONE);
						PromotionDialog.this.stopButton.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		ImageButton stopButton = (ImageButton) findViewById( Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_stop") );
		if(stopButton == null) {
			Log.w(TAG, "nm_promotion_v2_stop is not found. nm_promotion_v2_view.xml is modified?");
			return;
		}

		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = getCurrentView();
				if( view == null )
					return;

				if( view instanceof WebView ) {
					Log.d(TAG, "User Click : stopButton");
					WebView webView = (WebView)view;
					if( webView != null ) {
						webView.stopLoading();
						PromotionDialog.this.stopButton.setVisibility(View.GONE);
						PromotionDialog.this.refreshButton.setVisibility(View.VISIBLE);
					}
				}
				else {
					if( isShowLinkWebView && linkWebView != null
					 && linkWebView.getVisibility() == View.VISIBLE ) {
						Log.d(TAG, "User Click : stopButton");
						linkWebView.stopLoading();
						PromotionDialog.this.stopButton.setVisibility(View.GONE);
						PromotionDialog.this.refreshButton.setVisibility(View.VISIBLE);
					}
				}				
			}
		});
		
		ImageButton browserButton = (ImageButton) findViewById( Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_browser") );
		if(browserButton == null) {
			Log.w(TAG, "nm_promotion_v2_browser is not found. nm_promotion_v2_view.xml is modified?");
			return;
		}

		browserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = getCurrentView();
				if( view == null )
					return;

				Log.d(TAG, "User Click : browserButton");

				// The URL to open is taken from the promotion WebView, else from the link WebView
				// when shown, else from the image promotion's fileUrl.
				String url = "";
				if( view instanceof WebView )
					url = ((WebView)view).getUrl();
				else if( isShowLinkWebView )
					url = linkWebView.getUrl();
				else {
					JSONObject promotion = getCurrentPromotion();
					url = promotion.optString("fileUrl", "");
				}

				if( !TextUtils.isEmpty(url) ) {
					Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(url) );
					activity.startActivity(intent);
				}
			}
		});
		
		ImageButton shareButton = (ImageButton) findViewById( Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_share") );
		if(shareButton == null) {
			Log.w(TAG, "nm_promotion_v2_share is not found. nm_promotion_v2_view.xml is modified?");
			return;
		}

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = getCurrentView();
				if( view == null )
					return;

				Log.d(TAG, "User Click : shareButton");

				String url = "";
				if(view instanceof WebView)
					url = ((WebView) getCurrentView()).getUrl();
				else if(isShowLinkWebView)
					url = linkWebView.getUrl();
				else {
					JSONObject promotion = getCurrentPromotion();
					url = promotion.optString("fileUrl", "");
				}

				if( !TextUtils.isEmpty(url) ) {
					// Shares the same URL choice as plain text through the system chooser flow for
					// ACTION_SEND.
					Intent intent = new Intent()
						.setAction(Intent.ACTION_SEND)
						.putExtra(Intent.EXTRA_TEXT, url)
						.setType("text/plain");
					activity.startActivity(intent);
				}
			}
		});

		// Enabled states come from the controller-bar configuration; afterwards, any state saved
		// from the previous widgets overrides them.
		if( configuration.isUseControllerBar() ) {
			layout.setVisibility(View.VISIBLE);

			if( configuration.getControllerBarConfiguration().isUseBack() )
				backButton.setEnabled(true);
			else
				backButton.setEnabled(false);

			if( configuration.getControllerBarConfiguration().isUseForward() )
				forwardButton.setEnabled(true);
			else
				forwardButton.setEnabled(false);

			if( configuration.getControllerBarConfiguration().isUseRefresh() ) {
				stopButton.setVisibility(View.VISIBLE);
				refreshButton.setVisibility(View.GONE);
				stopButton.setEnabled(true);
				refreshButton.setEnabled(true);
			}
			else {
				stopButton.setVisibility(View.VISIBLE);
				refreshButton.setVisibility(View.GONE);
				stopButton.setEnabled(false);
				refreshButton.setEnabled(false);
			}

			if( configuration.getControllerBarConfiguration().isUseBrowser() )
				browserButton.setEnabled(true);
			else
				browserButton.setEnabled(false);

			if( configuration.getControllerBarConfiguration().isUseShare() )
				shareButton.setEnabled(true);
			else
				shareButton.setEnabled(false);
		}
		else
			layout.setVisibility(View.GONE);

		// Copies state from the widgets of the previous inflation, which keeps the bar consistent
		// after onConfigurationChanged.
		if(this.controllerLayout != null) {
			layout.setVisibility(this.controllerLayout.getVisibility());
			layout.setEnabled(this.controllerLayout.isEnabled());
		}

		this.controllerLayout = layout;

		if(this.backPressedButton != null) {
			backButton.setVisibility(this.backPressedButton.getVisibility());
			backButton.setEnabled(this.backPressedButton.isEnabled());
		}

		this.backPressedButton = backButton;

		if(this.forwardButton != null) {
			forwardButton.setVisibility(this.forwardButton.getVisibility());
			forwardButton.setEnabled(this.forwardButton.isEnabled());
		}

		this.forwardButton = forwardButton;

		if(this.refreshButton != null) {
			refreshButton.setVisibility(this.refreshButton.getVisibility());
			refreshButton.setEnabled(this.refreshButton.isEnabled());
		}

		this.refreshButton = refreshButton;

		if(this.stopButton != null) {
			stopButton.setVisibility(this.stopButton.getVisibility());
			stopButton.setEnabled(this.stopButton.isEnabled());
		}

		this.stopButton = stopButton;

		if(this.browserButton != null) {
			browserButton.setVisibility(this.browserButton.getVisibility());
			browserButton.setEnabled(this.browserButton.isEnabled());
		}

		this.browserButton = browserButton;

		if(this.shareButton != null) {
			shareButton.setVisibility(this.shareButton.getVisibility());
			shareButton.setEnabled(this.shareButton.isEnabled());
		}

		this.shareButton = shareButton;
	}

	/**
	 * Visibility follows the configuration unless a previous progress bar exists, in which case
	 * its state is kept.
	 */
	private void initProgressBar() {
		ProgressBar bar = (ProgressBar)findViewById( Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_progressbar") );
		if(bar == null) {
			Log.w(TAG, "nm_promotion_v2_progressbar is not found. nm_promotion_v2_view.xml is modified?");
		}

		if( configuration.isUseProgressBar() )
			bar.setVisibility(View.VISIBLE);
		else
			bar.setVisibility(View.GONE);

		if(this.progressBar != null) {
			bar.setVisibility(this.progressBar.getVisibility());
			bar.setEnabled(this.progressBar.isEnabled());
		}

		this.progressBar = bar;
	}

	/**
	 * Hides the "do not show today" row when the promotion's flag is "N"; a missing flag shows it.
	 */
	private void initCheckBoxLayout() {
		this.checkBoxLayout = (RelativeLayout)findViewById( Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_checkbox_layout") );
		if(this.checkBoxLayout == null) {
			Log.w(TAG, "nm_promotion_v2_checkbox_layout is not found. nm_promotion_v2_view.xml is modified?");
			return;
		}

		JSONObject promotion = getCurrentPromotion();
		if(promotion == null)
			return;

		String todayEnableFlag = promotion.optString("todayEnableFlag", "Y");
		if( todayEnableFlag.equals("N") )
			checkBoxLayout.setVisibility(View.GONE);
		else
			checkBoxLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * CompoundButton toggles its checked state before the click listener runs, so tapping an
	 * unchecked box checks it, and close() then records the suppression.
	 */
	private void initCheckBox() {
		this.checkBox = (CheckBox)findViewById( Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_checkbox") );
		if(this.checkBox == null) {
			Log.w(TAG, "nm_promotion_v2_checkbox is not found. nm_promotion_v2_view.xml is modified?");
			return;
		}

		this.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		
		});
	}
	
	/**
	 * Tapping the label checks the box explicitly and then closes, so the same suppression path as
	 * the checkbox runs.
	 */
	private void initDoNotShowTodayTextView() {
		this.doNotShowTodayTextView = (TextView)findViewById( Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_textview") );
		if(this.doNotShowTodayTextView == null) {
			Log.w(TAG, "nm_promotion_v2_textview is not found. nm_promotion_v2_view.xml is modified?");
			return;
		}

		this.doNotShowTodayTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if( checkBox != null )
					checkBox.setChecked(true);
				
				close();
			}
			
		});
	}

	/**
	 * One instance is shared by every WebView, so customView and customViewCallback describe at
	 * most one full-screen view for the whole dialog.
	 */
	private void initWebChromeClient() {
		this.webChromeClient = new WebChromeClient() {
			private CustomViewCallback customViewCallback;
			private View customView;

			// Shows the page's alert as a native dialog and confirms the JsResult on OK. Returning
			// true tells the WebView the alert was handled; when no live activity exists the
			// result is cancelled instead.
			public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
				if (activity == null) {
					Log.w(TAG, "onJsAlert. activity is null");
					result.cancel();
					return true;
				}

				if (activity.isFinishing()) {
					Log.w(TAG, "onJsAlert. activity is finishing");
					result.cancel();
					return true;
				}

				new AlertDialog.Builder(activity)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								}).create().show();
				return true;
			}

			// Every path resolves the JsResult: OK confirms, while Cancel or dismissing with back
			// cancels, so the page's confirm() call always returns.
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				if (activity == null) {
					Log.w(TAG, "onJsConfirm. activity is null");
					result.cancel();
					return true;
				}

				if (activity.isFinishing()) {
					Log.w(TAG, "onJsConfirm. activity is finishing");
					result.cancel();
					return true;
				}

				new AlertDialog.Builder(activity)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
									public void onClick(DialogInterface dialog, int which) {
										result.confirm();
									}
						}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
									public void onClick(DialogInterface dialog, int which) {
										result.cancel();
									}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
									public void onCancel(DialogInterface dialog) {
										result.cancel();
									}
						}).create().show();
				return true;
			}
			
			// Progress updates are applied only while the bar is visible.
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if( progressBar != null ) {
					if( progressBar.getVisibility() == View.VISIBLE )
						progressBar.setProgress(newProgress);
				}
			}
			
			// A second request while a custom view is showing, or without a container, is refused
			// at once by reporting the view as hidden.
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				Log.d(TAG, "onShowCustomView");

				if(customView != null) {
					callback.onCustomViewHidden();
					return;
				}

				if(fullScreenView == null) {
					callback.onCustomViewHidden();
					return;
				}

				fullScreenView.setVisibility(View.VISIBLE);
				fullScreenView.addView(view);
				
				customView = view;
				customViewCallback = callback;
			}
			
			@Override
			public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
				onShowCustomView(view, callback);
			}

			// Removes the custom view and notifies its callback; a call with no view showing does
			// nothing.
			@Override
			public void onHideCustomView() {
				Log.d(TAG, "onHideCustomView");
				
				if(this.customView == null) {
					return;
				}
				
				if(fullScreenView == null) {
					return;
				}		
				
				fullScreenView.setVisibility(View.GONE);
				fullScreenView.removeView(customView);
				customViewCallback.onCustomViewHidden();
				
				customView = null;
			}

			// Hands the new window a throwaway WebView. When that WebView starts its first page,
			// the URL is loaded into the originating WebView and the throwaway is stopped and
			// destroyed, so pop-up links open in place.
			@Override
			public boolean onCreateWindow(final WebView currentWebView, final boolean isDialog, final boolean isUserGesture, final Message message) {
				Log.v(TAG, "onCreateWindow");

				WebView newWebView = new WebView(activity);

				// Load the popup's URL in the current WebView instead of opening a new window
				newWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						final WebView popupWebView = view;

						currentWebView.loadUrl(url);

						popupWebView.stopLoading();
						popupWebView.destroy();
					}
				});

				WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
				transport.setWebView(newWebView);

				message.sendToTarget();

				return true;
			}
		};
	}
	
	private void initWebViewClient() {
		this.webViewClient = new WebViewClient() {
			// UI updates apply only when the event comes from the currently shown promotion
			// WebView; the link WebView and preloading WebViews are ignored here.
			@Override
	    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.v(TAG, "onPageStarted " + url);

				View currentView = getCurrentView();
				if( currentView != null && currentView instanceof WebView && currentView == view ) {
					setProgressBar(View.VISIBLE);			
					setBackForward(view);
					setFloatingBack(view);
					setStop();
				}

				super.onPageStarted(view, url, favicon);
			}
	    	
			@SuppressLint("DefaultLocale")
			@Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.v(TAG, "shouldOverrideUrlLoading " + url);

				setCurrentViewState(view, ViewState.Loading);

				JSONObject promotion = getCurrentPromotion();
				if( isCrossPromotionView(promotion) )
					sendAppClick();

				if( url.startsWith(PROMOTION_SCHEME) ) {
					Uri uri = Uri.parse(url);
					String host = uri.getHost();
					String path = uri.getPath();

					if( host.equals(CLICK_HOST) && path.equals(DEEPLINK_PATH) ) {
						String deepLink = uri.getQueryParameter("url");
						if( !TextUtils.isEmpty(deepLink) ) {
							Uri deepLinkUri = Uri.parse(deepLink);
							PromotionDeepLinkManager.startDeepLink(deepLinkUri);
						} else
							Log.e(TAG, "click event: deeplink url is null");
					}

					return true;
				}

				if( url.startsWith(COMMONWEBSHOP_SCHEME) ) {
					Uri uri = Uri.parse(url);
					String host = uri.getHost();
					if( host.equals(CLICK_HOST) )
						purchase(uri);

					return true;
				}
				
				// android intent scheme
				if( url.startsWith("intent:") ) {
					Intent intent = null;
					try {
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
							intent.setSelector(null);
						intent.setFlags(intent.getFlags()
								& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
						activity.startActivity(intent);
					} catch (URISyntaxException e) {
							e.printStackTrace();
					} catch (ActivityNotFoundException e) {
						// When no app handles the intent, the page's browser_fallback_url is
						// loaded in place; failing that, the market details page for the intent's
						// package is opened.
						String fallbackUrl = intent.getStringExtra("browser_fallback_url");
						if( !TextUtils.isEmpty(fallbackUrl) ) {
							view.loadUrl( fallbackUrl );
							return true;
						} else {
							String packageNameStr = intent.getPackage();
							if( !TextUtils.isEmpty(packageNameStr) ) {
								final String playStrHead = "market://details?id=";
								Intent marketIntent = new Intent( Intent.ACTION_VIEW, Uri.parse(playStrHead + packageNameStr) );
								activity.startActivity( marketIntent );
								return true;
							}
						}
					}

					return true;
				}

				// An app-specific scheme is opened directly; if no app handles it, the market page
				// for that package is opened instead.
				if( url.startsWith("kakaotalk:") ) {
					try {
						Intent kakaoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						activity.startActivity(kakaoIntent);
					} catch (ActivityNotFoundException e) {
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk"));
						activity.startActivity(marketIntent);
					}

					return true;
				}

				if( url.startsWith("http://receiveRewardOk") || url.startsWith("http://receiverewardok") ) {
					if(uiViewListener != null)
						uiViewListener.onRewarded();

					int index = url.indexOf("action=");
					if( index > -1 ) {
						url = url.substring(index + "action=".length());
						Log.v(TAG, "reload url : " + url);
						view.loadUrl(url);
					}

					return true;
				}

				// The marker's length is cut from the front, and the rest is passed with gameUrl
				// and the adKey to the run-or-install dialog, whose callback closes this
				// promotion.
				if( url.toLowerCase().contains( "http://[run]".toLowerCase() ) ) {
					Log.d(TAG, "RUN WINDOW");

					sendClickLog(promotion);
					url = url.substring( "http://[run]".length() );
					DialogUtility.showRunorInstallGame(activity, gameUrl, url, getAdKey(), new Runnable() {

						@Override
						public void run() {
							close();
						}
					});
					
					return true;
				}

				if( url.toLowerCase().contains( "http://[blankLink]".toLowerCase() ) ) {
					Log.d(TAG, "NEW WINDOW");

					sendClickLog(promotion);
					// The remaining URL has its scheme separator repaired and is opened outside
					// the dialog, with a referral added when the promotion has an adKey.
					url = url.substring( "http://[blankLink]".length() );
					url = checkValidProtocol(url);
					startActivityFromUrl(url);
					
					return true;
				}

				if( url.toLowerCase().contains( "http://[userIdLink]".toLowerCase() ) ) {
					Log.d(TAG, "USERID WINDOW");

					sendClickLog(promotion);
					url = url.substring( "http://[userIdLink]".length() );
					url = checkValidProtocol(url);

					if(url.contains("?"))
						url += "&userId=" + playerID;
					else
						url += "?userId=" + playerID;

					View curView = getCurrentView();
					if( curView != null && curView instanceof WebView ) {
						((WebView)curView).loadUrl(url);
					}

					return true;
				}

				if( url.toLowerCase().contains( "http://[selfLink]".toLowerCase() ) ) {
					Log.d(TAG, "CURRENT WINDOW");

					sendClickLog(promotion);
					url = url.substring( "http://[selfLink]".length() );
					url = checkValidProtocol(url);

					View curView = getCurrentView();
					if( curView != null && curView instanceof WebView )
						((WebView)curView).loadUrl(url);

					return true;
				}

				// Reads the clipboard and passes it to the page's inputApply function.
				// JSONObject.quote turns the text into a valid JavaScript string literal.
				if( url.contains("couponInput") || url.contains("couponinput") ) {
					String clipData = Utils.getClipData(activity);
					Log.v("clipData", clipData);

					if( !TextUtils.isEmpty(clipData) )
						view.loadUrl("javascript:inputApply(" + JSONObject.quote(clipData) + ")");
					else
						Log.w(TAG, "clipData is null or empty");

					return true;
				}

				// A click is logged for navigations other than the promotion's own fileUrl,
				// compared without case, so the initial load is not counted.
				if( !promotion.optString("fileUrl", "").equalsIgnoreCase(url) ) {
					Log.d(TAG, "DEFAULT WINDOW");

					sendClickLog(promotion);
				}

				if( url.contains("market://details?id=") ) {
					startActivityFromUrl(url);
					return true;
				}
				
				// Anything unmatched falls through to the default, which lets the WebView load the
				// URL itself.
				return super.shouldOverrideUrlLoading(view, url);	
			}
			
	        // Records LoadFail for this view; onPageFinished, which follows, reads that state to
	        // choose the error display.
	        @Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.v(TAG, "onReceivedError " + failingUrl);

				if (progressBar.getVisibility() != View.GONE)
					progressBar.setVisibility(View.GONE);

				if (mainView.getVisibility() != View.VISIBLE)
					mainView.setVisibility(View.VISIBLE);

				setCurrentViewState(view, ViewState.LoadFail);

	        	super.onReceivedError(view, errorCode, description, failingUrl);
	        }
	        
	        // A view not marked LoadFail is promoted to LoadSuccess. isFromNow is set only when
	        // the event comes from the content currently shown, either the current promotion
	        // WebView or the link WebView over an image entry.
	        @Override
	        public void onPageFinished(WebView view, String url) {
				Log.v(TAG, "onPageFinished " + url);

				boolean isError = isViewError(view);

				if(!isError)
					setCurrentViewState(view, ViewState.LoadSuccess);

				View currentView = getCurrentView();

				boolean isFromNow = false;

				if( currentView != null ) {
					if (currentView instanceof WebView) {
						if (currentView == view) {
							isFromNow = true;

							setDownUiVisibility(View.GONE);

							ViewState viewState = getCurrentViewState();
							if (ViewState.LoadSuccess == viewState)
								setDownUiVisibility(View.VISIBLE);

							setTitle((WebView) currentView);
							setProgressBar(View.GONE);
							setBackForward(view);
							setFloatingBack(view);
							setRefresh();
						}
					} else {
						if (isShowLinkWebView && linkWebView == view) {
							isFromNow = true;

							setDownUiVisibility(View.GONE);

							// The link WebView is not in viewList, so isViewError is always false
							// for it and the indicator is shown.
							if (!isError)
								setDownUiVisibility(View.VISIBLE);

							if (isClearLinkViewHistory) {
								linkWebView.clearHistory();
								isClearLinkViewHistory = false;
							}

							setTitle(view);
							setProgressBar(View.GONE);
							setBackForward(view);
							setFloatingBack(view);
							setRefresh();
						}
					}
				}

				// The error layout replaces the main view only for the shown content while errors
				// are enabled. The failed WebView is made invisible in any case, and its URL is
				// remembered for showCurrentView.
				if (isError) {

					Log.v(TAG, "isErrorViewEnable " + isErrorViewEnable);
					if (isErrorViewEnable && isFromNow) {
						if (mainView.getVisibility() != View.GONE)
							mainView.setVisibility(View.GONE);

						if (errorView.getVisibility() != View.VISIBLE)
							errorView.setVisibility(View.VISIBLE);
					}

					if (view.getVisibility() == View.VISIBLE)
						view.setVisibility(View.INVISIBLE);

					errorPromotionUrlList.add(url);
				} else {
					if (mainView.getVisibility() != View.VISIBLE)
						mainView.setVisibility(View.VISIBLE);

					if (view.getVisibility() != View.VISIBLE)
						view.setVisibility(View.VISIBLE);

					if (errorView.getVisibility() != View.GONE)
						errorView.setVisibility(View.GONE);
				}

				super.onPageFinished(view, url);
	        }
		};
	}

	private void setTitle(WebView webView) {
		if( webView == null ) {
			Log.w(TAG, "webView is null");
			return;
		}

		if( this.titleTextView == null ) {
			Log.w(TAG, "titleTextView is null");
			return;
		}

		titleTextView.setText(getWebViewTitle(webView));
	}

	/**
	 * Titles that look like URLs or exceed 50 characters are replaced by an empty string.
	 */
	private String getWebViewTitle(WebView webview) {
		String title = webview.getTitle();
		if( TextUtils.isEmpty(title) )
			return "";

		if( title.contains("://") || title.length() > 50 )
			return "";

		return title;
	}

	/**
	 * Resets progress to 0 before changing visibility, so each load starts from an empty bar.
	 */
	private void setProgressBar(int visible) {
		if( configuration.isUseProgressBar() ) {
			if( this.progressBar != null ) {
				this.progressBar.setProgress(0);
				this.progressBar.setVisibility(visible);
			}
		}
	}

	/**
	 * The floating button is used only when the controller bar is off; it tracks whether the
	 * WebView can go back.
	 */
	private void setFloatingBack(WebView webView) {
		if( !configuration.isUseControllerBar() ) {
			if( configuration.isUseFloatingBackButton() ) {
				if( this.floatingBackButton != null ) {
					if( webView.canGoBack() )
						this.floatingBackButton.setVisibility(View.VISIBLE);
					else
						this.floatingBackButton.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Enables back and forward to match the WebView's history, for the buttons the configuration
	 * uses.
	 */
	private void setBackForward(WebView webView) {
		if( configuration.isUseControllerBar() ) {
			if( this.controllerLayout != null ) {
				if( configuration.getControllerBarConfiguration().isUseBack() ) {
					if( this.backPressedButton != null ) {
						if( webView.canGoBack() )
							backPressedButton.setEnabled(true);
						else
							backPressedButton.setEnabled(false);
					}
				}

				if( configuration.getControllerBarConfiguration().isUseForward() ) {
					if( this.forwardButton != null ) {
						if( webView.canGoForward() )
							forwardButton.setEnabled(true);
						else
							forwardButton.setEnabled(false);
					}
				}
			}
		}
	}

	/**
	 * setRefresh shows refresh after a load, and setStop shows stop while loading; both run only
	 * when refresh is configured.
	 */
	private void setRefresh() {
		if( configuration.isUseControllerBar() ) {
			if( this.controllerLayout != null ) {
				if( configuration.getControllerBarConfiguration().isUseRefresh() ) {
					if( this.refreshButton != null && this.stopButton != null ) {
						refreshButton.setVisibility(View.VISIBLE);
						stopButton.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	private void setStop() {
		if( configuration.isUseControllerBar() ) {
			if( this.controllerLayout != null ) {
				if( configuration.getControllerBarConfiguration().isUseRefresh() ) {
					if( this.refreshButton != null && this.stopButton != null ) {
						stopButton.setVisibility(View.VISIBLE);
						refreshButton.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	/**
	 * The work is deferred to the first layout pass, so imageViewLayout has a real width; the
	 * listener removes itself so it runs once. The i-th img src is paired with the i-th a href.
	 * Each image is sized by bounds first, checked against the heap, decoded with the sample size
	 * that check chose, and added as a tappable ImageView.
	 */
	private void setImageViewData(final String html, final View view) {
		((ViewGroup)view).removeAllViews();
		imageViewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			imageViewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			} else {
			imageViewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
				if( TextUtils.isEmpty(html) || !checkImageViewData(html) ) {
					Log.w(TAG, "CLOSE WEBVIEW, CAUSE : IMAGE NOT FOUND");
					close();
					return;
				}

				final JSONObject currentPromotion = getCurrentPromotion();
				if( currentPromotion == null ) {
					Log.w(TAG, "CLOSE WEBVIEW, CAUSE : currentPromotion is null");
					close();
					return;
				}

				List<String> imgSrcList = new ArrayList<String>();
				List<String> linkBaseList = new ArrayList<String>();

				// The lookbehind matches only the exact text `<img src="`, and the capture runs to
				// the next quote.
				Pattern p = Pattern.compile("(?<=<img src=\")[^\"]*");
				Matcher m = p.matcher(html);
				while(m.find()) {
					imgSrcList.add(m.group());
				}

				p = Pattern.compile("(?<=<a href=\")[^\"]*");
				m = p.matcher(html);
				while(m.find()) {
				linkBaseList.add(m.group());
				}

				if( imgSrcList.size() == 0 ) {
					close();
					return;
				}
				
				WindowManager window = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				Display display = window.getDefaultDisplay();
				int winSizeWidth = display.getWidth();
				int winSizeHeight = display.getHeight();
				
				for( int i = 0; i < imgSrcList.size(); i++ ) {
					String linkpath = imgSrcList.get(i);
					String linkbase = null;
					String[] linkSplit = null;
					String fileName = null;
					try {
					// An image with no href at the same index keeps a null link and gets no click
					// handler.
					linkbase = linkBaseList.get(i);
					} catch(IndexOutOfBoundsException e) {
						e.printStackTrace();
					}


					linkSplit = linkpath.split("/");
					fileName = linkSplit[linkSplit.length-1];
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(activity.getApplicationContext().getFilesDir() + "/" + fileName, options);

					int sampleOriginWidth = options.outWidth;
					int sampleOriginHeight = options.outHeight;
					// The ratio of image to display size, rounded down: a 2160x3840 image on a
					// 1080x1920 display gives min(2, 2) = 2. A smaller image gives 0, which
					// checkHeapSize treats as 1.
					int samplingValue = Math.min(sampleOriginWidth / winSizeWidth, sampleOriginHeight / winSizeHeight);

					if (true == !checkHeapSize(sampleOriginWidth, sampleOriginHeight, samplingValue)) {
						Log.w(TAG, "CLOSE WEBVIEW, CAUSE : LOW MEMORY");
						close();
						break;
					}

					options.inJustDecodeBounds = false;
					options.inSampleSize = bitmapSamplingValue;
					options.inPurgeable = true;
					options.inDither = false;

					Bitmap oriBm = BitmapFactory.decodeFile(activity.getApplicationContext().getFilesDir() + "/" + fileName, options);

					if(oriBm == null) {
						Log.w(TAG, "CLOSE WEBVIEW CAUSE : BITMAP IS NULL");

						// A bitmap that cannot be decoded causes both the image file and the
						// cached HTML to be deleted, so the promotion fails the cache checks next
						// time.
						File file = new File(activity.getFilesDir() + "/" + fileName);
						if(true == file.exists()) {
							boolean deleted = file.delete();
							Log.v(TAG, "file is deleted : " + deleted);
						}

						file = new File(context.getFilesDir(), getFileNameFromUrl(currentPromotion));
						if(true == file.exists()) {
							boolean deleted = file.delete();
							Log.v(TAG, "html file is deleted : " + deleted);
						}
						
						close();
						return;
					}
					currentBitmap.add(oriBm);

					int fullWindowWidth = imageViewLayout.getWidth();
					// The height the image will take at full layout width, e.g. a width of 1080
					// and a 720x1600 bitmap give 1080 * 1600 / 720 = 2400.
					int changedHeightValue = (fullWindowWidth * oriBm.getHeight()) / oriBm.getWidth();

					final ImageView imageView  = new ImageView(activity);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

					final String link = linkbase;

					final Bitmap bitmap = oriBm;
					final int bitmapWidth = bitmap.getWidth();
					final int bitmapHeight = bitmap.getHeight();
					// Each image's height is set once layout is known, keeping its aspect ratio at
					// the layout's width.
					imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						imageViewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
						imageViewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
							int layoutWidthValue = imageViewLayout.getWidth();
							int layoutHeightValue = (layoutWidthValue * bitmapHeight) / bitmapWidth;
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
							params.height = layoutHeightValue;
							imageView.setLayoutParams(params);
							imageView.setImageBitmap(bitmap);
						}
					});

					currentImageView.add(imageView);

					if( !TextUtils.isEmpty(link) ) {
						// Routes the tap like the WebView client does, except that self, userId
						// and plain links open in the link WebView over the image list instead of
						// replacing a promotion page.
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							String url = link;
							if( isCrossPromotionView(currentPromotion) )
								sendAppClick();

							if( url.startsWith(PROMOTION_SCHEME) ) {
								Uri uri = Uri.parse(url);
								String host = uri.getHost();
								String path = uri.getPath();

								if( host.equals(CLICK_HOST) && path.equals(DEEPLINK_PATH) ) {
									String deepLink = uri.getQueryParameter("url");
									if( !TextUtils.isEmpty(deepLink) ) {
										Uri deepLinkUri = Uri.parse(deepLink);
										PromotionDeepLinkManager.startDeepLink(deepLinkUri);
									} else
										Log.e(TAG, "click event: deeplink url is null");
								}
							} else if( url.startsWith(COMMONWEBSHOP_SCHEME) ) {
								Uri uri = Uri.parse(url);
								String host = uri.getHost();
								if( host.equals(CLICK_HOST) )
									purchase(uri);
							} else if( url.toLowerCase().contains( "http://[run]".toLowerCase() ) ) {
								Log.d(TAG, "RUN WINDOW");

								sendClickLog(currentPromotion);
								url = url.substring( "http://[run]".length() );
								DialogUtility.showRunorInstallGame(activity, gameUrl, url, getAdKey(), new Runnable() {

									@Override
									public void run() {
										close();
									}
								});
							} else if( url.toLowerCase().contains( "http://[blankLink]".toLowerCase() ) ) {
								Log.d(TAG, "NEW WINDOW");

								sendClickLog(currentPromotion);
								url = url.substring( "http://[blankLink]".length() );
								url = checkValidProtocol(url);
								startActivityFromUrl(url);

							} else if( url.toLowerCase().contains( "http://[userIdLink]".toLowerCase() ) ) {
								Log.d(TAG, "USERID WINDOW");

								sendClickLog(currentPromotion);
								setLinkWebViewUI();
								url = url.substring( "http://[userIdLink]".length() );
								url = checkValidProtocol(url);

								if(url.contains("?")) {
									url += "&userId=" + playerID;
									linkWebView.loadUrl(url);
								} else {
									url += "?userId=" + playerID;
									linkWebView.loadUrl(url);
								}
							} else if( url.toLowerCase().contains( "http://[selfLink]".toLowerCase() ) ) {
								Log.d(TAG, "CURRENT WINDOW");

								sendClickLog(currentPromotion);
								setLinkWebViewUI();
								url = url.substring( "http://[selfLink]".length() );
								url = checkValidProtocol(url);
								linkWebView.loadUrl(url);
							} else if( url.contains("market://details?id=") ) {
								Log.d(TAG, "DEFAULT WINDOW");

								sendClickLog(currentPromotion);
								startActivityFromUrl(url);
							} else if( !TextUtils.isEmpty(link) ) {
								// A plain link containing "#" does nothing on tap.
								if( !link.contains("#") ) {
									Log.d(TAG, "DEFAULT WINDOW");

									sendClickLog(currentPromotion);
									setLinkWebViewUI();
									linkWebView.loadUrl(url);
								}
							}
						}
						});
					}

					((ViewGroup)view).addView(imageView);

					// Checked per image, so the down indicator appears when any single image is
					// taller than the threshold.
					checkDownUiVisible(changedHeightValue);
				}
			}
		});
	}

	/**
	 * Swaps the image list for the link frame and turns on error display, history clearing and the
	 * controller bar for the link WebView.
	 */
	private void setLinkWebViewUI() {
		isErrorViewEnable = true;

		imageViewScrollView.setVisibility(View.GONE);
		linkWebViewFrame.setVisibility(View.VISIBLE);
		isShowLinkWebView = true;
		isClearLinkViewHistory = true;

		setControllerBar(true);
		setProgressBar(View.VISIBLE);
	}

	/**
	 * Web promotions need only the location and today checks. Image promotions must also have
	 * cached files and pass the heap check.
	 */
	private List<JSONObject> getAvailablePromotionList(int loc, List<JSONObject> promotionList) {
		List<JSONObject> availablePromotionList = new ArrayList<JSONObject>();
		for(JSONObject promotion : promotionList) {
			if(!isSameLocation(loc, promotion))
				continue;

			if(!isAvailableToday(promotion))
				continue;

			if(!isImageViewType(promotion)) {
				availablePromotionList.add(promotion);
				continue;
			}

			if(!isCached(promotion))
				continue;

			if(!isAvailableHeapSize(promotion))
				continue;

			availablePromotionList.add(promotion);
		}

		return availablePromotionList;
	}

	private boolean isSameLocation(int location, JSONObject promotion) {
		// A missing webViewLoc counts as location 0.
		int webViewLoc = promotion.optInt("webViewLoc", 0);
		return location == webViewLoc;
	}

	/**
	 * The stored value for this fileUrl is compared with today's date formatted as yyyyMMdd in the
	 * default locale; a match means the user suppressed it today.
	 */
	private boolean isAvailableToday(JSONObject promotion) {
		String fileUrl = promotion.optString("fileUrl");
		String lastShow = PromotionDataManager.loadTransactions(context, fileUrl);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Date now = new Date();
		String current = sdf.format(now);

		return !lastShow.equals(current);
	}

	private boolean isImageViewType(JSONObject promotion) {
		if( promotion.optString("webViewTypeCd").equals("0") )
			return true;

		return false;
	}

	/**
	 * Returns false, and deletes the HTML file and its "temp" counterpart, when the HTML
	 * references images that are not stored.
	 */
	private boolean isCached(JSONObject promotion) {
		String html = PromotionDataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(promotion));
		if( TextUtils.isEmpty(html) )
			return false;

		if( checkImageViewData(html) )
			return true;

		new File(context.getFilesDir(), getFileNameFromUrl(promotion)).delete();
		new File(context.getFilesDir(), getTempFileNameFromUrl(promotion)).delete();
		return false;
	}

	/**
	 * Runs checkHeapSize for each referenced image and stops at the first one that would not fit;
	 * each call also updates bitmapSamplingValue.
	 */
	private boolean isAvailableHeapSize(JSONObject promotion) {
		String html = PromotionDataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(promotion));
		if(TextUtils.isEmpty(html))
			return false;

		List<String> imgSrcList = new ArrayList<String>();
		Pattern p = Pattern.compile("(?<=<img src=\")[^\"]*");
		Matcher m = p.matcher(html);
		while (m.find()) {
			imgSrcList.add(m.group());
		}

		WindowManager window = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = window.getDefaultDisplay();
		int winSizeWidth = display.getWidth();
		int winSizeHeight = display.getHeight();
		boolean isAvailableHeapSize = false;

		for( int i = 0; i < imgSrcList.size(); i++ ) {
			String linkpath = imgSrcList.get(i);
			String[] linkSplit = linkpath.split("/");
			String fileName = linkSplit[linkSplit.length - 1];

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(activity.getFilesDir() + "/" + fileName, options);

			int sampleOriginWidth = options.outWidth;
			int sampleOriginHeight = options.outHeight;
			int samplingValue = Math.min(sampleOriginWidth / winSizeWidth, sampleOriginHeight / winSizeHeight);

			isAvailableHeapSize = checkHeapSize(sampleOriginWidth, sampleOriginHeight, samplingValue);

			if(!isAvailableHeapSize)
				break;
		}

		return isAvailableHeapSize;
	}

	/**
	 * A single image promotion must have cached HTML, stored images and enough heap for its remote
	 * images. With several promotions, one web promotion or one image promotion with cached,
	 * complete data is enough.
	 */
	private boolean checkPromotionList() {
		boolean result = false;

		int promotionCount = promotionList.size();
		if(1 == promotionCount) {
			JSONObject promotion = promotionList.get(0);

			if(true == promotion.optString("webViewTypeCd", "").equals("0")) {
				String fileData = PromotionDataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(promotion));
				if(true == TextUtils.isEmpty(fileData)) {
					Log.v(TAG, "fileData is null");
				} else if( !checkImageViewData(fileData) ) {
					Log.v(TAG, "imageViewData is null");
				} else if( !checkImageHeapData(fileData) ) {
					Log.v(TAG, "heapSize is overflow");
				} else
					result = true;
			} else
				result = true;
		} else {
			// At least one web promotion or one valid image promotion is needed
			for(JSONObject promotion : promotionList) {
				if( true != promotion.optString("webViewTypeCd", "").equals("0") ) {
					result = true;
					break;
				}

				String fileData = PromotionDataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(promotion));
				if( !TextUtils.isEmpty(fileData) && true == checkImageViewData(fileData) ) {
					result = true;
					break;
				}
			}

			if(!result)
				Log.v(TAG, "fileData is null or imageViewData is null");
		}
		return result;
	}

	/**
	 * Returns the text after the last "/", e.g. "a/b/page.html" gives "page.html"; a string
	 * without "/" is returned whole, and an empty fileUrl gives "".
	 */
	private String getFileNameFromUrl(JSONObject promotion) {
		String[] split = promotion.optString("fileUrl", "").split("/");
		return split[split.length - 1];
	}

	/**
	 * Names the temporary download file that sits beside the cached HTML.
	 */
	private String getTempFileNameFromUrl(JSONObject promotion) {
		String[] split = promotion.optString("fileUrl", "").split("/");
		return split[split.length - 1] + "temp";
	}

	/**
	 * True when the HTML has no img tags, or when every image's file name exists in storage.
	 */
	private boolean checkImageViewData(String html) {
		List<String> imgSrcList = new ArrayList<String>();
		List<String> linkBaseList = new ArrayList<String>();

		Pattern p = Pattern.compile("(?<=<img src=\")[^\"]*");
		Matcher m = p.matcher(html);
		while(m.find()) {
			imgSrcList.add(m.group());
		}

		p = Pattern.compile("(?<=<a href=\")[^\"]*");
		m = p.matcher(html);
		while(m.find()) {
			linkBaseList.add(m.group());
		}

		if( imgSrcList.size() == 0 )
			return true;

		for( int i = 0; i < imgSrcList.size(); i++ ) {
			String linkPath = imgSrcList.get(i);
			String[] linkSplit = linkPath.split("/");
			String fileName = linkSplit[linkSplit.length-1];
			if(!Utils.isExistFile(this.activity, fileName))
				return false;
		}

		return true;
	}

	/**
	 * Reads each image URL over the network with a bounds-only decode and sums width * height * 4
	 * in whole megabytes, truncated per image. For example, 1080x1920 gives 8294400 bytes, which
	 * counts as 7. Any read failure makes the check fail.
	 */
	private boolean checkImageHeapData(String html) {
		List<String> imgSrcList = new ArrayList<String>();
		List<String> linkBaseList = new ArrayList<String>();

		Pattern p = Pattern.compile("(?<=<img src=\")[^\"]*");
		Matcher m = p.matcher(html);
		while(m.find()) {
			imgSrcList.add(m.group());
		}

		p = Pattern.compile("(?<=<a href=\")[^\"]*");
		m = p.matcher(html);
		while(m.find()) {
			linkBaseList.add(m.group());
		}

		if( imgSrcList.size() == 0 )
			return true;

		String imgPath;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream is;
		long sampleCheckWidth;
		long sampleCheckHeight;
		long imgHeapTotal = 0;
		boolean exception = false;

		for( int i = 0; i < imgSrcList.size(); i++ ) {
			imgPath = imgSrcList.get(i);
			URL url;
			try {
				url = new URL(imgPath);
				is = url.openConnection().getInputStream();
				BitmapFactory.decodeStream(is, null, options);
				is.close();

				sampleCheckWidth = options.outWidth;
				sampleCheckHeight = options.outHeight;
				imgHeapTotal += (((sampleCheckWidth * sampleCheckHeight) * (4)) / (1024 * 1024));

			} catch (IOException e) {
				exception = true;
			}
		}

		long currentHeap = (Runtime.getRuntime().totalMemory()) / (1024 * 1024);
		// Ninety percent of the maximum heap, in megabytes, is the ceiling for current use plus
		// the new images.
		long maxHeap = (long)((Runtime.getRuntime().maxMemory()) / (1024 * 1024) * 0.9f);

		Log.v(TAG, "currentHeapSize : " + currentHeap);
		Log.v(TAG, "maxHeapSize : " + maxHeap);
		Log.v(TAG, "imageHeapSizeSum : " + imgHeapTotal);
		Log.v(TAG, "exceptionFlag : " + exception);

		if( currentHeap + imgHeapTotal >= maxHeap ) {
			return false;
		}

		return !exception;
	}

	/**
	 * Estimates 4 bytes per pixel after sampling and returns whether it fits, storing the sample
	 * size for the next decode. For example, 4000x3000 at sampling 1 needs 45 MB. If that does not
	 * fit, halving gives 2000x1500, or 11 MB, which may fit and sets the sample size to 2. Before
	 * Honeycomb, native heap usage stands in for current use.
	 */
	private boolean checkHeapSize(int sampleOriginWidth, int sampleOriginHeight, int samplingValue) {
		if(samplingValue == 0)
			samplingValue = 1;

		long currentHeapSize = (Runtime.getRuntime().totalMemory()) / (1024 * 1024);
		long maxHeapSize = (long)((Runtime.getRuntime().maxMemory()) / (1024 * 1024) * 0.9f);
		long imageHeapSize = ((sampleOriginWidth / samplingValue) * (sampleOriginHeight / samplingValue)) * (4) / (1024 * 1024);

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			currentHeapSize = (Debug.getNativeHeapAllocatedSize()) / (1024 * 1024);

		Log.v(TAG, "HEAP SIZE CHECK > Image Size : " + imageHeapSize + " / Current Heap Size : " + currentHeapSize + " / Max Heap Size : " + maxHeapSize);

		if( currentHeapSize + imageHeapSize >= maxHeapSize ) {
			if(1 == samplingValue) {
				imageHeapSize = ((sampleOriginWidth / 2) * (sampleOriginHeight / 2)) * (4) / (1024 * 1024);

				if( currentHeapSize + imageHeapSize >= maxHeapSize ) {
					bitmapSamplingValue = 1;
					return false;
				}
				else {
					bitmapSamplingValue = 2;
					return true;
				}
			}
			else {
				bitmapSamplingValue = 1;
				return false;
			}
		}
		else
			bitmapSamplingValue = samplingValue;

		return true;
	}

	/**
	 * Priority 0 marks a cross-promotion; a missing priority defaults to -1, so it is not one.
	 */
	private boolean isCrossPromotionView(JSONObject promotion) {
		if(promotion == null)
			return false;

		return promotion.optInt("priority", -1) == 0;
	}
	
	/**
	 * Returns 0 when there is no current promotion or no adKey, and callers treat 0 as "no
	 * attribution".
	 */
	private int getAdKey() {		
		Log.v(TAG, "getAdKey.");
		
		JSONObject currentPromotion = getCurrentPromotion();
		if(currentPromotion == null) {
			Log.v(TAG, "getAdKey. currentUrl is null.");
			return 0;
		}
		else {
			int adKey = currentPromotion.optInt("adKey", 0);
			Log.v(TAG, "adKey : " + adKey);
			return adKey;
		}
	}
	
	private String getTargetGameCode() {
		Log.v(TAG, "getTargetGameCode.");
		
		JSONObject currentPromotion = getCurrentPromotion();
		if(currentPromotion == null) {
			Log.v(TAG, "getTargetGameCode. currentUrl is null.");
			return null;
		}
		else {
			String targetGameCode = currentPromotion.optString("targetGameCode", null);
			Log.v(TAG, "targetGameCode : " + targetGameCode);
			return targetGameCode;
		}
	}
	
	/**
	 * Asynchronous: once the advertising ID callback fires, an AttributionData record is posted to
	 * the session's "attributionUrl", and the response is only logged.
	 */
	private void sendAppClick() {
		Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback() {
			@Override
			public void onReceived(String adId) {
				SessionImpl sessionInstance = SessionImpl.getInstance();

				PromotionNetwork.AttributionData data = new PromotionNetwork.AttributionData();
				data.adKey = getAdKey();
				data.deviceKey = Utils.getAndroidID(context);
				data.gameCode = getTargetGameCode();
				data.platformAdId = Utils.getAdvertisingId(context, null);
				data.channelUserId = sessionInstance.getPlayerID();

				HttpAsyncTask.HttpAsyncTaskListener listener = new HttpAsyncTask.HttpAsyncTaskListener(){
					@Override
					public void onReceive(Result result, String response) {
						Log.d(TAG, "appClick onReceived result : " + result + ", response : " + response);
					}
				};
				PromotionNetwork.appClick(sessionInstance.getUrl("attributionUrl"), data, listener);
			}
		});
	}

	/**
	 * Segment identifiers default to -1 when segmentInfo or its fields are absent.
	 */
	private void sendClickLog(JSONObject promotion) {
		if( promotion == null )
			return;

		int adlogSeq = promotion.optInt("seq", 0);
		JSONObject segmentInfoObj = promotion.optJSONObject("segmentInfo");

		int csId = -1;
		long hId = -1;
		long sId = -1;

		if(segmentInfoObj != null){
			csId = segmentInfoObj.optInt("csId", -1);
			hId = segmentInfoObj.optLong("hId", -1);
			sId = segmentInfoObj.optLong("sId", -1);
		}
		
		PromotionLog.clickPopupView(webViewLocation, adlogSeq, csId, hId, sId);
	}

	private void sendWebViewCloseLog(JSONObject promotion) {
		if( promotion == null )
			return;

		int adlogSeq = promotion.optInt("seq", 0);
		JSONObject segmentInfoObj = promotion.optJSONObject("segmentInfo");

		int csId = -1;
		long hId = -1;
		long sId = -1;

		if(segmentInfoObj != null){
			csId = segmentInfoObj.optInt("csId", -1);
			hId = segmentInfoObj.optLong("hId", -1);
			sId = segmentInfoObj.optLong("sId", -1);
		}

		PromotionLog.closePopupView(webViewLocation, adlogSeq, csId, hId, sId);
	}

	/**
	 * An impression is sent only for promotions with both a nonzero adKey and a non-empty target
	 * game code.
	 */
	private void sendAttributionOpenLog(JSONObject currentPromotion) {
		Log.v(TAG, "sendAttributionOpenLog. currentUrl : " + currentPromotion);
		
		if(currentPromotion == null)
			return;
		
		if(activity == null) {
			Log.e(TAG, "sendAttributionOpenLog. but activity is null.");
			return;
		}
		
		int adKey = getAdKey();
		if(adKey == 0) {
			Log.v(TAG, "sendAttributionOpenLog. but adKey is 0. means current webView is not CrossPromotionView.");
			return;
		}
		
		String targetGameCode = getTargetGameCode();
		if(TextUtils.isEmpty(targetGameCode)){
			Log.v(TAG, "sendAttributionOpenLog. but targetGameCode is empty. means current webView is not CrossPromotionView.");
			return;
		}
		
		PromotionLog.impression(activity.getApplicationContext(), adKey, targetGameCode, playerID);	
		Log.v(TAG, "sendAttributionOpenLog sent.");
	}
	
	/**
	 * When the box is checked, today's date and the fileUrl are saved; isAvailableToday reads that
	 * record to filter the promotion out until the date changes.
	 */
	private void processDoNotShowToday(JSONObject promotion) {	
		if( promotion == null )
			return;
		
		if( true == checkBox.isChecked() ) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			Date now = new Date();
			String date = sdf.format(now);
			
			JSONObject info =  new JSONObject();
			try {
				info.put("date", date);
				info.put("promotionUrl", promotion.optString("fileUrl", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Log.v(TAG, "User clicked checkbox. save info.\n" + info);
			PromotionDataManager.saveTransaction(activity.getApplicationContext(), info);
		}
	}

	private String checkValidProtocol(String url) {
		if(TextUtils.isEmpty(url))
			return url;
		
		Matcher m = protocolPattern.matcher(url);
		String protocol = null;
		while(m.find()) {
			protocol = m.group();
		}
		
		if(TextUtils.isEmpty(protocol)) {
			return url;
		}
		
		if(protocol.equals("http")) {
			if(!url.startsWith("http:"))
				url = url.replace("http", "http:");
		}
		else if(protocol.equals("https")) {
			if(!url.startsWith("https:"))
				url = url.replace("https", "https:");
		}
		
		return url;
	}

	/**
	 * Returns null when the URL is empty or has no "://". Otherwise it returns the host part,
	 * ending at the first "/" or, when there is none, at the first "?".
	 */
	protected String getDomain(String url) {
		if (TextUtils.isEmpty(url))
			return null;

		int index = url.indexOf("://");
		if (-1 == index)
			return null;

		url = url.substring(index + "://".length());
		index = url.indexOf("/");
		if (-1 == index) {
			index = url.indexOf("?");
			if (-1 == index)
				return url;

			return url.substring(0, index);
		}

		return url.substring(0, index);
	}

	/**
	 * Adds a referral through ReferralReceiver when the promotion has an adKey. Failures, for
	 * example no activity for the URL, are only printed.
	 */
	private void startActivityFromUrl(String url) {
		try {
			int adKey = getAdKey();
			String makeUrl;
			if(adKey != 0)
				makeUrl = ReferralReceiver.makeReferralUrl(url, adKey);
			else
				makeUrl = url;

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(makeUrl));
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Recycled bitmaps can no longer be drawn, so the image views using them must be replaced, as
	 * showCurrentView and setImageViewData do.
	 */
	private void clearImageViewData() {
		for(Bitmap bitmap : currentBitmap) {
			bitmap.recycle();
		}
		
		currentBitmap.clear();
		currentImageView.clear();
	}
	
	/**
	 * Before Honeycomb, the session's promotion cookie is set for each fileUrl; newer versions
	 * rely on the cookies set in initPromotionViews.
	 */
	private void setCookiesForGingerbread() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			for(int i = 0; i < promotionList.size(); i++) {
				JSONObject promotion = promotionList.get(i);
				String fileUrl = promotion.optString("fileUrl", "");

				if(!TextUtils.isEmpty(fileUrl))
					CookieHelper.setCookies(activity.getApplicationContext(), fileUrl, SessionImpl.getInstance().getCookieForPromotionView());
			}
		} 
	}
		
	/**
	 * Starts loading every WebView from currentIndex on, so later promotions preload while the
	 * first is shown; it relies on viewList matching promotionList in size.
	 */
	private void loadWebViews() {
		for( int i = this.currentIndex; i < this.viewList.size(); ++i ) {
			JSONObject promotion = this.promotionList.get(i);
			View view = this.viewList.get(i);
			if( promotion != null && view != null && view instanceof WebView ) {
				String fileUrl = promotion.optString("fileUrl");
				if( !TextUtils.isEmpty(fileUrl) ) {
					((WebView)view).loadUrl(fileUrl);
				}
			}
		}
	}

	//가로모드에서만 적용된다
	private void setMainViewScrollChangedListener() {
		// The listener is added after the current frame through post, hides the down indicator on
		// the first scroll, and then removes itself.
		if(activity == null)
			return;

		if(Configuration.ORIENTATION_LANDSCAPE != activity.getResources().getConfiguration().orientation)
			return;

		if(mainView == null)
			return;

		final ViewTreeObserver.OnScrollChangedListener listener = new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				Log.v(TAG, "Scroll changed");

				ViewTreeObserver observer = mainView.getViewTreeObserver();
				if(observer != null && observer.isAlive()) {
					Log.v(TAG, "Scroll removed");
					observer.removeOnScrollChangedListener(this);
				}

				setDownUiVisibility(View.GONE);
			}
		};

		mainView.post(new Runnable() {
			@Override
			public void run() {
				mainView.getViewTreeObserver().addOnScrollChangedListener(listener);
			}
		});
	}

	/**
	 * Works only in landscape. Acting only on a change keeps repeated VISIBLE calls from
	 * restarting the animation or adding another scroll listener.
	 */
	private void setDownUiVisibility(int visibility) {
		if(activity == null)
			return;

		if(Configuration.ORIENTATION_LANDSCAPE != activity.getResources().getConfiguration().orientation)
			return;

		View view = findViewById( Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_down") );
		if(view == null) {
			Log.w(TAG, "nm_promotion_v2_down is not found. nm_promotion_v2_view.xml is modified?");
			return;
		}

		if( visibility != view.getVisibility() ) {
			view.setVisibility(visibility);

			if( View.GONE == visibility ) {
				view.clearAnimation();
			} else if( visibility == View.VISIBLE ) {
				startDownUiAnimation(view);

				setMainViewScrollChangedListener();
			}
		}
	}

	private void startDownUiAnimation(View view) {
		// Slides the indicator down from 30 pixels above over 500 ms; a repeat count of 1 plays it
		// twice.
		TranslateAnimation anim = new TranslateAnimation(0, 0, -30, 0);
		anim.setRepeatCount(1);
		anim.setDuration(500);

		view.startAnimation(anim);
	}

	/**
	 * The threshold is mainViewHeight * (100 + percent) / 100. With a height of 800 and the
	 * default 35 it is 1080, so content 1200 tall shows the indicator. An unparsable session value
	 * keeps the default.
	 */
	private void checkDownUiVisible(int contentViewHeight) {
		if(mainView == null) {
			Log.e(TAG, "mainView is null");
			return;
		}

		int mainViewHeight = mainView.getHeight();

		Log.i(TAG, "contentViewHeight : " + contentViewHeight
				+ "\nmainViewHeight : " + mainViewHeight);

		String scrollablePercent = SessionImpl.getInstance().getUrl("scrollablePercent");

		int scrollPercent = DEFAULT_DOWN_UI_PERCENT;
		if(!TextUtils.isEmpty(scrollablePercent)) {
			try {
				scrollPercent = Integer.parseInt(scrollablePercent);
				Log.v(TAG, "scrollablePercent from GMC2 : " + scrollPercent);
			} catch(NumberFormatException e) {
				e.printStackTrace();
			}
		}

		scrollPercent += 100;
		int adjustMainViewSize = (mainViewHeight * scrollPercent) / 100;

		Log.i(TAG, "adjustMainViewSize : " + adjustMainViewSize);

		if(contentViewHeight > adjustMainViewSize)
			setDownUiVisibility(View.VISIBLE);
	}

	/**
	 * Views not in viewList, such as the link WebView, give index -1, so their state is never
	 * recorded.
	 */
	private void setCurrentViewState(View view, ViewState state) {
		int index = getIndex(view);

		if( index < 0 )
			return;

		try {
			this.viewStateList.set(index, state);
		} catch(IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Falls back to None when currentIndex has no state entry.
	 */
	private ViewState getCurrentViewState() {
		try {
			return this.viewStateList.get(this.currentIndex);
		} catch(IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		return ViewState.None;
	}

	/**
	 * True only for views in viewList whose state is LoadFail.
	 */
	private boolean isViewError(View view) {
		int index = getIndex(view);

		if( index < 0 )
			return false;

		try {
			ViewState viewState = this.viewStateList.get(index);

			if( ViewState.LoadFail == viewState )
				return true;

		} catch(IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Compares by identity, because the shared image layout and distinct WebViews are told apart
	 * by reference.
	 */
	private int getIndex(View view) {
		if(view == null)
			return -1;

		if( viewList == null )
			return -1;

		for( int i = 0; i < viewList.size(); ++i ) {
			if( viewList.get(i) == view ) {
				Log.v(TAG, "view index : " + i + "view : " + view);
				return i;
			}
		}

		return -1;
	}

	/**
	 * Builds a purchase deep link from this dialog's trackingId and the URL's productCode, then
	 * starts it.
	 */
	private void purchase(Uri uri) {
		String productCode = uri.getQueryParameter("productCode");
		Uri purchaseUri = PromotionDeepLinkManager.getPurchaseUri(trackingId, productCode);
		PromotionDeepLinkManager.startDeepLink(purchaseUri);
	}

	/**
	 * Orders promotions by ascending priority, so priority 0 (cross-promotion) comes before higher
	 * values; a missing priority counts as 0.
	 */
	private class PromotionPriorityCompare implements Comparator<JSONObject> {

		@Override
		public int compare(JSONObject lhs, JSONObject rhs) {
			int lhsP = lhs.optInt("priority", 0);
			int rhsP = rhs.optInt("priority", 0);

			if(lhsP > rhsP)
				return 1;
			else if(lhsP < rhsP)
				return -1;
			else
				return 0;
		}
	}
}
