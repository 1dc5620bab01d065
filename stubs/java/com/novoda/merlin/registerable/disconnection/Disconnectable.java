// Stand-in for novoda's Disconnectable (not served).
package com.novoda.merlin.registerable.disconnection;

public interface Disconnectable {
    void onDisconnect();
}
