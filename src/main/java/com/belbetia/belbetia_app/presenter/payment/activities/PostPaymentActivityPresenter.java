/*
 * Shows and toggles the user's post-payment setting. The view is sent the primary payment method
 * and the current post-payment flag on creation and on every resume. A PostPaymentEvent addressed
 * to this presenter asks the payment service to change the flag while a loading indicator shows;
 * the next user UPDATE event hides it and posts the flag as the service now reports it, with any
 * error.
 */
package com.belbetia.belbetia_app.presenter.payment.activities;

import android.app.Activity;
import android.os.Bundle;

import com.belbetia.belbetia_app.event.payment.PaymentMethodsUpdateEvent;
import com.belbetia.belbetia_app.event.user.PostPaymentEvent;
import com.belbetia.belbetia_app.model.payment.PaymentMethodWrapper;
import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;
import com.belbetia.belbetia_app.ui.user.activities.UserAdmissionActivity;
import com.belbetia.belbetia_service.event.UserEvent;
import com.belbetia.belbetia_service.user.PaymentService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PostPaymentActivityPresenter extends BaseActivityPresenter {

    public PostPaymentActivityPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void onViewCreate(Bundle savedInstanceState) {
        super.onViewCreate(savedInstanceState);

        // A logged-out user gets the screen closed and the admission screen opened; with no return
        // here, init() below still runs.
        if (!isLoggedIn()) {
            finish();
            getNavigationService().navigateTo(UserAdmissionActivity.class);
        }

        init();
    }

    @Override
    public void onViewResume() {
        super.onViewResume();
        // Repeating init on resume reposts the method and flag, so the view gets the service's
        // current values each time it returns.
        init();
    }

    /*===================================
     * Events
     *===================================*/

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUserEvent(final UserEvent event) {
        // Non-UPDATE user events are ignored; the flag posted is read back from the service rather
        // than taken from the request.
        if (event.getType() != UserEvent.Type.UPDATE) return;

        final boolean enabled = getPaymentService().isPostPaymentMethodEnabled();
        log("Post payment enabled: %s ", enabled);

        hideUiLoadingIndicator();
        post(new PostPaymentEvent(this)
                .setEnabled(enabled)
                .setError(event.getError()));
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPostPaymentEvent(final PostPaymentEvent event) {
        if (!isEventForMe(event)) return;

        log("Post payment enabled: %s ", event.isEnabled());
        showUiLoadingIndicator();
        getPaymentService().setPostPaymentMethodEnabled(event.isEnabled(), this);
    }

    /*===================================
     * Utility
     *===================================*/

    /**
     * Initialize this presenter and ensure all data is displayed.
     */
    public void init() {
        final PaymentService ps = getPaymentService();
        post(new PaymentMethodsUpdateEvent(this)
                .setSelected(new PaymentMethodWrapper(ps.getPrimaryMethod())));
        post(new PostPaymentEvent(this)
                .setEnabled(ps.isPostPaymentMethodEnabled()));
    }

    /**
     * @return user's payment service
     */
    private PaymentService getPaymentService() {
        return PaymentService.getInstance();
    }
}
