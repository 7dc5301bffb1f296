/*
 * Binds the counter label and the zone label of a CurrentOnstreetBookingView from a root view into
 * its fields, and clears both on unbind.
 */
package com.belbetia.belbetia_app.ui.home.views.onstreet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class CurrentOnstreetBookingView_ViewBinding implements Unbinder {
    private CurrentOnstreetBookingView target;

    @UiThread
    public CurrentOnstreetBookingView_ViewBinding(CurrentOnstreetBookingView target) {
        this(target, target);
    }

    @UiThread
    public CurrentOnstreetBookingView_ViewBinding(CurrentOnstreetBookingView target, View source) {
        this.target = target;

        // Throws an IllegalStateException naming the field if the layout lacks the id or the view
        // there is not a TextView.
        target.timerText = Utils.findRequiredViewAsType(source, R.id.counter_text, "field 'timerText'", TextView.class);
        target.zoneInfo = Utils.findRequiredViewAsType(source, R.id.zone_info, "field 'zoneInfo'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CurrentOnstreetBookingView target = this.target;
        // Only the first unbind passes; a null target marks the bindings as cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.timerText = null;
        target.zoneInfo = null;
    }
}
