/*
 * Lets a logged-in user edit first name, last name, email and gender, manage phone numbers and
 * vehicles, and start a password change. onCreate binds the views and fills the inputs from
 * UserManager only when logged in, then hooks the list listeners and the phone and vehicle
 * fragments. Edits are saved through checkAndSave when a text input loses focus or the save menu
 * item is chosen. Results arrive as EventBus events on the main thread; these show toasts or
 * errors, mark the failing input and toggle the progress dialog for requests made by this
 * activity's class.
 */
package com.belbetia.belbetia_app.ui.user.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnFocusChange;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.model.user.Vehicle;
import com.belbetia.belbetia_app.ui.common.activities.BaseDrawerActivity;
import com.belbetia.belbetia_app.ui.common.interfaces.OnItemActionListener;
import com.belbetia.belbetia_app.ui.user.fragments.PhoneFragment;
import com.belbetia.belbetia_app.ui.user.fragments.VehicleFragment;
import com.belbetia.belbetia_app.ui.user.views.SetDefaultPhoneView;
import com.belbetia.belbetia_app.ui.user.views.SetDefaultVehicleView;
import com.belbetia.belbetia_app.utils.TextHelper;
import com.belbetia.belbetia_app.utils.UserManager;
import com.belbetia.belbetia_service.event.ApiRequestEvent;
import com.belbetia.belbetia_service.event.ApiResponseErrorEvent;
import com.belbetia.belbetia_service.event.ApiResponseSuccessEvent;
import com.belbetia.belbetia_service.event.UserEvent;
import com.belbetia.belbetia_service.user.UserService;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountActivity extends BaseDrawerActivity {


    public @BindView(R.id.phone_numbers_layout) SetDefaultPhoneView phoneNumbersView;
    public @BindView(R.id.cars_layout) SetDefaultVehicleView carsView;
    public @BindView(R.id.change_pass) TextView changePass;

    public @BindView(R.id.male) RadioButton male;
    public @BindView(R.id.female) RadioButton female;
    public @BindView(R.id.gender) RadioGroup gender;

    public @BindView(R.id.txt_first_name) EditText firstNameInput;
    public @BindView(R.id.txt_last_name) EditText lastNameInput;
    public @BindView(R.id.txt_email) EditText emailInput;

    private VehicleFragment vehicleFragment;
    private PhoneFragment phoneFragment;

    /**
     * Created once in onCreate, then attached again by initCars and initPhones after every user
     * event.
     */
    private PhoneListener phoneListener;
    private VehicleListener vehicleListener;
    private View currentView;
    private boolean textChangedAndNotSaved = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.account_activity);
        ButterKnife.bind(this);
        UserService userService = getUserService();

        vehicleListener = new VehicleListener();
        phoneListener = new PhoneListener();
        // When logged out, the inputs stay empty and only a toast appears, yet the title and both
        // fragments are still set up.
        if (userService.isLoggedIn()) {
            initViews();
        } else {
            showToast(R.string.must_login);
        }
        setupTitleActionBar(R.string.menu_profile);
        // Must follow ButterKnife.bind, because both fragments are handed the bound carsView and
        // phoneNumbersView.
        setupVehicleFragment();
        setupPhoneFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        log(item.toString());
        switch (item.getItemId()) {
            case R.id.action_save:
                checkAndSave();
                break;
        }
        // The save item is still passed to super, so any base-class handling also runs, and its
        // result is returned.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
            super.onBackPressed();
    }

    /**
     * Losing focus on any of the three inputs triggers a save attempt. checkAndSave sends nothing
     * when every value equals UserManager's, so moving through unchanged fields makes no request.
     */
    @OnFocusChange({R.id.txt_last_name, R.id.txt_first_name, R.id.txt_email})
    public void onFocusChanged(View view, boolean hasFocus) {
        log(hasFocus);
        if (!hasFocus) {
            checkAndSave();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent userEvent) {
        // Only a USER_DATA event of type UPDATE shows a toast. On error, the "view" entry that
        // checkAndSave placed in the data gets an error mark if it is an EditText. Every user
        // event, of any kind, then hides the progress dialog and reattaches both list listeners.
        switch (userEvent.getEvent()) {
            case USER_DATA:
                if (userEvent.getType() == UserEvent.Type.UPDATE) {
                    if (!userEvent.hasError()) {
                        showToast(R.string.saved);
                    } else {
                        // If gender was the last changed value, the stored view is the RadioGroup,
                        // so only the toast shows.
                        Object view = userEvent.getData().get("view");
                        if (view != null && view instanceof EditText) {
                            ((EditText) userEvent.getData().get("view")).setError(getText(R.string.error));
                        }
                        showToast(R.string.msg_input_errors);
                    }
                }
                break;
        }
        hideProgressDialog();
        initCars();
        initPhones();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiRequestEvent(ApiRequestEvent requestEvent) {
        // Two filters apply: the context must be a UserEvent, and its caller class must equal this
        // activity's class. Requests from other screens therefore do not show this screen's
        // dialog.
        if(!(requestEvent.getRequestContext() instanceof UserEvent)) return;
        UserEvent userEvent = (UserEvent) requestEvent.getRequestContext();

        if(getClass().equals(userEvent.getCallerClass())) {
            showProgressDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiResponseSuccessEvent(ApiResponseSuccessEvent responseEvent) {
        if(!(responseEvent.getRequestContext() instanceof UserEvent)) return;
        UserEvent userEvent = (UserEvent) responseEvent.getRequestContext();

        if(getClass().equals(userEvent.getCallerClass())) {
            hideProgressDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiRequestEvent(ApiResponseErrorEvent responseEvent) {
        // The error message shows only for this activity's requests that are flagged visible. The
        // progress dialog, however, is hidden for any error event.
        if (responseEvent.getRequestContext() instanceof UserEvent) {
            UserEvent userEvent = (UserEvent) responseEvent.getRequestContext();

            if(getClass().equals(userEvent.getCallerClass())) {
                if(responseEvent.isVisibleError()) {
                    showErrorMessage(responseEvent.getError());
                }
            }
        }
        hideProgressDialog();
    }

    private void initViews() {
        initUserDetails();
        initPhones();
        initCars();
        initChangePass();
    }



    private void initCars(){
        carsView.attachOnItemActionListener(vehicleListener);
    }

    private void initPhones(){
        phoneNumbersView.attachOnItemActionListener(phoneListener);
    }

    private void initChangePass() {
        changePass.setTypeface(TextHelper.getRegularFont());
        changePass.setOnClickListener(view -> startChangePass());
    }

    private void startChangePass() {
        // Returns early when the network check yields false. Otherwise a logged-in user posts a
        // ChangePasswordClickEvent as a sticky event, and a logged-out user gets a toast.
        if (!getNetworkService().checkAndShowOfflineWarning()) return;
        if (getUserService().isLoggedIn()) {
            postStickyEvent(new ChangePasswordClickEvent(this));
        } else {
            showToast(R.string.not_logged_in_msg);
        }
    }


    private void initUserDetails() {
        UserManager userManager = getUserManager();
        initGenderSection(userManager);

        firstNameInput.setText(userManager.getFirstname());
        lastNameInput.setText(userManager.getLastname());
        emailInput.setText(userManager.getEmail());
    }

    private void initGenderSection(UserManager userManager) {
        // Any non-null gender other than "male", compared ignoring case, checks the female button;
        // a null gender leaves both buttons unchecked.
        if (userManager.getGender() != null ) {
            if (userManager.getGender().equalsIgnoreCase("male")) {
                male.setChecked(true);
            } else {
                female.setChecked(true);
            }
        }
    }



    /**
     * Collects only the values that differ from UserManager, keyed by each EditText's tag or by
     * "gender". view ends up as the last changed input in the order email, first name, last name,
     * gender: for example, if email and last name changed, the map has two entries and view is
     * lastNameInput. That view travels in requestParams so onUserEvent can mark it on error.
     */
    private void checkAndSave() {
        UserManager userManager = getUserManager();
        Map<String, String> params = new HashMap<>();
        View view = null;
        if (!emailInput.getText().toString().equals(userManager.getEmail())) {
            view = addToParams(params, emailInput);
        }
        if (!firstNameInput.getText().toString().equals(userManager.getFirstname())) {
            view = addToParams(params, firstNameInput);
        }
        if (!lastNameInput.getText().toString().equals(userManager.getLastname())) {
            view = addToParams(params, lastNameInput);
        }
        String gender = getSelectedGender();
        // A null selection never adds an entry, so no gender value is sent when no button is
        // checked.
        if (gender != null && !gender.equals(userManager.getGender())) {
            params.put("gender", gender);
            view = this.gender;
        }

        if (!params.isEmpty()) {
            log("saving");
            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("view", view);
            getUserService().updateUserDataWithParams(requestParams, params, this);
        }
    }

    private String getSelectedGender() {
        // When nothing is checked, getCheckedRadioButtonId returns -1 and the lookup yields null,
        // hence the null check. The tag is lower-cased to match the stored form, so a tag "Male"
        // becomes "male".
        RadioButton selectedRadioButton = (RadioButton) findViewById(gender.getCheckedRadioButtonId());
        if (selectedRadioButton != null) {
            return selectedRadioButton.getTag().toString().toLowerCase();
        }
        return null;
    }

    private View addToParams(Map<String, String> params, EditText input) {
        // The input's tag is used as the request parameter name, so each bound EditText needs a
        // tag, otherwise getTag() is null and toString throws.
        params.put(input.getTag().toString(), input.getText().toString());
        return input;
    }


    /**
     * Sets up the fragment for full editing: quick-add off, and add, select and delete on. Its
     * lifecycle is then started against this activity.
     */
    private void setupVehicleFragment() {
        vehicleFragment = new VehicleFragment();
        vehicleFragment
                .setupVisibleEntry(carsView)
                .setQuickAddMode(false)
                .setAddEnabled(true)
                .setSelectionEnabled(true)
                .setDeletionEnabled(true)
                .startLifecycle(this);
    }

    private void setupPhoneFragment() {
        phoneFragment = new PhoneFragment();
        phoneFragment
                .setupVisibleEntry(phoneNumbersView)
                .setQuickAddMode(false)
                .setAddEnabled(true)
                .setSelectionEnabled(true)
                .setDeletionEnabled(true)
                .startLifecycle(this);
    }


    /**
     * Add and delete show the progress dialog and call the user service, passing this listener as
     * the last argument. Select only sets the default phone in UserManager, with no request and no
     * dialog.
     */
    private class PhoneListener implements OnItemActionListener<Phone>{


        @Override
        public void onAdd(Phone item) {
            log(item);
            showProgressDialog();
            getUserService().addPhone(item, this);
        }

        @Override
        public void onSelect(Phone item) {
            log(item);
            getUserService().getUserManager().setDefaultPhone(item);
        }

        @Override
        public void onDelete(Phone item) {
            log(item);
            showProgressDialog();
            getUserService().removePhone(item, this);
        }
    }

    /**
     * Same pattern as PhoneListener, applied to vehicles.
     */
    private class VehicleListener implements OnItemActionListener<Vehicle>{

        @Override
        public void onAdd(Vehicle item) {
            log(item);
            showProgressDialog();
            getUserService().addVehicle(item, this);
        }

        @Override
        public void onSelect(Vehicle item) {
            log(item);
            getUserService().getUserManager().setDefaultVehicle(item);
        }

        @Override
        public void onDelete(Vehicle item) {
            log(item);
            showProgressDialog();
            getUserService().removeVehicle(item, this);
        }
    }

    /**
     * Inner event that carries the given object as its source; startChangePass posts it with this
     * activity.
     */
    public class ChangePasswordClickEvent extends BaseEvent {
        public ChangePasswordClickEvent(Object o) {
            super(o);
        }
    }
}
