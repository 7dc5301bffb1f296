/*
 * Reduces an SDL lock screen status to a single visibility flag.
 */
package com.belbetia.sdl_sync.event;

import com.smartdevicelink.proxy.rpc.enums.LockScreenStatus;

public class SdlLockScreenEvent {

    private boolean hidden;

    public SdlLockScreenEvent(LockScreenStatus status) {
        // Only OFF hides the screen, and any other status, including null, makes it visible.
        hidden = status == LockScreenStatus.OFF;
    }

    public boolean isLockScreenVisible() {
        return !hidden;
    }
}
