/*
 * Subclasses the SmartDeviceLink router service, adding and overriding nothing.
 */
package com.belbetia.sdl_sync.service;

public class SdlRouterService extends com.smartdevicelink.transport.SdlRouterService {
}
