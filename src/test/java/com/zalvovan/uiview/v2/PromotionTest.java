/*
 * Shows promotions through UIView.show and records each listener callback as a word in events. The
 * helpers wait on those words while idling the main looper for up to 30 seconds. A session is
 * created for every test on a fresh activity, but the server starts only once because port is
 * static. The number of sign-ins decides both whether MAIN opens and when the image page is
 * preloaded. The longer tests work an open dialog through its views and web clients, and build a
 * PromotionDialog directly to check how a failed web page is handled.
 */
package com.zalvovan.uiview.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.v2.promotion.PromotionDataManager;
import com.zalvovan.uiview.v2.promotion.PromotionDialog;
import com.zalvovan.uiview.v2.promotion.PromotionNetwork;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The promotion plug-in through UIView and the session, against the stand-in server's two MAIN promotions. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    /**
     * Static, so the server started by the first test is reused by the later ones. A value of 0
     * means it has not been started yet.
     */
    private static int port;

    private Activity activity;
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback appends one word, so tests can assert both which callbacks ran and in what
     * order.
     */
    private final UIView.UIViewListener listener = new UIView.UIViewListener() {
        public void onOpened() { events.add("opened"); }
        public void onFailed() { events.add("failed"); }
        public void onClosed() { events.add("closed"); }
        public void onRewarded() { events.add("rewarded"); }
    };

    @Before
    public void createSession() throws Exception {
        if (port == 0) port = StandInServer.start(0);
        Configuration.setGMC2Url("http://127.0.0.1:" + port);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SessionImpl.create(activity);
    }

    private void signIn(int times) {
        // Each call signs in once with no listener. The count of calls is what decides whether
        // MAIN is shown.
        for (int i = 0; i < times; i++) SessionImpl.getInstance().signIn(null);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls until the condition holds or 30 seconds pass, idling the main looper so posted
        // callbacks run. On a timeout it fails with the events seen so far.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out; events " + events, done.getAsBoolean());
    }

    private void show(int location, String expected) throws InterruptedException {
        // Events are cleared first, so the wait ends only on a callback caused by this show call.
        events.clear();
        UIView.show(location, listener);
        await(() -> events.contains(expected));
    }

    @Test
    public void mainIsSkippedUntilTheSignInCountPassesTheThreshold() throws Exception {
        // Sign-ins one to three each give exactly one event, failed. The fourth sign-in lets MAIN
        // open.
        for (int count = 1; count <= 3; count++) {
            signIn(1);
            show(Promotion.MAIN, "failed");
            assertEquals(1, events.size());
        }
        signIn(1);
        show(Promotion.MAIN, "opened");
    }

    @Test
    public void signInPreloadsTheImagePageWithItsImage() throws Exception {
        signIn(1);
        // The page is stored some time after sign-in, so the test waits for it. The stored HTML
        // points its img tag at banner.png in the app's files directory, and that image is
        // non-empty.
        await(() -> PromotionDataManager.getFileData(activity, "banner.html") != null);
        File image = new File(activity.getFilesDir(), "banner.png");
        assertTrue(PromotionDataManager.getFileData(activity, "banner.html")
                .contains("<img src=\"file://" + image + "\">"));
        assertTrue(image.length() > 0);
        // event.html is not preloaded.
        assertNull(PromotionDataManager.getFileData(activity, "event.html"));
    }

    private boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void openReportClicksRewardDoNotShowTodayAndClose() throws Exception {
        Configuration.setUseLog(true);
        // Four sign-ins reach the count at which the first test saw MAIN open.
        signIn(4);
        await(() -> PromotionDataManager.getFileData(activity, "banner.html") != null);
        show(Promotion.MAIN, "opened");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PromotionDialog && dialog.isShowing());
        // With logging on, the impression for the shown promotion, adKey 1001, is written under
        // ZalvovanLog.
        assertTrue(logged("ZalvovanLog", "impression adKey=1001, targetGameCode=SKGAME2"));
        Promotion.getInstance().sendClosePromotionViewLog(2);
        assertTrue(logged("ZalvovanLog", "closePopupView location=" + Promotion.MAIN + ", seq=2"));

        View image = ((ViewGroup) dialog.findViewById(com.ralnomex.sknights.R.id.nm_promotion_v2_imageview_layout)).getChildAt(0);
        assertTrue(image.getVisibility() == View.VISIBLE);
        String tag = PromotionDialog.class.getCanonicalName();
        // Each image click produces a server reply logged under the dialog's class name, with the
        // click count rising from 1 to 2.
        for (int clicks = 1; clicks <= 2; clicks++) {
            image.performClick();
            String reply = "{\"resultCode\":200,\"adKey\":\"1001\",\"gameCode\":\"SKGAME2\",\"clicks\":" + clicks + "}";
            await(() -> logged(tag, reply));
        }
        // Waits until three dialogs have been shown in all during this test.
        await(() -> ShadowDialog.getShownDialogs().size() == 3);
        PromotionNetwork.AttributionData noAdKey = new PromotionNetwork.AttributionData();
        noAdKey.gameCode = "SKGAME2";
        Result[] answer = new Result[1];
        // Attribution data without an adKey is refused with detail 400.
        PromotionNetwork.appClick(SessionImpl.getInstance().getUrl("attributionUrl"), noAdKey, (result, body) -> answer[0] = result);
        await(() -> answer[0] != null);
        assertEquals(400, answer[0].getDetailCode());

        // The first close does not dismiss the dialog. It switches to the web page that loaded
        // event.html.
        dialog.findViewById(com.ralnomex.sknights.R.id.nm_promotion_v2_view_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        ViewGroup webViews = dialog.findViewById(com.ralnomex.sknights.R.id.nm_promotion_v2_webview_framelayout);
        WebView page = (WebView) webViews.getChildAt(0);
        assertTrue(page.getVisibility() == View.VISIBLE && shadowOf(page).getLastLoadedUrl().endsWith("/promotion/event.html"));
        // Marker links load their target in the page, and the marker URL itself is not loaded.
        String event = shadowOf(page).getLastLoadedUrl();
        // Both marker forms are consumed by the client. After the userIdLink one, the page shows
        // the target with the session's player ID as the userId query.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://[selfLink]" + event));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://[userIdLink]" + event));
        assertEquals(event + "?userId=" + SessionImpl.getInstance().getPlayerID(), shadowOf(page).getLastLoadedUrl());

        // Calls while the dialog is open fail, the second one too.
        show(Promotion.MAIN, "failed");
        show(Promotion.MAIN, "failed");
        assertTrue(dialog.isShowing());

        events.clear();
        // The reward URL reports rewarded through the listener without closing the dialog.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://receiveRewardOk?action=about:blank");
        assertEquals(List.of("rewarded"), events);

        // The text view dismisses the dialog, and closed follows rewarded in the events.
        dialog.findViewById(com.ralnomex.sknights.R.id.nm_promotion_v2_textview).performClick();
        assertEquals(List.of("rewarded", "closed"), events);
        assertTrue(!dialog.isShowing());

        // MAIN opens again after that, and this time its close button reports closed straight
        // away.
        show(Promotion.MAIN, "opened");
        ShadowDialog.getLatestDialog().findViewById(com.ralnomex.sknights.R.id.nm_promotion_v2_view_close).performClick();
        assertEquals(List.of("opened", "closed"), events);

        // A show for the EVENT location reports failed.
        show(Promotion.EVENT, "failed");
    }

    @Test
    public void aWebPromotionAfterAFailedOneIsShown() throws Exception {
        signIn(1);
        List<JSONObject> promotions = new ArrayList<>();
        for (int seq = 1; seq <= 2; seq++) {
            // Two ETC web promotions of type 1, with priorities 1 and 2, each pointing at its own
            // page under marblePopUrl.
            promotions.add(new JSONObject().put("seq", seq).put("webViewLoc", Promotion.ETC).put("webViewTypeCd", "1").put("priority", seq)
                    .put("fileUrl", SessionImpl.getInstance().getUrl("marblePopUrl") + "/p" + seq + ".html"));
        }
        PromotionDialog dialog = new PromotionDialog(activity, Promotion.ETC, Configuration.UIVIEW_DEFAULT_THEME, promotions, null, "P",
                new PromotionViewConfiguration.Builder().build(), listener);
        dialog.open();
        // Child 1 of the web view frame holds the first page, which loaded p1.html.
        WebView first = (WebView) ((ViewGroup) dialog.findViewById(com.ralnomex.sknights.R.id.nm_promotion_v2_webview_framelayout)).getChildAt(1);
        String url = shadowOf(first).getLastLoadedUrl();
        assertTrue(url.endsWith("/p1.html"));
        WebViewClient client = shadowOf(first).getWebViewClient();
        // An error on p1 followed by its page-finished call leaves the main layout hidden. The
        // close button then makes it visible again.
        client.onReceivedError(first, -2, "failed", url);
        client.onPageFinished(first, url);
        View main = dialog.findViewById(com.ralnomex.sknights.R.id.nm_promotion_v2_layout);
        assertEquals(View.GONE, main.getVisibility());
        dialog.findViewById(com.ralnomex.sknights.R.id.nm_promotion_v2_view_close).performClick();
        assertEquals(View.VISIBLE, main.getVisibility());
    }
}
