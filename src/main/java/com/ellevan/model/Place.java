/*
 * Models a named place read from JSON, with a location, a category and a list of categories that
 * exists only in JSON. save writes each category, then settles the location onto a stored row,
 * then writes the place. updatePlace reuses a stored place with the same name near a media item,
 * or builds a new Place8 at the item's coordinates.
 */
package com.ellevan.model;

import android.os.Build;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.novoda.notils.cursor.CursorList;
import com.ellevan.util.Debug8;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Place extends Model {

    /**
     * The JSON id is a plain field; setId passes ids to setSpecificId.
     */
    @JsonProperty(ID)
    public Long id;
    public static final String ID = "id";

    @JsonProperty(NAME)
    @Column(name = NAME, index = true)
    public String name;
    public static final String NAME = "name";

    @JsonProperty(LOCATION)
    @Column(name = LOCATION, foreign = false)
    public Location location;
    public static final String LOCATION = "location";

    @JsonProperty(CATEGORY_LIST)
    public List<Category> categories;
    public static final String CATEGORY_LIST = "category_list";

    @JsonProperty(CATEGORY)
    @Column(name = CATEGORY)
    public String category;
    public static final String CATEGORY = "category";

    @JsonProperty(PROVIDER)
    @Column(name = PROVIDER, readOnly = true)
    public String provider;
    public static final String PROVIDER = "provider";

    public void setId(Long id) {
        setSpecificId(id, true);
    }

    @Override
    public Long save() {
        if (categories != null) {
            for (Category category : categories) {
                category.save();
            }
        }

        if (location != null) {
            // On API level 10 and below, a stored location with the same coordinates is looked up
            // first and reused, so a new row is saved only when none exists.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                Location dbLocation = MediaManager.findLocation(location.latitude, location.longitude);

                if (dbLocation != null) {
                    location = dbLocation;
                } else {
                    location.save();
                }
            } else {
                location.save();

                // A failed insert leaves id -1; fall back to the stored row with the same coordinates
                if (location.getId() == -1L) {
                    double latitude = location.latitude;
                    double longitude = location.longitude;

                    location = MediaManager.findLocation(location.latitude, location.longitude);

                    // With no stored match, location is now null, the coordinates are logged, and
                    // the place is still saved without a location.
                    if (location == null) {
                        Debug8.log(latitude, longitude);
                    }
                }
            }
        }

        super.save();
        return getId();
    }

    @Override
    public String toString() {
        return name;
    }

    public static Place updatePlace(MediaItem item, String name) {
        CursorList<Place> places = MediaManager.getPlacesByName(name);
        Place place = null;
        // distanceBetween writes the distance in metres into results[0], so one slot is enough.
        float[] results = new float[1];

        for (Place p : places) {
            if (p.location != null) {

                android.location.Location.distanceBetween(item.latitude, item.longitude, p.location.latitude, p.location.longitude, results);

                // Accepts a distance of 1000 m or less: 800 m matches and stops the search, while
                // 1200 m moves on to the next place. A NaN result also passes this negated test.
                if (!(results[0] > 1000)) {
                    place = p;
                    break;
                }
            } else {
                // Places with no location go to deleteCascaded, which does nothing in this class.
                p.deleteCascaded();
            }
        }

        // Reached after the loop ends or breaks, so the cursor is closed in both cases.
        places.close();

        if (place == null) {
            Location location = getLocation(item);

            // A Place8, so provider is set to its own constant.
            place = new Place8();
            place.name = name;
            place.location = location;
            place.category = "Local business";
            place.next();
        }

        return place;
    }

    private static Location getLocation(MediaItem item) {
        Location location = new Location();
        location.latitude = item.latitude;
        location.longitude = item.longitude;
        return location;
    }

    public void deleteCascaded() {
    }

    public Place pull() {
        // With no stored row for the specific id, the location is pulled, then this place is saved
        // and returned, so location must be non-null in that case.
        Place place = load(getClass(), getSpecificId());

        if (place == null) {
            location = location.pull();
            save();
            place = this;
        }

        return place;
    }

}
