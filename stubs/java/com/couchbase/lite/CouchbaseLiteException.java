// Stand-in for Couchbase Lite's CouchbaseLiteException (see Database).
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {
    public CouchbaseLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
