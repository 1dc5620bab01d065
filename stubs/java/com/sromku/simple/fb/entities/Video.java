// Stand-in for Simple Facebook's entities.Video: a video to publish (Graph "videos" edge).
package com.sromku.simple.fb.entities;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class Video {
    public final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public static class Builder {
        private final Video video = new Video();
        private File file;

        public Builder setVideo(File file) {
            this.file = file;
            return this;
        }

        public Builder setDescription(String description) {
            if (description != null) video.params.put("description", description);
            return this;
        }

        public Video build() {
            video.params.put("source", file);
            return video;
        }
    }
}
