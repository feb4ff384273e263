/*
 * Connects the game's account system to an external game SDK whose classes live under
 * com.teltarix, acting as one IChannel plug-in reached through a lazily built singleton. Most
 * entry points first check that the SDK marker class loads and that ActivityManager holds an
 * Activity, then report any failure to the caller's listener with its own negative code. signIn
 * and autoSignIn start a KGSession, read the current player ID, access token and IdP profile, and
 * pass them through updateKakaoUserID so the auth server can register the player. Only after that
 * succeeds are the ID and token stored through ChannelDataManager. setChannel later reads those
 * stored values back and sends them, with the app ID and secret parsed from an XML asset into a
 * shared map, to ChannelNetwork.
 */
package com.zalvovan.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.teltarix.KGIdpProfile;
import com.teltarix.KGKakaoProfile;
import com.teltarix.KGLocalPlayer;
import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.teltarix.KGSession;
import com.teltarix.KGSessionForCustomUI;
import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.auth.ChannelNetwork;
import com.zalvovan.base.PlatformDetails;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class KakaoImplVer3 implements IChannel {
	/**
	 * The fully qualified class name is the log tag for both com.zalvovan.Log and
	 * android.util.Log.
	 */
	private static final String TAG = KakaoImplVer3.class.getName();

	/**
	 * Name of a class whose presence on the classpath is taken as proof that the SDK is bundled;
	 * the entry points check it through Utils.containsClass, so that KG classes are only reached
	 * when it loads.
	 */
	private static final String PACKAGE_NAME = "com.teltarix.KGSession";

	/**
	 * Plug-in version string. It is logged at construction, and isNewVersion compares it with the
	 * stored value to decide whether KakaoLog.sendNewVersion runs.
	 */
	private static final String VERSION = "4.8.0.1.3";

	/**
	 * Returns true only when the marker class loads, an Activity is available and all three
	 * settings are non-empty: appId and appSecret from the XML asset, and the app key from
	 * manifest meta-data. The first missing item is logged and ends the check, so later items are
	 * not read.
	 */
	@Override
	public boolean checkConfiguration() {
		if (!Utils.containsClass(PACKAGE_NAME)) {
			com.zalvovan.Log.i(TAG, "Not found Kakao v3 SDK");
			return false;
		}

		Activity activity = ActivityManager.getInstance().getActivity();
		
		if (activity == null) {
			com.zalvovan.Log.i(TAG, "Activity is null");
			return false;
		}

		// The first lookup parses the asset and caches every configuration entry it finds, so the
		// appSecret lookup below is normally served from the map.
		String kakaoAppIdValue = getKakaoSdkConfiguration(activity, KEY_APP_ID);
		if (TextUtils.isEmpty(kakaoAppIdValue)) {
			com.zalvovan.Log.i(TAG, "appId is null or empty");
			return false;
		}

		String kakaoAppSecretValue = getKakaoSdkConfiguration(activity, KEY_APP_SECRET);
		if (TextUtils.isEmpty(kakaoAppSecretValue)) {
			com.zalvovan.Log.i(TAG, "appSecret is null or empty");
			return false;
		}

		String kakaoAppKey = Utils.getMetaDataString(activity.getApplicationContext(), KAKAO_APP_KEY);
		com.zalvovan.Log.v(TAG, "kakaoAppKey " + kakaoAppKey);
		if (TextUtils.isEmpty(kakaoAppKey)) {
			com.zalvovan.Log.w(TAG, KAKAO_APP_KEY + "is null or empty");
			return false;
		}
		
		return true;
	}

	/**
	 * Checks only the same prerequisites as the other entry points; once they pass, nothing is
	 * printed.
	 */
	@Override
	public void print() {
		if (!Utils.containsClass(PACKAGE_NAME)) {
			com.zalvovan.Log.i(TAG, "Not found Kakao v3 SDK");
			return;
		}

		Activity activity = ActivityManager.getInstance().getActivity();
		
		if (activity == null) {
			com.zalvovan.Log.e(TAG, "Kakao v3 SDK print failure: Activity is null");
			return;
		}

		
	}

	/**
	 * Performs only the prerequisite checks; the SDK session itself is started later by
	 * KGSession.start in signIn or autoSignIn.
	 */
	@Override
	public void initialize() {
		if (!Utils.containsClass(PACKAGE_NAME)) {
			com.zalvovan.Log.i(TAG, "Kakao SDK initialize failure: Not found Kakao v3 SDK");
			return;
		}

		Activity activity = ActivityManager.getInstance().getActivity();
		
		if (activity == null) {
			com.zalvovan.Log.e(TAG, "Kakao SDK initialize failure: Activity is null");
			return;
		}

		
	}

	/**
	 * Interactive sign-in. Every path ends either by calling connectToChannelListener, when it is
	 * non-null, with an error Result and an empty list, or by handing the listener to
	 * ChannelManager.requestPlayerInfoByChannelID. Each failure point has its own code: -1301101
	 * to -1301103 come from the already-logged-in branch and -1301104 to -1301106 from the login
	 * branch, so a report shows which path failed.
	 */
	@Override
	public void signIn(final Session.ConnectToChannelListener connectToChannelListener) {
		if (!Utils.containsClass(PACKAGE_NAME)) {
			com.zalvovan.Log.e(TAG, "Kakao SDK not found.");
			
			if (connectToChannelListener != null) {
				Result channelError = new Result(196611, -1301100, "Kakao SDK not found.");
				connectToChannelListener.onConnect(channelError, new ArrayList<>());
			}

			return;
		}
		
		final Activity activity = ActivityManager.getInstance().getActivity();
		
		if (activity == null) {
			com.zalvovan.Log.e(TAG, "Activity is null.");

			if (connectToChannelListener != null) {
				Result channelError = new Result(196610, -1301003, "Activity is null.");
				connectToChannelListener.onConnect(channelError, new ArrayList<>());
			}

			return;
		}

		// isNewVersion also records VERSION, so the version report goes out only when the stored
		// value differed from VERSION.
		if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
			KakaoLog.sendNewVersion("Kakao_v3", VERSION, ConfigurationImpl.getInstance().getGameCode());
		}
		
		// Results arrive through this callback. activity is final so the nested callbacks can
		// store the channel ID and token against it.
		KGSession.start(activity, new KGResultCallback<Void>() {
			
			@Override
			public void onResult(KGResult<Void> result) {				
				if (result.isSuccess()) {
					// An existing session skips login and reuses the current player; otherwise the
					// else branch clears the stored values and asks for a login.
					if (KGSession.isLoggedIn()) {
						String kakaoPlayerId = KGLocalPlayer.getCurrentPlayer().getPlayerId();
						String accessToken = KGSession.getAccessToken();
						final KGIdpProfile idpProfile = KGLocalPlayer.getCurrentPlayer().getIdpProfile();

						// The three checks run in order, so an empty player ID is reported even
						// when the token is also empty. The IdP check also rejects a profile from
						// any other IdP, and updateKakaoUserID depends on that when it casts to
						// KGKakaoProfile.
						if (TextUtils.isEmpty(kakaoPlayerId)) {
							com.zalvovan.Log.e(TAG, "Kakao playerId is empty.");

							if (connectToChannelListener != null) {
								Result channelError = new Result(196609, -1301101, "Kakao playerId is empty.");
								connectToChannelListener.onConnect(channelError, new ArrayList<>());
							}

							return;
						}

						if (TextUtils.isEmpty(accessToken)) {
							com.zalvovan.Log.e(TAG, "Kakao accessToken is empty.");

							if (connectToChannelListener != null) {
								Result channelError = new Result(196609, -1301102, "Kakao accessToken is empty.");
								connectToChannelListener.onConnect(channelError, new ArrayList<>());
							}

							return;
						}

						if (idpProfile == null || idpProfile.getIdpCode() != KGIdpProfile.KGIdpCode.Kakao) {
							com.zalvovan.Log.e(TAG, "Kakao idpProfile is null.");

							if (connectToChannelListener != null) {
								Result channelError = new Result(196609, -1301103, "Kakao idpProfile is null.");
								connectToChannelListener.onConnect(channelError, new ArrayList<>());
							}

							return;
						}

						// The player ID and token are persisted only after the server update
						// succeeds. On failure both are cleared, so setChannel later reads the
						// cleared values rather than an old pair.
						updateKakaoUserID(kakaoPlayerId , accessToken, idpProfile, new ChannelUpdateListener() {

							@Override
							public void onUpdate(Result result) {
								if (result.isSuccess()) {
									ChannelDataManager.setConnectedChannelID(activity, getName(), kakaoPlayerId);
									ChannelDataManager.setChannelToken(activity, getName(), accessToken);
									// Here the listener is passed on instead of being called
									// directly.
									ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), kakaoPlayerId, connectToChannelListener);
								} else {
									ChannelDataManager.setConnectedChannelID(activity, getName(), null);
									ChannelDataManager.setChannelToken(activity, getName(), null);

									if (connectToChannelListener != null) {
										connectToChannelListener.onConnect(result, new ArrayList<>());
									}
								}
							}
						});
					} else {
						ChannelDataManager.setConnectedChannelID(activity, getName(), null);
						// Stored values are cleared before login starts, which is why the
						// update-failure path in the login branch below does not clear them again.
						// The login is requested only for the KGIdpCode.Kakao IdP.
						ChannelDataManager.setChannelToken(activity, getName(), null);
						/*******************************************************
						 * login() : To log in with the Kakao IdP.
						 *******************************************************/
						KGSessionForCustomUI.login(activity, KGIdpProfile.KGIdpCode.Kakao, new KGResultCallback<Void>() {
							@Override
							public void onResult(final KGResult<Void> result) {
								// Player ID, token and profile are read from KGLocalPlayer and
								// KGSession only after login reports success.
								if (result.isSuccess()) {
									final String kakaoPlayerId = KGLocalPlayer.getCurrentPlayer().getPlayerId();
									final String accessToken = KGSession.getAccessToken();
									final KGIdpProfile idpProfile = KGLocalPlayer.getCurrentPlayer().getIdpProfile();

									if (TextUtils.isEmpty(kakaoPlayerId)) {
										com.zalvovan.Log.e(TAG, "Kakao playerId is empty.");

										if (connectToChannelListener != null) {
											Result channelError = new Result(196609, -1301104, "Kakao playerId is empty.");
											connectToChannelListener.onConnect(channelError, new ArrayList<>());
										}

										return;
									}

									if (TextUtils.isEmpty(accessToken)) {
										com.zalvovan.Log.e(TAG, "Kakao accessToken is empty.");

										if (connectToChannelListener != null) {
											Result channelError = new Result(196609, -1301105, "Kakao accessToken is empty.");
											connectToChannelListener.onConnect(channelError, new ArrayList<>());
										}

										return;
									}

									if (idpProfile == null || idpProfile.getIdpCode() != KGIdpProfile.KGIdpCode.Kakao) {
										com.zalvovan.Log.e(TAG, "Kakao idpProfile is null.");

										if (connectToChannelListener != null) {
											Result channelError = new Result(196609, -1301106, "Kakao idpProfile is null.");
											connectToChannelListener.onConnect(channelError, new ArrayList<>());
										}

										return;
									}

									updateKakaoUserID(kakaoPlayerId , accessToken, idpProfile, new ChannelUpdateListener() {

										@Override
										public void onUpdate(Result result) {
											if (result.isSuccess()) {
												ChannelDataManager.setConnectedChannelID(activity, getName(), kakaoPlayerId);
												ChannelDataManager.setChannelToken(activity, getName(), accessToken);
												ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), kakaoPlayerId, connectToChannelListener);
											} else {
												if (connectToChannelListener != null) {
													connectToChannelListener.onConnect(result, new ArrayList<>());
												}
											}
										}
									});
								} else {
										// Login failure mapping: 1001, 2001 and 2004 become status
										// 65539; 403 becomes 65537 with a warning log; 9001
										// becomes 131073 with the fixed message "User Cancelled";
										// any other code becomes 65537 with an error log. For
										// example, SDK code 403 with message m yields
										// Result("KAKAO_DOMAIN", 65537, 403, m). The SDK code is
										// always kept as the Result's code.
										if (result.getCode() == 1001
										|| result.getCode() == 2001
										|| result.getCode() == 2004) {
										com.zalvovan.Log.e(TAG, result.getMessage());

										if (connectToChannelListener != null) {
											Result channelError = new Result("KAKAO_DOMAIN", 65539, result.getCode(), result.getMessage());
											connectToChannelListener.onConnect(channelError, new ArrayList<>());
										}
									} else if (result.getCode() == 403) {
										com.zalvovan.Log.e(TAG, result.getMessage());

										if (connectToChannelListener != null) {
											Result channelError = new Result("KAKAO_DOMAIN", 65537, result.getCode(), result.getMessage());
											// The KakaoLogger call sits inside the null check, so
											// nothing reaches KakaoLogger when no listener was
											// given.
											KakaoLogger.w("[signIn-logIn] - "+channelError.toString(), KakaoLogger.WARNING_FORBIDDEN,  null);
											connectToChannelListener.onConnect(channelError, new ArrayList<>());
										}
									} else if (result.getCode() == 9001){
										com.zalvovan.Log.e(TAG, result.getMessage());

										if (connectToChannelListener != null) {
											Result channelError = new Result(131073, result.getCode(), "User Cancelled");
											connectToChannelListener.onConnect(channelError, new ArrayList<>());
										}
									} else {
										com.zalvovan.Log.e(TAG, result.getMessage());

										if (connectToChannelListener != null) {
											Result channelError = new Result("KAKAO_DOMAIN", 65537, result.getCode(), result.getMessage());
											KakaoLogger.e("[signIn-logIn] - "+channelError.toString(), KakaoLogger.ERROR_LOG_IN,  null);
											connectToChannelListener.onConnect(channelError, new ArrayList<>());
										}
									}
								}
							}
						});
					}
				} else {
					// Session-start failures in signIn single out only 1001, 2001 and 2004. Every
					// other code, 403 and 9001 included, takes the generic branch with status
					// 65537 and an error log.
					if (result.getCode() == 1001
									|| result.getCode() == 2001
					|| result.getCode() == 2004) {
						com.zalvovan.Log.e(TAG, result.getMessage());

						if (connectToChannelListener != null) {
							Result channelError = new Result("KAKAO_DOMAIN", 65539, result.getCode(), result.getMessage());
							connectToChannelListener.onConnect(channelError, new ArrayList<>());
						}
					} else {
						com.zalvovan.Log.e(TAG, result.getMessage());

						if (connectToChannelListener != null) {
							Result channelError = new Result("KAKAO_DOMAIN", 65537, result.getCode(), result.getMessage());
							KakaoLogger.e("[signIn-sessionStart] - "+channelError.toString(), KakaoLogger.ERROR_SESSION_START,  null);
							connectToChannelListener.onConnect(channelError, new ArrayList<>());
						}
					}
				}
			}
		});
	}

	/**
	 * Silent sign-in. It never calls login, so when no session exists it clears the stored values
	 * and reports -1302101. A successful path passes on the Result from updateKakaoUserID, which
	 * is Result(0, "Success") on both of its success routes. Every report carries getName() as the
	 * channel name.
	 */
	@Override
	public void autoSignIn(final Session.ChannelSignInListener channelSignInListener) {
		if (!Utils.containsClass(PACKAGE_NAME)) {
			com.zalvovan.Log.e(TAG, "Kakao SDK not found.");

			if (channelSignInListener != null) {
				Result channelError = new Result(196611, -1302100, "Kakao SDK not found.");
				channelSignInListener.onChannelSignIn(channelError, getName());
			}

			return;
		}

		final Activity activity = ActivityManager.getInstance().getActivity();

		if (activity == null) {
			com.zalvovan.Log.e(TAG, "Activity is null.");

			if (channelSignInListener != null) {
				Result channelError = new Result(196610, -1301003, "Activity is null.");
				channelSignInListener.onChannelSignIn(channelError, getName());
			}

			return;
		}
		
		if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
			KakaoLog.sendNewVersion("Kakao_v3", VERSION, ConfigurationImpl.getInstance().getGameCode());
		}

		KGSession.start(activity , new KGResultCallback<Void>() {
			@Override
			public void onResult(KGResult<Void> result) {				
				if (result.isSuccess()) {
					if (KGSession.isLoggedIn()) {
						final String kakaoPlayerId = KGLocalPlayer.getCurrentPlayer().getPlayerId();
						final String accessToken = KGSession.getAccessToken();
						final KGIdpProfile idpProfile = KGLocalPlayer.getCurrentPlayer().getIdpProfile();

						if (TextUtils.isEmpty(kakaoPlayerId)) {
							com.zalvovan.Log.e(TAG, "Kakao playerId is empty.");

							if (channelSignInListener != null) {
								Result channelError = new Result(196609, -1302102, "Kakao playerId is empty.");
								channelSignInListener.onChannelSignIn(channelError, getName());
							}

							return;
						}

						if (TextUtils.isEmpty(accessToken)) {
							com.zalvovan.Log.e(TAG, "Kakao accessToken is empty.");

							if (channelSignInListener != null) {
								Result channelError = new Result(196609, -1302103, "Kakao accessToken is empty.");
								channelSignInListener.onChannelSignIn(channelError, getName());
							}

							return;
						}

						// These are the same ordered checks as in signIn, with their own codes
						// -1302102 to -1302104. The IdP check again guards the KGKakaoProfile cast
						// inside updateKakaoUserID.
						if (idpProfile == null || idpProfile.getIdpCode() != KGIdpProfile.KGIdpCode.Kakao) {
							com.zalvovan.Log.e(TAG, "Kakao idpProfile is null.");

							if (channelSignInListener != null) {
								Result channelError = new Result(196609, -1302104, "Kakao idpProfile is null.");
								channelSignInListener.onChannelSignIn(channelError, getName());
							}

							return;
						}

						updateKakaoUserID(kakaoPlayerId , accessToken, idpProfile, new ChannelUpdateListener() {

							@Override
							public void onUpdate(Result result) {
								// Both branches notify with the same Result; they differ only in
								// whether the ID and token are stored or cleared.
								if (result.isSuccess()) {
									ChannelDataManager.setConnectedChannelID(activity, getName(), kakaoPlayerId);
									ChannelDataManager.setChannelToken(activity, getName(), accessToken);
									if (channelSignInListener != null) {
										channelSignInListener.onChannelSignIn(result, getName());
									}
								} else {
									ChannelDataManager.setConnectedChannelID(activity, getName(), null);
									ChannelDataManager.setChannelToken(activity, getName(), null);

									if (channelSignInListener != null) {
										channelSignInListener.onChannelSignIn(result, getName());
									}
								}
							}
						});
					} else {
						com.zalvovan.Log.e(TAG, "Kakao autoSignIn fail.");
						ChannelDataManager.setConnectedChannelID(activity, getName(), null);
						ChannelDataManager.setChannelToken(activity, getName(), null);

						if (channelSignInListener != null) {
							Result channelError = new Result(65537, -1302101, "Kakao autoSignIn fail.");
							channelSignInListener.onChannelSignIn(channelError, getName());
						}
					}
				} else {
					// Session-start failures here are mapped the same way as login failures in
					// signIn, including the 403 warning and the 9001 "User Cancelled" case.
					if (result.getCode() == 1001
									|| result.getCode() == 2001
					|| result.getCode() == 2004) {
						com.zalvovan.Log.e(TAG, result.getMessage());

						if (channelSignInListener != null) {
							Result channelError = new Result("KAKAO_DOMAIN", 65539, result.getCode(), result.getMessage());
							channelSignInListener.onChannelSignIn(channelError, getName());
						}
					} else if (result.getCode() == 403) {
						com.zalvovan.Log.e(TAG, result.getMessage());

						if (channelSignInListener != null) {
							Result channelError = new Result("KAKAO_DOMAIN", 65537, result.getCode(), result.getMessage());
							KakaoLogger.w("[autoSignIn-sessionStart] - "+channelError.toString(), KakaoLogger.WARNING_FORBIDDEN,  null);
							channelSignInListener.onChannelSignIn(channelError, getName());
						}
					} else if (result.getCode() == 9001){
						com.zalvovan.Log.e(TAG, result.getMessage());

						if (channelSignInListener != null) {
							Result channelError = new Result(131073, result.getCode(), "User Cancelled");
							channelSignInListener.onChannelSignIn(channelError, getName());
						}
					} else {
						com.zalvovan.Log.e(TAG, result.getMessage());

						if (channelSignInListener != null) {
							Result channelError = new Result("KAKAO_DOMAIN", 65537, result.getCode(), result.getMessage());
							KakaoLogger.e("[autoSignIn-sessionStart] - "+channelError.toString(), KakaoLogger.ERROR_SESSION_START,  null);
							channelSignInListener.onChannelSignIn(channelError, getName());
						}
					}
				}
			}
		});
	}

	/**
	 * Ends the SDK session through KGSessionForCustomUI.logout. The stored ID and token are
	 * cleared in the callback whatever the outcome, so even a failed logout leaves this plug-in
	 * without a connected channel. Success reports Result(0, "Success"), and failure wraps the SDK
	 * code and message under status 65537.
	 */
	@Override
	public void signOut(final Session.DisconnectFromChannelListener disconnectFromChannelListener) {
		if (!Utils.containsClass(PACKAGE_NAME)) {
			com.zalvovan.Log.e(TAG, "Kakao SDK not found.");

			if (disconnectFromChannelListener != null) {
				Result channelError = new Result(196611, -1303100, "Kakao SDK not found.");
				disconnectFromChannelListener.onDisconnect(channelError);
			}

			return;
		}

		final Activity activity = ActivityManager.getInstance().getActivity();

		if (activity == null) {
			com.zalvovan.Log.e(TAG, "Activity is null.");
			
			if (disconnectFromChannelListener != null) {
				Result channelError = new Result(196610, -1303003, "Activity is null.");
				disconnectFromChannelListener.onDisconnect(channelError);
			}

			return;
		}

		/****************************
		 * logout() : To clear a user's session.
		 ****************************/
		KGSessionForCustomUI.logout(activity, new KGResultCallback<Void>() {
			@Override
			public void onResult(KGResult<Void> result) {
				Context applicationContext = ActivityManager.getInstance().getApplicationContext();
				
				ChannelDataManager.setConnectedChannelID(applicationContext, getName(), null);
				ChannelDataManager.setChannelToken(applicationContext, getName(), null);

				if (result.isSuccess()) {
					if (disconnectFromChannelListener != null) {
						Result disconResult = new Result(0, "Success");
						disconnectFromChannelListener.onDisconnect(disconResult);
					}
				} else {
					if (disconnectFromChannelListener != null) {
						Result channelError = new Result("KAKAO_DOMAIN", 65537, result.getCode(), result.getMessage());
						disconnectFromChannelListener.onDisconnect(channelError);
					}
				}
			}
		});
	}

	/**
	 * Links the account with the channel on the gateway. It does not check the marker class; the
	 * only SDK class it touches, the version class, is guarded inside getKakaoSdkVersion. The
	 * token and ID are whatever ChannelDataManager holds: written after a successful update in
	 * signIn or autoSignIn, and cleared to null on failed updates and on signOut.
	 */
	@Override
	public void setChannel(String accountID, String deviceKey, String token, final Session.ConnectToChannelListener connectToChannelListener) {
		final Activity activity = ActivityManager.getInstance().getActivity();
		
		if (activity == null) {
			com.zalvovan.Log.e(TAG, "Activity is null.");

			if (connectToChannelListener != null) {
				Result channelError = new Result(196610, -1304003, "Activity is null.");
				connectToChannelListener.onConnect(channelError, new ArrayList<>());
			}

			return;
		}
		
		String channelToken = ChannelDataManager.getChannelToken(activity, getName());
		String channelID = ChannelDataManager.getConnectedChannelID(activity, getName());

		// The keys are the parameter names sent with the request. kakao_sdkver is added only when
		// reflection finds a usable version string.
		Map<String, String> channelParams = new HashMap<String, String>();
		channelParams.put("kakao_access_token", channelToken);
		channelParams.put("kakao_client_id", getKakaoSdkConfiguration(activity, KEY_APP_ID));
		channelParams.put("kakao_client_secret", getKakaoSdkConfiguration(activity, KEY_APP_SECRET));
		channelParams.put("kakao_game_user_id", channelID);

		String kakaoSdkVersion = getKakaoSdkVersion();
		if (!TextUtils.isEmpty(kakaoSdkVersion)) {
			channelParams.put("kakao_sdkver", kakaoSdkVersion);
		}

		// Turns the network outcome into the Result given to the listener. The listener is called
		// without a null check, so callers must pass one.
		Function2<Result, JSONObject, Unit> callback = new Function2<Result, JSONObject, Unit>() {
			@Override
			public Unit invoke(Result result, JSONObject responseBody) {
				// A transport code of 0 does not mean success: the body's errorCode must also be
				// 0. For example, errorCode 5 with errorMessage "x" becomes status 65538 with the
				// message "Zalvovan Auth Server errorCode : 5, resultCode : 0, resultMessage :
				// x". If either field is missing, JSONException yields -1304004.
				switch (result.getCode()) {
					case 0:
						try {
							int errorCode = responseBody.getInt("errorCode");
							if (errorCode != 0) {
								String errorMessage = responseBody.getString("errorMessage");
								result = new Result(65538, "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + result.getCode() + ", resultMessage : " + errorMessage);
							} else {
								result = new Result(0, "Success");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							result = new Result(196613, -1304004, e.getMessage());
						}
						break;
					// A 65538 transport status is refined only when the body's errorCode is
					// non-zero. optInt returns 0 for a missing field, so a body without errorCode
					// leaves the original Result untouched, and unlike case 0 a missing field
					// never throws here.
					case 65538:
						int errorCode = responseBody.optInt("errorCode");
						if (errorCode != 0) {
							String errorMessage = responseBody.optString("errorMessage");
							result = new Result(65538, "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + result.getCode() + ", resultMessage : " + errorMessage);
						}
						break;
					// Any other transport code is passed on unchanged.
					default:
						break;
				}

				connectToChannelListener.onConnect(result, new ArrayList<>());
				return null;
			}
		};

		// getCode() returns the constant "24", so this parses to 24.
		int gameChannelTypeCode = Integer.parseInt(getCode());
		String gameCode = Configuration.getGameCode();
		String gameToken = SessionImpl.getInstance().getDeviceKey();
		String androidId = Utils.getAndroidID(activity);
		// The request goes to the gateway URL from PlatformDetails, and the callback above runs
		// with its outcome.
		ChannelNetwork.INSTANCE.setChannel(PlatformDetails.INSTANCE.getGateWayUrl(),
				gameCode, accountID, gameToken, token, gameChannelTypeCode,
				deviceKey, androidId, channelParams, callback);
	}

	/**
	 * Reads the public static field version of the SDK's version class by reflection, so no
	 * compile-time reference to that class is needed. String.valueOf on a null field value yields
	 * the text "null", which is why that text is rejected along with the empty string. Any
	 * reflection failure is printed, and null is returned.
	 */
	private String getKakaoSdkVersion() {
		String kakaoSdkVersion = null;
		if (Utils.containsClass("com.teltarix.version.SDKVersion")) {
			try {
				Class<?> kakaoSdkVersionClass = Class.forName("com.teltarix.version.SDKVersion");
				Field version = kakaoSdkVersionClass.getField("version");
				kakaoSdkVersion = String.valueOf(version.get(null));
				if (!TextUtils.isEmpty(kakaoSdkVersion) && !kakaoSdkVersion.equalsIgnoreCase("null")) {
					return kakaoSdkVersion;
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Cache of key/value pairs from configuration tags in the asset. It is filled by
	 * getKakaoSdkConfiguration and shared by every lookup on the singleton.
	 */
	private Map<String, String> kakaoSdkConfiguration = new HashMap<String, String>();

	/**
	 * Returns the value for key and parses the asset only when the key is not yet cached. A parse
	 * adds every configuration entry it meets, so one parse usually serves appId and appSecret
	 * together. A key the file never defines stays uncached, so each lookup of it parses the asset
	 * again and then returns null. Entries read before an IO or XML error stay in the map.
	 */
	private String getKakaoSdkConfiguration(Context context, String key) {
		if (!kakaoSdkConfiguration.containsKey(key)) {
			AssetManager assetManager = context.getAssets();
			InputStream inputStream = null;
			
			try {	
				inputStream = assetManager.open("kakao_game_sdk_configuration.xml");
				
				// The whole asset is read into one buffer sized by available() and decoded with
				// the platform default charset before parsing.
				int streamSize = inputStream.available();
				byte[] data = new byte[streamSize];
				inputStream.read(data);
				
				String xmlString = new String(data);
				
				XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
				XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
				xmlPullParser.setInput(new StringReader(xmlString));
				

				int eventType = xmlPullParser.getEventType();
				// Walks every parser event, but only start tags named configuration, in any letter
				// case, add entries. For example, <configuration key="appId" value="v"/> adds
				// appId -> v; a tag missing an attribute stores null for it.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						String name = xmlPullParser.getName();
						
						if (!TextUtils.isEmpty(name) && name.equalsIgnoreCase("configuration")) {
							kakaoSdkConfiguration.put(xmlPullParser.getAttributeValue(null, "key"), xmlPullParser.getAttributeValue(null, "value"));
							com.zalvovan.Log.d(TAG, xmlPullParser.getAttributeValue(null, "key"));
						}
					}
					
					eventType = xmlPullParser.next();
				}
			} catch (IOException e) {
				e.printStackTrace();		
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return kakaoSdkConfiguration.get(key);
	}
	
	/**
	 * Holder for the values that KakaoNetwork.upgradeChannel sends; updateKakaoUserID fills every
	 * field before the call.
	 */
	class KakaoDetails {
		String teltaRixPlayerID;
		String kakaoAccessToken;
		String kakaoServiceUserID;
		String kakaoClientID;
		String kakaoClientSecret;	
		String kakaoSdkVersion;	
	}

	/**
	 * One-shot callback through which updateKakaoUserID reports its outcome; a success is always
	 * Result(0, "Success").
	 */
	private interface ChannelUpdateListener {
		void onUpdate(Result result);
	}

	/**
	 * Registers the player with the auth server at most once per recorded player ID, then reports
	 * through listener. The call is skipped, and success reported at once, when the
	 * useKakaov3Update entry disables it or KakaoDataManager already marks this player ID as
	 * updated. The entry is read with Boolean.parseBoolean: a missing or empty entry means update,
	 * "TRUE" in any case means update, and any other text such as "yes" means skip.
	 */
	private void updateKakaoUserID(final String teltaRixPlayerID, final String kakaoAccessToken, KGIdpProfile idpProfile, final ChannelUpdateListener listener) {
		final Context context = ActivityManager.getInstance().getApplicationContext();
		
		boolean isUseUpdate			= false;
		boolean isUpdatedKakaoID	= false;
		
		String isUseKakaov3UpdateString = SessionImpl.getInstance().getUrl("useKakaov3Update");
		if (TextUtils.isEmpty(isUseKakaov3UpdateString)) {
			com.zalvovan.Log.d(TAG, "useKakaov3Update is not found.");
			isUseUpdate = true;
		} else {
			com.zalvovan.Log.d(TAG, "useKakaov3Update : " + isUseKakaov3UpdateString);
			isUseUpdate = Boolean.parseBoolean(isUseKakaov3UpdateString);
		}
		
		isUpdatedKakaoID = KakaoDataManager.isUpdatedTeltaRixPlayerID(context, teltaRixPlayerID);
		com.zalvovan.Log.d(TAG, "isUpdatedKakaoID : " + isUpdatedKakaoID);
		
		if (isUseUpdate && !isUpdatedKakaoID) {
			// The cast depends on callers having rejected profiles whose IdP code is not Kakao.
			KGKakaoProfile kakaoProfile = (KGKakaoProfile) idpProfile;
			String kakaoServiceUserIDString = String.valueOf(kakaoProfile.getServiceUserId());
			
			// An empty service user ID stops here with -1305101, before any network call.
			if (TextUtils.isEmpty(kakaoServiceUserIDString)) {
				listener.onUpdate(new Result("KAKAO_DOMAIN", 65537, -1305101, "kakaoServiceUserID is empty."));
				return;
			}
			
			KakaoDetails kakaoDetails = new KakaoDetails();
			kakaoDetails.teltaRixPlayerID	= teltaRixPlayerID;
			kakaoDetails.kakaoAccessToken	= kakaoAccessToken;
			kakaoDetails.kakaoServiceUserID	= kakaoServiceUserIDString;
			kakaoDetails.kakaoClientID		= getKakaoSdkConfiguration(context, KEY_APP_ID);
			kakaoDetails.kakaoClientSecret	= getKakaoSdkConfiguration(context, KEY_APP_SECRET);
			kakaoDetails.kakaoSdkVersion	= getKakaoSdkVersion();

			String channelUpdateBaseUrl = SessionImpl.getInstance().getUrl("authUrl");

			String channelCode	= getCode();
			String gameCode 	= Configuration.getGameCode();
			String gameToken 	= SessionImpl.getInstance().getGameToken();
			String playerID 	= SessionImpl.getInstance().getPlayerID();
			String deviceKey 	= SessionImpl.getInstance().getDeviceKey();
			String androidId 	= Utils.getAndroidID(context);
			
			/*******************************************************
			 * KakaoNetwork.upgradeChannel : Update kakaotalk channel.
			 *******************************************************/
			KakaoNetwork.upgradeChannel(channelUpdateBaseUrl, channelCode, gameCode, gameToken, playerID, deviceKey, androidId, kakaoDetails, new HttpAsyncTask.HttpAsyncTaskListener() {
				// A transport failure is passed on as it is. Otherwise the body must hold both
				// resultCode and resultMessage. Codes 200, 2001 and 2007 count as done and mark
				// the player ID as updated, so later sign-ins skip the call. Any other code
				// becomes Result(65538, resultCode, resultMessage). A body that is not JSON or
				// lacks either field gives -1305004.
				@Override
				public void onReceive(Result result, String body) {
					if (result.isSuccess() == false) {
						listener.onUpdate(result);
						return;
					} else {
						try {
							JSONObject obj = new JSONObject(body);
							int resultCode = obj.getInt("resultCode");
							String resultMessage = obj.getString("resultMessage");
							
							if (resultCode == 200 || resultCode == 2001 || resultCode == 2007) {
								KakaoDataManager.UpdateTeltaRixPlayerID(context, teltaRixPlayerID);
								Result successResult = new Result(0, "Success");
								listener.onUpdate(successResult);
							} else {
								Result channelError = new Result(65538, resultCode, resultMessage);
								listener.onUpdate(channelError);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Result jsonError = new Result(196613, -1305004, e.getMessage());
							listener.onUpdate(jsonError);
						}
					}
				}
			});
		} else {
			com.zalvovan.Log.d(TAG, "isUseUpdate : " + isUseUpdate + ", isUpdatedKakaoID : " + isUpdatedKakaoID);
			Result successResult = new Result(0, "Success");
			listener.onUpdate(successResult);
		}
	}

	/**
	 * Compares the stored plug-in version with VERSION. When they differ it stores VERSION and
	 * returns true; equal values return false with no write. The stored value must be non-null,
	 * since equals is called on it.
	 */
	boolean isNewVersion(Context context) {
		boolean chk = false;
		String oldVersion = KakaoDataManager.getVersion(context);

		if(!oldVersion.equals(VERSION)) {
			KakaoDataManager.setVersion(context, VERSION);
			chk = true;
		} 

		return chk;
	}

	/**
	 * This name is the ChannelDataManager key for the stored channel ID and token, and it goes
	 * with every autoSignIn report.
	 */
	@Override
	public String getName() {
		return "teltaRix";
	}

	/**
	 * Channel code: setChannel parses it as an int, and updateKakaoUserID sends it as channelCode
	 * to upgradeChannel.
	 */
	@Override
	public String getCode() {
		return "24";
	}

	@Override
	public String getIdKey() {
		return "teltaRixKey";
	}

	private static final String KAKAO_APP_KEY = "com.kakao.sdk.AppKey";
	private static final String KEY_APP_ID = "appId";
	private static final String KEY_APP_SECRET = "appSecret";

	/**
	 * Private, so the only instance is the one built by KakaoImplHolder; it logs VERSION when
	 * created.
	 */
	private KakaoImplVer3() {
		Log.i(TAG, "[Plug-in Version] Kakao_ver3 : " + VERSION);
	}

	/**
	 * Holder idiom: the JVM initializes this class on the first getInstance call, so the instance
	 * is created lazily and only once.
	 */
	private static class KakaoImplHolder {
		static final KakaoImplVer3 instance = new KakaoImplVer3();
	}

	public static KakaoImplVer3 getInstance() {
		return KakaoImplHolder.instance;
	}

	/**
	 * The lifecycle and activity callbacks below are empty, so none of them affects the SDK
	 * session, the stored channel values or the cached settings.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onStop() {
		
	}

	/**
	 * Both option flags are fixed to true.
	 */
	@Override
	public boolean provideOption() {
		return true;
	}

	@Override
	public boolean provideCancelOption() {
		return true;
	}
}
