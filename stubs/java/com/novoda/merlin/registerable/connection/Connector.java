// Stand-in for novoda's Connector (not served): tells each registered Connectable of a connection.
package com.novoda.merlin.registerable.connection;

import com.novoda.merlin.registerable.MerlinRegisterer;

public class Connector {
    private final MerlinRegisterer<Connectable> registerer;

    public Connector(MerlinRegisterer<Connectable> registerer) {
        this.registerer = registerer;
    }

    public void onConnect() {
        for (Connectable connectable : registerer.get()) {
            connectable.onConnect();
        }
    }
}
