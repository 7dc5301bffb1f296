/*
 * Adds no behaviour to BaseFragmentPresenter: both constructors pass their arguments straight to
 * the matching superclass constructor, binding either to a fragment view or to an activity
 * presenter.
 */
package com.belbetia.belbetia_app.presenter.user.fragments;

import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;
import com.belbetia.belbetia_app.presenter.common.BaseFragmentPresenter;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;

public class LoginRegisterFragmentPresenter extends BaseFragmentPresenter {

    public LoginRegisterFragmentPresenter(BaseFragment view) {
        super(view);
    }

    public LoginRegisterFragmentPresenter(BaseActivityPresenter activityPresenter, Class stopEventsForClass) {
        super(activityPresenter, stopEventsForClass);
    }

}
