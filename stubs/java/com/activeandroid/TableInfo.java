// Part of the ActiveAndroid fork stand-in: what a Model class stores (its @Table and @Column fields, the superclasses'
// included) and how its rows are written and read. The table (and its indexes) is created on the class's first use.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
    private static final Map<Class<?>, TableInfo> sInfos = new HashMap<Class<?>, TableInfo>();

    public final String name;
    public final String idName;
    public final boolean fts;
    private final Class<? extends Model> mType;
    private final Class<?> mTableClass;
    private final List<Field> mFields = new ArrayList<Field>();

    public static TableInfo of(Class<?> type) {
        TableInfo info;
        synchronized (sInfos) {
            info = sInfos.get(type);
        }
        if (info == null) {
            // Created outside the lock: the table's SQL waits for the database, which another thread's transaction may
            // hold while it looks up a TableInfo. Its CREATE ... IF NOT EXISTS may run twice.
            info = new TableInfo(type.asSubclass(Model.class));
            info.create();
            synchronized (sInfos) {
                sInfos.put(type, info);
            }
        }
        return info;
    }

    static void reset() {
        synchronized (sInfos) {
            sInfos.clear();
        }
    }

    private TableInfo(Class<? extends Model> type) {
        mType = type;
        Class<?> c = type;
        while (c.getAnnotation(Table.class) == null) {
            c = c.getSuperclass();
            if (c == Model.class) throw new IllegalArgumentException(type + " has no @Table");
        }
        mTableClass = c;
        Table table = c.getAnnotation(Table.class);
        name = table.name();
        fts = !table.module().isEmpty();
        idName = fts ? "docid" : "Id";
        for (c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getAnnotation(Column.class) != null) {
                    f.setAccessible(true);
                    mFields.add(f);
                }
            }
        }
    }

    private static String column(Field f) {
        String n = f.getAnnotation(Column.class).name();
        return n.isEmpty() ? f.getName() : n;
    }

    private void create() {
        StringBuilder sql = new StringBuilder();
        List<String> indexes = new ArrayList<String>();
        Map<String, String> groups = new LinkedHashMap<String, String>();
        Map<String, Column.ConflictAction> groupActions = new HashMap<String, Column.ConflictAction>();
        for (Field f : mFields) {
            Column col = f.getAnnotation(Column.class);
            Class<?> t = f.getType();
            sql.append(", ").append(column(f));
            if (fts) continue;
            sql.append(t == double.class || t == Double.class || t == float.class || t == Float.class ? " REAL"
                    : t == String.class || t == File.class || t == Uri.class ? " TEXT" : t == byte[].class ? " BLOB" : " INTEGER");
            // A subclass with its own table takes its superclass's columns, not their constraints.
            Class<?> owner = f.getDeclaringClass();
            if (owner != mTableClass && owner.getAnnotation(Table.class) != null) continue;
            if (col.unique()) sql.append(" UNIQUE ON CONFLICT ").append(col.onUniqueConflict());
            if (Model.class.isAssignableFrom(t) && col.foreign()) {
                sql.append(" REFERENCES ").append(of(t).name).append("(").append(of(t).idName)
                        .append(") ON DELETE ").append(col.onDelete().name().replace('_', ' ')).append(" ON UPDATE CASCADE");
            }
            if (col.index()) indexes.add(column(f));
            String[] g = col.uniqueGroups();
            for (int i = 0; i < g.length; i++) {
                groups.put(g[i], groups.containsKey(g[i]) ? groups.get(g[i]) + ", " + column(f) : column(f));
                if (i < col.onUniqueConflicts().length) groupActions.put(g[i], col.onUniqueConflicts()[i]);
            }
        }
        for (Map.Entry<String, String> g : groups.entrySet()) {
            Column.ConflictAction a = groupActions.get(g.getKey());
            sql.append(", UNIQUE (").append(g.getValue()).append(") ON CONFLICT ").append(a == null ? Column.ConflictAction.FAIL : a);
        }
        String head = fts ? "CREATE VIRTUAL TABLE IF NOT EXISTS " + name + " USING " + mTableClass.getAnnotation(Table.class).module() + " ("
                : "CREATE TABLE IF NOT EXISTS " + name + " (Id INTEGER PRIMARY KEY AUTOINCREMENT";
        ActiveAndroid.getDatabase().execSQL(head + (fts ? sql.substring(2) : sql) + ")");
        for (String col : indexes) {
            ActiveAndroid.getDatabase().execSQL("CREATE INDEX IF NOT EXISTS index_" + name + "_" + col + " ON " + name + " (" + col + ")");
        }
    }

    /** The value SQLite stores for a field value or a query argument. */
    public static Object toSql(Object v) {
        if (v instanceof Model) return ((Model) v).getId();
        if (v instanceof Date) return ((Date) v).getTime();
        if (v instanceof File || v instanceof Uri) return v.toString();
        return v;
    }

    ContentValues values(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : mFields) {
                Object v = toSql(f.get(model));
                // an FTS table compares its values as text (its columns have no type), so numbers go in as text
                values.putObject(column(f), fts && v instanceof Number ? v.toString() : v);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /** The row's model: the cached one, its fields read again from the row, else a new one, cached. */
    @SuppressWarnings("unchecked")
    public <T extends Model> T load(Cursor c) {
        try {
            int id = c.getColumnIndex("Id");
            Model m = id < 0 ? null : Cache.getEntity(mType, c.getLong(id));
            if (!mType.isInstance(m)) m = mType.getDeclaredConstructor().newInstance();
            if (id >= 0) m.setRowId(c.getLong(id));
            for (Field f : mFields) {
                int i = c.getColumnIndex(column(f));
                Class<?> t = f.getType();
                if (i < 0 || f.getAnnotation(Column.class).readOnly()) continue;
                if (c.isNull(i)) {
                    if (!t.isPrimitive()) f.set(m, null);
                } else if (t == long.class || t == Long.class) f.set(m, c.getLong(i));
                else if (t == int.class || t == Integer.class) f.set(m, c.getInt(i));
                else if (t == boolean.class || t == Boolean.class) f.set(m, c.getInt(i) != 0);
                else if (t == double.class || t == Double.class) f.set(m, c.getDouble(i));
                else if (t == float.class || t == Float.class) f.set(m, c.getFloat(i));
                else if (t == byte[].class) f.set(m, c.getBlob(i));
                else if (t == Date.class) f.set(m, new Date(c.getLong(i)));
                else if (t == File.class) f.set(m, new File(c.getString(i)));
                else if (t == Uri.class) f.set(m, Uri.parse(c.getString(i)));
                else if (Model.class.isAssignableFrom(t)) {
                    Model cached = Cache.getEntity(t, c.getLong(i)); // a referenced row is read only when it is not cached
                    f.set(m, t.isInstance(cached) ? cached : Model.load(t.asSubclass(Model.class), c.getLong(i)));
                } else f.set(m, c.getString(i));
            }
            Cache.addEntity(m);
            return (T) m;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
