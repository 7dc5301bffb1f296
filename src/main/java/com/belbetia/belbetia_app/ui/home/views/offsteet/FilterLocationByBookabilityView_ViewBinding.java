/*
 * Connects FilterLocationByBookabilityView's two Switch fields and two RelativeLayout rows to the
 * views with the matching ids inside a source view. Each lookup throws, naming the field, if the
 * id is absent or the view has another type. unbind clears all four fields and its own reference,
 * and a second unbind throws.
 */
package com.belbetia.belbetia_app.ui.home.views.offsteet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.rey.material.widget.Switch;

public class FilterLocationByBookabilityView_ViewBinding
        implements Unbinder {
    private FilterLocationByBookabilityView target;

    @UiThread
    public FilterLocationByBookabilityView_ViewBinding(FilterLocationByBookabilityView target) {
        // Uses the target itself as the view to search for its children.
        this(target, target);
    }

    @UiThread
    public FilterLocationByBookabilityView_ViewBinding(FilterLocationByBookabilityView target, View source) {
        this.target = target;

        // Requires the rey material Switch class, not the platform Switch, matching the field's
        // declared type.
        target.notAvailableSwitch = Utils.findRequiredViewAsType(source, R.id.not_available_parking_spaces_switch,
                "field 'notAvailableSwitch'", Switch.class
        );
        target.notBookableSwitch = Utils.findRequiredViewAsType(source, R.id.not_bookable_parking_spaces_switch,
                "field 'notBookableSwitch'", Switch.class
        );
        target.notAvailableEntry = Utils.findRequiredViewAsType(source, R.id.not_available_entry,
                "field 'notAvailableEntry'", RelativeLayout.class
        );
        target.notBookableEntry = Utils.findRequiredViewAsType(source, R.id.not_bookable_entry,
                "field 'notBookableEntry'", RelativeLayout.class
        );
    }

    @Override
    @CallSuper
    public void unbind() {
        FilterLocationByBookabilityView target = this.target;
        // A null target marks bindings as already cleared, so this runs once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.notAvailableSwitch = null;
        target.notBookableSwitch = null;
        target.notAvailableEntry = null;
        target.notBookableEntry = null;
    }
}
