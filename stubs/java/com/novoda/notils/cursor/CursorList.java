// Stand-in for notils' CursorList: a List read from a database Cursor, which the caller closes.
package com.novoda.notils.cursor;

import java.util.List;

public interface CursorList<T> extends List<T> {
    void close();
}
