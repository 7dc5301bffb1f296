/*
 * Placeholder entry for adding a new credit card, identified by PaymentHelper.NEW_CREDIT_CARD_ID
 * and labelled with the localized credit card string. Unlike the other item classes, neither
 * constructor assigns methodType.
 */
package com.belbetia.belbetia_app.model.payment.items;

import android.os.Parcel;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.interfaces.SelectionPaymentItem;
import com.belbetia.belbetia_app.utils.PaymentHelper;
import com.belbetia.belbetia_service.system.SystemService;

public class NewCreditCardItem extends PaymentItem implements SelectionPaymentItem {
    public static final Creator<NewCreditCardItem> CREATOR = new Creator<NewCreditCardItem>() {
        @Override
        public NewCreditCardItem createFromParcel(Parcel in) {
            return new NewCreditCardItem(in);
        }

        @Override
        public NewCreditCardItem[] newArray(int size) {
            return new NewCreditCardItem[size];
        }
    };

    public static Creator<NewCreditCardItem> getCreator() {
        return CREATOR;
    }

    public NewCreditCardItem(Parcel in) {
        // Only the base fields are restored; methodType comes from the parcel's type string if one
        // was written.
        super(in);
    }

    public NewCreditCardItem() {
        // The NEW_CREDIT_CARD_ID constant serves as both the id and the icon lookup key; the
        // description is null.
        super(PaymentHelper.NEW_CREDIT_CARD_ID, PaymentHelper.getPaymentMethodIcon(PaymentHelper.NEW_CREDIT_CARD_ID), SystemService.getInstance().getString(R.string.credit_card));
    }
}
