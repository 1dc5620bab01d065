// Stand-in for the ActiveAndroid fork's @Column: a stored field, with its constraints. A Model-typed field holds the
// row id of that model; with foreign (the default) it is a foreign key that follows the row when next() moves it.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    enum ConflictAction { FAIL, IGNORE }

    enum ForeignKeyAction { NO_ACTION, RESTRICT, CASCADE }

    String name() default "";

    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;

    /** Columns naming the same group are unique together; onUniqueConflicts gives each group's action. */
    String[] uniqueGroups() default {};

    ConflictAction[] onUniqueConflicts() default {};

    boolean index() default false;

    boolean foreign() default true;

    /** Written on save but never read back: the field keeps the value its class gives it. */
    boolean readOnly() default false;

    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;
}
