/*
 * Callbacks that VoiceService relays from the platform recognizer: ready, speech start and end, a
 * mapped error, or the match list.
 */
package com.belbetia.belbetia_service.voice;

import android.os.Bundle;

import java.util.ArrayList;

public interface VoiceRecognitionListenerInterface {
	
	void onReadyForSpeech(final Bundle p0);
    void onBeginningOfSpeech();
    void onEndOfSpeech();
    void onError(final VoiceRecognitionError p0);
    void onResults(final ArrayList<String> p0);
}
