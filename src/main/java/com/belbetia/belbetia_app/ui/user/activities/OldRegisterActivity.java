/*
 * Drives the sign-up screen, with an email form and a Facebook login button as the two ways to
 * register. onCreate builds the views only for a signed-out user. The form is checked locally,
 * then sent to the user service, and bus events with the REGISTER flow bring back the outcome and
 * route the user onward. The invitation code is checked as the user types: a restarted 600 ms
 * timer sends one request after typing pauses, and the reply sets which status icon is shown. The
 * country chosen in the spinner is kept in countryCode, which both the request and the terms links
 * read.
 */
package com.belbetia.belbetia_app.ui.user.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.belbetia.belbetia_app.model.Countries;
import com.belbetia.belbetia_app.model.Endpoints;
import com.belbetia.belbetia_app.model.InvitationCode;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.ui.booking.activities.ParkingLocationActivity;
import com.belbetia.belbetia_app.ui.common.activities.BaseDrawerActivity;
import com.belbetia.belbetia_app.ui.common.views.MaterialSpinner;
import com.belbetia.belbetia_app.utils.EmailValidator;
import com.belbetia.belbetia_app.utils.TextHelper;
import com.belbetia.belbetia_app.utils.UserManager;
import com.belbetia.belbetia_service.event.InvitationCodeValidationEvent;
import com.belbetia.belbetia_service.event.UserEvent;
import com.belbetia.belbetia_service.navigation.NavigationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OldRegisterActivity extends BaseDrawerActivity {

    /**
     * Quiet time after the last keystroke before the invitation code is sent for checking.
     */
    private static Long VALIDATION_TIMEOUT_MS = 600L;
    private static final int MAX_FIELD_LENGTH = 255;
    private static final int MIN_FIELD_LENGTH = 2;
    public static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MIN_INVITATION_FIELD_LENGTH = 4;
    public static final int TEXT_HOLD_BEFORE_REQUEST = 4;

    @BindView(R.id.input_invitation_code)
    public EditText invitationCodeInput;

    @BindView(R.id.validation_code_icon_success)
    public ImageView success;

    @BindView(R.id.validation_code_icon_error)
    public ImageButton error;

    @BindView(R.id.country_spinner)
    public MaterialSpinner countrySpinner;
    @BindView(R.id.gender)
    public RadioGroup genderInput;
    @BindView(R.id.input_firstname)
    public EditText firstNameInput;
    @BindView(R.id.input_lastname)
    public EditText lastNameInput;
    @BindView(R.id.input_login)
    public EditText loginInput;
    @BindView(R.id.input_password)
    public EditText passInput;
    @BindView(R.id.register)
    public Button login;
    private CallbackManager callbackManager;
    private ParkingLocation parkingSpace;
    private EmailValidator emailValidator;
    private String countryCode;
    private Countries countries = new Countries();
    /**
     * When true, the gender group starts with the male button checked.
     */
    private boolean isPreselectedGenderMondatory = false;
    private InvitationCode invitation;
    /**
     * The one pending debounce timer for the invitation check, replaced on each qualifying
     * keystroke so at most one request fires per pause.
     */
    private CountDownTimer validationTimeout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.register_activity);
        ButterKnife.bind(this);

        emailValidator = new EmailValidator();
        // A signed-in user never gets the form: the screen closes and the user is sent home, so
        // initViews and its listeners run only for signed-out users.
        if (!getUserService().isLoggedIn()) {
            initViews();
        } else {
            finish();
            showToast(R.string.already_logged_in);
            NavigationService.getInstance().goHome();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the manager created in initFacebookLogin, so the login button's
        // result reaches the callback registered there.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen at once; it opens the cancel dialog, and both of its
        // buttons then finish the activity.
        openEmailDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        // Only REGISTER-flow events are handled, split by login type; other flows reaching this
        // screen are ignored.
        if (event.getFlow() == UserEvent.Event.REGISTER) {
            if (event.getLoginType() == UserEvent.LoginType.FACEBOOK) {
                handleFacebookRegisterFlow(event);
            } else {
                handleBelbetiaRegisterFlow(event);
            }
        }
    }

    private void handleFacebookRegisterFlow(UserEvent event) {
        switch (event.getEvent()) {
            case REGISTER:
                if (event.hasError()) {
                    handleDefaultError(event.getError(), true);
                } else if (event.getUser().getCurrency() == null || event.getUser().getCountry() == null) {
                    NavigationService.getInstance().navigateTo(ChooseCountryActivity.class);
                }
                break;
            case ENDPOINT:
                 // ENDPOINT means the Facebook sign-up is complete: FBLogin closes the progress
                 // dialog and goes home.
                 FBLogin();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInvitationCodeValidationEvent(InvitationCodeValidationEvent event) {
        hideProgressDialog();
        // A valid reply keeps the returned invitation and shows the success icon. With text in the
        // field, an invalid reply shows the error button. With an empty field, both icons are
        // hidden.
        if(event.isValid()) {
            invitation = event.invitation;
            setMode(Mode.INVITATION_CODE_VALID);
        } else if (invitationCodeInput.getText().length() > 0 && !event.isValid()){
            setMode(Mode.INVITATION_CODE_NOT_VALID);
        } else if (invitationCodeInput.getText().length() > 0 && event.hasError()) {
            setMode(Mode.INVITATION_CODE_NOT_VALID);
        } else {
            setMode(Mode.NOT_REQUESTED);
        }
    }

    private void handleBelbetiaRegisterFlow(UserEvent event) {
        switch (event.getEvent()) {
            case REGISTER:
                if (event.hasError()) {
                    // Only an error is acted on here; the success path arrives as a separate
                    // ENDPOINT event handled by login().
                    handleDefaultError(event.getError(), true);
                }
                break;
            case ENDPOINT:
                login();
                break;
        }
    }

    @OnClick(R.id.validation_code_icon_error)
    public void onEraseClick() {
        // Clearing the text also fires the text watcher; the explicit NOT_REQUESTED afterwards
        // leaves both icons hidden.
        invitationCodeInput.setText("");
        setMode(Mode.NOT_REQUESTED);
    }

    public void openEmailDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must pick a button. The positive button opens an email
        // chooser before closing, and the negative one only closes.
        builder.setTitle(getString(R.string.cancel_title))
                .setMessage(R.string.cancel_content)
                .setCancelable(false)
                .setPositiveButton(R.string.cancel_okay, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sendEmail();
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel_no, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        finish();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs once from onCreate. The country spinner is set up before the terms text, whose links
     * read countryCode when tapped, and setMode last hides both invitation icons.
     */
    private void initViews() {
        initParkingSpace();
        initInputFields();
        initRegisterButton();
        initAlreadyAccount();
        initFacebookLogin();
        initCountrySpinner();
        initTerms();
        setMode(Mode.NOT_REQUESTED);
    }

    private void initParkingSpace() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Optional extra. When it is present, login() opens the parking location after sign-up
            // instead of the home screen.
            parkingSpace = extras.getParcelable("parking_space_location");
        }
    }

    private void initInputFields() {
        initGenderInput();
        initLoginInput();
        initInvitationCode();
    }

    private void initGenderInput() {
        if (isPreselectedGenderMondatory) {
            genderInput.check(R.id.male);
        } else {
            genderInput.check(0);
        }
    }

    private void initLoginInput() {
        // The email format is checked only when focus leaves the field, and the error is only
        // shown there; on submit, isValid checks only the field's length.
        loginInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                EditText loginEditText = (EditText) v;
                if (!emailValidator.validate(loginEditText.getText().toString())) {
                    loginEditText.setError(getString(R.string.invalid_email_msg));
                }
            }
        });
    }

    private void initInvitationCode() {
        invitationCodeInput.addTextChangedListener(new InvitationCodeTextWatcher());
        invitationCodeInput.setOnEditorActionListener((view, actionId, event) -> {
            // Done hides the keyboard and returns true to consume the action; any other action
            // returns false so default handling goes on.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return true;
            }
            return false;
        });

    }

    private void initRegisterButton() {
        login.setTypeface(TextHelper.getRegularFont());
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                tryRegister();
                hideKeyboard();
            }
        });
    }

    private void tryRegister() {
        // The progress dialog opens after the request is sent, and login() or FBLogin close it
        // once the success event arrives.
        if (isValid()) {
            registerRequest();
            showProgressDialog();
        } else {
            showToast(R.string.fix_input_errors_msg);
        }
    }

    private void initAlreadyAccount() {
        TextView accountHere = (TextView) findViewById(R.id.already_account);
        accountHere.setTypeface(TextHelper.getRegularFont());
        accountHere.setOnClickListener(view -> {
            NavigationService.getInstance().navigateTo(LoginActivity.class);
        });
    }

    private void initFacebookLogin() {
        LoginButton loginButton = (LoginButton) findViewById(R.id.authButton);
        callbackManager = CallbackManager.Factory.create();
        loginButton.setBackgroundResource(R.drawable.btn_facebook);
        loginButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fb_icon, 0, 0, 0);
        loginButton.setTypeface(TextHelper.getRegularFont());
        // Asks Facebook for the profile and the email address. Success shows progress and
        // registers with the access token; a cancel or an error is only logged.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));

        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("FB login success");
                showProgressDialog();
                getUserService().register(loginResult.getAccessToken(), this);
            }

            @Override
            public void onCancel() {
                Log.d("FB login cancelled");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("FB login error: " + exception.getMessage());
            }
        });
    }

    private void FBLogin () {
        showToast(R.string.login_success_msg);
        hideProgressDialog();
        NavigationService.getInstance().goHome();
    }

    private void login() {
        hideProgressDialog();
        showToast(R.string.register_success_msg);
        if (parkingSpace != null) {
            NavigationService.getInstance().navigateTo(ParkingLocationActivity.class, parkingSpace);
        } else {
            NavigationService.getInstance().goHome();
        }
    }

    private void initCountrySpinner() {
        initCountries();
        setupCountriesAdapter();
    }

    protected void setupCountriesAdapter() {
        // The list takes names in the order initCountries added them, so the first entry depends
        // on the device locale.
        List<String> countryList = new ArrayList<>(countries.getCountries());
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, countryList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(arrayAdapter);
        onSelectCountryListener(arrayAdapter);
    }

    public void onSelectCountryListener(ArrayAdapter<String> arrayAdapter) {
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String countryName = parentView.getItemAtPosition(position).toString();
                // Maps the shown name back to its code, e.g. the name from country_at gives "AT".
                // This field is the only source of the country sent at registration.
                countryCode = countries.getCountryAbbr(countryName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        arrayAdapter.notifyDataSetChanged();
    }

    private void initCountries() {
        // Locale.toString gives forms such as "de_CH", and the match ignores case. The local
        // country goes first and the others follow; e.g. de_AT gives AT, DE, CH, NL, while any
        // unmatched locale, such as en_US, gives DE, CH, NL, AT.
        if (isSwissLocale()) {
            countries.addCountry("CH", getText(R.string.country_ch).toString());
            countries.addCountry("DE", getText(R.string.country_de).toString());
            countries.addCountry("NL", getText(R.string.country_nl).toString());
            countries.addCountry("AT", getText(R.string.country_at).toString());
        } else if (isNetherlandsLocale()) {
            countries.addCountry("NL", getText(R.string.country_nl).toString());
            countries.addCountry("DE", getText(R.string.country_de).toString());
            countries.addCountry("CH", getText(R.string.country_ch).toString());
            countries.addCountry("AT", getText(R.string.country_at).toString());
        } else if (isAustriaLocale()) {
            countries.addCountry("AT", getText(R.string.country_at).toString());
            countries.addCountry("DE", getText(R.string.country_de).toString());
            countries.addCountry("CH", getText(R.string.country_ch).toString());
            countries.addCountry("NL", getText(R.string.country_nl).toString());
        } else {
            countries.addCountry("DE", getText(R.string.country_de).toString());
            countries.addCountry("CH", getText(R.string.country_ch).toString());
            countries.addCountry("NL", getText(R.string.country_nl).toString());
            countries.addCountry("AT", getText(R.string.country_at).toString());
        }
    }

    private boolean isSwissLocale() {
        String locale = getResources().getConfiguration().locale.toString();
        return locale.equalsIgnoreCase("de_CH") || locale.equalsIgnoreCase("fr_CH");
    }

    private boolean isNetherlandsLocale() {
        String locale = getResources().getConfiguration().locale.toString();
        return locale.equalsIgnoreCase("nl_NL") || locale.equalsIgnoreCase("nl_BE");
    }

    private boolean isAustriaLocale() {
        String locale = getResources().getConfiguration().locale.toString();
        return locale.equalsIgnoreCase("de_AT");
    }

    private void initTerms() {
        UserManager userManager = getUserManager();

        String termsLinkUrl =  userManager.getTermsUrl();
        String privacyUrl = userManager.getPrivacyUrl();

        // Both URLs are needed; if either is null the terms view is left as the layout defines it.
        if (termsLinkUrl != null && privacyUrl != null) {
            TextView terms = (TextView) findViewById(R.id.terms_and_privacy);
            terms.setTypeface(TextHelper.getRegularFont());
            // LinkMovementMethod is what sends taps on the ClickableSpans below to their onClick.
            terms.setMovementMethod(LinkMovementMethod.getInstance());
            terms.setText(generateTermsAndPrivacy(termsLinkUrl, privacyUrl));
        }
    }

    private CharSequence generateTermsAndPrivacy(final String termsUrl, final String privacyUrl) {
        SpannableString termsAndConditions = new SpannableString(getText(R.string.privacy_title));
        SpannableString termsAndConditionsLink = new SpannableString(getText(R.string.privacy_agb));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // countryCode is read at tap time, so the link carries the country chosen most
                // recently, not the one at setup.
                String url = Endpoints.urlWithCountryParam(termsUrl, countryCode);
                NavigationService.getInstance().openUrl(url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        // The span covers the whole link text, so any tap on the word opens the terms.
        termsAndConditionsLink.setSpan(clickableSpan, 0, termsAndConditionsLink.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableString privacyPrefix = new SpannableString(getText(R.string.privacy_and_have_read));
        SpannableString privacyLink = new SpannableString(getText(R.string.privacy_policy));
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                String url = Endpoints.urlWithCountryParam(privacyUrl, countryCode);
                NavigationService.getInstance().openUrl(url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        privacyLink.setSpan(clickableSpan2, 0, privacyLink.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


        SpannableString privacyPolicy = new SpannableString(getText(R.string.privacy_cookie_usage));

        // Builds title, terms link, prefix, privacy link and cookie notice, with one space between
        // each.
        return TextUtils.concat(termsAndConditions, " ", termsAndConditionsLink,
                " ", privacyPrefix, " ", privacyLink, " ", privacyPolicy);
    }

    private boolean isValid() {
        // Every check runs without returning early, so all bad fields show their errors at once.
        // E.g. a one-letter email and the 5-char password "12345" both get flagged in one tap.
        boolean valid = true;

        // Limits are inclusive: a length of 2 or 255 passes, and 1 or 256 fails.
        if (loginInput.getText().toString().length() < MIN_FIELD_LENGTH) {
            loginInput.setError(getString(R.string.invalid_email_msg));
            valid = false;
        }
        if (loginInput.getText().toString().length() > MAX_FIELD_LENGTH) {
            loginInput.setError(getString(R.string.field_too_long));
            valid = false;
        }

        if (passInput.getText().toString().length() < MIN_PASSWORD_LENGTH) {
            passInput.setError(getString(R.string.field_too_short, MIN_PASSWORD_LENGTH));
            valid = false;
        }
        if (firstNameInput.getText().toString().length() < MIN_FIELD_LENGTH) {
            firstNameInput.setError(getString(R.string.field_too_short, MIN_FIELD_LENGTH));
            valid = false;
        }
        if (firstNameInput.getText().toString().length() > MAX_FIELD_LENGTH) {
            firstNameInput.setError(getString(R.string.field_too_long));
            valid = false;
        }
        if (lastNameInput.getText().toString().length() < MIN_FIELD_LENGTH) {
            lastNameInput.setError(getString(R.string.field_too_short, MIN_FIELD_LENGTH));
            valid = false;
        }
        if (lastNameInput.getText().toString().length() > MAX_FIELD_LENGTH) {
            lastNameInput.setError(getString(R.string.field_too_long));
            valid = false;
        }
        // A selection end of 0 marks the country as missing and fails validation.
        if (countrySpinner.getSelectionEnd() == 0) {
            countrySpinner.setError(getText(R.string.choose_country_text));
            valid = false;
        }
        return valid;
    }

    private boolean isValidInvitationCode()  {
        // The code is optional. Empty passes, 1 to 3 characters fail with a too-short error, and 4
        // or more pass here; the server decides the rest.
        if (invitationCodeInput.getText().toString().length() < MIN_INVITATION_FIELD_LENGTH && invitationCodeInput.getText().toString().length() != 0) {
            invitationCodeInput.setError(getString(R.string.field_too_short, MIN_INVITATION_FIELD_LENGTH));
            return false;
        }
        return true;
    }

    private void registerRequest() {
        String gender = getSelectedGender();
        // countryCode comes from the spinner listener. gender may be null, and the invitation text
        // may be empty.
        getUserService().register(
                firstNameInput.getText().toString(),
                lastNameInput.getText().toString(),
                loginInput.getText().toString(),
                passInput.getText().toString(),
                countryCode,
                gender,
                invitationCodeInput.getText().toString(),
                this
        );
    }

    private String getSelectedGender() {
        // With nothing checked the group returns -1, findViewById finds no view, and null is
        // returned.
        RadioButton radioButton = (RadioButton) findViewById(genderInput.getCheckedRadioButtonId());
        if (radioButton != null) {
            // The gender value sent is the button's tag in lower case, not its label.
            return radioButton.getTag().toString().toLowerCase();
        }
        return null;
    }

    private void sendEmail() {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to email apps. Recipient, subject and body
        // all come from string resources.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.to_email)});
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.cancel_email_subject));
        i.putExtra(Intent.EXTRA_TEXT, getString(R.string.cancel_email_body));
        try {
            startActivity(Intent.createChooser(i, getString(R.string.cancel_send_email)));
        } catch (ActivityNotFoundException ex) {
            // With no app able to take the intent, a toast explains this instead of a crash.
            showToast(R.string.cancel_no_email_clients_installed);
        }
    }

    /**
     * VALID shows only the success icon, and NOT_VALID shows only the error button, which clears
     * the field on tap. NOT_REQUESTED and REQUESTING fall to default and hide both.
     */
    private void setMode(Mode mode) {
        switch (mode) {
            case INVITATION_CODE_VALID:
                success.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                break;
            case INVITATION_CODE_NOT_VALID:
                success.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
                break;
            default:
                success.setVisibility(View.GONE);
                error.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Cancels the previous timer and returns a new one that has not started; the caller must call
     * start(). Ticks come every half duration, so 600 ms gives one tick at 300 ms.
     */
    private CountDownTimer resetCountDownTimer(CountDownTimer countDownTimer, long millis, final TimeoutInterface timeoutInterface) {
        if (countDownTimer != null) countDownTimer.cancel();

        return new CountDownTimer(millis, millis / 2) {
            public void onTick(long millisUntilFinished) {
                timeoutInterface.onTick(millisUntilFinished);
            }

            public void onFinish() {
                timeoutInterface.onFinish();
            }
        };
    }

    /**
     * Callbacks the timer from resetCountDownTimer passes each tick and its finish on to.
     */
    private interface TimeoutInterface {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    /**
     * States of the invitation-code icons; see setMode.
     */
    private enum Mode {
        INVITATION_CODE_VALID, INVITATION_CODE_NOT_VALID, NOT_REQUESTED, REQUESTING
    }

    private class InvitationCodeTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            // Each edit hides both icons until a new reply arrives.
            setMode(Mode.REQUESTING);
            // From 4 characters on, each keystroke restarts the 600 ms timer. Typing "ABCD" and
            // then "ABCDE" 200 ms later cancels the first timer, and one request goes out 600 ms
            // after the fifth character.
            if (s.length() >= MIN_INVITATION_FIELD_LENGTH) {
                validationTimeout = resetCountDownTimer(validationTimeout, VALIDATION_TIMEOUT_MS, new TimeoutInterface() {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        // The field text is read when the timer finishes, so the request holds the
                        // latest input.
                        getUserService().validateInvitation(invitationCodeInput.getText().toString());
                    }
                });
                validationTimeout.start();
            } else if (validationTimeout != null) {
                // Dropping below 4 characters cancels a pending check, so no request goes out for
                // a code that is too short.
                validationTimeout.cancel();
            }
        }

        @Override
        public void afterTextChanged(Editable e) {
            // Shows the too-short error as the user types.
            isValidInvitationCode();
        }
    }
}
