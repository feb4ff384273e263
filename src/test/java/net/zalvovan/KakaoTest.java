/*
 * Exercises the Kakao facade end to end against a local HTTP server whose address @Before sets as
 * the GMC2 URL, before it builds an Activity and creates a Session. Every asynchronous call goes
 * through answer(). That helper gives the listener an AtomicReference to fill, and Answers.await
 * returns the array once it is set. result() then takes the Result from slot 0. The tests cover
 * calls made before sign-in, connecting and listing friends, messages and stories, unregistering,
 * and how KakaoManager keeps its token pair in SharedPreferences.
 */
package net.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import com.kakao.example.android.common.C;
import com.kakao.example.android.common.KakaoManager;
import com.zalvovan.Answers;
import com.zalvovan.kakao.ThirdPartyPostStoryActivity;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.storage.ChannelDataManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KakaoTest {
	private Activity activity;
	private Context context;
	/**
	 * A 4x4 ARGB bitmap is enough for the image message and the story calls; its pixels are never
	 * checked.
	 */
	private final Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

	@Before
	public void createSession() throws Exception {
		// The URL is set before createSession runs, so the session is created with this server
		// address already in place. The port is the number that StandInServer.start(0) returns.
		com.zalvovan.Configuration.setGMC2Url("http://127.0.0.1:" + StandInServer.start(0) + "/");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		context = activity.getApplicationContext();
		// A failed creation stops the test here, before any call depends on the session.
		assertTrue(Session.createSession(activity));
	}

	/** Runs the call and waits, idling the main looper, for the answer its listener sets. */
	private static Object[] answer(Consumer<AtomicReference<Object[]>> call) throws InterruptedException {
		AtomicReference<Object[]> answer = new AtomicReference<>();
		call.accept(answer);
		return Answers.await(answer);
	}

	private static com.zalvovan.Result result(Object[] answer) {
		// Every listener in this file puts the Result first, so slot 0 always holds a Result.
		// Further slots hold a profile or the friend lists when a test needs them.
		return (com.zalvovan.Result) answer[0];
	}

	private com.zalvovan.Result connect() throws InterruptedException {
		Session session = Session.getInstance();
		// Connecting needs a signed-in player, so sign-in must succeed first. The second argument
		// of its listener is ignored.
		assertTrue(result(answer(a -> session.signIn((r, o) -> a.set(new Object[] {r})))).isSuccess());
		// The connect Result is returned unchecked, so each test makes its own assertion on it.
		return result(answer(a -> session.connectToChannel(Channel.Kakao, (r, o) -> a.set(new Object[] {r}))));
	}

	/** The stand-in Kakao user's friends: the app friends 11 and 12, and 13 who has not the app. */
	private void haveFriends() {
		// commit() writes synchronously, so the friend list is stored before the next friends
		// request reads it.
		context.getSharedPreferences(com.kakao.api.Kakao.STATE, Context.MODE_PRIVATE).edit().putString("friends",
				"{\"app_friends_info\":[{\"user_id\":11,\"nickname\":\"A\"},{\"user_id\":12,\"nickname\":\"B\"}],"
						+ "\"friends_info\":[{\"user_id\":13,\"nickname\":\"C\"}]}").commit();
	}

	@Test
	public void beforeSignInEachCallAnswers196609() throws Exception {
		// No sign-in has happened in this test. A profile built from a bare user_id is still a
		// valid message target, and each call (profile, friends, message, story) answers 196609.
		// No access token exists yet.
		Kakao.KakaoProfile friend = new Kakao.KakaoProfile(new JSONObject("{\"user_id\":13}"));
		assertEquals(196609, result(answer(a -> Kakao.requestMyProfile((r, p) -> a.set(new Object[] {r})))).getCode());
		assertEquals(196609, result(answer(a -> Kakao.requestFriends((r, f, i) -> a.set(new Object[] {r})))).getCode());
		assertEquals(196609, result(answer(a -> Kakao.sendMessage(friend, "t", "u", null, r -> a.set(new Object[] {r})))).getCode());
		assertEquals(196609, result(answer(a -> Kakao.postStory(image, "m", "u", r -> a.set(new Object[] {r})))).getCode());
		assertNull(Kakao.getAccessToken());
	}

	@Test
	public void connectGivesMyProfileAndFriendsWithPlayersFirst() throws Exception {
		assertTrue(connect().isSuccess());
		// Connecting stores the Kakao user ID and the token in ChannelDataManager under the name
		// Kakao. The facade's access token is that same stored token.
		String kakaoID = ChannelDataManager.getConnectedChannelID(context, "Kakao");
		assertFalse(kakaoID.isEmpty());
		assertNotNull(Kakao.getAccessToken());
		assertEquals(Kakao.getAccessToken(), ChannelDataManager.getChannelToken(context, "Kakao"));

		Object[] me = answer(a -> Kakao.requestMyProfile((r, p) -> a.set(new Object[] {r, p})));
		assertTrue(result(me).isSuccess());
		// Your own profile pairs the Kakao ID stored by connect with the session's player ID.
		assertEquals(kakaoID, ((Kakao.KakaoProfile) me[1]).getKakaoID());
		assertEquals(Session.getInstance().getPlayerID(), ((Kakao.KakaoProfile) me[1]).getPlayerID());

		// Friend 11 plays the game as P11 on the auth server.
		haveFriends();
		// The auth URL is read from the core session, so setChannel binds Kakao user 11 to player
		// P11 on the same server that the friends request asks.
		String authUrl = com.zalvovan.core.SessionImpl.getInstance().getUrl("authUrl");
		answer(a -> ChannelNetwork.setChannel(Map.of("kakao_user_id", "11"), authUrl, "2", "t", "g", "P11", "d", null, "x",
				(r, body) -> a.set(new Object[] {r})));
		// Friends arrive in two lists: the players, then the friends who can be invited.
		Object[] friends = answer(a -> Kakao.requestFriends((r, f, i) -> a.set(new Object[] {r, f, i})));
		assertTrue(result(friends).isSuccess());
		List<?> players = (List<?>) friends[1];
		List<?> invitable = (List<?>) friends[2];
		// Worked example: only 11 has a player ID (P11), so players is [11]. User 12 has the app
		// but no player, so it is invitable. The invitable list is [13, 12], with 13 from
		// friends_info placed first.
		assertEquals(1, players.size());
		assertEquals("11", ((Kakao.KakaoProfile) players.get(0)).getKakaoID());
		assertEquals("P11", ((Kakao.KakaoProfile) players.get(0)).getPlayerID());
		assertEquals(2, invitable.size());
		assertEquals("13", ((Kakao.KakaoProfile) invitable.get(0)).getKakaoID());
		assertEquals("12", ((Kakao.KakaoProfile) invitable.get(1)).getKakaoID());

		// Disconnecting signs out of Kakao, which drops the tokens.
		assertTrue(result(answer(a -> Session.getInstance().disconnectFromChannel(Channel.Kakao, r -> a.set(new Object[] {r})))).isSuccess());
		// After disconnecting, getAccessToken is null again, as it was before sign-in.
		assertNull(Kakao.getAccessToken());
	}

	@Test
	public void messagesStoryAndUnregister() throws Exception {
		assertTrue(connect().isSuccess());
		haveFriends();
		// Friend 13 does not have the app, yet both the text overload and the image overload of
		// sendMessage succeed.
		Kakao.KakaoProfile friend = new Kakao.KakaoProfile(new JSONObject("{\"user_id\":13}"));
		assertTrue(result(answer(a -> Kakao.sendMessage(friend, "t", "u", null, r -> a.set(new Object[] {r})))).isSuccess());
		assertTrue(result(answer(a -> Kakao.sendMessage(friend, "t", image, "u", null, r -> a.set(new Object[] {r})))).isSuccess());
		// A null receiver passed to the core com.zalvovan.Kakao class answers 196610.
		assertEquals(196610, result(answer(a -> com.zalvovan.Kakao.sendMessage(null, "t", "u", null,
				r -> a.set(new Object[] {r})))).getCode());

		// The image story opens the story screen, whose Post button reports success.
		Object[] story = answer(a -> {
			// postStory only opens the story screen. Its answer comes after the screen's button is
			// clicked, so the whole sequence runs inside answer(), before the await.
			Kakao.postStory(image, "hello", "u", r -> a.set(new Object[] {r}));
			// Idling the main looper lets the queued activity start run, so getNextStartedActivity
			// finds the intent.
			shadowOf(Looper.getMainLooper()).idle();
			Intent opened = shadowOf(activity).getNextStartedActivity();
			assertEquals(ThirdPartyPostStoryActivity.class.getName(), opened.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(ThirdPartyPostStoryActivity.class, opened).setup().get();
			// The third child of the layout's root view is taken to be the Post button, so
			// reordering that layout would break this lookup.
			ViewGroup content = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
			content.getChildAt(2).performClick();
		});
		assertTrue(result(story).isSuccess());
		Object[] text = answer(a -> Kakao.postStory("hello", "u", r -> a.set(new Object[] {r})));
		// The text-only story overload answers 196611 with the message Not Supported API.
		assertEquals(196611, result(text).getCode());
		assertEquals("Not Supported API", result(text).getMessage());

		// Unregistering removes both the stored channel ID and the token, and afterwards both read
		// back as null.
		assertTrue(result(answer(a -> Kakao.unregister(r -> a.set(new Object[] {r})))).isSuccess());
		assertNull(ChannelDataManager.getConnectedChannelID(context, "Kakao"));
		assertNull(ChannelDataManager.getChannelToken(context, "Kakao"));
	}

	@Test
	public void kakaoManagerRestoresTokensAndKeepsOnlyWholePairs() {
		// An empty CLIENT_ID makes getKakao answer null. The static field is restored straight
		// away, because the calls that follow depend on it.
		String clientId = C.CLIENT_ID;
		C.CLIENT_ID = "";
		assertNull(KakaoManager.getKakao(context));
		C.CLIENT_ID = clientId;
		SharedPreferences pref = context.getSharedPreferences(C.PREF_KEY, 0);
		pref.edit().putString("access_token", "a").putString("refresh_token", "r").commit();
		// With both tokens stored under C.PREF_KEY, getKakao restores them. A second call returns
		// the same cached instance.
		com.kakao.api.Kakao kakao = KakaoManager.getKakao(context);
		assertSame(kakao, KakaoManager.getKakao(context));
		assertTrue(kakao.hasTokens());
		// A pair with an empty refresh token is not stored: the access token is removed from the
		// preferences as well. A full pair writes both tokens back.
		kakao.setTokens("a2", "");
		assertNull(pref.getString("access_token", null));
		kakao.setTokens("a3", "r3");
		assertEquals("r3", pref.getString("refresh_token", null));
	}
}
