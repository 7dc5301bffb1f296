/*
 * Connects DateTimeEntryView's six text fields to the views with the same ids and routes clicks on
 * the from and until layouts to the view's onClick. Clicks go through a DebouncingOnClickListener,
 * which drops a second click arriving while the first is still being handled. The two layout views
 * are kept so unbind can remove their listeners. unbind clears every field and listener and throws
 * if called twice.
 */
package com.belbetia.belbetia_app.ui.home.views.offsteet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class DateTimeEntryView_ViewBinding
        implements Unbinder {
    private DateTimeEntryView target;

    /**
     * Kept only so unbind can detach the click listener it set on this layout.
     */
    private View fromLayoutView;
    private View untilLayoutView;

    @UiThread
    public DateTimeEntryView_ViewBinding(DateTimeEntryView target) {
        this(target, target);
    }

    @UiThread
    public DateTimeEntryView_ViewBinding(final DateTimeEntryView target, View source) {
        this.target = target;

        View view;
        target.fromDate = Utils.findRequiredViewAsType(source, R.id.from_date, "field 'fromDate'", TextView.class);
        target.fromTime = Utils.findRequiredViewAsType(source, R.id.from_time, "field 'fromTime'", TextView.class);
        target.untilDate = Utils.findRequiredViewAsType(source, R.id.until_date, "field 'untilDate'", TextView.class);
        target.untilTime = Utils.findRequiredViewAsType(source, R.id.until_time, "field 'untilTime'", TextView.class);
        target.from = Utils.findRequiredViewAsType(source, R.id.from, "field 'from'", TextView.class);
        target.until = Utils.findRequiredViewAsType(source, R.id.until, "field 'until'", TextView.class);
        // The description names the method, so a missing layout is reported as the onClick binding
        // failing.
        view = Utils.findRequiredView(source, R.id.from_layout, "method 'onClick'");
        fromLayoutView = view;
        // Forwards the clicked view unchanged, so onClick can switch on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.until_layout, "method 'onClick'");
        untilLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DateTimeEntryView target = this.target;
        // A null target means bindings were already cleared, so this unbinds only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fromDate = null;
        target.fromTime = null;
        target.untilDate = null;
        target.untilTime = null;
        target.from = null;
        target.until = null;

        // Removing the listeners stops later clicks from calling into a view whose fields are now
        // null.
        fromLayoutView.setOnClickListener(null);
        fromLayoutView = null;
        untilLayoutView.setOnClickListener(null);
        untilLayoutView = null;
    }
}
