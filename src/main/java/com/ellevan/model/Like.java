/*
 * Stores a like flag together with the time it last changed. onMarshall copies the current flag
 * into lastLike, and save compares against that copy. updated is set on the first save and
 * refreshed only when the flag differs from lastLike.
 */
package com.ellevan.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

@Table(name = "likes")
@JsonIgnoreProperties({"specificId", "enabled", "deleted", "changed", "cascaded"})
public class Like extends Model {

    public static final String LIKE = "like";

    @Column public Date updated;

    @Column(name = LIKE) public Boolean like;
    @JsonIgnore public Boolean lastLike;

    // Jackson maps a JSON "id" through this setter, so it goes to the specific id rather than to
    // the row id.
    public void setId(Long id) {

        setSpecificId(id);

    }

    @Override
    public Long save() {

        // A Like whose flag was never set is not written, and save returns null instead of an id.
        if (like == null) return null;

        // Example: after onMarshall runs with like true, toggleLike sets it to false, and the next
        // save stamps a new date. Saving again without a change keeps that date, as long as
        // onMarshall has not run in between.
        if (updated == null) updated = new Date();
        else if (!like.equals(lastLike)) updated = new Date();

        return super.save();

    }

    public void toggleLike() {

        like = !getLike();

    }

    // Returns true only when the state actually changed. like() and unlike() can therefore tell a
    // caller whether a save is needed.
    public boolean like() {

        if (getLike())
            return false;

        like = true;

        return true;
    }

    public boolean unlike() {

        if (!getLike())
            return false;

        like = false;

        return true;

    }

    // A null flag is replaced with false here. On a fresh Like, toggleLike therefore yields true.
    public Boolean getLike() {

        if (like == null) like = new Boolean(false);

        return like;

    }

    @Override
    public boolean onMarshall(Model cacheModel) {

        lastLike = like;

        return false;

    }
}
