// Stand-in for novoda's Registerer (not served): the registerers of connect, disconnect and bind callbacks.
package com.novoda.merlin.registerable;

import com.novoda.merlin.registerable.connection.Connectable;
import com.novoda.merlin.registerable.disconnection.Disconnectable;

public class Registerer {
    public final MerlinRegisterer<Connectable> connectableRegisterer;
    public final MerlinRegisterer<Disconnectable> disconnectableRegisterer;
    public final MerlinRegisterer<Object> bindableRegisterer;

    public Registerer(MerlinRegisterer<Connectable> connectables, MerlinRegisterer<Disconnectable> disconnectables,
            MerlinRegisterer<Object> bindables) {
        connectableRegisterer = connectables;
        disconnectableRegisterer = disconnectables;
        bindableRegisterer = bindables;
    }
}
