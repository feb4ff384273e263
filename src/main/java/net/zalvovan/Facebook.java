/*
 * Gives static Facebook calls that forward each request to com.zalvovan.Facebook and convert the
 * reply for a listener of this package's own type. Profiles and profile lists are rebuilt as
 * FacebookProfile objects, null lists become empty, and every Result is wrapped in this package's
 * Result; request ID lists pass through unchanged. In every method a null listener means the reply
 * is silently dropped. FacebookProfile derives its picture URLs from facebookID with a format
 * template, so only the ID needs to be stored.
 */
package net.zalvovan;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Facebook {
	
	private static final String TAG = "Facebook";
	
	public static class FacebookProfile {
		/**
		 * Format template with two %s slots, filled first with the Facebook ID and then with the
		 * LARGE or SMALL size word.
		 */
		private final String facebookPictureUrl = "https://graph.facebook.com/%s/picture?type=%s";
		private final String LARGE = "large";
		private final String SMALL = "small";

		private String playerID;
		private String facebookID;
		private String name;
		private String profileImageURL;
		private String profileThumbnailImageURL;

		
		/**
		 * Starts the three identity fields as empty strings rather than null, so
		 * getProfileImageURL(boolean) returns null for a fresh profile until an ID is set.
		 */
		public FacebookProfile() {
			playerID = new String();
			facebookID = new String();
			name = new String();
		}
		
		/**
		 * Copies only the player ID, Facebook ID and name; the image URLs stay null so the getters
		 * derive them from the copied ID. A null source leaves all fields null.
		 */
		public FacebookProfile(com.zalvovan.Facebook.FacebookProfile profile) {
			
			if (profile == null) {
				return;
			}
			
			this.playerID = profile.getPlayerID();
			this.facebookID = profile.getFacebookID();
			this.name = profile.getName();
		}

		public FacebookProfile(String playerID, String facebookID, String name) {
			this.playerID = playerID;
			this.facebookID = facebookID;
			this.name = name;
		}

		public void setPlayerID(String playerID) {
			this.playerID = playerID;
		}

		public String getPlayerID() {
			return playerID;
		}

		public void setFacebookID(String facebookID) {
			this.facebookID = facebookID;
		}

		public String getFacebookID() {
			return facebookID;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/**
		 * Builds the large URL on first call and keeps it, so a later setFacebookID does not
		 * change what this returns. With ID 42, the two slots become 42 and large.
		 */
		public String getProfileImageURL() {
			if (profileImageURL == null) {
				profileImageURL = String
						.format(facebookPictureUrl, facebookID, LARGE);
			}
			return profileImageURL;
		}

		/**
		 * Same caching as getProfileImageURL, but with SMALL in the size slot.
		 */
		public String getProfileThumbnailImageURL() {
			if (profileThumbnailImageURL == null) {
				profileThumbnailImageURL = String
						.format(facebookPictureUrl, facebookID, SMALL);
			}
			return profileThumbnailImageURL;
		}

		/**
		 * Unlike the no-argument getters, this never caches and returns null when facebookID is
		 * null or empty, so it always reflects the current ID.
		 */
		public String getProfileImageURL(boolean isSmall) {
			String url = null;

			if (TextUtils.isEmpty(facebookID)) {
				return null;
			}

			if (isSmall) {
				url = String.format(facebookPictureUrl, facebookID, SMALL);
			} else {
				url = String.format(facebookPictureUrl, facebookID, LARGE);
			}

			return url;
		}

		/**
		 * Calling the caching getters here fills both URL fields as a side effect of printing.
		 */
		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("FacebookProfile{");
			buf.append("playerID=").append(playerID);
			buf.append(",facebookID=").append(facebookID);
			buf.append(",name=").append(name);
			buf.append(",profileImageURL=").append(getProfileImageURL());
			buf.append(",profileThumbnailImageURL=").append(
					getProfileThumbnailImageURL());
			buf.append("}");
			return buf.toString();
		}
	}


	public static void requestMyProfile(final RequestMyProfileListener listener) {
		
		com.zalvovan.Facebook.requestMyProfile(new com.zalvovan.Facebook.RequestMyProfileListener() {
			@Override
			public void onReceived(com.zalvovan.Result result, com.zalvovan.Facebook.FacebookProfile profile) {
				
				// A null library profile still yields a non-null FacebookProfile, with all fields
				// null.
				if (null != listener) {
					listener.onReceived(new Result(result), new FacebookProfile(profile));
				}
			}
		});
	}

	public static void requestFriends(final RequestFriendsListener listener) {
		
		com.zalvovan.Facebook.requestFriends(new com.zalvovan.Facebook.RequestFriendsListener() {
			@Override
			public void onReceived(com.zalvovan.Result result, List<com.zalvovan.Facebook.FacebookProfile> profiles) {
				
				if (null != listener) {
					
					// requestInviters converts its list the same way; a null list arrives as an
					// empty one, and order is kept.
					List<FacebookProfile> facebookProfileList = new ArrayList<FacebookProfile>();
					if (profiles != null) {
						for (com.zalvovan.Facebook.FacebookProfile profile : profiles) {
							facebookProfileList.add(new FacebookProfile(profile));
						}
					}
					
					listener.onReceived(new Result(result), facebookProfileList);
				}
			}
		});
	}

	/**
	 * filters and message go to the library unchanged; the request IDs from the reply reach the
	 * listener as the same list object, not a copy.
	 */
	public static void inviteFriends(String filters,String message, final InviteFriendsListener listener) {
		
		com.zalvovan.Facebook.inviteFriends(filters, message, new com.zalvovan.Facebook.InviteFriendsListener() {
			@Override
			public void onInvite(com.zalvovan.Result result, List<String> requestIDs) {
				if (null != listener) {
					listener.onInvite(new Result(result), requestIDs);
				}
			}
		});
	}

	public static void requestInviters(final RequestInvitersListener listener) {
		
		com.zalvovan.Facebook.requestInviters(new com.zalvovan.Facebook.RequestInvitersListener() {
			@Override
			public void onReceived(com.zalvovan.Result result, List<com.zalvovan.Facebook.FacebookProfile> profiles) {

				if (null != listener) {
					List<FacebookProfile> facebookProfileList = new ArrayList<FacebookProfile>();
					if (profiles != null) {
						for (com.zalvovan.Facebook.FacebookProfile profile : profiles) {
							facebookProfileList.add(new FacebookProfile(profile));
						}
					}
					
					listener.onReceived(new Result(result), facebookProfileList);
				}
			}
		});
	}

	/**
	 * The ID list is passed to the library as given; only the Result is converted in the reply.
	 */
	public static void deleteInviters(List<String> requestIDs, final DeleteInvitersListener listener) {
		
		com.zalvovan.Facebook.deleteInviters(requestIDs, new com.zalvovan.Facebook.DeleteInvitersListener() {
			@Override
			public void onDelete(com.zalvovan.Result result) {
				if (null != listener) {
					listener.onDelete(new Result(result));
				}
			}
		});
	}

	public static void postPhoto(String message, Bitmap bitmap, final PostPhotoListener listener) {
		
		com.zalvovan.Facebook.postPhoto(message, bitmap, new com.zalvovan.Facebook.PostPhotoListener() {
			@Override
			public void onPost(com.zalvovan.Result result) {
				if (null != listener) {
					listener.onPost(new Result(result));
				}
			}
		});
	}

	/**
	 * This overload takes a map of actions; the one below takes a single action link instead, and
	 * both convert only the Result.
	 */
	public static void postStatusUpdate(String link, String picture, String name, String caption, String description, Map<String, String> actions,
										final PostStatusUpdateListener listener) {
		
		com.zalvovan.Facebook.postStatusUpdate(link, picture, name, caption, description, actions, new com.zalvovan.Facebook.PostStatusUpdateListener() {
			@Override
			public void onPost(com.zalvovan.Result result) {
				if (null != listener) {
					listener.onPost(new Result(result));
				}
			}
		});
	}

    public static void postStatusUpdate(String link, String picture, String name, String caption,
            String description, String actionLink, final PostStatusUpdateListener listener) {

        com.zalvovan.Facebook.postStatusUpdate(link, picture, name, caption, description, actionLink,
                new com.zalvovan.Facebook.PostStatusUpdateListener() {
                    @Override
                    public void onPost(com.zalvovan.Result result) {
                        if (null != listener) {
                            listener.onPost(new Result(result));
                        }
                    }
                });
    }

	public static List<String> facebookPermissions;

	/**
	 * Passes the list straight to com.zalvovan.Facebook.addPermissions; nothing is stored in this
	 * class.
	 */
	public static void addPermissions(List<String> permissions) {
		com.zalvovan.Facebook.addPermissions(permissions);
    }

	public static interface RequestMyProfileListener {
		public void onReceived(Result result, FacebookProfile profile);
	}

	public static interface RequestFriendsListener {
		public void onReceived(Result result, List<FacebookProfile> profiles);
	}
	
	public static interface InviteFriendsListener {
		public void onInvite(Result result, List<String> requestIDs);
	}

	public static interface RequestInvitersListener {
		public void onReceived(Result result, List<FacebookProfile> profiles);
	}
	
	public static interface DeleteInvitersListener {
		public void onDelete(Result result);
	}
	
	public static interface PostPhotoListener {
		public void onPost(Result result);
	}

	public static interface PostStatusUpdateListener {
		public void onPost(Result result);
	}
}
