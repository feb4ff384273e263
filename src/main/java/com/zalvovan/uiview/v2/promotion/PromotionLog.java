/*
 * Gives each promotion event a fixed name and passes its fields to ZalvovanLog.write as
 * alternating key and value arguments. closePopupView goes to ZalvovanLog's own method instead.
 */
package com.zalvovan.uiview.v2.promotion;

import android.content.Context;

import com.zalvovan.log.ZalvovanLog;

/** The promotion plug-in's events, written to the SDK's event log. */
public class PromotionLog {

    public static void sendNewVersion(String plugin, String version, String gameCode) {
        ZalvovanLog.write("newVersion", "plugin", plugin, "version", version, "gameCode", gameCode);
    }

    public static void showPopupView() {
        ZalvovanLog.write("showPopupView");
    }

    public static void clickPopupView(int location, int seq, int csId, long hId, long sId) {
        ZalvovanLog.write("clickPopupView", "location", location, "seq", seq, "csId", csId, "hId", hId, "sId", sId);
    }

    public static void closePopupView(int location, int seq, int csId, long hId, long sId) {
        ZalvovanLog.closePopupView(location, seq, csId, hId, sId);
    }

    /**
     * context is not passed on; the event carries only the ad key, the target game and the player.
     */
    public static void impression(Context context, int adKey, String targetGameCode, String playerId) {
        ZalvovanLog.write("impression", "adKey", adKey, "targetGameCode", targetGameCode, "playerId", playerId);
    }
}
