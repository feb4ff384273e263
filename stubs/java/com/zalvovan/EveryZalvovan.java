// Stand-in for the platform's own social channel: the signed-in stand-in user's profile and friends.
package com.zalvovan;

import java.util.List;

import org.json.JSONObject;

public class EveryZalvovan {
    public static class EveryZalvovanProfile {
        private final String playerID;
        private final String everyZalvovanID;
        private final String nickname;
        private final String statusMessage;
        private final String profileImageURL;
        private final String profileThumbnailImageURL;

        public EveryZalvovanProfile(String playerID, String everyZalvovanID, String nickname, String statusMessage, String profileImageURL, String profileThumbnailImageURL) {
            this.playerID = playerID;
            this.everyZalvovanID = everyZalvovanID;
            this.nickname = nickname;
            this.statusMessage = statusMessage;
            this.profileImageURL = profileImageURL;
            this.profileThumbnailImageURL = profileThumbnailImageURL;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getEveryZalvovanID() {
            return everyZalvovanID;
        }

        public String getNickname() {
            return nickname;
        }

        public String getStatusMessage() {
            return statusMessage;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public String getProfileThumbnailImageURL() {
            return profileThumbnailImageURL;
        }
    }

    public interface RequestMyProfileListener {
        void onReceived(Result result, EveryZalvovanProfile profile);
    }

    public interface RequestFriendsListener {
        void onReceived(Result result, List<EveryZalvovanProfile> registeredFriends, List<EveryZalvovanProfile> unregisteredFriends);
    }

    public static void requestMyProfile(RequestMyProfileListener listener) {
        Result failure = StandInUser.check();
        EveryZalvovanProfile profile = failure == null ? new EveryZalvovanProfile(StandInUser.playerID(), StandInUser.playerID(), StandInUser.nickname(), "", "", "") : null;
        StandInUser.post(() -> listener.onReceived(StandInUser.or(failure), profile));
    }

    public static void requestFriends(RequestFriendsListener listener) {
        Result failure = StandInUser.check();
        List<EveryZalvovanProfile> registered = failure == null ? StandInUser.friends("everyzalvovan_friends", "registeredFriends", EveryZalvovan::profile) : null;
        List<EveryZalvovanProfile> unregistered = failure == null ? StandInUser.friends("everyzalvovan_friends", "unregisteredFriends", EveryZalvovan::profile) : null;
        StandInUser.post(() -> listener.onReceived(StandInUser.or(failure), registered, unregistered));
    }

    private static EveryZalvovanProfile profile(JSONObject friend) {
        return new EveryZalvovanProfile(friend.optString("playerID", null), friend.optString("everyZalvovanID", null), friend.optString("nickname", null),
                friend.optString("statusMessage", null), friend.optString("profileImageURL", null), friend.optString("profileThumbnailImageURL", null));
    }
}
