/*
 * Butter Knife binding for EditPaymentRowView: the constructor finds the payment method row by id
 * and assigns it to row, and unbind() clears it.
 */
package com.belbetia.belbetia_app.ui.payment.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.EditRowView;

/** @noinspection All*/
public class EditPaymentRowView_ViewBinding implements Unbinder {
    private EditPaymentRowView target;

    @UiThread
    public EditPaymentRowView_ViewBinding(EditPaymentRowView target) {
        // The view itself is used as the root searched for the id.
        this(target, target);
    }

    @UiThread
    public EditPaymentRowView_ViewBinding(EditPaymentRowView target, View source) {
        this.target = target;

        // Throws when the id is not found under source.
        target.row = Utils.findRequiredViewAsType(source, R.id.payment_method_row, "field 'row'", com.belbetia.belbetia_app.ui.common.views.EditRowView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EditPaymentRowView target = this.target;
        // Unbinding twice fails because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.row = null;
    }
}
