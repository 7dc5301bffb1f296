/*
 * Finds every view the account screen uses in the given tree and assigns each to the matching
 * AccountActivity field. It also sets focus listeners on the first-name, last-name and email
 * inputs so that focus changes reach onFocusChanged. unbind nulls the activity's fields, then
 * detaches those listeners; a second unbind call throws because target is already null.
 */
package com.belbetia.belbetia_app.ui.user.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.user.views.SetDefaultPhoneView;
import com.belbetia.belbetia_app.ui.user.views.SetDefaultVehicleView;

public class AccountActivity_ViewBinding implements Unbinder {
  private AccountActivity target;

  /**
   * Kept apart from the activity's fields because those are nulled first in unbind, while these
   * are still needed to remove the listeners.
   */
  private View firstNameFocusView;
  private View lastNameFocusView;
  private View emailFocusView;

  @UiThread
  public AccountActivity_ViewBinding(AccountActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountActivity_ViewBinding(AccountActivity target, View source) {
    this.target = target;

    View view;
    target.phoneNumbersView = Utils.findRequiredViewAsType(source, R.id.phone_numbers_layout, "field 'phoneNumbersView'", SetDefaultPhoneView.class);
    target.carsView = Utils.findRequiredViewAsType(source, R.id.cars_layout, "field 'carsView'", SetDefaultVehicleView.class);
    target.changePass = Utils.findRequiredViewAsType(source, R.id.change_pass, "field 'changePass'", TextView.class);
    target.male = Utils.findRequiredViewAsType(source, R.id.male, "field 'male'", RadioButton.class);
    target.female = Utils.findRequiredViewAsType(source, R.id.female, "field 'female'", RadioButton.class);
    target.gender = Utils.findRequiredViewAsType(source, R.id.gender, "field 'gender'", RadioGroup.class);
    // The lookup is split into findRequiredView and castView so the raw View can be stored for
    // unbind and also given a listener. If the id is missing, the message names both the field and
    // the method.
    view = Utils.findRequiredView(source, R.id.txt_first_name, "field 'firstNameInput' and method 'onFocusChanged'");
    target.firstNameInput = Utils.castView(view, R.id.txt_first_name, "field 'firstNameInput'", EditText.class);
    firstNameFocusView = view;
    // Forwards the view and its new focus state unchanged to the activity's handler.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged(p0, p1);
      }
    });
    
    view = Utils.findRequiredView(source, R.id.txt_last_name, "field 'lastNameInput' and method 'onFocusChanged'");
    target.lastNameInput = Utils.castView(view, R.id.txt_last_name, "field 'lastNameInput'", EditText.class);
    lastNameFocusView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged(p0, p1);
      }
    });
    
    view = Utils.findRequiredView(source, R.id.txt_email, "field 'emailInput' and method 'onFocusChanged'");
    target.emailInput = Utils.castView(view, R.id.txt_email, "field 'emailInput'", EditText.class);
    emailFocusView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged(p0, p1);
      }
    });
    
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneNumbersView = null;
    target.carsView = null;
    target.changePass = null;
    target.male = null;
    target.female = null;
    target.gender = null;
    target.firstNameInput = null;
    target.lastNameInput = null;
    target.emailInput = null;

    // Removing the listeners stops a later focus change from reaching the activity and starting a
    // save after unbind.
    firstNameFocusView.setOnFocusChangeListener(null);
    firstNameFocusView = null;
    lastNameFocusView.setOnFocusChangeListener(null);
    lastNameFocusView = null;
    emailFocusView.setOnFocusChangeListener(null);
    emailFocusView = null;
  }
}
