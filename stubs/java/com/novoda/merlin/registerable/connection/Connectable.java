// Stand-in for novoda's Connectable (not served).
package com.novoda.merlin.registerable.connection;

public interface Connectable {
    void onConnect();
}
