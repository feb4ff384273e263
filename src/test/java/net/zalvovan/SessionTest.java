/*
 * Tests the Session facade over the core SessionImpl. It covers the answers given with no session,
 * sign-in and the cipher across sessions, the OTP lifecycle and its failure counter, and connect
 * options for a channel user bound to another player. Tests change the static OTP_LENGTH,
 * OTP_LIFE_CYCLE and the GMC2 value useKakaov3Update, and restoreSettings puts them back to 8, 180
 * and true after each test. Most helpers read their listener's answer straight after the call, so
 * those calls must answer synchronously. Only the channel calls go through Answers.await.
 */
package net.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalvovan.Answers;
import com.zalvovan.core.SessionImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	@After
	public void restoreSettings() {
		Session.OTP_LENGTH = 8;
		Session.OTP_LIFE_CYCLE = 180;
		// GMC2_VALUES is a shared static map, so a key changed by one test would otherwise carry
		// into the next.
		SessionImpl.GMC2_VALUES.put("useKakaov3Update", "true");
	}

	private static Object[] connect(Session session, Channel channel) throws InterruptedException {
		AtomicReference<Object[]> answer = new AtomicReference<>();
		// The answer holds the Result and the option list the listener received.
		session.connectToChannel(channel, (r, options) -> answer.set(new Object[] {r, options}));
		return Answers.await(answer);
	}

	private static Session newSession() {
		assertTrue(Session.createSession(Robolectric.buildActivity(Activity.class).setup().get()));
		return Session.getInstance();
	}

	private static Result signIn(Session session) {
		AtomicReference<Result> result = new AtomicReference<>();
		session.signIn((r, options) -> result.set(r));
		// The result is read without waiting, so a null here means the sign-in answered
		// asynchronously.
		return result.get();
	}

	private static String issueOTP(Session session, List<Session.OTPAuthenticationHistory> history) {
		AtomicReference<String> otp = new AtomicReference<>();
		session.issueOTP((r, code, list) -> {
			// A failed issue fails the test, with the Result's text as the assertion message.
			assertTrue(r.toString(), r.isSuccess());
			history.addAll(list);
			otp.set(code);
		});
		return otp.get();
	}

	private static Object[] requestOTPInfo(Session session, String otp) {
		// The slots hold the Result, the OTPInfo and the RestrictOTPInput, in that order.
		Object[] answer = new Object[3];
		session.requestOTPInfo(otp, (r, info, restrict) -> {
			answer[0] = r;
			answer[1] = info;
			answer[2] = restrict;
		});
		return answer;
	}

	@Test
	public void withoutSessionEveryListenerAnswers196610WithDefaults() throws Exception {
		// Back to no session (an earlier test may have made one); getInstance() is then null, so the
		// facade's single wrapper is taken directly.
		Field created = SessionImpl.class.getDeclaredField("created");
		created.setAccessible(true);
		created.set(null, false);
		assertNull(Session.getInstance());
		// INSTANCE belongs to the private nested holder class, so reflection is needed to read it.
		Field holder = Class.forName("net.zalvovan.Session$SessionHolder").getDeclaredField("INSTANCE");
		holder.setAccessible(true);
		Session session = (Session) holder.get(null);
		List<Object[]> answers = new ArrayList<>();

		session.signIn((r, options) -> answers.add(new Object[] {r, options}));
		session.connectToChannel(Channel.Kakao, (r, options) -> answers.add(new Object[] {r, options}));
		session.setChannelSignInListener((r, channel) -> answers.add(new Object[] {r, channel}));
		session.selectChannelConnectOption(null, r -> answers.add(new Object[] {r}));
		session.disconnectFromChannel(Channel.teltaRix, r -> answers.add(new Object[] {r}));
		session.issueOTP((r, otp, history) -> answers.add(new Object[] {r, otp, history}));
		session.requestOTPInfo("123456", (r, info, restrict) -> answers.add(new Object[] {r, info, restrict}));
		session.copyPlayerIDWithOTP("123456", (r, restrict) -> answers.add(new Object[] {r, restrict}));

		// Each of the eight methods calls its listener exactly once, and every call gets 196610.
		assertEquals(8, answers.size());
		for (Object[] answer : answers) {
			assertEquals(196610, ((Result) answer[0]).getCode());
		}
		// Defaults by index: 0 and 1 get empty option lists, 2 a null channel, 5 an empty OTP with
		// empty history, 6 an OTPInfo with both empty, and 7 zero failures with an empty retry
		// time.
		assertTrue(((List<?>) answers.get(0)[1]).isEmpty());
		assertTrue(((List<?>) answers.get(1)[1]).isEmpty());
		assertNull(answers.get(2)[1]);
		assertEquals("", answers.get(5)[1]);
		assertTrue(((List<?>) answers.get(5)[2]).isEmpty());
		Session.OTPInfo info = (Session.OTPInfo) answers.get(6)[1];
		assertEquals("", info.getOTP());
		assertTrue(info.getOTPAuthenticationHistoryList().isEmpty());
		Session.RestrictOTPInput restrict = (Session.RestrictOTPInput) answers.get(7)[1];
		assertEquals(0, restrict.getFailCount());
		assertEquals("", restrict.getRetryDateTime());
	}

	@Test
	public void signInKeepsPlayerAndTokenAcrossSessionsAndGivesAUsableCipher() {
		Session session = newSession();
		assertTrue(signIn(session).isSuccess());
		String playerID = session.getPlayerID();
		String gameToken = session.getGameToken();
		assertFalse(playerID.isEmpty());
		assertFalse(gameToken.isEmpty());

		// The RC4_40 cipher round-trips: encrypting changes the text, and decrypting restores it.
		Cipher cipher = session.getCipherData(CipherType.RC4_40);
		String encrypted = cipher.encrypt("gold=100");
		assertNotEquals("gold=100", encrypted);
		assertEquals("gold=100", cipher.decrypt(encrypted));

		// A second session on this device signs in as the same player with the same token, and its
		// cipher decrypts data encrypted by the first, so the key carries over too.
		Session next = newSession();
		assertTrue(signIn(next).isSuccess());
		assertEquals(playerID, next.getPlayerID());
		assertEquals(gameToken, next.getGameToken());
		assertEquals("gold=100", next.getCipherData(CipherType.RC4_40).decrypt(encrypted));

		// After a reset the device signs in as a new player.
		next.resetSession();
		assertTrue(signIn(next).isSuccess());
		assertNotEquals(playerID, next.getPlayerID());
	}

	@Test
	public void otpIsIssuedWithItsLengthListedInTheHistoryAndMovesThePlayer() {
		Session session = newSession();
		signIn(session);
		String playerID = session.getPlayerID();
		// OTP_LENGTH is read when the OTP is issued, so setting it to 6 yields a six-digit code.
		Session.OTP_LENGTH = 6;
		List<Session.OTPAuthenticationHistory> history = new ArrayList<>();
		String otp = issueOTP(session, history);
		assertTrue(otp, otp.matches("[0-9]{6}"));
		// The history has a single entry, for the player who issued the OTP.
		assertEquals(1, history.size());
		assertEquals(playerID, history.get(0).getPlayerID());

		Object[] known = requestOTPInfo(session, otp);
		assertTrue(((Result) known[0]).isSuccess());
		assertEquals(playerID, ((Session.OTPInfo) known[1]).getPlayerID());
		assertEquals(1, ((Session.OTPInfo) known[1]).getOTPAuthenticationHistoryList().size());

		// Another device's player takes this player over with the OTP, which is then used up.
		session.resetSession();
		signIn(session);
		assertNotEquals(playerID, session.getPlayerID());
		// The copy switches the session to the OTP's player, and the used OTP can no longer be
		// looked up.
		AtomicReference<Result> copied = new AtomicReference<>();
		session.copyPlayerIDWithOTP(otp, (r, restrict) -> copied.set(r));
		assertTrue(copied.get().isSuccess());
		assertEquals(playerID, session.getPlayerID());
		assertFalse(((Result) requestOTPInfo(session, otp)[0]).isSuccess());
	}

	@Test
	public void wrongOrExpiredOTPsFailWithACountThatBlocksInputAtFive() {
		Session session = newSession();
		signIn(session);
		// A life cycle of 0 makes the OTP expire as soon as it is issued, so looking it up fails
		// and counts the first failure.
		Session.OTP_LIFE_CYCLE = 0;
		String expired = issueOTP(session, new ArrayList<>());
		Object[] answer = requestOTPInfo(session, expired);
		assertFalse(((Result) answer[0]).isSuccess());
		assertEquals(1, ((Session.RestrictOTPInput) answer[2]).getFailCount());

		Session.OTP_LIFE_CYCLE = 180;
		// This OTP is issued before the failures and is still within its 180 seconds when it is
		// tried during the block.
		String valid = issueOTP(session, new ArrayList<>());
		// Worked count: one failure from the expired OTP, then three wrong inputs make 2, 3 and 4,
		// each with an empty retry time. The fifth failure sets a retry time, and input is
		// blocked.
		for (int fails = 2; fails <= 4; fails++) {
			answer = requestOTPInfo(session, "no-such-otp");
			assertEquals(fails, ((Session.RestrictOTPInput) answer[2]).getFailCount());
			assertEquals("", ((Session.RestrictOTPInput) answer[2]).getRetryDateTime());
		}
		answer = requestOTPInfo(session, "no-such-otp");
		assertEquals(5, ((Session.RestrictOTPInput) answer[2]).getFailCount());
		assertFalse(((Session.RestrictOTPInput) answer[2]).getRetryDateTime().isEmpty());
		// While blocked even a valid OTP is refused, and the player stays.
		String playerID = session.getPlayerID();
		AtomicReference<Result> copied = new AtomicReference<>();
		session.copyPlayerIDWithOTP(valid, (r, restrict) -> copied.set(r));
		assertFalse(copied.get().isSuccess());
		assertEquals(playerID, session.getPlayerID());
	}

	@Test
	public void aChannelHeldByAnotherPlayerOffersOptionsAndDisconnectClearsIt() throws Exception {
		// Channel calls go to the local server at the port that StandInServer.start(0) returns.
		com.zalvovan.Configuration.setGMC2Url("http://127.0.0.1:" + StandInServer.start(0));
		// The one-time channel upgrade is the Kakao game channel's own business.
		SessionImpl.GMC2_VALUES.put("useKakaov3Update", "false");
		Session session = newSession();
		signIn(session);
		// The first connect of a fresh player binds the channel user and offers no options.
		Object[] first = connect(session, Channel.teltaRix);
		assertTrue(first[0].toString(), ((Result) first[0]).isSuccess());
		assertTrue(((List<?>) first[1]).isEmpty());
		String channelID = session.getChannelID(Channel.teltaRix);
		assertFalse(channelID.isEmpty());

		// A new player on this device meets the channel user bound to the first one.
		String firstPlayer = session.getPlayerID();
		session.resetSession();
		signIn(session);
		// The channel user is still bound to firstPlayer, so connect succeeds but offers three
		// options. The first loads firstPlayer, and the second moves the channel ID to this
		// player.
		Object[] second = connect(session, Channel.teltaRix);
		assertTrue(((Result) second[0]).isSuccess());
		List<Session.ChannelConnectOption> options = (List<Session.ChannelConnectOption>) second[1];
		assertEquals(3, options.size());
		assertEquals(Session.ChannelConnectOptionType.LoadChannelConnection, options.get(0).getType());
		assertEquals(firstPlayer, options.get(0).getPlayerID());
		assertEquals(Session.ChannelConnectOptionType.UpdateChannelConnection, options.get(1).getType());
		assertEquals(channelID, options.get(1).getChannelID());

		AtomicReference<Result> selected = new AtomicReference<>();
		// Choosing UpdateChannelConnection rebinds the channel user to the current player.
		session.selectChannelConnectOption(options.get(1), selected::set);
		assertTrue(Answers.await(selected).isSuccess());
		// The channel user is now this player's: connecting again offers nothing.
		assertTrue(((List<?>) connect(session, Channel.teltaRix)[1]).isEmpty());

		AtomicReference<Result> disconnected = new AtomicReference<>();
		session.disconnectFromChannel(Channel.teltaRix, disconnected::set);
		assertTrue(Answers.await(disconnected).isSuccess());
		// After disconnecting, getChannelID answers null rather than an empty string.
		assertNull(session.getChannelID(Channel.teltaRix));
	}
}
