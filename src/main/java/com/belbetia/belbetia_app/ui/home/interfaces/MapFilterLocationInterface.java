/*
 * Callbacks a host implements to search and show filter views.
 */
package com.belbetia.belbetia_app.ui.home.interfaces;

public interface MapFilterLocationInterface {

    void executeSearch();

    void showFilterView(boolean filterButtonClicked);

    void showFilterNotificationView();
}
