/*
 * Turns a JSON query response into a cached page record that is stored in the Wikis table.
 * loadFromJson binds only the query part, because every other field is JSON-ignored. It uses one
 * shared mapper whose custom deserializer unwraps the pages map. save copies the page's title and
 * extract into columns before the row is written, and loadFromTitle finds a stored row by that
 * title.
 */
package com.ellevan.model;

import android.net.Uri;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.ellevan.util.Log8;

import java.io.File;
import java.io.IOException;

@Table(name = "Wikis")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Wiki extends Model {
    @JsonIgnore private final static boolean QUERY_ENABLED = true;

    /**
     * This is the only field filled from JSON; the columns below are set by the caller or copied
     * from it in save.
     */
    public Query query;
    @Column @JsonIgnore public String title;
    @Column @JsonIgnore public String extract;
    /**
     * It has no Column annotation, so save logs it but does not store it.
     */
    @JsonIgnore public String website;
    @Column @JsonIgnore public String websiteUrl;
    @Column @JsonIgnore public String websiteName;
    @Column @JsonIgnore public CachePlace place;
    @Column @JsonIgnore public String location;
    @Column @JsonIgnore public String district;
    @Column @JsonIgnore public String longd;
    @Column @JsonIgnore public String latd;
    @Column @JsonIgnore public String isoRegion;
    @Column @JsonIgnore public File image;
    @Column @JsonIgnore public Uri pageUrl;

    @Override
    public @JsonIgnore Long save()
    {
        // A null anywhere in the query chain leaves title and extract as they are, so values the
        // caller set directly survive a save.
        if (QUERY_ENABLED && (query != null) && (query.pages != null) && (query.pages.page != null))
        {
            this.title = query.pages.page.title;
            this.extract = query.pages.page.extract;
        }

        Log8.debug(this.title);
        Log8.debug(this.extract);
        Log8.debug(this.website);
        Log8.debug(this.websiteUrl);
        Log8.debug(this.websiteName);
        Log8.debug(this.place);
        Log8.debug(this.location);
        Log8.debug(this.district);
        Log8.debug(this.longd);
        Log8.debug(this.latd);
        Log8.debug(this.image);

        // The base save writes the row and assigns the id returned below.
        super.save();
        return this.getId();
    }

    public static Wiki loadFromTitle(String title)
    {
        // Returns the first row whose title column matches, or null when none does.
        return new Select().from(Wiki.class).where("title = ?", title).executeSingle();
    }

    @JsonIgnore private static ObjectMapper sMapper;
    /**
     * The mapper is built on the first call and reused after that; its module sends every Pages
     * value through the custom deserializer.
     */
    private @JsonIgnore static ObjectMapper getMapper()
    {
        if (sMapper == null)
        {
            final SimpleModule module = new SimpleModule("PagesDeserializer", new Version(1, 0, 0, null));
            module.addDeserializer(Query.Pages.class, new Query.Pages.Deserializer());

            sMapper = new ObjectMapper();
            sMapper.registerModule(module);
        }
        return sMapper;
    }

    public static Wiki loadFromJson(String json)
    {
        try {
            // Unknown properties are ignored, so only query is read. Any parse, mapping or IO
            // error is printed and null is returned instead.
            return getMapper().readValue(json, Wiki.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Query {
        public Pages pages;
        public static class Pages {
            public Page page;
            public static class Page {
                public String extract;
                public String title;
                public String ns;
                public int pageid;

            }

            /**
             * Reads the first page object found inside the "pages" map, whatever its key.
             */
            public static class Deserializer extends JsonDeserializer<Pages> {

                /**
                 * The parser arrives on the pages map's START_OBJECT. Each entry whose value is an
                 * object replaces pages, because readValueAs consumes that object and the loop
                 * then reaches the next key or the map's END_OBJECT. For example,
                 * {"123":{"pageid":123,"title":"X"}} gives page.title "X", and with two entries
                 * the later one is kept.
                 */
                @Override
                public Pages deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
                    Pages pages = null;
                    try {
                        while (jp.nextToken() != JsonToken.END_OBJECT) {
                            if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
                                pages = new Pages();
                                pages.page = jp.readValueAs(Page.class);
                            }
                        }
                    } catch (JsonParseException e) {
                        throw e;
                    } catch (IOException e) {
                        throw e;
                    }

                    // Null when the map is empty; a read error fails the whole parse.
                    return pages;
                }
            }
        }
    }
}
