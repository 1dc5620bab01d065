// Stand-in for Android-Avatars' SquareUtils (not served).
package net.sectorsieteg.avatars.square.utils;

import android.graphics.Bitmap;

public class SquareUtils {
    /** Scales the bitmap to fill width x height and crops the middle: a new bitmap. */
    public static Bitmap centerCrop(Bitmap bitmap, int width, int height) {
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int cropWidth = Math.min(bitmap.getWidth(), Math.round(width / scale));
        int cropHeight = Math.min(bitmap.getHeight(), Math.round(height / scale));
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2,
                (bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, true);
        if (cropped != bitmap && cropped != scaled) {
            cropped.recycle();
        }
        return scaled;
    }
}
