// Stand-in for Couchbase Lite's Emitter: adds a row to a view's index.
package com.couchbase.lite;

public interface Emitter {
    void emit(Object key, Object value);
}
