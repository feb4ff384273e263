// Stand-in for the platform's Google Plus channel: the signed-in stand-in user's profile and friends, and a client that exists while a session does.
package com.zalvovan;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

import org.json.JSONObject;

public class GooglePlus {
    private static boolean addPlusScope;
    private static GoogleApiClient client;

    public static class GooglePlusProfile {
        private final String playerID;
        private final String googlePlusID;
        private final String nickname;
        private final String profileImageURL;

        public GooglePlusProfile(String playerID, String googlePlusID, String nickname, String profileImageURL) {
            this.playerID = playerID;
            this.googlePlusID = googlePlusID;
            this.nickname = nickname;
            this.profileImageURL = profileImageURL;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getGooglePlusID() {
            return googlePlusID;
        }

        public String getNickname() {
            return nickname;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }
    }

    public interface RequestMyProfileListener {
        void onReceived(Result result, GooglePlusProfile profile);
    }

    public interface RequestFriendsListener {
        void onReceived(Result result, List<GooglePlusProfile> profiles, List<GooglePlusProfile> otherProfiles);
    }

    public static void setAddPlusScope(boolean add) {
        addPlusScope = add;
    }

    public static void requestMyProfile(RequestMyProfileListener listener) {
        Result failure = StandInUser.check();
        String playerID = failure == null ? StandInUser.playerID() : null;
        GooglePlusProfile profile = failure == null ? new GooglePlusProfile(playerID, "g" + playerID, StandInUser.nickname(), "") : null;
        StandInUser.post(() -> listener.onReceived(StandInUser.or(failure), profile));
    }

    public static void requestFriends(RequestFriendsListener listener) {
        Result failure = StandInUser.check();
        List<GooglePlusProfile> friends = failure == null ? StandInUser.friends("googleplus_friends", "friends", GooglePlus::profile) : null;
        List<GooglePlusProfile> others = failure == null ? StandInUser.friends("googleplus_friends", "otherFriends", GooglePlus::profile) : null;
        StandInUser.post(() -> listener.onReceived(StandInUser.or(failure), friends, others));
    }

    private static GooglePlusProfile profile(JSONObject friend) {
        return new GooglePlusProfile(friend.optString("playerID", null), friend.optString("googlePlusID", null),
                friend.optString("nickname", null), friend.optString("profileImageURL", null));
    }

    /** What the client connected with: whether the plus scope was asked for. Null without a session. */
    public static Bundle getConnectionHint() {
        if (getGoogleAPIClient() == null) {
            return null;
        }
        Bundle hint = new Bundle();
        hint.putBoolean("plusScope", addPlusScope);
        return hint;
    }

    /** One client, made when first asked for while a session exists; null before. */
    public static GoogleApiClient getGoogleAPIClient() {
        if (client == null && Session.getInstance() != null) {
            client = new GoogleApiClient();
        }
        return client;
    }
}
