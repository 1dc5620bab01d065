// Stand-in for novoda's Registerer (not served): the registerers of connect, disconnect and bind callbacks.
package com.novoda.merlin.registerable;

import com.novoda.merlin.registerable.connection.Connectable;
import com.novoda.merlin.registerable.disconnection.Disconnectable;

public class Registerer {
    public final MerlinRegisterer<Connectable> a;
    public final MerlinRegisterer<Disconnectable> b;
    public final MerlinRegisterer<Object> c;

    public Registerer(MerlinRegisterer<Connectable> connectables, MerlinRegisterer<Disconnectable> disconnectables,
            MerlinRegisterer<Object> bindables) {
        a = connectables;
        b = disconnectables;
        c = bindables;
    }
}
