/*
 * Shows a floating door button for an off-street booking and recolors it to follow door status
 * events. setup hands the booking to the presenter as a SingeObjectEvent. If the presenter is not
 * yet connected, the booking is kept until onPresenterConnected replays setup. Clicks are posted
 * as DoorButtonClickEvent. DoorStatusEvents for this fragment arrive on the main thread, where
 * they show or hide the container, drive goToState and are passed to the optional DoorStatusUpdate
 * listener. goToState sets solid colors or runs cached color animators, using lastState as the
 * start color, and state 5 also opens an error dialog that offers a call to support.
 */
package com.belbetia.belbetia_app.ui.booking.fragments;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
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
import com.belbetia.belbetia_app.event.bookings.DoorStatusEvent;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.event.common.SingeObjectEvent;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.ui.booking.interfaces.DoorStatusUpdate;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DoorFragment extends BaseFragment {

    /**
     * Door state from the previous goToState call. It is null until the first call, which seeds it
     * with the incoming state.
     */
    private Integer lastState;
    /**
     * Key in buttonAnimation of the animator started last, or null when none is tracked.
     */
    private Integer currentAnimation;

    private String supportPhone;
    private OffstreetBooking booking;
    private boolean waitingForPresenterConnection;

    /**
     * These are color resource IDs, not color values, and getColorByState resolves them through
     * the current context.
     */
    private static final int ACTIVITY_ABOUT_TO_CHANGE_COLOR = R.color.accent_blue_disabled;
    private static final int ACTIVE_COLOR = R.color.primary_accent;
    private static final int DISABLED_COLOR = R.color.light_grey;
    private static final int IS_OPEN_COLOR = R.color.green;
    private static final int ERROR_COLOR = R.color.accent_red;

    /**
     * Length of one pass. With REVERSE and a repeat count of 1, a blink takes 2000 ms in total.
     */
    private static final int ANIMATION_DURATION_MS = 1000;

    @BindView(R.id.door_button_container)
    public RelativeLayout container;
    @BindView(R.id.door_fla_button)
    public FloatingActionButton button;
    @BindView(R.id.door_button_subtitle)
    public TextView subtitle;

    /**
     * Animators cached by target state and reused each time that state is reached again.
     */
    private Map<Integer, Animator> buttonAnimation = new HashMap<>();
    private DoorStatusUpdate listener;

    public DoorFragment() {
        super(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.open_door_button;
    }

    @Override
    public void onPresenterConnected() {
        // Replays a setup that was deferred because the presenter was not connected. The flag is
        // cleared first, so the replay runs only once.
        if (waitingForPresenterConnection){
            waitingForPresenterConnection = false;
            this.setup(booking);
        }
    }

    @OnClick(R.id.door_fla_button)
    public void onDoorButtonClick(View v) {
        log();
        postEvent(new DoorButtonClickEvent(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDoorStatusEvent(DoorStatusEvent event) {
        if (!isEventForMe(event)) {
            return;
        }

        this.log();
        if (container != null){
            // The container is visible only for a present, non-zero state. A missing state hides
            // it and leaves the button color unchanged.
            container.setVisibility(event.hasDoorState() && event.getDoorState().intValue() != 0 ? View.VISIBLE : View.GONE);
        }
        if (event.hasDoorState()) {
            goToState(event.getDoorState());
            if (listener != null){
                listener.onDoorStateChange(event.getDoorState());
            }
        }
    }

    public DoorFragment setup(OffstreetBooking booking) {
        if (booking != null) {
            // The booking's group and support must be non-null here. The phone number is kept for
            // the error dialog's call button.
            this.supportPhone = booking.getGroup().getSupport().getPhoneNumber();
        }
        // A null booking is still posted when the presenter is connected. When it is not
        // connected, null is stored and replayed as null.
        if (isPresenterConnected()) {
            postEvent(new SingeObjectEvent(this).setObject(booking));
        } else {
            waitingForPresenterConnection = true;
            this.booking = booking;
        }
        return this;
    }

    public DoorFragment setStatusListener(DoorStatusUpdate listener) {
        this.listener = listener;
        return this;
    }

    private void goToState(int state) {
        log(DoorStatusEvent.getDoorStateString(state));
        // On the first state, the start and end colors are the same, because lastState equals
        // state.
        if (lastState == null) {
            lastState = state;
        }
        // States 4 (open) and 5 (error) blink once between the previous and the new color
        switch (state) {
            // States 1 and 3 set a solid color. State 2 and unlisted states change nothing on
            // screen but still update lastState, so the next animation starts from their color.
            case 1:
            case 3: {
                stopAnimation();
                setButtonBackroundColor(getColorByState(state));
                break;
            }
            case 4: {
                stopAnimation();
                // Example: coming from state 3, the button fades from the active color to green
                // over 1000 ms, then back to the active color over another 1000 ms, ending where
                // it started.
                runAnimation(state, 1);
                break;
            }
            case 5: {
                stopAnimation();
                runAnimation(state, 1);
                showErrorDialog();
                break;
            }
            default: {
                break;
            }
        }
        // Updated only after handling, so runAnimation above still sees the previous state.
        lastState = state;
    }

    private void showErrorDialog() {
        // No dialog is shown while the activity is finishing.
        if (this.getActivity() != null && this.getActivity().isFinishing()){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder
                .setTitle(R.string.something_went_wrong)
                .setMessage(R.string.try_again_text)
                .setCancelable(true)
                .setNegativeButton(R.string.open_barrier_call_customer_support, (dialog, which) -> {
                    dialog.cancel();
                    // Dials the phone number read from the booking in setup. It is null if setup
                    // never received a booking.
                    dialToPhoneNumber(this.supportPhone);
                })
                .setPositiveButton(getContext().getString(R.string.picker_ok), (dialog, which) -> {
                    dialog.dismiss();
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void setButtonBackroundColor(@ColorInt int color) {
        if (this.button != null) {
            this.button.setBackgroundTintList(ColorStateList.valueOf(color));
        }
    }

    private void runAnimation(Integer state, int repeatCount) {
        // Returns early when the button is not bound or no state is given.
        if (button == null || state == null) {
            return;
        }
        stopAnimation(currentAnimation);
        if (hasExistingAnimation(state)) {
            runExistingAnimation(state);
        } else {
            // The animator is built only the first time a state is reached. Its start color comes
            // from lastState at that moment and is kept for every later run to that state.
            buttonAnimation.put(state, getAnimator(lastState, state, repeatCount));
            runExistingAnimation(state);
        }
    }

    private boolean hasExistingAnimation(Integer state) {
        return buttonAnimation.containsKey(state);
    }

    private void runExistingAnimation(Integer state) {
        if (hasExistingAnimation(state)) {
            currentAnimation = state;
            buttonAnimation.get(state).start();
        }
    }

    @NonNull
    private ValueAnimator getAnimator(int fromState, int state, int repeatCount) {
        int colorFrom = getColorByState(fromState);
        int colorTo = getColorByState(state);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);

        colorAnimation.setDuration(ANIMATION_DURATION_MS);
        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimation.setRepeatCount(repeatCount);

        colorAnimation.addUpdateListener(animator -> {
            setButtonBackroundColor((int) animator.getAnimatedValue());
        });
        return colorAnimation;
    }

    @ColorInt
    private int getColorByState(int state) {
        // State 3 and any unlisted state fall through to the default active color.
        int colorValueRes;
        switch (state) {
            case 1: {
                colorValueRes = DISABLED_COLOR;
                break;
            }
            case 2: {
                colorValueRes = ACTIVITY_ABOUT_TO_CHANGE_COLOR;
                break;
            }
            case 4: {
                colorValueRes = IS_OPEN_COLOR;
                break;
            }
            case 5: {
                colorValueRes = ERROR_COLOR;
                break;
            }
            default: {
                colorValueRes = ACTIVE_COLOR;
                break;
            }
        }
        return ContextCompat.getColor(getContext(), colorValueRes);
    }

    private void stopAnimation() {
        stopAnimation(this.currentAnimation);
    }

    /**
     * Cancels the cached animator for state if it is running, which leaves the tint at its current
     * frame. A non-null state must have a cached animator. This holds for currentAnimation,
     * because it is set only after an animator is stored.
     */
    private void stopAnimation(Integer state) {
        if (state!= null) {

            if (buttonAnimation.get(state).isRunning()) {
                buttonAnimation.get(state).cancel();
            }
            if (state.equals(currentAnimation)) {
                currentAnimation = null;
            }
        }
    }

    /**
     * Inner event with this fragment as its source, posted on each button click.
     */
    public class DoorButtonClickEvent extends BaseEvent {
        public DoorButtonClickEvent(Object object) {
            super(object);
        }
    }
}
