/*
 * Exercises the channel binding and profile lookup calls against a local server started before
 * each test, waiting for each result and body with Answers.await. The first test binds a channel
 * user to one player and finds that player through another player's lookup. The second checks a
 * refused binding through the gateway client, and the error result when nothing listens on the
 * configured port.
 */
package com.zalvovan.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvovan.Answers;
import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.base.PlatformDetails;
import com.zalvovan.core.SessionImpl;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelNetworkTest {

	@Before
	public void startServer() throws Exception {
		Configuration.setGMC2Url("http://127.0.0.1:" + StandInServer.start(0) + "/");
	}

	/**
	 * Wraps the callback's Result and body in a two-element array so both can be awaited as one
	 * value. The URL comes from the session's authUrl, which the closed-port case shows follows
	 * the configured base.
	 */
	private static Object[] setChannel(String playerId, Map<String, String> info) throws InterruptedException {
		AtomicReference<Object[]> answer = new AtomicReference<>();
		ChannelNetwork.setChannel(info, SessionImpl.getInstance().getUrl("authUrl"), "2", "token", "game", playerId,
				"device", null, "android-id", (result, body) -> answer.set(new Object[] {result, body}));
		return Answers.await(answer);
	}

	@Test
	public void aBoundChannelUserIsListedAsThePlayerByProfiles() throws Exception {
		Object[] set = setChannel("P1", Map.of("kakao_user_id", "77", "kakao_access_token", "t"));
		assertTrue(((Result) set[0]).isSuccess());
		assertEquals(200, new JSONObject((String) set[1]).getInt("resultCode"));

		AtomicReference<Object[]> answer = new AtomicReference<>();
		// The lookup is made as P2 for two channel user IDs. Only 77 was bound, so one player
		// comes back: P1, with 77 as its kakaoTalkKey.
		ChannelNetwork.profiles(SessionImpl.getInstance().getUrl("authUrl"), "P2", "2", "game", Arrays.asList("77", "88"),
				"token", (result, body) -> answer.set(new Object[] {result, body}));
		Object[] profiles = Answers.await(answer);
		assertTrue(((Result) profiles[0]).isSuccess());
		JSONArray players = new JSONObject((String) profiles[1]).getJSONObject("resultData").getJSONArray("players");
		assertEquals(1, players.length());
		assertEquals("P1", players.getJSONObject(0).getString("playerId"));
		assertEquals("77", players.getJSONObject(0).getString("kakaoTalkKey"));
	}

	@Test
	public void serverRefusalAndNoServerAreTheirOwnResults() throws Exception {
		// The gateway refuses a binding without a channel user: HTTP 400 becomes 65538 with the body.
		AtomicReference<Object[]> answer = new AtomicReference<>();
		// This client's callback returns a value, so the lambda ends with return null after
		// storing the pair.
		com.zalvovan.auth.ChannelNetwork.INSTANCE.setChannel(PlatformDetails.INSTANCE.getGateWayUrl(), "game", "P1",
				"device", "token", 24, "device", "android-id", Map.of("kakao_access_token", "t"), (result, json) -> {
					answer.set(new Object[] {result, json});
					return null;
				});
		Object[] refused = Answers.await(answer);
		assertEquals(65538, ((Result) refused[0]).getCode());
		assertEquals(400, ((Result) refused[0]).getDetailCode());
		// The JSON body still reaches the callback and carries the server's errorCode.
		assertEquals(400, ((JSONObject) refused[1]).getInt("errorCode"));

		int closedPort;
		// Binding port 0 takes a free port, and the try block closes the socket, leaving that port
		// without a listener for the call below.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		Configuration.setGMC2Url("http://127.0.0.1:" + closedPort);
		Object[] unreachable = setChannel("P1", Map.of("kakao_user_id", "77"));
		// A failed connection gives code 196612 and no body.
		assertEquals(196612, ((Result) unreachable[0]).getCode());
		assertNull(unreachable[1]);
	}
}
