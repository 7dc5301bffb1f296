/*
 * Contract for a search flow covering place predictions, voice results, time-frame selection and
 * parking-space results. Unlike the sibling flow interfaces it declares no step constants, though
 * getStep still returns an int.
 */
package com.belbetia.sdl_sync.interfaces;

import com.belbetia.google_api.model.Prediction;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_service.event.VoiceRecognitionEvent;
import com.smartdevicelink.proxy.rpc.PerformInteractionResponse;

import java.util.List;

public interface SearchFlowInterface {

    void onStart();

    void finish();

    boolean isFlowActive();

    void onSuccess();

    void onCancel();

    int getStep();

    void onPerformInteractionResponse(PerformInteractionResponse performInteractionResponse);

    void onParkingSpacesReceived(List<Group> groupList);

    void onParkingSpaceSelected(Group group);

    void onTimeFrameSelected();

    void onGooglePlaces(String searchString, List<Prediction> prediction);

    /**
     * The chosen place is identified by an int, not by a Prediction object.
     */
    void onGooglePlaceSelected(int buttonName);

    void onVoiceResult(VoiceRecognitionEvent voiceRecognitionEvent);

    void onError(String message);
}
