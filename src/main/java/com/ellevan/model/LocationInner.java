/*
 * A Model base for Location whose JSON view hides the listed Model bookkeeping properties.
 */
package com.ellevan.model;

import com.activeandroid.Model;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties({"specificId", "enabled", "deleted", "changed", "cascaded"})
public class LocationInner extends Model {

}
