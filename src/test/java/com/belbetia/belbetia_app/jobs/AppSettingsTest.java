/*
 * Checks that AppSettings serves its bundled values until the app has fetched settings from the
 * server, then serves the server's values and keeps them in shared preferences. The singleton is
 * read before launch, so the first assertions see bundled values: GPS accuracy 1000, the expiring
 * notification at -10 minutes, and no skyport provider.
 */
package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_service.system.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;

/** Job 39: the bundled settings serve until the app has read GET /settings, which it keeps and sets its providers from. */
@RunWith(AppTestRunner.class)
public class AppSettingsTest {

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
    public void serverSettingsReplaceTheBundledOnes() throws Exception {
        AppSettings settings = AppSettings.getInstance();
        assertEquals(1000f, settings.getGpsLocationAccuracy(), 0);
        assertEquals(-10d, settings.getBookingNotificationSettings("expiring").getMinutes(), 0);
        assertNull(settings.getProvider("skyport"));

        // The settings request only happens once the app has been launched and moved on with next.
        run.launch(null);
        run.next();

        // Waits on the flag because the fetch completes off the test thread; later values are
        // checked only after it is set.
        assertTrue(run.waitFor(settings::hasApiSettingsReceivedFromServer));
        assertEquals(50f, settings.getGpsLocationAccuracy(), 0);
        assertEquals("Skyport Parking", settings.getProvider("skyport").getName());
        // An empty default makes a missing api_settings entry fail the contains check.
        assertTrue(run.app.getSharedPreferences("belbetia_pref_file", Context.MODE_PRIVATE)
                .getString("api_settings", "").contains("Skyport Parking"));
    }
}
