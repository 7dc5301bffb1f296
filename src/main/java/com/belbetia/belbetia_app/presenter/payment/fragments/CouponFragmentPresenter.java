package com.belbetia.belbetia_app.presenter.payment.fragments;

import com.belbetia.belbetia_app.event.payment.ValidateCouponEvent;
import com.belbetia.belbetia_app.model.bookings.transactions.Coupon;
import com.belbetia.belbetia_app.presenter.common.BaseFragmentPresenter;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.ui.payment.views.AddCouponDialog;
import com.belbetia.belbetia_app.utils.PaymentHelper;
import com.belbetia.belbetia_service.event.CouponValidationEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("unused")
public class CouponFragmentPresenter extends BaseFragmentPresenter {
    private Coupon coupon;

    public CouponFragmentPresenter(BaseFragment fragment) {
        super(fragment);
    }

    /*===================================
         Events
    ===================================*/

    /**
     * Handles coupon validation event for validating a coupon code
     *
     * @param event holds the necessary details for validating a coupon code
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCouponValidationEvent(ValidateCouponEvent event) {
        // Accepts requests addressed to this presenter or its children, and also requests sent by
        // AddCouponDialog, matched by class name ignoring case.
        if (!isEventForMeOrChild(event) && !event.getSenderName().equalsIgnoreCase(AddCouponDialog.class.getName()))
            return;
        log();
        getUserService().validateCoupon(event.getCouponCode(),
                PaymentHelper.getExponentReversedValue(event.getAmount()));
    }

    /**
     * Handles coupon validation event for receiving the result of a coupon code submission
     *
     * @param event holds the necessary details for the result of a coupon code submission
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCouponValidationEvent(CouponValidationEvent event) {
        // A failed validation clears any earlier coupon, so a previously valid coupon is never
        // kept after an error.
        if (!event.hasError())
            coupon = event.getCoupon();
        else
            coupon = null;
        // The result goes back out as a ValidateCouponEvent on success and on error alike.
        postEvent(new ValidateCouponEvent(this).setup(event));
    }
}
