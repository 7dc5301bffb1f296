/*
 * Shows notification switches and, if enabled, the build version, with switch states driven by
 * sticky SettingEvents delivered on the main thread. An incoming event sets either the
 * all-notifications switch or the switch for one state, then attaches a listener that posts a new
 * sticky SettingEvent whenever the user flips it. One event class carries both kinds, told apart
 * by its forAllSettings flag.
 */
package com.belbetia.belbetia_app.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.ui.common.activities.BaseDrawerActivity;
import com.belbetia.belbetia_service.system.FeatureSwitcher;
import com.belbetia.belbetia_service.system.SystemService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivity extends BaseDrawerActivity {

    @BindView(R.id.buildInfo) public TextView buildInfo;
    @BindView(R.id.allNotificationsSetting) public Switch allNotificationsSetting;
    @BindView(R.id.endingNotificationSetting) public Switch endingNotificationSetting;
    @BindView(R.id.endedNotificationSetting) public Switch endedNotificationSetting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        // ButterKnife binds the annotated fields, so it must run after setContentView;
        // initBuildInfo below uses one of them.
        ButterKnife.bind(this);
        initBuildInfo();
        setupTitleActionBar(getResources().getString(R.string.menu_settings));
    }

    /**
     * Because the subscription is sticky, the last posted SettingEvent is delivered again when
     * this subscriber registers, which restores the switch states.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSettingEvent(final SettingEvent event) {
        if (!isEventForMe(event)) {
            return;
        }

        if (event.isForAllSettings()) {
            initAllNotificationsSwitch(event.isEnabled());
        } else {
            initNotificationSwitchByState(event.getState(), event.isEnabled());
        }
    }

    private void initBuildInfo() {
        if (FeatureSwitcher.getInstance().isBuildInfoVisibleEnabled()) {
            buildInfo.setText(SystemService.getInstance().getBuildVersion());
            buildInfo.setVisibility(View.VISIBLE);
        } else {
            buildInfo.setVisibility(View.GONE);
        }
    }

    private void initAllNotificationsSwitch(boolean state) {
        allNotificationsSetting.setChecked(state);
        // The listener is attached after setChecked, so restoring the state does not post an
        // event. Later flips post an all-settings event with directionToUi false and also show or
        // hide the per-state block.
        allNotificationsSetting.setOnCheckedChangeListener((b, isChecked) -> {
            postStickyEvent(new SettingEvent(
                    SettingsActivity.this, false, isChecked)
            );
            showBlock(R.id.notifications_settings_override_layout, isChecked);
        });
        // The per-state block follows the incoming state, e.g. false hides it.
        showBlock(R.id.notifications_settings_override_layout, state);
    }


    private void initNotificationSwitchByState(int state, boolean isChecked) {

        final Switch notificationSwitchByState = getNotificationSwitchByState(state);
        notificationSwitchByState.setChecked(isChecked);
        // The lambda captures state, so the posted event names the same switch that received it.
        notificationSwitchByState.setOnCheckedChangeListener((b, checked) ->
                postStickyEvent(new SettingEvent(SettingsActivity.this, false, state, checked)));
    }

    /**
     * State 1 maps to the ending switch and state 2 to the ended switch; any other value returns
     * null.
     */
    private Switch getNotificationSwitchByState(int state) {
        Switch switchToActivate = null;

        switch (state) {
            case 1:
                switchToActivate = endingNotificationSetting;
                break;
            case 2:
                switchToActivate = endedNotificationSetting;
                break;
        }

        return switchToActivate;
    }

    private void showBlock(int resId, boolean show) {
        final View blockToShow = findViewById(resId);

        if (show) {
            blockToShow.setVisibility(View.VISIBLE);
        } else {
            blockToShow.setVisibility(View.GONE);
        }
    }

    /**
     * Carries one notification setting: either the all-notifications flag, or a per-state flag
     * with its state number, plus a direction flag.
     */
    public static class SettingEvent extends BaseEvent {

        private boolean directionToUi;
        private int state;
        private boolean enabled;
        private boolean forAllSettings;

        /**
         * Per-state constructor: forAllSettings stays false.
         */
        public SettingEvent(Object context, boolean directionToUi, int state, boolean enabled) {
            super(context);
            this.directionToUi = directionToUi;
            this.state = state;
            this.enabled = enabled;
        }

        /**
         * All-settings constructor: forAllSettings is true and state stays 0.
         */
        public SettingEvent(Object context, boolean directionToUi, boolean enabled) {
            super(context);
            this.directionToUi = directionToUi;
            this.forAllSettings = true;
            this.enabled = enabled;
        }

        public int getState() {
            return state;
        }

        public boolean isForAllSettings() {
            return forAllSettings;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isDirectionToUi() {
            return directionToUi;
        }
    }
}
