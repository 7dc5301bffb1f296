package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.settings.UpdateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 38: when the server's settings force an update, the update screen opens and Back doesn't leave it. The app
 * reads the settings at start (before any screen shows here, where the stand-in answers at once, so the update is
 * not shown then) and again when the user logs in.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateTest {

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
    public void forcedUpdateBlocksTheApp() throws Exception {
        run.launch(null);
        run.next();
        run.api.getSeed().getAsJsonObject("settings").getAsJsonObject("features")
                .getAsJsonObject("force_update").addProperty("enabled", true);
        SystemSteps.logIn(run, "ada@mail.example");

        UpdateActivity update = SystemSteps.next(run, UpdateActivity.class);
        assertEquals(update.getString(R.string.force_update_info_text),
                ((TextView) update.findViewById(R.id.update_info)).getText().toString());
        update.onBackPressed();
        assertFalse(update.isFinishing());
        run.screenshot(update, "update");
    }
}
