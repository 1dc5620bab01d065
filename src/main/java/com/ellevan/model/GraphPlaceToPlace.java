/*
 * A join row linking one saved graph page to one place. The place is kept as a raw id and resolved
 * against fb_places, and the link row is deleted with its GraphPlace.
 */
package com.ellevan.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "graph_place_to_place")
public class GraphPlaceToPlace extends Model {

    public static final String GRAPH_PLACE = "graph_place";
    public static final String PLACE = "place";

    /**
     * CASCADE removes every link row when its GraphPlace row is deleted.
     */
    @Column(name = GRAPH_PLACE, onDelete = Column.ForeignKeyAction.CASCADE)
    public GraphPlace graphPlace;

    /**
     * Stored as a plain long rather than a model reference, so deleting the place does not cascade
     * to this row.
     */
    @Column(name = PLACE)
    public long place;

    public GraphPlaceToPlace() {

        disable();

    }

    public GraphPlaceToPlace(GraphPlace graphPlace, Place place) {

        this();

        this.graphPlace = graphPlace;
        // The place must already be saved. A null id fails when it is unboxed into the long field.
        this.place = place.getId();

    }

    public List<GraphPlace> graphPlaces() {

        return new Select().from(GraphPlace.class).where("Id = ?", graphPlace).execute();

    }

    public List<? extends Place> places() {

        // GraphPlace saves only the FbPlaces of a Graph page, so place holds an fb_places id.
        return new Select().from(FbPlace.class).where("Id = ?", place).execute();

    }

}
