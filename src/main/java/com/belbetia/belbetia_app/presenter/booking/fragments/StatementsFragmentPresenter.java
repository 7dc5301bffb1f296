/*
 * Presenter for the statements fragment whose only job is handling the payment button. A click
 * event from its own fragment opens PostPaymentActivity through the navigation service, and events
 * meant for other presenters are dropped.
 */
package com.belbetia.belbetia_app.presenter.booking.fragments;

import com.belbetia.belbetia_app.presenter.common.BaseFragmentPresenter;
import com.belbetia.belbetia_app.ui.booking.fragments.StatementsFragment;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.ui.payment.activities.PostPaymentActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StatementsFragmentPresenter extends BaseFragmentPresenter {

    public StatementsFragmentPresenter(BaseFragment fragment) {
        super(fragment);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPaymentButtonClickedEvent(StatementsFragment.PaymentButtonClickedEvent event) {
        if (!isEventForMe(event)) {
            return;
        }
        log();
        // The handler runs on an EventBus background thread, and navigation is left to the
        // navigation service.
        getNavigationService().navigateTo(PostPaymentActivity.class);
    }
}
