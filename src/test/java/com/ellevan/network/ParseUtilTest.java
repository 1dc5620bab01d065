/*
 * Runs the app's Parse-backed social flows against a parse-server: sign-in through LoginManager,
 * posting cards, liking and unliking, and the nearby listing behind the Nearby tab. Each
 * callback-based call writes its outcome into a one-slot array, "" for success or the exception,
 * and done or StandIn.await polls that slot so that assertions run only after the asynchronous
 * work has finished. Captions and place names carry System.nanoTime, so posts that earlier runs
 * left on the server are not mistaken for this test's own. Before each upload, cards are saved
 * locally with a tiny file behind them.
 */
package com.ellevan.network;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.activeandroid.content.ContentProvider;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.ui.cards.PolaroidCard;
import com.drasavo.android.gallery8.ui.fragment.NearbyPolaroidCardFragment;
import com.ellevan.listener.OnLoginListener;
import com.ellevan.model.CardModel;
import com.ellevan.model.Location;
import com.ellevan.model.Place;
import com.facebook.Session;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.sromku.simple.fb.SimpleFacebook;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in (Facebook stand-in + Parse), posts, likes and Nearby against the real parse-server. */
@RunWith(RobolectricTestRunner.class)
public class ParseUtilTest extends StandIn {
    /**
     * fix() reads the location service from this activity; the Nearby tab test replaces it with
     * its fragment host.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // A fresh activity for each test.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Signs in as the like, post and drawer flows do; the error text, or null on success. */
    private String signIn() throws Exception {
        // "" marks success and any other text is the login error, so the wait ends either way.
        final String[] result = new String[1];
        LoginManager.getInstance().login(activity, new OnLoginListener() {
            public void onLoginSuccess() {
                result[0] = "";
            }

            public void onLoginError(String text) {
                result[0] = text;
            }
        });
        StandIn.await(10, new Callable<String>() {
            public String call() {
                return result[0];
            }
        });
        // Turns success into null so that assertNull(signIn()) prints the error text on failure; a
        // missing answer becomes "null".
        return "".equals(result[0]) ? null : String.valueOf(result[0]);
    }

    /**
     * Waits up to 10 seconds for the slot to fill and returns it; callers compare the result with
     * "".
     */
    private static Object done(final Object[] result) throws Exception {
        return StandIn.await(10, new Callable<Object>() {
            public Object call() {
                return result[0];
            }
        });
    }

    @Test
    public void loginEndsWithAParseUserAndAFacebookSession() throws Exception {
        // signed out first, as the settings' "signout" does
        SimpleFacebook.getInstance(activity).logout(new LogoutListener(LoginManager.getInstance()));
        // Clearing the Parse user as well as Facebook is what makes isLoggedIn false.
        ParseUser.logOut();
        assertFalse(LoginManager.isLoggedIn(activity));

        assertNull(signIn());

        assertTrue(Session.getActiveSession().isOpened());
        assertTrue(LoginManager.isLoggedIn(activity));
        // the Graph "me" of the local user is stored on the Parse user
        assertEquals("100001", StandIn.await(10, new Callable<String>() {
            public String call() {
                return ParseUser.getCurrentUser().getString("facebookId");
            }
        }));
        assertEquals("Local User", ParseUser.getCurrentUser().getString("displayName"));
        // the Facebook connect request reached the backend as the signed-in user
        final File connects = new File(StandIn.data, "connects.jsonl");
        // The connect request's user field must match the same id.
        assertTrue(StandIn.await(10, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return connects.exists() && new String(Files.readAllBytes(connects.toPath()), "UTF-8").contains("\"user\":\"100001\"");
            }
        }));
    }

    /** A saved photo card, as the import makes it. */
    private static CardModel card(String name, double latitude, double longitude) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Four bytes, so the stored original's length of 4 can be checked after upload.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        CardModel card = new CardModel();
        card.type = 1;
        card.filePath = file;
        card.date = new Date();
        card.latitude = latitude;
        card.longitude = longitude;
        card.save();
        return card;
    }

    /**
     * Uploads the cards as one post and then finds it among the main posts by its caption; returns
     * null if it is not listed.
     */
    private CardModel upload(String caption, Place place, CardModel... cards) throws Exception {
        final Object[] result = new Object[1];
        ParseUtil.uploadPost(activity, Arrays.asList(cards), place, caption, new SaveCallback() {
            public void done(ParseException e) {
                // "" on success, otherwise the exception, so done() can tell the two apart.
                result[0] = e == null ? "" : e;
            }
        });
        assertEquals("", done(result));
        for (CardModel post : ParseUtil.getMainPosts()) {
            if (caption.equals(post.post.getString("message"))) return post;
        }
        return null;
    }

    @Test
    public void uploadPostStoresThePhotoAndGetMainPostsListsIt() throws Exception {
        assertNull(signIn());
        CardModel post = upload("Our walk " + System.nanoTime(), null, card("walk.jpg", 0, 0));

        assertNotNull(post);
        assertEquals("100001", post.user.getString("facebookId"));
        assertTrue(post.thumbUrl, post.thumbUrl.contains("post_photo/thumb/filename/"));
        // The last path segment of the thumbnail URL is the file name under which the server keeps
        // the original in photos/o.
        String name = post.thumbUrl.substring(post.thumbUrl.lastIndexOf('/') + 1);
        // The length matches the four bytes written by card().
        assertEquals(4, new File(StandIn.data, "photos/o/" + name).length());
    }

    /** Loads the post's likes; "" on success, else the error. */
    private static Object loadFeedback(CardModel post) throws Exception {
        final Object[] result = new Object[1];
        ParseUtil.loadFeedback(post, new com.ellevan.parseutil.QueryCallback() {
            public void onQueryResult(ParseException e) {
                result[0] = e == null ? "" : e;
            }
        });
        return done(result);
    }

    @Test
    public void likeThenUnlikeIsCountedByLoadFeedback() throws Exception {
        assertNull(signIn());
        final CardModel post = upload("Liked " + System.nanoTime(), null, card("like.jpg", 0, 0));
        final Object[] result = new Object[1];
        // Likes the Parse object behind the card, not the local card.
        ParseUtil.likePost(post.post, new SaveCallback() {
            public void done(ParseException e) {
                result[0] = e == null ? "" : e;
            }
        });
        assertEquals("", done(result));
        assertEquals("", loadFeedback(post));
        // After the like, loadFeedback counts one liker and keeps the like object that
        // removeFeedback deletes below.
        assertEquals(1, post.liker.size());
        assertNotNull(post.likeFeedback);

        // Clears the slot so done() waits for the delete's own answer rather than returning the
        // earlier "".
        result[0] = null;
        ParseUtil.removeFeedback(post.likeFeedback, new com.parse.DeleteCallback() {
            public void done(ParseException e) {
                result[0] = e == null ? "" : e;
            }
        });
        assertEquals("", done(result));
        assertEquals("", loadFeedback(post));
        // loadFeedback counts again from the server, so both the count and the held like are
        // reset.
        assertEquals(0, post.liker.size());
        assertNull(post.likeFeedback);
    }

    @Test
    public void nearbyPostsAreThoseWithin5000KmOfTheLastFix() throws Exception {
        assertNull(signIn());
        Place eiffel = place("Eiffel Tower " + System.nanoTime(), 48.85837, 2.294481);
        CardModel post = upload("In Paris " + System.nanoTime(), eiffel, card("paris.jpg", 48.85837, 2.294481), card("paris2.jpg", 48.8584, 2.2945));
        assertEquals(2, post.posts.size()); // both sub posts are on it when the caller hears

        // A fix a few hundred metres from the tower finds the post; one on the other side of the
        // world, roughly 17,000 km away, does not.
        assertTrue(names(fix(48.86, 2.29)).contains(eiffel.name));
        assertFalse(names(fix(-33.86, 151.2)).contains(eiffel.name));
    }

    @Test
    public void aFailedSecondCardIsHeardOnce() throws Exception {
        assertNull(signIn());
        CardModel gone = card("gone.jpg", 0, 0);
        // Deleting the file makes the second card's upload fail.
        gone.filePath.delete(); // removed from the device before its upload
        final List<Object> heard = new java.util.ArrayList<Object>();
        ParseUtil.uploadPost(activity, Arrays.asList(card("kept.jpg", 0, 0), gone), null, "Two", new SaveCallback() {
            public void done(ParseException e) {
                heard.add(e);
            }
        });
        // Gives a wrong second callback three seconds to arrive, then requires exactly one
        // callback carrying an error.
        StandIn.await(3, new Callable<Boolean>() {
            public Boolean call() {
                return heard.size() > 1;
            }
        });
        assertEquals(1, heard.size());
        assertNotNull(heard.get(0));
    }

    /**
     * The fix is simulated on the current activity's LocationManager before getNearbyPosts runs,
     * so the query sees it as the last fix.
     */
    private List<CardModel> fix(double latitude, double longitude) {
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        return ParseUtil.getNearbyPosts(activity);
    }

    private static String names(List<CardModel> posts) {
        StringBuilder names = new StringBuilder();
        // Each nearby post is identified by the placeName stored on it.
        for (CardModel post : posts) names.append(post.post.getString("placeName")).append('\n');
        return names.toString();
    }

    private static Place place(String name, double latitude, double longitude) {
        Place place = new Place();
        place.id = 1001L;
        place.name = name;
        place.location = new Location();
        place.location.latitude = latitude;
        place.location.longitude = longitude;
        place.provider = "Fb";
        return place;
    }

    @Test
    public void theNearbyTabShowsHowFarEachPostIs() throws Exception {
        assertNull(signIn());
        // One suffix for both captions tells this run's posts apart from older ones.
        final String stamp = " " + System.nanoTime();
        // The cards sit at 0,0, so the distances shown come from the post's place rather than from
        // the card.
        upload("Tower" + stamp, place("Tower", 48.85837, 2.294481), card("tower.jpg", 0, 0));
        upload("Bridge" + stamp, place("Bridge", 48.86612, 2.294481), card("bridge.jpg", 0, 0));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // fix() now simulates the location on the fragment's own host.
        activity = host;
        // The fix is 0.01° north of Tower, about 1112 m, shown as 1 kilometre, and 0.00225° north
        // of Bridge, about 250 m.
        fix(48.86837, 2.294481);
        NearbyPolaroidCardFragment nearby = new NearbyPolaroidCardFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, nearby).commit();
        // Attaches the fragment at once so getView is not null below.
        host.getSupportFragmentManager().executePendingTransactions();
        nearby.resumeCards(); // as the Nearby tab shows its page
        final ListView list = (ListView) nearby.getView().findViewById(R.id.card_list_polaroid);
        // Returning null keeps polling for up to 30 seconds until both posts are in the adapter,
        // which is null until the list is set up.
        String subtitles = StandIn.await(30, new Callable<String>() {
            public String call() {
                ListAdapter cards = list.getAdapter();
                String tower = null, bridge = null;
                for (int i = 0; cards != null && i < cards.getCount(); i++) {
                    PolaroidCard card = (PolaroidCard) cards.getItem(i);
                    if (("Tower" + stamp).equals(card.title)) tower = card.subtitle;
                    if (("Bridge" + stamp).equals(card.title)) bridge = card.subtitle;
                }
                return tower == null || bridge == null ? null : tower + ", " + bridge;
            }
        });
        assertEquals("1 kilometre, 250 metres", subtitles);

        // the network goes (as NetworkState tells the shown page): the emptied list is a result too,
        // and the page keeps one observer of stored cards
        EventBus.getDefault().post(new NetworkState.OnDisconnected());
        // Losing the network empties the adapter rather than leaving the old cards.
        assertEquals(0, list.getAdapter().getCount());
        // One registered observer on CardModel's URI shows that resuming and disconnecting did not
        // add a second one.
        assertEquals(1, shadowOf(host.getContentResolver()).getContentObservers(ContentProvider.createUri(CardModel.class, null)).size());
    }
}
