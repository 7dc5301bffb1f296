/*
 * Butter Knife binding for CreditsStatusPopup: the constructor finds the toolbar and the status
 * text view by id and assigns them to the popup's public fields, and unbind() nulls them.
 */
package com.belbetia.belbetia_app.ui.payment.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class CreditsStatusPopup_ViewBinding implements Unbinder {
    private CreditsStatusPopup target;

    @UiThread
    public CreditsStatusPopup_ViewBinding(CreditsStatusPopup target) {
        // The popup itself is used as the root view searched for the ids.
        this(target, target);
    }

    @UiThread
    public CreditsStatusPopup_ViewBinding(CreditsStatusPopup target, View source) {
        this.target = target;

        // Throws when either id is not found under source, so the layout must provide both.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
        target.creditsStatus = Utils.findRequiredViewAsType(source, R.id.credits_status, "field 'creditsStatus'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CreditsStatusPopup target = this.target;
        // Unbinding twice fails because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.creditsStatus = null;
    }
}
