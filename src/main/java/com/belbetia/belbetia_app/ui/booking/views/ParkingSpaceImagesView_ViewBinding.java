/*
 * Assigns the three view fields of ParkingSpaceImagesView from a source view and clears them again
 * on unbind.
 */
package com.belbetia.belbetia_app.ui.booking.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.viewpagerindicator.CirclePageIndicator;

public class ParkingSpaceImagesView_ViewBinding implements Unbinder {
    private ParkingSpaceImagesView target;

    @UiThread
    public ParkingSpaceImagesView_ViewBinding(ParkingSpaceImagesView target) {
        this(target, target);
    }

    @UiThread
    public ParkingSpaceImagesView_ViewBinding(ParkingSpaceImagesView target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field when its ID is missing or the view
        // has another type, so the layout must contain all three.
        target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CirclePageIndicator.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.placeHolder = Utils.findRequiredViewAsType(source, R.id.placeholder, "field 'placeHolder'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ParkingSpaceImagesView target = this.target;
        // A second unbind throws rather than doing nothing; the fields are nulled so the view's
        // children are no longer referenced through it.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.indicator = null;
        target.viewPager = null;
        target.placeHolder = null;
    }
}
