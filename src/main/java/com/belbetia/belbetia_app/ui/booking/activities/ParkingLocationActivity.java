/*
 * Hosts a ParkingLocationFragment and gives it a parking location and group, whichever happens
 * first: the data arriving or the fragment attaching. A ParkingLocationUpdateEvent addressed to
 * this activity stores the location with its first group and passes both to the fragment if one is
 * attached. If none is attached yet, onAttachFragment passes the stored pair when the fragment
 * attaches. The fragment reports edits back through onLocationUpdated, which only stores them, and
 * the fragment's back button runs the normal back handling.
 */
package com.belbetia.belbetia_app.ui.booking.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.bookings.ParkingLocationUpdateEvent;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.ui.booking.fragments.ParkingLocationFragment;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ParkingLocationActivity extends BaseActivity
        implements ParkingLocationFragment.ParkingLocationFragmentListener {

    private ParkingLocationFragment fragment;

    private ParkingLocation parkingLocation;
    private Group           group;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parking_space_activity);
        setupTitleActionBar(R.string.reserve_parking_title);
    }

    /**
     * Parking Location Fragment Listener
     */

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if(fragment instanceof ParkingLocationFragment) {
            this.fragment = (ParkingLocationFragment) fragment;
            // Configured on every attach, including a re-attach after recreation, before any
            // stored location is applied.
            this.fragment.setUiMode(0).showToolbar(false).setListener(this);
            if(parkingLocation != null)
                this.fragment.setup(parkingLocation, group);
        }
    }

    @Override
    public void onLocationUpdated(ParkingLocation parkingLocation, Group group) {
        log();
        // Stored only, not pushed back to the fragment, so a later re-attach sets up the fragment
        // with the edited values.
        this.parkingLocation = parkingLocation;
        this.group = group;
    }

    @Override
    public void onBackClicked() {
        log();
        onBackPressed();
    }

    /**
     * Event Listeners
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParkingLocationUpdateEvent(ParkingLocationUpdateEvent event) {
        if(!isEventForMe(event)) return;
        this.parkingLocation    = event.getParkingLocation();
        // The group is always the location's first group; a group chosen earlier through
        // onLocationUpdated is replaced.
        this.group              = parkingLocation.getFirstGroup();
        if(fragment != null)
            fragment.setup(parkingLocation, group);
    }
}
