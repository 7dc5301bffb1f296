/*
 * Carries a snapshot of SearchLocation entries along with the source object given to BaseEvent.
 */
package com.belbetia.belbetia_app.event.home.common;

import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.SearchLocation;

import java.util.ArrayList;
import java.util.List;

public class LatestUserSearchesEvent extends BaseEvent {

    private List<SearchLocation> userSearches = new ArrayList<>();

    public LatestUserSearchesEvent(Object source, List<SearchLocation> userSearches) {
        super(source);
        // addAll copies the elements into this event's own list, so later changes to the caller's
        // list do not show here. A null list throws NullPointerException.
        this.userSearches.addAll(userSearches);
    }

    public List<SearchLocation> getUserSearches() {
        return userSearches;
    }
}
