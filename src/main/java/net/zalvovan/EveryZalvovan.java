/*
 * Offers static calls that request the current user's profile and friend lists from
 * com.zalvovan.EveryZalvovan and convert each reply into this package's types before handing it to
 * the caller's listener. EveryZalvovanProfile is the plain data holder used for those replies,
 * buildable empty, from a JSON object or from the library's profile type. Both requests run
 * through a library listener, so results arrive in its onReceived callback rather than as return
 * values.
 */
package net.zalvovan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class EveryZalvovan {
	
	private static final String TAG = "EveryZalvovan";
	
	public static class EveryZalvovanProfile {

		private String playerID;
		private String everyZalvovanID;
		private String nickname;
		private String profileImageURL;
		private String profileThumbnailImageURL;
		private String statusMessage;

		public EveryZalvovanProfile() {

		}

		/**
		 * A null JSON leaves every field null. Absent keys do not stay null, since optString
		 * yields an empty string for them. The JSON keys differ from the field names: cn fills
		 * everyZalvovanID and introduceText fills statusMessage. playerID is never read from JSON.
		 */
		public EveryZalvovanProfile(JSONObject json) {
			if (json == null) {
				return;
			}
			
			Log.v(TAG, "json = " + json);

			everyZalvovanID = json.optString("cn");
			nickname = json.optString("nickname");
			statusMessage = json.optString("introduceText");
			profileImageURL = json.optString("profileImage");
			profileThumbnailImageURL = json.optString("profileThumbnailImage");
		}
		
		/**
		 * Copies all six fields; a null source gives a profile whose fields are all null.
		 */
		public EveryZalvovanProfile(com.zalvovan.EveryZalvovan.EveryZalvovanProfile profile) {
			if (profile == null) {
				return;
			}
			
			playerID = profile.getPlayerID();
			everyZalvovanID = profile.getEveryZalvovanID();
			nickname = profile.getNickname();
			statusMessage = profile.getStatusMessage();
			profileImageURL = profile.getProfileImageURL();
			profileThumbnailImageURL = profile.getProfileThumbnailImageURL();
		}

		public void setPlayerID(String playerID) {
			this.playerID = playerID;
		}

		public String getPlayerID() {
			return playerID;
		}

		public void setEveryZalvovanID(String id) {
			this.everyZalvovanID = id;
		}

		public String getEveryZalvovanID() {
			return everyZalvovanID;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getNickname() {
			return nickname;
		}

		public void setProfileImageURL(String url) {
			this.profileImageURL = url;
		}

		public String getProfileImageURL() {
			return profileImageURL;
		}

		public void setProfileThumbnailImageURL(String url) {
			this.profileThumbnailImageURL = url;
		}

		public String getProfileThumbnailImageURL() {
			return profileThumbnailImageURL;
		}

		public void setStatusMessage(String message) {
			this.statusMessage = message;
		}

		public String getStatusMessage() {
			return statusMessage;
		}

		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("EveryZalvovanProfile{");
			buf.append("playerID=").append(playerID);
			buf.append(",everyZalvovanID=").append(everyZalvovanID);
			buf.append(",nickname=").append(nickname);
			buf.append(",profileImageURL=").append(profileImageURL);
			buf.append(",profileThumbnailImageURL=").append(profileThumbnailImageURL);
			buf.append(",statusMessage=").append(statusMessage);
			buf.append("}");
			return buf.toString();
		}
	}

	public static void requestMyProfile(final RequestMyProfileListener listener) {
		
		com.zalvovan.EveryZalvovan.requestMyProfile(new com.zalvovan.EveryZalvovan.RequestMyProfileListener() {
			@Override
			public void onReceived(com.zalvovan.Result result, com.zalvovan.EveryZalvovan.EveryZalvovanProfile profile) {
				
				// With no listener the reply is dropped. A null library profile still produces a
				// non-null EveryZalvovanProfile with every field null, so callers cannot test the
				// profile itself for null.
				if (null != listener) {
					listener.onReceived(new Result(result), new EveryZalvovanProfile(profile));
				}
			}
		});
	}

	public static void requestFriends(final RequestFriendsListener listener) {
		
		com.zalvovan.EveryZalvovan.requestFriends(new com.zalvovan.EveryZalvovan.RequestFriendsListener() {
			@Override
			public void onReceived(com.zalvovan.Result result, List<com.zalvovan.EveryZalvovan.EveryZalvovanProfile> registeredFriends, 
								   List<com.zalvovan.EveryZalvovan.EveryZalvovanProfile> unregisteredFriends) {
				
				// New lists are always built, so a null list from the library reaches the listener
				// as an empty list; converted profiles keep the library's order.
				if (null != listener) {
					List<EveryZalvovanProfile> registeredProfiles = new ArrayList<EveryZalvovanProfile>();
					List<EveryZalvovanProfile> unregisteredProfiles = new ArrayList<EveryZalvovanProfile>();
					
					if (registeredFriends != null) {
						for (com.zalvovan.EveryZalvovan.EveryZalvovanProfile profile : registeredFriends) {
							registeredProfiles.add(new EveryZalvovanProfile(profile));
						}
					}
					
					if (unregisteredFriends != null) {
						for (com.zalvovan.EveryZalvovan.EveryZalvovanProfile profile : unregisteredFriends) {
							unregisteredProfiles.add(new EveryZalvovanProfile(profile));
						}
					}
					
					listener.onReceived(new Result(result), registeredProfiles, unregisteredProfiles);
				}
			}
		});
	}

	/**
	 * Callback interfaces, one per request, receiving this package's Result and profile types.
	 */
	public static interface RequestMyProfileListener {
		public void onReceived(Result result, EveryZalvovanProfile profile);
	}
	
	public static interface RequestFriendsListener {
		public void onReceived(Result result, List<EveryZalvovanProfile> registeredFriends, List<EveryZalvovanProfile> unregisteredFriends);
	}
}
