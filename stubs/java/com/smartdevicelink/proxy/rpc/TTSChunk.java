/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCStruct;
import com.smartdevicelink.proxy.rpc.enums.SpeechCapabilities;

/**
 * One piece of speech for the head unit: text to speak or a prerecorded sound (see TTSChunkFactory).
 */
public class TTSChunk extends RPCStruct {

    public String getText() {
        return (String) getParameters("text");
    }

    public void setText(String text) {
        setParameters("text", text);
    }

    public SpeechCapabilities getType() {
        return (SpeechCapabilities) getParameters("type");
    }

    public void setType(SpeechCapabilities type) {
        setParameters("type", type);
    }
}
