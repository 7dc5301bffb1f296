/*
 * Reports the user's credit status to the credits view as soon as the presenter is built, and logs
 * whichever credits selection is sent to it.
 */
package com.belbetia.belbetia_app.presenter.payment.fragments;

import com.belbetia.belbetia_app.event.payment.CreditsSelectedEvent;
import com.belbetia.belbetia_app.event.payment.CreditsStatusEvent;
import com.belbetia.belbetia_app.presenter.common.BaseFragmentPresenter;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.utils.UserManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreditsFragmentPresenter extends BaseFragmentPresenter {

    public CreditsFragmentPresenter(BaseFragment fragment) {
        super(fragment);
        // Posting from the constructor sends the status event once, at construction, with the
        // credit amount, country and currency the user manager holds at that moment.
        postCurrentStatus();
    }

    /*===================================
         Events
    ===================================*/

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCreditsSelectedEvent(final CreditsSelectedEvent event) {
        // Only selection events meant for this presenter pass, and they are just logged.
        if (!isEventForMe(event)) return;
        log(event.getSelected());
    }

    /*===================================
         Other
    ===================================*/

    private void postCurrentStatus() {
        log();
        final UserManager um = getUserManager();
        postEvent(new CreditsStatusEvent(this)
                .setCredits(um.getCreditDecimal())
                .setCountry(um.getCountry())
                .setCurrency(um.getCurrency()));
    }
}
