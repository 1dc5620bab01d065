// Stand-in for Android-Avatars' SquareCanvas (not served): splits a canvas into c side-by-side tiles
// (two unless set) and draws pictures into the first and the last tile, with a border between tiles.
package net.sectorsieteg.avatars.square.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import net.sectorsieteg.avatars.AvatarBorder;

public class SquareCanvas {
    private final AvatarBorder border;
    public final Canvas b;
    /** number of tiles */
    public int c = 2;

    public SquareCanvas(SquareUtils squareUtils, AvatarBorder border, Canvas canvas) {
        this.border = border;
        this.b = canvas;
    }

    /** Width of one tile. */
    public int a() {
        return b.getWidth() / c;
    }

    /** Left edge of tile i. */
    public float a(int i) {
        return i * a();
    }

    /** Draws the bitmap into the first tile. */
    public void a(Bitmap bitmap) {
        draw(bitmap, 0);
    }

    /** Draws the bitmap into the last tile. */
    public void b(Bitmap bitmap) {
        draw(bitmap, c - 1);
    }

    private void draw(Bitmap bitmap, int tile) {
        Bitmap scaled = SquareUtils.a(bitmap, a(), b.getHeight());
        b.drawBitmap(scaled, a(tile), 0, null);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        for (int i = 1; i < c; i++) {
            border.draw(b, a(i));
        }
    }
}
