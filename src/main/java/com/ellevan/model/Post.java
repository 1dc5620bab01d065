/*
 * Parse object for a photo post. Each constructor puts values under fixed keys, and a null place
 * name, image location or provider is stored as JSONObject.NULL instead of being left out. clone
 * reads every field back and passes them to the full constructor, which builds a fresh Post
 * holding the same values.
 */
package com.ellevan.model;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

import org.json.JSONObject;

@ParseClassName("Post")
public class Post extends ParseObject {

    public Post() {
    }

    public Post(ParseUser user, String imagePath, String thumbPath, String message,
            String placeName, Date photoDate, double curLatitude, double curLongitude,
            ParseGeoPoint imgLocation, long placeId, String providerCode) {
        // The short form always marks the post as a main post.
        this(user, true, imagePath, thumbPath, message, placeName, photoDate, curLatitude,
                curLongitude,
                imgLocation, placeId, providerCode);
    }

    public Post(ParseUser user, boolean isMainPost, String imagePath, String thumbPath,
            String message, String placeName, Date photoDate, double curLatitude,
            double curLongitude, ParseGeoPoint imgLocation, long placeId, String providerCode) {
        this();
        put("user", user);
        put("isMainPost", Boolean.valueOf(isMainPost));
        put("image", imagePath);
        put("thumbnail", thumbPath);
        put("message", message);

        // Writing JSONObject.NULL keeps the key present with a null value.
        if (placeName == null) {
            put("placeName", JSONObject.NULL);
        } else {
            put("placeName", placeName);
        }

        put("photoDate", photoDate);
        put("curLatitude", Double.valueOf(curLatitude));
        put("curLongitude", Double.valueOf(curLongitude));

        if (imgLocation == null) {
            put("imgLocation", JSONObject.NULL);
        } else {
            put("imgLocation", imgLocation);
        }

        put("placeId", Long.valueOf(placeId));

        if (providerCode == null) {
            put("provider", JSONObject.NULL);
        } else {
            put("provider", providerCode);
        }
    }

    @Override
    public Object clone() {
        // The values go back through the full constructor, so its null checks run again on the
        // copied place name, image location and provider.
        return new Post(getParseUser("user"), getBoolean("isMainPost"), getString("image"), getString("thumbnail"), getString("message"), getString("placeName"),
                getDate("photoDate"), getDouble("curLatitude"), getDouble("curLongitude"), getParseGeoPoint("imgLocation"), getLong("placeId"), getString("provider"));
    }

}
