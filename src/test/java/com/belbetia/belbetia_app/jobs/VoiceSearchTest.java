/*
 * Grants the microphone permission, opens the address search from the first screen and presses its
 * microphone. It then makes Robolectric's latest SpeechRecognizer deliver a result and checks that
 * the search field shows the spoken text. The permission is granted before launch, so the app
 * holds it from the start.
 */
package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** Job 44: the microphone in the address search listens through Android's recognizer and writes what was said. */
@RunWith(AppTestRunner.class)
public class VoiceSearchTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void spokenAddressFillsTheSearch() throws Exception {
        shadowOf(run.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        run.launch(null);
        run.next();
        SystemSteps.find(R.id.offstreet_search_fragment).performClick();
        run.idle();

        View microphone = SystemSteps.find(R.id.search_by_voice);
        long now = SystemClock.uptimeMillis();
        // The press is a down and an up event sharing one down time, 50 ms apart, as a finger's
        // press arrives, rather than a performClick.
        microphone.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        microphone.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        run.idle();

        // Android's recognizer (the host) hears the user.
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("Alexanderplatz")));
        // The latest recognizer is the one the app created on the press; triggerOnResults hands
        // the bundle to that recognizer's listener.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        // Idling lets the delivered result reach the search field before it is read.
        run.idle();

        EditText search = SystemSteps.find(R.id.search_edit);
        // With a single result, its text is written into the field unchanged.
        assertEquals("Alexanderplatz", search.getText().toString());
    }
}
