/*
 * Reports the outcome of adding a payment method: the added PaymentMethod, or an ApiError.
 */
package com.belbetia.belbetia_service.interfaces;

import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;

public interface OnPaymentMethodAddedCallback {
    void onSuccess(PaymentMethod added);

    void onError(ApiError error);
}
