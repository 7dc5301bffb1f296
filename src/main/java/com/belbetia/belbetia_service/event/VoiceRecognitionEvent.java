/*
 * Reports one step of speech recognition, named by a state constant, with a payload that depends
 * on the constructor used: a Bundle of params, a recognition error, or a list of result strings.
 * Every constructor runs through the two-argument one, so the request id is always assigned,
 * possibly as null. Listeners use isEqualRequestId to keep only events that belong to their own
 * request.
 */
package com.belbetia.belbetia_service.event;

import android.os.Bundle;

import com.belbetia.belbetia_service.voice.VoiceRecognitionError;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class VoiceRecognitionEvent {

    @Retention(RetentionPolicy.SOURCE)
    public @interface State {}

    public static final int READY_FOR_SPEECH = 0;
    public static final int BEGINNING_OF_SPEECH = 1;
    public static final int END_OF_SPEECH = 2;
    public static final int RESULT = 3;
    public static final int PERMISSION_GRANTED = 4;
    public static final int CANCELLED = 5;

    private VoiceRecognitionError error;
    private int state;
    private Bundle params;
    private List<String> results;
    private Integer requestId;

    /**
     * The base constructor that the other three call first, before each stores its own payload.
     */
    public VoiceRecognitionEvent(@State int state, Integer requestId) {
        this.state = state;
        this.requestId = requestId;
    }

    public VoiceRecognitionEvent(@State int state, Bundle params, Integer requestId) {
        this(state, requestId);
        this.params = params;
    }

    public VoiceRecognitionEvent(@State int state, VoiceRecognitionError error, Integer requestId) {
        this(state, requestId);
        this.error = error;
    }

    /**
     * Keeps the caller's list without copying it.
     */
    public VoiceRecognitionEvent(@State int state, List<String> results, Integer requestId) {
        this(state, requestId);
        this.results = results;
    }

    /**
     * True when both ids are null or both hold equal values: 5 and 5 match, null and 5 do not, and
     * null and null do. Comparing with equals rather than == keeps large boxed values matching by
     * value.
     */
    public boolean isEqualRequestId(Integer requestId) {
        return (this.requestId != null && requestId != null && this.requestId.equals(requestId))
                || (requestId == null && this.requestId == null);
    }

    public Integer getRequestId() {
        return requestId;
    }

    public VoiceRecognitionEvent setRequestId(Integer requestId) {
        this.requestId = requestId;
        return this;
    }

    public int getState() {
        return state;
    }

    public Bundle getParams() {
        return params;
    }

    public List<String> getResults() {
        return results;
    }

    public VoiceRecognitionError getError() {
        return error;
    }

    /**
     * Null means no error was reported; hasError tests only this field.
     */
    public boolean hasError() {
        return this.error != null;
    }
}
