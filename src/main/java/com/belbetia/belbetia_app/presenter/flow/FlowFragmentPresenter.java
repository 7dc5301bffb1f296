/*
 * Fragment presenter that adds nothing to BaseFragmentPresenter. Its public BaseFragment
 * constructor matches the signature PresenterTask looks up by reflection, and the second
 * constructor forwards a parent activity presenter and class.
 */
package com.belbetia.belbetia_app.presenter.flow;

import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;
import com.belbetia.belbetia_app.presenter.common.BaseFragmentPresenter;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;

public class FlowFragmentPresenter extends BaseFragmentPresenter{

    public FlowFragmentPresenter(BaseFragment parent) {
        super(parent);
    }

    public FlowFragmentPresenter(BaseActivityPresenter parent, Class ref) {
        super(parent, ref);
    }
}
