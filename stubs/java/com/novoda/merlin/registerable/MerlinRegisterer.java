// Stand-in for novoda's MerlinRegisterer (not served): the callbacks registered for one kind of event.
package com.novoda.merlin.registerable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MerlinRegisterer<T> {
    private final List<T> registered = new CopyOnWriteArrayList<T>();

    public void register(T callback) {
        if (!registered.contains(callback)) {
            registered.add(callback);
        }
    }

    public List<T> get() {
        return registered;
    }
}
