package com.ellevan.media;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.activeandroid.content.ContentProvider;
import com.drasavo.android.gallery8.app.HomeActivity;
import com.drasavo.android.gallery8.app.LoginActivity;
import com.drasavo.android.gallery8.ui.fragment.EventDrawerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher runs Init, whose INIT broadcast reaches MediaReceiver; the welcome flag decides the first screen. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {
    @Before
    public void startDatabase() {
        // Android creates the manifest's providers when the app starts; ActiveAndroid's sets up the database
        Robolectric.setupContentProvider(ContentProvider.class, "com.drasavo.android.gallery");
    }

    @Test
    public void launcherRunsInitWhichShowsTheRecordingEventAndSkipsLoginOnceWelcomed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaReceiver.handler = null; // each test's app gets its own receiver thread
        EventDrawerFragment.toggleRecording(true, "2014/05/01"); // the Events tab's Record button

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.isFinishing()); // not welcomed yet: the login screen stays
        shadowOf(Looper.getMainLooper()).idle();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification ongoing = null;
        for (int i = 0; i < 200 && ongoing == null; i++) {
            Thread.sleep(50);
            ongoing = notifications.getNotification("eventNotify", 2);
        }
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent tap = shadowOf(ongoing.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(3, tap.getIntExtra("BDL_SELFRG", 0));

        // the welcome flag, stored through the preferences the activity hands out
        login.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("hasWelcomeProvision", true).commit();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("media_id", 7L)).setup().get();
        assertTrue(again.isFinishing());
        Intent home = shadowOf(again).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(7L, home.getLongExtra("media_id", 0));
    }
}
