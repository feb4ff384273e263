/*
 * Routes the SDK's UI requests to its plug-ins. Plug-ins sit in a map kept in registration order,
 * each with an inclusive location range; show picks the first plug-in whose range holds the
 * location, or fails the listener. Registration happens in onCreatedSession, so before that call
 * show finds no plug-in and every broadcast reaches none. All of this state is static and shared
 * across the process.
 */
package com.zalvovan;

import android.content.Intent;
import android.content.res.Configuration;

import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.v2.Promotion;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows the SDK's UI plug-ins: show(location) goes to the plug-in whose location range holds it;
 * session events, close and the activity's lifecycle go to every registered plug-in.
 */
public class UIView {

    /**
     * The full class name, used as the log tag.
     */
    private static final String TAG = UIView.class.getName();

    /** Promotion's locations: MAIN, EVENT and ETC are the first three. */
    private static final int PROMOTION_BASE = 100;
    /**
     * Inclusive: locations 100 through 199 all go to Promotion.
     */
    private static final int PROMOTION_UPPER = 199;

    public interface UIViewListener {
        void onOpened();

        void onFailed();

        void onClosed();

        void onRewarded();
    }

    /** Each registered plug-in and its location range, {base, upper}. */
    private static final Map<IUIView, int[]> plugins = new LinkedHashMap<IUIView, int[]>();

    /**
     * Gives the plug-in its range first, then adds it; registering the same plug-in again replaces
     * its range but keeps its place in the order.
     */
    private static void register(IUIView plugin, int base, int upper) {
        plugin.setLocation(base, upper);
        plugins.put(plugin, new int[] { base, upper });
    }

    public static void show(int location, UIViewListener listener) {
        // Iterates in registration order and stops at the first match, so where ranges overlap the
        // earlier plug-in wins; e.g. 150 goes to Promotion, and 200 matches nothing.
        for (Map.Entry<IUIView, int[]> plugin : plugins.entrySet()) {
            if (plugin.getValue()[0] <= location && location <= plugin.getValue()[1]) {
                plugin.getKey().show(location, listener);
                return;
            }
        }
        // This Log writes only while useLog is on; the listener, if one is given, gets onFailed
        // either way.
        Log.e(TAG, "No UIView for location " + location);
        if (null != listener) listener.onFailed();
    }

    public static void close() {
        for (IUIView plugin : plugins.keySet()) plugin.close();
    }

    /** The session calls this once it is created: the plug-ins are registered here. */
    public static void onCreatedSession() {
        // Registers only while the map is empty, so a second session creation registers nothing
        // new.
        if (plugins.isEmpty()) register(Promotion.getInstance(), PROMOTION_BASE, PROMOTION_UPPER);
        for (IUIView plugin : plugins.keySet()) plugin.onCreatedSession();
    }

    public static void onInitializedSession() {
        for (IUIView plugin : plugins.keySet()) plugin.onInitializedSession();
    }

    public static void onSignedSession() {
        for (IUIView plugin : plugins.keySet()) plugin.onSignedSession();
    }

    public static void onUpdatedSession(int status) {
        for (IUIView plugin : plugins.keySet()) plugin.onUpdatedSession(status);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IUIView plugin : plugins.keySet()) plugin.onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IUIView plugin : plugins.keySet()) plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onPause() {
        for (IUIView plugin : plugins.keySet()) plugin.onPause();
    }

    public static void onResume() {
        for (IUIView plugin : plugins.keySet()) plugin.onResume();
    }

    public static void onStop() {
        for (IUIView plugin : plugins.keySet()) plugin.onStop();
    }

    public static void onDestroy() {
        for (IUIView plugin : plugins.keySet()) plugin.onDestroy();
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        for (IUIView plugin : plugins.keySet()) plugin.onConfigurationChanged(newConfig);
    }
}
