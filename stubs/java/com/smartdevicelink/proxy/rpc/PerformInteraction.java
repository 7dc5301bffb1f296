/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.rpc.enums.InteractionMode;
import com.smartdevicelink.proxy.rpc.enums.LayoutMode;

import java.util.List;

/**
 * Getters only cast the stored value, unlike the library, whose getInteractionLayout and
 * getInteractionMode also turn a stored string into the enum, where this stub throws
 * ClassCastException.
 */
public class PerformInteraction extends RPCRequest {

    public PerformInteraction() {
        super("PerformInteraction");
    }

    public String getInitialText() {
        return (String) getParameters("initialText");
    }

    public void setInitialText(String initialText) {
        setParameters("initialText", initialText);
    }

    @SuppressWarnings("unchecked")
    public List<TTSChunk> getInitialPrompt() {
        return (List<TTSChunk>) getParameters("initialPrompt");
    }

    public void setInitialPrompt(List<TTSChunk> initialPrompt) {
        setParameters("initialPrompt", initialPrompt);
    }

    @SuppressWarnings("unchecked")
    public List<Integer> getInteractionChoiceSetIDList() {
        return (List<Integer>) getParameters("interactionChoiceSetIDList");
    }

    public void setInteractionChoiceSetIDList(List<Integer> interactionChoiceSetIDList) {
        setParameters("interactionChoiceSetIDList", interactionChoiceSetIDList);
    }

    @SuppressWarnings("unchecked")
    public List<VrHelpItem> getVrHelp() {
        // The library also builds VrHelpItem objects from stored hashtables, which this cast does
        // not.
        return (List<VrHelpItem>) getParameters("vrHelp");
    }

    public void setVrHelp(List<VrHelpItem> vrHelp) {
        setParameters("vrHelp", vrHelp);
    }

    public Integer getTimeout() {
        return (Integer) getParameters("timeout");
    }

    public void setTimeout(Integer timeout) {
        setParameters("timeout", timeout);
    }

    public LayoutMode getInteractionLayout() {
        return (LayoutMode) getParameters("interactionLayout");
    }

    public void setInteractionLayout(LayoutMode interactionLayout) {
        setParameters("interactionLayout", interactionLayout);
    }

    public InteractionMode getInteractionMode() {
        return (InteractionMode) getParameters("interactionMode");
    }

    public void setInteractionMode(InteractionMode interactionMode) {
        setParameters("interactionMode", interactionMode);
    }
}
