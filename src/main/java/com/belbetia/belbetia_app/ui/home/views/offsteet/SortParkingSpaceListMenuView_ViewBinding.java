/*
 * Finds the three tab containers and three tab labels of a SortParkingSpaceListMenuView under a
 * root view and stores them in its fields. On unbind it sets the same six fields back to null.
 */
package com.belbetia.belbetia_app.ui.home.views.offsteet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class SortParkingSpaceListMenuView_ViewBinding implements Unbinder {
    private SortParkingSpaceListMenuView target;

    @UiThread
    public SortParkingSpaceListMenuView_ViewBinding(SortParkingSpaceListMenuView target) {
        // The target serves as its own search root.
        this(target, target);
    }

    @UiThread
    public SortParkingSpaceListMenuView_ViewBinding(SortParkingSpaceListMenuView target, View source) {
        this.target = target;

        // Each required lookup throws an IllegalStateException naming the field if the id is
        // absent or the view is of another type.
        target.distanceTxt = Utils.findRequiredViewAsType(source, R.id.distance_txt, "field 'distanceTxt'", TextView.class);
        target.distanceTab = Utils.findRequiredViewAsType(source, R.id.distance_tab, "field 'distanceTab'", RelativeLayout.class);
        target.priceTxt = Utils.findRequiredViewAsType(source, R.id.price_txt, "field 'priceTxt'", TextView.class);
        target.priceTab = Utils.findRequiredViewAsType(source, R.id.price_tab, "field 'priceTab'", RelativeLayout.class);
        target.availabilityTxt = Utils.findRequiredViewAsType(source, R.id.availability_txt, "field 'availabilityTxt'", TextView.class);
        target.availabilityTab = Utils.findRequiredViewAsType(source, R.id.availability_tab, "field 'availabilityTab'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SortParkingSpaceListMenuView target = this.target;
        // A second unbind is rejected; the held target doubles as the flag for live bindings.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // From here on the menu's tab fields read as null, while its coloring and listener setup
        // need them still bound.
        target.distanceTxt = null;
        target.distanceTab = null;
        target.priceTxt = null;
        target.priceTab = null;
        target.availabilityTxt = null;
        target.availabilityTab = null;
    }
}
