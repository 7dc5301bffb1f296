/*
 * Runtime-retained annotation that describes one field as a column: its name, storage type, key
 * flag, length limit and nullability.
 */
package com.belbetia.belbetia_app.database.interfaces;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DbTableColumn {

    /**
     * AUTOMATIC is the default when columnType is omitted; the remaining values name an explicit
     * type.
     */
    enum ColumnType {
        AUTOMATIC,
        NULL,
        INTEGER,
        REAL,
        TEXT,
        BLOB
    }

    String name() default "";

    ColumnType columnType() default ColumnType.AUTOMATIC;

    boolean primaryKey() default false;

    int maxLength() default -1;

    boolean canBeNull() default true;

}
