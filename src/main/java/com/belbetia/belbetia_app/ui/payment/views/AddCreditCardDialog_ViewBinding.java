/*
 * Adds the card widget to the base dialog's bindings. The base constructor binds the shared fields
 * first, and then the widget is found by id and cast. unbind() clears the widget and then
 * delegates to the base, throwing if the bindings were already cleared.
 */
package com.belbetia.belbetia_app.ui.payment.views;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog_ViewBinding;
import com.stripe.android.view.CardMultilineWidget;

public class AddCreditCardDialog_ViewBinding extends BaseAddDialog_ViewBinding {
    private AddCreditCardDialog target;

    @UiThread
    public AddCreditCardDialog_ViewBinding(AddCreditCardDialog target) {
        this(target, target);
    }

    @UiThread
    public AddCreditCardDialog_ViewBinding(AddCreditCardDialog target, View source) {
        super(target, source);

        this.target = target;

        target.inputCreditCardWidget = Utils.findRequiredViewAsType(source, R.id.input_credit_card_widget, "field 'inputCreditCardWidget'", CardMultilineWidget.class);
    }

    @Override
    public void unbind() {
        AddCreditCardDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.inputCreditCardWidget = null;

        super.unbind();
    }
}
