/*
 * Wraps Sqluery clauses in a subclass so they can be chained. Each factory builds a Sqluery and
 * copies its selection and args, and append joins two builders into a new one, leaving both
 * unchanged.
 */
package com.ellevan.util;

import java.util.List;

/**
 * The fluent form of Sqluery: the same clauses, joined with append.
 */
public class SqlectionBuilder extends Sqluery {

    SqlectionBuilder(Sqluery query) {
        // The args are already strings, so String.valueOf in the Sqluery constructor returns them
        // unchanged.
        super(query.selection, (Object[]) query.args);
    }

    public static SqlectionBuilder of(String column, Object value) {
        return new SqlectionBuilder(Sqluery.of(column, value));
    }

    public static SqlectionBuilder equalTo(String column, Object value) {
        return of(column, value);
    }

    public static SqlectionBuilder equalToText(String column, String value) {
        return of(column, value);
    }

    public static SqlectionBuilder equal(String column, Object value) {
        return of(column, value);
    }

    public static SqlectionBuilder notEqual(String column, Object value) {
        return new SqlectionBuilder(Sqluery.notEqual(column, value));
    }

    public static SqlectionBuilder isNull(String column) {
        return new SqlectionBuilder(new Sqluery(column + " IS NULL"));
    }

    /**
     * Emits one ? per value and binds each value as text: [3, 7] gives "col NOT IN (?,?)" with
     * args ["3","7"], and an empty list gives "col NOT IN ()".
     */
    public static SqlectionBuilder notIn(String column, List<Long> values) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        return new SqlectionBuilder(new Sqluery(column + " NOT IN (" + marks + ")", values.toArray()));
    }

    public SqlectionBuilder append(String op, SqlectionBuilder other) {
        return new SqlectionBuilder(join(this, op, other));
    }
}
