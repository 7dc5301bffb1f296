package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Switch;

import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.home.activities.HomeActivity;
import com.belbetia.belbetia_app.ui.settings.SettingsActivity;
import com.belbetia.belbetia_service.system.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 35: the settings screen's notification switches are saved and read back. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.belbetia.logger.Log.level(0);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void switchedOffReminderStaysOff() throws Exception {
        SystemSteps.logIn(run, "ada@mail.example");
        run.launch(null);
        Activity home = run.next();
        assertTrue(home instanceof HomeActivity);

        SystemSteps.tapDrawerItem(home, 109);
        SettingsActivity settings = SystemSteps.next(run, SettingsActivity.class);
        assertTrue(settings.allNotificationsSetting.isChecked());
        assertTrue(settings.endingNotificationSetting.isChecked());
        settings.endingNotificationSetting.performClick();
        assertTrue(run.waitFor(() -> !AppSettings.getInstance().isEndingNotificationEnabled()));
        settings.finish();

        SystemSteps.tapDrawerItem(home, 109);
        SettingsActivity again = SystemSteps.next(run, SettingsActivity.class);
        run.screenshot(again, "settings");
        assertFalse(again.endingNotificationSetting.isChecked());
        assertTrue(again.endedNotificationSetting.isChecked());
    }
}
