// Stand-in for the ActiveAndroid fork's Cache: the models that load() hands out again, by table and row id.
package com.activeandroid;

import android.util.LruCache;

public final class Cache {
    private static final LruCache<String, Model> sEntities = new LruCache<String, Model>(500);

    private Cache() {
    }

    private static String key(Class<?> type, Long id) {
        return TableInfo.of(type).name + "@" + id;
    }

    public static void addEntity(Model model) {
        if (model.getId() != null) sEntities.put(key(model.getClass(), model.getId()), model);
    }

    static Model getEntity(Class<?> type, Long id) {
        return sEntities.get(key(type, id));
    }

    static void removeEntity(Model model) {
        if (model.getId() != null) sEntities.remove(key(model.getClass(), model.getId()));
    }

    static void clear() {
        sEntities.evictAll();
    }
}
