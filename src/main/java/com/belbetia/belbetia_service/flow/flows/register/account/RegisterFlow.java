/*
 * Runs account registration as a sequence of numbered steps. Steps 1 to 6 each map to a step class
 * (getStepClass) and a dialog (getDialog), and step 7 marks the end. Background events check the
 * submitted step; a valid step is stored and the flow advances, an invalid one re-shows the
 * current step, and a cancel goes back or ends the flow. Choosing Facebook skips names, email and
 * password and logs in with the token, while the email path collects every step and calls the user
 * service's register. Replies arrive as UserEvents filtered to those this flow requested, and
 * finish unsubscribes from the event bus and navigates onward when allowed.
 */
package com.belbetia.belbetia_service.flow.flows.register.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belbetia.belbetia_app.event.common.ActivityLifecycleEvent;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.ui.booking.activities.ParkingLocationActivity;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog;
import com.belbetia.belbetia_app.ui.flow.register.account.AddCountryDialog;
import com.belbetia.belbetia_app.ui.flow.register.account.RegTypeSelectionDialog;
import com.belbetia.belbetia_app.ui.flow.register.account.SetEmailDialog;
import com.belbetia.belbetia_app.ui.flow.register.account.SetGenderDialog;
import com.belbetia.belbetia_app.ui.flow.register.account.SetInitialsDialog;
import com.belbetia.belbetia_app.ui.flow.register.account.SetPasswordDialog;
import com.belbetia.belbetia_app.ui.home.activities.HomeActivity;
import com.belbetia.belbetia_service.event.UserEvent;
import com.belbetia.belbetia_service.flow.common.BaseFlowStep;
import com.belbetia.belbetia_service.flow.common.BaseStandAloneFlow;
import com.belbetia.belbetia_service.flow.common.FlowCarrier;
import com.belbetia.belbetia_service.flow.common.FlowStandAloneEvent;
import com.belbetia.belbetia_service.flow.flows.register.account.steps.CountrySelectionStep;
import com.belbetia.belbetia_service.flow.flows.register.account.steps.RegisterTypeStep;
import com.belbetia.belbetia_service.flow.flows.register.account.steps.SetEmailStep;
import com.belbetia.belbetia_service.flow.flows.register.account.steps.SetGenderStep;
import com.belbetia.belbetia_service.flow.flows.register.account.steps.SetInitialsStep;
import com.belbetia.belbetia_service.flow.flows.register.account.steps.SetPasswordStep;
import com.belbetia.belbetia_service.notification.NotificationService;
import com.belbetia.belbetia_service.user.UserService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterFlow extends BaseStandAloneFlow {

    /**
     * Marker for step-number ints; with SOURCE retention it is dropped at compile time and has no
     * runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RegisterStep {
    }

    /**
     * Numbers follow dialog order, 1 to 6; 7 is what getFinishedStep returns and is treated as the
     * end by both event handlers.
     */
    public static final int STEP_REG_TYPE_SELECTION = 1;
    public static final int STEP_COUNTRY_SELECTION = 2;
    public static final int STEP_NAMES = 3;
    public static final int STEP_EMAIL = 4;
    public static final int STEP_PASSWORD = 5;
    public static final int STEP_GENDER = 6;
    public static final int STEP_FINISHED = 7;

    @Override
    public RegisterFlow start(FlowCarrier carrier) {
        super.start(carrier);
        // greenrobot EventBus throws if the same subscriber registers twice, so a repeated start
        // must not register again.
        if (!getEventBus().isRegistered(this)) {
            getEventBus().register(this);
        }
        // Subscribing before advancing lets onUserEvent and onActivityLifecycleEvent receive
        // events caused by the first step.
        goToNextStep();
        return this;
    }

    @Override
    public RegisterFlow cancel() {
        log();
        // A cancel never navigates forward, whatever step the carrier is on.
        finish(false);
        return this;
    }

    @Override
    public RegisterFlow stop() {
        log();
        // Forward navigation happens only when the carrier's current step is 7; stopping earlier
        // behaves like cancel.
        finish(getCarrier().getCurrentStep() == getFinishedStep());
        return this;
    }

    @Override
    protected BaseStandAloneFlow onUiFlowStandAloneEvent(FlowStandAloneEvent event) {
        // Steps 1 to 6 reuse the step stored for that number, or get a new instance of the class
        // from getStepClass. Finished events are only logged here.
        log(event.getStepNumber());
        switch (event.getStepNumber()) {
            case RegisterFlow.STEP_REG_TYPE_SELECTION:
            case RegisterFlow.STEP_COUNTRY_SELECTION:
            case RegisterFlow.STEP_NAMES:
            case RegisterFlow.STEP_EMAIL:
            case RegisterFlow.STEP_PASSWORD:
            case RegisterFlow.STEP_GENDER:
                applyUiStep(getStoredOrNewStep(event.getStepNumber(),
                        getStepClass(event.getStepNumber())));
                break;
            case RegisterFlow.STEP_FINISHED:
                log("Yeppee");
                break;
        }

        return this;
    }

    @Override
    protected BaseStandAloneFlow onBackgroundFlowStandAloneEvent(FlowStandAloneEvent event) {
        // The base handler runs first, then this flow decides whether to cancel, pass the event to
        // the UI or validate the step.
        super.onBackgroundFlowStandAloneEvent(event);
        // Cancelling the first action step ends the whole flow without navigation; cancelling any
        // later step returns to the previous one.
        if (event.isCancelled()) {
            if (isFirstActionStep(event.getStepNumber())) {
                finish(false);
            } else {
                log("Step cancelled: %s", event.getStepNumber());
                goToPreviousStep();
            }
            return this;
        }

        // For direction value 0, step numbers from the first action step up to 6 go to the UI, and
        // 7 stops the flow; lower numbers are ignored.
        if (event.getFlowEventDirection() == 0) {

            if (event.getStepNumber() >= getFirstActionStep() &&
                    event.getStepNumber() < getFinishedStep()) {
                notifyUi(event);
            } else {
                if (event.getStepNumber() == getFinishedStep()) {
                    log("Yeppee");
                    stop();
                }
            }

        } else if (event.getFlowEventDirection() == 2) {
            // For direction value 2, the step the user submitted is validated here before the flow
            // moves.
            switch (event.getStepNumber()) {
                case RegisterFlow.STEP_REG_TYPE_SELECTION:
                    RegisterTypeStep step = (RegisterTypeStep) event.getStep();
                    // An invalid type step is not stored; applyCurrentStep shows step 1 again.
                    if (step.isValid()) {
                        storeFlowStep(event.getStep());
                        // Steps 3 to 5 are skipped before the login request, so later goToNextStep
                        // calls pass over them; the login reply in handleFacebookRegisterFlow
                        // drives the next move.
                        if (step.getRegType() == RegisterTypeStep.FACEBOOK) {
                            skip(STEP_NAMES);
                            skip(STEP_EMAIL);
                            skip(STEP_PASSWORD);
                            registerByFacebook(step);
                        } else {
                            goToNextStep();
                        }
                    } else {
                        applyCurrentStep();
                    }
                    break;
                case RegisterFlow.STEP_COUNTRY_SELECTION:
                case RegisterFlow.STEP_NAMES:
                case RegisterFlow.STEP_EMAIL:
                case RegisterFlow.STEP_PASSWORD:
                case RegisterFlow.STEP_GENDER:
                    if (event.getStep().isValid()) {
                        storeFlowStep(event.getStep());
                        // When the step after this one is 7 (for example after a valid gender step
                        // 6), register sends the collected data instead of advancing; the advance
                        // then comes from onUserEvent.
                        int next = getNextStep(event.getStep().getStepNumber());
                        log("Next step: %s", next);
                        if (next == RegisterFlow.STEP_FINISHED) {
                            register(getCarrier());
                        } else {
                            goToNextStep();
                        }
                    } else {
                        applyCurrentStep();
                    }
                    break;
            }
        }

        return this;
    }

    @Override
    public BaseAddDialog getDialog(BaseFlowStep step) {
        // Step 7 and unknown numbers fall through to null, because only steps 1 to 6 have a
        // dialog.
        switch (step.getStepNumber()) {
            case STEP_REG_TYPE_SELECTION:
                return new RegTypeSelectionDialog(getContext());
            case STEP_COUNTRY_SELECTION:
                return new AddCountryDialog(getContext());
            case STEP_NAMES:
                return new SetInitialsDialog(getContext());
            case STEP_EMAIL:
                return new SetEmailDialog(getContext());
            case STEP_PASSWORD:
                return new SetPasswordDialog(getContext());
            case STEP_GENDER:
                return new SetGenderDialog(getContext());
        }
        return null;
    }

    @Override
    public Class<? extends BaseFlowStep> getStepClass(int stepNumber) {
        switch (stepNumber) {
            case STEP_REG_TYPE_SELECTION:
                return RegisterTypeStep.class;
            case STEP_COUNTRY_SELECTION:
                return CountrySelectionStep.class;
            case STEP_NAMES:
                return SetInitialsStep.class;
            case STEP_EMAIL:
                return SetEmailStep.class;
            case STEP_PASSWORD:
                return SetPasswordStep.class;
            case STEP_GENDER:
                return SetGenderStep.class;
            default:
                return null;
        }
    }

    /**
     * Being sticky, the last posted ActivityLifecycleEvent is delivered at registration; it is
     * handled on a background thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onActivityLifecycleEvent(ActivityLifecycleEvent event) {
        // Only events whose sender name equals the hosting context's class name are handled, and
        // only event code 11 reaches onViewResult.
        if (!getContext().getClass().getName().equals(event.getSenderName())) return;
        if (event.getEvent() == 11) {
            onViewResult(event.getRequestCode(), event.getResultCode(), event.getData());
        }
    }

    @Override
    protected RegisterFlow finish(boolean forward) {
        // Forward navigation needs both no flow dependency and forward set; the dependency is read
        // before the overlay is removed and super.finish runs.
        boolean canNavigate = !hasFlowDependency();

        removeOverlay();

        super.finish(forward);

        log("canNavigate: %s: forward: %s", canNavigate, forward);

        if (canNavigate && forward) {
            navigateForward();
        }

        // The guard makes finish safe to call more than once, since cancel, stop and cancelled
        // events all reach it.
        if (getEventBus().isRegistered(this)) {
            getEventBus().unregister(this);
        }

        return this;
    }

    @Override
    public int getFinishedStep() {
        return STEP_FINISHED;
    }

    /**
     * Only logs the result codes; subclasses can override it to act on results forwarded from the
     * hosting activity.
     */
    protected void onViewResult(int requestCode, int resultCode, Intent data) {
        log("req: %s, res: %s", requestCode, resultCode);
    }

    /**
     * Finishing requires a logged-in user that has both a country and a currency.
     */
    private boolean canFinish() {
        UserService userService = getUserService();
        return userService.isLoggedIn() && userService.getUser().hasCountry() &&
                userService.getUser().hasCurrency();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUserEvent(UserEvent event) {
        // Replies requested by other objects are ignored; the loading indicator shown by
        // registerByEmail is hidden for every accepted reply.
        if (!event.wasRequestedByClass(this)) return;
        hideUiLoadingIndicator();

        log();

        if (event.getLoginType() == UserEvent.LoginType.FACEBOOK) {
            handleFacebookRegisterFlow(event);
        } else {
            handleEmailRegisterFlow(event);
        }
    }

    /**
     * Casts the context to Activity, so the flow must be hosted by an Activity whose intent may
     * carry a parking location.
     */
    private void navigateForward() {
        log();
        //forward to where the user left
        Bundle extras = ((Activity) getContext()).getIntent().getExtras();
        ParkingLocation extraLocation = null;

        if (extras != null) {
            extraLocation = extras.getParcelable("parking_space_location");
        }

        // With a stored location the user goes to ParkingLocationActivity; otherwise the back
        // stack is cleared down to HomeActivity.
        if (extraLocation != null) {
            getNavigationService().navigateTo(ParkingLocationActivity.class, extraLocation);
        } else {
            getNavigationService().clearStackFromSpecificPosition(HomeActivity.class);
        }
    }

    private void handleEmailRegisterFlow(UserEvent event) {
        log();
        // Only ENDPOINT replies move the email path on; other reply kinds are ignored.
        switch (event.getEvent()) {
            case ENDPOINT:
                finalizeFlow();
                break;
        }
    }

    private void finalizeFlow() {
        log();
        // If the user lacks a login, country or currency, the flow stays on its current step.
        if (canFinish()) {
            goToNextStep();
        }
    }

    private void handleFacebookRegisterFlow(UserEvent event) {
        log(event.getEvent());
        switch (event.getEvent()) {
            case ENDPOINT:
                log("Endpoints received");
                break;
            case USER_DATA:
                // A user add or update without error moves the flow on only once country and
                // currency are both set.
                if ((event.getType() == UserEvent.Type.ADD ||
                        event.getType() == UserEvent.Type.UPDATE) && !event.hasError()
                        && hasCountry()) {
                    finalizeFlow();
                }
                break;
            case LOGIN:
            case REGISTER:
                // After a successful login the country step is skipped if the account already has
                // country and currency. On a failed login, clearSkips undoes the skips set for
                // steps 3 to 5, step 1 is shown again and the error appears as a toast; a
                // logged-out reply without an error does nothing.
                if (getUserService().isLoggedIn()) {
                    if (hasCountry()) {
                        skip(STEP_COUNTRY_SELECTION);
                    }
                    goToNextStep();
                } else {
                    if (event.hasError()) {
                        clearSkips();
                        applyCurrentStep();
                        NotificationService.showToast(event.getError(), getContext());
                    }
                }
                break;
        }
    }

    private void register(FlowCarrier carrier) {
        // Reads the type choice stored at step 1; that step must already be stored or getRegType
        // throws NullPointerException.
        RegisterTypeStep regTypeStep = (RegisterTypeStep)
                carrier.getStoredFlowStep(RegisterFlow.STEP_REG_TYPE_SELECTION);

        if (regTypeStep.getRegType() == RegisterTypeStep.FACEBOOK) {
            registerByFacebook(carrier);
        } else {
            registerByEmail(carrier);
        }
    }

    private void registerByFacebook(FlowCarrier carrier) {
        log();
        // Not logged in yet: log in with the token. Logged in without a country: send the stored
        // step 2 country. Otherwise the flow can finish.
        if (!getUserService().isLoggedIn()) {
            registerByFacebook((RegisterTypeStep)
                    carrier.getStoredFlowStep(RegisterFlow.STEP_REG_TYPE_SELECTION));
        } else {
            if (!hasCountry()) {
                CountrySelectionStep step = (CountrySelectionStep) carrier.getStoredFlowStep(STEP_COUNTRY_SELECTION);
                // Passing this as the requester lets the reply pass wasRequestedByClass in
                // onUserEvent; getCountryCode yields null if the stored step is invalid.
                getUserService().setUserCountry(step.getCountryCode(), this);
            } else {
                finalizeFlow();
            }
        }

    }

    /**
     * Same user check as canFinish, without the login condition.
     */
    private boolean hasCountry() {
        return getUserService().getUser().hasCountry() &&
                getUserService().getUser().hasCurrency();
    }

    private void registerByFacebook(RegisterTypeStep step) {
        log();
        // The token comes from the type step; its reply arrives in handleFacebookRegisterFlow as a
        // LOGIN or REGISTER event.
        getUserService().login(step.getAccessToken(), this);
    }

    private void registerByEmail(FlowCarrier carrier) {
        log();
        // Steps 2 to 6 must all be stored; a missing one makes its getter call below throw
        // NullPointerException.
        CountrySelectionStep countryStep =
                (CountrySelectionStep) carrier.getStoredFlowStep(STEP_COUNTRY_SELECTION);
        SetEmailStep emailStep =
                (SetEmailStep) carrier.getStoredFlowStep(STEP_EMAIL);
        SetInitialsStep namesStep =
                (SetInitialsStep) carrier.getStoredFlowStep(STEP_NAMES);
        SetPasswordStep passwordStep =
                (SetPasswordStep) carrier.getStoredFlowStep(STEP_PASSWORD);
        SetGenderStep genderStep =
                (SetGenderStep) carrier.getStoredFlowStep(STEP_GENDER);

        // The indicator is hidden again when the matching UserEvent arrives in onUserEvent.
        showUiLoadingIndicator();
        getUserService().register(namesStep.getFirstName(), namesStep.getLastName(),
                emailStep.getEmail(), passwordStep.getPassword(), countryStep.getCountryCode(),
                genderStep.getGender(), "",this);
    }
}
