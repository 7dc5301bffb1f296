/*
 * Drives a floating barrier button and a QR scanner popup from event-bus barrier status events. A
 * BarrierStatusEvent can show or hide the button container, set the button's colour or start a
 * pulsing colour animation, store the support phone number, and open or close the scanner. Scanner
 * callbacks are posted back onto the bus and forwarded to an optional BarrierStatusUpdate
 * listener. The openOnPermissionAccept flag remembers a scanner request that is waiting for camera
 * permission, so a grant, a return from settings or a blocked-permission event can resume it.
 * Pulse animators are cached per barrier state, and currentAnimation tracks the running one across
 * pause and resume.
 */
package com.belbetia.belbetia_app.ui.barrier.fragments;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.barrier.BarrierStatusEvent;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.event.common.PermissionBlockedEvent;
import com.belbetia.belbetia_app.event.common.SingeObjectEvent;
import com.belbetia.belbetia_app.event.permission.PermissionResponseEvent;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.ui.barrier.interfaces.BarrierStatusUpdate;
import com.belbetia.belbetia_app.ui.barrier.interfaces.OnScanListener;
import com.belbetia.belbetia_app.ui.barrier.views.QRCodeScannerPopup;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.ui.common.views.PermissionPopup;
import com.belbetia.belbetia_app.utils.PermissionChecker;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BarrierFragment extends BaseFragment implements OnScanListener {


    /**
     * Posted by the button click handler. The handler does nothing else, so the fragment itself
     * never opens the scanner on a tap.
     */
    public class ScanButtonClickEvent extends BaseEvent{

        public ScanButtonClickEvent(Object source) {
            super(source);
        }
    }

    /**
     * Posted when the scanner popup asks to restart scanning. Its constructor is private, so only
     * this fragment can create one.
     */
    public class ResumeScanningEvent extends BaseEvent{

        private ResumeScanningEvent(Object source) {
            super(source);
        }
    }

    /**
     * Carries the decoded QR text from onResult out onto the event bus.
     */
    public class ScanEvent extends BaseEvent{
        private String code;

        public ScanEvent(Object source, String code) {
            super(source);
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * Length of one colour sweep. With REVERSE repeat mode, a full pulse there and back takes 6000
     * ms.
     */
    private static final int ANIMATION_DURATION_MS = 3000;
    /**
     * The pulse repeats until it is cancelled by stopAnimation or onPause.
     */
    private static final int ANIMATION_REPEAT_TIMES = ValueAnimator.INFINITE;


    /**
     * Colour resource ids, resolved to ARGB ints through ContextCompat only when they are used.
     */
    private static final int DISABLED_COLOR = R.color.light_grey;
    private static final int ACTIVITY_ABOUT_TO_CHANGE_COLOR = R.color.primary_accent;
    private static final int NOT_CLOSE_ENOUGH_COLOR = R.color.light_blue;
    private static final int IS_OPEN_COLOR = R.color.light_green;
    private static final int ERROR_COLOR = R.color.accent_red;
    private static final int ACTIVE_COLOR = R.color.primary_accent;

    @BindView(R.id.barrier_button_container) public RelativeLayout container;
    @BindView(R.id.barrier_fla_button) public FloatingActionButton button;
    @BindView(R.id.barrier_button_subtitle) public TextView subtitle;

    /**
     * Optional observer. Every forward checks it for null, so the fragment works without one.
     */
    private BarrierStatusUpdate listener;

    /**
     * True while a scanner open waits on camera permission. onActivityResult,
     * onPermissionBlockedEvent and onPermissionResponseEvent only act while it is set, and
     * showScanner clears it once the popup is shown.
     */
    private boolean openOnPermissionAccept;
    private String supportPhone;
    /**
     * Created lazily in showScanner and nulled in onDismiss, so the next show builds and wires a
     * fresh popup.
     */
    private QRCodeScannerPopup scannerPopup;

    private PermissionPopup permissionPopup;

    /**
     * Animators keyed by barrier state, so re-entering a state reuses its animator.
     * currentAnimation is the key of the animator last started, or null when none.
     */
    private Map<Integer, Animator> buttonAnimation = new HashMap<>();
    private Integer currentAnimation;

    public BarrierFragment() {
        super(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // returning from the app's permission settings
            case 666:
                // Opens the requested scanner once camera access is present. Nothing happens if the
                // permission is still missing.
                if (PermissionChecker.hasCameraPermission(getContext()) && openOnPermissionAccept) {
                    showScanner();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.open_barrier_button;
    }

    /**
     * Restarts what onPause stopped. currentAnimation survives the pause because onPause cancels
     * the animator directly instead of going through stopAnimation.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (scannerPopup != null) {
            scannerPopup.resume();
        }
        if (currentAnimation != null) runExistingAnimation(currentAnimation);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scannerPopup != null) {
            scannerPopup.pause();
        }
        // Cancels without clearing currentAnimation, so onResume knows which pulse to restart.
        if (currentAnimation != null) buttonAnimation.get(currentAnimation).cancel();
    }

    /**
     * Publishes the scanned code twice: as a ScanEvent on the bus and through the listener.
     */
    @Override
    public void onResult(String code) {
        log(code);
        postEvent(new ScanEvent(this, code));
        if (listener != null) listener.onResult(code);
    }

    @Override
    public void onScanStarted() {
        log();
        if (listener != null) listener.onScanStarted();
    }

    @Override
    public void onScanStopped() {
        log();
        if (listener != null) listener.onScanStopped();
    }

    @Override
    public void onSupportCallRequest() {
        log();
        // supportPhone is null here unless setup or a status event has supplied a number.
        dialToPhoneNumber(supportPhone);
        if (listener != null) listener.onSupportCallRequest();
    }

    @Override
    public void onRestartScan() {
        log();
        postEvent(new ResumeScanningEvent(this));
        if (listener != null) listener.onRestartScan();
    }

    @Override
    public void onDismiss() {
        log();
        scannerPopup = null;
        if (listener != null) listener.onDismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBarrierStatusEvent(BarrierStatusEvent event) {
        if (!isEventForMe(event)) return;
        log();

        if (event.hasBarrierUsageType()) {
            if (container != null) {
                // Usage type 0 hides the whole button container, and any other value shows it.
                container.setVisibility(event.getBarrierUsageType() != 0 ? View.VISIBLE : View.GONE);
            }

            if (listener != null) listener.onBarrierUsageTypeChange(event.getBarrierUsageType());
        }

        if (event.hasBarrierState()) {
            log(BarrierStatusEvent.getBarrierStateString(event.getBarrierState()));

            // States 1 and 3 start a pulse. States 0, 2, 4 and 5 stop any pulse and set a fixed
            // tint (disabled, active, open or error). Other values leave the button as it is but
            // are still passed to the listener.
            switch (event.getBarrierState()) {
                case 0:
                    stopAnimation();
                    setButtonBackroundColor(ContextCompat.getColor(getContext(), DISABLED_COLOR));
                    break;

                case 1:
                    runAnimation(event.getBarrierState());
                    break;

                case 3:
                    runAnimation(event.getBarrierState());
                    break;

                case 2:
                    stopAnimation();
                    setButtonBackroundColor(ContextCompat.getColor(getContext(), ACTIVE_COLOR));
                    break;

                case 4:
                    stopAnimation();
                    setButtonBackroundColor(ContextCompat.getColor(getContext(), IS_OPEN_COLOR));
                    break;

                case 5:
                    stopAnimation();
                    setButtonBackroundColor(ContextCompat.getColor(getContext(), ERROR_COLOR));
                    break;
            }

            if (listener != null) listener.onBarrierStateChange(event.getBarrierState());
        }

        // Stored before the scanner block below, so a scanner opened by this same event receives
        // the new number through setSupportPhone.
        if (event.hasSupportPhone()) {
            supportPhone = event.getSupportPhone();
        }

        if (event.hasQrScannerState()) {
            // Scanner state 0 opens the scanner, and any other value closes it.
            if (event.getQrScannerState() == 0) {
                showScanner();
            } else {
                hideScanner();
            }


            if (listener != null) listener.onQRScannerStateChange(event.getQrScannerState());
        }
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onPermissionBlockedEvent(PermissionBlockedEvent event) {
        int permission = event.getBlockedPermission();
        log("onPermissionBlockedEvent");

        // 1 is the camera permission
        if (permission == 1 && openOnPermissionAccept) showPermissionPopup();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPermissionResponseEvent(PermissionResponseEvent event) {
        if (event.getEvent() != 1 || !openOnPermissionAccept) return;

        if (event.isGranted()) {
            showScanner();
        } else {
            finishWithNotSupportedMessage();
        }
    }

    @OnClick(R.id.barrier_fla_button)
    public void onBarrierButtonClick(View view) {
        log();
        postEvent(new ScanButtonClickEvent(this));
    }

    /**
     * Setters return this, so setup calls can be chained.
     */
    public BarrierFragment setStatusListener(BarrierStatusUpdate listener) {
        this.listener = listener;
        return this;
    }

    /**
     * With camera permission, clears the pending flag, creates the popup once with this fragment
     * as its scan listener, passes the support phone and shows it. Without permission, sets the
     * pending flag and requests the camera permission with request code 6. The handlers guarded by
     * the flag can then reopen the scanner.
     */
    public BarrierFragment showScanner() {
        if (hasPermissions()) {
            openOnPermissionAccept = false;
            if (scannerPopup == null) {
                scannerPopup = new QRCodeScannerPopup(getContext());
                scannerPopup.setScanListener(this);
            }
            scannerPopup.setSupportPhone(supportPhone).show();
        } else {
            // If no request of ours is pending but the checker still marks camera as being asked,
            // that mark is released before the fresh request.
            if (!openOnPermissionAccept && PermissionChecker.isCurrentlyAskingPermissions(1)) {
                PermissionChecker.releaseCurrentlyAskingPermission(1);
            }
            openOnPermissionAccept = true;
            PermissionChecker.requestCameraPermission(this, 6);
        }

        return this;
    }

    public BarrierFragment hideScanner() {
        log(scannerPopup != null);
        if (scannerPopup != null) scannerPopup.hide();
        return this;
    }

    public boolean isScannerVisible() {
        return scannerPopup != null && scannerPopup.isDialogVisible();
    }

    /**
     * Posts the booking, even when it is null, wrapped in a SingeObjectEvent. The support phone is
     * taken from the booking's group only when both the booking and the group are present.
     */
    public BarrierFragment setup(OffstreetBooking booking) {

        postEvent(new SingeObjectEvent(this).setObject(booking));

        if (booking != null && booking.getGroup() != null) {
            supportPhone = booking.getGroup().getSupport().getPhoneNumber();
        }

        return this;
    }

    private void showPermissionPopup() {
        // Built once and reused. Content type 1 matches the camera permission code used elsewhere
        // in this class.
        if (permissionPopup == null) {
            permissionPopup = new PermissionPopup(getContext());
            permissionPopup.setupPopupContent(1);
        }
        permissionPopup.show();
    }

    private void finishWithNotSupportedMessage() {
        showToast(R.string.open_barrier_you_can_not_use_this_feature);
    }

    private boolean hasPermissions() {
        return PermissionChecker.hasCameraPermission(getContext());
    }


    private void setButtonBackroundColor(@ColorInt int color) {
        // The button is non-null only while views are bound. Status events or animator frames that
        // arrive outside that window are ignored.
        if (button != null) button.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    /**
     * Stops the current pulse, then starts the cached animator for the state, creating it on first
     * use. Example: state 1 with an empty cache builds an animator, stores it under key 1, starts
     * it and sets currentAnimation to 1. A later state 3 cancels animator 1 and builds a separate
     * animator under key 3. States other than 1 and 3 store nothing, so no animator starts for
     * them.
     */
    private void runAnimation(Integer barrierState) {
        if (button == null || barrierState == null)  return;
        stopAnimation(currentAnimation);

        if (hasExistingAnimation(barrierState)) {
            runExistingAnimation(barrierState);

        } else {
            switch (barrierState) {
                case 1:
                    buttonAnimation.put(barrierState, getActivityAboutToChangeAnimator());
                    break;

                case 3:
                    buttonAnimation.put(barrierState, getActivityAboutToChangeAnimator());
                    break;

            }
            runExistingAnimation(barrierState);
        }
    }

    private boolean hasExistingAnimation(Integer animationState) {
        return buttonAnimation.containsKey(animationState);
    }

    private void runExistingAnimation(Integer animationState) {
        // currentAnimation is set only when an animator exists for the key. onPause and onResume
        // rely on this when they look it up.
        if (hasExistingAnimation(animationState)) {
            currentAnimation = animationState;
            buttonAnimation.get(animationState).start();
        }
    }

    @NonNull
    private ValueAnimator getActivityAboutToChangeAnimator() {
        int colorFrom = ContextCompat.getColor(getContext(), ACTIVE_COLOR);
        int colorTo = ContextCompat.getColor(getContext(), ACTIVITY_ABOUT_TO_CHANGE_COLOR);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(ANIMATION_DURATION_MS);
        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimation.setRepeatCount(ANIMATION_REPEAT_TIMES);
        colorAnimation.addUpdateListener(animator -> setButtonBackroundColor((Integer) animator.getAnimatedValue()));
        return colorAnimation;
    }

    @NonNull
    private ValueAnimator getNotCloseEnoughAnimator() {
        int colorFrom = ContextCompat.getColor(getContext(), ACTIVE_COLOR);
        int colorTo = ContextCompat.getColor(getContext(), NOT_CLOSE_ENOUGH_COLOR);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(ANIMATION_DURATION_MS);
        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimation.setRepeatCount(ANIMATION_REPEAT_TIMES);
        colorAnimation.addUpdateListener(animator -> setButtonBackroundColor((Integer) animator.getAnimatedValue()));
        return colorAnimation;
    }

    private void stopAnimation () {
        stopAnimation(currentAnimation);
    }

    private void stopAnimation (Integer animationState) {
        // A null state means nothing is running. The animator is cancelled only if it is running,
        // and currentAnimation is cleared when the stopped state is the current one.
        if (animationState == null) return;

        if (buttonAnimation.get(animationState).isRunning()) buttonAnimation.get(animationState).cancel();
        if (animationState == currentAnimation) currentAnimation = null;
    }





}
