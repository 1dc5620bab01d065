package com.ellevan.network;

import android.accounts.AccountManager;
import android.app.Activity;

import com.ellevan.init.Init;
import com.ellevan.media.PlaceNameProvider;
import com.ellevan.model.CachePlace;
import com.ellevan.model.MediaItem;
import com.ellevan.model.MediaManager;
import com.ellevan.model.SearchInfo;
import com.sromku.simple.fb.SimpleFacebook;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The own backend's clients against the stand-in server: analytics log and the drupal OAuth2 sign-in. */
@RunWith(RobolectricTestRunner.class)
public class OctoryClientTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        StandIn.stop();
    }

    @Before
    public void setUp() {
        // as LoginActivity starts the app
        Init.initialize(RuntimeEnvironment.getApplication());
        OctoryClient.getInstance(RuntimeEnvironment.getApplication());
    }

    static List<String> log() throws Exception {
        File log = new File(StandIn.data, "log.jsonl");
        return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>();
    }

    @Test
    public void logObjectSendsTheEventToTheAnalyticsLog() throws Exception {
        final int before = log().size();
        OctoryClient.logObject(new SearchInfo("eiffel"));

        StandIn.await(5, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return log().size() > before;
            }
        });
        String event = log().get(before);
        assertTrue(event, event.contains("\"" + OctoryClient.eventKey + "\":\"SearchInfo\""));
        assertTrue(event, event.contains("\"keyword\":\"eiffel\""));
    }

    @Test
    public void aThrottledTypeIsSentOnceADayAUiTypeEachTime() throws Exception {
        final int before = log().size();
        OctoryClient.logEventObject("DailyInfo", new SearchInfo("first"));
        OctoryClient.logEventObject("DailyInfo", new SearchInfo("second"));
        OctoryClient.logObject(new SearchInfo("a"));
        Thread.sleep(5);
        OctoryClient.logObject(new SearchInfo("b"));

        StandIn.await(5, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return log().size() >= before + 3;
            }
        });
        Thread.sleep(300);
        String sent = log().subList(before, log().size()).toString();
        assertEquals(sent, before + 3, log().size());
        assertTrue(sent, sent.contains("first") && !sent.contains("second"));
    }

    @Test
    public void loginGrantsATokenAndSignsTheAccountIn() throws Exception {
        final OctoryClient.Sign[] sign = new OctoryClient.Sign[1];
        final RetrofitError[] error = new RetrofitError[1];
        OctoryClient.getInstance().login(RuntimeEnvironment.getApplication(), "local", "local-password", new Callback<OctoryClient.Sign>() {
            public void success(OctoryClient.Sign s, Response response) {
                sign[0] = s;
            }

            public void failure(RetrofitError e) {
                error[0] = e;
            }
        });
        StandIn.await(5, new Callable<Object>() {
            public Object call() {
                return sign[0] != null ? sign[0] : error[0];
            }
        });

        assertNotNull(String.valueOf(error[0]), sign[0]);
        assertEquals("local.user@example.com", sign[0].user.mail);
        assertEquals("local.user@example.com", sign[0].intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals("com.infstory", sign[0].intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
        String token = sign[0].intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
        assertEquals(token, AccountManager.get(RuntimeEnvironment.getApplication())
                .peekAuthToken(AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.infstory")[0], "com.infstory"));
    }

    @Test
    public void aWrongPasswordReachesTheFailureCallback() throws Exception {
        final Object[] result = new Object[1];
        OctoryClient.getInstance().login(RuntimeEnvironment.getApplication(), "local", "wrong", new Callback<OctoryClient.Sign>() {
            public void success(OctoryClient.Sign s, Response response) {
                result[0] = s;
            }

            public void failure(RetrofitError e) {
                result[0] = e;
            }
        });
        StandIn.await(5, new Callable<Object>() {
            public Object call() {
                return result[0];
            }
        });
        assertTrue(String.valueOf(result[0]), result[0] instanceof RetrofitError);
        assertEquals(0, AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.infstory").length);
    }

    @Test
    public void signedOutThePlaceSearchAsksTheBackendIndex() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleFacebook.getInstance(activity).a(new LogoutListener(LoginManager.getInstance()));
        final PlaceNameProvider provider = PlaceNameProvider.getInstance(activity);
        final MediaItem item = new MediaItem(7L, 1, new Date(), 48.8584, 2.2945, new File("/photos/7.jpg"));
        item.save();

        // searchPlace waits for its answer, which comes on the main thread: it runs on another one
        final PlaceNameProvider.PlaceNameSearch[] result = new PlaceNameProvider.PlaceNameSearch[1];
        new Thread() {
            public void run() {
                result[0] = provider.searchPlace(item, false);
            }
        }.start();
        StandIn.await(15, new Callable<Object>() {
            public Object call() {
                return result[0];
            }
        });

        assertEquals(PlaceNameProvider.PlaceNameSearch.OK, result[0]);
        List<CachePlace> places = MediaManager.getCachePlaces(MediaManager.getItemCards(item).get(0));
        assertEquals("Eiffel Tower", places.get(0).name);
    }
}
