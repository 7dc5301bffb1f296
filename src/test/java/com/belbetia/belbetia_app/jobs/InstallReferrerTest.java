/*
 * Sends the store's install-referrer broadcast with a referrer that carries
 * tdparams:P100,A200,T300, and checks that the tracking SDK later reports program P100, affiliate
 * A200 and TDUID T300.
 */
package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.velrator.sdk.utils.ReferralListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 43: the store's install-referrer broadcast reaches the tracking SDK's ReferralListener, which keeps its parameters. */
@RunWith(AppTestRunner.class)
public class InstallReferrerTest {

    @Test
    public void installReferrerIsKept() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=shop&tdparams:P100,A200,T300"));
        // Runs the main looper so the broadcast's receiver has handled the referrer before
        // anything is read.
        shadowOf(Looper.getMainLooper()).idle();

        // A fresh listener, made only after the broadcast, still sees the parameters, so the
        // receiver must have stored them rather than keeping them on one instance.
        ReferralListener referral = new ReferralListener(app);
        assertEquals("P100", referral.getProgram());
        assertEquals("A200", referral.getAffiliate());
        assertEquals("T300", referral.getTDUID());
    }
}
