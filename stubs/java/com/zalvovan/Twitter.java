// Stand-in for the platform's Twitter channel: the profile of the signed-in stand-in user, made from a stand-in Twitter User.
package com.zalvovan;

import com.twitter.sdk.android.core.models.User;

public class Twitter {

    public static class TwitterProfile {
        private final String playerID;
        private final String twitterID;
        private final String nickname;
        private final String profileImageURL;
        private final String formattedScreenName;

        public TwitterProfile(User user, String playerID) {
            this.playerID = playerID;
            twitterID = String.valueOf(user.id);
            nickname = user.name;
            profileImageURL = user.profileImageUrl;
            formattedScreenName = user.screenName;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getTwitterID() {
            return twitterID;
        }

        public String getNickname() {
            return nickname;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public String getFormattedScreenName() {
            return formattedScreenName;
        }
    }

    public interface RequestMyProfileListener {
        void onReceived(Result result, TwitterProfile profile);
    }

    public static void requestMyProfile(RequestMyProfileListener listener) {
        Result failure = StandInUser.check();
        String playerID = failure == null ? StandInUser.playerID() : null;
        TwitterProfile profile = failure == null
                ? new TwitterProfile(new User(playerID.hashCode() & 0xffffffffL, StandInUser.nickname(), "", "player" + playerID), playerID) : null;
        StandInUser.post(() -> listener.onReceived(StandInUser.or(failure), profile));
    }
}
