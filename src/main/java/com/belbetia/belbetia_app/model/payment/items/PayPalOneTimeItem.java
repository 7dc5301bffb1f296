/*
 * A one-off PayPal option, marked as a third-party item, as opposed to a saved PayPal method. It
 * is built with the constant id and icon key "paypal one time" and the localized PayPal label.
 * Both the fresh path and the parcel path set the type to PAYPAL_ONE_TIME.
 */
package com.belbetia.belbetia_app.model.payment.items;

import android.os.Parcel;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.interfaces.SelectionPaymentItem;
import com.belbetia.belbetia_app.interfaces.ThirdPartyPaymentItem;
import com.belbetia.belbetia_app.utils.PaymentHelper;
import com.belbetia.belbetia_service.system.SystemService;

public class PayPalOneTimeItem extends PaymentItem implements ThirdPartyPaymentItem, SelectionPaymentItem {
    public static final Creator<PayPalOneTimeItem> CREATOR = new Creator<PayPalOneTimeItem>() {
        @Override
        public PayPalOneTimeItem createFromParcel(Parcel in) {
            return new PayPalOneTimeItem(in);
        }

        @Override
        public PayPalOneTimeItem[] newArray(int size) {
            return new PayPalOneTimeItem[size];
        }
    };

    /**
     * Returns the static CREATOR for callers that need it as a value.
     */
    public static Creator<PayPalOneTimeItem> getCreator() {
        return CREATOR;
    }

    public PayPalOneTimeItem(Parcel in) {
        super(in);
        // Replaces whatever type string the parcel carried.
        methodType = ItemType.PAYPAL_ONE_TIME;
    }

    public PayPalOneTimeItem() {
        // No description is supplied, so it is null; the id string contains spaces and is also
        // passed as the icon key.
        super("paypal one time", PaymentHelper.getPaymentMethodIcon("paypal one time"),
                SystemService.getInstance().getString(R.string.paypal));
        methodType = ItemType.PAYPAL_ONE_TIME;
    }
}
