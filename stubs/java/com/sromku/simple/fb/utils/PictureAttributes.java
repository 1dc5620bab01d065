// Stand-in for Simple Facebook's utils.PictureAttributes: the size and type of a requested picture, given to
// the Graph server as a field expansion (picture.type(square).width(w).height(h)).
package com.sromku.simple.fb.utils;

public class PictureAttributes {
    public enum PictureType {
        SQUARE
    }

    private PictureType type;
    private int width;
    private int height;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setType(PictureType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return (type != null ? ".type(" + type.name().toLowerCase() + ")" : "")
                + (width > 0 ? ".width(" + width + ")" : "") + (height > 0 ? ".height(" + height + ")" : "");
    }
}
