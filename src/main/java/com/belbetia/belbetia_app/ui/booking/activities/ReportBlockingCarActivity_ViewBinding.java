/*
 * Fills the activity's six view fields by looking up each id under a root view, failing if a view
 * is missing or of the wrong type. Unbind sets all the fields back to null.
 */
package com.belbetia.belbetia_app.ui.booking.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.PermissionPopupView;

public class ReportBlockingCarActivity_ViewBinding implements Unbinder {
  private ReportBlockingCarActivity target;

  @UiThread
  public ReportBlockingCarActivity_ViewBinding(ReportBlockingCarActivity target) {
    // With no root given, the window's decor view is searched, so the layout must already be set,
    // as onCreate does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportBlockingCarActivity_ViewBinding(ReportBlockingCarActivity target, View source) {
    this.target = target;

    target.licencePlateEditText = Utils.findRequiredViewAsType(source, R.id.licence_plate_edit_text, "field 'licencePlateEditText'", EditText.class);
    target.commentEditText = Utils.findRequiredViewAsType(source, R.id.comment_edit_text, "field 'commentEditText'", EditText.class);
    target.previewImageView = Utils.findRequiredViewAsType(source, R.id.preview_image_view, "field 'previewImageView'", ImageView.class);
    target.addPhotoButton = Utils.findRequiredViewAsType(source, R.id.add_photo_button, "field 'addPhotoButton'", Button.class);
    target.reportButton = Utils.findRequiredViewAsType(source, R.id.report_button, "field 'reportButton'", Button.class);
    target.permissionPopup = Utils.findRequiredViewAsType(source, R.id.permission_popup, "field 'permissionPopup'", PermissionPopupView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportBlockingCarActivity target = this.target;
    // A second unbind throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference before nulling the fields, so it no longer holds the
    // activity after unbind.
    this.target = null;

    target.licencePlateEditText = null;
    target.commentEditText = null;
    target.previewImageView = null;
    target.addPhotoButton = null;
    target.reportButton = null;
    target.permissionPopup = null;
  }
}
