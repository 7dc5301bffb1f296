/*
 * Connects AdditionalRequirementsActivity's annotated fields and its click handler to views in a
 * layout, using the ButterKnife binding pattern. The constructor looks up each required view by id
 * inside source, which is the window's decor view when only the activity is given, and assigns it
 * to the matching public field. It also routes clicks on the check-out layout through a
 * DebouncingOnClickListener to onReserveClick. unbind reverses this by nulling the fields and the
 * listener. A second unbind throws, because target is cleared on the first call.
 */
package com.belbetia.belbetia_app.ui.booking.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.booking.views.RequiredFieldsView;

public class AdditionalRequirementsActivity_ViewBinding implements Unbinder {
  private AdditionalRequirementsActivity target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View checkOutButtonLayout;

  @UiThread
  public AdditionalRequirementsActivity_ViewBinding(AdditionalRequirementsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AdditionalRequirementsActivity_ViewBinding(final AdditionalRequirementsActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the given field description if the id is missing or the
    // view has another type.
    target.providerImage = Utils.findRequiredViewAsType(source, R.id.provider_image, "field 'providerImage'", ImageView.class);
    target.providerHeader = Utils.findRequiredViewAsType(source, R.id.provider_header, "field 'providerHeader'", TextView.class);
    target.requiredFieldsView = Utils.findRequiredViewAsType(source, R.id.required_fields, "field 'requiredFieldsView'", RequiredFieldsView.class);
    target.fieldLayout = Utils.findRequiredViewAsType(source, R.id.additional_fields_layout, "field 'fieldLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.check_out_button_layout, "method 'onReserveClick'");
    checkOutButtonLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReserveClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AdditionalRequirementsActivity target = this.target;
    // target doubles as the "still bound" flag, so unbind works only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.providerImage = null;
    target.providerHeader = null;
    target.requiredFieldsView = null;
    target.fieldLayout = null;

    checkOutButtonLayout.setOnClickListener(null);
    checkOutButtonLayout = null;
  }
}
