/*
 * Shows the bookings list in a drawer screen and passes post-payment state changes on to the
 * hosted BookingsFragment. onCreate sets the layout, binds views and keeps the support fragment
 * manager, and onAttachFragment records the fragment when it attaches. When a
 * PostPaymentEnabledEvent addressed to this activity arrives on the main thread, the activity
 * stores the flag. It then tells the fragment to rebuild its UI with that flag and the fragment
 * manager.
 */
package com.belbetia.belbetia_app.ui.booking.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import butterknife.ButterKnife;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.bookings.PostPaymentEnabledEvent;
import com.belbetia.belbetia_app.ui.booking.fragments.BookingsFragment;
import com.belbetia.belbetia_app.ui.common.activities.BaseDrawerActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookingsActivity extends BaseDrawerActivity {

    private BookingsFragment bookingsFragment;

    private FragmentManager fragmentManager;

    private boolean postPaymentEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.bookings_activity);
        ButterKnife.bind(this);
        setupTitleActionBar(getResources().getString(R.string.menu_bookings));
        setupFragmentManager();
    }

    /**
     * onStop and onStart only delegate to the base class.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostPaymentEnabled(PostPaymentEnabledEvent event) {
        // Events meant for other screens are dropped before any state changes.
        if(!isEventForMe(event)) return;
        log();
        postPaymentEnabled = event.isPostPaymentEnabled();
        resetUI(postPaymentEnabled);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if(fragment instanceof BookingsFragment) {
            setupBookingsFragment((BookingsFragment) fragment);
        }
    }

    protected boolean isPostPaymentEnabled() {
        return postPaymentEnabled;
    }

    /**
     * Private
     */

    private void setupFragmentManager() {
        fragmentManager = getSupportFragmentManager();
    }

    private void setupBookingsFragment(BookingsFragment bookingsFragment) {
        this.bookingsFragment = bookingsFragment;
    }

    /**
     * Needs bookingsFragment, which is set only in onAttachFragment, and fragmentManager, which is
     * set in onCreate.
     */
    private void resetUI(boolean postPaymentEnabled) {
        bookingsFragment.resetUI(postPaymentEnabled, fragmentManager);
    }
}
