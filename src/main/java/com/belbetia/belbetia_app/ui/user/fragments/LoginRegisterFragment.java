/*
 * Entry screen offering login, registration, trying the app, Facebook sign-in and an imprint link.
 * The login, register and try-app controls post a UserAdmissionEvent carrying 0, 1 or 2 for its
 * subscribers to act on. Facebook results reach the FacebookCallback methods and go on to
 * UserService.login. Replies come back as UserEvent on the main thread, where they hide the
 * progress dialog on failure, finish login, or set up the imprint link. Views are bound in
 * onCreateView, before initViews runs from onViewCreated.
 */
package com.belbetia.belbetia_app.ui.user.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.OnTouch;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.user.UserAdmissionEvent;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.utils.ProgressDialogUtil;
import com.belbetia.belbetia_app.utils.TextHelper;
import com.belbetia.belbetia_service.event.UserEvent;
import com.belbetia.belbetia_service.navigation.NavigationService;
import com.belbetia.belbetia_service.network.NetworkService;
import com.belbetia.belbetia_service.notification.NotificationService;
import com.belbetia.belbetia_service.user.UserService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginRegisterFragment extends BaseFragment implements FacebookCallback<LoginResult> {

    @BindView(R.id.impressum)
    public TextView impressum;

    @BindView(R.id.try_app)
    public TextView tryApp;

    @BindView(R.id.register_btn)
    public Button registerButton;

    @BindView(R.id.login_btn)
    public Button loginButton;

    @BindView(R.id.authButton)
    public LoginButton authButton;

    /**
     * Created in initFacebookLogin, where the Facebook button registers with it. onActivityResult
     * passes results into it, and that is how onSuccess, onCancel and onError get called.
     */
    private CallbackManager callbackManager;

    public LoginRegisterFragment() {
        super(true);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.login_register_fragment;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getFragmentLayout(), container, false);
        // Fills the @BindView fields and wires the handlers; initViews relies on these fields
        // being non-null.
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // setFragment(this) makes the Facebook button start login from this fragment, so its
        // result arrives here; without this call the Facebook callbacks never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /*<-- FbLoginCallback */

    @Override
    public void onSuccess(LoginResult loginResult) {
        Log.d("FB login success");
        // onUserEvent hides the dialog when the LOGIN event carries an error.
        ProgressDialogUtil.show();
        UserService.getInstance().login(loginResult.getAccessToken(), this);
    }

    @Override
    public void onCancel() {
        Log.d("FB login cancelled");
    }

    @Override
    public void onError(FacebookException exception) {
        Log.d("FB login error: " + exception.getMessage());
    }

    /* FbLoginCallback -->*/

    /*<-- on Click methods */

    @OnLongClick(R.id.belbetia_logo)
    public boolean onBelbetiaLogoLongClick(View view) {
        return false;
    }

    @OnClick(R.id.login_btn)
    public void onLoginClick(View view) {
        log();
        // The login button posts 0, the register button 1 and try-app 2; what each value does is
        // up to the subscribers of UserAdmissionEvent.
        postEvent(new UserAdmissionEvent(getActivity(), 0));
    }

    @OnClick(R.id.register_btn)
    public void onRegisterClick(View v) {
        log();
        postEvent(new UserAdmissionEvent(getActivity(), 1));
    }

    @OnTouch(R.id.try_app)
    public boolean onSneakPeekClick() {
        log();
        showProgressDialog();
        postEvent(new UserAdmissionEvent(getActivity(), 2));
        return false;
    }
    /* on Click methods -->*/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        log("event: %s, flow: %s", event.getEvent(), event.getFlow());
        // Only LOGIN and ENDPOINT events are acted on; every other event type passes through with
        // nothing done.
        switch (event.getEvent()) {
            case LOGIN:
                // This branch handles only login failures: it hides the dialog and shows the
                // failure toast.
                if (event.hasError()) {
                    hideProgressDialog();
                    NotificationService.showToast(getContext(), R.string.login_failed, 1);
                }
                break;
            case ENDPOINT:
                // An ENDPOINT reply with flow LOGIN finishes the login. Any other ENDPOINT reply
                // shows the try-app link again on error, or on success sets up the imprint link
                // with the URL the user manager now holds.
                if (event.getFlow() == UserEvent.Event.LOGIN) {
                    loginFinished();
                } else if (event.hasError()) {
                    tryApp.setVisibility(View.VISIBLE);
                } else if (impressum != null) {
                    createImprintLink(UserService.getInstance().getUserManager().getImprintUrl());
                }
                break;
        }
    }

    /*<-- initial methods */
    private void initViews(View view) {
        // Fonts and Facebook setup come first; the endpoint request may answer later through
        // onUserEvent.
        setTypeface();
        initFacebookLogin();
        endPointsRequest(view);
        tryApp.setVisibility(View.VISIBLE);
    }

    private void setTypeface() {
        impressum.setTypeface(TextHelper.getRegularFont());
        tryApp.setTypeface(TextHelper.getRegularFont());
        registerButton.setTypeface(TextHelper.getRegularFont());
        loginButton.setTypeface(TextHelper.getRegularFont());
    }

    private void initFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();
        authButton.setBackgroundResource(R.drawable.btn_facebook);
        authButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fb_icon, 0, 0, 0);
        authButton.setTypeface(TextHelper.getRegularFont());
        authButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        authButton.setFragment(this);
        authButton.registerCallback(callbackManager, this); // Callback registration
    }

    private void loginFinished() {
        // Users whose country is missing stay on this screen; the success toast is shown in both
        // cases.
        if (!UserService.getInstance().userCountryMissing()) {
            NavigationService.getInstance().goHome();
        }
        NotificationService.showToast(getContext(), R.string.login_success_msg, 1);
    }

    private void endPointsRequest(View view) {
        UserService userService = UserService.getInstance();
        String imprintUrl = userService.getUserManager().getImprintUrl();
        // The imprint URL is fetched only when the user manager doesn't have it yet. The request
        // passes the root view under the key "view", and the reply reaches the ENDPOINT branch of
        // onUserEvent.
        if (imprintUrl == null) {
            Map<String, Object> request = new HashMap<>();
            request.put("view", view);
            userService.requestEndpoints(request, this);
        } else {
            createImprintLink(imprintUrl);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void createImprintLink(final String imprintUrl) {
        // When online with a URL, this opens the not-logged-in form of the URL. Otherwise it shows
        // the loading dialog only if the network is not online and usable. Returning false leaves
        // the touch unconsumed.
        impressum.setOnTouchListener((View v, MotionEvent event) -> {
            NetworkService networkService = NetworkService.getInstance();
            if (imprintUrl != null && networkService.isOnline()) {
                NavigationService.getInstance().openUrl(NavigationService.getNotLoggedInUserUrl(imprintUrl));
            } else if (!networkService.isOnlineAndUsable()) {
                ProgressDialogUtil.showLoading();
            }
            return false;
        });
        // The link is made visible only after its listener is attached.
        impressum.setVisibility(View.VISIBLE);
    }

}
