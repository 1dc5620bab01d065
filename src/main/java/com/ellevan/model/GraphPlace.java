/*
 * Holds one page of a Graph places response: Jackson maps "data" into a list of FbPlace and
 * "paging" into a Paging. loadFromJson parses the JSON and copies the parsed list into places,
 * which save needs. save runs one transaction in order: places first, then paging with a duplicate
 * check, then this row, then one GraphPlaceToPlace link per saved place. If the paging is found to
 * be already stored, save commits the saved places and stops before writing this row or any links.
 */
package com.ellevan.model;

import android.os.Build;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

@Table(name = "graph_places")
@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphPlace extends Model {

    public static final String PAGING = "paging";

    /**
     * Unique with conflict IGNORE, so a second row carrying the same paging is not inserted.
     */
    @Column(
        name = PAGING,
        unique = true,
        onUniqueConflict = Column.ConflictAction.IGNORE)
    @JsonProperty("paging")
    public Paging paging;

    @JsonProperty("data") private List<FbPlace> mPlaces;
    /**
     * -1 means no limit. Only a positive value smaller than the list size shortens what save
     * stores.
     */
    @JsonIgnore private int mLimit = -1;
    /**
     * save does nothing but return the current id while this is null. loadFromJson fills it, and
     * code building a GraphPlace by hand has to set it.
     */
    @JsonIgnore public List<? extends Place> places;
    @JsonIgnore private static ObjectMapper sMapper = new ObjectMapper();

    public GraphPlace() {

        disable();

    }

    @Override
    public Long save() {

        if (places == null) return getId();

        ActiveAndroid.beginTransaction();

        try {

            int size = places.size();
            // With 25 places and a limit of 10, 10 are saved and linked. A limit of 0, -1 or 30
            // keeps all 25.
            int limit = mLimit > 0 && mLimit < places.size() ? mLimit : size;

            for (int i = 0; i < limit; i ++) {

                // Places are saved before the links, because the GraphPlaceToPlace constructor
                // reads each place's id.
                places.get(i).save();
                ActiveAndroid.yieldTransaction();

            }

            // On API 10 and below, an existing Paging row with the same next value means this page
            // was stored before. The saved places are committed and the method returns without
            // saving this row or links.
            if (paging != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {

                if (new Select().from(Paging.class).where("next = ?", paging.next).executeSingle() != null) {

                    ActiveAndroid.setTransactionSuccessful();

                    return getId();

                }

                paging.save();

            } else if (paging != null) {

                // On newer versions the save is tried directly. A null or -1 id afterwards is
                // taken to mean the page already exists, and the method returns early in the same
                // way.
                paging.save();

                if (paging.getId() == null || paging.getId() == -1) {

                    ActiveAndroid.setTransactionSuccessful();

                    return getId();

                }

            }

            // Saved after paging, so this row refers to a Paging that already has an id, and
            // before the links, which reference this row.
            super.save();

            for (int i = 0; i < limit; i ++) {

                new GraphPlaceToPlace(this, places.get(i)).save();
                ActiveAndroid.yieldTransaction();

            }

            ActiveAndroid.setTransactionSuccessful();

        } finally {

            // Runs even when an exception is thrown. Without setTransactionSuccessful, ending the
            // transaction rolls back every insert made inside it.
            ActiveAndroid.endTransaction();

        }

        return getId();

    }

    public List<FbPlace> getFbPlaces() {

        return mPlaces;

    }

    public static GraphPlace loadFromJson(String json) {

        // Returns null on any parse or mapping error. JSON without "data" gives a non-null page
        // with places null, which makes save a no-op.
        GraphPlace ret = null;

        try {

            ret = sMapper.readValue(json, GraphPlace.class);
            ret.places = ret.getFbPlaces();

        } catch (JsonParseException e) {

            e.printStackTrace();

        } catch (JsonMappingException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        }

        return ret;

    }

    /**
     * Must be called before save to take effect, because save reads mLimit only while it runs.
     */
    public void setLimit(int limit) {

        mLimit = limit;

    }
}
