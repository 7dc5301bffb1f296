/*
 * Presenter for the developer screen with no behaviour of its own; everything comes from
 * BaseActivityPresenter, which receives the activity through this constructor.
 */
package com.belbetia.belbetia_app.presenter.settings;

import android.app.Activity;

import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;

public class DeveloperActivityPresenter extends BaseActivityPresenter {


    //region =========================================== Constructors ================================================

    public DeveloperActivityPresenter(Activity activity) {
        super(activity);

    }
    //endregion


}
