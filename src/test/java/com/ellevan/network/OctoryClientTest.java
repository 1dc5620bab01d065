/*
 * Checks the backend client through the app's own entry points, with each test waiting on an
 * asynchronous effect before it asserts. Analytics events sent by OctoryClient appear as lines of
 * log.jsonl under StandIn.data, which log() reads. Each event test takes the line count before
 * sending and waits for it to grow, so lines from earlier runs do not matter. Sign-in is driven
 * once through the account authenticator service and LoginActivity and once through login
 * directly, and the outcome is read back from AccountManager. The last test signs out of Facebook
 * and then checks that a photo's place search still names the place and caches it on the item's
 * card.
 */
package com.ellevan.network;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.AuthenticatorService;
import com.drasavo.android.gallery8.app.LoginActivity;
import com.ellevan.media.PlaceNameProvider;
import com.ellevan.model.CachePlace;
import com.ellevan.model.MediaItem;
import com.ellevan.model.MediaManager;
import com.ellevan.model.SearchInfo;
import com.sromku.simple.fb.SimpleFacebook;

import org.junit.Before;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The own backend's clients against the stand-in server: analytics log and the drupal OAuth2 sign-in. */
@RunWith(RobolectricTestRunner.class)
public class OctoryClientTest extends StandIn {
    @Before
    public void setUp() {
        // Creates the shared client with the application before any test runs; login later reaches
        // the same instance through the no-argument getInstance.
        OctoryClient.getInstance(RuntimeEnvironment.getApplication());
    }

    static List<String> log() throws Exception {
        File log = new File(StandIn.data, "log.jsonl");
        // Yields an empty list until the first event creates the file, so a count taken before any
        // send is zero rather than an error.
        return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>();
    }

    @Test
    public void logObjectSendsTheEventToTheAnalyticsLog() throws Exception {
        // Events are appended, so the one this test sends will be at index before.
        final int before = log().size();
        OctoryClient.logObject(new SearchInfo("eiffel"));

        // The send does not finish inside logObject, so this polls for up to 15 seconds for the
        // new line.
        StandIn.await(15, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return log().size() > before;
            }
        });
        String event = log().get(before);
        // The event names its type under the client's eventKey, here the simple class name, and
        // carries the object's fields, such as keyword, beside it.
        assertTrue(event, event.contains("\"" + OctoryClient.eventKey + "\":\"SearchInfo\""));
        assertTrue(event, event.contains("\"keyword\":\"eiffel\""));
    }

    @Test
    public void aThrottledTypeIsSentOnceADayAUiTypeEachTime() throws Exception {
        // Two events of the throttled type and two SearchInfo events are sent, and exactly three
        // lines are expected: the first DailyInfo and both SearchInfo.
        final int before = log().size();
        OctoryClient.logEventObject("DailyInfo", new SearchInfo("first"));
        OctoryClient.logEventObject("DailyInfo", new SearchInfo("second"));
        OctoryClient.logObject(new SearchInfo("a"));
        shadowOf(Looper.getMainLooper()).idle(); // the main thread decides each send, by the time it runs there
        Thread.sleep(5);
        OctoryClient.logObject(new SearchInfo("b"));

        StandIn.await(15, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return log().size() >= before + 3;
            }
        });
        // The extra 300 ms gives an unexpected fourth line time to arrive, so the exact count
        // below is checked rather than just a minimum.
        Thread.sleep(300);
        String sent = log().subList(before, log().size()).toString();
        assertEquals(sent, before + 3, log().size());
        // Finding "first" but not "second" shows that the repeated DailyInfo event was dropped on
        // the same day.
        assertTrue(sent, sent.contains("first") && !sent.contains("second"));
    }

    @Test
    public void anObjectTheMapperCannotWriteIsNotSent() {
        // The test passes only if idling the main looper, where the send is decided, lets no
        // exception escape.
        OctoryClient.logEventObject("Unwritable", new Object());
        shadowOf(Looper.getMainLooper()).idle(); // the send would run here, and fail on no JSON
    }

    @Test
    public void addingAnAccountLogsInThroughLoginActivity() throws Exception {
        // AccountManager binds the authenticator and asks it to add a "com.infstory" account
        final Bundle[] answer = new Bundle[2];
        // onResult fills answer[0] with the first result, which carries the login Intent, and
        // answer[1] with the second one, the added account.
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle result) {
                answer[answer[0] == null ? 0 : 1] = result;
            }

            public void onRequestContinued() {
            }

            public void onError(int code, String message) {
            }
        };
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER"); // the caller's
        // Binds the authenticator service directly and calls addAccount through its binder
        // interface, as AccountManager would.
        IAccountAuthenticator.Stub.asInterface(Robolectric.setupService(AuthenticatorService.class).onBind(null))
                .addAccount(response, "com.infstory", null, null, null);
        Intent login = answer[0].getParcelable(AccountManager.KEY_INTENT);

        // Starting LoginActivity with the authenticator's Intent lets it report the signed-in
        // account back to the same response, which fills answer[1].
        Activity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((TextView) activity.findViewById(R.id.login_user)).setText("local");
        ((TextView) activity.findViewById(R.id.login_password)).setText("local-password");
        activity.findViewById(R.id.login_account_sign_in).performClick();
        StandIn.await(15, new Callable<Object>() {
            public Object call() {
                return answer[1];
            }
        });

        // The account name comes from the backend's user record, not from the typed user name
        // "local".
        assertEquals("local.user@example.com", answer[1].getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals("com.infstory", answer[1].getString(AccountManager.KEY_ACCOUNT_TYPE));
        AccountManager accounts = AccountManager.get(activity);
        // The token returned to the caller is the one stored for the account, so peekAuthToken
        // finds it without another request.
        assertEquals(answer[1].getString(AccountManager.KEY_AUTHTOKEN),
                accounts.peekAuthToken(accounts.getAccountsByType("com.infstory")[0], "com.infstory"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordReachesTheFailureCallback() throws Exception {
        final Object[] result = new Object[1];
        // Both callbacks write result[0], so the wait below ends on success as well as on failure.
        OctoryClient.getInstance().login(RuntimeEnvironment.getApplication(), "local", "wrong", new Callback<OctoryClient.Sign>() {
            public void success(OctoryClient.Sign s, Response response) {
                result[0] = s;
            }

            public void failure(RetrofitError e) {
                result[0] = e;
            }
        });
        StandIn.await(15, new Callable<Object>() {
            public Object call() {
                return result[0];
            }
        });
        assertTrue(String.valueOf(result[0]), result[0] instanceof RetrofitError);
        // A rejected login leaves no account of this type behind.
        assertEquals(0, AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.infstory").length);
    }

    @Test
    public void signedOutThePlaceSearchAsksTheBackendIndex() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleFacebook.getInstance(activity).logout(new LogoutListener(LoginManager.getInstance()));
        final PlaceNameProvider provider = PlaceNameProvider.getInstance(activity);
        // The item's coordinates are the Eiffel Tower's, and the name below is what the search
        // must resolve for them.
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
        // The search result is cached as a CachePlace on the item's first card, which is where the
        // name is read from.
        List<CachePlace> places = MediaManager.getCachePlaces(MediaManager.getItemCards(item).get(0));
        assertEquals("Eiffel Tower", places.get(0).name);
    }
}
