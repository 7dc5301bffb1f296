/*
 * Single callback a host implements to run a search.
 */
package com.belbetia.belbetia_app.ui.home.interfaces;

public interface MapSearchInterface {

    void executeSearch();
}
