/*
 * Represents a saved PayPal payment method as a selectable, parcelable item. The id comes from the
 * PaymentMethod, the icon key and name are the fixed "paypal", and the description is the method's
 * toString(); each constructor then sets the type to PAYPAL.
 */
package com.belbetia.belbetia_app.model.payment.items;

import android.os.Parcel;

import com.belbetia.belbetia_app.interfaces.SelectionPaymentItem;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;
import com.belbetia.belbetia_app.utils.PaymentHelper;

public class PayPalItem extends PaymentItem implements SelectionPaymentItem {
    public PayPalItem() {
        // Leaves the id, name, description and image at their defaults (null and 0); only the type
        // is set.
        super();
        methodType = ItemType.PAYPAL;
    }

    public PayPalItem(Parcel in) {
        super(in);
        methodType = ItemType.PAYPAL;
    }

    public PayPalItem(PaymentMethod paymentMethod) {
        // The name is the literal "paypal" rather than text from the method, so saved PayPal
        // entries share a name and icon and differ by id and description.
        super(paymentMethod.getId(), PaymentHelper.getPaymentMethodIcon("paypal"), "paypal", paymentMethod.toString());
        methodType = ItemType.PAYPAL;
    }

    public static final Creator<PayPalItem> CREATOR = new Creator<PayPalItem>() {
        public PayPalItem createFromParcel(Parcel in) {
            return new PayPalItem(in);
        }

        public PayPalItem[] newArray(int size) {
            return new PayPalItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }
}
