// Stand-in for novoda's Merlin (not served): connectivity callbacks from ConnectivityManager; the code builds and
// binds it through these fields.
package com.novoda.merlin;

import com.novoda.merlin.registerable.MerlinRegisterer;
import com.novoda.merlin.registerable.Registerer;
import com.novoda.merlin.registerable.connection.Connectable;
import com.novoda.merlin.registerable.connection.Connector;
import com.novoda.merlin.registerable.disconnection.Disconnectable;
import com.novoda.merlin.registerable.disconnection.Disconnector;
import com.novoda.merlin.service.MerlinServiceBinder;

public class Merlin {
    public final MerlinServiceBinder serviceBinder;
    public final Registerer registerer;

    public Merlin(MerlinServiceBinder binder, Registerer registerer) {
        serviceBinder = binder;
        this.registerer = registerer;
    }

    public static class Builder {
        /** host to check (unused: connectivity alone decides) */
        public String hostname;
        public Connector connector;
        public Disconnector disconnector;
        public MerlinRegisterer<Connectable> connectableRegisterer;
        public MerlinRegisterer<Disconnectable> disconnectableRegisterer;
        public MerlinRegisterer<Object> bindableRegisterer;
    }
}
