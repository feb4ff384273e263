/*
 * Tests connecting the session to the teltaRix channel. A successful connect sends one upgrade
 * form to the local server and stores the channel ID and token through ChannelDataManager. setUp
 * starts the server, points the configuration at it and creates the session on a fresh activity.
 * Each asynchronous result is waited for with Answers.await while the main looper idles. Upgrades
 * are counted by filtering KakaoGameHandlers.UPGRADES on the channel player ID. The test that
 * switches useKakaov3Update off relies on restoreMetaConfig to restore it, and the last test
 * checks the channel's error log with and without a network.
 */
package com.zalvovan.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.teltarix.KGKakaoProfile;
import com.teltarix.KGLocalPlayer;
import com.teltarix.KGSession;
import com.teltarix.KGSessionForCustomUI;
import com.zalvovan.Answers;
import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.storage.ChannelDataManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.KakaoGameHandlers;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KakaoImplVer3Test {
	/**
	 * The channel name is used both to connect and as the key for stored channel data.
	 */
	private static final String TELTARIX = "teltaRix";

	private Activity activity;
	private Session session;

	@Before
	public void setUp() throws Exception {
		Configuration.setGMC2Url("http://127.0.0.1:" + StandInServer.start(0) + "/");
		Configuration.setGameCode("SK");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(Session.createSession(activity));
		session = Session.getInstance();
	}

	@After
	public void restoreMetaConfig() {
		// GMC2_VALUES is reached through the class, so a value switched off in one test would
		// otherwise carry over into the tests that run after it.
		SessionImpl.GMC2_VALUES.put("useKakaov3Update", "true");
	}

	private Result connect() throws InterruptedException {
		AtomicReference<Result> answer = new AtomicReference<>();
		// The options argument is ignored. await returns the first non-null Result it sees.
		session.connectToChannel(TELTARIX, (result, options) -> answer.set(result));
		return Answers.await(answer);
	}

	private static List<Map<String, String>> upgradesOf(String kakaoPlayerId) {
		// Reading under the list's own monitor keeps the copy consistent with writers that lock
		// the same object. collect builds a new list, so the result does not change afterwards.
		synchronized (KakaoGameHandlers.UPGRADES) {
			return KakaoGameHandlers.UPGRADES.stream().filter(form -> kakaoPlayerId.equals(form.get("kakao_game_user_id")))
					.collect(Collectors.toList());
		}
	}

	@Test
	public void connectLogsInUpgradesOnceAndSignOutClears() throws Exception {
		// The session signs in first with no listener, so the upgrade request carries the game
		// token that the refusal test lacks.
		session.signIn(null);
		Result first = connect();
		assertTrue(first.toString(), first.isSuccess());
		String kakaoPlayerId = KGLocalPlayer.getCurrentPlayer().getPlayerId();
		List<Map<String, String>> upgrades = upgradesOf(kakaoPlayerId);
		// Exactly one upgrade form is sent for this player. Its fields must match the current SDK
		// login, the session's player ID, and the fixed client ID and SDK version strings.
		assertEquals(1, upgrades.size());
		Map<String, String> sent = upgrades.get(0);
		long serviceUserId = ((KGKakaoProfile) KGLocalPlayer.getCurrentPlayer().getIdpProfile()).getServiceUserId();
		assertEquals(String.valueOf(serviceUserId), sent.get("kakao_user_id"));
		assertEquals(KGSession.getAccessToken(), sent.get("kakao_access_token"));
		assertEquals("100000", sent.get("kakao_client_id"));
		assertEquals("3.14.6", sent.get("kakao_sdkver"));
		assertEquals(session.getPlayerID(), sent.get("playerId"));
		// After success the player is marked upgraded and the channel ID and token are stored.
		// This is the state in which the second connect below sends no further form.
		assertTrue(KakaoDataManager.isUpdatedTeltaRixPlayerID(activity, kakaoPlayerId));
		assertEquals(kakaoPlayerId, ChannelDataManager.getConnectedChannelID(activity, TELTARIX));
		assertEquals(KGSession.getAccessToken(), ChannelDataManager.getChannelToken(activity, TELTARIX));

		// Already logged in and upgraded: connects without a second upgrade.
		assertTrue(connect().isSuccess());
		assertEquals(1, upgradesOf(kakaoPlayerId).size());

		AtomicReference<Result> out = new AtomicReference<>();
		session.disconnectFromChannel(TELTARIX, out::set);
		assertTrue(Answers.await(out).isSuccess());
		// Signing out clears both the stored channel ID and the stored token.
		assertNull(ChannelDataManager.getConnectedChannelID(activity, TELTARIX));
		assertNull(ChannelDataManager.getChannelToken(activity, TELTARIX));
	}

	@Test
	public void upgradeRefusalFailsWithTheServerCodeAndIsNotRecorded() throws Exception {
		// Not signed in to the session: the upgrade request has no game token, which the server refuses.
		AtomicReference<Result> answer = new AtomicReference<>();
		ChannelManager.getInstance().getChannel(TELTARIX).signIn((result, options) -> answer.set(result));
		Result refused = Answers.await(answer);
		// The refusal comes back as code 65538 with HTTP status 400 as its detail, and neither the
		// upgraded mark nor a channel ID is stored.
		assertEquals(65538, refused.getCode());
		assertEquals(400, refused.getDetailCode());
		// The SDK login itself went through, so a current player exists even though the connect
		// was refused.
		String kakaoPlayerId = KGLocalPlayer.getCurrentPlayer().getPlayerId();
		assertFalse(KakaoDataManager.isUpdatedTeltaRixPlayerID(activity, kakaoPlayerId));
		assertNull(ChannelDataManager.getConnectedChannelID(activity, TELTARIX));

		// With the upgrade switched off, the signed-in connect skips it.
		SessionImpl.GMC2_VALUES.put("useKakaov3Update", "false");
		session.signIn(null);
		assertTrue(connect().isSuccess());
		// No upgrade form is recorded for the player, yet the channel ID is stored, so the switch
		// removes only the upgrade step.
		assertEquals(0, upgradesOf(kakaoPlayerId).size());
		assertEquals(kakaoPlayerId, ChannelDataManager.getConnectedChannelID(activity, TELTARIX));
	}

	@Test
	public void autoSignInWithNobodyLoggedInFailsAndClearsTheChannel() throws Exception {
		session.signIn(null);
		Result connected = connect();
		assertTrue(connected.toString(), connected.isSuccess());
		// The SDK is logged out while the stored channel ID remains, so the next session sign-in
		// tries to restore the channel with nobody logged in.
		KGSessionForCustomUI.logout(activity, result -> { });

		AtomicReference<Result> answer = new AtomicReference<>();
		// The outcome of the channel sign-in that session.signIn starts arrives on this listener,
		// not on a connect callback.
		session.setChannelSignInListener((result, channelName) -> answer.set(result));
		session.signIn(null);
		Result failed = Answers.await(answer);
		// The failure carries code 65537 and detail -1302101, and the stored channel ID is
		// cleared.
		assertEquals(65537, failed.getCode());
		assertEquals(-1302101, failed.getDetailCode());
		assertNull(ChannelDataManager.getConnectedChannelID(activity, TELTARIX));
	}

	@Test
	public void loggerWritesTheErrorOnlineAndOnlyItsCodeOffline() {
		ShadowLog.clear();
		// With the default network, one ERROR line is written under the teltaRix tag, holding the
		// message, the error code name and the context keys.
		KakaoLogger.e("login failed", KakaoLogger.ERROR_LOG_IN, null);
		ShadowLog.LogItem online = ShadowLog.getLogsForTag("teltaRix").get(0);
		assertEquals(Log.ERROR, online.type);
		assertTrue(online.msg, online.msg.contains("login failed") && online.msg.contains("errorCode=KAKAO3_LOG_IN_ERROR")
				&& online.msg.contains("context.playerId") && online.msg.contains("context.kit=teltaRix"));

		ShadowLog.clear();
		// Once the active network info is cleared, the same call writes a single DEBUG line
		// holding only the error code name behind a disconnection prefix.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		KakaoLogger.e("login failed", KakaoLogger.ERROR_LOG_IN, null);
		List<ShadowLog.LogItem> offline = ShadowLog.getLogsForTag("teltaRix");
		assertEquals(1, offline.size());
		assertEquals(Log.DEBUG, offline.get(0).type);
		assertEquals("[Network disconnection] KAKAO3_LOG_IN_ERROR", offline.get(0).msg);
	}
}
