/*
 * Connects CurrentBookingView's three public view fields to the views with the matching ids inside
 * a source view. Each lookup fails with an exception naming the field if the id is missing or, for
 * the two TextViews, the view has another type. unbind clears the fields and its own reference,
 * and a second unbind throws.
 */
package com.belbetia.belbetia_app.ui.home.views.offsteet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class CurrentBookingView_ViewBinding
        implements Unbinder {
    private CurrentBookingView target;

    @UiThread
    public CurrentBookingView_ViewBinding(CurrentBookingView target) {
        // Uses the target view itself as the place to search for its child views.
        this(target, target);
    }

    @UiThread
    public CurrentBookingView_ViewBinding(CurrentBookingView target, View source) {
        this.target = target;

        target.timerText = Utils.findRequiredViewAsType(source, R.id.timer_text, "field 'timerText'",
                TextView.class
        );
        target.currentBookingButton = Utils.findRequiredView(source, R.id.current_booking_btn,
                "field 'currentBookingButton'"
        );
        target.smallButton = Utils.findRequiredViewAsType(source, R.id.small_button, "field 'smallButton'",
                TextView.class
        );
    }

    @Override
    @CallSuper
    public void unbind() {
        CurrentBookingView target = this.target;
        // The cleared reference marks the binding as already released, so unbind runs only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.timerText = null;
        target.currentBookingButton = null;
        target.smallButton = null;
    }
}
