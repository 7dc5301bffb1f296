package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.settings.DeveloperActivity;
import com.belbetia.belbetia_service.navigation.NavigationService;
import com.belbetia.belbetia_service.system.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 36: the developer screen saves dev mode, the dev server, barrier toasts, and turns debug logging on. */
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
        AppSettings.getInstance().saveDevServerMode("http://localhost:1", "", "");
        run.launch(null);
        run.next();
        NavigationService.getInstance().navigateToDeveloperPage();
        Activity developer = run.next();
        assertTrue(developer instanceof DeveloperActivity);

        developer.findViewById(R.id.devModeToggle).performClick();
        assertEquals(View.VISIBLE, developer.findViewById(R.id.dev_settings_layout).getVisibility());
        ((EditText) developer.findViewById(R.id.address)).setText(run.api.getAddress());
        ((EditText) developer.findViewById(R.id.username)).setText("tester");
        developer.findViewById(R.id.barrier_toasts).performClick();
        run.idle();
        run.screenshot(developer, "developer");
        ShadowLog.clear();
        developer.findViewById(R.id.save_and_exit).performClick();
        run.idle();

        assertTrue(developer.isFinishing());
        assertEquals(developer.getString(R.string.dev_mode_on), ShadowToast.getTextOfLatestToast());
        AppSettings settings = AppSettings.getInstance();
        assertTrue(settings.isDeveloperModeOn());
        assertTrue(settings.isDevBarrierToastModeOn());
        assertEquals("tester", settings.getSettingsUsername());
        assertEquals(run.api.getApiUrl(), settings.getApiUrl());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.type == Log.DEBUG && item.tag.startsWith("belbetia")));
    }
}
