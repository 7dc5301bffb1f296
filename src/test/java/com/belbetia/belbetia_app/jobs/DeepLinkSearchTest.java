package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.widget.EditText;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.home.activities.HomeActivity;
import com.belbetia.belbetia_service.ServiceFactory;
import com.belbetia.belbetia_service.linking.LinkingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 2: a search link the app builds opens Home with the address search holding its term. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeepLinkSearchTest {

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
    public void searchLinkOpensHomeWithTheSearch() throws Exception {
        LinkingService linking = (LinkingService) ServiceFactory.get(ServiceFactory.Service.LINKING);
        run.launch(Uri.parse(linking.getDeepLinkString(LinkingService.Link.SEARCH, "Alexanderplatz")));
        Activity home = run.next();
        assertTrue(home instanceof HomeActivity);
        EditText search = SystemSteps.find(R.id.search_edit);
        assertEquals("Alexanderplatz", search.getText().toString());
        run.screenshot(home, "deeplink-search");
    }
}
