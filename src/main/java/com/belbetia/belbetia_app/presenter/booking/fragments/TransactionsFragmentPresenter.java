/*
 * Presenter for the transactions fragment; it adds nothing to BaseFragmentPresenter beyond passing
 * the fragment on.
 */
package com.belbetia.belbetia_app.presenter.booking.fragments;

import com.belbetia.belbetia_app.presenter.common.BaseFragmentPresenter;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;

public class TransactionsFragmentPresenter extends BaseFragmentPresenter {

    public TransactionsFragmentPresenter(BaseFragment fragment) {
        super(fragment);
    }

}
