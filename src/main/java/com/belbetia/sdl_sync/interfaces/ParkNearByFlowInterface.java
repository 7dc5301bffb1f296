/*
 * Contract for a flow that lets the user pick a duration, receive nearby parking spaces and step
 * through them. Step codes 1 to 5 mark those stages, and callbacks cover each selection, success,
 * cancel and error.
 */
package com.belbetia.sdl_sync.interfaces;

import com.belbetia.belbetia_app.model.offstreet.Group;
import com.smartdevicelink.proxy.rpc.PerformInteractionResponse;

import java.util.List;

public interface ParkNearByFlowInterface {

    int STEP_NOT_STARTED = -1;
    int STEP_STARTED = 0;

    /**
     * Step codes rise in flow order from duration selection to the nearby list and then
     * single-space selection.
     */
    int STEP_DURATION_SELECT = 1;

    int STEP_PARKING_SPACE_NEARBY_LIST = 2;
    int STEP_PARKING_SPACE_SELECT = 3;

    /**
     * 4 and 5 mark moving to the previous or next space, matching onPreviousParkingSpaceSelected
     * and onNextParkingSpaceSelected.
     */
    int STEP_PREVIOUS_PARKING_SPACE_SELECT = 4;
    int STEP_NEXT_PARKING_SPACE_SELECT = 5;

    void onSuccess();

    void onCancel();

    boolean isFlowActive();

    int getStep();

    void onDurationSelected();

    void onPerformInteractionResponse(PerformInteractionResponse performInteractionResponse);

    void onParkingSpacesReceived(List<Group> availableGroups);

    void onParkingSpaceSelected(Group group);

    void onPreviousParkingSpaceSelected();

    void onNextParkingSpaceSelected();

    void onError(String message);

    void onStart();

    void finish();
}
