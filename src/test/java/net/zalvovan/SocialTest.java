package net.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    private final List<Object> got = new ArrayList<Object>();
    private String me;

    @Before
    public void signIn() {
        com.zalvovan.Session.createSession(Robolectric.buildActivity(Activity.class).setup().get());
        com.zalvovan.Session.getInstance().signIn(result -> { });
        me = com.zalvovan.Session.getInstance().getPlayerID();
    }

    @Test
    public void facebookProfilesInvitesAndPosts() {
        com.zalvovan.Facebook.FRIENDS.add(new com.zalvovan.Facebook.FacebookProfile("p2", "42", "Ann"));
        Facebook.requestMyProfile((result, profile) -> got.add(profile.getPlayerID() + " " + profile.getFacebookID()));
        Facebook.requestFriends((result, profiles) -> got.add(profiles.get(0).getName() + " " + profiles.get(0).getProfileImageURL(true)));
        assertEquals(Arrays.<Object>asList(me + " fb" + me, "Ann https://graph.facebook.com/42/picture?type=small"), got);
        got.clear();

        List<String> requests = new ArrayList<String>();
        Facebook.inviteFriends("app_non_users", "Join me", (result, ids) -> requests.addAll(ids));
        Facebook.requestInviters((result, profiles) -> got.add(profiles.size() + " " + profiles.get(0).getFacebookID()));
        Facebook.deleteInviters(requests, result -> got.add(result.getCode()));
        Facebook.requestInviters((result, profiles) -> got.add(profiles.size()));
        assertEquals(1, requests.size());
        assertEquals(Arrays.<Object>asList("1 fb" + me, 0, 0), got);
        got.clear();

        Facebook.postPhoto("hi", null, result -> got.add(result.getCode()));
        Facebook.postPhoto("hi", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), result -> got.add(result.getCode()));
        Facebook.postStatusUpdate("https://example.org/", "pic", "name", "cap", "desc", Collections.<String, String>emptyMap(), result -> got.add(result.getCode()));
        Facebook.postStatusUpdate("", "pic", "name", "cap", "desc", "https://example.org/a", result -> got.add(result.getCode()));
        assertEquals(Arrays.<Object>asList(196610, 0, 0, 196610), got);
    }

    @Test
    public void twitterProfileIsTheSignedInUsers() {
        Twitter.requestMyProfile((result, profile) -> got.add(result.getCode() + " " + profile.getPlayerID() + " " + profile.getFormattedScreenName()));
        assertEquals(Collections.<Object>singletonList("0 " + me + " player" + me), got);
    }

    @Test
    public void googlePlusProfilesScopeAndClient() {
        com.zalvovan.GooglePlus.OTHER_FRIENDS.add(new com.zalvovan.GooglePlus.GooglePlusProfile(null, "g7", "Bo", "u"));
        GooglePlus.requestMyProfile((result, profile) -> got.add(profile.getPlayerID() + " " + profile.getGooglePlusID()));
        GooglePlus.requestFriends((result, friends, others) -> got.add(friends.size() + " " + others.get(0).getNickname()));
        assertEquals(Arrays.<Object>asList(me + " g" + me, "0 Bo"), got);

        GooglePlus.setAddPlusScope(true);
        assertTrue(GooglePlus.getAddPlusScope());
        assertTrue(GooglePlus.getConnectionHint().getBoolean("plusScope"));
        assertNotNull(GooglePlus.getGoogleAPIClient());
    }

    @Test
    public void everyZalvovanProfileAndFriends() {
        com.zalvovan.EveryZalvovan.UNREGISTERED_FRIENDS.add(new com.zalvovan.EveryZalvovan.EveryZalvovanProfile("e9", "Cy", "hello", "", ""));
        EveryZalvovan.requestMyProfile((result, profile) -> got.add(profile.getEveryZalvovanID() + " " + profile.getNickname()));
        EveryZalvovan.requestFriends((result, registered, unregistered) -> got.add(registered.size() + " " + unregistered.get(0).getStatusMessage()));
        assertEquals(Arrays.<Object>asList(me + " Player " + me, "0 hello"), got);
    }
}
