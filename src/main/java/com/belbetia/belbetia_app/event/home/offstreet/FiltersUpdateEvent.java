/*
 * Carries a single flag read through hasFilters, without a BaseEvent parent.
 */
package com.belbetia.belbetia_app.event.home.offstreet;

public class FiltersUpdateEvent {

    private boolean filters;

    public FiltersUpdateEvent(boolean filters) {
        this.filters = filters;
    }

    public boolean hasFilters() {
        return filters;
    }
}
