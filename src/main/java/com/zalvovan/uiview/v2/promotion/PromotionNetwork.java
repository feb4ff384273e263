/*
 * Builds each request's parameter map and hands it to a new HttpAsyncTask, whose listener is
 * called back on the main thread. The list request goes as a GET query and the click goes as a
 * POST form.
 */
package com.zalvovan.uiview.v2.promotion;

import android.content.Context;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

/** The promotion plug-in's requests: the promotion list of a player, and cross-promotion clicks. */
public class PromotionNetwork {

    /** What a cross-promotion click reports. */
    public static class AttributionData {
        public int adKey;
        public String deviceKey;
        public String gameCode;
        public String platformAdId;
        public String channelUserId;
    }

    public static void requestPromotionViewInfo(Context context, String url, String playerId,
                                                HttpAsyncTask.HttpAsyncTaskListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        // The game code comes from ConfigurationImpl, not from the caller.
        params.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        params.put("playerId", playerId);
        // A null playerId or game code is left out of the query by HttpAsyncTask.
        new HttpAsyncTask(url, "GET").execute(params, listener);
    }

    public static void appClick(String url, AttributionData data, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        // adKey is always sent, because its int is turned into text; the string fields below are
        // left out of the form when they are null.
        params.put("adKey", String.valueOf(data.adKey));
        params.put("deviceKey", data.deviceKey);
        params.put("gameCode", data.gameCode);
        params.put("platformAdId", data.platformAdId);
        params.put("channelUserId", data.channelUserId);
        new HttpAsyncTask(url, "POST").execute(params, listener);
    }
}
