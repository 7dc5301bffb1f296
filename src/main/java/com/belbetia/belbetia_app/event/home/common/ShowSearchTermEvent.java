/*
 * Carries a search term string with its source. The term is stored as given, including null.
 */
package com.belbetia.belbetia_app.event.home.common;

import com.belbetia.belbetia_app.event.common.BaseEvent;

public class ShowSearchTermEvent extends BaseEvent {
    private String searchTerm;

    public ShowSearchTermEvent(Object source, String searchTerm) {
        super(source);
        this.searchTerm = searchTerm;
    }

    public String getSearchTerm() {
        return searchTerm;
    }
}
