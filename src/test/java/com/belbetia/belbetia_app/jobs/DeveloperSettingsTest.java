/*
 * Seeds a dev-server setting and launches Home, then opens the developer screen by a long press on
 * the drawer's first item. There it turns dev mode on, points the address at the test server and
 * sets a username, the barrier-toast switch and every switch in SWITCHES, then saves. Afterwards
 * it checks the toast, the values stored in AppSettings, and that a DEBUG log line with a tag
 * starting "belbetia" was written. Last, it starts a fresh DeveloperActivity and expects every
 * switch in SWITCHES to read back as checked.
 */
package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.settings.DeveloperActivity;
import com.belbetia.belbetia_service.system.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 36: the developer screen, opened by a long press on the drawer's first item, saves dev mode, the dev server, the switches, and turns debug logging on. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeveloperSettingsTest {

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
    public void savedDeveloperSettingsTakeEffect() throws Exception {
        // Saved before launch so the app starts in dev-server mode. The address field later
        // replaces this local address with the test server's.
        AppSettings.getInstance().saveDevServerMode("http://localhost:1", "", "");
        run.launch(null);
        Activity home = run.next();
        ListView drawer = home.findViewById(R.id.left_drawer);
        // The drawer's adapter is filled after launch, so the long press waits until it holds at
        // least one item.
        assertTrue(run.waitFor(() -> drawer.getAdapter().getCount() > 0));
        View first = drawer.getAdapter().getView(0, null, drawer);
        // The long press goes straight to the drawer's listener with position 0 and that
        // position's adapter id. The item view comes from the adapter's getView, not from the
        // ListView's laid-out children.
        drawer.getOnItemLongClickListener().onItemLongClick(drawer, first, 0, drawer.getAdapter().getItemId(0));
        DeveloperActivity developer = BookingSteps.open(run, DeveloperActivity.class);

        // Turning dev mode on must make the settings block visible; the fields filled next live
        // inside it.
        developer.findViewById(R.id.devModeToggle).performClick();
        assertEquals(View.VISIBLE, developer.findViewById(R.id.dev_settings_layout).getVisibility());
        ((EditText) developer.findViewById(R.id.address)).setText(run.api.getAddress());
        ((EditText) developer.findViewById(R.id.username)).setText("tester");
        developer.findViewById(R.id.barrier_toasts).performClick();
        // setChecked(true) is used rather than a click, so each switch ends checked whatever state
        // it started in.
        for (int id : SWITCHES) {
            ((CompoundButton) developer.findViewById(id)).setChecked(true);
        }
        run.idle();
        run.screenshot(developer, "developer");
        // Logs are cleared just before saving, so the DEBUG check below only sees lines written
        // from the save onward.
        ShadowLog.clear();
        developer.findViewById(R.id.save_and_exit).performClick();
        run.idle();

        assertTrue(developer.isFinishing());
        assertEquals(developer.getString(R.string.dev_mode_on), ShadowToast.getTextOfLatestToast());
        AppSettings settings = AppSettings.getInstance();
        assertTrue(settings.isDeveloperModeOn());
        assertTrue(settings.isDevBarrierToastModeOn());
        assertEquals("tester", settings.getSettingsUsername());
        // The field was typed with run.api.getAddress(), but the stored value is expected to equal
        // run.api.getApiUrl(). Saving therefore has to turn the typed address into the URL the
        // server reports.
        assertEquals(run.api.getApiUrl(), settings.getApiUrl());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.type == Log.DEBUG && item.tag.startsWith("belbetia")));

        // The screen shown anew (the finished one is never destroyed here, so the drawer would not open it again).
        Activity again = run.start(new Intent(run.app, DeveloperActivity.class));
        for (int id : SWITCHES) {
            // The switch's resource entry name is the failure message, so a failing check names
            // the switch.
            assertTrue(again.getResources().getResourceEntryName(id), ((CompoundButton) again.findViewById(id)).isChecked());
        }
    }

    /** The Bluetooth, SDL and post-payment switches. */
    private static final int[] SWITCHES = {R.id.devBtSettings, R.id.devSdlSettings, R.id.sdl_background_noise_db_level_override_enable,
            R.id.sdl_demo_mode, R.id.post_payment_switcher};
}
