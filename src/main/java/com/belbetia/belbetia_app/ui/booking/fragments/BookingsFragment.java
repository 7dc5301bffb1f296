/*
 * Hosts the bookings tab and puts one of two child screens into its bookings_container. A
 * PostPaymentBookingsFragment is used when a post-payment entry should show, otherwise a
 * TransactionsFragment. newInstance stores the page index and turns off the options menu. The
 * lifecycle overrides only call the superclass.
 */
package com.belbetia.belbetia_app.ui.booking.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;

public class BookingsFragment extends BaseFragment {
    private PostPaymentBookingsFragment postPaymentBookingsFragment;
    private TransactionsFragment bookingsFragment;

    @Override
    protected int getFragmentLayout() {
        return R.layout.bookings_fragment;
    }

    /**
     * pageId goes into the arguments bundle under PAGE_INDEX, so it survives when the fragment is
     * recreated.
     */
    public static BookingsFragment newInstance(int pageId) {
        BookingsFragment myBookingsFragment = new BookingsFragment();

        Bundle args = new Bundle();
        args.putInt("PAGE_INDEX", pageId);
        myBookingsFragment.setArguments(args);
        myBookingsFragment.setHasOptionsMenu(false);

        return myBookingsFragment;
    }

    public BookingsFragment() {
        super(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getFragmentLayout(), container, false);
        ButterKnife.bind(this, rootView);
        log();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Each call builds a new child fragment and stores it in the matching field, replacing any
     * earlier reference. Which child is chosen depends only on showPostPaymentEntry.
     */
    public void resetUI(boolean showPostPaymentEntry, FragmentManager fragmentManager) {
        if (showPostPaymentEntry) {
            this.attachPostBookingsFragment(fragmentManager);
        } else {
            this.attachBookingsFragment(fragmentManager);
        }
    }

    private void attachPostBookingsFragment(FragmentManager fm) {
        postPaymentBookingsFragment = new PostPaymentBookingsFragment();
        postPaymentBookingsFragment.setCustomParent(this).startLifecycle(fm, 2, R.id.bookings_container);
    }

    private void attachBookingsFragment(FragmentManager fm) {
        bookingsFragment = new TransactionsFragment();
        bookingsFragment.setCustomParent(this).startLifecycle(fm, 2, R.id.bookings_container);
    }
}
