// Stand-in for Android-Avatars' SquareCanvasProvider (not served).
package net.sectorsieteg.avatars.square.utils;

import net.sectorsieteg.avatars.AvatarBorder;

public class SquareCanvasProvider {
    public final SquareUtils squareUtils;
    public final AvatarBorder avatarBorder;

    public SquareCanvasProvider(SquareUtils squareUtils, AvatarBorder avatarBorder) {
        this.squareUtils = squareUtils;
        this.avatarBorder = avatarBorder;
    }
}
