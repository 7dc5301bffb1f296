package com.belbetia.belbetia_app.ui.booking.fragments;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;

/**
 * Supplies only its layout. All other behaviour comes from BaseFragment.
 */
public class TransactionsByStatementFragment extends BaseFragment {

  @Override
  protected int getFragmentLayout() {
    return R.layout.fragment_transactions_by_statement;
  }

}
