/*
 * A Place stored in its own table, whose constructor sets provider to its own constant;
 * deleteCascaded is overridden with an empty body.
 */
package com.ellevan.model;

import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Table(name = "story8_places")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Place8 extends Place {

    public static final String PROVIDER = "8tory";

    public Place8() {
        provider = PROVIDER;
    }

    @Override
    public void deleteCascaded() {
    }

}
