/*
 * Drives ZalvovanUI over a running GameRun. Each show call must open a dialog whose web view loads
 * a URL built from the configured base. In the coupon view, the web client must turn server
 * redirects into engine messages. The coupon test points the configuration at a local server,
 * reads its 302 redirects without following them, and feeds each Location to
 * shouldOverrideUrlLoading. The helpers find and loaded read the latest dialog's web view once the
 * UI thread has run.
 */
package com.ralnomex.sknights.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ralnomex.sknights.GameRun;

import net.zalvovan.Configuration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ZalvovanUITest {
    private GameRun game;

    @After
    public void close() {
        // Closes the game after each test. The field is null when a test failed before creating
        // it.
        if (game != null) game.close();
    }

    @Test
    public void pagesOpenInADialogOverTheGame() throws Exception {
        game = new GameRun();
        String base = Configuration.getGMC2Url();
        ZalvovanUI ui = new ZalvovanUI();

        // The base is whatever URL the configuration holds at this point. Each view appends its
        // own path, and the notice and support views also append a command query.
        ui.ShowCommonWebView(base + "/page");
        assertEquals(base + "/page", loaded());
        ui.ShowNoticeView(true);
        assertEquals(base + "/notice?command=Intro", loaded());
        ui.ShowNoticeView(false);
        assertEquals(base + "/notice?command=InGame", loaded());
        ui.ShowCSView();
        assertEquals(base + "/customerSupport?command=Home", loaded());
    }

    @Test
    public void couponRewardFailureAndCloseReachTheEngine() throws Exception {
        String base = "http://127.0.0.1:" + StandInServer.start(0);
        game = new GameRun();
        // The base is set after GameRun is created and before the coupon view opens, so the page
        // and its redirects both use the local server's port.
        Configuration.setGMC2Url(base);
        game.surface(470, 320);
        game.frame();
        game.engine();

        new ZalvovanUI().showCouponView();
        assertEquals(base + "/coupon", loaded());
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The same coupon code is used twice. The first redirect becomes the success-true message
        // and the second the success-false message checked below.
        String reward = redirect(base + "/coupon/use?code=WELCOME");
        String failure = redirect(base + "/coupon/use?code=WELCOME");

        // The client consumes both redirect targets, returning true, and the reward one reloads
        // the coupon page with a message query. A plain coupon URL is left to the web view, so the
        // call returns false.
        assertTrue(client.shouldOverrideUrlLoading(web, reward));
        assertEquals(base + "/coupon?message=Coupon+WELCOME+used.", shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, failure));
        assertFalse(client.shouldOverrideUrlLoading(web, base + "/coupon"));
        // The first Button found in the dialog closes it. Idling the UI thread and running a frame
        // lets the WebviewClosed action reach the engine before the list is read.
        find(dialog.getWindow().getDecorView(), Button.class).performClick();
        game.uiIdle();
        game.frame();

        assertFalse(dialog.isShowing());
        List<String> engine = game.engine();
        assertEquals(Arrays.asList("OnGameSystemMessage ReceiveCouponReward [Success] [true]",
                "OnGameSystemMessage ReceiveCouponReward [Success] [false]",
                "OnGameSystemMessage ReceiveCouponReward [Action] [WebviewClosed]"), engine.subList(0, 3));
        // Four engine messages in all, and the first three are the coupon ones in this order.
        assertEquals(4, engine.size());
    }

    /** The URL that the latest dialog's web view loaded, once the UI thread has run. */
    private String loaded() {
        game.uiIdle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(find(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    /**
     * Following is turned off so the 302 status can be asserted and the Location header returned
     * as the URL the web client would receive.
     */
    private static String redirect(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    /**
     * Depth-first search: it returns the view itself if it matches, otherwise the first match
     * among its children in order, or null when there is none. Views that are not groups have no
     * children to visit.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
