// Stand-in for novoda's Disconnector (not served): tells each registered Disconnectable of a disconnection.
package com.novoda.merlin.registerable.disconnection;

import com.novoda.merlin.registerable.MerlinRegisterer;

public class Disconnector {
    private final MerlinRegisterer<Disconnectable> registerer;

    public Disconnector(MerlinRegisterer<Disconnectable> registerer) {
        this.registerer = registerer;
    }

    public void onDisconnect() {
        for (Disconnectable disconnectable : registerer.get()) {
            disconnectable.onDisconnect();
        }
    }
}
