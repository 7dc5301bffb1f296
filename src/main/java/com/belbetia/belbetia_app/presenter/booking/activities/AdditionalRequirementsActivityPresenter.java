package com.belbetia.belbetia_app.presenter.booking.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belbetia.belbetia_app.event.bookings.ReserveParkingClickEvent;
import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;
import com.belbetia.belbetia_app.ui.booking.activities.ReserveActivity;
import com.belbetia.belbetia_app.ui.payment.activities.PaymentsActivity;
import com.belbetia.belbetia_service.booking.BookingFlowManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter for the required fields screen. It hands the flow's location, vehicle and phone to
 * the view, and on reserve moves on: to the reserve screen with post payment (the fields come
 * before it there), otherwise to payment.
 */
public class AdditionalRequirementsActivityPresenter extends BaseActivityPresenter {

    public AdditionalRequirementsActivityPresenter(Activity activity) {
        super(activity);
    }

    @Override
    protected void onViewCreate(Bundle bundle) {
        super.onViewCreate(bundle);
        postEvent(new ReserveParkingClickEvent(this)
                .setParkingLocation(BookingFlowManager.getParkingLocation())
                .setVehicle(BookingFlowManager.getVehicle())
                .setPhone(BookingFlowManager.getPhone()));
    }

    @Override
    protected void onViewResult(int requestCode, int resultCode, Intent data) {
        super.onViewResult(requestCode, resultCode, data);
        // A finished flow closes this screen too and passes the result data back.
        if (getNavigationService().isFinishFlowNavigation(requestCode, resultCode)) {
            getNavigationService().goBack(Activity.RESULT_OK, data);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onReserveParkingClickEvent(ReserveParkingClickEvent event) {
        if (!isEventForMe(event)) {
            return;
        }
        getEventBus().removeStickyEvent(event);
        log();
        // The view stored the fields in the flow before posting.
        if (getUserService().isPostPaymentEnabled()) {
            getNavigationService().navigateTo(ReserveActivity.class, BookingFlowManager.getParkingLocation());
        } else {
            getNavigationService().navigateTo(PaymentsActivity.class);
        }
    }
}
