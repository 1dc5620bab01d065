// Stand-in for Simple Facebook's utils.Attributes: createPictureAttributes().
package com.sromku.simple.fb.utils;

public class Attributes {
    public static PictureAttributes createPictureAttributes() {
        return new PictureAttributes();
    }
}
