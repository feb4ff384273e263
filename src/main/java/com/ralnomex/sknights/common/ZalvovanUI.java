/*
 * Opens pages of the zalvovan uiview web view: a page by URI, an intro or in-game notice, the
 * customer-support home, or the coupon page. Each method builds a WebView from a content object
 * and shows it at once. Only the coupon view attaches a listener, which turns its state events
 * into system messages for the game through BaseMainActivity.PushSystemMessageStatic.
 */
package com.ralnomex.sknights.common;

import com.zalvovan.Log;
import com.zalvovan.uiview.OnWebViewEventListener;
import com.zalvovan.uiview.WebView;
import com.zalvovan.uiview.WebViewResult;
import com.zalvovan.uiview.WebViewState;
import com.zalvovan.uiview.contents.Coupon;
import com.zalvovan.uiview.contents.CustomerSupport;
import com.zalvovan.uiview.contents.Notice;

public class ZalvovanUI 
{
    /**
     * The tag used by the coupon listener's debug logs.
     */
    private String TAG = "zalvovan";

    /**
     * The URI is passed unchanged to the web view, with no listener attached.
     */
    public void ShowCommonWebView(String uri) 
	{
		WebView.contents(uri).show();
    }

    /**
     * 공지사항 표시하기
     * @param isIntro : true일경우 Intro 명령어를 전송한다.
     */
    public void ShowNoticeView(boolean isIntro)
    {
        if (isIntro)
        {
            //인트로 공지사항입니다.(Intro 명령어를 전송합니다.)
            WebView.contents(new Notice.Intro()).show();
        }
        else
        {
            //게임내 공지사항입니다.(InGame 명령어를 전송합니다.)
            WebView.contents(new Notice.InGame()).show();
        }
    }

    /**
     * 고객센터 표시하기
     */
    public void ShowCSView()
    {
        WebView.contents(new CustomerSupport.Home()).show();
    }


    /**
     * 쿠폰창 열기
     */
    public void showCouponView()
    {
        WebView.contents(new Coupon())
                .listener(new OnWebViewEventListener() {
                    @Override
                    public void onEvent(WebViewState state, WebViewResult result) {
                        result.getResultCode();
                        // OPENED only logs. REWARDED sends Success=true, FAILED sends
                        // Success=false, and CLOSED sends Action=WebviewClosed, all under the key
                        // "ReceiveCouponReward".
                        switch (state) {
                            case OPENED:
                                Log.d(TAG, "onOpened");
                                break;
                            case REWARDED:
                                Log.d(TAG, "onRewarded");
                                BaseMainActivity.PushSystemMessageStatic("ReceiveCouponReward", "Success", "true");
                                break;
                            case FAILED:
                                Log.d(TAG, "onFailed");
                                BaseMainActivity.PushSystemMessageStatic("ReceiveCouponReward", "Success", "false");
                                break;
                            case CLOSED:
                                Log.d(TAG, "onClosed");

                                // Closing is reported apart from the outcome, so a reward followed
                                // by a close sends the game two messages: Success=true, then
                                // Action=WebviewClosed.
                                BaseMainActivity.PushSystemMessageStatic("ReceiveCouponReward", "Action", "WebviewClosed");
                                break;
                        }
                    }
                }).show();
    }


}
