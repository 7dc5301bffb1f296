/*
 * Checks two system rules on their own. A recommended, not forced, update screen shows its text
 * and can be left with Back. A reminder whose lifecycle state has notifications switched off gets
 * no alarm. Alarms are read through Robolectric's shadow of the AlarmManager that the app's
 * context returns.
 */
package com.belbetia.belbetia_app.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.belbetia.belbetia_app.BelbetiaApplication;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.settings.UpdateActivity;
import com.belbetia.belbetia_service.schedule.WakeupService;
import com.belbetia.belbetia_service.system.AppSettings;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Rules the update (38) and reminder (35, 40) jobs rest on. */
@RunWith(AppTestRunner.class)
public class SystemRulesTest {

    @Test
    public void recommendedUpdateCanBeLeft() {
        // force set to false asks for the recommended form, which can be dismissed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class).putExtra("force", false);
        // setup() runs the activity through its creation and resume, so its views exist.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        assertEquals(update.getString(R.string.recommend_update_info_text),
                ((TextView) update.findViewById(R.id.update_info)).getText().toString());
        update.onBackPressed();
        assertTrue(update.isFinishing());
    }

    @Test
    public void reminderSwitchedOffIsNotScheduled() {
        // Switches notifications off for state 1 only.
        AppSettings.getInstance().saveNotificationSettingsByLifecycleState(1, false);
        Calendar inAnHour = Calendar.getInstance();
        inAnHour.add(Calendar.HOUR_OF_DAY, 1);
        // Each call gets its own clone, so the two calls do not share one Calendar object for the
        // same time.
        WakeupService.getInstance().scheduleWakeUpCall("9001", (Calendar) inAnHour.clone(), 1);
        WakeupService.getInstance().scheduleWakeUpCall("9001", (Calendar) inAnHour.clone(), 2);

        // The alarm manager of the context the app's services use.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) BelbetiaApplication.getContext().getSystemService(Context.ALARM_SERVICE));
        // Only the call for state 2 scheduled an alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The intent action joins the id and the state: 9001_2.
        assertEquals("9001_2", shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent().getAction());
    }
}
