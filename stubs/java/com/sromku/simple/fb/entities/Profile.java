// Stand-in for Simple Facebook's entities.Profile: a Graph user read from the stand-in Graph server's JSON.
// Its fields are the parts the app reads, in the order it reads them (id, name, first/middle/last name, gender,
// locale, languages, link, username, age range, third party id, installed, timezone, updated time, verified, bio,
// birthday, cover, currency, education, email, hometown, location, political, favourite athletes/teams, quotes,
// relationship status, religion, website, work), and getPicture(). Parts the app reads no member of stay null.
package com.sromku.simple.fb.entities;

import com.sromku.simple.fb.utils.PictureAttributes;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Profile {
    public String id, name, firstName, middleName, lastName, gender, locale;
    public List<Language> languages;
    public String link, username;
    public AgeRange ageRange;
    public String thirdPartyId;
    public Boolean installed;
    public Integer timeZone;
    public String updatedTime;
    public Boolean verified;
    public String bio, birthday;
    public Photo cover;
    public String currency;
    public List<Education> education;
    public String email, hometown;
    public Location location;
    public String political;
    public List<String> favoriteAthletes, favoriteTeams;
    public String quotes, relationshipStatus, religion, website;
    public List<Work> work;
    private String picture;

    public Profile(JSONObject json) {
        id = text(json, "id");
        name = text(json, "name");
        firstName = text(json, "first_name");
        middleName = text(json, "middle_name");
        lastName = text(json, "last_name");
        gender = text(json, "gender");
        locale = text(json, "locale");
        link = text(json, "link");
        username = text(json, "username");
        thirdPartyId = text(json, "third_party_id");
        installed = json.has("installed") ? json.optBoolean("installed") : null;
        timeZone = json.has("timezone") ? json.optInt("timezone") : null;
        updatedTime = text(json, "updated_time");
        verified = json.has("verified") ? json.optBoolean("verified") : null;
        bio = text(json, "bio");
        birthday = text(json, "birthday");
        currency = text(json, "currency");
        email = text(json, "email");
        hometown = text(json, "hometown");
        political = text(json, "political");
        favoriteAthletes = names(json.optJSONArray("favorite_athletes"));
        favoriteTeams = names(json.optJSONArray("favorite_teams"));
        quotes = text(json, "quotes");
        relationshipStatus = text(json, "relationship_status");
        religion = text(json, "religion");
        website = text(json, "website");
        JSONObject pic = json.optJSONObject("picture");
        picture = pic != null ? pic.optJSONObject("data") != null ? text(pic.optJSONObject("data"), "url") : null
                : text(json, "picture");
    }

    public String getPicture() {
        return picture;
    }

    // A Graph object value (such as hometown) gives its name
    private static String text(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value instanceof JSONObject) return ((JSONObject) value).optString("name", null);
        return value == null ? null : String.valueOf(value);
    }

    private static List<String> names(JSONArray array) {
        if (array == null) return null;
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            names.add(item instanceof JSONObject ? ((JSONObject) item).optString("name", null) : String.valueOf(item));
        }
        return names;
    }

    public static class Properties {
        final String fields;

        Properties(String fields) {
            this.fields = fields;
        }

        @Override
        public String toString() {
            return fields;
        }

        /**
         * add(String) adds a field, add(String, PictureAttributes) a picture field.
         */
        public static class Builder {
            private final StringBuilder fields = new StringBuilder();

            public Builder add(String property) {
                fields.append(fields.length() > 0 ? "," : "").append(property);
                return this;
            }

            public Builder add(String property, PictureAttributes attributes) {
                return add(property + attributes);
            }

            public Properties build() {
                return new Properties(fields.toString());
            }

        }
    }
}
