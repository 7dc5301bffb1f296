/*
 * Wraps the platform SpeechRecognizer and TextToSpeech engine in one lazily created singleton, and
 * adds a second recognition path that sends a recorded file to SpeechApi. Live recognition is
 * started and stopped on the UI thread through SystemService. The inner VoiceListener passes each
 * recognizer callback to the attached VoiceRecognitionListenerInterface objects and posts a
 * matching VoiceRecognitionEvent. isRecording is shared state: the recognizer callbacks write it,
 * and startRecognition and stopRecognition read it. Speaking works only after InitListener has
 * marked the engine initialized and checkTTSUsability has accepted the current locale, which
 * setLanguage checks again on each change.
 */
package com.belbetia.belbetia_service.voice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.belbetia.google_api.SpeechApi;
import com.belbetia.google_api.model.VoiceToText;
import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.utils.APIChecker;
import com.belbetia.belbetia_app.utils.LocaleHelper;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.event.VoiceRecognitionEvent;
import com.belbetia.belbetia_service.system.SystemService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("ALL")
public class VoiceService extends Base {

    private SpeechRecognizer speechRecognizer;
    private Intent speechRecognizerIntent;
    private VoiceListener voiceListener;
    private Locale currentLocale;

    private TextToSpeech  tts;
    /**
     * Set only by InitListener on a non-error status; until then setLanguage skips the usability
     * check and speak refuses.
     */
    private boolean       isTTSInitialized = false;
    private boolean       canUseTTS        = false;
    private List<VoiceRecognitionListenerInterface> listeners = new ArrayList<>();
    /**
     * True from onBeginningOfSpeech until onEndOfSpeech, onError or stopRecognition; calling
     * startListening does not set it.
     */
    private boolean isRecording;

    /**
     * Holder class: INSTANCE, and with it the recognizer and TTS setup in the constructor, is
     * created on the first getInstance call.
     */
    private static class CREATOR {
        public static final VoiceService INSTANCE = new VoiceService();
    }

    private VoiceService() {
        Context context = SystemService.getInstance().getContext();

        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
        speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());

        // Runs before tts is assigned; isTTSInitialized is still false here, so setLanguage does
        // not touch the null engine.
        setLanguage(Locale.getDefault());
        voiceListener = new VoiceListener();
        speechRecognizer.setRecognitionListener(voiceListener);

        // Engine setup is asynchronous; speaking stays disabled until InitListener.onInit runs.
        tts = new TextToSpeech(context, new InitListener());
    }

    public static VoiceService getInstance(){
        return CREATOR.INSTANCE;
    }

    @Override
    public void shutdown() {
        log();
        super.shutdown();
    }

    public void setLanguage(Locale locale) {
        currentLocale = locale;
        String transformedRegion = LocaleHelper.getLanguageTagByLocale(currentLocale);

        log("setLanguage :: %s",transformedRegion);

        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, transformedRegion);
        // Before engine init the check is deferred; InitListener runs it later against whatever
        // currentLocale is then.
        if (isTTSInitialized) checkTTSUsability();

    }
    public void setLanguage(String locale){
        setLanguage(LocaleHelper.getLocaleByLanguageTag(LocaleHelper.transformToLanguageTag(locale)));
    }

    public Locale getCurrentLocale() {
        return currentLocale == null ? Locale.getDefault() : currentLocale;
    }

    public boolean speak(String text){
        // Both flags must hold; the return value tells the caller whether the text was queued, and
        // false means nothing was spoken.
        boolean  testTTS =  canUseTTS && isTTSInitialized;
        if (testTTS){
            // QUEUE_FLUSH drops any utterance still pending; on API 21 and up the text's hashCode
            // becomes the utterance id, so equal texts share an id.
            if (APIChecker.isAPI21()) tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, Integer.toString(text.hashCode()));
            else tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
        return testTTS;
    }
    private void checkTTSUsability() {
        tts.setLanguage(getCurrentLocale());
        int status = tts.isLanguageAvailable(getCurrentLocale());
        // Any other status, such as LANG_AVAILABLE or LANG_COUNTRY_AVAILABLE, counts as usable.
        canUseTTS = status != TextToSpeech.LANG_MISSING_DATA && status != TextToSpeech.LANG_NOT_SUPPORTED;
        log("checkTTSUsability :: Lang: %s - tts available(%s): %s", LocaleHelper.getLanguageTagByLocale(getCurrentLocale()), status, canUseTTS);
    }

    public void startRecognition(){
        // isRecording becomes true only in onBeginningOfSpeech, so repeated calls before speech
        // starts each post a startListening.
        if(!isRecording) {
            SystemService.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VoiceService.this.speechRecognizer.startListening(VoiceService.this.speechRecognizerIntent);
                }
            });
        }
    }
    public void stopRecognition(){
        // Has no effect until speech has begun; cancel comes first, then the flag is cleared and
        // stopListening runs.
        if(isRecording) {
            SystemService.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VoiceService.this.speechRecognizer.cancel();
                    isRecording = false;
                    VoiceService.this.speechRecognizer.stopListening();
                }
            });
        }
    }

    public void attachRecognitionListener(VoiceRecognitionListenerInterface vrli) {
        // The contains check keeps each listener in the list at most once, so it is notified once
        // per callback.
        if(!listeners.contains(vrli))
            listeners.add(vrli);
    }
    public void removeRecognitionListener(VoiceRecognitionListenerInterface vrli) {
        if(listeners.contains(vrli))
            listeners.remove(vrli);
    }
    public void removeAllRecognitionListeners() {
        listeners.clear();
    }

    public boolean isCurrentlyRecording() {
        return isRecording;
    }

    /**
     * Unlike live recognition, outcomes here reach only postEvent, never the attached listeners;
     * requestId, which may be null, ties the event to this call. The file is sent as LINEAR16 at
     * sampleRate, with the current locale's language tag.
     */
    public void voiceToText(String filePath, int sampleRate , Integer requestId){
        try{
            final VoiceService instance = this;
            new SpeechApi(getSystemService().getContext(),getSystemService().getString(R.string.google_service_api_key))
                    .createVoiceRecognitionRequest(
                            SpeechApi.AudioType.LINEAR16.toString(),
                            sampleRate,
                            LocaleHelper.getLanguageTagByLocale(getCurrentLocale()),
                            filePath ,
                            response->{
                                Log.d("%s : %s", requestId, response.size());
                                // Each VoiceToText adds its transcript in response order; an empty
                                // response is reported as ERROR_NO_MATCH, and any failure callback
                                // as ERROR_NETWORK whatever its cause.
                                if(!response.isEmpty()){
                                    ArrayList<String> stringArrayList = new ArrayList<String>();
                                    for (VoiceToText voice : response) {
                                        stringArrayList.add(voice.getTranscript());
                                    }
                                    instance.postEvent(new VoiceRecognitionEvent(3,stringArrayList,requestId));
                                }else instance.postEvent(new VoiceRecognitionEvent(3, VoiceRecognitionError.ERROR_NO_MATCH,requestId));

                            },error->{
                                Log.e(error);
                                instance.postEvent(new VoiceRecognitionEvent(3, VoiceRecognitionError.ERROR_NETWORK,requestId));

                            });
        }catch (Exception e){
            Log.e(e);
        }
    }
    public void voiceToText(String filePath, int sampleRate){
        voiceToText( filePath,  sampleRate , null);
    }


    /**
     * Each callback updates isRecording where relevant, notifies listeners in attachment order,
     * then posts a VoiceRecognitionEvent whose first argument is 0 for ready, 1 for speech start,
     * 2 for speech end and 3 for results or errors.
     */
    private class VoiceListener implements RecognitionListener {


        @Override
        public void onReadyForSpeech(Bundle params) {
            VoiceService.this.log();
            for (VoiceRecognitionListenerInterface vrli: listeners) {
                vrli.onReadyForSpeech(params);
            }
            postEvent(new VoiceRecognitionEvent(0,null));
        }

        @Override
        public void onBeginningOfSpeech() {
            VoiceService.this.log();
            isRecording = true;
            for (VoiceRecognitionListenerInterface vrli: listeners) {
                vrli.onBeginningOfSpeech();
            }
            postEvent(new VoiceRecognitionEvent(1,null));
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            VoiceService.this.log(rmsdB);
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            VoiceService.this.log();
        }

        @Override
        public void onEndOfSpeech() {
            VoiceService.this.log();
            isRecording = false;
            for (VoiceRecognitionListenerInterface vrli: listeners) {
                vrli.onEndOfSpeech();
            }
            postEvent(new VoiceRecognitionEvent(2,null));
        }

        @Override
        public void onError(int errorCode) {
            isRecording = false;
            // Codes outside 1 to 9 become ERROR_UNKONWN.
            VoiceRecognitionError error = VoiceRecognitionError.getByType(errorCode);

            VoiceService.this.log("%s (%s)",error, error.getErrorNumber());

            for (VoiceRecognitionListenerInterface vrli: listeners) {
                vrli.onError(error);
            }
            postEvent(new VoiceRecognitionEvent(3,error,null));
        }

        @Override
        public void onResults(Bundle results) {
            // The list may be null; it is then logged as 0 matches and passed unchanged to the
            // listeners and the event.
            ArrayList<String> stringArrayList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

            VoiceService.this.log("found %s matches", stringArrayList != null ? stringArrayList.size() : 0);
            for (VoiceRecognitionListenerInterface vrli: listeners) {
                vrli.onResults(stringArrayList);
            }

            postEvent(new VoiceRecognitionEvent(3,stringArrayList,null));
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            VoiceService.this.log("VoiceListener::onPartialResults");
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            VoiceService.this.log("VoiceListener::onEvent:%s", eventType);
        }
    }



    private class InitListener implements TextToSpeech.OnInitListener {
        @Override
        public void onInit(int status) {
            VoiceService.this.log("InitListener :: status: %s",status);

            // Any status other than ERROR is treated as success.
            if (status != TextToSpeech.ERROR) {
                isTTSInitialized = true;
                checkTTSUsability();
            }
        }
    }
}
