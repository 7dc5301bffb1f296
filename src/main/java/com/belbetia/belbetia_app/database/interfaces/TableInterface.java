/*
 * Contract for table records to expose a nullable Integer identifier that can be read and
 * assigned.
 */
package com.belbetia.belbetia_app.database.interfaces;

public interface TableInterface {

    Integer getId();

    void setId(Integer id);
}
