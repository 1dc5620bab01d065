// Stand-in for Android-Avatars' SquareCanvas (not served): splits a canvas into tileCount side-by-side tiles
// (two unless set) and draws pictures into the first and the last tile, with a border between tiles.
package net.sectorsieteg.avatars.square.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import net.sectorsieteg.avatars.AvatarBorder;

public class SquareCanvas {
    private final AvatarBorder border;
    public final Canvas canvas;
    /** number of tiles */
    public int tileCount = 2;

    public SquareCanvas(SquareUtils squareUtils, AvatarBorder border, Canvas canvas) {
        this.border = border;
        this.canvas = canvas;
    }

    /** Width of one tile. */
    public int getTileWidth() {
        return canvas.getWidth() / tileCount;
    }

    /** Left edge of tile i. */
    public float getTileLeft(int i) {
        return i * getTileWidth();
    }

    /** Draws the bitmap into the first tile. */
    public void drawFirstTile(Bitmap bitmap) {
        draw(bitmap, 0);
    }

    /** Draws the bitmap into the last tile. */
    public void drawLastTile(Bitmap bitmap) {
        draw(bitmap, tileCount - 1);
    }

    private void draw(Bitmap bitmap, int tile) {
        Bitmap scaled = SquareUtils.centerCrop(bitmap, getTileWidth(), canvas.getHeight());
        canvas.drawBitmap(scaled, getTileLeft(tile), 0, null);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        for (int i = 1; i < tileCount; i++) {
            border.draw(canvas, getTileLeft(i));
        }
    }
}
