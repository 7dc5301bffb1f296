/*
 * Connects AddVehicleDialog's views to a view hierarchy. The plate input and its layout and the
 * make-and-model input and its layout are required lookups; the subtitle is optional. unbind()
 * nulls all five fields, then lets the base binding release its own views.
 */
package com.belbetia.belbetia_app.ui.user.views;

import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog_ViewBinding;

public class AddVehicleDialog_ViewBinding extends BaseAddDialog_ViewBinding
{
    private AddVehicleDialog target;

    @UiThread
    public AddVehicleDialog_ViewBinding(AddVehicleDialog target) {
        // The dialog itself is the hierarchy searched.
        this(target, target);
    }

    @UiThread
    public AddVehicleDialog_ViewBinding(AddVehicleDialog target, View source) {
        super(target, source);

        this.target = target;

        // Each required lookup throws, naming the field, if its id is missing or the view has
        // another type.
        target.licensePlateInput = Utils.findRequiredViewAsType(source, R.id.input_license_plate, "field 'licensePlateInput'", AppCompatEditText.class);
        target.licensePlateInputLayout = Utils.findRequiredViewAsType(source, R.id.input_license_plate_layout, "field 'licensePlateInputLayout'", TextInputLayout.class);
        target.modelInput = Utils.findRequiredViewAsType(source, R.id.input_mark_and_model, "field 'modelInput'", EditText.class);
        target.modelInputLayout = Utils.findRequiredViewAsType(source, R.id.input_mark_and_model_layout, "field 'modelInputLayout'", TextInputLayout.class);
        // An optional lookup leaves the field null instead of failing, which is why the dialog
        // null-checks subtitle.
        target.subtitle = Utils.findOptionalViewAsType(source, R.id.add_vehicle_subtitle, "field 'subtitle'", TextView.class);
    }

    @Override
    public void unbind() {
        // target is nulled on the first unbind, so a second call fails here.
        if(this.target == null) throw new IllegalStateException("Bindings already cleared.");

        AddVehicleDialog target = this.target;
        this.target = null;

        target.licensePlateInput = null;
        target.licensePlateInputLayout = null;
        target.modelInput = null;
        target.modelInputLayout = null;
        target.subtitle = null;

        // The base binding is released last, after this class's fields are cleared.
        super.unbind();
    }
}
