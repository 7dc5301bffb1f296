/*
 * Presenter for the login screen with no logic of its own; it only passes the activity to
 * BaseActivityPresenter and inherits its behaviour.
 */
package com.belbetia.belbetia_app.presenter.user.activities;

import android.app.Activity;

import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;

public class LoginActivityPresenter extends BaseActivityPresenter {


    //region =========================================== Constructors ================================================

    public LoginActivityPresenter(Activity activity) {
        super(activity);
    }


    //endregion

}
