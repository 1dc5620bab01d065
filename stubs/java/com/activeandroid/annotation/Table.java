// Stand-in for the ActiveAndroid fork's @Table: the table a Model class is stored in (module "FTS4" makes a virtual table).
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();

    String module() default "";
}
