/*
 * Builds a developer settings screen from the values stored in AppSettings, with developer mode,
 * dev server, barrier toasts, Bluetooth overrides, SDL overrides and post-payment override. At
 * creation every widget is filled from storage and each settings block is shown when its stored
 * mode is on. Flipping a switch afterwards only shows or hides its block, and nothing is stored
 * until a save button runs onSaveSettingsClick. That method reads every widget back, compares the
 * values with storage, writes them, may log the user out, and then restarts the app or finishes.
 */
package com.belbetia.belbetia_app.ui.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.activities.BaseDrawerActivity;
import com.belbetia.belbetia_app.utils.AppHelper;
import com.belbetia.belbetia_service.ServiceFactory;
import com.belbetia.belbetia_service.system.AppSettings;
import com.belbetia.belbetia_service.system.FeatureSwitcher;
import com.belbetia.belbetia_service.system.SystemService;
import com.belbetia.belbetia_service.user.UserService;

public class DeveloperActivity extends BaseDrawerActivity {

    /**
     * Set to true once onSaveSettingsClick has written the settings, just before the app restarts
     * or the activity finishes.
     */
    private boolean isSaved = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.developer_activity);
        // Must run after setLayout, because every init step looks its views up by id in that
        // layout.
        initViews();
    }

    private void initViews() {
        // Build info first, then developer mode (which also fills every sub-block), then the two
        // save buttons.
        initBuildInfo();
        initDevMode();
        initSave();
    }

    private void initDevMode() {
        // The click handler casts this view to ToggleButton, so devModeToggle must be a
        // ToggleButton in the layout even though it is typed here as CompoundButton.
        final CompoundButton switcher = findViewById(R.id.devModeToggle);
        switcher.setChecked(AppSettings.getInstance().isDeveloperModeOn());
        switcher.setVisibility(View.VISIBLE);
        switcher.setOnClickListener(this::onDevModeToggleClicked);

        // All sub-blocks are filled even when developer mode is off, because saving reads every
        // one of these widgets whatever the mode.
        initDevServerMode();
        initBarrierToasts();
        initDevBtTimeoutOverrideMode();
        initDevSdlOverrideMode();
        initDevPostPaymentOverrideMode();

        // This only shows the block; when developer mode is off the block keeps the visibility the
        // layout gives it.
        if (AppSettings.getInstance().isDeveloperModeOn()) {
            showDevBlock(R.id.dev_settings_layout, true);
        }
    }

    private void initBuildInfo() {
        final TextView buildInfoText = findViewById(R.id.buildInfoDev);

        if (FeatureSwitcher.getInstance().isBuildInfoVisibleEnabled()) {
            buildInfoText.setText(SystemService.getInstance().getDevVersion());
            buildInfoText.setVisibility(View.VISIBLE);
        } else {
            buildInfoText.setVisibility(View.GONE);
        }
    }

    private void initBarrierToasts() {
        // No listener is attached here; the switch's value is only read when saving.
        final Switch barrierToastModeSwitcher = findViewById(R.id.barrier_toasts);
        barrierToastModeSwitcher.setChecked(AppSettings.getInstance().isDevBarrierToastModeOn());
    }


    private void initDevServerMode() {
        final Switch devServerModeSwitcher = findViewById(R.id.devServerToggle);
        devServerModeSwitcher.setChecked(AppSettings.getInstance().isDevServerModeOn());
        // The listener is registered after setChecked, so the initial state does not fire it and
        // the on/off text keeps the layout's text until the user flips the switch.
        devServerModeSwitcher.setOnCheckedChangeListener(
                (b, isChecked) -> onDevServerModeToggleClicked(isChecked)
        );

        final EditText editTextAddress = findViewById(R.id.address);
        editTextAddress.setText(AppSettings.getInstance().getDevApiUrl(false));

        final TextView textViewVersion = findViewById(R.id.api_version);
        // The API version is shown with a leading slash, e.g. a version of "2" is displayed as
        // "/2".
        textViewVersion.setText(String.format("/%s", AppSettings.getInstance().getApiVersion()));

        final EditText editTextUsername = findViewById(R.id.username);
        editTextUsername.setText(AppSettings.getInstance().getSettingsUsername());

        final EditText editTextPwd = findViewById(R.id.password);
        editTextPwd.setText(AppSettings.getInstance().getSettingsPassword());

        if (AppSettings.getInstance().isDevServerModeOn()) {
            showDevBlock(R.id.dev_server_settings_layout, true);
        }
    }

    @SuppressLint("SetTextI18n")
    private void initDevBtTimeoutOverrideMode() {
        final Switch devBtSettingsOverrideModeSwitcher = findViewById(R.id.devBtSettings);
        devBtSettingsOverrideModeSwitcher.setChecked(AppSettings.getInstance().isDevBtSettingsOverrideModeOn());
        devBtSettingsOverrideModeSwitcher.setOnCheckedChangeListener(
                (b, isChecked) -> onDevBtTimeoutsOverrideModeToggleClicked(isChecked)
        );

        final EditText editTextConnectionTrialsOverride = findViewById(R.id.bt_connection_trials_override);
        // The numbers are shown with toString and parsed back on save with Integer.parseInt and
        // Float.parseFloat; a stored timeout of 5 displays as "5.0".
        editTextConnectionTrialsOverride.setText(AppSettings.getInstance().getDevBtConnectionTrialsOverride().toString());

        final EditText editTextConnectionTimeoutOverride = findViewById(R.id.bt_connection_timeout_override);
        editTextConnectionTimeoutOverride.setText(AppSettings.getInstance().getDevBtConnectionTimeoutOverride().toString());

        final EditText editTextCommunicationTimeoutOverride = findViewById(R.id.bt_communication_timeout_override);
        editTextCommunicationTimeoutOverride.setText(AppSettings.getInstance().getDevBtCommunicationTimeoutOverride().toString());

        if (AppSettings.getInstance().isDevBtSettingsOverrideModeOn()) {
            showDevBlock(R.id.dev_bt_settings_override_layout, true);
        }
    }

    @SuppressLint("SetTextI18n")
    private void initDevSdlOverrideMode() {
        final Switch devSdlSettingsOverrideModeSwitcher = findViewById(R.id.devSdlSettings);
        devSdlSettingsOverrideModeSwitcher.setChecked(AppSettings.getInstance().isDevSdlSettingsOverrideModeOn());
        devSdlSettingsOverrideModeSwitcher.setOnCheckedChangeListener(
                (b, isChecked) -> onDevSdlSettingsOverrideModeToggleClicked(isChecked)
        );

        final Switch noiseLevelClassificationForceModeSwitcher = findViewById(R.id.sdl_background_noise_db_level_override_enable);
        noiseLevelClassificationForceModeSwitcher.setChecked(AppSettings.getInstance().getDevSdlBackgroundNoiseLevelOverrideEnabled());

        final EditText editTextNoiseClassificationDbLevelOverride = findViewById(R.id.sdl_background_noise_db_level_override);
        editTextNoiseClassificationDbLevelOverride.setText(AppSettings.getInstance().getDevSdlBackgroundNoiseLevelOverride().toString());

        final Switch demoModeSwitcher = findViewById(R.id.sdl_demo_mode);
        demoModeSwitcher.setChecked(AppSettings.getInstance().getDevSdlDemoModeEnabled());

        // This branch runs only when the SDL feature is off and the SDL service is not running.
        // The override switch is swapped for a disabled notice with an enable button, and the
        // override block is hidden.
        if (!FeatureSwitcher.getInstance().isSdlEnabled() && !SystemService.getInstance().isSdlServiceRunning()) {
            final View disabledContainer = findViewById(R.id.dev_sdl_disabled_container);
            final Button button = findViewById(R.id.devSdlSettingsFeatureEnable);
            button.setOnClickListener(view -> {
                // The listener detaches itself so the enable runs once, then this method re-runs
                // to reload the SDL widgets and re-evaluate the branch.
                FeatureSwitcher.getInstance().setSdlTemporaryEnabled();
                button.setOnClickListener(null);
                disabledContainer.setVisibility(View.GONE);
                devSdlSettingsOverrideModeSwitcher.setVisibility(View.VISIBLE);
                initDevSdlOverrideMode();
            });
            final TextView description = findViewById(R.id.devSdlSettingsFeatureDisabled);
            // The notice reuses the switch's label, e.g. a label of "SDL settings" becomes "SDL
            // settings [FEATURE DISABLED]".
            description.setText(String.format("%s [FEATURE DISABLED]", devSdlSettingsOverrideModeSwitcher.getText()));
            disabledContainer.setVisibility(View.VISIBLE);
            devSdlSettingsOverrideModeSwitcher.setVisibility(View.GONE);
            showDevBlock(R.id.dev_sdl_settings_override_layout, false);
        } else if (AppSettings.getInstance().isDevSdlSettingsOverrideModeOn()) {
            showDevBlock(R.id.dev_sdl_settings_override_layout, true);
        }
    }

    @SuppressLint("SetTextI18n")
    private void initDevPostPaymentOverrideMode() {
        final Switch postPaymentSwitcher = findViewById(R.id.post_payment_switcher);
        postPaymentSwitcher.setChecked(AppSettings.getInstance().getDevBtPostPaymentOverrideModeOn());

        // While post payment is off, the first click enables the feature, detaches the listener
        // and re-runs this method. The re-run resets the switch to its stored value, undoing the
        // toggle that the click itself made.
        if (!FeatureSwitcher.getInstance().isPostPaymentEnabled()) {
            postPaymentSwitcher.setOnClickListener(view -> {
                FeatureSwitcher.getInstance().setPostPaymentEnabled();
                postPaymentSwitcher.setOnClickListener(null);
                initDevPostPaymentOverrideMode();
            });
        }
    }

    private void onDevModeToggleClicked(View view) {
        // The view is the clicked button; its checked state decides whether the developer settings
        // block is shown.
        showDevBlock(R.id.dev_settings_layout, ((ToggleButton) view).isChecked());
    }

    private void onDevServerModeToggleClicked(boolean enabled) {
        ((Switch) findViewById(R.id.devServerToggle))
                .setText(enabled ? R.string.dev_server_mode_on : R.string.dev_server_mode_off);
        showDevBlock(R.id.dev_server_settings_layout, enabled);
    }

    private void onDevBtTimeoutsOverrideModeToggleClicked(boolean enabled) {
        showDevBlock(R.id.dev_bt_settings_override_layout, enabled);
    }

    private void onDevSdlSettingsOverrideModeToggleClicked(boolean enabled) {
        showDevBlock(R.id.dev_sdl_settings_override_layout, enabled);
    }

    private void initSave() {
        findViewById(R.id.save_and_exit).setOnClickListener((view) -> {
            // Neither button passes a restart for the other, so save_and_exit only finishes while
            // save_and_restart restarts the app; hideKeyboard runs after the save has already
            // called finish or the restart.
            onSaveSettingsClick(false);
            hideKeyboard();
        });
        findViewById(R.id.save_and_restart).setOnClickListener((view) -> {
            onSaveSettingsClick(true);
            hideKeyboard();
        });
    }

    private void onSaveSettingsClick(boolean forceRestart) {
        final AppSettings appSettings = AppSettings.getInstance();

        final boolean newDevModeValue = ((CompoundButton) findViewById(R.id.devModeToggle)).isChecked();
        // Compared before any write, because saveDeveloperMode further down overwrites the stored
        // value.
        boolean isDevModeChanged = appSettings.isDeveloperModeOn() != newDevModeValue;

        final boolean newDevServerModeValue = ((Switch) findViewById(R.id.devServerToggle)).isChecked();
        boolean isDevServerModeChanged = appSettings.isDevServerModeOn() != newDevServerModeValue;


        final boolean newBarrierToastsValue = ((Switch) findViewById(R.id.barrier_toasts)).isChecked();

        final boolean newDevBtSettingsValue = ((Switch) findViewById(R.id.devBtSettings)).isChecked();
        final boolean newDevSdlValue = ((Switch) findViewById(R.id.devSdlSettings)).isChecked();
        final boolean newDevSdlDemoModeValue = ((Switch) findViewById(R.id.sdl_demo_mode)).isChecked();
        final boolean newSdlNoiseLevelClassificationForceMode = ((Switch) findViewById(R.id.sdl_background_noise_db_level_override_enable)).isChecked();
        final boolean newDevBtPostPaymentValue = ((Switch) findViewById(R.id.post_payment_switcher)).isChecked();
        final String address = ((EditText) findViewById(R.id.address)).getText().toString();
        final String username = ((EditText) findViewById(R.id.username)).getText().toString();
        final String password = ((EditText) findViewById(R.id.password)).getText().toString();

        // Each numeric value defaults to its stored setting, so it stays unchanged unless the
        // parse below succeeds.
        Float devBtTimeoutOverride = appSettings.getDevBtConnectionTimeoutOverride();
        Float devBtCommunicationTimeoutOverride = appSettings.getDevBtCommunicationTimeoutOverride();

        Integer devBtTrialOverride = appSettings.getDevBtConnectionTrialsOverride();

        boolean isSettingsChanged;

        Float devSdlValueBGNoise = appSettings.getDevSdlBackgroundNoiseLevelOverride();

        // All four parses share one try, so the first failure stops the rest. For example, an
        // empty connection timeout field leaves the communication timeout, trials and noise level
        // at their stored values, even if those fields hold valid numbers.
        try {
            devBtTimeoutOverride = Float.parseFloat(((EditText) findViewById(R.id.bt_connection_timeout_override)).getText().toString());
            devBtCommunicationTimeoutOverride = Float.parseFloat(((EditText) findViewById(R.id.bt_communication_timeout_override)).getText().toString());
            devBtTrialOverride = Integer.parseInt(((EditText) findViewById(R.id.bt_connection_trials_override)).getText().toString());
            devSdlValueBGNoise = Float.parseFloat(((EditText) findViewById(R.id.sdl_background_noise_db_level_override)).getText().toString());
        } catch (Exception ex) {
            // Parse errors are only logged at debug level; the user gets no message about the
            // rejected field.
            Log.d("Error while parsing timeouts: " + ex.getMessage());
        } finally {
            // Values that failed to parse keep their stored settings; saving happens regardless
            final boolean isAddressChanged = !address.equals(appSettings.getDevApiUrl(false));
            // This is computed before any save, so every comparison is against the old stored
            // values. Developer mode itself is tracked separately in isDevModeChanged. The boxed
            // numbers are compared with equals, so a field reading "5" parses to 5.0f and matches
            // a stored 5.0f.
            isSettingsChanged = isAddressChanged
                    || !username.equals(appSettings.getSettingsUsername())
                    || !password.equals(appSettings.getSettingsPassword())
                    || isDevServerModeChanged
                    || newDevBtSettingsValue != appSettings.isDevBtSettingsOverrideModeOn()
                    || !devBtTimeoutOverride.equals(appSettings.getDevBtConnectionTimeoutOverride())
                    || !devBtCommunicationTimeoutOverride.equals(appSettings.getDevBtCommunicationTimeoutOverride())
                    || !devBtTrialOverride.equals(appSettings.getDevBtConnectionTrialsOverride())
                    || newBarrierToastsValue != appSettings.isDevBarrierToastModeOn()
                    || newDevSdlValue != appSettings.isDevSdlSettingsOverrideModeOn()
                    || newSdlNoiseLevelClassificationForceMode != appSettings.getDevSdlBackgroundNoiseLevelOverrideEnabled()
                    || !devSdlValueBGNoise.equals(appSettings.getDevSdlBackgroundNoiseLevelOverride())
                    || newDevSdlDemoModeValue != appSettings.getDevSdlDemoModeEnabled()
                    || newDevBtPostPaymentValue != appSettings.getDevBtPostPaymentOverrideModeOn();


            // Sub-settings are written only while developer mode is on. Turning the mode off
            // leaves their previously stored values in place, although the toast and logout checks
            // below still compare them.
            if (newDevModeValue) {
                appSettings.saveDevServerMode(newDevServerModeValue);
                appSettings.saveDevServerMode(address, username, password);
                appSettings.saveDevBarrierToastMode(newBarrierToastsValue);
                appSettings.saveDevBtSettingsOverrideMode(newDevBtSettingsValue);
                appSettings.saveDevBtSettingsOverrideMode(devBtTimeoutOverride, devBtCommunicationTimeoutOverride, devBtTrialOverride);
                appSettings.saveDevSdlSettingsOverrideMode(newDevSdlValue);
                appSettings.saveDevSdlSettingsOverrideMode(newSdlNoiseLevelClassificationForceMode, devSdlValueBGNoise, newDevSdlDemoModeValue);
                appSettings.saveDevBtPostPaymentOverrideMode(newDevBtPostPaymentValue);
            }
            // Developer mode is saved last and always, whether or not it changed.
            appSettings.saveDeveloperMode(newDevModeValue);

            // The "saved" toast appears only when some value differs from storage.
            if (isSettingsChanged || isDevModeChanged) {
                showToast(R.string.saved);
            }

            // The address check is not guarded by developer mode, so editing the address with the
            // mode off still logs the user out and resets the log level.
            if (isDevServerModeChanged || isDevModeChanged || isAddressChanged) {
                logOutSignedInUser();
                // The log level becomes 0 when developer mode is on and 4 when it is off.
                Log.level(newDevModeValue ? 0 : 4);
                showToast(newDevModeValue ? R.string.dev_mode_on : R.string.dev_mode_off);
            }

            isSaved = true;

            // Both paths leave this screen: either the whole app restarts or only the activity
            // closes.
            if (forceRestart) {
                AppHelper.restartApp(this);
            } else {
                finish();
            }
        }
    }

    private void showDevBlock(int resId, boolean show) {
        // Each id passed in must refer to a LinearLayout in the layout, because the result is
        // assigned without a check.
        LinearLayout layout = findViewById(resId);
        if (show) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    private void logOutSignedInUser() {
        // The service comes from ServiceFactory and is cast to UserService; logout receives this
        // activity and is called only when a user is logged in.
        UserService userService = (UserService) ServiceFactory.get(ServiceFactory.Service.USER);

        if (userService.isLoggedIn()) {
            userService.logout(this);
        }
    }
}
