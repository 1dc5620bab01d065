package com.ellevan.util;

/**
 * A WHERE clause with its values bound as ? args. The clause is read as selection or clause, the
 * args as selectionArgs or args.
 */
public class Sqluery {
    public final String selection;
    public final String clause;
    public final String[] selectionArgs;
    public final String[] args;

    Sqluery(String selection, Object... values) {
        this.selection = selection;
        this.clause = selection;
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            strings[i] = String.valueOf(values[i]);
        }
        this.selectionArgs = strings;
        this.args = strings;
    }

    public static Sqluery of(String column, Object value) {
        return new Sqluery(column + " = ?", value);
    }

    public static Sqluery where(String column, Object value) {
        return of(column, value);
    }

    public static Sqluery whereEquals(String column, Object value) {
        return of(column, value);
    }

    public static Sqluery equal(String column, Object value) {
        return of(column, value);
    }

    public static Sqluery notEqual(String column, Object value) {
        return new Sqluery(column + " != ?", value);
    }

    public static Sqluery and(Sqluery left, Sqluery right) {
        return join(left, "AND", right);
    }

    public static Sqluery or(Sqluery left, Sqluery right) {
        return join(left, "OR", right);
    }

    // Each side is bracketed: (left) OP (right), its args in the same order.
    static Sqluery join(Sqluery left, String op, Sqluery right) {
        String[] joined = new String[left.args.length + right.args.length];
        System.arraycopy(left.args, 0, joined, 0, left.args.length);
        System.arraycopy(right.args, 0, joined, left.args.length, right.args.length);
        return new Sqluery("(" + left.selection + ") " + op + " (" + right.selection + ")", (Object[]) joined);
    }
}
