/*
 * Binds ChooseCountryActivity's two view fields by id from a source view and clears them again on
 * unbind. The one-argument constructor uses the activity window's decor view as the source.
 * findRequiredViewAsType looks up each id and casts the result to the field's type.
 */
package com.belbetia.belbetia_app.ui.user.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class ChooseCountryActivity_ViewBinding implements Unbinder {
    private ChooseCountryActivity target;

    @UiThread
    public ChooseCountryActivity_ViewBinding(ChooseCountryActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChooseCountryActivity_ViewBinding(ChooseCountryActivity target, View source) {
        this.target = target;

        target.chooseButton = Utils.findRequiredViewAsType(source, R.id.choose_button, "field 'chooseButton'", Button.class);
        target.countryWrapper = Utils.findRequiredViewAsType(source, R.id.countries, "field 'countryWrapper'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChooseCountryActivity target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.chooseButton = null;
        target.countryWrapper = null;
    }
}
