/*
 * Connects EditVehiclesRowView's single inner EditRowView to a view hierarchy and clears it again
 * on unbind. The view itself is the default hierarchy searched, and unbinding twice throws because
 * the first call drops the target.
 */
package com.belbetia.belbetia_app.ui.user.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.EditRowView;

public class EditVehiclesRowView_ViewBinding implements Unbinder
{
    private EditVehiclesRowView target;

    @UiThread
    public EditVehiclesRowView_ViewBinding(EditVehiclesRowView target) {
        this(target, target);
    }

    @UiThread
    public EditVehiclesRowView_ViewBinding(EditVehiclesRowView target, View source) {
        this.target = target;

        // Throws, naming the field, if add_car_row is missing or is not an EditRowView.
        target.addCarRow = Utils.findRequiredViewAsType(source, R.id.add_car_row, "field 'addCarRow'", EditRowView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // target is nulled on the first unbind, so a second call fails here.
        if(this.target == null) throw new IllegalStateException("Bindings already cleared.");

        EditVehiclesRowView target = this.target;
        this.target = null;

        target.addCarRow = null;
    }
}
