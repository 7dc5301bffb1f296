/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;

import java.util.List;

public class CreateInteractionChoiceSet extends RPCRequest {

    public CreateInteractionChoiceSet() {
        super("CreateInteractionChoiceSet");
    }

    public Integer getInteractionChoiceSetID() {
        return (Integer) getParameters("interactionChoiceSetID");
    }

    public void setInteractionChoiceSetID(Integer interactionChoiceSetID) {
        setParameters("interactionChoiceSetID", interactionChoiceSetID);
    }

    @SuppressWarnings("unchecked")
    public List<Choice> getChoiceSet() {
        return (List<Choice>) getParameters("choiceSet");
    }

    public void setChoiceSet(List<Choice> choiceSet) {
        setParameters("choiceSet", choiceSet);
    }
}
