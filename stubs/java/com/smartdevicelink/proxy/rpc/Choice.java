/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCStruct;

import java.util.List;

/**
 * One entry of an interaction choice set; the head unit answers its selection with this choice ID.
 */
public class Choice extends RPCStruct {

    public Integer getChoiceID() {
        return (Integer) getParameters("choiceID");
    }

    public void setChoiceID(Integer choiceID) {
        setParameters("choiceID", choiceID);
    }

    public String getMenuName() {
        return (String) getParameters("menuName");
    }

    public void setMenuName(String menuName) {
        setParameters("menuName", menuName);
    }

    public String getSecondaryText() {
        return (String) getParameters("secondaryText");
    }

    public void setSecondaryText(String secondaryText) {
        setParameters("secondaryText", secondaryText);
    }

    public String getTertiaryText() {
        return (String) getParameters("tertiaryText");
    }

    public void setTertiaryText(String tertiaryText) {
        setParameters("tertiaryText", tertiaryText);
    }

    @SuppressWarnings("unchecked")
    public List<String> getVrCommands() {
        return (List<String>) getParameters("vrCommands");
    }

    public void setVrCommands(List<String> vrCommands) {
        setParameters("vrCommands", vrCommands);
    }
}
