package com.ellevan.model;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

import org.json.JSONObject;

@ParseClassName(a = "Post")
public class Post extends ParseObject {

    public Post() {
    }

    public Post(ParseUser user, String imagePath, String thumbPath, String message,
            String placeName, Date photoDate, double curLatitude, double curLongitude,
            ParseGeoPoint imgLocation, long placeId, String providerCode) {
        // Posts built without the flag count as main posts.
        this(user, true, imagePath, thumbPath, message, placeName, photoDate, curLatitude,
                curLongitude,
                imgLocation, placeId, providerCode);
    }

    public Post(ParseUser user, boolean isMainPost, String imagePath, String thumbPath,
            String message, String placeName, Date photoDate, double curLatitude,
            double curLongitude, ParseGeoPoint imgLocation, long placeId, String providerCode) {
        this();
        a("user", user);
        a("isMainPost", Boolean.valueOf(isMainPost));
        a("image", (Object) imagePath);
        a("thumbnail", (Object) thumbPath);
        a("message", (Object) message);

        // A missing value is stored as an explicit JSONObject.NULL, not left unset.
        if (placeName == null) {
            a("placeName", JSONObject.NULL);
        } else {
            a("placeName", (Object) placeName);
        }

        a("photoDate", photoDate);
        a("curLatitude", Double.valueOf(curLatitude));
        a("curLongitude", Double.valueOf(curLongitude));

        if (imgLocation == null) {
            a("imgLocation", JSONObject.NULL);
        } else {
            a("imgLocation", imgLocation);
        }

        a("placeId", Long.valueOf(placeId));

        if (providerCode == null) {
            a("provider", JSONObject.NULL);
        } else {
            a("provider", (Object) providerCode);
        }
    }

    @Override
    public Object clone() {
        // Builds a new Post from the current field values through the full constructor. Only these
        // fields carry over.
        return new Post(n("user"), l("isMainPost"), f("image"), f("thumbnail"), f("message"), f("placeName"),
                m("photoDate"), j("curLatitude"), j("curLongitude"), o("imgLocation"), k("placeId"), f("provider"));
    }

}
