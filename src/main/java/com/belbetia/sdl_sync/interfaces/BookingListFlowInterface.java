/*
 * Contract for a flow that lists bookings and navigates to a chosen one, with step codes for its
 * progress and callbacks for start, selection, navigation, success, cancel and error.
 */
package com.belbetia.sdl_sync.interfaces;

import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.smartdevicelink.proxy.rpc.PerformInteractionResponse;

public interface BookingListFlowInterface {

    /**
     * -1 means not started and 0 means started; getStep reports one of these step codes.
     */
    int STEP_NOT_STARTED = -1;
    int STEP_STARTED = 0;

    int STEP_BOOKING_SELECT = 1;
    int STEP_BOOKING_NAVIGATION = 2;

    void onSuccess();

    void onCancel();

    boolean isFlowActive();

    int getStep();

    void onPerformInteractionResponse(PerformInteractionResponse performInteractionResponse);

    void onBookingSelected(OffstreetBooking booking);

    void onNavigateToBooking();

    void onError(String message);

    void onStart();

    void finish();
}
