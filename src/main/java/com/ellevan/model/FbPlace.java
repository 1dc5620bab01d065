/*
 * A Place subclass stored in the fb_places table. Its constructor tags every instance with
 * provider "Fb", and it overrides deleteCascaded with an empty body.
 */
package com.ellevan.model;

import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Table(name = "fb_places")
@JsonIgnoreProperties(ignoreUnknown = true)
public class FbPlace extends Place {

    public static final String PROVIDER = "Fb";

    public FbPlace() {

        provider = PROVIDER;

    }

    @Override
    public void deleteCascaded() {

    }

}
