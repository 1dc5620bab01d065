/*
 * Category read from JSON; save passes the JSON id to setSpecificId before the normal
 * ActiveAndroid save, so the row is keyed by that id.
 */
package com.ellevan.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@Table(name="categories")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Category extends Model {
    @Column(name="name") @JsonProperty("name") public String name;
    @JsonProperty("id") public Long id;

    @Override
    public Long save() {
        setSpecificId(id, true);

        return super.save();
    }
}
