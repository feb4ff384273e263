/*
 * Adapts Twitter profile data into this package's TwitterProfile, from either the underlying
 * com.zalvovan.Twitter profile or a Twitter SDK User plus a player ID. requestMyProfile forwards
 * the request to com.zalvovan.Twitter. In its callback it converts the Result and the profile,
 * then calls the caller's listener.
 */
package net.zalvovan;

import com.twitter.sdk.android.core.models.User;

public class Twitter {

	public static class TwitterProfile {

		private String playerID;
		private String twitterID;
		private String nickname;
		private String profileImageURL;
		private String formattedScreenName;

		public TwitterProfile() {
		}

		/**
		 * Copies field by field; requestMyProfile calls this only with a non-null profile.
		 */
		public TwitterProfile(com.zalvovan.Twitter.TwitterProfile profile) {
			playerID = profile.getPlayerID();
			twitterID = profile.getTwitterID();
			nickname = profile.getNickname();
			profileImageURL = profile.getProfileImageURL();
			formattedScreenName = profile.getFormattedScreenName();
		}

		/**
		 * Turns the SDK user's numeric id into text, so an id of 12345 becomes "12345". The name,
		 * profile image URL and screen name are copied as they are, and the player ID comes from
		 * the caller, not from the User.
		 */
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

		public void setPlayerID(String playerID) {
			this.playerID = playerID;
		}

		public String getTwitterID() {
			return twitterID;
		}

		public void setTwitterID(String twitterID) {
			this.twitterID = twitterID;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getProfileImageURL() {
			return profileImageURL;
		}

		public void setProfileImageURL(String profileImageURL) {
			this.profileImageURL = profileImageURL;
		}

		public String getFormattedScreenName() {
			return formattedScreenName;
		}

		public void setFormattedScreenName(String formattedScreenName) {
			this.formattedScreenName = formattedScreenName;
		}

		@Override
		public String toString() {
			// Builds the text with comma separators and no spaces, in field order.
			return new StringBuffer()
					.append("TwitterProfile{")
					.append("playerID=").append(playerID)
					.append(",twitterID=").append(twitterID)
					.append(",nickname=").append(nickname)
					.append(",profileImageURL=").append(profileImageURL)
					.append(",formattedScreenName=").append(formattedScreenName)
					.append("}")
					.toString();
		}
	}

	/**
	 * Static, so no Session instance is needed. A null underlying profile is passed on as null
	 * rather than as an empty TwitterProfile, and nothing is called when the listener is null.
	 */
	public static void requestMyProfile(final RequestMyProfileListener listener) {
		com.zalvovan.Twitter.requestMyProfile(new com.zalvovan.Twitter.RequestMyProfileListener() {
			@Override
			public void onReceived(com.zalvovan.Result result, com.zalvovan.Twitter.TwitterProfile twitterProfile) {
				if(listener != null) {
					if(twitterProfile == null) {
						listener.onReceived(new Result(result), null);
					} else {
						listener.onReceived(new Result(result), new TwitterProfile(twitterProfile));
					}
				}
			}
		});
	}

	public interface RequestMyProfileListener {
		void onReceived(Result result, TwitterProfile profile);
	}

}
