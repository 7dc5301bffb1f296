/*
 * Contract for a flow that settles a time frame from a voice result, a chosen date and time, and
 * an int duration. Step codes 1 to 4 track those stages, with callbacks for success, cancel and
 * error.
 */
package com.belbetia.sdl_sync.interfaces;

import com.belbetia.belbetia_service.event.VoiceRecognitionEvent;
import com.smartdevicelink.proxy.rpc.PerformInteractionResponse;

import org.joda.time.DateTime;

public interface TimeFrameFlowInterface {

    int STEP_NOT_STARTED = -1;
    int STEP_STARTED = 0;

    int STEP_CHANGE_NEEDED = 1;
    int STEP_SEARCH_STRING_RECEIVED = 2;
    int STEP_DATE_TIME_SELECTED = 3;
    int STEP_DURATION_SELECTED = 4;

    void onStart();

    void onSuccess();

    void onCancel();

    boolean isFlowActive();

    int getStep();

    /**
     * The duration arrives as a plain int; no unit is declared here.
     */
    void onDurationSelected(int duration);

    void onPerformInteractionResponse(PerformInteractionResponse performInteractionResponse);

    void onDateTimeSelected(DateTime dateTime);

    void onVoiceResult(VoiceRecognitionEvent voiceRecognitionEvent);

    void onError(String message);
}
