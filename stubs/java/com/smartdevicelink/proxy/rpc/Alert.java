/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;

import java.util.List;

public class Alert extends RPCRequest {

    public Alert() {
        super("Alert");
    }

    public String getAlertText1() {
        return (String) getParameters("alertText1");
    }

    public void setAlertText1(String alertText1) {
        setParameters("alertText1", alertText1);
    }

    public String getAlertText2() {
        return (String) getParameters("alertText2");
    }

    public void setAlertText2(String alertText2) {
        setParameters("alertText2", alertText2);
    }

    public String getAlertText3() {
        return (String) getParameters("alertText3");
    }

    public void setAlertText3(String alertText3) {
        setParameters("alertText3", alertText3);
    }

    public Integer getDuration() {
        return (Integer) getParameters("duration");
    }

    public void setDuration(Integer duration) {
        setParameters("duration", duration);
    }

    @SuppressWarnings("unchecked")
    public List<SoftButton> getSoftButtons() {
        return (List<SoftButton>) getParameters("softButtons");
    }

    public void setSoftButtons(List<SoftButton> softButtons) {
        setParameters("softButtons", softButtons);
    }

    @SuppressWarnings("unchecked")
    public List<TTSChunk> getTtsChunks() {
        return (List<TTSChunk>) getParameters("ttsChunks");
    }

    public void setTtsChunks(List<TTSChunk> ttsChunks) {
        setParameters("ttsChunks", ttsChunks);
    }
}
