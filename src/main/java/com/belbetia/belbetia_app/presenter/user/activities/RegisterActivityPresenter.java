/*
 * Drives account registration, by email or through Facebook, as a multi-step RegisterFlow.
 * onViewCreate reads an optional parking location from the intent, then starts the flow for a
 * logged-out user or moves straight on for a logged-in one. Two subscriptions watch the flow. A
 * finished type step with type 2 starts a Facebook login, and the finished flow triggers the
 * matching registration call or goes back. UserEvents then advance or finish the flow, and
 * navigateForward opens the parking location if one was passed, otherwise home. onViewDestroy
 * disposes both subscriptions.
 */
package com.belbetia.belbetia_app.presenter.user.activities;

import android.app.Activity;
import android.os.Bundle;

import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;
import com.belbetia.belbetia_app.ui.booking.activities.ParkingLocationActivity;
import com.belbetia.belbetia_service.event.UserEvent;
import com.belbetia.belbetia_service.flow.common.FlowCarrier;
import com.belbetia.belbetia_service.flow.flows.register.account.RegisterFlow;
import com.belbetia.belbetia_service.flow.flows.register.account.steps.CountrySelectionStep;
import com.belbetia.belbetia_service.flow.flows.register.account.steps.RegisterTypeStep;
import com.belbetia.belbetia_service.flow.flows.register.account.steps.SetEmailStep;
import com.belbetia.belbetia_service.flow.flows.register.account.steps.SetGenderStep;
import com.belbetia.belbetia_service.flow.flows.register.account.steps.SetInitialsStep;
import com.belbetia.belbetia_service.flow.flows.register.account.steps.SetPasswordStep;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterActivityPresenter extends BaseActivityPresenter {


    
    //region =========================================== Constructors ================================================

    public RegisterActivityPresenter(Activity activity) {
        super(activity);
    }

    /**
     * Created only in setupFlows, so it stays null when the user was already logged in on
     * creation.
     */
    private RegisterFlow flow;
    /**
     * Both subscriptions are held so onViewDestroy can dispose them. They stay null when
     * setupFlows never ran.
     */
    private Disposable flowFinishedDisposable;
    private Disposable flowStepDisposable;
    private FlowCarrier flowCarrier;
    /**
     * Location passed under the "parking_space_location" extra. When it is set, a completed
     * registration opens that location instead of home.
     */
    private ParkingLocation location;



    //endregion

    //region =========================================== Presenter Methods =============================================

    @Override
    public void onViewCreate(Bundle savedInstanceState) {
        super.onViewCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            location = bundle.getParcelable("parking_space_location");
        }

        if (!this.getUserService().isLoggedIn()) {
            this.setupFlows();
        } else {
            navigateForward();
        }
    }

    @Override
    public void onViewStart() {
        super.onViewStart();
    }

    @Override
    public void onViewStop() {
        super.onViewStop();
    }

    @Override
    public void onViewDestroy() {
        super.onViewDestroy();

        // The null checks cover the logged-in path, where no subscription was ever made.
        if (this.flowFinishedDisposable != null && !this.flowFinishedDisposable.isDisposed()) {
            this.flowFinishedDisposable.dispose();
        }

        if (this.flowStepDisposable != null && !this.flowStepDisposable.isDisposed()) {
            this.flowStepDisposable.dispose();
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUserEvent(UserEvent event) {
        // Each user event first hides the loading indicator shown by registerByEmail or the
        // REGISTER case, then is routed by login type.
        this.hideUiLoadingIndicator();
        this.log();
        if (event.getLoginType() == UserEvent.LoginType.FACEBOOK) {
            this.handleFacebookRegisterFlow(event);
        } else {
            this.handleBelbetiaRegisterFlow(event);
        }

    }

//endregion

    //region ======================================Helper method===========================================


    private void navigateForward() {
        this.log();
        if (location != null)
            this.getNavigationService().navigateTo(ParkingLocationActivity.class, location);
        else
            this.getNavigationService().goHome();
    }

    private void handleBelbetiaRegisterFlow(UserEvent event) {
        this.log();
        switch (event.getEvent()) {
            // On the email path only ENDPOINT is acted on. finalizeFlow moves on only if the user
            // is logged in by then.
            case ENDPOINT:
                this.finalizeFlow();
                break;
            default:
                break;
        }
    }

    private void finalizeFlow() {
        this.log();

        // A user who is not logged in leaves the call without effect, so a later event has to
        // finish the flow.
        if (this.getUserService().isLoggedIn()) {
            navigateForward();
        }
    }

    private void handleFacebookRegisterFlow(UserEvent event) {
        this.log();
        switch (event.getEvent()) {
            case ENDPOINT:
                this.log("Endpoints received - waiting for login");
                //wait for login. The login will open the next steps
                break;
            case LOGIN:
                this.log("Login");
                // The Facebook login succeeded, so the flow advances past the step that was
                // waiting for it.
                this.flow.goToNextStep();
                break;
            case REGISTER:
                this.hideUiLoadingIndicator();
                // An error, or a user missing currency or country, re-applies the current step so
                // the missing data can be entered. A complete user skips the next 2 steps.
                if (event.hasError() || !event.getUser().hasCurrency() || !event.getUser().hasCountry()) {
                    this.flow.applyCurrentStep();
                } else {
                    this.flow.skip(2);
                }
                break;
            case USER_DATA:
                // Only ADD or UPDATE user data without error, with both currency and country set,
                // finishes the flow. Any other USER_DATA event is ignored.
                if (event.getType() == UserEvent.Type.ADD || event.getType() == UserEvent.Type.UPDATE) {
                    if (!event.hasError() && event.getUser().hasCurrency() && event.getUser().hasCountry()) {
                        this.finalizeFlow();
                    }
                }
                break;
            default:
                break;
        }

    }

    private void setupFlows() {
        this.flow = new RegisterFlow();

        RegisterActivityPresenter presenter = this;
        // trampoline runs the callback on the emitting thread without switching to another
        // scheduler.
        flowFinishedDisposable = this.flow.getFinishedObservable().observeOn(Schedulers.trampoline()).subscribe(flowCarrier -> {
            presenter.log("Flow finished: %s", flowCarrier.getCreatorFlowClass().getSimpleName());

            // Only a successful finish of a RegisterFlow registers the user. Any other carrier or
            // an unsuccessful finish goes back.
            if (flowCarrier != null && flowCarrier.getCreatorFlowClass().equals(RegisterFlow.class) && flowCarrier.isFlowFinishedSuccessfully()) {
                presenter.register(flowCarrier);
            } else {
                presenter.getNavigationService().goBack();
            }
        });

        flowStepDisposable = this.flow.getFinishedStepObservable().observeOn(Schedulers.trampoline()).subscribe(rxFlowStep -> {
            presenter.log("Step finished: %s, %s", rxFlowStep.getClass().getSimpleName(), rxFlowStep.getStepNumber());
            // register type 2 is the Facebook registration
            if (rxFlowStep instanceof RegisterTypeStep && ((RegisterTypeStep) rxFlowStep).getRegType() == 2) {
                // The Facebook login starts as soon as the type step ends, before the remaining
                // steps run.
                presenter.registerByFacebook((RegisterTypeStep) rxFlowStep);
            }
        });

        // The flow starts only after both observers are attached, so they are in place before it
        // can emit.
        this.flow.start(null);
    }

    private void register(FlowCarrier carrier) {
        // Step 1 holds the registration type. Type 2 selects Facebook and any other value selects
        // email.
        RegisterTypeStep typeStep = (RegisterTypeStep) carrier.getStoredFlowStep(Integer.valueOf(1));
        if (typeStep.getRegType() == 2) {
            this.registerByFacebook(carrier);
        } else {
            this.registerByEmail(carrier);
        }
    }

    private void registerByFacebook(FlowCarrier carrier) {
        // If nobody is logged in, the Facebook login starts with the stored step's access token. A
        // logged-in user with country and currency finishes the flow. Otherwise the country from
        // step 2 is sent to the user service, and the resulting USER_DATA event can finish the
        // flow.
        if (!this.getUserService().isLoggedIn()) {
            this.registerByFacebook((RegisterTypeStep) carrier.getStoredFlowStep(Integer.valueOf(1)));
        } else if (this.getUserService().getUser().hasCountry() && this.getUserService().getUser().hasCurrency()) {
            this.finalizeFlow();
        } else {
            CountrySelectionStep countrySelectionStep = (CountrySelectionStep) carrier.getStoredFlowStep(2);
            this.getUserService().setUserCountry(countrySelectionStep.getCountryCode(), this);
        }
    }

    private void registerByFacebook(RegisterTypeStep typeStep) {
        this.getUserService().login(typeStep.getAccessToken(), this);
    }

    private void registerByEmail(FlowCarrier carrier) {
        // Steps are fetched by number: 2 country, 3 initials, 4 email, 5 password, 6 gender. If
        // the flow's step order changes, these casts will no longer match.
        CountrySelectionStep countrySelectionStep = (CountrySelectionStep) carrier.getStoredFlowStep(2);
        SetEmailStep emailStep = (SetEmailStep) carrier.getStoredFlowStep(4);
        SetInitialsStep initialsStep = (SetInitialsStep) carrier.getStoredFlowStep(3);
        SetPasswordStep passwordStep = (SetPasswordStep) carrier.getStoredFlowStep(5);
        SetGenderStep genderStep = (SetGenderStep) carrier.getStoredFlowStep(6);
        // The indicator is hidden again in onUserEvent when the register result arrives.
        this.showUiLoadingIndicator();
        this.getUserService().register(initialsStep.getFirstName(), initialsStep.getLastName(), emailStep.getEmail(), passwordStep.getPassword(), countrySelectionStep.getCountryCode(), genderStep.getGender(), "", this);
    }
    //endregion
}
