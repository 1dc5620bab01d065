/*
 * Robolectric tests of the home screen and the way into it. LoginActivity's go-on button stores
 * hasWelcomeProvision and forwards the "from" extra to HomeActivity. Drawer picks swap the
 * fragment in home_content and change its top padding and the action bar background's alpha. A
 * BDL_SELFRG extra of 3 opens the home pager at index 2, where the events guide dialog and
 * showcase steps run once. Recorded event titles and guide pages must survive recreate. Helpers:
 * settle drives the drawer slide by idling and drawing, pick clicks a drawer row, section reads
 * the current fragment, and events digs through nested child managers.
 */
package com.drasavo.android.gallery8.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.model.Setting;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.ui.fragment.EventGuideTabFragment;
import com.drasavo.android.gallery8.ui.fragment.EventTabFragment;
import com.drasavo.android.gallery8.ui.fragment.FriendsFragment;
import com.drasavo.android.gallery8.ui.fragment.GallerySettingsFragment;
import com.drasavo.android.gallery8.ui.fragment.HomeFragment2;
import com.drasavo.android.gallery8.ui.fragment.ProfileFragment;
import com.drasavo.android.gallery8.ui.fragment.TabsFragment;
import com.ellevan.model.MediaManager;
import com.ellevan.model.Profile;

import org.json.JSONObject;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void startDatabase() {
        // Android creates the manifest's providers when the app starts; ActiveAndroid's sets up the database
        Robolectric.setupContentProvider(ContentProvider.class, "com.drasavo.android.gallery");
    }

    @Test
    public void welcomeGoesOnToHomeAndIsShownOnce() {
        Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("from", "launcher")).setup().get();
        login.findViewById(R.id.login_go_on).performClick();

        assertTrue(Setting.getBoolean("hasWelcomeProvision", false));
        assertTrue(login.isFinishing());
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("launcher", home.getStringExtra("from"));

        // the next start skips the welcome
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // hasWelcomeProvision was stored earlier in this same test, so the second LoginActivity
        // launches HomeActivity straight away without any click.
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerEntriesShowTheirSections() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(section(home) instanceof HomeFragment2);
        // The action bar container is a framework view found by its platform id name; its private
        // mBackground field holds the drawable whose alpha the home section fades.
        View bar = home.getWindow().getDecorView().findViewById(home.getResources().getIdentifier("action_bar_container", "id", "android"));
        // Kept so the test can later check that returning home reuses this same drawable instance.
        Drawable shell = ReflectionHelpers.getField(bar, "mBackground");

        // Drawer positions are fixed indices into home_drawer_list, as the assertions after each
        // pick show: 0 home, 4 tabs, 5 friends, 6 profile, 7 settings.
        pick(home, 5);
        assertTrue(section(home) instanceof FriendsFragment);
        // contentShifted is set for the friends section, and home_content then gets top padding.
        assertTrue(home.contentShifted);
        assertTrue(home.findViewById(R.id.home_content).getPaddingTop() > 0);
        pick(home, 4);
        assertTrue(section(home) instanceof TabsFragment);
        // Moments' own start: not pushed down as the friends were, its tab strip below the opaque bar
        assertEquals(0, home.findViewById(R.id.home_content).getPaddingTop());
        int[] strip = new int[2];
        home.findViewById(R.id.fragment_tabs).getLocationInWindow(strip);
        // The tab strip's window y must be at or below the bar's bottom, so the strip is not under
        // the bar.
        assertTrue(strip[1] >= bar.getBottom());
        pick(home, 6);
        assertTrue(section(home) instanceof ProfileFragment);
        assertEquals(0, home.findViewById(R.id.home_content).getPaddingTop());
        // home again: the shell's bar, faded out over the collapsed panel, opaque while the drawer is open
        pick(home, 0);
        // assertSame checks identity, so the home section must restore the original drawable, not
        // make a new one.
        assertSame(shell, ReflectionHelpers.getField(bar, "mBackground"));
        assertEquals(0, shell.getAlpha());
        ((DrawerLayout) home.findViewById(R.id.home_drawer)).openDrawer(GravityCompat.START);
        // The drawer slides over several frames, so settle must run before the alpha reaches 255.
        settle(home);
        assertEquals(255, shell.getAlpha());
        pick(home, 7);
        assertTrue(section(home) instanceof GallerySettingsFragment);
        // the settings section keeps its preferences in the Setting store
        ((GallerySettingsFragment) section(home)).getPreferenceScreen().getSharedPreferences().edit()
                .putString("auto_sync_user_data", "0").commit();
        // commit() writes synchronously, so the value is stored before Setting.get reads it.
        assertEquals("0", Setting.get("auto_sync_user_data", null));
    }

    @Test
    public void eventNotificationOpensTheEventsTab() {
        // Value 3 for BDL_SELFRG results in the sub_home_pager showing item 2.
        Intent intent = new Intent().putExtra("BDL_SELFRG", 3);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();

        assertTrue(section(home) instanceof HomeFragment2);
        assertEquals(2, ((ViewPager) home.findViewById(R.id.sub_home_pager)).getCurrentItem());
    }

    @Test
    public void eventsGuideWalksRecordCameraStopOnceThenStaysAway() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("BDL_SELFRG", 3)).setup().get();
        // Runs queued main-thread work before the latest dialog is read.
        shadowOf(home.getMainLooper()).idle();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());

        guide.findViewById(R.id.guide_start).performClick();
        assertFalse(guide.isShowing());
        // The showcase button comes from the ShowcaseView library's layout, so its id is taken
        // from that library's R class; the same view advances each step.
        View next = home.getWindow().getDecorView().findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button);
        next.performClick(); // the spotlight on Record records and opens the drawer
        settle(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.event_stop_button).getVisibility());
        next.performClick(); // then Camera
        next.performClick(); // then Stop finishes the guide
        shadowOf(home.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.event_record_button).getVisibility());
        // This flag is what keeps the guide from appearing on the next start checked below.
        assertTrue(Setting.getBoolean("hasEventGuideProvisioned", false));

        // reset clears the latest dialog, so a null after the new build shows that no guide was
        // opened.
        ShadowDialog.reset();
        Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("BDL_SELFRG", 3)).setup();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void recordingEventsPagesComeBackWithTheActivity() {
        // Storing the guide flag up front keeps the guide dialog from showing over the record
        // button.
        Setting.set("hasEventGuideProvisioned", true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("BDL_SELFRG", 3)).setup();
        controller.get().findViewById(R.id.event_record_button).performClick(); // records and opens the drawer
        settle(controller.get());
        // The expected title is read from MediaManager, so the test does not depend on how event
        // names are made.
        String name = MediaManager.getCurrentEvent().name;
        assertEquals(name, events(controller.get()).getTitle());

        controller.recreate(); // e.g. the device turns
        // After recreate the fragments are new instances, so events() is called on
        // controller.get(), the new activity.
        settle(controller.get());
        assertEquals(name, events(controller.get()).getTitle());
    }

    @Test
    public void eventGuidePagesComeBackWithTheActivity() {
        // A bare FragmentActivity hosts the guide fragment alone, apart from HomeActivity's drawer
        // and pager.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new EventGuideTabFragment()).commit();
        shadowOf(controller.get().getMainLooper()).idle(); // its pages are made and laid out
        controller.recreate(); // e.g. the device turns
        shadowOf(controller.get().getMainLooper()).idle();
        ViewPager pages = (ViewPager) controller.get().findViewById(R.id.event_guide_pager);
        // instantiateItem returns the fragment held for page 0 after restore; its text view must
        // show the first guide string, so restored pages keep their views.
        assertEquals(controller.get().getString(R.string.guide_event_detail_photo), ((TextView) ((Fragment) pages.getAdapter().instantiateItem(pages, 0)).getView().findViewById(R.id.text)).getText().toString());
    }

    /**
     * The recording fragment sits two levels down. A top fragment's child manager holds the pager
     * page tagged in FragmentPagerAdapter's android:switcher:<pager id>:<position> form, here
     * position 2. That page's child manager holds fragment_event_recording. Null entries are
     * skipped, and null is returned when no top fragment has the page.
     */
    private static EventTabFragment events(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            Fragment drawer = f == null ? null : f.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.sub_home_pager + ":2");
            if (drawer != null) return (EventTabFragment) drawer.getChildFragmentManager().findFragmentById(R.id.fragment_event_recording);
        }
        return null;
    }

    @Test
    public void drawerHeaderOpensTheSavedProfile() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // saving posts the profile to the drawer header
        new Profile(new com.sromku.simple.fb.entities.Profile(new JSONObject().put("id", "100").put("name", "Ann Lee"))).save();

        // The header click must open the profile section once the posted work has run.
        home.findViewById(R.id.avatar_group).performClick();
        shadowOf(home.getMainLooper()).idle();
        assertTrue(section(home) instanceof ProfileFragment);
    }

    /** Runs the frames of the drawer's slide, which moves as it is drawn. */
    private static void settle(Activity activity) {
        // An offscreen 480x800 canvas; drawing the decor view on it each step is what advances the
        // drawer's slide.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // 40 steps of 50 ms each, 2 s of looper time in all.
        for (int i = 0; i < 40; i++) {
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Picks a drawer entry, and lets the section's bar fade run. */
    private static void pick(HomeActivity home, int position) {
        ((ListView) home.findViewById(R.id.home_drawer_list)).performItemClick(null, position, position);
        // 400 ms of looper time covers the bar's fade before the caller's next assertion.
        shadowOf(home.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static Fragment section(HomeActivity home) {
        // The fragment currently filling home_content, or null if there is none.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content);
    }
}
