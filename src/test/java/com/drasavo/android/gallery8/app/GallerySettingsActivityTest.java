/*
 * Robolectric tests of the gallery settings screen, each starting by registering ActiveAndroid's
 * ContentProvider so the database exists before any Setting call. One test clicks the
 * sharing-notification row in the preference list and checks that the Setting store goes from its
 * stored true to false. The other starts a local HTTP server on a temporary folder and builds the
 * activity. It then checks three things: one ActivityHook resume callback fires, the app counts as
 * foregrounded until pause, and start and resume entries naming the activity appear in a log.jsonl
 * file in that folder.
 */
package com.drasavo.android.gallery8.app;

import android.os.Looper;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;
import android.widget.ListView;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.model.Setting;
import com.drasavo.android.gallery8.R;
import com.ellevan.app.ActivityHook;
import com.ellevan.util.Encoder8;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GallerySettingsActivityTest {
    @Before
    public void startDatabase() {
        // Android creates the manifest's providers when the app starts; ActiveAndroid's sets up the database
        Robolectric.setupContentProvider(ContentProvider.class, "com.drasavo.android.gallery");
    }

    /**
     * A fresh directory per test, deleted afterwards; the second test hands its root to the server
     * and reads the log from it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sharingNotificationSwitchIsStoredAsTheSettingTheAppReads() {
        GallerySettingsActivity activity = Robolectric.buildActivity(GallerySettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gallery_settings);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        Preference sharing = fragment.findPreference("sharing_notification");
        // The row position is found by identity against the Preference instance, with no bound, so
        // the loop relies on that key being in the list.
        int position = 0;
        while (list.getAdapter().getItem(position) != sharing) position++;

        assertTrue(Setting.getBoolean("sharing_notification", false)); // the screen's default, stored
        // Clicking the row toggles the switch, so the stored value goes from true to false.
        list.performItemClick(null, position, position);
        // PlaceNameProvider reads it before it shows the moment notification
        assertFalse(Setting.getBoolean("sharing_notification", true));
    }

    @Test
    public void screenLogsItsStartAndResumeAndHoldsTheAppInTheForeground() throws Exception {
        // The server must be up before the activity starts, and the finally block stops it even
        // when an assertion fails.
        HttpServer server = StandInServer.start(Integer.parseInt(Encoder8.setting("port")), folder.getRoot());
        try {
            // A one-element array lets the anonymous callback increment a count the test can read;
            // setup() runs create, start and resume, hence exactly one.
            final int[] resumes = {0};
            ActivityHook.addCallback(new ActivityHook.ActivityHookCallback() {
                @Override
                public void onActivityResumed() {
                    resumes[0]++;
                }
            });
            // The foreground state before the screen exists is kept so that the check after pause
            // compares against it rather than a fixed false.
            boolean before = ActivityHook.isInForeground();
            ActivityController<GallerySettingsActivity> controller = Robolectric.buildActivity(GallerySettingsActivity.class).setup();
            assertEquals(1, resumes[0]);
            assertTrue(ActivityHook.isInForeground());
            controller.pause();
            assertEquals(before, ActivityHook.isInForeground());

            // Idling the main looper runs any work the lifecycle calls posted.
            shadowOf(Looper.getMainLooper()).idle();
            // each is sent to the backend's analytics log
            File log = new File(folder.getRoot(), "log.jsonl");
            String entry = "\",\"name\":\"" + GallerySettingsActivity.class.getName() + "\",\"fragmentNames\":null,\"fragmentName\":null";
            String text = "";
            // Polls every 50 ms for up to 200 tries, about 10 s, re-reading the whole file until
            // both entries appear, since they arrive asynchronously.
            for (int i = 0; i < 200 && !(text.contains("\"start" + entry) && text.contains("\"resume" + entry)); i++) {
                Thread.sleep(50);
                text = log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
            }
            // The full log text is the failure message, so a failure shows what was written; the
            // leading {"state":" anchors each entry at the start of an object.
            assertTrue(text, text.contains("{\"state\":\"start" + entry));
            assertTrue(text, text.contains("{\"state\":\"resume" + entry));
        } finally {
            server.stop(0);
        }
    }
}
