/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy;

import com.smartdevicelink.exception.SdlException;
import com.smartdevicelink.proxy.interfaces.IProxyListenerALM;
import com.smartdevicelink.proxy.rpc.Choice;
import com.smartdevicelink.proxy.rpc.CreateInteractionChoiceSet;
import com.smartdevicelink.proxy.rpc.DisplayCapabilities;
import com.smartdevicelink.proxy.rpc.EndAudioPassThru;
import com.smartdevicelink.proxy.rpc.Show;
import com.smartdevicelink.proxy.rpc.Speak;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.Language;
import com.smartdevicelink.proxy.rpc.enums.TextAlignment;
import com.smartdevicelink.transport.MultiplexTransportConfig;
import com.smartdevicelink.util.CorrelationIdGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The app's connection to the car head unit. The head unit is a device that is not here, so this
 * proxy talks to nothing: it is connected from its creation until dispose(), and every request the
 * app sends (through sendRPCRequest or one of the shortcut methods) is kept, in order, in
 * getSentRequests(). A request sent without a correlation ID gets one from CorrelationIdGenerator.
 * <p>
 * Whoever plays the head unit answers by calling the listener's methods (getListener()) with the
 * responses and notifications it builds, and tells the proxy what the head unit registered with
 * (setDisplayCapabilities, setSdlLanguage). After dispose() every request fails with SdlException.
 */
public class SdlProxyALM {

    private final IProxyListenerALM listener;
    private final String appName;
    private final String appId;
    private final List<RPCRequest> sentRequests = new ArrayList<>();
    private boolean disposed = false;
    private DisplayCapabilities displayCapabilities;
    private Language sdlLanguage;

    public SdlProxyALM(IProxyListenerALM listener, String appName, Boolean isMediaApp, String appId,
                       MultiplexTransportConfig transportConfig) throws SdlException {
        if (listener == null) {
            throw new SdlException("A proxy listener must be provided", null);
        }
        this.listener = listener;
        this.appName = appName;
        this.appId = appId;
    }

    public IProxyListenerALM getListener() {
        return listener;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The requests sent so far, oldest first (a copy).
     */
    public synchronized List<RPCRequest> getSentRequests() {
        return new ArrayList<>(sentRequests);
    }

    public synchronized boolean getIsConnected() {
        return !disposed;
    }

    public synchronized void dispose() throws SdlException {
        disposed = true;
    }

    /**
     * Drops and re-opens the link to the head unit; with no link here it only checks the proxy is
     * still usable.
     */
    public synchronized void resetProxy() throws SdlException {
        checkNotDisposed();
    }

    public synchronized void sendRPCRequest(RPCRequest request) throws SdlException {
        checkNotDisposed();
        if (request.getCorrelationID() == null) {
            request.setCorrelationID(CorrelationIdGenerator.generateId());
        }
        sentRequests.add(request);
    }

    /**
     * What the head unit's display offers, as it reported when the app registered; null until set.
     */
    public synchronized DisplayCapabilities getDisplayCapabilities() throws SdlException {
        checkNotDisposed();
        return displayCapabilities;
    }

    public synchronized void setDisplayCapabilities(DisplayCapabilities displayCapabilities) {
        this.displayCapabilities = displayCapabilities;
    }

    /**
     * The head unit's language, as it reported when the app registered; null until set.
     */
    public synchronized Language getSdlLanguage() throws SdlException {
        checkNotDisposed();
        return sdlLanguage;
    }

    public synchronized void setSdlLanguage(Language sdlLanguage) {
        this.sdlLanguage = sdlLanguage;
    }

    /**
     * Sends SetAppIcon for an image already uploaded under that file name.
     */
    public void setappicon(String sdlFileName, Integer correlationID) throws SdlException {
        RPCRequest setAppIcon = new RPCRequest("SetAppIcon");
        setAppIcon.setParameters("syncFileName", sdlFileName);
        setAppIcon.setCorrelationID(correlationID);
        sendRPCRequest(setAppIcon);
    }

    public void show(String mainText1, String mainText2, TextAlignment alignment, Integer correlationID) throws SdlException {
        Show show = new Show();
        show.setMainField1(mainText1);
        show.setMainField2(mainText2);
        show.setAlignment(alignment);
        show.setCorrelationID(correlationID);
        sendRPCRequest(show);
    }

    public void speak(String ttsText, Integer correlationID) throws SdlException {
        Speak speak = new Speak();
        speak.setTtsChunks(TTSChunkFactory.createSimpleTTSChunks(ttsText));
        speak.setCorrelationID(correlationID);
        sendRPCRequest(speak);
    }

    public void createInteractionChoiceSet(Vector<Choice> choiceSet, Integer interactionChoiceSetID,
                                           Integer correlationID) throws SdlException {
        CreateInteractionChoiceSet createChoiceSet = new CreateInteractionChoiceSet();
        createChoiceSet.setChoiceSet(choiceSet);
        createChoiceSet.setInteractionChoiceSetID(interactionChoiceSetID);
        createChoiceSet.setCorrelationID(correlationID);
        sendRPCRequest(createChoiceSet);
    }

    /**
     * Sends SubscribeButton, so presses of that hardware button are reported (OnButtonPress).
     */
    public void subscribeButton(ButtonName buttonName, Integer correlationID) throws SdlException {
        RPCRequest subscribeButton = new RPCRequest("SubscribeButton");
        subscribeButton.setParameters("buttonName", buttonName);
        subscribeButton.setCorrelationID(correlationID);
        sendRPCRequest(subscribeButton);
    }

    public void endaudiopassthru(Integer correlationID) throws SdlException {
        EndAudioPassThru endAudioPassThru = new EndAudioPassThru();
        endAudioPassThru.setCorrelationID(correlationID);
        sendRPCRequest(endAudioPassThru);
    }

    private void checkNotDisposed() throws SdlException {
        if (disposed) {
            throw new SdlException("The proxy has been disposed", null);
        }
    }
}
