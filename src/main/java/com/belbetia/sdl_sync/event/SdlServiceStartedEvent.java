package com.belbetia.sdl_sync.event;

/**
 * Signals that an SDL service has started.
 */
public class SdlServiceStartedEvent {
}
