/*
 * Wraps the GoogleSearchRequestEvent this response answers, stored as the constructor receives it.
 */
package com.belbetia.sdl_sync.event;

public class GoogleSearchResponseEvent {

    private GoogleSearchRequestEvent request;

    public GoogleSearchResponseEvent(GoogleSearchRequestEvent request) {
        this.request = request;
    }
}
