// Stand-in for Simple Facebook's entities.Photo: a photo to publish (Graph "photos" edge). Builder a(File) =
// setImage, fields a/b = message/place id, a() = build().
package com.sromku.simple.fb.entities;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class Photo {
    public final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public static class Builder {
        public String a;
        public String b;
        private File image;

        public Builder a(File image) {
            this.image = image;
            return this;
        }

        public Photo a() {
            Photo photo = new Photo();
            if (a != null) photo.params.put("message", a);
            if (b != null && b.length() > 0) photo.params.put("place", b);
            photo.params.put("source", image);
            return photo;
        }
    }
}
