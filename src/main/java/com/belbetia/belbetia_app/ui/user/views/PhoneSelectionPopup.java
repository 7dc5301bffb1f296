/*
 * Lets the user pick a phone from a list inside BaseSelectionPopup, supplying the list view, a
 * PhoneListAdapter, an add-phone dialog and a delete confirmation message to the base class. init
 * sets a default title when none was given, runs the base setup, then styles the toolbar. When the
 * add dialog closes, the dismiss listener selects a newly saved phone, reinitialises to show the
 * updated list and hides the popup.
 */
package com.belbetia.belbetia_app.ui.user.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.ListView;

import butterknife.BindView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.ui.common.adapters.BaseSelectionAdapter;
import com.belbetia.belbetia_app.ui.common.interfaces.OnAddDialogDismissListener;
import com.belbetia.belbetia_app.ui.common.interfaces.OnItemActionListener;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog;
import com.belbetia.belbetia_app.ui.common.views.BaseSelectionPopup;
import com.belbetia.belbetia_app.ui.user.adapters.PhoneListAdapter;
import com.belbetia.belbetia_app.utils.APIChecker;

import java.util.List;

public class PhoneSelectionPopup extends BaseSelectionPopup<Phone> {

  /**
   * Created in setupAdapter and returned by getAdapter; null until setupAdapter has run.
   */
  private PhoneListAdapter adapter;
  /**
   * Boxed so that null can mean no title chosen yet; init replaces null with booking_phone_number.
   */
  private Integer title;

  @BindView(R.id.phone_list)
  public ListView phoneList;
  @BindView(R.id.tool_bar)
  public Toolbar toolbar;

  public PhoneSelectionPopup(@NonNull Context context) {
    super(context);
  }

  public PhoneSelectionPopup(Context context, Fragment fragment) {
    super(context, fragment);
  }

  public PhoneSelectionPopup(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public PhoneSelectionPopup(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public PhoneSelectionPopup(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public PhoneSelectionPopup setTitle(@StringRes int title){
    this.title = title;
    // Applies the title to the toolbar at once, so toolbar must be bound before this is called.
    this.toolbar.setTitle(title);
    return this;
  }

  @Override
  protected PhoneSelectionPopup init() {
    // Only fills in the default when nothing was set, so a title from setTitle survives each later
    // init.
    if (title == null){ title = R.string.booking_phone_number; }

    super.init();
    // Toolbar styling runs on every init, including the reinit from the dismiss listener.
    customiseToolbar();
    return PhoneSelectionPopup.this;
  }

  @Override
  protected void setupAdapter(List<Phone> items, OnItemActionListener<Phone> onItemActionListener) {
    adapter = new PhoneListAdapter(getContext(), items, onItemActionListener);
  }

  @Override
  protected BaseSelectionAdapter<Phone> getAdapter() {
    return adapter;
  }

  @Override
  protected ListView getListView() {
    return phoneList;
  }

  @Override
  protected BaseAddDialog getAddDialog() {
    AddPhoneNumberDialog addPhoneDialog = new AddPhoneNumberDialog(getContext());
    // In quick-add mode the dialog uses the add_phone_number_input layout on a pale grey
    // background with a cancel icon.
    if (isQuickAddMode()){
      addPhoneDialog.setLayout(R.layout.add_phone_number_input).setDialogBackgroundColor(R.color.pale_grey).setCancelIcon(R.drawable.ic_cancel);
    }
    // The dialog's action title reuses this popup's title, so both show the same string.
    return addPhoneDialog.prepare()
        .setExternalSaveHandlerUsage(true)
        .setForwardActionString(R.string.done)
        .setActionTitleString(title);
  }

  @Override
  protected boolean useDeleteDialog() {
    return true;
  }

  @Override
  protected String getDeleteDialogMessage() {
    return getContext().getString(R.string.delete_phone_confirmation);
  }

  @Override
  protected OnAddDialogDismissListener getDismissListener() {
    return (success, item) -> {

      // Only a successful dismiss that carries an item selects it; a cancelled or empty result
      // selects nothing.
      if (success && item != null) {
        fireOnSelected((Phone) item);
      }

      // Runs on every dismiss, successful or not, and before hide, so the list is refreshed either
      // way.
      init(); // we reinit to reflect changes
      if (success&&item != null) {hide();}

      // Hands the success flag back unchanged.
      return success;
    };
  }

  private void customiseToolbar(){
    // Styling is skipped while toolbar is not bound.
    if (toolbar == null) { return; }

    toolbar.setTitle(title);
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
    toolbar.setFitsSystemWindows(true);
    // The back arrow closes the popup.
    toolbar.setNavigationOnClickListener(event-> { hide(); });
    setShadowForToolbar(8.0F);
  }

  @TargetApi(17)
  private void setShadowForToolbar(float amount){
    // Elevation exists only from API 21 on, so older devices get no toolbar shadow.
    if (APIChecker.isAPI21()){
      toolbar.setElevation(amount);
    }
  }

  private void resetList() { phoneList.setAdapter(null); }

  @Override
  public int getLayout() {
    return R.layout.phone_selection_view;
  }
}
