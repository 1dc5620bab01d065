// Stand-in for Simple Facebook's entities.Photo: a photo to publish (Graph "photos" edge).
package com.sromku.simple.fb.entities;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class Photo {
    public final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public static class Builder {
        /**
         * These are set directly here, while Simple Facebook's builder sets them through setName
         * and setPlace.
         */
        public String message;
        public String place;
        private File image;

        public Builder setImage(File image) {
            this.image = image;
            return this;
        }

        public Photo build() {
            Photo photo = new Photo();
            if (message != null) photo.params.put("message", message);
            if (place != null && place.length() > 0) photo.params.put("place", place);
            photo.params.put("source", image);
            return photo;
        }
    }
}
