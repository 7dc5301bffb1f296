/*
 * Presenter for the parking location screen that adds nothing to the base activity presenter
 * beyond passing up its activity.
 */
package com.belbetia.belbetia_app.presenter.booking.activities;

import android.app.Activity;

import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;

public class ParkingLocationActivityPresenter extends BaseActivityPresenter {

    public ParkingLocationActivityPresenter(Activity activity) {
        super(activity);
    }
}
