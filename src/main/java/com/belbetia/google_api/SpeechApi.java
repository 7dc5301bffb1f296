/*
 * Sends speech-recognition requests. A JSON body holding the encoding, sample rate, language and
 * base64 audio is attached, with the API key, to a VoiceToTextRequest. That request goes onto a
 * Volley queue shared by every instance, and results and errors reach the caller's listeners. The
 * byte-array overload encodes the audio first, and two helpers read a file or a stream into bytes.
 */
package com.belbetia.google_api;

import android.content.Context;
import android.util.Base64;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.belbetia.google_api.model.VoiceToText;
import com.belbetia.google_api.network.VoiceToTextRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

public class SpeechApi extends Base {
    private String apiKey;
    private Context context;
    private URI input;
    private int samplingRate;
    /**
     * Static, so the queue outlives any single instance. It is built with the Context of whichever
     * instance sends first.
     */
    private static RequestQueue requestQueue;

    /**
     * Encoding names. The request methods take the encoding as a plain String and write it into
     * the body unchanged.
     */
    public enum AudioType {
        FLAC,
        LINEAR16,
        MULAW,
        AMR,
        AMR_WB,
        ;
    }

    public SpeechApi(Context context, String apiKey) {
        this.context = context;
        this.apiKey = apiKey;
    }

    public void createVoiceRecognitionRequest(String audioType, int samplingRate, String languageCode, byte[] audioData, Response.Listener<List<VoiceToText>> successListener, Response.ErrorListener errorListener) {
        createVoiceRecognitionRequest(audioType, samplingRate, languageCode, voiceToBase64(audioData), successListener, errorListener);
    }

    public void createVoiceRecognitionRequest(String audioType, int samplingRate, String languageCode, String audioBase64, Response.Listener<List<VoiceToText>> successListener, Response.ErrorListener errorListener) {
        log("createVoiceRecognitionRequest");
        VoiceToTextRequest request = new VoiceToTextRequest(successListener, errorListener);
        // Values go into single-quoted JSON without escaping. FLAC, 16000 and en-US give
        // 'encoding':'FLAC','sampleRateHertz':16000,'languageCode':'en-US'.
        String body = String.format(
                "{'config': {'encoding':'%s','sampleRateHertz':%s,'languageCode':'%s'},'audio': {'content': '%s'}}",
                audioType, samplingRate, languageCode, audioBase64);
        request.setApiKey(apiKey);
        request.setData(body);
        // All requests share one queue, created on first use.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(request.init());
    }

    public static String voiceToBase64(byte[] audioData) {
        // NO_WRAP leaves out line breaks, so the text fits inside one JSON string.
        return Base64.encodeToString(audioData, Base64.NO_WRAP);
    }

    private byte[] fullyReadFileToBytes(File f) throws IOException {
        // The file length sets the buffer size. If the first read comes up short, the rest is read
        // into tmpBuff and copied at offset size - remain: for size 10 and a first read of 6, four
        // bytes land at offset 6.
        int size = (int) f.length();
        byte bytes[] = new byte[size];
        byte tmpBuff[] = new byte[size];
        FileInputStream fis = new FileInputStream(f);
        try {
            int read = fis.read(bytes, 0, size);
            if (read < size) {
                int remain = size - read;
                while (remain > 0) {
                    read = fis.read(tmpBuff, 0, remain);
                    System.arraycopy(tmpBuff, 0, bytes, size - remain, read);
                    remain -= read;
                }
            }
        } catch (IOException e) {
            throw e;
        } finally {
            fis.close();
        }
        return bytes;
    }

    public byte[] readFile(InputStream vorbis) {
        int n;
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // Copies the stream in 1024-byte chunks until read returns -1. The stream is closed in
            // finally, and after an IOException the bytes read so far are returned.
            while ((n = vorbis.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
            }
            outputStream.close();
        } catch (IOException ioe) {
            log(ioe);
        } finally {
            try {
                vorbis.close();
            } catch (IOException ioe) {
                log(ioe);
            }
        }
        return outputStream.toByteArray();
    }
}
