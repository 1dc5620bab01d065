/*
 * A place address and its coordinates, stored in the locations table. equals compares only
 * latitude and longitude. pull uses the specific id to reconcile this object with the stored row.
 * When the stored row has other coordinates, pull calls next on it and then saves this object. The
 * overridden next first collects the CachePlace, FbPlace and Place8 rows that reference this
 * location and calls super.next. It then points each of those places at this location, saves them,
 * and closes the cursors.
 */
package com.ellevan.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.novoda.notils.cursor.CursorList;

@Table(name = "locations")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Location extends LocationInner {

    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String STREET = "street";
    public static final String CITY = "city";
    public static final String STATE = "state";
    public static final String ZIP = "zip";
    public static final String COUNTRY = "country";

    /**
     * Latitude and longitude form one unique group with conflict IGNORE, so inserting a pair that
     * is already stored is ignored.
     */
    @JsonProperty("latitude")
    @Column(
        name = LATITUDE,
        uniqueGroups = "latitude_longitude",
        onUniqueConflicts = Column.ConflictAction.IGNORE)
    public double latitude;

    @JsonProperty("longitude")
    @Column(
        name = LONGITUDE,
        uniqueGroups = "latitude_longitude",
        onUniqueConflicts = Column.ConflictAction.IGNORE)
    public double longitude;

    @JsonProperty("street") @Column(name = STREET) public String street;
    @JsonProperty("city") @Column(name = CITY) public String city;
    @JsonProperty("state") @Column(name = STATE) public String state;
    @JsonProperty("zip") @Column(name = ZIP) public String zip;
    @JsonProperty("country") @Column(name = COUNTRY) public String country;

    /**
     * Jackson maps a JSON "id" through this setter into the specific id.
     */
    public void setId(Long id) {

        setSpecificId(id);

    }

    @Override
    public Long next() {

        // collect the places referencing this location before calling super.next()
        CursorList<CachePlace> cachePlaces = MediaManager.getCachePlaces(this);
        // The cursors are opened before super.next, so they hold the places that referenced this
        // location at that point.
        CursorList<FbPlace> fbPlaces = MediaManager.getFbPlaces(this);
        CursorList<Place8> place8s = MediaManager.getPlace8s(this);

        super.next();

        // Each collected place gets this location again and is saved, so its reference matches the
        // state after super.next.
        for (CachePlace place : cachePlaces) {

            place.location = this;
            place.save();

        }

        for (FbPlace place : fbPlaces) {

            place.location = this;
            place.save();

        }

        for (Place8 place : place8s) {

            place.location = this;
            place.save();

        }

        cachePlaces.close();
        fbPlaces.close();
        place8s.close();

        return getId();

    }

    public Location pull() {

        // With no specific id, nothing is loaded or saved, and the object is returned as it is.
        Long id = getSpecificId();

        if (id != null) {

            Location loc = load(Location.class, id);

            // Example: the stored row for id 5 is at (1, 2) and this object is at (1, 3). The
            // stored row is moved on with next, then this object is saved. With equal coordinates,
            // the stored row is returned instead of this object.
            if (loc == null) save();

            else if (loc.equals(this)) return loc;

            else {

                loc.next();
                save();

            }

        }

        return this;

    }

    @Override
    public boolean equals(Object o) {

        // Address fields are ignored, so two locations at the same exact latitude and longitude
        // with different streets are equal.
        return longitude == ((Location) o).longitude && latitude == ((Location) o).latitude;

    }
}
