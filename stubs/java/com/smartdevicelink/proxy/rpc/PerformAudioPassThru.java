/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.rpc.enums.AudioType;
import com.smartdevicelink.proxy.rpc.enums.BitsPerSample;
import com.smartdevicelink.proxy.rpc.enums.SamplingRate;

import java.util.List;

/**
 * Each getter only casts the stored value, unlike the library, whose enum getters also accept a
 * stored string, so a string under samplingRate, bitsPerSample or audioType throws
 * ClassCastException here.
 */
public class PerformAudioPassThru extends RPCRequest {

    public PerformAudioPassThru() {
        super("PerformAudioPassThru");
    }

    @SuppressWarnings("unchecked")
    public List<TTSChunk> getInitialPrompt() {
        // Unlike the library, stored hashtables are not turned into TTSChunk objects here.
        return (List<TTSChunk>) getParameters("initialPrompt");
    }

    public void setInitialPrompt(List<TTSChunk> initialPrompt) {
        setParameters("initialPrompt", initialPrompt);
    }

    public String getAudioPassThruDisplayText1() {
        return (String) getParameters("audioPassThruDisplayText1");
    }

    public void setAudioPassThruDisplayText1(String audioPassThruDisplayText1) {
        setParameters("audioPassThruDisplayText1", audioPassThruDisplayText1);
    }

    public String getAudioPassThruDisplayText2() {
        return (String) getParameters("audioPassThruDisplayText2");
    }

    public void setAudioPassThruDisplayText2(String audioPassThruDisplayText2) {
        setParameters("audioPassThruDisplayText2", audioPassThruDisplayText2);
    }

    public SamplingRate getSamplingRate() {
        return (SamplingRate) getParameters("samplingRate");
    }

    public void setSamplingRate(SamplingRate samplingRate) {
        setParameters("samplingRate", samplingRate);
    }

    public Integer getMaxDuration() {
        return (Integer) getParameters("maxDuration");
    }

    public void setMaxDuration(Integer maxDuration) {
        setParameters("maxDuration", maxDuration);
    }

    public BitsPerSample getBitsPerSample() {
        return (BitsPerSample) getParameters("bitsPerSample");
    }

    public void setBitsPerSample(BitsPerSample bitsPerSample) {
        setParameters("bitsPerSample", bitsPerSample);
    }

    public AudioType getAudioType() {
        return (AudioType) getParameters("audioType");
    }

    public void setAudioType(AudioType audioType) {
        setParameters("audioType", audioType);
    }

    public Boolean getMuteAudio() {
        return (Boolean) getParameters("muteAudio");
    }

    public void setMuteAudio(Boolean muteAudio) {
        setParameters("muteAudio", muteAudio);
    }
}
