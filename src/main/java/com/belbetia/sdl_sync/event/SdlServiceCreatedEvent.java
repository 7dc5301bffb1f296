/*
 * Passes an SdlService reference from whoever creates it to whoever receives the event, and
 * getSdlServiceInstance returns it exactly as the constructor stored it.
 */
package com.belbetia.sdl_sync.event;

import com.belbetia.sdl_sync.service.SdlService;

/**
 * Carries a created SdlService instance.
 */
public class SdlServiceCreatedEvent {

    private SdlService instance;

    public SdlServiceCreatedEvent(SdlService instance) {
        this.instance = instance;
    }

    public SdlService getSdlServiceInstance() {
        return instance;
    }
}
