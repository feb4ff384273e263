/*
 * Tests the Facebook, Twitter, GooglePlus and EveryZalvovan facades for a signed-in player whose
 * ID @Before saves in me. Friend data comes from JSON written into shared preferences, which the
 * friends calls read. Each friends test therefore asks once before writing and sees empty lists.
 * Listeners append strings built from their arguments to got, which is compared right after the
 * calls, so each listener must run before its call returns. In three tests a final resetSession
 * makes friends requests answer 196609 with empty lists.
 */
package net.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    private final List<Object> got = new ArrayList<Object>();
    /**
     * The signed-in player's ID. Expected profile values are built from it, such as fb followed by
     * the ID for the Facebook ID.
     */
    private String me;

    @Before
    public void signIn() {
        com.zalvovan.Session.createSession(Robolectric.buildActivity(Activity.class).setup().get());
        com.zalvovan.Session.getInstance().signIn(result -> { });
        // Read right after signIn, so the sign-in must have completed synchronously for the ID to
        // be set.
        me = com.zalvovan.Session.getInstance().getPlayerID();
    }

    /** Writes the stand-in user's friends of one service where the social stand-ins read them. */
    private static void haveFriends(String key, String json) {
        // commit() writes synchronously, so the next request sees the new friends.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.zalvovan.standin", Context.MODE_PRIVATE).edit().putString(key, json).commit();
    }

    @Test
    public void facebookProfilesInvitesAndPosts() {
        // Before any friends are written, the answer is code 0 with an empty list, printed as 0
        // [].
        Facebook.requestFriends((result, profiles) -> got.add(result.getCode() + " " + profiles));
        haveFriends("facebook_friends", "{\"friends\":[{\"playerID\":\"p2\",\"facebookID\":\"42\",\"name\":\"Ann\"},"
                + "{\"playerID\":\"p3\",\"facebookID\":\"43\",\"name\":\"Bo\"}]}");
        Facebook.requestMyProfile((result, profile) -> got.add(profile.getPlayerID() + " " + profile.getFacebookID()));
        // Worked: the first friend's name Ann with the small picture URL built from ID 42, then
        // the second friend's playerID p3 and name Bo, and a size of 2.
        Facebook.requestFriends((result, profiles) -> got.add(profiles.get(0).getName() + " " + profiles.get(0).getProfileImageURL(true)
                + " " + profiles.get(1).getPlayerID() + " " + profiles.get(1).getName() + " " + profiles.size()));
        assertEquals(Arrays.<Object>asList("0 []", me + " fb" + me, "Ann https://graph.facebook.com/42/picture?type=small p3 Bo 2"), got);
        got.clear();

        List<String> requests = new ArrayList<String>();
        // The invite returns one request ID. The player then sees one inviter carrying their own
        // Facebook ID, and deleting the requests leaves zero.
        Facebook.inviteFriends("app_non_users", "Join me", (result, ids) -> requests.addAll(ids));
        Facebook.requestInviters((result, profiles) -> got.add(profiles.size() + " " + profiles.get(0).getFacebookID()));
        Facebook.deleteInviters(requests, result -> got.add(result.getCode()));
        Facebook.requestInviters((result, profiles) -> got.add(profiles.size()));
        assertEquals(1, requests.size());
        assertEquals(Arrays.<Object>asList("1 fb" + me, 0, 0), got);
        got.clear();

        // A null photo answers 196610 while a 2x2 bitmap succeeds. Of the two status updates, the
        // one with an empty first argument answers 196610.
        Facebook.postPhoto("hi", null, result -> got.add(result.getCode()));
        Facebook.postPhoto("hi", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), result -> got.add(result.getCode()));
        Facebook.postStatusUpdate("https://example.org/", "pic", "name", "cap", "desc", Collections.<String, String>emptyMap(), result -> got.add(result.getCode()));
        Facebook.postStatusUpdate("", "pic", "name", "cap", "desc", "https://example.org/a", result -> got.add(result.getCode()));
        com.zalvovan.Session.getInstance().resetSession();
        Facebook.requestFriends((result, profiles) -> got.add(result.getCode() + " " + profiles));
        assertEquals(Arrays.<Object>asList(196610, 0, 0, 196610, "196609 []"), got);
    }

    @Test
    public void twitterProfileIsTheSignedInUsers() {
        Twitter.requestMyProfile((result, profile) -> got.add(result.getCode() + " " + profile.getPlayerID() + " " + profile.getFormattedScreenName()));
        // The formatted screen name is player followed by the player ID.
        assertEquals(Collections.<Object>singletonList("0 " + me + " player" + me), got);
    }

    @Test
    public void googlePlusProfilesScopeAndClient() {
        GooglePlus.requestFriends((result, friends, others) -> got.add(result.getCode() + " " + friends + " " + others));
        // Worked: friends [p1, p2] and others [g7, g8]. Others carry no playerID, so the second
        // one reads null with nickname Cy.
        haveFriends("googleplus_friends", "{\"friends\":[{\"playerID\":\"p1\",\"googlePlusID\":\"g1\",\"nickname\":\"Al\",\"profileImageURL\":\"u1\"},"
                + "{\"playerID\":\"p2\",\"googlePlusID\":\"g2\",\"nickname\":\"Ed\",\"profileImageURL\":\"u2\"}],"
                + "\"otherFriends\":[{\"googlePlusID\":\"g7\",\"nickname\":\"Bo\"},{\"googlePlusID\":\"g8\",\"nickname\":\"Cy\"}]}");
        GooglePlus.requestMyProfile((result, profile) -> got.add(profile.getPlayerID() + " " + profile.getGooglePlusID()));
        GooglePlus.requestFriends((result, friends, others) -> got.add(friends.size() + " " + friends.get(1).getPlayerID() + " "
                + friends.get(1).getProfileImageURL() + " " + others.size() + " " + others.get(1).getPlayerID() + " " + others.get(1).getNickname()));
        assertEquals(Arrays.<Object>asList("0 [] []", me + " g" + me, "2 p2 u2 2 null Cy"), got);

        // The scope flag is mirrored into the connection hint Bundle under the key plusScope.
        GooglePlus.setAddPlusScope(true);
        assertTrue(GooglePlus.getAddPlusScope());
        assertTrue(GooglePlus.getConnectionHint().getBoolean("plusScope"));
        assertNotNull(GooglePlus.getGoogleAPIClient());

        com.zalvovan.Session.getInstance().resetSession();
        got.clear();
        GooglePlus.requestFriends((result, friends, others) -> got.add(result.getCode() + " " + friends + " " + others));
        assertEquals(Collections.<Object>singletonList("196609 [] []"), got);
    }

    @Test
    public void everyZalvovanProfileAndFriends() {
        EveryZalvovan.requestFriends((result, registered, unregistered) -> got.add(result.getCode() + " " + registered + " " + unregistered));
        // Registered friend e1 has no playerID, so index 1 (p2, Ed) is read. Unregistered entry e9
        // prints all its fields through toString.
        haveFriends("everyzalvovan_friends", "{\"registeredFriends\":[{\"everyZalvovanID\":\"e1\",\"nickname\":\"Al\"},{\"playerID\":\"p2\",\"everyZalvovanID\":\"e2\",\"nickname\":\"Ed\"}],"
                + "\"unregisteredFriends\":[{\"everyZalvovanID\":\"e8\"},{\"everyZalvovanID\":\"e9\",\"nickname\":\"Cy\",\"statusMessage\":\"hello\","
                + "\"profileImageURL\":\"u\",\"profileThumbnailImageURL\":\"t\"}]}");
        // Your own profile uses the player ID as the EveryZalvovan ID, and Player followed by the
        // ID as the nickname.
        EveryZalvovan.requestMyProfile((result, profile) -> got.add(profile.getPlayerID() + " " + profile.getEveryZalvovanID() + " " + profile.getNickname()));
        EveryZalvovan.requestFriends((result, registered, unregistered) -> got.add(registered.size() + " " + registered.get(1).getPlayerID() + " " + registered.get(1).getNickname()
                + " " + unregistered.size() + " " + unregistered.get(1)));
        com.zalvovan.Session.getInstance().resetSession();
        EveryZalvovan.requestFriends((result, registered, unregistered) -> got.add(result.getCode() + " " + registered + " " + unregistered));
        assertEquals(Arrays.<Object>asList("0 [] []", me + " " + me + " Player " + me, "2 p2 Ed 2 EveryZalvovanProfile{playerID=null,everyZalvovanID=e9,"
                + "nickname=Cy,profileImageURL=u,profileThumbnailImageURL=t,statusMessage=hello}", "196609 [] []"), got);
    }
}
