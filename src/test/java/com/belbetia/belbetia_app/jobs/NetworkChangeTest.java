/*
 * Starts the app on Home, then makes the shadow connectivity manager report a disconnected Wi-Fi
 * network and broadcasts CONNECTIVITY_ACTION. Home must react with the "server not reachable"
 * toast.
 */
package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Job 42: when the phone loses its network, Home tells the user the server can't be reached. */
@RunWith(AppTestRunner.class)
public class NetworkChangeTest {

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
    public void lostNetworkIsReported() throws Exception {
        run.launch(null);
        // Home has to be running so that its reaction to the broadcast can be seen.
        run.next();
        // Clears toasts shown during startup so that the wait below only accepts one caused by the
        // network change.
        ShadowToast.reset();

        ConnectivityManager connectivity = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network now reports DISCONNECTED both as its detailed state and as its state.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // Sends the connectivity broadcast, so receivers re-read the network state the shadow now
        // reports.
        run.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // Any toast ends the wait; the next line then requires it to be the unreachable-server
        // message.
        assertTrue(run.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(run.app.getString(R.string.msg_server_not_reachable), ShadowToast.getTextOfLatestToast());
    }
}
