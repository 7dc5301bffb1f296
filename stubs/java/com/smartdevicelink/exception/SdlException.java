/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.exception;

/**
 * A failure of the proxy; the cause tells why (it may be null when no listed cause applies).
 */
public class SdlException extends Exception {

    private final SdlExceptionCause sdlExceptionCause;

    public SdlException(String message, SdlExceptionCause sdlExceptionCause) {
        super(message);
        this.sdlExceptionCause = sdlExceptionCause;
    }

    public SdlExceptionCause getSdlExceptionCause() {
        return sdlExceptionCause;
    }
}
