package com.belbetia.belbetia_app.ui.payment.activities;

import android.content.Intent;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.bookings.CheckoutResponseEvent;
import com.belbetia.belbetia_app.event.bookings.PaymentParamsEvent;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;
import com.belbetia.belbetia_app.utils.PaymentHelper;
import com.belbetia.belbetia_service.system.AppSettings;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * View side of BasePaymentActivityPresenter. It hands the presenter's payment params and checkout
 * responses to the subclass, and starts the static payment a checkout response asks for. The
 * results come back to the presenter's onViewResult under the request codes below.
 */
public abstract class BasePaymentActivity extends BaseActivity {

    /**
     * Request codes read by BasePaymentActivityPresenter.onViewResult.
     */
    public static final int REQUEST_IDEAL_PAYMENT = 111;
    public static final int REQUEST_PAYPAL_ONE_TIME_PAYMENT = 123;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentParamsEvent(PaymentParamsEvent event) {
        if (!isEventForMe(event)) {
            return;
        }
        onPaymentParamsReceived(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckoutResponseEvent(CheckoutResponseEvent event) {
        if (!isEventForMe(event)) {
            return;
        }
        onCheckoutResponseReceived(event);
    }

    public void onPaymentParamsReceived(PaymentParamsEvent event) {
        log(event.getBookingState());
    }

    /**
     * Subclasses call super first, so a requested static payment starts before they redraw.
     */
    public void onCheckoutResponseReceived(CheckoutResponseEvent event) {
        log(event.getBookingState());
        if (!event.shouldStartStaticPayment()) {
            return;
        }
        switch (event.getStartStaticPayment()) {
            case CheckoutResponseEvent.PAYPAL_ONE_TIME:
                startPayPalOneTimePayment(event);
                break;
            case CheckoutResponseEvent.IDEAL:
                startIdealPayment(event);
                break;
        }
    }

    private void startIdealPayment(CheckoutResponseEvent event) {
        // The booking carries the payment urls the bank page runs through.
        Intent intent = new Intent(this, IdealPaymentActivity.class);
        intent.putExtra(IdealPaymentActivity.EXTRA_BOOKING, event.getBooking());
        startActivityForResult(intent, REQUEST_IDEAL_PAYMENT);
    }

    private void startPayPalOneTimePayment(CheckoutResponseEvent event) {
        PayPalConfiguration configuration = getPayPalConfiguration(event.getCountry());
        // The amount is the fee left after coupon and credits.
        PayPalPayment payment = new PayPalPayment(
                event.getPaymentFee(),
                event.getCurrency(),
                getString(R.string.parking_space),
                PayPalPayment.PAYMENT_INTENT_SALE);

        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, configuration);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        startActivityForResult(intent, REQUEST_PAYPAL_ONE_TIME_PAYMENT);
    }

    /**
     * Developer mode uses the sandbox, like the Stripe key in PaymentHelper. The client id is the
     * one of the parking location's country.
     */
    private PayPalConfiguration getPayPalConfiguration(String country) {
        boolean sandbox = AppSettings.getInstance().isDeveloperModeOn();
        return new PayPalConfiguration()
                .environment(sandbox
                        ? PayPalConfiguration.ENVIRONMENT_SANDBOX
                        : PayPalConfiguration.ENVIRONMENT_PRODUCTION)
                .clientId(getPayPalClientId(country, sandbox))
                .acceptCreditCards(false);
    }

    private String getPayPalClientId(String country, boolean sandbox) {
        if (PaymentHelper.NETHERLANDS.equals(country)) {
            return sandbox ? PaymentHelper.SANDBOX_NETHERLANDS_PAYPAL_CLIENT_ID : PaymentHelper.NETHERLANDS_PAYPAL_CLIENT_ID;
        } else if (PaymentHelper.SWITZERLAND.equals(country)) {
            return sandbox ? PaymentHelper.SANDBOX_SWISS_PAYPAL_CLIENT_ID : PaymentHelper.SWISS_PAYPAL_CLIENT_ID;
        } else if (PaymentHelper.AUSTRIA.equals(country)) {
            return sandbox ? PaymentHelper.SANDBOX_AUSTRIA_PAYPAL_CLIENT_ID : PaymentHelper.AUSTRIA_PAYPAL_CLIENT_ID;
        }
        return sandbox ? PaymentHelper.SANDBOX_GERMAN_PAYPAL_CLIENT_ID : PaymentHelper.GERMAN_PAYPAL_CLIENT_ID;
    }
}
