/*
 * Writes Kakao events through ZalvovanLog.write; e.g. sendNewVersion("p", "1", "g") gives
 * "newVersion plugin=p, version=1, gameCode=g".
 */
package com.zalvovan.kakao;

import com.zalvovan.log.ZalvovanLog;

/**
 * The Kakao plug-ins' events, written to the SDK's event log.
 */
public class KakaoLog {
    public static void sendNewVersion(String plugin, String version, String gameCode) {
        ZalvovanLog.write("newVersion", "plugin", plugin, "version", version, "gameCode", gameCode);
    }

    public static void sendMessage(String channelCode, String receiverID, String executeUrl) {
        ZalvovanLog.write("sendMessage", "channelCode", channelCode, "receiverID", receiverID, "executeUrl", executeUrl);
    }
}
