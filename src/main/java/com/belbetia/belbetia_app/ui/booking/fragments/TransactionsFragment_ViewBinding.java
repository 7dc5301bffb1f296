/*
 * Connects the fragment's four view fields to views in the inflated layout, looked up by id and
 * cast to the field type. unbind clears them again. It can run only once per binding, after which
 * the target reference is dropped.
 */
package com.belbetia.belbetia_app.ui.booking.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class TransactionsFragment_ViewBinding implements Unbinder {
    private TransactionsFragment target;

    @UiThread
    public TransactionsFragment_ViewBinding(TransactionsFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the layout or has a different view type, so
        // a layout change fails at bind time instead of later.
        target.noTransactionsContainer = Utils.findRequiredViewAsType(source, R.id.empty_transaction_container, "field 'noTransactionsContainer'", LinearLayout.class);
        target.transactionList = Utils.findRequiredViewAsType(source, R.id.transaction_list, "field 'transactionList'", RecyclerView.class);
        target.refreshBtn = Utils.findRequiredViewAsType(source, R.id.transaction_list_refresh, "field 'refreshBtn'", SwipeRefreshLayout.class);
        target.successfulBooking = Utils.findRequiredViewAsType(source, R.id.successful_booking, "field 'successfulBooking'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TransactionsFragment target = this.target;
        // A second unbind is an error, not a silent no-op.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes any later unbind call hit the check above.
        this.target = null;

        target.noTransactionsContainer = null;
        target.transactionList = null;
        target.refreshBtn = null;
        target.successfulBooking = null;
    }
}
