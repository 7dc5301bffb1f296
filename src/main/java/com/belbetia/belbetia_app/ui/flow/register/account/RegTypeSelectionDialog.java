/*
 * First registration dialog: it offers an email path and a Facebook login, and shows clickable
 * terms and privacy links. The email button records reg type 1 and moves forward at once. The
 * Facebook button records 2, and the flow continues only when the login callback reports success,
 * which stores the access token. Activity results reach the login through event-bus events, so the
 * dialog subscribes while shown and unsubscribes on hide.
 */
package com.belbetia.belbetia_app.ui.flow.register.account;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.common.ActivityLifecycleEvent;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog;
import com.belbetia.belbetia_app.utils.ProgressDialogUtil;
import com.belbetia.belbetia_app.utils.TextHelper;
import com.belbetia.belbetia_app.utils.UserManager;
import com.belbetia.belbetia_service.flow.flows.register.account.steps.RegisterTypeStep;

import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegTypeSelectionDialog extends BaseAddDialog<RegisterTypeStep> implements FacebookCallback<LoginResult> {

    @BindView(R.id.email_button)
    public Button emailButton;

    @BindView(R.id.facebook_button)
    public LoginButton fbButton;

    /**
     * Created in initFacebookLogin() during the first prepare(); it receives the activity results
     * that OnActivityLifecycleEvent forwards.
     */
    private CallbackManager callbackManager;

    @BindView(R.id.reg_type_subtitle)
    public TextView regTypeSubtitle;

    public RegTypeSelectionDialog(@NonNull Context context) {
        super(context);
    }

    public RegTypeSelectionDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RegTypeSelectionDialog(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RegTypeSelectionDialog(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public RegTypeSelectionDialog show() {
        // Subscribing only between show() and hide() limits forwarded activity results to the time
        // the dialog is on screen.
        getEventBus().register(this);
        super.show();
        return this;
    }

    @Override
    public RegTypeSelectionDialog hide() {
        getEventBus().unregister(this);
        super.hide();
        return this;
    }

    @Override
    protected void inflateView() {
        super.inflateView();
    }

    @Override
    public RegTypeSelectionDialog prepare() {
        // While isInitialized() is false, the one-time setup runs after super.prepare(); later
        // calls repeat only the base preparation, so the callback manager and link spans are not
        // rebuilt.
        if(!isInitialized()) {
            super.prepare();
            // The forward action is hidden because the two buttons advance the flow instead.
            showForwardAction(false);
            initFacebookLogin ();
            initTerms();
        } else
            super.prepare();

        return this;
    }

    @Override
    protected void onSave(InternalSave internalSave) {
        log();
        // Saves no value; the reg type and token are written straight into the attached step by
        // the click and login handlers.
        internalSave.onSave(null);
    }

    @OnClick(R.id.email_button)
    public void onEmailClick(View v) {
        log();
        // Without an attached step the flow still moves forward, with no reg type recorded.
        if(hasAttachedFlowStep())
            getAttachedFlowStep().setRegType(1);
        moveForward();
    }

    @OnClick(R.id.facebook_button)
    public void onFacebookClick(View v) {
        log();
        // Does not move forward; advancing waits for onSuccess after the login completes.
        if(hasAttachedFlowStep())
            getAttachedFlowStep().setRegType(2);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnActivityLifecycleEvent(ActivityLifecycleEvent evtData) {
        // Only events whose sender name equals the class name of this dialog's context are
        // handled.
        if(getContext().getClass().getName().equals(evtData.getSenderName())) {
            switch (evtData.getEvent()) {
                // activity result, forwarded to the Facebook login
                case 11:
                    callbackManager.onActivityResult(evtData.getRequestCode(), evtData.getResultCode(), evtData.getData());
                    break;
            }
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        log("FB login success");
        // The progress dialog is shown before moving forward and is not dismissed here.
        ProgressDialogUtil.show();
        if(hasAttachedFlowStep())
            getAttachedFlowStep().setAccessToken(loginResult.getAccessToken());
        moveForward();
    }

    /**
     * Cancel and error only log, leaving the dialog open so the user can choose again.
     */
    @Override
    public void onCancel() {
        log("FB login cancelled");
    }

    @Override
    public void onError(FacebookException error) {
        log("FB login error: "+error.getMessage());
    }

    private void initFacebookLogin () {
        callbackManager = CallbackManager.Factory.create();

        fbButton.setBackgroundResource(R.color.primary_accent);
        fbButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        fbButton.setTypeface(TextHelper.getRegularFont());
        // Requests read access to the public profile and the email address.
        fbButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        // The login outcome arrives in this dialog's onSuccess, onCancel or onError.
        fbButton.registerCallback(callbackManager, this);
    }

    private void initTerms() {
        UserManager userManager = getUserManager();

        String termsUrl = userManager.getTermsUrl();
        String privacyUrl = userManager.getPrivacyUrl();

        // If either URL is missing, the subtitle keeps its layout text and no links are added.
        if(termsUrl == null || privacyUrl == null)
            return;

        // LinkMovementMethod is needed for taps on the ClickableSpans to reach their onClick.
        regTypeSubtitle.setMovementMethod(LinkMovementMethod.getInstance());
        regTypeSubtitle.setText(generateTermsAndPrivacy(termsUrl, privacyUrl));
    }

    /**
     * Joins title, agb, and-have-read, policy and cookie-usage strings with single spaces. The agb
     * and policy parts are each fully covered by an underlined span that opens the terms or
     * privacy URL, and TextUtils.concat keeps those spans.
     */
    private CharSequence generateTermsAndPrivacy(String termsUrl, String privacyUrl) {
        SpannableString privacyTitle = new SpannableString(getText(R.string.privacy_title));

        SpannableString agb = new SpannableString(getText(R.string.privacy_agb));
        ClickableSpan termsClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openUrl(termsUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        agb.setSpan(termsClickableSpan, 0, agb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableString privacyAndHaveRead = new SpannableString(getText(R.string.privacy_and_have_read));

        SpannableString privacyPolicy = new SpannableString(getText(R.string.privacy_policy));
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openUrl(privacyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        privacyPolicy.setSpan(privacyClickableSpan, 0, privacyPolicy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableString pnp = new SpannableString(getText(R.string.privacy_cookie_usage));

        return TextUtils.concat(privacyTitle, " ", agb, " ", privacyAndHaveRead, " ", privacyPolicy, " ", pnp);
    }

    /**
     * Resolves a string resource through the dialog's context.
     */
    private String getText(int textId) {
        return getContext().getString(textId);
    }

    @Override
    public void onSaveFlowStep(RegisterTypeStep flowStep) {
        // Only logs; the step was filled earlier by the click and login handlers.
        log(flowStep);
    }

    @Override
    public int getContainerLayout() {
        return R.layout.select_reg_type_dialog_container;
    }

    @Override
    public int getLayout() {
        return R.layout.select_reg_type_dialog;
    }

    @Override
    public boolean useDialogInsteadOfPopup() {
        return true;
    }
}
