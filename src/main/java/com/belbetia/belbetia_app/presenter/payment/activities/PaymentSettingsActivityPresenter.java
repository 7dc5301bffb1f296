/*
 * Guards the payment settings screen behind login and, for a logged-in user, posts one credits
 * status event built from the user manager's currency, country and credit amount when the view is
 * created.
 */
package com.belbetia.belbetia_app.presenter.payment.activities;

import android.app.Activity;
import android.os.Bundle;

import com.belbetia.belbetia_app.event.payment.CreditsStatusEvent;
import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;
import com.belbetia.belbetia_app.ui.user.activities.UserAdmissionActivity;
import com.belbetia.belbetia_app.utils.UserManager;

/**
 * Basic activity presenter that is directly used by the PaymentSettingsActivity activity
 */
public class PaymentSettingsActivityPresenter extends BaseActivityPresenter {

    public PaymentSettingsActivityPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void onViewCreate(Bundle savedInstanceState) {
        super.onViewCreate(savedInstanceState);

        // A logged-out user gets the screen closed and the admission screen opened; the return
        // keeps the credits event from being built for a user who is not there.
        if (!isLoggedIn()) {
            finish();
            getNavigationService().navigateTo(UserAdmissionActivity.class);
            return;
        }

        final UserManager um = getUserManager();
        postEvent(new CreditsStatusEvent(this)
                .setCurrency(um.getCurrency())
                .setCountry(um.getCountry())
                .setCredits(um.getCreditDecimal()));
    }
}
