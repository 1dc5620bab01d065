package com.ellevan.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list view of a source list: each item is made from the source by the marshaller when it is
 * first read, and kept, so that the list holds the card that a view shows. A null source reads
 * as empty. Changing the list copies its items once; from then on it holds them itself.
 */
public class AdapterList<T> extends AbstractList<T> {

    public interface Marshaller<T> {
        T marshal(List<?> source, int position);
    }

    private final List<?> source;
    private final Marshaller<T> marshaller;
    private List<T> items;
    private final Map<Integer, T> made = new HashMap<Integer, T>();

    public AdapterList(List<?> source, Marshaller<T> marshaller) {
        this.source = source;
        this.marshaller = marshaller;
    }

    @Override
    public T get(int position) {
        if (items != null) {
            return items.get(position);
        }
        if (!made.containsKey(position)) {
            made.put(position, marshaller.marshal(source, position));
        }
        return made.get(position);
    }

    @Override
    public int size() {
        return items != null ? items.size() : source == null ? 0 : source.size();
    }

    private List<T> items() {
        if (items == null) {
            items = new ArrayList<T>(this);
        }
        modCount++;
        return items;
    }

    @Override
    public T set(int position, T item) {
        return items().set(position, item);
    }

    @Override
    public void add(int position, T item) {
        items().add(position, item);
    }

    @Override
    public T remove(int position) {
        return items().remove(position);
    }

    @Override
    public void clear() {
        items = new ArrayList<T>();
        modCount++;
    }
}
