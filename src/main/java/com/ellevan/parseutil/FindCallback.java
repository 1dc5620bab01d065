/*
 * Abstract callback that receives a list of results or a ParseException.
 */
package com.ellevan.parseutil;

import com.parse.ParseException;

import java.util.List;

public abstract class FindCallback<T> {

    public abstract void onFindResult(List<T> results, ParseException e);
}
