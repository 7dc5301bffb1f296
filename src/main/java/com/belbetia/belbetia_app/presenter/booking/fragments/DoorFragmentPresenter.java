/*
 * Decides whether the gate of an offstreet booking may be opened and drives the door view through
 * DoorStatusEvents. The booking arrives in a SingeObjectEvent, and its state is recomputed from
 * the booking's timing on arrival, on start, on resume and on each button click. A click either
 * sends an OpenDoorRequest through the system request queue, whose response or error sets the
 * final state, or shows a toast with the earliest opening time.
 */
package com.belbetia.belbetia_app.presenter.booking.fragments;

import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_api.gates.OpenDoorRequest;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.bookings.DoorStatusEvent;
import com.belbetia.belbetia_app.event.common.SingeObjectEvent;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;
import com.belbetia.belbetia_app.presenter.common.BaseFragmentPresenter;
import com.belbetia.belbetia_app.ui.booking.fragments.DoorFragment;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DoorFragmentPresenter extends BaseFragmentPresenter {

    /**
     * 15 × 60 × 1000 = 900,000 ms. It is taken off the booking start for the toast, so a 10:00
     * start shows 09:45.
     */
    private static final long FIFTEEN_MINUTES = 15 * 60 * 1000;
    private static final DateTimeFormatter HOUR_FORMATTER = DateTimeFormat.forPattern("HH:mm");
    /**
     * Stays null until the first state is set, then holds the last posted state code so equal
     * states are not posted again.
     */
    private Integer doorState;
    private OffstreetBooking booking;

    public DoorFragmentPresenter(BaseFragment fragment) {
        super(fragment);
    }

    public DoorFragmentPresenter(BaseActivityPresenter activity, Class type){
        super(activity,type);
    }

    @Override
    public void onFragmentStart() {
        super.onFragmentStart();
        if (booking != null) {
            checkStatus();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (booking != null) {
            checkStatus();
        }
    }

    /* Events */

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void OnSingleObjectEvent(SingeObjectEvent event) {
        if (!isEventForMe(event)) {
            return;
        }

        // Check if based on the passed booking, we can give instructions
        if (event.getObject() instanceof OffstreetBooking && booking != event.getObject()) {
            booking = (OffstreetBooking) event.getObject();
            log(booking);
            checkStatus();
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void OnDoorButtonClickEvent(DoorFragment.DoorButtonClickEvent event) {
        if (!isEventForMe(event)) {
            return;
        }

        // The state is refreshed first, so the check below works on the current time and doorState
        // is never null there.
        if (booking != null) {
            log();
            checkStatus();
        } else {
            return;
        }

        // Open the gate when allowed, otherwise tell the user from when it can be opened
        if (canGateOpen() && doorState != 1) {
            openDoor();
        } else {
            showToast(R.string.gate_from, new Object[]{HOUR_FORMATTER.print(booking.getBelbetiaStartDateTime().minus(FIFTEEN_MINUTES))});
        }
    }

    /* Actions */

    private void openDoor() {
        log();
        DoorFragmentPresenter self = this;
        // Success sets state 4; failure sets state 5 and passes the error on in the event.
        OpenDoorRequest request = new OpenDoorRequest(response -> self.setDoorStatus(4),
                error -> self.setDoorStatus(5, error));
        request.addParam("booking_id", booking.getId());
        getSystemService().getRequestQueue().add(request.init());
    }

    private void checkStatus() {
        // The checks run in order and the first match wins: 0 for no booking or no door, 3 for
        // openable and ongoing, 2 for within 15 minutes of start or end or just finished, and 1
        // otherwise. So an ongoing openable booking that ends in 10 minutes is 3, not 2.
        if (booking == null || !booking.hasDoor()) {
            // No booking with a door
            setDoorStatus(0);
        } else if (canGateOpen() && booking.isOngoing()) {
            setDoorStatus(3);
        } else if (booking.isStartingIn15min() || booking.isEndingIn15min() || booking.isJustFinished()) {
            setDoorStatus(2);
        } else {
            setDoorStatus(1);
        }
    }

    private boolean canGateOpen() {
        return booking != null && booking.hasDoor() && booking.isActiveOrProspective();
    }

    private void setDoorStatus(int state) {
        setDoorStatus(state, null);
    }

    private void setDoorStatus(int state, ApiError error) {
        // Don't trigger multiples of the same events
        if (doorState == null || state != doorState) {
            doorState = state;
            log(DoorStatusEvent.getDoorStateString(doorState));
            postEvent(new DoorStatusEvent(this).setDoorState(state).setError(error));
        }
    }
}
