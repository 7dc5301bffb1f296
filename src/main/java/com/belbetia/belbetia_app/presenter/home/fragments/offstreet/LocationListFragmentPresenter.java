/*
 * Presenter for the location list fragment that only passes its fragment to the base presenter.
 */
package com.belbetia.belbetia_app.presenter.home.fragments.offstreet;

import com.belbetia.belbetia_app.presenter.common.BaseFragmentPresenter;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;

public class LocationListFragmentPresenter extends BaseFragmentPresenter {

    public LocationListFragmentPresenter(BaseFragment fragment) {
        super(fragment);
    }
}
