/*
 * Checks under Robolectric how PayView.startSelfPay and the PayView activity handle a payment. A
 * call with incomplete transaction data must be refused at once, with no activity started. An
 * opened view must load the front page with the game, user and store query parameters. Each page
 * requestPay goes through the onestoreIAP activity and back to the page as a responsePay script,
 * and the OnPayCallback hears only when the page closes the view. Back press cancels only a
 * closable view. The responses list gathers every callback code, and @After resets the static
 * IapPlugin.paid so a paid store cannot leak into the next test.
 */
package net.zalvovan.m.billing.raven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.skplanet.dodo.IapPlugin;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.helper.WvHelper;
import net.zalvovan.m.billing.raven.pay.PayEnvironment;
import net.zalvovan.m.billing.raven.pay.PayView;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.plugins.onestore.onestoreIAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayViewTest {
    /**
     * The front page address takes a port; tests that never look at the page's content fill in
     * port 1.
     */
    private static final String FRONT = "http://127.0.0.1:%d/billing/pay";
    private final Activity host = Robolectric.setupActivity(Activity.class);
    private final List<Integer> responses = new ArrayList<Integer>();
    /**
     * Only the response code is kept; the result and the message are ignored, so tests compare
     * codes only.
     */
    private final OnPayCallback callback = (result, response, message) -> responses.add(response);

    @After
    public void unpaid() {
        // IapPlugin.paid is static and picks whether the store answers paid, so it must be cleared
        // after every test.
        IapPlugin.paid = false;
    }

    /**
     * Every transaction carries the applicationId parameter, so the only missing values under test
     * are the four constructor arguments.
     */
    private static TransactionData data(String storeType, String gameCode, String platformId, String platformCode) {
        TransactionData data = new TransactionData(storeType, gameCode, platformId, platformCode);
        data.addParam("applicationId", "app1");
        return data;
    }

    private PayView open(String front, boolean closable) {
        // startSelfPay only records the PayView intent on the host, so the activity is built from
        // that intent and run through setup to let onCreate read the environment and data.
        PayView.startSelfPay(host, new PayEnvironment(front, closable), data("onestore", "g1", "u1", "kakao"), '0', callback);
        return Robolectric.buildActivity(PayView.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static WvHelper helper(PayView view) throws ReflectiveOperationException {
        // mHelper is private, so reflection gets the view's WvHelper, a WebView whose shadow
        // records loaded URLs, scripts and interfaces.
        java.lang.reflect.Field field = PayView.class.getDeclaredField("mHelper");
        field.setAccessible(true);
        return (WvHelper) field.get(view);
    }

    @Test
    public void startSelfPayNeedsStoreGameAndPlatform() {
        // Each entry blanks one value: an empty store type, a null game code, an empty platform
        // id, an empty platform code.
        TransactionData[] bad = {data("", "g1", "u1", "kakao"), data("onestore", null, "u1", "kakao"),
                data("onestore", "g1", "", "kakao"), data("onestore", "g1", "u1", "")};
        for (TransactionData data : bad) {
            PayView.startSelfPay(host, new PayEnvironment(String.format(FRONT, 1), true), data, '0', callback);
        }
        // With no looper idle in between, each refused call must have answered the callback
        // synchronously, once.
        assertEquals(4, responses.size());
        for (int response : responses) {
            assertEquals(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), response);
        }
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void frontPageRequestsPayAndClosesView() throws Exception {
        String front = String.format(FRONT, StandInServer.start(0));
        PayView view = open(front, true);
        WvHelper web = helper(view);
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertTrue(loaded.toString(), loaded.toString().startsWith(front + "?"));
        // The five query values are joined with bars to compare in one assert; g1 and u1 come from
        // the transaction data, and the key orientaion is spelled as the page reads it.
        assertEquals("g1|u1|onestore|AOS|P", loaded.getQueryParameter("gameCd") + "|" + loaded.getQueryParameter("userAccount")
                + "|" + loaded.getQueryParameter("storeType") + "|" + loaded.getQueryParameter("osCd")
                + "|" + loaded.getQueryParameter("orientaion"));
        assertNotNull(loaded.getQueryParameter("languageCd"));
        // Robolectric does not drive the WebViewClient, so the finished-page event is called by
        // hand; the web view must still be attached afterward.
        shadowOf(web).getWebViewClient().onPageFinished(web, loaded.toString());
        assertNotNull(web.getParent());

        PayView.PaymentBridge page = (PayView.PaymentBridge) shadowOf(web).getJavascriptInterface("IAP");
        // The first request runs while IapPlugin.paid is false and must answer SDK.PF; paid is set
        // at the end of that pass, so the second must answer SDK.PS, each echoing payload-1.
        String[] expected = {"responsePay(\"SDK.PF\",\"payload-1\")", "responsePay(\"SDK.PS\",\"payload-1\")"};
        for (String script : expected) {
            page.requestPay("p1", "payload-1");
            // Idling lets PayView's posted work start the onestoreIAP activity, which is then
            // created so the store purchase runs and the page gets its script.
            shadowOf(Looper.getMainLooper()).idle();
            Robolectric.buildActivity(onestoreIAP.class, shadowOf(view).getNextStartedActivity()).create();
            assertEquals(script, shadowOf(web).getLastEvaluatedJavascript());
            IapPlugin.paid = true;
        }

        // Neither pay result reaches the callback; only closing the view reports one.
        assertTrue(responses.isEmpty());
        page.closeView();
        shadowOf(Looper.getMainLooper()).idle();
        // closeView is handled on the main looper, and after idling it reports RESPONSE_OK even
        // though the first pay failed.
        assertEquals(IAPResult.IAPResponse.RESPONSE_OK.getResponse(), (int) responses.get(0));
        assertTrue(view.isFinishing());
    }

    @Test
    public void backCancelsOnlyAClosableView() {
        PayView fixed = open(String.format(FRONT, 1), false);
        // A view opened with closable false ignores back: it keeps running and reports nothing.
        fixed.onBackPressed();
        assertFalse(fixed.isFinishing());
        assertTrue(responses.isEmpty());

        PayView closable = open(String.format(FRONT, 1), true);
        closable.onBackPressed();
        assertTrue(closable.isFinishing());
        // A closable view finishes on back and reports PURCHASE_CANCELD as the first and only
        // response.
        assertEquals(IAPResult.IAPResponse.PURCHASE_CANCELD.getResponse(), (int) responses.get(0));
    }
}
