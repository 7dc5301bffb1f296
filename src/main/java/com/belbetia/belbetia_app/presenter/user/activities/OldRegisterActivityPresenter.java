/*
 * Presenter for the older registration screen with no logic of its own; it passes the activity to
 * BaseActivityPresenter and inherits its behaviour.
 */
package com.belbetia.belbetia_app.presenter.user.activities;

import android.app.Activity;

import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;

public class OldRegisterActivityPresenter extends BaseActivityPresenter {


    //region =========================================== Constructors ================================================

    public OldRegisterActivityPresenter(Activity activity) {
        super(activity);

    }


    //endregion
}
