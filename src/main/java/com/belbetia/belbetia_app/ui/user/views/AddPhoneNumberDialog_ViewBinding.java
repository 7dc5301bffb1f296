/*
 * Connects AddPhoneNumberDialog's phone input to a view hierarchy. It finds the required
 * input_phone view, casts it into the dialog's input field, and forwards that view's focus changes
 * to onFocusChanged. unbind() clears the field and the listener, then lets the base binding
 * release its own views.
 */
package com.belbetia.belbetia_app.ui.user.views;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog_ViewBinding;
import com.rengwuxian.materialedittext.MaterialEditText;

public class AddPhoneNumberDialog_ViewBinding extends BaseAddDialog_ViewBinding
{
    private AddPhoneNumberDialog target;
    private View inputPhoneView;

    @UiThread
    public AddPhoneNumberDialog_ViewBinding(AddPhoneNumberDialog target) {
        // The dialog itself is the hierarchy searched for the input.
        this(target, target);
    }

    @UiThread
    public AddPhoneNumberDialog_ViewBinding(final AddPhoneNumberDialog target, View source) {
        super(target, source);

        this.target = target;

        // Throws if input_phone is absent, and the description names the field and method in that
        // error.
        View view = Utils.findRequiredView(source, R.id.input_phone, "field 'input' and method 'onFocusChanged'");
        target.input = Utils.castView(view, R.id.input_phone, "field 'input'", MaterialEditText.class);
        this.inputPhoneView = view;

        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View p0, boolean p1) {
                target.onFocusChanged(p0, p1);
            }
        });
    }

    @Override
    public void unbind() {
        // target is nulled on the first unbind, so a second call fails here.
        if(this.target == null) throw new IllegalStateException("Bindings already cleared.");

        AddPhoneNumberDialog target = this.target;
        this.target = null;

        target.input = null;
        // The listener is removed so the released view no longer calls back into the dialog.
        this.inputPhoneView.setOnFocusChangeListener(null);
        this.inputPhoneView = null;

        super.unbind();
    }
}
