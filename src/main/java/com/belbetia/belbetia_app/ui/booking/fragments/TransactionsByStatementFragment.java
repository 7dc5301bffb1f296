/*
 * Shows the transactions of a single statement in a vertical list. onViewCreated creates the
 * list's adapter. onStatementEvent adds a statement's transactions to that adapter when a
 * SingeObjectEvent arrives on the main thread. The event must come after the view exists, since
 * the adapter is only created there.
 */
package com.belbetia.belbetia_app.ui.booking.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.common.SingeObjectEvent;
import com.belbetia.belbetia_app.model.bookings.statements.Statement;
import com.belbetia.belbetia_app.ui.booking.adapters.StatementsAdapter;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the transactions of the statement its presenter fetched, in the statements' rows.
 */
public class TransactionsByStatementFragment extends BaseFragment {

  private StatementsAdapter transactionsAdapter;

  public TransactionsByStatementFragment() {
    super(true);
  }

  @Override
  protected int getFragmentLayout() {
    return R.layout.fragment_transactions_by_statement;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    RecyclerView transactionList = view.findViewById(R.id.transaction_list);
    transactionList.setLayoutManager(new LinearLayoutManager(getActivity()));
    transactionsAdapter = new StatementsAdapter(getContext());
    transactionList.setAdapter(transactionsAdapter);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onStatementEvent(SingeObjectEvent event) {
    // Only events that isEventForMe accepts and whose object is a Statement are used, and any
    // other SingeObjectEvent is ignored. Transactions are appended, so a second matching event
    // adds its rows after the first.
    if (isEventForMe(event) && event.getObject() instanceof Statement) {
      transactionsAdapter.addAll(((Statement) event.getObject()).getTransactions());
    }
  }

}
