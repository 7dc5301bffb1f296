/*
 * Butter Knife binding for CreditsSelectionPopup: the constructor looks up the list view and the
 * toolbar by id in the source view and assigns them to the popup's public fields, and unbind()
 * clears those fields again.
 */
package com.belbetia.belbetia_app.ui.payment.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class CreditsSelectionPopup_ViewBinding implements Unbinder {
    private CreditsSelectionPopup target;

    @UiThread
    public CreditsSelectionPopup_ViewBinding(CreditsSelectionPopup target) {
        // The popup itself is the root view searched for the ids.
        this(target, target);
    }

    @UiThread
    public CreditsSelectionPopup_ViewBinding(CreditsSelectionPopup target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when no view with the id can be found under source, so the
        // layout must contain both ids.
        target.listView = Utils.findRequiredViewAsType(source, R.id.credits_list, "field 'listView'", ListView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CreditsSelectionPopup target = this.target;
        // A second unbind() call fails because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
        target.toolbar = null;
    }
}
