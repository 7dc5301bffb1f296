/*
 * Connects FilterFloatingActionButton's badge text field to the TextView with the matching id
 * inside a source view. The lookup throws if the id is absent or the view is not a TextView.
 * unbind clears the field and its own reference, and a second unbind throws.
 */
package com.belbetia.belbetia_app.ui.home.views.offsteet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class FilterFloatingActionButton_ViewBinding
        implements Unbinder {
    private FilterFloatingActionButton target;

    @UiThread
    public FilterFloatingActionButton_ViewBinding(FilterFloatingActionButton target) {
        // Searches the button itself; the button's own setup binds against its detached badge view
        // instead.
        this(target, target);
    }

    @UiThread
    public FilterFloatingActionButton_ViewBinding(FilterFloatingActionButton target, View source) {
        this.target = target;

        target.notificationNumberField = Utils.findRequiredViewAsType(source, R.id.notification_number_txt,
                "field 'notificationNumberField'", TextView.class
        );
    }

    @Override
    @CallSuper
    public void unbind() {
        FilterFloatingActionButton target = this.target;
        // Guards against releasing the same binding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.notificationNumberField = null;
    }
}
