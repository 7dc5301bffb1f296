/*
 * Shows the user's bookings in a swipe-to-refresh list that holds a current group and a past
 * group. Whenever the view is created, the list is swiped, or a scroll passes the load check, the
 * fragment posts a sticky RequestBookingsEvent if the device is online. Results come back on the
 * main thread as UpdateBookingsEvent, which either shows the empty placeholder or refills the two
 * lists and hands them to a lazily created adapter. OffstreetBookingEvent only stops the spinner
 * and shows any error.
 */
package com.belbetia.belbetia_app.ui.booking.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.bookings.RequestBookingsEvent;
import com.belbetia.belbetia_app.event.bookings.UpdateBookingsEvent;
import com.belbetia.belbetia_app.model.bookings.transactions.BaseBooking;
import com.belbetia.belbetia_app.ui.booking.adapters.TransactionsAdapter;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_service.event.OffstreetBookingEvent;
import com.belbetia.belbetia_service.network.NetworkService;
import com.belbetia.belbetia_service.notification.NotificationService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransactionsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.transaction_list)
    public RecyclerView transactionList;
    @BindView(R.id.transaction_list_refresh)
    public SwipeRefreshLayout refreshBtn;
    @BindView(R.id.empty_transaction_container)
    public LinearLayout noTransactionsContainer;
    @BindView(R.id.successful_booking)
    public TextView successfulBooking;

    /**
     * Created on the first non-empty update, not in onCreateView, so it can outlive a destroyed
     * view; setupTransactionList reattaches it to the new RecyclerView.
     */
    private TransactionsAdapter bookingAdapter;
    /**
     * Set once the views are bound; both event handlers and showBookings return early before that,
     * since they touch bound views.
     */
    private boolean initialized;
    private LinearLayoutManager layoutManager;
    private ScrollListener scrollListener;
    /**
     * Reused across updates by clearing and refilling, and the adapter receives these same list
     * objects on every update.
     */
    private List<BaseBooking> currentBookings = new ArrayList<>();
    private List<BaseBooking> pastBookings = new ArrayList<>();

    public TransactionsFragment() {
        super(true);
    }

    /**
     * The page index is stored in the arguments bundle so that it survives fragment re-creation.
     */
    public static TransactionsFragment newInstance(int index) {
        TransactionsFragment transactions = new TransactionsFragment();
        Bundle args = new Bundle();
        args.putInt("PAGE_INDEX", index);
        transactions.setArguments(args);
        transactions.setHasOptionsMenu(false);
        return transactions;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getFragmentLayout(), container, false);
        ButterKnife.bind(this, view);
        initialized = true;
        log();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTransactionList();
        // The list and refresh listener must be set up before the first request, because a reply
        // can arrive at once and needs the bound views.
        requestBookings();
    }

    /**
     * Remove scrollListener for cleanup
     */
    @Override
    public void onDestroy() {
        // The listener exists only after an adapter has been attached, so it may be null here.
        if (transactionList != null && scrollListener != null) {
            transactionList.removeOnScrollListener(scrollListener);
            scrollListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        log();
        requestBookings();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.transactions_fragment;
    }

    @Override
    public void onStop() {
        super.onStop();
        showBookingSuccess(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookingEvent(OffstreetBookingEvent event) {
        if (!initialized) {
            return;
        }

        // Types 0 and 1 get the same handling: stop the spinner and show any error. Other types
        // are ignored.
        switch (event.getType()) {
            case 0:
                showRefreshBtn(false);
                if (event.hasError()) {
                    showErrorMessage(event.getError());
                }
                break;
            case 1:
                showRefreshBtn(false);
                if (event.hasError()) {
                    showErrorMessage(event.getError());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Being sticky, the last posted update is delivered again when this subscriber registers, so a
     * rebuilt view is refilled without a new request.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUpdateBookingsEvent(UpdateBookingsEvent event) {
        if (!initialized) {
            return;
        }

        showRefreshBtn(false);
        // A total of zero shows the placeholder and leaves the adapter and the lists unchanged.
        if (event.getTotalBookingsCount() == 0) {
            showNoBookingsAvailable();
        } else {
            showBookings(event);
        }
    }

    private void setupTransactionList() {
        refreshBtn.setOnRefreshListener(this);
        layoutManager = new LinearLayoutManager(getActivity());
        transactionList.setLayoutManager(layoutManager);
        // After a view rebuild the retained adapter is attached to the new RecyclerView. Clearing
        // the field forces a fresh scroll listener onto the new view, because the old one was
        // attached to the previous view.
        if (bookingAdapter != null) {
            transactionList.setAdapter(bookingAdapter);
            scrollListener = null;
            setOnScrollListener();
        }
        currentBookings = new ArrayList<>();
        pastBookings = new ArrayList<>();
    }

    private void showNoBookingsAvailable() {
        hideProgressDialog();
        noTransactionsContainer.setVisibility(View.VISIBLE);
    }

    private void showBookings(UpdateBookingsEvent event) {
        if (!initialized) {
            return;
        }

        hideProgressDialog();
        noTransactionsContainer.setVisibility(View.GONE);
        // Add bookings to current transaction list
        if (currentBookings != null) {
            // Clearing and refilling keeps the same list instance that the adapter already holds.
            currentBookings.clear();
            currentBookings.addAll(event.getCurrentBookings());
        } else {
            // If a list is null, the event's own list is adopted directly, so later clears will
            // also change the event's list.
            currentBookings = event.getCurrentBookings();
        }
        if (pastBookings != null) {
            pastBookings.clear();
            pastBookings.addAll(event.getPastBookings());
        } else {
            pastBookings = event.getPastBookings();
        }

        // The banner is only shown here; onStop hides it again.
        if (event.getSuccessOffstreetBooking() != null) {
            showBookingSuccess(true);
        }
        // Adapter and scroll listener are created together. Because of this, the scroll check can
        // rely on a non-null adapter.
        if (bookingAdapter == null) {
            bookingAdapter = new TransactionsAdapter(getContext());
            transactionList.setAdapter(bookingAdapter);
            setOnScrollListener();
        }
        bookingAdapter.addAll(currentBookings, pastBookings);
        bookingAdapter.notifyDataSetChanged();
    }

    private void showBookingSuccess(boolean show) {
        if (show) {
            successfulBooking.setVisibility(View.VISIBLE);
        } else {
            successfulBooking.setVisibility(View.GONE);
        }
    }

    private void showRefreshBtn(boolean show) {
        refreshBtn.setRefreshing(show);
    }

    private void requestBookings() {
        // Offline, no event is posted; the spinner is stopped and a toast is shown instead, so a
        // swipe never leaves it spinning.
        if (NetworkService.getInstance().isOnline()) {
            showRefreshBtn(true);
            // The request carries this fragment, and the reply arrives later as
            // UpdateBookingsEvent.
            postStickyEvent(new RequestBookingsEvent(this));
        } else {
            showRefreshBtn(false);
            NotificationService.showToast(getContext(), R.string.msg_server_not_reachable);
        }
    }

    private void setOnScrollListener() {
        // The null check keeps repeated calls from stacking several listeners on one view.
        if (scrollListener == null) {
            scrollListener = new ScrollListener();
            transactionList.addOnScrollListener(scrollListener);
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);

            int totalItemsCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

            // This is evaluated on every scroll callback, so a true result can post several
            // requests while a scroll continues.
            if (shouldLodeMoreBookings(totalItemsCount)) {
                requestBookings();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    }

    private boolean shouldLodeMoreBookings(int totalItemsCount) {
        final int BOOKINGS_SIZE = 50;
        int visibleItemsCount = totalItemsCount - bookingAdapter.getHeadersCount();
        int itemPositions = totalItemsCount - 1;
        // The load check compares non-header items with (total − 1) × 50. For example, total 3
        // with 2 headers gives 1 against 100, so there is no load; total 1 with 1 header gives 0
        // against 0, so a request is posted.
        int requestedPositions = itemPositions * BOOKINGS_SIZE;
        return visibleItemsCount == requestedPositions;
    }
}
