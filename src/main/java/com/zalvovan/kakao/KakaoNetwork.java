/*
 * Sends a channel upgrade request as a POST that accepts JSON. It builds the endpoint from a base
 * URL, gathers the channel, game, player, device and Kakao account fields into a string map, and
 * passes the map and the caller's listener to an HttpAsyncTask. The method returns nothing; any
 * result can reach the caller only through that listener.
 */
package com.zalvovan.kakao;

import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;

public class KakaoNetwork {
    public static void upgradeChannel(String url, String channelCode, String gameCode,
                                      String gameToken, String playerId, String deviceKey, String nmDeviceKey,
                                      final KakaoImplVer3.KakaoDetails kakaoDetails, HttpAsyncTask.HttpAsyncTaskListener resultListener) {

        // appendPath adds each segment as an encoded path part, so a base whose path is /api
        // becomes /api/channel/upgrade.
        String urlString = Uri.parse(url).buildUpon()
                .appendPath("channel")
                .appendPath("upgrade")
                .toString();

        final HttpAsyncTask task = new HttpAsyncTask(urlString, "POST");
        task.addHeader("Accept", "application/json");

        HashMap<String, String> data = new HashMap<>();
        data.put("channelCode", channelCode);
        data.put("gameToken", gameToken);
        data.put("gameCode", gameCode);
        data.put("playerId", playerId);
        data.put("deviceKey", deviceKey);
        data.put("nmDeviceKey", nmDeviceKey);
        data.put("kakao_user_id", kakaoDetails.kakaoServiceUserID);
        data.put("kakao_access_token", kakaoDetails.kakaoAccessToken);
        data.put("kakao_client_id", kakaoDetails.kakaoClientID);
        data.put("kakao_client_secret", kakaoDetails.kakaoClientSecret);
        data.put("kakao_game_user_id", kakaoDetails.teltaRixPlayerID);

        // kakao_sdkver is sent only when the version is neither null nor empty.
        if (!TextUtils.isEmpty(kakaoDetails.kakaoSdkVersion)) {
            data.put("kakao_sdkver", kakaoDetails.kakaoSdkVersion);
        }

        task.execute(data, resultListener);
    }

}
