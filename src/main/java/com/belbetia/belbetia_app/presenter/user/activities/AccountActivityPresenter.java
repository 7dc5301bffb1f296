/*
 * Guards the account screen and starts a password change. On creation it closes the screen and
 * opens login when nobody is logged in. A ChangePasswordClickEvent leads to the change-password
 * screen, but only when the network check passes and the user is still logged in.
 */
package com.belbetia.belbetia_app.presenter.user.activities;

import android.app.Activity;
import android.os.Bundle;

import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;
import com.belbetia.belbetia_app.ui.user.activities.AccountActivity;
import com.belbetia.belbetia_app.ui.user.activities.ChangePassActivity;
import com.belbetia.belbetia_app.ui.user.activities.LoginActivity;
import com.belbetia.belbetia_service.navigation.NavigationService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountActivityPresenter extends BaseActivityPresenter {


    //region ============================================ Constructors ===================================================

    public AccountActivityPresenter(Activity activity) {
        super(activity);

    }


    //endregion


    //region ================================================ Presenter Methods ============================================

    @Override
    public void onViewCreate(Bundle savedInstanceState) {
        super.onViewCreate(savedInstanceState);

        // finish comes before navigating so the account screen does not remain behind the login
        // screen.
        if (!this.isLoggedIn()) {
            this.finish();
            this.getNavigationService().navigateTo(LoginActivity.class);
        }

    }


    /**
     * Sticky, so a click event posted before this presenter subscribed is still delivered once it
     * does.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onChangePasswordClickEvent(AccountActivity.ChangePasswordClickEvent event) {
        this.startChangePass();
    }

    //endregion


    //region ============================================= Helper Methods ================================================
    private void startChangePass() {
        // A false result from the offline check ends the request without navigating.
        if (!getNetworkService().checkAndShowOfflineWarning())
            return;

        // Login is checked again here because the session may have ended between screen creation
        // and the click.
        if (getUserManager().isLoggedIn()) {
            NavigationService.getInstance().navigateTo(ChangePassActivity.class);
        }

    }
    //endregion

}
