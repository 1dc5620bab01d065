/*
 * Boots the app in Robolectric with native graphics. It registers a MediaStore provider under the
 * "media" authority, resolves and launches the manifest's launcher activity, and follows one
 * activity that it starts at once. It then renders that screen's decor view to target/start.png
 * and prints its visible texts.
 */
package com.drasavo.android.gallery8;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import mediastore.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/** Run by {@link Start}: launches the manifest's launcher activity as Android would, then shows what is on screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void boot() throws Exception {
        // the device's MediaStore (a stand-in: the photos of the folder that the setting media.dir names)
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // setPackage limits resolution to this app, so the query returns its own launcher
        // activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // Setting the resolved class makes the intent explicit, matching the component being
        // built.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher)
                .setup().get();
        // Idling runs posted work, such as a start of another activity from a lifecycle callback.
        shadowOf(Looper.getMainLooper()).idle();
        Activity shown = activity;
        // Only the first started activity is followed; any activity that one starts in turn is not
        // launched.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View decor = shown.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this relies on the decor having been
        // laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + shown.getClass().getName() + " (target/start.png):");
        printTexts(decor);
    }

    /**
     * Walks the view tree depth-first in child order and prints each shown TextView with non-empty
     * text; buttons and edit fields print too, since they extend TextView.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
