/*
 * Runs the home screen and its drawer sections under Robolectric against a local HTTP server
 * started by StandInServer on the port read from Encoder8.setting("port"), serving per-test copies
 * of the files in stubs/server/data. Tests click through the UI and then call await, which idles
 * the main looper every 20 ms until a condition yields something other than null or false. Waiting
 * is needed because network answers and list filters finish off the main thread. tearDown stops
 * the server, clears the media property and signs out both sessions, so every test starts signed
 * out and offline from the last one.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.model.Setting;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.HomeActivity;
import com.ellevan.media.PlaceNameProvider;
import com.ellevan.model.CardModel;
import com.ellevan.util.Encoder8;
import com.facebook.Session;
import com.parse.ParseUser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import mediastore.MediaStoreProvider;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page, the drawer's sign-in, profile, friends and settings sections, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class HomeSectionsTest {
    /**
     * A fresh folder per test holds the copied server data and, in the profile test, the media
     * files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private File data;

    @Before
    public void setUp() throws Exception {
        // Android creates the manifest's providers when the app starts
        Robolectric.setupContentProvider(ContentProvider.class, "com.drasavo.android.gallery");
        data = folder.newFolder("data");
        // Only plain files are copied; subfolders of the data folder are skipped.
        for (File f : new File("stubs/server/data").listFiles()) {
            if (f.isFile()) Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        // The port comes from the setting as text; a value that is not a number fails setUp with
        // NumberFormatException.
        server = StandInServer.start(Integer.parseInt(Encoder8.setting("port")), data);
    }

    @After
    public void tearDown() {
        // stop(0) closes at once without waiting for open exchanges; it stops whichever server the
        // field holds, including one a test restarted.
        server.stop(0);
        System.clearProperty("media.dir");
        // the sign-in of one test is not the next test's
        if (Session.getActiveSession() != null) Session.getActiveSession().closeAndClearTokenInformation();
        if (ParseUser.getCurrentUser() != null) ParseUser.logOut();
    }

    @Test
    public void homeBannersComeFromTheBackendElseTheLocalOne() throws Exception {
        // With the server down the home page cannot reach the backend and shows the local banner,
        // which is not clickable.
        server.stop(0);
        HomeActivity offline = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View local = await(offline, R.id.banner_image);
        assertFalse(local.isClickable());

        // Restarted on the same port with the same data and stored in the field, so tearDown stops
        // this one.
        server = StandInServer.start(Integer.parseInt(Encoder8.setting("port")), data);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View banner = await(home, R.id.banner_image);
        assertTrue(banner.isClickable());
        banner.performClick();
        // the banner starts the Intent that the backend gave it
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
    }

    @Test
    public void drawerHeaderSignsInThenShowsTheProfileCountsAndLevel() throws Exception {
        File media = folder.newFolder("media");
        // Two one-byte files in the media folder; the profile's first counter is later asserted to
        // read "2".
        Files.write(new File(media, "a.jpg").toPath(), new byte[] {1});
        Files.write(new File(media, "b.jpg").toPath(), new byte[] {2});
        System.setProperty("media.dir", media.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity home = controller.get();
        PlaceNameProvider.syncMediaItems();

        final TextView name = (TextView) home.findViewById(R.id.username);
        assertEquals(home.getString(R.string.login), name.getText().toString());
        home.findViewById(R.id.avatar_group).performClick();
        // button1 of the latest dialog confirms the sign-in.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        await(new Callable<Object>() {
            public Object call() {
                // Both the signed-in user and the stored profile must exist before the header is
                // checked.
                return ParseUser.getCurrentUser() != null && com.ellevan.model.Profile.get() != null;
            }
        });
        // the header shows the name the next time the drawer moves
        ((DrawerLayout) home.findViewById(R.id.home_drawer)).openDrawer(GravityCompat.START);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Local User", name.getText().toString());

        home.findViewById(R.id.avatar_group).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment profile = home.getSupportFragmentManager().findFragmentById(R.id.home_content);
        assertTrue(profile instanceof ProfileFragment);
        assertEquals(home.getString(R.string.beginner), ((TextView) profile.getView().findViewById(R.id.level)).getText().toString());
        // The follower counter reads "0" until its answer arrives, so the condition returns null
        // until then and await keeps polling.
        assertEquals("2", await(new Callable<Object>() {
            public Object call() {
                ListView list = ((ProfileFragment) profile).listView;
                ProfileFragment.Model follower = (ProfileFragment.Model) list.getAdapter().getItem(2);
                return "0".equals(follower.counter) ? null : follower.counter;
            }
        }));
        assertEquals("2", ((ProfileFragment.Model) ((ProfileFragment) profile).listView.getAdapter().getItem(0)).counter);

        // the profile is left before its friends come back
        ((ListView) home.findViewById(R.id.home_drawer_list)).performItemClick(null, 6, 6);
        home.getSupportFragmentManager().executePendingTransactions();
        // findFragmentById still returns the profile fragment after the switch; the cast fails the
        // test if it does not.
        final ProfileFragment left = (ProfileFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_content);
        // The activity is destroyed before the counts arrive; the await then checks that the
        // detached fragment's list still receives them.
        controller.pause().stop().destroy();
        assertEquals("2", await(new Callable<Object>() {
            public Object call() {
                ProfileFragment.Model follower = (ProfileFragment.Model) left.listView.getAdapter().getItem(2);
                return "0".equals(follower.counter) ? null : follower.counter;
            }
        }));
    }

    @Test
    public void recentTabShownAgainOfflineKeepsOneObserverOfStoredCards() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PlaceNameProvider.getInstance(host); // as the home page does before its tabs
        // A null active network makes the device look offline to the fragment.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecentPolaroidCardFragment recent = new RecentPolaroidCardFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, recent).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        recent.resumeCards(); // as the Recent tab shows its page: offline, the list is emptied
        recent.pauseCards();
        recent.resumeCards(); // and shows it again
        // After resume, pause and resume exactly one observer is left on CardModel's URI; a pause
        // that kept its observer would leave two.
        assertEquals(1, shadowOf(host.getContentResolver()).getContentObservers(ContentProvider.createUri(CardModel.class, null)).size());
    }

    @Test
    public void friendsLoadAfterTheInviteSignInAndTheFilterNarrowsThem() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drawer position 5 opens the friends section.
        pick(home, 5);
        final FriendsFragment friends = (FriendsFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_content);
        // signed out, the Graph refuses the list: the reload button shows
        await(new Callable<Object>() {
            public Object call() {
                return friends.reloadButton.getVisibility() == View.VISIBLE;
            }
        });

        // The invite action opens a sign-in dialog, confirmed with button1; await then waits for
        // the user.
        shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.menu_invite, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        await(new Callable<Object>() {
            public Object call() {
                return ParseUser.getCurrentUser();
            }
        });
        friends.reloadButton.performClick();
        await(new Callable<Object>() {
            public Object call() {
                return friends.friendList.getAdapter();
            }
        });
        // After the reload the list holds both friends from the server's data.
        assertEquals(2, friends.friendList.getAdapter().getCount());

        // false sets the query without submitting it; filtering starts from the query text alone.
        friends.searchView.setQuery("ada", false);
        // the filter runs on its own thread
        assertEquals("Ada Friend", await(new Callable<Object>() {
            public Object call() {
                // null until exactly one row remains, so await keeps polling while the filter
                // runs.
                return friends.friendList.getAdapter().getCount() != 1 ? null
                        : ((com.sromku.simple.fb.entities.Profile) friends.friendList.getAdapter().getItem(0)).name;
            }
        }));
    }

    @Test
    public void placeInfoSettingReachesThePlaceWorkerAndDeveloperSettingsNeedDeveloperMode() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // developer mode: a debuggable build
        home.getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
        pick(home, 7);
        GallerySettingsFragment settings = (GallerySettingsFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_content);
        assertNotNull(settings.findPreference("update_wikis"));

        ListPreference update = (ListPreference) settings.findPreference("auto_update_place_info");
        choose(settings, update, 0);
        // the place worker updates at once, and reads the stored choice at its next start
        assertTrue(PlaceNameProvider.isAutoUpdateEnabled());
        // The stored value is the resource string for the chosen entry.
        assertEquals(home.getString(R.string.auto_update_place_info_value), Setting.get("auto_update_place_info", null));

        // The flag is cleared, then positions 0 and 7 rebuild the settings fragment so it reads
        // the cleared flag.
        home.getApplicationInfo().flags &= ~android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
        pick(home, 0);
        pick(home, 7);
        settings = (GallerySettingsFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_content);
        assertNull(settings.findPreference("update_wikis"));
    }

    /** Taps the preference, then the entry in its dialog. */
    private static void choose(GallerySettingsFragment settings, ListPreference preference, int entry) {
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        // A linear search for the preference's row; if it is not in the list, getItem throws past
        // the end.
        int position = 0;
        while (list.getAdapter().getItem(position) != preference) position++;
        list.performItemClick(null, position, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The entry is clicked in the dialog's own list, by position and id.
        dialog.getListView().performItemClick(null, entry, entry);
        // the entry posts the dialog's dismiss to its window, which Robolectric does not draw; dismissing applies the choice
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(HomeActivity home, int position) {
        ((ListView) home.findViewById(R.id.home_drawer_list)).performItemClick(null, position, position);
        // Idling lets the drawer's fragment transaction run before callers read home_content.
        shadowOf(home.getMainLooper()).idle();
    }

    /**
     * After a timeout this returns null, and the caller then fails on the null view.
     */
    private static View await(final Activity activity, final int id) throws Exception {
        return (View) await(new Callable<Object>() {
            public Object call() {
                return activity.findViewById(id);
            }
        });
    }

    /** Idles the main looper until the condition gives neither null nor false, at most ten seconds. */
    private static Object await(Callable<Object> condition) throws Exception {
        Object result = null;
        // The condition is checked at least once, then every 20 ms, about 500 rounds in ten
        // seconds.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            result = condition.call();
            // && binds tighter than ||, so a result counts when it is non-null and not FALSE; on
            // timeout the last result is returned as is, even null or false, for the caller's
            // assertion to fail on.
            if (result != null && !Boolean.FALSE.equals(result) || System.currentTimeMillis() > end) return result;
        }
    }
}
