/*
 * Handles the admission screen shown before the user is inside the app. The screen closes itself
 * when a user is already logged in, and back closes the whole app. A UserAdmissionEvent for this
 * presenter opens login, the older registration screen or home. A successful LOGIN or REGISTER
 * UserEvent, received while no flow is active, leads to country selection if currency or country
 * is missing, otherwise clears the stack back to HomeActivity.
 */
package com.belbetia.belbetia_app.presenter.user.activities;

import android.app.Activity;
import android.os.Bundle;

import com.belbetia.belbetia_app.event.user.UserAdmissionEvent;
import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;
import com.belbetia.belbetia_app.ui.home.activities.HomeActivity;
import com.belbetia.belbetia_app.ui.user.activities.ChooseCountryActivity;
import com.belbetia.belbetia_app.ui.user.activities.LoginActivity;
import com.belbetia.belbetia_app.ui.user.activities.OldRegisterActivity;
import com.belbetia.belbetia_service.ServiceFactory;
import com.belbetia.belbetia_service.event.UserEvent;
import com.belbetia.belbetia_service.flow.FlowService;
import com.belbetia.belbetia_service.navigation.NavigationService;
import com.belbetia.belbetia_service.user.UserService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserAdmissionActivityPresenter extends BaseActivityPresenter {


    //region ========================================== Constructors ========================================

    public UserAdmissionActivityPresenter(Activity activity) {
        super(activity);

    }


    //endregion


    //region ================================================= Presenter Methods ======================================================


    @Override
    public void onViewCreate(Bundle savedInstanceState) {
        super.onViewCreate(savedInstanceState);

        UserService userService = (UserService) ServiceFactory.get(ServiceFactory.Service.USER);
        if (userService.isLoggedIn()) {
            // A logged-in user never stays on the admission screen.
            this.getActivity().finish();
        }

    }

    @Override
    public void onViewBackPressed(boolean hasCurrentStepOnBackPressHandler) {
        // The handler flag is ignored; back always closes the app instead of returning to an
        // earlier screen.
        NavigationService.getInstance().closeApp();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUserEvent(UserEvent event) {
        if (event.hasError()) {
            return;
        }
        // While any flow is running, user events are left to that flow's own handling, so this
        // presenter does not navigate in parallel.
        if (FlowService.getInstance().hasActiveFlows()) {
            return;
        }

        this.log("received: %s", event.getEvent());
        // Only a LOGIN whose user lacks currency or country goes to country selection. A LOGIN
        // with a null user fails this test and falls through to the next branch, which clears the
        // stack to home.
        if (event.getEvent() == UserEvent.Event.LOGIN && event.getUser() != null && (event.getUser().getCurrency() == null || event.getUser().getCountry() == null)) {
            NavigationService.getInstance().navigateTo(ChooseCountryActivity.class);
        } else if (event.getEvent() == UserEvent.Event.LOGIN || event.getEvent() == UserEvent.Event.REGISTER) {
            // Clearing down to HomeActivity removes the admission, login and registration screens
            // from the back stack.
            NavigationService.getInstance().clearStackFromSpecificPosition(HomeActivity.class);
        }
    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUserAdmissionEvent(UserAdmissionEvent event) {
        if (!isEventForMe(event)) {
            return;
        }

        this.log("received: %s", event.getEvent());
        // 0: login, 1: register, 2: continue to home
        switch (event.getEvent()) {
            case 0:
                NavigationService.getInstance().navigateTo(this.activity, LoginActivity.class);
                break;
            case 1:
                NavigationService.getInstance().navigateTo(this.activity, OldRegisterActivity.class);
                break;
            case 2:
                NavigationService.getInstance().goHome();
                break;
            default:
                break;
        }
    }

    //endregion


}
