package com.drasavo.android.gallery8.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.model.Setting;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.ui.fragment.FriendsFragment;
import com.drasavo.android.gallery8.ui.fragment.GallerySettingsFragment;
import com.drasavo.android.gallery8.ui.fragment.HomeFragment2;
import com.drasavo.android.gallery8.ui.fragment.ProfileFragment;
import com.drasavo.android.gallery8.ui.fragment.TabsFragment;
import com.ellevan.model.Profile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerEntriesShowTheirSections() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(section(home) instanceof HomeFragment2);

        pick(home, 4);
        assertTrue(section(home) instanceof TabsFragment);
        assertFalse(home.contentShifted);
        pick(home, 5);
        assertTrue(section(home) instanceof FriendsFragment);
        assertTrue(home.contentShifted);
        assertTrue(home.findViewById(R.id.home_content).getPaddingTop() > 0);
        pick(home, 6);
        assertTrue(section(home) instanceof ProfileFragment);
        assertEquals(0, home.findViewById(R.id.home_content).getPaddingTop());
        pick(home, 7);
        assertTrue(section(home) instanceof GallerySettingsFragment);
        // the settings section keeps its preferences in the Setting store
        ((GallerySettingsFragment) section(home)).getPreferenceScreen().getSharedPreferences().edit()
                .putString("auto_sync_user_data", "0").commit();
        assertEquals("0", Setting.get("auto_sync_user_data", null));
    }

    @Test
    public void eventNotificationOpensTheEventsTab() {
        Intent intent = new Intent().putExtra("BDL_SELFRG", 3);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();

        assertTrue(section(home) instanceof HomeFragment2);
        assertEquals(2, ((ViewPager) home.findViewById(R.id.sub_home_pager)).getCurrentItem());
    }

    @Test
    public void drawerHeaderOpensTheSavedProfile() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // saving posts the profile to the drawer header
        new Profile(new com.sromku.simple.fb.entities.Profile(new JSONObject().put("id", "100").put("name", "Ann Lee"))).save();

        home.findViewById(R.id.avatar_group).performClick();
        shadowOf(home.getMainLooper()).idle();
        assertTrue(section(home) instanceof ProfileFragment);
    }

    private static void pick(HomeActivity home, int position) {
        ((ListView) home.findViewById(R.id.home_drawer_list)).performItemClick(null, position, position);
        shadowOf(home.getMainLooper()).idle();
    }

    private static Fragment section(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content);
    }
}
