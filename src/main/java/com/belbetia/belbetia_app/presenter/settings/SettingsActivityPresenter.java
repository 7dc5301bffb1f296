/*
 * Keeps the notification settings screen and AppSettings in step. After the view is created,
 * initSettings reads the global notification flag and the flags for lifecycle states 1 and 2, and
 * posts each one as a sticky SettingEvent. When a SettingEvent for this presenter arrives,
 * onSettingChanged writes it back to AppSettings, either as the global flag or as the flag for one
 * lifecycle state.
 */
package com.belbetia.belbetia_app.presenter.settings;

import android.app.Activity;
import android.os.Bundle;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;
import com.belbetia.belbetia_app.ui.settings.SettingsActivity;
import com.belbetia.belbetia_service.system.AppSettings;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivityPresenter extends BaseActivityPresenter {


    //region ============================================= Constructors ==================================================

    public SettingsActivityPresenter(Activity activity) {
        super(activity);


    }


    //endregion


    //region ================================================= Presenter Methods =============================================

    @Override
    public void onViewPostCreate(Bundle savedInstanceState) {
        super.onViewPostCreate(savedInstanceState);
        this.initSettings();

    }


    /**
     * BACKGROUND delivery keeps the AppSettings writes and logging off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSettingChanged(SettingsActivity.SettingEvent event) {
        if (!isEventForMe(event)) {
            return;
        }

        // The all-settings case saves the single global switch. Otherwise getState names which
        // lifecycle state's switch is saved.
        if (event.isForAllSettings()) {
            AppSettings.getInstance().saveNotificationsEnabled(event.isEnabled());
            Log.d("Saving notification setting all: %s", event.isEnabled());
        } else {
            AppSettings.getInstance().saveNotificationSettingsByLifecycleState(event.getState(), event.isEnabled());
            Log.d("Saving notification setting %s: %s", event.getState(), event.isEnabled());
        }
    }

    //endregion


    //region =============================================== Helper Methods ==============================================

    private void initSettings() {
        // The events are sticky, so the bus keeps the latest one of each type. A subscriber that
        // registers after this posting still receives the current value.
        this.postStickyEvent(new SettingsActivity.SettingEvent(this, true, AppSettings.getInstance().areNotificationsEnabled(false)));
        this.setupNotificationState(1);
        this.setupNotificationState(2);
    }


    /**
     * Reads the stored flag for one lifecycle state and posts it. initSettings calls this only for
     * states 1 and 2, so no other state is shown.
     */
    private void setupNotificationState(int state) {
        boolean isEnabled = AppSettings.getInstance().getNotificationSettingByLifecycleState(state, false);
        this.postStickyEvent(new SettingsActivity.SettingEvent(this, true, state, isEnabled));

    }

    //endregion
}
