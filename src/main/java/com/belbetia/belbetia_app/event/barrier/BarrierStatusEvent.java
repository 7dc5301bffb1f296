/*
 * Carries a barrier update through the event system: optional QR scanner state, usage type and
 * barrier state codes, plus an optional error and support phone number. Setters return the event
 * so values can be chained after construction, and each has-method tells a receiver whether that
 * value was ever set. The static string methods turn the numeric codes into readable labels for
 * display or logging.
 */
package com.belbetia.belbetia_app.event.barrier;

import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.event.common.BaseEvent;

/**
 * Broadcast to update the barrier status.
 */
public class BarrierStatusEvent extends BaseEvent {

    /**
     * The three codes are boxed so that null can mean not set; the int setters can never clear
     * them back to null.
     */
    private Integer qrScannerState;
    private Integer barrierUsageType;
    private Integer barrierState;
    private ApiError error;
    private String supportPhone;


    public BarrierStatusEvent(Object source) {
        super(source);
    }


    public Integer getQrScannerState() {
        return qrScannerState;
    }

    /**
     * Autoboxes the int argument; after this call hasQrScannerState returns true.
     */
    public BarrierStatusEvent setQrScannerState(int qrScannerState) {
        this.qrScannerState = qrScannerState;
        return this;
    }

    public boolean hasQrScannerState() {
        return qrScannerState != null;
    }

    public Integer getBarrierUsageType() {
        return barrierUsageType;
    }

    public BarrierStatusEvent setBarrierUsageType(int barrierUsageType) {
        this.barrierUsageType = barrierUsageType;
        return this;
    }

    public boolean hasBarrierUsageType() {
        return barrierUsageType != null;
    }

    public Integer getBarrierState() {
        return barrierState;
    }

    public BarrierStatusEvent setBarrierState(int barrierState) {
        this.barrierState = barrierState;
        return this;
    }

    public boolean hasBarrierState() {
        return barrierState != null;
    }

    public boolean hasError() {
        return error != null;
    }

    public ApiError getError() {
        return error;
    }

    public BarrierStatusEvent setError(ApiError error) {
        this.error = error;
        return this;
    }

    /**
     * Returns an support phone number to call after an error happen.
     */
    public String getSupportPhone() {
        return supportPhone;
    }

    public BarrierStatusEvent setSupportPhone(String supportPhone) {
        this.supportPhone = supportPhone;
        return this;
    }

    /**
     * Checks only for null, not for content.
     */
    public boolean hasSupportPhone() {
        return supportPhone != null;
    }

    /**
     * Returns a human readable string for the barrier state.
     */
    public static String getBarrierStateString(Integer barrierState) {
        // A null code maps to the same label as an unknown one.
        if (barrierState == null)
            return "<no state>";

        // Codes 0 to 5 map to names, e.g. 3 gives NOT_CLOSE_ENOUGH; any other value, such as 7,
        // falls through to the label below.
        switch (barrierState) {
            case 0:
                return "DISABLED";
            case 1:
                return "STATE_ABOUT_TO_CHANGE";
            case 2:
                return "ACTIVE";
            case 3:
                return "NOT_CLOSE_ENOUGH";
            case 4:
                return "IS_OPEN";
            case 5:
                return "ERROR";
        }
        return "<no state>";
    }

    /**
     * Returns a human readable string for the barrier usage type.
     */
    public static String getBarrierUsageTypeString(Integer barrierUsageType) {
        if (barrierUsageType == null)
            return "<no type>";

        // Only 0, 1 and 2 have names; e.g. 2 gives BT and -1 gives <no type>.
        switch (barrierUsageType) {
            case 0:
                return "NONE";
            case 1:
                return "QR";
            case 2:
                return "BT";
        }
        return "<no type>";
    }

    /**
     * Returns a human readable string for the QR scanner state.
     */
    public static String getQRScannerStateString(Integer qrScannerState) {
        // Uses the <no type> label for a missing scanner state, matching the unknown-code result
        // below.
        if (qrScannerState == null)
            return "<no type>";

        switch (qrScannerState) {
            case 0:
                return "SHOW";
            case 1:
                return "HIDE";
        }
        return "<no type>";
    }
}
