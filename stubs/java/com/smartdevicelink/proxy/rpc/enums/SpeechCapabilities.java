/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc.enums;

/**
 * Kind of a TTS chunk: plain text to speak, or the name of a prerecorded sound.
 */
public enum SpeechCapabilities {
    TEXT, PRE_RECORDED
}
