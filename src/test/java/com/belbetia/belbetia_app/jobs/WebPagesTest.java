/*
 * Waits until the drawer holds item 110, taps it and follows it to WebActivity, then reads the URL
 * its page loads. It then hands the page's WebViewClient a tel: link and a mailto: link and checks
 * that each leaves the app as a dial and a send-to intent carrying the same data. The drawer can
 * still be filling when Home appears, hence the wait on hasItem before tapping.
 */
package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.common.views.NavMenuItem;
import com.belbetia.belbetia_app.ui.web.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 37: the drawer's imprint opens the web page the endpoints name; its tel: and mailto: links open the dialer and the mail app. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPagesTest {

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
    public void imprintOpensInTheWebPage() throws Exception {
        run.launch(null);
        Activity home = run.next();
        ListView drawer = home.findViewById(R.id.left_drawer);
        assertTrue(run.waitFor(() -> hasItem(drawer, 110)));
        SystemSteps.tapDrawerItem(home, 110);
        run.idle();
        WebActivity web = SystemSteps.next(run, WebActivity.class);
        // The page is taken as the first child of the content frame rather than looked up by id.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // Loading can start after the screen shows, so the test waits for any URL before
        // comparing.
        assertTrue(run.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null));
        assertEquals("https://www.example/imprint", shadowOf(page).getLastLoadedUrl());

        // Calling shouldOverrideUrlLoading directly stands for a tapped link; BookingSteps.outside
        // is then asked for the intent the app started with that action.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:+4930123456");
        assertEquals("tel:+4930123456", BookingSteps.outside(run, Intent.ACTION_DIAL).getDataString());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:help@example.com");
        assertEquals("mailto:help@example.com", BookingSteps.outside(run, Intent.ACTION_SENDTO).getDataString());
    }

    /**
     * Scans the adapter for a NavMenuItem with the id; other items are skipped, and an empty
     * adapter gives false.
     */
    private static boolean hasItem(ListView drawer, int id) {
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof NavMenuItem && ((NavMenuItem) item).getId() == id) {
                return true;
            }
        }
        return false;
    }
}
