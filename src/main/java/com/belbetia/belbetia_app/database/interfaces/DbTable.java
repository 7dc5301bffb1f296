/*
 * Runtime-retained annotation that marks a class as a table, with an optional name and version.
 */
package com.belbetia.belbetia_app.database.interfaces;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DbTable {

    String name() default "";

    int version() default 1;

}
