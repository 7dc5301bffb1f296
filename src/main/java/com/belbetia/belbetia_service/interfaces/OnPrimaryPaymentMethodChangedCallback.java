/*
 * Reports the outcome of changing the primary payment method: the changed PaymentMethod, or an
 * ApiError.
 */
package com.belbetia.belbetia_service.interfaces;

import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;

public interface OnPrimaryPaymentMethodChangedCallback {
    void onSuccess(PaymentMethod changed);

    void onError(ApiError error);
}
