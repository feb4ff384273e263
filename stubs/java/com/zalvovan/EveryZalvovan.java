// Stand-in for the platform's own social channel: the signed-in stand-in user's profile and friends.
package com.zalvovan;

import java.util.ArrayList;
import java.util.List;

public class EveryZalvovan {
    /** The stand-in user's friends who play, and those who do not: none, unless added (the tests do). */
    public static final List<EveryZalvovanProfile> REGISTERED_FRIENDS = new ArrayList<EveryZalvovanProfile>();
    public static final List<EveryZalvovanProfile> UNREGISTERED_FRIENDS = new ArrayList<EveryZalvovanProfile>();

    public static class EveryZalvovanProfile {
        private final String everyZalvovanID;
        private final String nickname;
        private final String statusMessage;
        private final String profileImageURL;
        private final String profileThumbnailImageURL;

        public EveryZalvovanProfile(String everyZalvovanID, String nickname, String statusMessage, String profileImageURL, String profileThumbnailImageURL) {
            this.everyZalvovanID = everyZalvovanID;
            this.nickname = nickname;
            this.statusMessage = statusMessage;
            this.profileImageURL = profileImageURL;
            this.profileThumbnailImageURL = profileThumbnailImageURL;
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
        EveryZalvovanProfile profile = failure == null ? new EveryZalvovanProfile(StandInUser.playerID(), StandInUser.nickname(), "", "", "") : null;
        StandInUser.post(() -> listener.onReceived(StandInUser.or(failure), profile));
    }

    public static void requestFriends(RequestFriendsListener listener) {
        Result failure = StandInUser.check();
        List<EveryZalvovanProfile> registered = failure == null ? new ArrayList<EveryZalvovanProfile>(REGISTERED_FRIENDS) : null;
        List<EveryZalvovanProfile> unregistered = failure == null ? new ArrayList<EveryZalvovanProfile>(UNREGISTERED_FRIENDS) : null;
        StandInUser.post(() -> listener.onReceived(StandInUser.or(failure), registered, unregistered));
    }
}
