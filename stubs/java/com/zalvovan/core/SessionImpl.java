// Stand-in for the platform's sign-in service: a local player, game token, OTPs and meta-config, kept in preferences.
package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.zalvovan.Cipher;
import com.zalvovan.CipherType;
import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

/**
 * The session. Sign-in makes a player id, game token and cipher keys once per device and keeps
 * them until resetSession; a new session signs the same player in again. Listeners are called on
 * the activity's UI thread. OTPs are kept here too: issueOTP gives OTP_LENGTH random digits, valid
 * for OTP_LIFE_CYCLE seconds, and lists the player's OTPs of the last OTP_HISTORY_PERIOD days;
 * MAX_OTP_FAILS wrong inputs in a row block input for OTP_BLOCK_MINUTES.
 *
 * getUrl(key), the platform's meta-config ("GMC2"): a key in GMC2_VALUES answers its value; any
 * other key ending in "Url" answers a path on Configuration.getGMC2Url(), the key without "Url"
 * (authUrl gives {base}/auth, marblePopUrl {base}/marblePop); other keys answer null.
 */
public class SessionImpl extends Session {
	private static final String TAG = SessionImpl.class.getName();
	private static final String PREF_SESSION = "zalvovan.session";
	private static final String PREF_OTP = "zalvovan.otp";
	private static final int MAX_OTP_FAILS = 5;
	private static final int OTP_BLOCK_MINUTES = 10;

	/** Meta-config values; defaults of the platform, which a test may change. */
	public static final Map<String, String> GMC2_VALUES = new HashMap<>(Map.of("skipCount", "3", "useKakaov3Update", "true"));

	private static final SecureRandom random = new SecureRandom();
	private static SessionImpl instance = new SessionImpl();
	private static boolean created = false;

	private final Queue<Runnable> queue = new ConcurrentLinkedQueue<>();
	private SessionStatus status = SessionStatus.NONE;
	private String playerID;
	private Session.ChannelSignInListener channelSignInListener;

	public static boolean create(Activity activity) {
		if (activity == null) {
			return false;
		}
		ActivityManager.getInstance().setActivity(activity);
		instance = new SessionImpl();
		created = true;
		ChannelManager.getInstance().registerChannels();
		UIView.onCreatedSession();
		instance.initialize();
		return true;
	}

	/** The current session, or null before createSession. */
	public static SessionImpl getCreated() {
		return created ? instance : null;
	}

	/** The current session; before createSession, one that is not initialized. */
	public static SessionImpl getInstance() {
		return instance;
	}

	public SessionStatus getStatus() {
		return status;
	}

	/** Work waiting for the session to be initialized; initialize() runs it. */
	public Queue<Runnable> getQueue() {
		return queue;
	}

	/** Loads the meta-config (local here, so at once) and runs the queued work. */
	public void initialize() {
		if (status != SessionStatus.NONE) {
			return;
		}
		setStatus(SessionStatus.INITIALIZING);
		setStatus(SessionStatus.INITIALIZED);
		UIView.onInitializedSession();
		Runnable runnable;
		while ((runnable = queue.poll()) != null) {
			runnable.run();
		}
	}

	private void setStatus(SessionStatus status) {
		this.status = status;
		UIView.onUpdatedSession(status.ordinal());
	}

	public String getUrl(String key) {
		if (key == null) {
			return null;
		}
		if (GMC2_VALUES.containsKey(key)) {
			return GMC2_VALUES.get(key);
		}
		String base = Configuration.getGMC2Url();
		if (TextUtils.isEmpty(base) || !key.endsWith("Url")) {
			return null;
		}
		return base.replaceAll("/+$", "") + "/" + key.substring(0, key.length() - 3);
	}

	@Override
	public void signIn(final SignInListener listener) {
		initialize();
		SharedPreferences prefs = prefs(PREF_SESSION);
		if (prefs.getString("playerID", null) == null) {
			newPlayer(prefs, newPlayerID());
		}
		playerID = prefs.getString("playerID", null);
		Log.i(TAG, "signed in as " + playerID);
		UIView.onSignedSession();
		post(() -> {
			if (listener != null) {
				listener.onSignIn(new Result(0, "Success"));
			}
		});
		// Connected channels sign in again, each answering the channel sign-in listener.
		for (IChannel channel : ChannelManager.getInstance().getChannels()) {
			if (getChannelID(channel.getName()) != null) {
				channel.autoSignIn((result, channelName) -> post(() -> {
					if (channelSignInListener != null) {
						channelSignInListener.onChannelSignIn(result, channelName);
					}
				}));
			}
		}
	}

	/** Makes the signed-in player (or a new one for null) this device's player, with a new game token. */
	void changePlayer(String newPlayerID) {
		newPlayer(prefs(PREF_SESSION), newPlayerID != null ? newPlayerID : newPlayerID());
		playerID = prefs(PREF_SESSION).getString("playerID", null);
	}

	private void newPlayer(SharedPreferences prefs, String newPlayerID) {
		String country = getCountryCode();
		prefs.edit().putString("playerID", newPlayerID).putString("gameToken", randomHex(16))
				.putString("rc4Key", randomHex(5)).putString("aesKey", randomHex(8)).putString("aesIV", randomHex(8))
				.putString("joinedCountryCode", country).putString("region", "KR".equals(country) ? "korea" : "global")
				.commit();
	}

	private static String newPlayerID() {
		return String.valueOf(100000000000L + (random.nextLong() & Long.MAX_VALUE) % 900000000000L);
	}

	@Override
	public void setChannelSignInListener(ChannelSignInListener listener) {
		channelSignInListener = listener;
	}

	@Override
	public void connectToChannel(String channelName, final ConnectToChannelListener listener) {
		ConnectToChannelListener onUiThread = (result, connectOptions) -> post(() -> {
			if (listener != null) {
				listener.onConnect(result, connectOptions);
			}
		});
		IChannel channel = ChannelManager.getInstance().getChannel(channelName);
		if (playerID == null) {
			onUiThread.onConnect(new Result(196609, "Not signed in"), new ArrayList<ChannelConnectOption>());
		} else if (channel == null) {
			onUiThread.onConnect(new Result(196611, "Not supported channel: " + channelName), new ArrayList<ChannelConnectOption>());
		} else {
			channel.signIn(onUiThread);
		}
	}

	@Override
	public void selectChannelConnectOption(ChannelConnectOption option, final SelectChannelConnectOptionListener listener) {
		SelectChannelConnectOptionListener onUiThread = result -> post(() -> {
			if (listener != null) {
				listener.onSelect(result);
			}
		});
		if (playerID == null) {
			onUiThread.onSelect(new Result(196609, "Not signed in"));
		} else {
			ChannelManager.getInstance().selectChannelConnectOption(option, onUiThread);
		}
	}

	@Override
	public void disconnectFromChannel(String channelName, final DisconnectFromChannelListener listener) {
		DisconnectFromChannelListener onUiThread = result -> post(() -> {
			if (listener != null) {
				listener.onDisconnect(result);
			}
		});
		IChannel channel = ChannelManager.getInstance().getChannel(channelName);
		if (channel == null) {
			onUiThread.onDisconnect(new Result(196611, "Not supported channel: " + channelName));
		} else {
			ChannelManager.getInstance().disconnect(channel, onUiThread);
		}
	}

	@Override
	public void issueOTP(final IssueOTPListener listener) {
		final Result result;
		final StringBuilder otp = new StringBuilder();
		final List<OTPAuthenticationHistory> history = new ArrayList<>();
		if (playerID == null) {
			result = new Result(196609, "Not signed in");
		} else {
			for (int i = 0; i < OTP_LENGTH; i++) {
				otp.append(random.nextInt(10));
			}
			long now = System.currentTimeMillis();
			try {
				JSONArray issued = new JSONArray(prefs(PREF_OTP).getString("history." + playerID, "[]"));
				issued.put(new JSONObject().put("gameCode", Configuration.getGameCode()).put("date", now));
				JSONArray kept = new JSONArray();
				for (int i = 0; i < issued.length(); i++) {
					JSONObject entry = issued.getJSONObject(i);
					if (entry.getLong("date") >= now - OTP_HISTORY_PERIOD * 86400000L) {
						kept.put(entry);
					}
				}
				prefs(PREF_OTP).edit().putString("history." + playerID, kept.toString())
						.putString("otp." + otp, new JSONObject().put("playerID", playerID).put("expires", now + OTP_LIFE_CYCLE * 1000L).toString())
						.commit();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			history.addAll(getOTPHistory(playerID));
			result = new Result(0, "Success");
		}
		post(() -> {
			if (listener != null) {
				listener.onIssue(result, otp.toString(), history);
			}
		});
	}

	private List<OTPAuthenticationHistory> getOTPHistory(String ownerID) {
		List<OTPAuthenticationHistory> history = new ArrayList<>();
		try {
			JSONArray issued = new JSONArray(prefs(PREF_OTP).getString("history." + ownerID, "[]"));
			for (int i = 0; i < issued.length(); i++) {
				JSONObject entry = issued.getJSONObject(i);
				history.add(new OTPAuthenticationHistory(entry.optString("gameCode"), ownerID, formatDate(entry.getLong("date"))));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return history;
	}

	@Override
	public void requestOTPInfo(final String OTP, final RequestOTPInfoListener listener) {
		checkOTP(OTP, (result, ownerID, restrict) -> {
			OTPInfo info = ownerID == null ? null
					: new OTPInfo(OTP, ownerID, prefs(PREF_SESSION).getString("region", "global"), getOTPHistory(ownerID));
			if (listener != null) {
				listener.onReceived(result, info, restrict);
			}
		});
	}

	@Override
	public void copyPlayerIDWithOTP(final String OTP, final CopyPlayerIDWithOTPListener listener) {
		checkOTP(OTP, (result, ownerID, restrict) -> {
			if (ownerID != null) {
				prefs(PREF_OTP).edit().remove("otp." + OTP).commit();
				changePlayer(ownerID);
			}
			if (listener != null) {
				listener.onCopy(result, restrict);
			}
		});
	}

	private interface CheckOTPListener {
		void onChecked(Result result, String ownerID, RestrictOTPInput restrict);
	}

	/** Checks an OTP against the issued ones, counting wrong inputs; answers on the UI thread. */
	private void checkOTP(String OTP, final CheckOTPListener listener) {
		SharedPreferences prefs = prefs(PREF_OTP);
		long now = System.currentTimeMillis();
		long blockedUntil = prefs.getLong("blockedUntil", 0);
		int fails = now < blockedUntil || blockedUntil == 0 ? prefs.getInt("failCount", 0) : 0;
		String ownerID = null;
		final Result result;
		if (now < blockedUntil) {
			result = new Result(65538, 429, "OTP input is blocked until " + formatDate(blockedUntil));
		} else {
			try {
				JSONObject entry = new JSONObject(prefs.getString("otp." + OTP, "{}"));
				ownerID = entry.optLong("expires") > now ? entry.getString("playerID") : null;
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			fails = ownerID == null ? fails + 1 : 0;
			blockedUntil = fails >= MAX_OTP_FAILS ? now + OTP_BLOCK_MINUTES * 60000L : 0;
			prefs.edit().putInt("failCount", fails).putLong("blockedUntil", blockedUntil).commit();
			result = ownerID != null ? new Result(0, "Success") : new Result(65538, 404, "Invalid or expired OTP");
		}
		final String owner = ownerID;
		final RestrictOTPInput restrict = new RestrictOTPInput(fails, blockedUntil > now ? formatDate(blockedUntil) : "");
		post(() -> listener.onChecked(result, owner, restrict));
	}

	private static String formatDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(millis);
	}

	@Override
	public String getPlayerID() {
		return playerID != null ? playerID : "";
	}

	@Override
	public String getGameToken() {
		return playerID != null ? prefs(PREF_SESSION).getString("gameToken", "") : "";
	}

	/** This device's key, made once. */
	public String getDeviceKey() {
		SharedPreferences prefs = prefs(PREF_SESSION);
		if (prefs.getString("deviceKey", null) == null) {
			prefs.edit().putString("deviceKey", UUID.randomUUID().toString()).commit();
		}
		return prefs.getString("deviceKey", null);
	}

	/** The signed-in player's keys; null before sign-in. */
	@Override
	public Cipher getCipherData(CipherType type) {
		if (playerID == null || type == null) {
			return null;
		}
		SharedPreferences prefs = prefs(PREF_SESSION);
		if (type == CipherType.RC4_40) {
			return new Cipher(type, prefs.getString("rc4Key", null), null);
		}
		return new Cipher(type, prefs.getString("aesKey", null), prefs.getString("aesIV", null));
	}

	@Override
	public String getChannelID(String channelName) {
		return ChannelDataManager.getConnectedChannelID(context(), channelName);
	}

	@Override
	public String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	@Override
	public String getJoinedCountryCode() {
		return prefs(PREF_SESSION).getString("joinedCountryCode", "");
	}

	/** The device's first non-loopback IPv4 address, or "" without one. */
	@Override
	public String getIPAddress() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException | NullPointerException e) {
			Log.w(TAG, "No network address: " + e);
		}
		return "";
	}

	@Override
	public String getRegion() {
		return prefs(PREF_SESSION).getString("region", "");
	}

	@Override
	public void setWorld(String world) {
		prefs(PREF_SESSION).edit().putString("world", world).commit();
	}

	@Override
	public String getWorld() {
		return prefs(PREF_SESSION).getString("world", "");
	}

	@Override
	public void removeWorld() {
		prefs(PREF_SESSION).edit().remove("world").commit();
	}

	/** Forgets the device's player and its channels; the next signIn makes a new player. */
	@Override
	public void resetSession() {
		for (IChannel channel : ChannelManager.getInstance().getChannels()) {
			ChannelDataManager.setConnectedChannelID(context(), channel.getName(), null);
			ChannelDataManager.setChannelToken(context(), channel.getName(), null);
		}
		prefs(PREF_SESSION).edit().remove("playerID").remove("gameToken").remove("world").commit();
		playerID = null;
	}

	/** Cookies for the promotion pages: the signed-in player. */
	public Map<String, String> getCookieForPromotionView() {
		Map<String, String> cookies = new HashMap<>();
		cookies.put("NMPlayerID", getPlayerID());
		cookies.put("NMGameToken", getGameToken());
		return cookies;
	}

	/** Cookies for every platform page: game and device. */
	public Map<String, String> getCommonCookies() {
		Map<String, String> cookies = new HashMap<>();
		cookies.put("NMGameCode", Configuration.getGameCode());
		cookies.put("NMDeviceKey", getDeviceKey());
		return cookies;
	}

	/** The device's description, a new map on each call. */
	public Map<String, String> getZalvovanSDeviceInfo() {
		Map<String, String> info = new HashMap<>();
		info.put("NMDeviceKey", getDeviceKey());
		info.put("NMOSType", "android");
		info.put("NMOSVersion", Build.VERSION.RELEASE);
		info.put("NMDeviceModel", Build.MODEL);
		info.put("NMCountryCode", getCountryCode());
		return info;
	}

	@Override
	public void setActivity(Activity activity) {
		ActivityManager.getInstance().setActivity(activity);
	}

	@Override
	public void onResume() { eachChannel(IChannel::onResume); UIView.onResume(); }

	@Override
	public void onPause() { eachChannel(IChannel::onPause); UIView.onPause(); }

	@Override
	public void onStop() { eachChannel(IChannel::onStop); UIView.onStop(); }

	@Override
	public void onDestroy() { eachChannel(IChannel::onDestroy); UIView.onDestroy(); }

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		eachChannel(channel -> channel.onConfigurationChanged(newConfig));
		UIView.onConfigurationChanged(newConfig);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		eachChannel(channel -> channel.onRequestPermissionsResult(requestCode, permissions, grantResults));
		UIView.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		eachChannel(channel -> channel.onActivityResult(requestCode, resultCode, data));
		UIView.onActivityResult(requestCode, resultCode, data);
	}

	private static void eachChannel(Consumer<IChannel> call) {
		for (IChannel channel : ChannelManager.getInstance().getChannels()) {
			call.accept(channel);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// No plug-in takes new intents.
	}

	/** Runs on the activity's UI thread (at once when already on it). */
	public static void post(Runnable runnable) {
		Activity activity = ActivityManager.getInstance().getActivity();
		if (activity != null) {
			activity.runOnUiThread(runnable);
		} else {
			runnable.run();
		}
	}

	private static String randomHex(int bytes) {
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			hex.append(String.format("%02x", random.nextInt(256)));
		}
		return hex.toString();
	}

	private static Context context() {
		return ActivityManager.getInstance().getApplicationContext();
	}

	private static SharedPreferences prefs(String name) {
		return context().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
