// Stand-in for the gallery's media-set manager (part of its renderer framework): names the top media sets.
package com.drasavo.android.gallery.data;

public class DataManager {
    /** typeBits: 1 images, 2 videos, 3 both. */
    public static String getTopSetPath(int typeBits) {
        switch (typeBits) {
            case 1: return "/local/image";
            case 2: return "/local/video";
            default: return "/local/all";
        }
    }
}
