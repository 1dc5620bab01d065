// Stand-in for the ActiveAndroid fork's query.Select: new Select([columns]).from(Model class) starts a query (From).
package com.activeandroid.query;

import android.text.TextUtils;

import com.activeandroid.Model;

public final class Select {
    private final String mColumns;

    public Select(String... columns) {
        mColumns = columns.length == 0 ? "*" : TextUtils.join(", ", columns);
    }

    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, mColumns);
    }
}
