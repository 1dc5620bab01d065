// Stand-in for the ActiveAndroid fork's Cache: one model per table row (by table and row id), which queries and load()
// hand out again.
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
        if (model.getId() != null) removeEntity(model.getClass(), model.getId());
    }

    static void removeEntity(Class<?> type, Long id) {
        sEntities.remove(key(type, id));
    }

    static void clear() {
        sEntities.evictAll();
    }
}
