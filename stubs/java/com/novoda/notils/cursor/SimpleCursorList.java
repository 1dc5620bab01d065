// Stand-in for the notils fork's SimpleCursorList: each get() reads its row from the Cursor again, unless cacheRows is set:
// then the first access reads every row once and keeps them, so later changes to the table no longer show.
package com.novoda.notils.cursor;

import android.database.Cursor;

import java.util.AbstractList;
import java.util.function.Function;

public class SimpleCursorList<T> extends AbstractList<T> implements CursorList<T> {
    public boolean cacheRows;
    private final Cursor mCursor;
    private final Function<Cursor, T> mMarshaller;
    private Object[] mRows;

    public SimpleCursorList(Cursor cursor, Function<Cursor, T> marshaller) {
        mCursor = cursor;
        mMarshaller = marshaller;
    }

    private T read(int i) {
        if (!mCursor.moveToPosition(i)) throw new IndexOutOfBoundsException("index " + i + ", size " + size());
        return mMarshaller.apply(mCursor);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get(int index) {
        if (cacheRows && mRows == null) {
            Object[] rows = new Object[size()];
            for (int i = 0; i < rows.length; i++) rows[i] = read(i);
            mRows = rows;
        }
        return mRows != null ? (T) mRows[index] : read(index);
    }

    @Override
    public int size() {
        return mRows != null ? mRows.length : mCursor.getCount();
    }

    @Override
    public void close() {
        mCursor.close();
    }
}
