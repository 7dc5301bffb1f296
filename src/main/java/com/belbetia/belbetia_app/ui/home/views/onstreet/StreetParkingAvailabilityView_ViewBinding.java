/*
 * Stores the availability TextView of a StreetParkingAvailabilityView, found by id under a root
 * view, and clears it on unbind.
 */
package com.belbetia.belbetia_app.ui.home.views.onstreet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class StreetParkingAvailabilityView_ViewBinding implements Unbinder {
    private StreetParkingAvailabilityView target;

    @UiThread
    public StreetParkingAvailabilityView_ViewBinding(StreetParkingAvailabilityView target) {
        this(target, target);
    }

    @UiThread
    public StreetParkingAvailabilityView_ViewBinding(StreetParkingAvailabilityView target, View source) {
        this.target = target;

        // The required lookup throws an IllegalStateException naming the field when the id is
        // missing or the view is not a TextView.
        target.availabilityTxt = Utils.findRequiredViewAsType(source, R.id.availability_date_time_txt, "field 'availabilityTxt'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StreetParkingAvailabilityView target = this.target;
        // A repeated unbind throws, because the target reference was already dropped.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.availabilityTxt = null;
    }
}
