/*
 * An activity with no layout or behaviour of its own that only logs each of five lifecycle
 * callbacks through Log.functionCall with its class.
 */
package com.belbetia.belbetia_app.ui.home.activities;

import android.app.Activity;
import android.os.Bundle;

import com.belbetia.logger.Log;

public class LauncherActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each override calls the superclass first, as Android requires for these callbacks, and
        // logs afterwards.
        super.onCreate(savedInstanceState);
        Log.functionCall(getClass());
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.functionCall(getClass());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.functionCall(getClass());
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.functionCall(getClass());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.functionCall(getClass());
    }
}
