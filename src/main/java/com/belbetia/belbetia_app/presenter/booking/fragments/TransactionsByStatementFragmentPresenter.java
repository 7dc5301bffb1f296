/*
 * Each time the fragment starts, this reads the Statement from the launch intent, requests that
 * statement again by its id, and posts the response as a SingeObjectEvent. A failed request goes
 * to showDefaultError.
 */
package com.belbetia.belbetia_app.presenter.booking.fragments;

import com.belbetia.belbetia_api.bookings.GetStatementRequest;
import com.belbetia.belbetia_app.event.common.SingeObjectEvent;
import com.belbetia.belbetia_app.model.bookings.statements.Statement;
import com.belbetia.belbetia_app.presenter.common.BaseFragmentPresenter;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_service.navigation.NavigationService;

/**
 * Presenter for the statement details list. It fetches the statement the screen was opened with
 * and hands it, with its transactions, to the fragment.
 */
public class TransactionsByStatementFragmentPresenter extends BaseFragmentPresenter {

    public TransactionsByStatementFragmentPresenter(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onFragmentStart() {
        // This runs on every start, so coming back to the screen fetches the statement again.
        super.onFragmentStart();
        // The parcelled Statement carries no transactions, so only its id is used here.
        Statement statement = getIntent().getParcelableExtra(NavigationService.DATA_CARRIER_KEY_UNKNOWN);
        GetStatementRequest request = new GetStatementRequest(
                response -> postEvent(new SingeObjectEvent(this).setObject(response)),
                this::showDefaultError);
        request.addParam("statement_id", statement.getId());
        getSystemService().getRequestQueue().add(request.init());
    }
}
