// Part of the ActiveAndroid fork stand-in: a query on one model's table; execute() reads the rows lazily as a notils
// CursorList of models. Arguments are bound with their types (a Model as its id, a Date as its time, a File or Uri as text).
package com.activeandroid.query;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.novoda.notils.cursor.CursorList;
import com.novoda.notils.cursor.SimpleCursorList;

public final class From<T extends Model> {
    private final TableInfo mInfo;
    private final String mColumns;
    private String mWhere = "";
    private Object[] mArgs;
    private String mOrderBy = "";
    private String mLimit = "";

    From(Class<T> type, String columns) {
        mInfo = TableInfo.of(type);
        mColumns = columns;
    }

    public From<T> where() {
        return this;
    }

    public From<T> where(String clause, Object... args) {
        mWhere = clause == null ? "" : " WHERE " + clause;
        mArgs = args;
        return this;
    }

    public From<T> orderBy(String orderBy) {
        mOrderBy = " ORDER BY " + orderBy;
        return this;
    }

    public From<T> orderByDesc(String column) {
        return orderBy(column + " DESC");
    }

    public From<T> limit(int limit) {
        mLimit = " LIMIT " + limit;
        return this;
    }

    public CursorList<T> execute() {
        String sql = "SELECT " + (mInfo.fts ? mInfo.idName + " AS Id, " : "") + mColumns + " FROM " + mInfo.name + mWhere + mOrderBy + mLimit;
        final Object[] args = mArgs;
        Cursor cursor = ActiveAndroid.getDatabase().rawQueryWithFactory((db, driver, table, query) -> {
            for (int i = 0; args != null && i < args.length; i++) {
                DatabaseUtils.bindObjectToProgram(query, i + 1, TableInfo.toSql(args[i]));
            }
            return new SQLiteCursor(driver, table, query);
        }, sql, null, null);
        return new SimpleCursorList<T>(cursor, mInfo::<T>load);
    }

    public T executeSingle() {
        limit(1);
        CursorList<T> list = execute();
        try {
            return list.isEmpty() ? null : list.get(0);
        } finally {
            list.close();
        }
    }
}
