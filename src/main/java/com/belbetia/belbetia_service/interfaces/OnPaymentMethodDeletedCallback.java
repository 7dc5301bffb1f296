/*
 * Reports the outcome of deleting a payment method: the deleted PaymentMethod, or an ApiError.
 */
package com.belbetia.belbetia_service.interfaces;

import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;

public interface OnPaymentMethodDeletedCallback {
    void onSuccess(PaymentMethod deleted);

    void onError(ApiError error);
}
