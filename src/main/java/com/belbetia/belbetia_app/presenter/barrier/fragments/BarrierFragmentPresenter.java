package com.belbetia.belbetia_app.presenter.barrier.fragments;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.barrier.BarrierStatusEvent;
import com.belbetia.belbetia_app.presenter.common.BaseFragmentPresenter;
import com.belbetia.belbetia_app.ui.barrier.fragments.BarrierFragment;
import com.belbetia.belbetia_app.ui.barrier.interfaces.BarrierStatusUpdate;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.utils.AppHelper;
import com.belbetia.belbetia_service.event.BarrierEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter for the barrier fragment. A scanned code of a gate of the user's current bookings goes
 * to the barrier service, any other code is refused. The barrier service's states come back to the
 * fragment as barrier states.
 */
public class BarrierFragmentPresenter extends BaseFragmentPresenter {

    public BarrierFragmentPresenter(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The gates are collected again from the bookings current now. The box connection runs on
        // the main thread, whose looper its timers use.
        getSystemService().runOnUiThread(this::setupBarriers);
    }

    /* Events */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanEvent(BarrierFragment.ScanEvent event) {
        if (!isEventForMe(event)) {
            return;
        }

        log(event.getCode());
        if (AppHelper.isBelbetiaCode(event.getCode())) {
            getBarrierService().openBarrier(event.getCode());
        } else {
            // The scanner stops at each code it reads; showing it again lets the user scan on.
            showToast(R.string.open_barrier_booking_does_not_match_gate);
            postEvent(new BarrierStatusEvent(this).setBarrierState(BarrierStatusUpdate.ERROR)
                    .setQrScannerState(BarrierStatusUpdate.SHOW));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBarrierEvent(BarrierEvent event) {
        log(event.getStateString());
        postEvent(new BarrierStatusEvent(this).setBarrierState(getBarrierState(event.getState())).setError(event.getError()));
    }

    /* Actions */

    private void setupBarriers() {
        getBarrierService().setup();
        if (getBarrierService().canUseBluetooth()) {
            getBarrierService().startListeningBoxes();
        }
    }

    /**
     * Idle and waiting for an id leave the barrier ready to open.
     */
    private int getBarrierState(Integer state) {
        switch (state) {
            case BarrierEvent.RUNNING:
                return BarrierStatusUpdate.STATE_ABOUT_TO_CHANGE;
            case BarrierEvent.ERROR:
                return BarrierStatusUpdate.ERROR;
            case BarrierEvent.SUCCESS:
                return BarrierStatusUpdate.IS_OPEN;
            default:
                return BarrierStatusUpdate.ACTIVE;
        }
    }
}
