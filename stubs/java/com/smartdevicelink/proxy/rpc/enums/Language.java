/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc.enums;

/**
 * Head-unit language; toString() is the head unit's code, language and country joined by a dash
 * (EN_US gives "EN-US"), which the app turns into a locale.
 */
public enum Language {
    EN_US, EN_GB, DE_DE, FR_FR, ES_ES, IT_IT, NL_NL;

    @Override
    public String toString() {
        return name().replace('_', '-');
    }
}
