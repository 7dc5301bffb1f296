/*
 * Shows the login and register screen. onCreate sets the layout, and the first onStart attaches a
 * LoginRegisterFragment into the stub container; onNewIntent only replaces the stored intent.
 */
package com.belbetia.belbetia_app.ui.user.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;
import com.belbetia.belbetia_app.ui.user.fragments.LoginRegisterFragment;

public class UserAdmissionActivity extends BaseActivity {

    /**
     * Lets initFragments run only once per instance, so later onStart calls, such as after coming
     * back from another screen, don't add a second fragment.
     */
    private boolean fragmentsInitialized = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_admission_activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!fragmentsInitialized) {
            initFragments();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Later getIntent calls then return this newest intent rather than the one the activity
        // was launched with.
        setIntent(intent);
        log();
    }

    private void initFragments() {
        fragmentsInitialized = true;
        log();
        FragmentManager fragmentManager = getSupportFragmentManager();
        new LoginRegisterFragment().startLifecycle(fragmentManager, 2,
                R.id.login_register_fragment_stub);
    }
}
