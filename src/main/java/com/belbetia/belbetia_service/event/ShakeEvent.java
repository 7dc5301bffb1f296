/*
 * Holds the shake count given at construction; getShakeCount returns the stored int widened to
 * float.
 */
package com.belbetia.belbetia_service.event;

public class ShakeEvent {

    private int shakeCount;

    public ShakeEvent(int shakeCount) {
        this.shakeCount = shakeCount;
    }

    public float getShakeCount() {
        return shakeCount;
    }
}
