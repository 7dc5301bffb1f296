/*
 * Hosts the barrier QR scanner: each start opens it, with the booking from the intent when one is
 * passed, and registers this activity for status callbacks. All callbacks only log, except
 * onDismiss, which also closes the activity.
 */
package com.belbetia.belbetia_app.ui.barrier.activities;

import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.ui.barrier.interfaces.BarrierStatusUpdate;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;

public class ScanQRActivity extends BaseActivity implements BarrierStatusUpdate {

    @Override
    public void onStart() {
        super.onStart();
        if (getIntent().hasExtra("booking")) {
            OffstreetBooking offstreetBooking = getIntent().getParcelableExtra("booking");
            openBarrierScanner(offstreetBooking);
        } else {
            openBarrierScanner();
        }
        // The listener is attached after the scanner is opened, and again on every start, since
        // onStart runs each time the activity becomes visible.
        getBarrierFragment().setStatusListener(this);
    }
    @Override
    public void onBarrierUsageTypeChange(int type) {
        log(type);
    }

    @Override
    public void onBarrierStateChange(int state) {
        log(state);
    }

    @Override
    public void onQRScannerStateChange(int state) {
        log(state);
    }

    @Override
    public void onResult(String code) {
        log(code);
    }

    @Override
    public void onScanStarted() {
        log();
    }

    @Override
    public void onScanStopped() {
        log();
    }

    @Override
    public void onSupportCallRequest() {
        log();
    }

    @Override
    public void onRestartScan() {
        log();
    }

    @Override
    public void onDismiss() {
        log();
        finish();
    }
}
