package com.belbetia.belbetia_app.utils;

/**
 * Loudness of audio pass-through chunks from the car (PCM, 16 bit, little endian).
 */
public class AudioHelper {

    /**
     * Sound pressure level in dB relative to one sample step: 20 * log10(RMS of the samples).
     * Full scale is about 90 dB, speech in a car about 60-75 dB. Silence (or no data) gives 0.
     */
    public static double getSoundPressureLevel(byte[] pcm) {
        if (pcm == null || pcm.length < 2) {
            return 0;
        }
        int samples = pcm.length / 2;
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            short sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        double rms = Math.sqrt(sum / samples);
        return rms > 0 ? 20 * Math.log10(rms) : 0;
    }
}
