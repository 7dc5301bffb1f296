/*
 * Presenter for the post-payment bookings fragment with no behaviour of its own; both constructors
 * only hand their arguments to BaseFragmentPresenter.
 */
package com.belbetia.belbetia_app.presenter.booking.fragments;

import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;
import com.belbetia.belbetia_app.presenter.common.BaseFragmentPresenter;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;

public class PostPaymentBookingsFragmentPresenter extends BaseFragmentPresenter {

    public PostPaymentBookingsFragmentPresenter(BaseFragment fragment) {
        super(fragment);
    }

    public PostPaymentBookingsFragmentPresenter(BaseActivityPresenter activity, Class type) {
        super(activity, type);
    }

}
