/*
 * Abstract callback that receives one result or a ParseException.
 */
package com.ellevan.parseutil;

import com.parse.ParseException;

public abstract class GetCallback<T> {

    public abstract void onGetResult(T result, ParseException e);
}
