package com.drasavo.android.gallery8.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.activeandroid.content.ContentProvider;
import com.drasavo.android.gallery8.R;
import com.ellevan.media.PlaceNameProvider;
import com.ellevan.model.CardModel;
import com.ellevan.model.MediaManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediastore.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startDatabase() {
        // Android creates the manifest's providers when the app starts; ActiveAndroid's sets up the database
        Robolectric.setupContentProvider(ContentProvider.class, "com.drasavo.android.gallery");
    }

    @Test
    public void sharesTwoPhotosToAnotherApp() throws Exception {
        File a = photo("a.jpg"), b = photo("b.jpg");
        // the device's media store, imported as the app does (in the context of this test's app)
        System.setProperty("media.dir", folder.getRoot().getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        PlaceNameProvider.getInstance(Robolectric.buildActivity(Activity.class).get());
        PlaceNameProvider.syncMediaItems();
        List<CardModel> cards = MediaManager.getAutogenCards();
        long[] ids = {cards.get(0).getId(), cards.get(1).getId()};

        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.name = "Compose";
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "org.example.mail";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*"), mail);

        // as the moment notification's "share" action starts it
        Intent intent = new Intent("share").setClass(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("media_ids", ids);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.title)).setText("Our walk");

        // the avatar's target list: the default (Facebook) first, then the other apps
        activity.findViewById(R.id.avatar).performClick();
        ListView targets = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        targets.performItemClick(null, 1, 1);
        activity.findViewById(R.id.send).performClick();

        Intent sent = null;
        for (int i = 0; i < 500 && sent == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            sent = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("org.example.mail", sent.getPackage());
        ArrayList<Uri> streams = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(streams.containsAll(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b))));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Our walk"));
        assertTrue(activity.isFinishing());
    }

    @After
    public void tearDown() {
        System.clearProperty("media.dir");
    }

    private File photo(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
