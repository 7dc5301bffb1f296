/*
 * Connects a DateRangePickerView to views found under a source view: it fills six of the view's
 * fields and sets click listeners that call onPickerButtonsClick for approve and cancel and
 * onBackgroundClick for the background. The three clicked views are kept so unbind can detach
 * their listeners. unbind clears all of these and can succeed only once.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class DateRangePickerView_ViewBinding implements Unbinder {
  private DateRangePickerView target;

  private View view2131296339;

  private View view2131296425;

  private View view2131296885;

  @UiThread
  public DateRangePickerView_ViewBinding(DateRangePickerView target) {
    // The target view itself is the root searched for the bound ids.
    this(target, target);
  }

  @UiThread
  public DateRangePickerView_ViewBinding(final DateRangePickerView target, View source) {
    this.target = target;

    View view;
    target.tabHost = Utils.findRequiredViewAsType(source, R.id.tabHost, "field 'tabHost'", TabHost.class);
    target.durationValue = Utils.findRequiredViewAsType(source, R.id.duration_value, "field 'durationValue'", TextView.class);
    target.startTimePicker = Utils.findRequiredViewAsType(source, R.id.start_time_picker, "field 'startTimePicker'", DateTimePicker.class);
    target.endTimePicker = Utils.findRequiredViewAsType(source, R.id.end_time_picker, "field 'endTimePicker'", DateTimePicker.class);
    // approve_button is needed both as a field and as a click source, so it is found once and then
    // cast for the field.
    view = Utils.findRequiredView(source, R.id.approve_button, "field 'approveButton' and method 'onPickerButtonsClick'");
    target.approveButton = Utils.castView(view, R.id.approve_button, "field 'approveButton'", Button.class);
    view2131296339 = view;
    // The debouncing listener suppresses repeated clicks arriving in quick succession before
    // forwarding to the view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPickerButtonsClick(p0);
      }
    });
    target.dateRangePickerContainer = Utils.findRequiredViewAsType(source, R.id.date_range_picker_container, "field 'dateRangePickerContainer'", RelativeLayout.class);
    // Cancel shares onPickerButtonsClick with approve; that method tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.cancel_button, "method 'onPickerButtonsClick'");
    view2131296425 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPickerButtonsClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.picker_background, "method 'onBackgroundClick'");
    view2131296885 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackgroundClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DateRangePickerView target = this.target;
    // Clearing target first makes a second unbind fail here with IllegalStateException instead of
    // reaching the already nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabHost = null;
    target.durationValue = null;
    target.startTimePicker = null;
    target.endTimePicker = null;
    target.approveButton = null;
    target.dateRangePickerContainer = null;

    view2131296339.setOnClickListener(null);
    view2131296339 = null;
    view2131296425.setOnClickListener(null);
    view2131296425 = null;
    view2131296885.setOnClickListener(null);
    view2131296885 = null;
  }
}
