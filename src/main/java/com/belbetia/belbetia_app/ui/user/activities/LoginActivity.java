/*
 * Signs a user in with email and password or with Facebook, and offers password reset and
 * registration. If the user is already logged in, onCreate finishes at once and goes home;
 * otherwise it sets up the views, reads an optional referrer and parking location from the intent,
 * and prepares the Facebook callback. Login calls go to the user service, and results come back as
 * UserEvents on the main thread. A LOGIN error hides the progress dialog, while an ENDPOINT event
 * for a logged-in user calls login(). That method finishes this screen and routes to the country
 * chooser if currency or country is missing, else to the referrer's screen, else home.
 */
package com.belbetia.belbetia_app.ui.user.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.ui.booking.activities.BookingsActivity;
import com.belbetia.belbetia_app.ui.booking.activities.ParkingLocationActivity;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;
import com.belbetia.belbetia_app.utils.EmailValidator;
import com.belbetia.belbetia_app.utils.TextHelper;
import com.belbetia.belbetia_app.utils.UserManager;
import com.belbetia.belbetia_service.event.UserEvent;
import com.belbetia.belbetia_service.navigation.NavigationService;

import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.authButton)
    public LoginButton authButton;

    @BindView(R.id.login_label)
    public TextView loginLabel;

    @BindView(R.id.input_login)
    public EditText loginInput;

    @BindView(R.id.input_password)
    public EditText passInput;

    @BindView(R.id.login)
    public Button login;

    @BindView(R.id.forgot_password)
    public TextView forgotPassword;

    @BindView(R.id.register)
    public TextView register;

    @BindView(R.id.login_container)
    public LinearLayout loginContainer;

    private EmailValidator emailValidator;
    /**
     * Read from the "parking_space_location" extra; may stay null. It is passed on to registration
     * and to ParkingLocationActivity.
     */
    private ParkingLocation parkingLocation;
    private CallbackManager callbackManager;
    /**
     * Class-name text taken from the "referrer" extra; startReferrerActivity matches it by
     * substring.
     */
    private String referrer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        ButterKnife.bind(this);

        if (getIntent().hasExtra("referrer")) {
            referrer = getIntent().getStringExtra("referrer");
        }
        emailValidator = new EmailValidator();
        // Views are only set up when logged out; the other branch finishes before initViews, so
        // callbackManager and the input listeners are never created.
        if (!getUserManager().isLoggedIn()) {
            initViews();
        } else {
            finish();
            showToast(R.string.already_logged_in);
            NavigationService.getInstance().goHome();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes this screen when it comes back to the front after the user has logged in
        // elsewhere, for example through registration.
        if (getUserManager().isLoggedIn()) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login result reaches the FacebookCallback only if the activity result is
        // forwarded to callbackManager here.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.login)
    public void onClick() {
        tryLogin();
        hideKeyboard();
    }

    @OnClick({R.id.forgot_password, R.id.register})
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.register:
                // parkingLocation is passed along even when null.
                NavigationService.getInstance().navigateTo(OldRegisterActivity.class, parkingLocation);
                break;
            case R.id.forgot_password:
                onForgotPass();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        switch (event.getEvent()) {
            case PASSWORD:
                if (event.getType() == UserEvent.Type.RESET) {

                    if (event.hasError()) {
                        handleDefaultError(event.getError(), true);
                    } else {
                        showToast(R.string.forgot_pass_req_success);
                    }
                }
                break;
            case ENDPOINT:
                // Successful logins finish here rather than in the LOGIN case: the progress dialog
                // stays up until this event arrives for a logged-in user.
                if (getUserService().isLoggedIn()) {
                    login();
                }
                break;
            case LOGIN:
                if (event.hasError()) {
                    showToast(R.string.login_failed);
                    hideProgressDialog();
                } else {
                    // Only logged; the screen stays open with the dialog showing until the
                    // ENDPOINT event.
                    Log.d("Login success from server");
                }
                break;
            default:
                break;
        }
    }

    public void onForgotPass() {
        // Skips showing a dialog on an activity that is finishing, since its window may already be
        // gone.
        if (isFinishing()) {
            return;
        }
        final AlertDialog.Builder adb = new AlertDialog.Builder(this);
        View layout = View.inflate(this, R.layout.forgot_pass_dialog, null);
        final EditText input = layout.findViewById(R.id.input_email);
        // Prefills the reset dialog with whatever is in the login field.
        input.setText(loginInput.getText().toString());
        adb.setView(layout)
                .setTitle(R.string.forgot_password)
                .setPositiveButton(R.string.reset, new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String email = input.getText().toString();

                                if (new EmailValidator().validate(email)) {
                                    // Inside this anonymous class, this is the
                                    // DialogInterface.OnClickListener rather than the activity, so
                                    // the listener is what is passed as the requester.
                                    getUserService().resetPasswordRequest(email, this);
                                } else {
                                    showToast(R.string.invalid_email_msg);
                                }
                            }
                        }
                ).setNegativeButton(android.R.string.cancel, (dialog, i) -> dialog.cancel());

        AlertDialog alertDialog = adb.create();
        alertDialog.show();
    }

    /**
     * Call order matters only for initParkingSpace, which must run before register or the referrer
     * route reads parkingLocation.
     */
    private void initViews() {
        setTypeface();
        initParkingSpace();
        initInputFields();
        initLoginButton();
        initForgotPassword();
        initRegister();
        initFacebookLogin();
    }

    private void setTypeface() {
        loginLabel.setTypeface(TextHelper.getRegularFont());
        loginInput.setTypeface(TextHelper.getRegularFont());
        passInput.setTypeface(TextHelper.getRegularFont());
    }

    private void initParkingSpace() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            parkingLocation = extras.getParcelable("parking_space_location");
        }
    }

    private void initInputFields() {
        loginInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validates only on leaving the field; an invalid value puts an error on the
                // field, which hasInputErrors then checks.
                if (!hasFocus) {
                    EditText editText = (EditText) v;
                    if (!emailValidator.validate(editText.getText().toString())) {
                        editText.setError(getString(R.string.invalid_email_msg));
                    }

                }
            }
        });

        passInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Go key submits; it hides the keyboard first, and returning true
                // consumes the action, while other actions return false and keep their default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    tryLogin();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void initLoginButton() {
        login.setTypeface(TextHelper.getRegularFont());
    }

    /**
     * Blocks the request only when the login field carries an error, for example when "abc" was
     * typed and focus then moved on; the password is sent without any check.
     */
    private void tryLogin() {

        if (hasInputErrors()) {
            showToast(R.string.fix_input_errors_msg);
            return;
        }

        showProgressDialog();
        getUserService().login(loginInput.getText().toString(), passInput.getText().toString(), this);
    }

    private void initForgotPassword() {
        forgotPassword.setTypeface(TextHelper.getRegularFont());
    }

    private void initRegister() {
        register.setTypeface(TextHelper.getRegularFont());
    }

    private void initFacebookLogin() {
        //Facebook SDK Call Back Manager
        callbackManager = CallbackManager.Factory.create();

        authButton.setBackgroundResource(R.drawable.btn_facebook);
        authButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fb_icon, 0, 0, 0);
        authButton.setTypeface(TextHelper.getRegularFont());
        // Asks Facebook for the public profile and email permissions.
        authButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        authButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("FB login success");
                showProgressDialog();
                // The Facebook access token is handed to the user service. Here this is the
                // FacebookCallback, not the activity, so that object is passed as the requester.
                getUserService().login(loginResult.getAccessToken(), this);
            }

            @Override
            public void onCancel() {
                // No progress dialog is shown before a Facebook result arrives, so cancel and
                // error only log.
                Log.d("FB login cancelled");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("FB login error: " + exception.getMessage());
            }
        });
    }

    /**
     * Runs once the ENDPOINT event shows a logged-in user; the screen is finished before the next
     * one is opened.
     */
    private void login() {
        showToast(R.string.login_success_msg);
        hideProgressDialog();
        finish();
        openActivity();
    }

    private void openActivity() {
        UserManager userManager = getUserManager();
        // A missing currency or country takes priority over the referrer; for example, a user with
        // a currency but no country always goes to ChooseCountryActivity.
        if (userManager.getCurrency() == null || userManager.getCountry() == null) {
            NavigationService.getInstance().navigateTo(ChooseCountryActivity.class);
        } else if (referrer != null) {
            startReferrerActivity();
        } else {
            NavigationService.getInstance().goHome();
        }
    }

    private void startReferrerActivity() {
        // A ParkingLocationActivity referrer with no parking location falls through to the later
        // checks and, matching none, goes home.
        if (referrer.contains("ParkingLocationActivity")
                && parkingLocation != null) {
            NavigationService.getInstance().navigateTo(ParkingLocationActivity.class, parkingLocation);
        } else if (referrer.contains("AccountActivity")) {
            NavigationService.getInstance().navigateTo(AccountActivity.class);
        } else if (referrer.contains("BookingsActivity")) {
            NavigationService.getInstance().navigateTo(BookingsActivity.class);
        } else {
            NavigationService.getInstance().goHome();
        }
    }

    /**
     * Only the login field's error counts; errors on other fields are ignored.
     */
    private boolean hasInputErrors() {
        return loginInput.getError() != null;
    }

    private void initDevLoginHelper() {
        log();
        TextView title = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.spacing_normal_plus), 0, 0);
        title.setLayoutParams(params);
        title.setTypeface(TextHelper.getRegularFont());
        title.setTextColor(ContextCompat.getColor(this, R.color.grey));
        title.setText("DEV LOGIN HELP:");
        loginContainer.addView(title);

        String email = "test-de@mail.example";
        String pass = "<dev-password>";
        addDevUserEntry(email, pass);

        String email2 = "test-ch@mail.example";
        String pass2 = "<dev-password>";
        addDevUserEntry(email2, pass2);
    }

    /**
     * Adds a tappable text row showing the given email and password; a tap logs in with those
     * values directly and skips the checks in tryLogin.
     */
    private void addDevUserEntry(final String email, final String pass) {
        TextView entry = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.spacing_normal), 0, 0);
        entry.setLayoutParams(params);
        entry.setTextColor(ContextCompat.getColor(this, R.color.primary_accent));
        entry.setText(String.format("%s : %s", email, pass));
        entry.setTypeface(TextHelper.getRegularFont());
        entry.setOnClickListener(v -> {
            showProgressDialog();
            getUserService().login(email, pass, this);
        });
        loginContainer.addView(entry);
    }
}
