/*
 * Activity presenter with no behaviour of its own; it only hands the activity to
 * BaseActivityPresenter.
 */
package com.belbetia.belbetia_app.presenter.booking.activities;

import android.app.Activity;

import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;

public class TouchImageViewActivityPresenter extends BaseActivityPresenter {

    public TouchImageViewActivityPresenter(Activity activity) {
        super(activity);
    }

}
