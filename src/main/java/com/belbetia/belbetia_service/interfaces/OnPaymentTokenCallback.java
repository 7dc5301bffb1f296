/*
 * Reports the outcome of a payment token request: the PaymentToken, or an ApiError.
 */
package com.belbetia.belbetia_service.interfaces;

import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.model.payment.PaymentToken;

public interface OnPaymentTokenCallback {
    void onSuccess(PaymentToken token);

    void onError(ApiError error);
}
