/*
 * Wraps a saved credit card payment method as a selectable, parcelable list item. The card's type
 * string drives both the icon lookup and the displayed name, while the card's text form becomes
 * the description, and every constructor fixes the item type to CREDIT_CARD.
 */
package com.belbetia.belbetia_app.model.payment.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetia.belbetia_app.interfaces.SelectionPaymentItem;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;
import com.belbetia.belbetia_app.utils.PaymentHelper;

public class CreditCardItem extends PaymentItem implements SelectionPaymentItem {
    public CreditCardItem(Parcel in) {
        super(in);
        // Set after super(in), so this replaces whatever type string the parcel carried.
        methodType = ItemType.CREDIT_CARD;
    }

    /**
     * Arguments map in order to id, icon, name and description: a card whose type is T gets the
     * icon for T and the name T.
     */
    public CreditCardItem(PaymentMethod paymentMethod) {
        super(paymentMethod.getId(), PaymentHelper.getPaymentMethodIcon(paymentMethod.getCreditCardMethod().getType()), paymentMethod.getCreditCardMethod().getType(), paymentMethod.getCreditCardMethod().getAsText());
        methodType = ItemType.CREDIT_CARD;
    }

    public static final Parcelable.Creator<CreditCardItem> CREATOR = new Parcelable.Creator<CreditCardItem>() {
        public CreditCardItem createFromParcel(Parcel in) {
            return new CreditCardItem(in);
        }

        public CreditCardItem[] newArray(int size) {
            return new CreditCardItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }
}
