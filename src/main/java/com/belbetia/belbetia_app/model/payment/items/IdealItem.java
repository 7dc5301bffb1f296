/*
 * A fixed, third-party "ideal" payment option that needs no saved method. The no-arg constructor
 * fills in a constant id and icon key and a localized label, and the Parcel constructor restores
 * one after transfer; both paths set the item type to IDEAL.
 */
package com.belbetia.belbetia_app.model.payment.items;

import android.os.Parcel;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.interfaces.SelectionPaymentItem;
import com.belbetia.belbetia_app.interfaces.ThirdPartyPaymentItem;
import com.belbetia.belbetia_app.utils.PaymentHelper;
import com.belbetia.belbetia_service.system.SystemService;

public class IdealItem extends PaymentItem implements ThirdPartyPaymentItem, SelectionPaymentItem {
    public static final Creator<IdealItem> CREATOR = new Creator<IdealItem>() {
        @Override
        public IdealItem createFromParcel(Parcel in) {
            return new IdealItem(in);
        }

        @Override
        public IdealItem[] newArray(int size) {
            return new IdealItem[size];
        }
    };

    /**
     * Static accessor to the same CREATOR instance that the Android framework looks up by field
     * name.
     */
    public static Creator<IdealItem> getCreator() {
        return CREATOR;
    }

    public IdealItem(Parcel in) {
        super(in);
        methodType = ItemType.IDEAL;
    }

    public IdealItem() {
        // Uses the three-argument base constructor, so the description stays null; "ideal" is both
        // the id and the icon lookup key.
        super("ideal",PaymentHelper.getPaymentMethodIcon("ideal"), SystemService.getInstance().getString(R.string.ideal));
        methodType = ItemType.IDEAL;
    }
}
