/*
 * Defines callbacks and int constants that report how a barrier is used, the state of its beacon
 * and whether the QR scanner is shown, on top of the scan callbacks inherited from OnScanListener.
 */
package com.belbetia.belbetia_app.ui.barrier.interfaces;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface BarrierStatusUpdate extends OnScanListener {
    int NONE = 0;
    // define barrier usage type
    int QR = 1;
    int BT = 2;

    /**
     * SOURCE retention keeps these annotations for lint checks only, and the values overlap across
     * groups: QR, STATE_ABOUT_TO_CHANGE and HIDE all equal 1, so the callback receiving the value
     * tells which group is meant.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NONE, QR, BT})
    @interface BarrierUsageType {
    }

    void onBarrierUsageTypeChange(@BarrierUsageType int barrierUsageType);

    // define barrier beacon state
    int DISABLED = 0;
    int STATE_ABOUT_TO_CHANGE = 1;
    int ACTIVE = 2;
    int NOT_CLOSE_ENOUGH = 3;
    int IS_OPEN = 4;
    int ERROR = 5;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DISABLED, STATE_ABOUT_TO_CHANGE, ACTIVE, NOT_CLOSE_ENOUGH, IS_OPEN, ERROR})
    @interface BarrierState {
    }

    void onBarrierStateChange(@BarrierState int barrierState);


    // define QR scanner state
    int SHOW = NONE;
    int HIDE = 1;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SHOW, HIDE})
    @interface QRScannerState {
    }

    void onQRScannerStateChange(@QRScannerState int qrScannerState);
}
