package com.ellevan.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

/**
 * Join row between a GraphPlace and a Place. Deleting the GraphPlace cascades to these rows.
 */
@Table(name = "graph_place_to_place")
public class GraphPlaceToPlace extends Model {

    public static final String GRAPH_PLACE = "graph_place";
    public static final String PLACE = "place";

    @Column(name = GRAPH_PLACE, onDelete = Column.ForeignKeyAction.CASCADE)
    public GraphPlace graphPlace;

    /**
     * Plain id with no foreign key, so deleting the Place leaves this row in place.
     */
    @Column(name = PLACE)
    public long place;

    public GraphPlaceToPlace() {

        disable();

    }

    public GraphPlaceToPlace(GraphPlace graphPlace, Place place) {

        this();

        this.graphPlace = graphPlace;
        // The place must already be saved. A null id throws NullPointerException when unboxed into
        // long.
        this.place = place.getId();

    }

    public List<GraphPlace> graphPlaces() {

        return getMany(GraphPlace.class, "graph_place_to_place");

    }

    public List<Place> places() {

        return getMany(Place.class, "graph_place_to_place");

    }

}
