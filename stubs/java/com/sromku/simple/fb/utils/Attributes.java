// Stand-in for Simple Facebook's utils.Attributes: b() = createPictureAttributes().
package com.sromku.simple.fb.utils;

public class Attributes {
    public static PictureAttributes b() {
        return new PictureAttributes();
    }
}
