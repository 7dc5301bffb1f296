package com.belbetia.belbetia_app.presenter.payment.activities;

import android.app.Activity;

import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;

/**
 * Basic activity presenter that is directly used by the IdealPaymentActivity activity
 */
public class IdealPaymentActivityPresenter extends BaseActivityPresenter {

    /**
     * Adds no behaviour of its own; everything comes from BaseActivityPresenter.
     */
    public IdealPaymentActivityPresenter(Activity activity) {
        super(activity);
    }
}
