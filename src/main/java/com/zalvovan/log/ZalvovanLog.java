/*
 * Formats SDK events into single log lines. The named helpers pass fixed keys to write, which
 * joins the pairs and hands the line to com.zalvovan.Log, so nothing appears unless useLog is on.
 */
package com.zalvovan.log;

import com.zalvovan.Log;

/**
 * The SDK's event log: one line per event, its name and its values.
 */
public class ZalvovanLog {
    private static final String TAG = "ZalvovanLog";

    public static void getMyProfile(String channelCode) {
        write("getMyProfile", "channelCode", channelCode);
    }

    public static void getBuddyList(int gameFriendCount, int friendCount, String channelCode) {
        write("getBuddyList", "gameFriends", gameFriendCount, "friends", friendCount, "channelCode", channelCode);
    }

    public static void postStory(String channelCode) {
        write("postStory", "channelCode", channelCode);
    }

    public static void disconnectToChannel(String channelCode, String channelUserID) {
        write("disconnectToChannel", "channelCode", channelCode, "channelUserID", channelUserID);
    }

    public static void closePopupView(int location, int seq, int csId, long hId, long sId) {
        write("closePopupView", "location", location, "seq", seq, "csId", csId, "hId", hId, "sId", sId);
    }

    /** Writes "event key=value, key=value" for the given key and value pairs. */
    public static void write(String event, Object... keysAndValues) {
        StringBuilder line = new StringBuilder(event);
        // Steps two at a time and stops when no value follows, so a trailing key with no value is
        // dropped; e.g. write("postStory", "channelCode", "K") gives "postStory channelCode=K".
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            // Each key and value is appended in its string form, so numbers print as digits and
            // null prints as "null".
            line.append(0 == i ? " " : ", ").append(keysAndValues[i]).append('=').append(keysAndValues[i + 1]);
        }
        Log.i(TAG, line.toString());
    }
}
