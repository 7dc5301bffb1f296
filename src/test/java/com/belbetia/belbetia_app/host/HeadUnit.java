package com.belbetia.belbetia_app.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belbetia.belbetia_service.event.EventService;
import com.belbetia.belbetia_service.event.VoiceRecognitionEvent;
import com.belbetia.sdl_sync.service.SdlService;
import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.RPCResponse;
import com.smartdevicelink.proxy.SdlProxyALM;
import com.smartdevicelink.proxy.interfaces.IProxyListenerALM;
import com.smartdevicelink.proxy.rpc.CreateInteractionChoiceSet;
import com.smartdevicelink.proxy.rpc.CreateInteractionChoiceSetResponse;
import com.smartdevicelink.proxy.rpc.DisplayCapabilities;
import com.smartdevicelink.proxy.rpc.GPSData;
import com.smartdevicelink.proxy.rpc.GetVehicleData;
import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.OnAudioPassThru;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.OnHMIStatus;
import com.smartdevicelink.proxy.rpc.OnLockScreenStatus;
import com.smartdevicelink.proxy.rpc.PerformAudioPassThru;
import com.smartdevicelink.proxy.rpc.PerformAudioPassThruResponse;
import com.smartdevicelink.proxy.rpc.PerformInteraction;
import com.smartdevicelink.proxy.rpc.PerformInteractionResponse;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;
import com.smartdevicelink.proxy.rpc.enums.Language;
import com.smartdevicelink.proxy.rpc.enums.LockScreenStatus;
import com.smartdevicelink.proxy.rpc.enums.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the car's head unit, a device that is not here: it starts the SdlService the app asked
 * the system to start, delivers the head unit's notifications and responses to the app's proxy
 * listener, and reads back the RPCs the app sent (through the SmartDeviceLink stand-in's proxy).
 */
public class HeadUnit {

    private final AppRun run;
    private ServiceController<SdlService> controller;
    private SdlService service;

    public HeadUnit(AppRun run) {
        this.run = run;
    }

    /**
     * Creates and starts the SdlService the app asked the system to start, as the system does; null
     * when it asked for none (the requests the app made for other services are passed over).
     */
    public SdlService startRequestedService() {
        Intent intent;
        while ((intent = shadowOf(run.app).getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && SdlService.class.getName().equals(intent.getComponent().getClassName())) {
                controller = Robolectric.buildService(SdlService.class, intent).create().startCommand(0, 1);
                service = controller.get();
                registered();
                return service;
            }
        }
        return null;
    }

    /** The car goes away: the system destroys the SdlService, which stops its proxy and leaves the event bus. */
    public void disconnect() {
        if (controller != null) {
            controller.destroy();
            controller = null;
        }
    }

    /** What the head unit reports when the app registers: its language and the display's templates. */
    private void registered() {
        DisplayCapabilities display = new DisplayCapabilities();
        display.setTemplatesAvailable(Arrays.asList("DEFAULT", "NON-MEDIA", "LARGE_GRAPHIC_ONLY"));
        proxy().setDisplayCapabilities(display);
        proxy().setSdlLanguage(Language.EN_US);
    }

    public SdlProxyALM proxy() {
        return ReflectionHelpers.getField(service, "proxy");
    }

    public IProxyListenerALM listener() {
        return proxy().getListener();
    }

    public void hmi(HMILevel level, boolean firstRun) {
        OnHMIStatus status = new OnHMIStatus();
        status.setHmiLevel(level);
        status.setFirstRun(firstRun);
        listener().onOnHMIStatus(status);
        run.idle();
    }

    public List<RPCRequest> sent() {
        return proxy().getSentRequests();
    }

    /** The requests of a type the app sent from index {@code from} on, oldest first. */
    public <T extends RPCRequest> List<T> sent(Class<T> type, int from) {
        List<T> found = new ArrayList<>();
        List<RPCRequest> all = sent();
        for (int i = from; i < all.size(); i++) {
            if (type.isInstance(all.get(i))) {
                found.add(type.cast(all.get(i)));
            }
        }
        return found;
    }

    public <T extends RPCRequest> T last(Class<T> type) {
        List<T> found = sent(type, 0);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    public int mark() {
        return sent().size();
    }

    /** Fills a response to a request: its correlation ID, success and result code. */
    public <T extends RPCResponse> T answer(RPCRequest request, T response, boolean success) {
        response.setCorrelationID(request.getCorrelationID());
        response.setSuccess(success);
        response.setResultCode(success ? Result.SUCCESS : Result.REJECTED);
        return response;
    }

    /** The car's position as its GPS reports it (every field the head unit fills). */
    public GPSData gps(double latitude, double longitude) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        GPSData gps = new GPSData();
        gps.setLatitudeDegrees(latitude);
        gps.setLongitudeDegrees(longitude);
        gps.setSpeed(0.0);
        gps.setHeading(90.0);
        gps.setPdop(1.0);
        gps.setAltitude(35.0);
        gps.setUtcYear(utc.get(Calendar.YEAR));
        gps.setUtcMonth(utc.get(Calendar.MONTH) + 1);
        gps.setUtcDay(utc.get(Calendar.DAY_OF_MONTH));
        gps.setUtcHours(utc.get(Calendar.HOUR_OF_DAY));
        gps.setUtcMinutes(utc.get(Calendar.MINUTE));
        gps.setUtcSeconds(utc.get(Calendar.SECOND));
        return gps;
    }

    /** Answers the app's last vehicle data request with the car's position. */
    public void vehicleData(double latitude, double longitude) {
        GetVehicleDataResponse response = answer(last(GetVehicleData.class), new GetVehicleDataResponse(), true);
        response.setGps(gps(latitude, longitude));
        response.setSpeed(0.0);
        listener().onGetVehicleDataResponse(response);
        run.idle();
    }

    public void press(int softButtonId) {
        OnButtonPress press = new OnButtonPress();
        press.setButtonName(ButtonName.CUSTOM_BUTTON);
        press.setCustomButtonName(softButtonId);
        listener().onOnButtonPress(press);
        run.idle();
    }

    public void command(int commandId) {
        OnCommand command = new OnCommand();
        command.setCmdID(commandId);
        listener().onOnCommand(command);
        run.idle();
    }

    /**
     * The driver picks an entry of the choice list the app asked for last: the head unit confirms
     * the choice set, the app then sends its PerformInteraction, and the head unit answers it with
     * the choice. Returns the chosen entry's menu text.
     */
    public String choose(int choiceId) {
        CreateInteractionChoiceSet choiceSet = last(CreateInteractionChoiceSet.class);
        listener().onCreateInteractionChoiceSetResponse(answer(choiceSet, new CreateInteractionChoiceSetResponse(), true));
        run.idle();
        PerformInteractionResponse response = answer(last(PerformInteraction.class), new PerformInteractionResponse(), true);
        response.setChoiceID(choiceId);
        listener().onPerformInteractionResponse(response);
        run.idle();
        return choiceSet.getChoiceSet().get(choiceId).getMenuName();
    }

    /**
     * The driver answers the app's last audio pass-through: the head unit streams the recorded
     * audio and ends the pass-through; Google Speech, an outside host the app sends that audio to,
     * is played answering with the transcript, as VoiceService hands its answer on (a
     * VoiceRecognitionEvent for the pass-through's correlation ID). The app's own request to Google
     * fails here later and finds no listener left.
     */
    public void say(String transcript) {
        PerformAudioPassThru passThru = last(PerformAudioPassThru.class);
        OnAudioPassThru audio = new OnAudioPassThru();
        audio.setAPTData(new byte[3200]);
        listener().onOnAudioPassThru(audio);
        listener().onPerformAudioPassThruResponse(answer(passThru, new PerformAudioPassThruResponse(), true));
        EventService.getInstance().getEventBus().post(
                new VoiceRecognitionEvent(3, Collections.singletonList(transcript), passThru.getCorrelationID()));
        run.idle();
    }

    /** The car's lock screen status, as the head unit sends it while driving and parked. */
    public void lockScreen(LockScreenStatus status) {
        OnLockScreenStatus notification = new OnLockScreenStatus();
        notification.setShowLockScreen(status);
        listener().onOnLockScreenNotification(notification);
        run.idle();
    }
}
