// Stand-in for Android-Avatars' SquareCanvasProvider (not served).
package net.sectorsieteg.avatars.square.utils;

import net.sectorsieteg.avatars.AvatarBorder;

public class SquareCanvasProvider {
    public final SquareUtils a;
    public final AvatarBorder b;

    public SquareCanvasProvider(SquareUtils squareUtils, AvatarBorder avatarBorder) {
        a = squareUtils;
        b = avatarBorder;
    }
}
