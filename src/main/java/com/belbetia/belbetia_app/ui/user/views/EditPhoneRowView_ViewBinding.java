/*
 * Connects EditPhoneRowView's single inner EditRowView to a view hierarchy and clears it again on
 * unbind. The view itself is the default hierarchy searched, and unbinding twice throws because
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

public class EditPhoneRowView_ViewBinding implements Unbinder
{
    private EditPhoneRowView target;

    @UiThread
    public EditPhoneRowView_ViewBinding(EditPhoneRowView target) {
        this(target, target);
    }

    @UiThread
    public EditPhoneRowView_ViewBinding(EditPhoneRowView target, View source) {
        this.target = target;

        // Throws, naming the field, if add_phone_row is missing or is not an EditRowView.
        target.addPhoneRow = Utils.findRequiredViewAsType(source, R.id.add_phone_row, "field 'addPhoneRow'", EditRowView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // target is nulled on the first unbind, so a second call fails here.
        if(this.target == null) throw new IllegalStateException("Bindings already cleared.");

        EditPhoneRowView target = this.target;
        this.target = null;

        target.addPhoneRow = null;
    }
}
