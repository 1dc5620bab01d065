/*
 * Holds one paging "next" value; the unique column with IGNORE means inserting a value already
 * stored is dropped instead of failing, and unknown JSON properties are skipped.
 */
package com.ellevan.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@Table(name = "pagings")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Paging extends Model {

    @Column(name = NEXT, unique = true, onUniqueConflict = Column.ConflictAction.IGNORE)
    @JsonProperty("next")
    public String next;
    public static final String NEXT = "next";

    public Paging() {
        disable();
    }

}
