// Stand-in for Simple Facebook's entities.Album: an album to create (Graph "albums" edge).
package com.sromku.simple.fb.entities;

import java.util.LinkedHashMap;
import java.util.Map;

public class Album {
    public final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public static class Builder {
        private final Album album = new Album();

        public Builder setName(String name) {
            album.params.put("name", name);
            return this;
        }

        public Builder setMessage(String message) {
            if (message != null) album.params.put("message", message);
            return this;
        }

        public Album build() {
            return album;
        }
    }
}
