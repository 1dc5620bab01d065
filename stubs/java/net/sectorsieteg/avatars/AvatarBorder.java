// Stand-in for Android-Avatars' AvatarBorder (not served): the white line drawn between the tiles of an avatar.
package net.sectorsieteg.avatars;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class AvatarBorder {
    private final Paint paint = new Paint();

    public AvatarBorder(Resources resources) {
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * resources.getDisplayMetrics().density);
    }

    /** Draws the border at x, from the top to the bottom of the canvas. */
    public void draw(Canvas canvas, float x) {
        canvas.drawLine(x, 0, x, canvas.getHeight(), paint);
    }
}
