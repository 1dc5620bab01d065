// Stand-in for Simple Facebook's entities.Profile: a Graph user read from the stand-in Graph server's JSON.
// Fields a..F in the order the app reads them (id, name, first/middle/last name, gender, locale, languages,
// link, username, age range, third party id, installed, timezone, updated time, verified, bio, birthday,
// cover, currency, education, email, hometown, location, political, favourite athletes/teams, quotes,
// relationship status, religion, website, work); a() = getPicture(). Parts the app reads no member of stay null.
package com.sromku.simple.fb.entities;

import com.sromku.simple.fb.utils.PictureAttributes;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Profile {
    public String a, b, c, d, e, f, g;
    public List<Language> h;
    public String i, j;
    public AgeRange k;
    public String l;
    public Boolean m;
    public Integer n;
    public String o;
    public Boolean p;
    public String q, r;
    public Photo s;
    public String t;
    public List<Education> u;
    public String v, w;
    public Location x;
    public String y;
    public List<String> z, A;
    public String B, C, D, E;
    public List<Work> F;
    private String picture;

    public Profile(JSONObject json) {
        a = text(json, "id");
        b = text(json, "name");
        c = text(json, "first_name");
        d = text(json, "middle_name");
        e = text(json, "last_name");
        f = text(json, "gender");
        g = text(json, "locale");
        i = text(json, "link");
        j = text(json, "username");
        l = text(json, "third_party_id");
        m = json.has("installed") ? json.optBoolean("installed") : null;
        n = json.has("timezone") ? json.optInt("timezone") : null;
        o = text(json, "updated_time");
        p = json.has("verified") ? json.optBoolean("verified") : null;
        q = text(json, "bio");
        r = text(json, "birthday");
        t = text(json, "currency");
        v = text(json, "email");
        w = text(json, "hometown");
        y = text(json, "political");
        z = names(json.optJSONArray("favorite_athletes"));
        A = names(json.optJSONArray("favorite_teams"));
        B = text(json, "quotes");
        C = text(json, "relationship_status");
        D = text(json, "religion");
        E = text(json, "website");
        JSONObject pic = json.optJSONObject("picture");
        picture = pic != null ? pic.optJSONObject("data") != null ? text(pic.optJSONObject("data"), "url") : null
                : text(json, "picture");
    }

    public String a() {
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
