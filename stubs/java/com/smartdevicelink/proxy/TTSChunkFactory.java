/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy;

import com.smartdevicelink.proxy.rpc.TTSChunk;
import com.smartdevicelink.proxy.rpc.enums.SpeechCapabilities;

import java.util.Vector;

/**
 * Builds the speech the head unit plays: one chunk holding the given text. Null text gives null
 * (nothing to speak).
 */
public class TTSChunkFactory {

    public static Vector<TTSChunk> createSimpleTTSChunks(String text) {
        return createChunks(text, SpeechCapabilities.TEXT);
    }

    /**
     * @param sound Name of a sound stored on the head unit, e.g. Jingle.POSITIVE.toString()
     */
    public static Vector<TTSChunk> createPrerecordedTTSChunks(String sound) {
        return createChunks(sound, SpeechCapabilities.PRE_RECORDED);
    }

    private static Vector<TTSChunk> createChunks(String text, SpeechCapabilities type) {
        if (text == null) {
            return null;
        }
        TTSChunk chunk = new TTSChunk();
        chunk.setText(text);
        chunk.setType(type);
        Vector<TTSChunk> chunks = new Vector<>();
        chunks.add(chunk);
        return chunks;
    }
}
