/*
 * Shows a dialog with a camera preview that decodes QR codes and passes decoded text to an
 * OnScanListener. It then reacts to BarrierEvent posts from the event bus by flipping an overlay
 * to a gate-opening, error or booking-mismatch page. show() registers on the bus and calls
 * resume(), which starts the camera and two one-shot timers. onDismiss() resets the UI, stops the
 * camera and timers, unregisters from the bus and notifies the listener. The scan callback, the
 * bus handler and the timer tasks share the flags barcodeScanned, isScannedOnce and
 * barrierActionFired, and the timers post their view work back to the UI thread through
 * SystemService.
 */
package com.belbetia.belbetia_app.ui.barrier.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.zxing.Result;
import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.barrier.interfaces.OnScanListener;
import com.belbetia.belbetia_app.ui.booking.views.QrCodeOverlayView;
import com.belbetia.belbetia_app.ui.common.views.BaseDialogFrameLayout;
import com.belbetia.belbetia_app.utils.APIChecker;
import com.belbetia.belbetia_app.utils.AppHelper;
import com.belbetia.belbetia_app.utils.PermissionChecker;
import com.belbetia.belbetia_service.event.BarrierEvent;
import com.belbetia.belbetia_service.system.SystemService;

import java.util.Timer;
import java.util.TimerTask;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QRCodeScannerPopup extends BaseDialogFrameLayout implements ZXingScannerView.ResultHandler {
    /**
     * Indices of the overlay ViewFlipper's children, so their order must match the child order of
     * that flipper in the layout.
     */
    @SuppressWarnings("unused")
    private static final int OVERLAY_CHILD_EMPTY = 0, OVERLAY_CHILD_GATE_OPENING = 1, OVERLAY_CHILD_SOMETHING_WENT_WRONG = 2, OVERLAY_CHILD_BOOKING_DOES_NOT_MATCH_GATE = 3;

    @BindView(R.id.tool_bar)
    public Toolbar toolbar;

    @BindView(R.id.cameraPreview)
    public
    ZXingScannerView scanner;

    @BindView(R.id.scan_rq_code_text)
    public TextView scanRqCodeText;

    @BindView(R.id.qr_code_overlay)
    public QrCodeOverlayView qrCodeOverlay;

    @BindView(R.id.flash_button)
    public TextView flashButton;

    @BindView(R.id.call_customer_support_button)
    public
    Button callCustomerSupportButton;

    @BindView(R.id.gate_opening_text)
    public TextView gateOpeningText;

    @BindView(R.id.something_went_wrong_text)
    public TextView somethingWentWrongText;

    @BindView(R.id.try_again_btn)
    public Button tryAgainBtn;

    @BindView(R.id.something_went_wrong_text2)
    public TextView somethingWentWrongText2;

    @BindView(R.id.try_again_btn2)
    public Button tryAgainBtn2;

    @BindView(R.id.overlay)
    public ViewFlipper overlay;

    private OnScanListener scanListener;
    /**
     * Set by any decoded text and cleared by resetUi(); the flashing timer task reads it so the
     * hint flash is skipped once something has been read.
     */
    boolean barcodeScanned = false;
    private boolean flashOn = false;
    private String supportPhone;
    /**
     * Each timer is one-shot: a restart cancels the previous instance, and a stop cancels it and
     * sets the field to null.
     */
    private Timer callCustomerSupportButtonTimer;
    private Timer qrCodeFlashingTimer;
    /**
     * 15 * 1000 ms = 15 s, the delay used for every scheduling of the support button.
     */
    private int supportButtonDelay = 15 * 1000;
    /**
     * barrierActionFired is set once a success or error is shown for the current scan.
     * isScannedOnce is set once a Belbetia code is decoded. Together they decide whether an idle
     * barrier event means failure.
     */
    private boolean barrierActionFired;
    private boolean isScannedOnce = false;
    private boolean isInitialized = false;

    public QRCodeScannerPopup(@NonNull Context context) {
        super(context);
    }

    public QRCodeScannerPopup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QRCodeScannerPopup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QRCodeScannerPopup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public QRCodeScannerPopup show() {
        // super.show() runs before resume() because resume() does nothing unless isDialogVisible()
        // holds; the isRegistered check keeps a repeated show() from registering this popup on the
        // bus twice.
        super.show();
        if (!getEventBus().isRegistered(this))
            getEventBus().register(this);
        resume();
        return this;
    }

    @Override
    public QRCodeScannerPopup hide() {
        super.hide();
        return this;
    }

    @Override
    public void onDismiss() {
        // resetUi() may resume the preview after a Belbetia scan, and pause() then stops the
        // camera; the listener is told last, after unregistering, so no further barrier events
        // reach this popup.
        resetUi();
        pause();
        super.onDismiss();

        if (getEventBus().isRegistered(this))
            getEventBus().unregister(this);

        if (scanListener != null)
            scanListener.onDismiss();
    }


    @Override
    public void handleResult(Result rawResult) {
        // Frames decoded after the dialog is hidden are dropped here.
        if (!isDialogVisible())
            return;
        log(rawResult.getText());
        log(rawResult.getBarcodeFormat().toString());

        if (rawResult.getText()!=null) {
            String resultString = rawResult.getText();
            // Any text stops the overlay flash. Only a Belbetia code also restarts the support
            // countdown and arms the idle check.
            barcodeScanned = true;
            if (scanListener != null)
                scanListener.onResult(resultString);
            // After delivering a result the scanner preview stays paused until resumeCameraPreview
            // is called, so other text resumes scanning at once. A Belbetia code keeps the preview
            // paused until resetUi(); for example, scanning "hello" reports it to the listener and
            // resumes scanning without restarting the support countdown.
            if (AppHelper.isBelbetiaCode(resultString))
                onBarcodeScanned();
            else
                scanner.resumeCameraPreview(this);
        }
    }

    @OnClick({R.id.try_again_btn, R.id.try_again_btn2})
    public void onTryAgainClick(View view) {
        resumeScanning();
    }

    @OnClick(R.id.flash_button)
    public void onToggleFlash(View view) {
        // The label names the action of the next tap, so while the flash is on the button offers
        // to turn it off; setFlash is applied after flashOn is updated.
        TextView button = (TextView) view;
        if (flashOn) {
            button.setText(R.string.turn_on_flashlight);
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_light_on, 0, 0, 0);
            flashOn = false;
        } else {
            button.setText(R.string.turn_off_flashlight);
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_light_off, 0, 0, 0);
            flashOn = true;
        }
        scanner.setFlash(flashOn);
    }

    @OnClick(R.id.call_customer_support_button)
    public void onCallCustomerSupportClick(View view) {
        if (scanListener != null)
            scanListener.onSupportCallRequest();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBarrierEvent(BarrierEvent event) {
        // Delivered on the main thread, so the handlers below can change views directly. States
        // not listed are ignored.
        log("Barrier service state: " + event.getStateString());
        // barrier service states: 0 idle, 3 error, 4 open
        switch (event.getState()) {
            case 4:
                handleBarrierOpenSuccess(event.getId());
                break;
            // Idle is treated as failure only after a Belbetia code was scanned and no success or
            // error has been shown for it. Otherwise idle is ignored.
            case 0:
                // Once an error page is shown, barrierActionFired is true, so a later idle event
                // for the same scan is ignored until the next Belbetia code or resetUi().
                if (!barrierActionFired && isScannedOnce) handleBarrierOpenError(null);
                break;
            case 3:
                handleBarrierOpenError(event.getError());
                break;
        }
    }

    public QRCodeScannerPopup setScanListener(OnScanListener listener) {
        scanListener = listener;
        return this;
    }

    public QRCodeScannerPopup setSupportPhone(String supportPhone) {
        this.supportPhone = supportPhone;
        return this;
    }

    /**
     * Starts scanning only when the dialog is visible, the scanner is bound and camera permission
     * is granted; otherwise it does nothing, including no onScanStarted call.
     */
    public QRCodeScannerPopup resume() {
        if (isDialogVisible()) {
            if (scanner!=null) {
                if (hasPermissions()) {
                    startQrCodeFlashingTimer();
                    startCallCustomerSupportTimer(supportButtonDelay);
                    // The result handler is set before startCamera() so the first decoded frame
                    // already reaches handleResult.
                    scanner.setResultHandler(this);
                    scanner.startCamera();
                    log("Camera started");
                    if (scanListener != null)
                        scanListener.onScanStarted();
                }
            }
        }
        return this;
    }

    /**
     * Like resume(), this does nothing without camera permission; with permission it stops the
     * camera and both timers, then reports onScanStopped.
     */
    public QRCodeScannerPopup pause() {
        if (scanner!=null) {
            if (hasPermissions()) {
                scanner.stopCamera();
                log("Camera stopped");
                stopQrCodeFlashingTimer();
                stopCallCustomerSupportTimer();
                if (scanListener != null)
                    scanListener.onScanStopped();
            }
        }
        return this;
    }

    @Override
    protected void inflateView() {
        super.inflateView();
        // Each newly inflated view starts without a prior scan, so resetUi() will not resume a
        // preview that was never paused.
        isScannedOnce = false;
        customiseToolbar();
        initializeScanner();
    }

    private boolean hasPermissions() {
        return PermissionChecker.hasCameraPermission(getContext());
    }

    private void initializeScanner() {
        log();
        isInitialized = true;
        if (scanner != null) {
            scanner.setAutoFocus(true);
            scanner.setShouldScaleToFill(true);
        }
    }

    private void resumeScanning() {
        if (scanListener != null)
            scanListener.onRestartScan();
        resetUi();
    }

    /**
     * Requires the overlay and scanner to be bound. It returns the overlay to the empty page and
     * clears all three flags, so later idle events are ignored until a new Belbetia code is
     * scanned.
     */
    private void resetUi() {
        log();
        overlay.setDisplayedChild(OVERLAY_CHILD_EMPTY);
        if (isScannedOnce) {
            scanner.resumeCameraPreview(this);
            log("Camera resumed");
        }
        barcodeScanned = false;
        barrierActionFired = false;
        isScannedOnce = false;
    }

    private void releaseCamera() {
        scanner.setResultHandler(null);
    }

    private void customiseToolbar() {
        // Nothing to customise until the toolbar view is bound.
        if (toolbar == null)
            return;
        toolbar.setTitle(getContext().getString(R.string.gate_qr));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setFitsSystemWindows(true);
        // The back arrow hides the popup rather than dismissing it.
        toolbar.setNavigationOnClickListener(view -> QRCodeScannerPopup.this.hide());

        setShadowForToolbar(8f);
    }

    @TargetApi(17)
    private void setShadowForToolbar(float elevation) {
        // View.setElevation exists only from API 21, so older devices get no toolbar shadow.
        if (APIChecker.isAPI21()) {
            toolbar.setElevation(elevation);
        }
    }

    /**
     * Arms the idle check for this scan and restarts the 15 s support countdown from the moment of
     * the scan.
     */
    private void onBarcodeScanned() {
        stopCallCustomerSupportTimer();
        barrierActionFired = false;
        isScannedOnce = true;
        startCallCustomerSupportTimer(supportButtonDelay);
    }

    /**
     * One-shot after 15 s: if no text has been read by then, the hint overlay is made invisible
     * and the flash animation is run on it.
     */
    private void startQrCodeFlashingTimer() {
        // reset timer
        if (qrCodeFlashingTimer != null)
            qrCodeFlashingTimer.cancel();

        qrCodeFlashingTimer = new Timer();
        qrCodeFlashingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                SystemService.getInstance().runOnUiThread(() -> {
                    if (!barcodeScanned) {
                        qrCodeOverlay.setVisibility(INVISIBLE);
                        qrCodeOverlay.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.flash));
                    }
                });
            }
        }, 15 * 1000);
    }

    private void stopQrCodeFlashingTimer() {
        if (qrCodeFlashingTimer != null) {
            qrCodeFlashingTimer.cancel();
            qrCodeFlashingTimer = null;
        }
    }

    final void displayCallCustomerSupportButton() {
        // Without a support phone set, the button stays as it is.
        if (supportPhone != null) {
            log("Showing support phone number %s", supportPhone);
            callCustomerSupportButton.setVisibility(VISIBLE);
        }
    }

    private void startCallCustomerSupportTimer(int delay) {
        // Stopping first keeps at most one countdown pending; delay is in milliseconds.
        stopCallCustomerSupportTimer();
        callCustomerSupportButtonTimer = new Timer();
        callCustomerSupportButtonTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                SystemService.getInstance().runOnUiThread(QRCodeScannerPopup.this::displayCallCustomerSupportButton);
            }
        }, delay);
    }

    private void stopCallCustomerSupportTimer() {
        if (callCustomerSupportButtonTimer != null) {
            callCustomerSupportButtonTimer.cancel();
            callCustomerSupportButtonTimer = null;
        }
    }

    private void handleBarrierOpenSuccess(String id) {
        log("Barrier opened successfully");
        barrierActionFired = true;
        // The support countdown restarts, so the button appears 15 s after a successful opening.
        overlay.setDisplayedChild(OVERLAY_CHILD_GATE_OPENING);
        stopCallCustomerSupportTimer();
        startCallCustomerSupportTimer(supportButtonDelay);
    }

    /**
     * An HTTP 401 status shows the booking-mismatch page, while a null error, any other status or
     * any exception while reading the status shows the generic error page. Each branch cancels the
     * countdown and shows the support button at once.
     */
    private void handleBarrierOpenError(ApiError error) {
        if (error != null)
            log(error.getStatusCode());
        barrierActionFired = true;
        try {
            if (error!=null && error.networkResponse.statusCode == 401) {
                overlay.setDisplayedChild(OVERLAY_CHILD_BOOKING_DOES_NOT_MATCH_GATE);
                stopCallCustomerSupportTimer();
                displayCallCustomerSupportButton();
            } else {
                overlay.setDisplayedChild(OVERLAY_CHILD_SOMETHING_WENT_WRONG);
                stopCallCustomerSupportTimer();
                displayCallCustomerSupportButton();
            }
        } catch (Exception e) {
            overlay.setDisplayedChild(OVERLAY_CHILD_SOMETHING_WENT_WRONG);
            stopCallCustomerSupportTimer();
            displayCallCustomerSupportButton();
        }// NPE when the error carries no network response
    }

    @Override
    public int getLayout() {
        return R.layout.open_barrier_popup;
    }

    @Override
    public boolean useDialogInsteadOfPopup() {
        return true;
    }
}
