/*
 * Abstract callback that only reports a ParseException or its absence.
 */
package com.ellevan.parseutil;

import com.parse.ParseException;

public abstract class QueryCallback {

    public abstract void onQueryResult(ParseException e);
}
