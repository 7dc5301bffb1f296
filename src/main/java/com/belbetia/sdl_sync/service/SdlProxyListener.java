/*
 * Receives SmartDeviceLink proxy callbacks and turns selected ones into ProxyListenerEvent objects
 * handed to postEvent, while the rest are only logged. Notifications, RPC responses and proxy
 * lifecycle events are each tagged with a base event type and an event type, and most posted
 * responses also carry their correlation ID. Vehicle-data callbacks keep the latest speed and
 * engine-running flag in fields. Audio pass-through chunks are appended as Base64 text to a buffer
 * while a peak-relative loudness test watches for the end of speech. After that the listener posts
 * an AUDIO_INPUT event and ignores further chunks until the PerformAudioPassThru response posts
 * the collected audio and resets the buffer and detector state.
 */
package com.belbetia.sdl_sync.service;

import com.belbetia.google_api.SpeechApi;
import com.belbetia.belbetia_app.utils.AudioHelper;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.system.AppSettings;
import com.belbetia.sdl_sync.event.ProxyListenerEvent;
import com.belbetia.sdl_sync.event.ProxyListenerEvent.BaseEventType;
import com.belbetia.sdl_sync.event.ProxyListenerEvent.EventType;
import com.belbetia.sdl_sync.ui.LockScreenActivity;
import com.smartdevicelink.proxy.RPCNotification;
import com.smartdevicelink.proxy.RPCResponse;
import com.smartdevicelink.proxy.callbacks.OnServiceEnded;
import com.smartdevicelink.proxy.callbacks.OnServiceNACKed;
import com.smartdevicelink.proxy.interfaces.IProxyListenerALM;
import com.smartdevicelink.proxy.rpc.AddCommandResponse;
import com.smartdevicelink.proxy.rpc.AddSubMenuResponse;
import com.smartdevicelink.proxy.rpc.AlertManeuverResponse;
import com.smartdevicelink.proxy.rpc.AlertResponse;
import com.smartdevicelink.proxy.rpc.ChangeRegistrationResponse;
import com.smartdevicelink.proxy.rpc.CreateInteractionChoiceSetResponse;
import com.smartdevicelink.proxy.rpc.DeleteCommandResponse;
import com.smartdevicelink.proxy.rpc.DeleteFileResponse;
import com.smartdevicelink.proxy.rpc.DeleteInteractionChoiceSetResponse;
import com.smartdevicelink.proxy.rpc.DeleteSubMenuResponse;
import com.smartdevicelink.proxy.rpc.DiagnosticMessageResponse;
import com.smartdevicelink.proxy.rpc.DialNumberResponse;
import com.smartdevicelink.proxy.rpc.EndAudioPassThruResponse;
import com.smartdevicelink.proxy.rpc.GenericResponse;
import com.smartdevicelink.proxy.rpc.GetDTCsResponse;
import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.GetWayPointsResponse;
import com.smartdevicelink.proxy.rpc.ListFilesResponse;
import com.smartdevicelink.proxy.rpc.OnAudioPassThru;
import com.smartdevicelink.proxy.rpc.OnButtonEvent;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.OnDriverDistraction;
import com.smartdevicelink.proxy.rpc.OnHMIStatus;
import com.smartdevicelink.proxy.rpc.OnHashChange;
import com.smartdevicelink.proxy.rpc.OnKeyboardInput;
import com.smartdevicelink.proxy.rpc.OnLanguageChange;
import com.smartdevicelink.proxy.rpc.OnLockScreenStatus;
import com.smartdevicelink.proxy.rpc.OnPermissionsChange;
import com.smartdevicelink.proxy.rpc.OnStreamRPC;
import com.smartdevicelink.proxy.rpc.OnSystemRequest;
import com.smartdevicelink.proxy.rpc.OnTBTClientState;
import com.smartdevicelink.proxy.rpc.OnTouchEvent;
import com.smartdevicelink.proxy.rpc.OnVehicleData;
import com.smartdevicelink.proxy.rpc.OnWayPointChange;
import com.smartdevicelink.proxy.rpc.PerformAudioPassThruResponse;
import com.smartdevicelink.proxy.rpc.PerformInteractionResponse;
import com.smartdevicelink.proxy.rpc.PutFileResponse;
import com.smartdevicelink.proxy.rpc.ReadDIDResponse;
import com.smartdevicelink.proxy.rpc.ResetGlobalPropertiesResponse;
import com.smartdevicelink.proxy.rpc.ScrollableMessageResponse;
import com.smartdevicelink.proxy.rpc.SendLocationResponse;
import com.smartdevicelink.proxy.rpc.SetAppIconResponse;
import com.smartdevicelink.proxy.rpc.SetDisplayLayoutResponse;
import com.smartdevicelink.proxy.rpc.SetGlobalPropertiesResponse;
import com.smartdevicelink.proxy.rpc.SetMediaClockTimerResponse;
import com.smartdevicelink.proxy.rpc.ShowConstantTbtResponse;
import com.smartdevicelink.proxy.rpc.ShowResponse;
import com.smartdevicelink.proxy.rpc.SliderResponse;
import com.smartdevicelink.proxy.rpc.SpeakResponse;
import com.smartdevicelink.proxy.rpc.StreamRPCResponse;
import com.smartdevicelink.proxy.rpc.SubscribeButtonResponse;
import com.smartdevicelink.proxy.rpc.SubscribeVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.SubscribeWayPointsResponse;
import com.smartdevicelink.proxy.rpc.SystemRequestResponse;
import com.smartdevicelink.proxy.rpc.UnsubscribeButtonResponse;
import com.smartdevicelink.proxy.rpc.UnsubscribeVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.UnsubscribeWayPointsResponse;
import com.smartdevicelink.proxy.rpc.UpdateTurnListResponse;
import com.smartdevicelink.proxy.rpc.enums.SdlDisconnectedReason;

/**
 * The fields below are instance state shared across callbacks, so the audio detector and vehicle
 * readings persist between calls on the same listener.
 */
public class SdlProxyListener extends Base implements IProxyListenerALM {
	/**
	 * Number of consecutive quiet chunks tolerated after speech has started. The chunk that
	 * arrives when the count already equals this value ends listening, so up to 10 quiet chunks
	 * are kept and the 11th stops capture.
	 */
	private static final int AUDIO_SPEAK_MAX_QUIET_ITERATIONS = 10;

	/**
	 * Consecutive below-threshold chunks since the last loud one; each loud chunk and the
	 * pass-through response reset it to 0.
	 */
	private int quietIterations = 0;
	/**
	 * Becomes true at the first chunk at or above the threshold; quiet chunks before that never
	 * count toward the stop condition.
	 */
	private boolean speakingStarted = false;
    /**
     * Cleared once silence ends the utterance, so later chunks are dropped; only
     * onPerformAudioPassThruResponse sets it back to true.
     */
    private boolean listenForAudio = true;
    /**
     * Concatenated Base64 text of the accepted chunks of the current session; it is initialised
     * and reset as an empty string, never null, so the response handler can call getClass on it.
     */
    private String audio = "";

    /**
     * Latest vehicle speed; a reading that lacks speed leaves the previous value in place.
     */
    private double currentSpeedKmh = 0;
	/**
	 * Loudest level seen in the current session; it only rises until the pass-through response
	 * resets it to 0, and the default quiet threshold sits 10 dB below it.
	 */
	private double noiseLevelPeak = 0;
	/**
	 * Set from rpm readings; a reading without rpm keeps the previous value.
	 */
	private boolean isMotorOn = false;


	@Override
	public void onOnHMIStatus(OnHMIStatus notification) {
		log("onOnHMIStatus::%s", notification.getHmiLevel());

		// Wraps the whole notification with its runtime class; notifications pass null where
		// responses pass a correlation ID.
		ProxyListenerEvent notificationEvent = new ProxyListenerEvent(BaseEventType.NOTIFICATION, EventType.HMI_STATUS, notification, notification.getClass(), null);
		postEvent(notificationEvent);
	}

    @Override
    public void onProxyClosed(String info, Exception e, SdlDisconnectedReason reason) {
        log("onProxyClosed::%s", info);

        // Lifecycle events carry no payload object; the exception from the proxy is attached to
        // the event instead.
        ProxyListenerEvent notificationEvent = new ProxyListenerEvent(BaseEventType.EVENT, EventType.PROXY_CLOSED, null);
        notificationEvent.setException(e);
        postEvent(notificationEvent);
    }

    @Override
	public void onOnCommand(OnCommand notification) {
		log("onOnCommand::%s", notification.getFunctionName());

		ProxyListenerEvent notificationEvent = new ProxyListenerEvent(BaseEventType.NOTIFICATION, EventType.COMMAND, notification, notification.getClass(), null);
		postEvent(notificationEvent);
	}

	@Override
	public void onServiceEnded(OnServiceEnded serviceEnded) {
		log("onServiceEnded");
	}

	@Override
	public void onServiceNACKed(OnServiceNACKed serviceNACKed) {
		log("onServiceNACKed");
	}

	@Override
	public void onOnStreamRPC(OnStreamRPC notification) {
		log("onOnStreamRPC");
	}

	@Override
	public void onStreamRPCResponse(StreamRPCResponse response) {
		log("onStreamRPCResponse");
	}

	@Override
	public void onError(String info, Exception e) {
		// Only the exception is logged; the info text is not used.
		log(e);
	}

	@Override
	public void onGenericResponse(GenericResponse response) {
		log("onGenericResponse");
	}

	@Override
	public void onAddCommandResponse(AddCommandResponse response) {
		log("onAddCommandResponse: " + response.getResultCode().name());
		// Overwrites the response's info field with its function name; nothing is posted for this
		// response.
		response.setInfo( response.getFunctionName() );
	}

	@Override
	public void onAddSubMenuResponse(AddSubMenuResponse response) {
		log("onAddSubMenuResponse");
	}

	@Override
	public void onCreateInteractionChoiceSetResponse(CreateInteractionChoiceSetResponse response) {
		log("onCreateInteractionChoiceSetResponse :: correlationId: %s, success = %s", response.getCorrelationID(), response.getSuccess());
		response.setInfo( response.getFunctionName() );

		// The correlation ID lets a receiver match this response to the request that produced it.
		ProxyListenerEvent responseEvent = new ProxyListenerEvent(BaseEventType.RESPONSE, EventType.INTERACTION_CHOICE_SET, response, response.getClass(), response.getCorrelationID());
		postEvent(responseEvent);
	}

	@Override
	public void onAlertResponse(AlertResponse response) {
		log("onAlertResponse:: %s : %s", response.getParameters("success"), response.getParameters("resultCode"));
		response.setInfo( response.getFunctionName() );

		ProxyListenerEvent responseEvent = new ProxyListenerEvent(BaseEventType.RESPONSE, EventType.ALERT, response, response.getClass(), response.getCorrelationID());
		// Success and result code are copied onto the event itself, unlike the other posted
		// responses, which carry only the response object.
		responseEvent.setSuccess(response.getSuccess()).setResultCode(response.getResultCode().toString());
		postEvent(responseEvent);
	}

	@Override
	public void onDeleteCommandResponse(DeleteCommandResponse response) {
		log("onDeleteCommandResponse :: %s",response.getSuccess());
	}

	@Override
	public void onDeleteInteractionChoiceSetResponse(DeleteInteractionChoiceSetResponse response) {
		logResponse("onDeleteInteractionChoiceSetResponse", response);
	}

	@Override
	public void onDeleteSubMenuResponse(DeleteSubMenuResponse response) {
		log("onDeleteSubMenuResponse");
	}

	@Override
	public void onPerformInteractionResponse(PerformInteractionResponse response) {
		logResponse("onPerformInteractionResponse", response);
		// The info field is replaced by the function name before the response is posted.
		response.setInfo( response.getFunctionName() );

		ProxyListenerEvent responseEvent = new ProxyListenerEvent(BaseEventType.RESPONSE, EventType.PERFORM_INTERACTION, response, response.getClass(), response.getCorrelationID());
		postEvent(responseEvent);
	}

	@Override
	public void onResetGlobalPropertiesResponse(ResetGlobalPropertiesResponse response) {
		log("onResetGlobalPropertiesResponse");
	}

	@Override
	public void onSetGlobalPropertiesResponse(SetGlobalPropertiesResponse response) {
		log("onSetGlobalPropertiesResponse");
	}

	@Override
	public void onSetMediaClockTimerResponse(SetMediaClockTimerResponse response) {
		log("onSetMediaClockTimerResponse");
	}

	@Override
	public void onShowResponse(ShowResponse response) {
		logResponse("onShowResponse", response);

		// Unlike the other posted responses, this one passes null instead of the correlation ID.
		ProxyListenerEvent responseEvent = new ProxyListenerEvent(BaseEventType.RESPONSE, EventType.SHOW, response, response.getClass(), null);
		postEvent(responseEvent);
	}

	@Override
	public void onSpeakResponse(SpeakResponse response) {
		logResponse("onSpeakResponse", response);
	}

	@Override
	public void onOnButtonEvent(OnButtonEvent notification) {
		log("onOnButtonEvent");
	}

	@Override
	public void onOnButtonPress(OnButtonPress notification) {
		log("onOnButtonPress::%s", notification.getButtonName());

		ProxyListenerEvent notificationEvent = new ProxyListenerEvent(BaseEventType.NOTIFICATION, EventType.BUTTON, notification, notification.getClass(), null);
		postEvent(notificationEvent);
	}

	@Override
	public void onSubscribeButtonResponse(SubscribeButtonResponse response) {
		log("onSubscribeButtonResponse");
	}

	@Override
	public void onUnsubscribeButtonResponse(UnsubscribeButtonResponse response) {
		log("onUnsubscribeButtonResponse");
	}

	@Override
	public void onOnPermissionsChange(OnPermissionsChange notification) {
		log("Notification :: %s", notification.getFunctionName());

		// Uses a different constructor that carries the permission items rather than the
		// notification object.
		ProxyListenerEvent notificationEvent = new ProxyListenerEvent( notification.getPermissionItem(), null);
		postEvent(notificationEvent);
	}

	@Override
	public void onPutFileResponse(PutFileResponse response) {
		// Posted without any logging.
		ProxyListenerEvent responseEvent = new ProxyListenerEvent(BaseEventType.RESPONSE, EventType.FILE, response, response.getClass(), response.getCorrelationID());
		postEvent(responseEvent);
	}

	@Override
	public void onDeleteFileResponse(DeleteFileResponse response) {
		log("onDeleteFileResponse");
	}

	@Override
	public void onListFilesResponse(ListFilesResponse response) {
		ProxyListenerEvent responseEvent = new ProxyListenerEvent(BaseEventType.RESPONSE, EventType.FILE_LIST, response, response.getClass(), response.getCorrelationID());
		postEvent(responseEvent);
	}

	@Override
	public void onSetAppIconResponse(SetAppIconResponse response) {
		log("onSetAppIconResponse");
	}

	@Override
	public void onScrollableMessageResponse(ScrollableMessageResponse response) {
		log("onScrollableMessageResponse");
	}

	@Override
	public void onChangeRegistrationResponse(ChangeRegistrationResponse response) {
		log("onChangeRegistrationResponse");
	}

	@Override
	public void onSetDisplayLayoutResponse(SetDisplayLayoutResponse response) {
		logResponse("onSetDisplayLayoutResponse", response);

		ProxyListenerEvent responseEvent = new ProxyListenerEvent(BaseEventType.RESPONSE, EventType.DISPLAY_LAYOUT, response, response.getClass(), response.getCorrelationID());
		postEvent(responseEvent);
	}

	@Override
	public void onOnLanguageChange(OnLanguageChange notification) {
		log("onOnLanguageChange::%s", notification.getLanguage());

		// The payload is the new language value itself, and its class, rather than the
		// notification.
		ProxyListenerEvent notificationEvent = new ProxyListenerEvent(BaseEventType.NOTIFICATION, EventType.LANGUAGE, notification.getLanguage(), notification.getLanguage().getClass(), null);
		postEvent(notificationEvent);
	}

	@Override
	public void onOnHashChange(OnHashChange notification) {
		log("onOnHashChange:%s", notification.getHashID());
	}

	@Override
	public void onSliderResponse(SliderResponse response) {
		log("onSliderResponse");
	}

	@Override
	public void onOnDriverDistraction(OnDriverDistraction notification) {
		log("onOnDriverDistraction");
	}

	@Override
	public void onOnTBTClientState(OnTBTClientState notification) {
		log("onOnTBTClientState");
	}

	@Override
	public void onOnSystemRequest(OnSystemRequest notification) {
		log("onOnSystemRequest");
	}

	@Override
	public void onSystemRequestResponse(SystemRequestResponse response) {
		log("onSystemRequestResponse");
	}

	@Override
	public void onOnKeyboardInput(OnKeyboardInput notification) {
		log("onOnKeyboardInput");
	}

	@Override
	public void onOnTouchEvent(OnTouchEvent notification) {
		log("onOnTouchEvent");
	}

	@Override
	public void onDiagnosticMessageResponse(DiagnosticMessageResponse response) {
		log("onDiagnosticMessageResponse");
	}

	@Override
	public void onReadDIDResponse(ReadDIDResponse response) {
		log("onReadDIDResponse");
	}

	@Override
	public void onGetDTCsResponse(GetDTCsResponse response) {
		log("onGetDTCsResponse");
	}

	@Override
	public void onOnLockScreenNotification(OnLockScreenStatus notification) {
		log("onOnLockScreenNotification :: %s", notification.getShowLockScreen());
		// Forwards the show-lock-screen status straight to the static handler in
		// LockScreenActivity; no event is posted.
		LockScreenActivity.updateLockScreenStatus(notification.getShowLockScreen());
	}

	@Override
	public void onDialNumberResponse(DialNumberResponse response) {
		log("onDialNumberResponse");
	}

	@Override
	public void onSendLocationResponse(SendLocationResponse response) {
		// The info is set before logging, so the log line shows the function name in place of any
		// info text the module sent.
		response.setInfo( response.getFunctionName() );
		log("send location response: info "+response.getInfo() + " resultCode: " +response.getResultCode() );
	}

	@Override
	public void onShowConstantTbtResponse(ShowConstantTbtResponse response) {
		log("onShowConstantTbtResponse");
	}

	@Override
	public void onAlertManeuverResponse(AlertManeuverResponse response) {
		log("onAlertManeuverResponse");
	}

	@Override
	public void onUpdateTurnListResponse(UpdateTurnListResponse response) {
		log("onUpdateTurnListResponse");
	}

	@Override
	public void onServiceDataACK(int dataServiceType) {
		log("onServiceDataACK");
	}

	@Override
	public void onGetWayPointsResponse(GetWayPointsResponse response) {
		log("onGetWayPointsResponse");
	}

	@Override
	public void onSubscribeWayPointsResponse(SubscribeWayPointsResponse response) {
		log("onSubscribeWayPointsResponse");
	}

	@Override
	public void onUnsubscribeWayPointsResponse(UnsubscribeWayPointsResponse response) {
		log("onUnsubscribeWayPointsResponse");
	}

	@Override
	public void onOnWayPointChange(OnWayPointChange notification) {
		log("onOnWayPointChange");
	}

	@Override
	public void onPerformAudioPassThruResponse(PerformAudioPassThruResponse response) {
		logResponse("onPerformAudioPassThruResponse", response);
        // send the STT response

        ProxyListenerEvent responseEvent = new ProxyListenerEvent(BaseEventType.RESPONSE, EventType.AUDIO_INPUT, this.audio, this.audio.getClass(), response.getSuccess(), response.getCorrelationID());
        // The event carries whatever audio was collected, which is empty if no chunk was accepted,
        // together with the response's success flag.
        postEvent(responseEvent);

        // Resetting all detector state here re-arms onOnAudioPassThru for the next session;
        // without it listenForAudio would stay false and the old peak would raise the next
        // session's threshold.
        this.audio = "";
        speakingStarted = false;
        quietIterations = 0;
        listenForAudio = true;
        noiseLevelPeak = 0;
    }

	@Override
	public void onEndAudioPassThruResponse(EndAudioPassThruResponse response) {
		log("onEndAudioPassThruResponse :: %s : %s : %s", response.toString(), response.getCorrelationID(), response.getSuccess());
	}

	@Override
	public void onOnAudioPassThru(OnAudioPassThru notification) {
		// Once silence has ended the utterance, remaining chunks are dropped until the response
		// handler re-enables listening.
		if(!listenForAudio) {
            log("onOnAudioPassThru :: not listening audio anymore");
            return; // don't handle audio when don't need to listen anymore
        }

        // Each chunk is encoded before any decision is made, but it is appended only if the method
        // reaches the end.
        String audioData = SpeechApi.voiceToBase64(notification.getAPTData());

        // The raw chunk's loudness is measured separately; the threshold test below also raises
        // the running peak.
        double noiseLevel = AudioHelper.getSoundPressureLevel(notification.getAPTData());
        boolean isUnderThresholdLimit = isNoiseUnderThresholdLimit(noiseLevel);

	    // A chunk at or above the threshold counts as speech and restarts the quiet count.
	    // Example: with a peak of 60 dB the threshold is 50 dB, so a 55 dB chunk is speech and a
	    // 45 dB chunk is quiet.
	    if(!isUnderThresholdLimit) {
            speakingStarted = true;
            quietIterations = 0;
        } else {
            // Quiet chunks before any speech change no state here, but they still fall through and
            // are appended.
            if(speakingStarted && quietIterations < AUDIO_SPEAK_MAX_QUIET_ITERATIONS) { // if already started talking and quietIterations has not limit, increase quiet
                quietIterations++;
            } else if(speakingStarted && quietIterations >= AUDIO_SPEAK_MAX_QUIET_ITERATIONS) { // if already started talking and quiet iterations exceeded limit, stop listening to audio
                // Reached only when quietIterations already equals the limit. The posted event has
                // no payload, this chunk is not appended, and listening stops until the response
                // arrives.
                ProxyListenerEvent responseEvent = new ProxyListenerEvent(BaseEventType.EVENT, EventType.AUDIO_INPUT, null);
                postEvent(responseEvent);

                listenForAudio = false;
                log("onOnAudioPassThru :: Stopping audio listening");
                return;
            }
        }

        // The threshold is recomputed for the log, so AppSettings is read again.
        log("onOnAudioPassThru :: [bg noise(%s): %.2f db / %.2f dB, speed: %.0f kmh, quiet(%s): %s/%s]", isUnderThresholdLimit, noiseLevel, getNoiseLevelThreshold(), currentSpeedKmh, isUnderThresholdLimit, quietIterations, AUDIO_SPEAK_MAX_QUIET_ITERATIONS);
        // Loud chunks, quiet chunks within the limit and quiet chunks before speech are all kept.
        this.audio += audioData;
    }

    /**
     * Raises the peak before comparing, so a chunk that sets a new peak is never under the default
     * threshold of peak minus 10 dB. Example: peak 58, chunk 62, so the peak becomes 62, the
     * threshold is 52, and the chunk counts as speech. With the override on, the peak is still
     * tracked but the fixed setting decides.
     */
    private boolean isNoiseUnderThresholdLimit(double noiseLevel) {
        if(noiseLevelPeak < noiseLevel) { // if noise is growing, change noiseLevelPeak to bigger value
            noiseLevelPeak = noiseLevel;
        }

        return noiseLevel < getNoiseLevelThreshold();
    }

    /**
     * Fixed distance in dB between the running peak and the default quiet threshold.
     */
    private double getNoiseLevelDropThreshold() {
        return 10;
    }

    private double getNoiseLevelThreshold() {
        // When the override is enabled, the configured background noise level replaces the
        // peak-relative threshold; settings are read on every call.
        return !isNoiseLevelOverrideEnabled() ? noiseLevelPeak - getNoiseLevelDropThreshold() : AppSettings.getInstance().getDevSdlBackgroundNoiseLevelOverride();
    }

    private boolean isNoiseLevelOverrideEnabled() {
        // Both the general override mode and the noise-level override flag must be on.
        return AppSettings.getInstance().isDevSdlSettingsOverrideModeOn() && AppSettings.getInstance().getDevSdlBackgroundNoiseLevelOverrideEnabled();
    }

    /**
     * Step lookup on the latest speed that returns the largest listed bound the speed reaches,
     * e.g. 65 km/h gives 64.4 and 80 km/h gives 72.9. Below 54.6 the result depends only on
     * isMotorOn: 44.4 when rpm was above 0, otherwise 60.
     */
    private double getNoiseLevelBySpeed() {
        if(currentSpeedKmh >= 72.9) {
            return 72.9;
        } else if(currentSpeedKmh >= 68.4){
            return 68.4;
        } else if(currentSpeedKmh >= 64.4){
            return 64.4;
        } else if(currentSpeedKmh >= 62.8){
            return 62.8;
        } else if(currentSpeedKmh >= 54.6) {
            return 54.6;
        } else {
            if(isMotorOn) { // idling
                return 44.4;

            } else {
                return 60;
            }
        }
    }

    @Override
	public void onSubscribeVehicleDataResponse(SubscribeVehicleDataResponse response) {
		log("Response :: %s", response.getFunctionName());
		// An event is posted only on success; a failed subscription is just logged.
		if (response.getSuccess()) {
			log("Subscribed to vehicle data");
			ProxyListenerEvent responseEvent = new ProxyListenerEvent(BaseEventType.SUBSCRIBE, EventType.VEHICLE, response.getCorrelationID());
			postEvent(responseEvent);
		}
	}

	@Override
	public void onUnsubscribeVehicleDataResponse(UnsubscribeVehicleDataResponse response) {
		log("onUnsubscribeVehicleDataResponse");
	}

	@Override
	public void onGetVehicleDataResponse(GetVehicleDataResponse response) {
		// Speed and rpm are taken only from successful responses and only when present; the event
		// below is posted whether or not the request succeeded.
		if (response.getSuccess()) {
			if (response.getSpeed() != null) {
				currentSpeedKmh = response.getSpeed();
			}

			if(response.getRpm() != null) {
				// Any rpm above 0 marks the motor as running.
				isMotorOn = response.getRpm() > 0;
			}

			// Logging is wrapped so that a failure while serializing cannot stop the event from
			// being posted.
			try {
				log("onGetVehicleDataResponse :: Vin: %s", response.getVin());
				log("onGetVehicleDataResponse :: Rpm: %s", response.getRpm());
				log("onGetVehicleDataResponse :: %s", response.serializeJSON().toString());
			} catch (Exception e) {
				log(e);
			}
		}

		ProxyListenerEvent responseEvent = new ProxyListenerEvent(BaseEventType.RESPONSE, EventType.VEHICLE, response, response.getClass(), response.getCorrelationID());
		postEvent(responseEvent);
	}

	@Override
	public void onOnVehicleData(OnVehicleData data) {
		// Uses the same update rule as the GetVehicleData response: absent fields leave the
		// previous values.
		if(data != null) {
			if(data.getSpeed() != null) currentSpeedKmh = data.getSpeed();

			if(data.getRpm() != null) {
				isMotorOn = data.getRpm() > 0;
			}
		}

		// Posts the notification itself, with no correlation ID.
		ProxyListenerEvent notificationEvent = new ProxyListenerEvent(BaseEventType.NOTIFICATION, EventType.VEHICLE, data, data.getClass(), null);
		postEvent(notificationEvent);
	}

	/**
	 * Logs the notification as JSON, or the serialization error message if that fails.
	 */
	private void logNotification(String tag, RPCNotification notification) {
		try {
			log("%s :: %s", tag, notification.serializeJSON());
		} catch (Exception e) {
			log("%s :: %s", tag, e.getMessage());
		}
	}

	private void logResponse(String tag, RPCResponse response) {
		try {
			// Reports the outcome as the word success or failed together with the correlation ID.
			log("%s :: %s :: %s", tag, response.getCorrelationID(), response.getSuccess() ? "success" : "failed");
		} catch (Exception e) {
			log("%s :: %s :: %s", tag, response.getCorrelationID(), response.getSuccess() ? "success" : "failed");
		}
	}
}
