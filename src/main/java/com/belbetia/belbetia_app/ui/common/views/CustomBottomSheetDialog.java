/*
 * BottomSheetDialog that opens in a chosen state and relays the bottom sheet's slide and state
 * changes to registered StatusCallback listeners. Each show variant displays the dialog, then
 * posts a task that finds the sheet's BottomSheetBehavior, sets the start state and installs the
 * single inner Callback created in init. That Callback records the newest state and forwards each
 * event to all registered callbacks, or logs it when none are registered. It also dismisses the
 * dialog once the sheet is hidden.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class CustomBottomSheetDialog extends BottomSheetDialog {
    /**
     * These must equal the BottomSheetBehavior state constants, since they are passed straight to
     * setState and reported back as newState.
     */
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    private List<StatusCallback> callbacks = new ArrayList<>();
    private BottomSheetBehavior.BottomSheetCallback callback;

    private Context context;
    private int state;

    public interface StatusCallback {
        void onSlide(float slideOffset);
        void onStateChanged(int state);
    }

    protected void log(Object msg) {
        log(msg, "");
    }

    protected void log(Object msg, Object... args) {
        // The simple class name is folded into the format string before the arguments are applied.
        // For example, "onSlide :: slideOffset : %s" becomes "CustomBottomSheetDialog: onSlide ::
        // slideOffset : %s".
        Log.d(String.format("%s: %s", logTag(), msg), args);
    }

    protected String logTag() {
        return this.getClass().getSimpleName();
    }

    @IntDef({STATE_COLLAPSED, STATE_EXPANDED, STATE_DRAGGING, STATE_SETTLING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StartState {}

    public CustomBottomSheetDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CustomBottomSheetDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
        init(context);
    }

    protected CustomBottomSheetDialog(@NonNull Context context, boolean cancelable,
                                      OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        // A plain show opens the sheet collapsed.
        show(STATE_COLLAPSED);
    }

    public void show(@StartState final int startState) {
        super.show();

        // design_bottom_sheet is the sheet container that the support library's BottomSheetDialog
        // layout provides, and it is found only after super.show() has set up the dialog content.
        final View view = findViewById(R.id.design_bottom_sheet);
        // Deferred to the view's message queue, so the behavior is changed after the dialog window
        // has been shown rather than during the show call itself.
        view.post(new Runnable() {
            @Override
            public void run() {
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(view);
                bottomSheetBehavior.setState(startState);
                bottomSheetBehavior.setBottomSheetCallback(callback);
            }
        });
    }

    public void show(final View anchorView) {
        super.show();

        anchorView.post(new Runnable() {
            @Override
            public void run() {
                // BottomSheetBehavior.from throws unless anchorView's layout params carry a
                // BottomSheetBehavior, so the anchor must be a bottom sheet inside a
                // CoordinatorLayout.
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(anchorView);
                bottomSheetBehavior.setState(STATE_COLLAPSED);
                bottomSheetBehavior.setBottomSheetCallback(callback);
            }
        });
    }

    public void addStatusCallback(StatusCallback callback) {
        // Duplicates are ignored, so each callback is notified once per event.
        if(!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeStatusCallback(StatusCallback callback) {
        if(callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }

    public void clearStatusCallbacks() {
        callbacks.clear();
    }

    //--------------- Private Methods ------------------//
    private void init(Context context) {
        // One Callback per dialog. Every show variant installs this same instance, replacing any
        // callback the behavior had before.
        this.callback = new Callback();
        this.context = context;
    }

    //------------------ Inner Classes --------------------//
    public class Callback extends BottomSheetBehavior.BottomSheetCallback {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            state = newState;
            if(!callbacks.isEmpty()) {
                for(StatusCallback cb : callbacks) {
                    cb.onStateChanged(newState);
                }

            } else {
                log("onStateChanged :: %s", newState);
            }

            // Dragging the sheet fully down hides it, and dismissing here then closes the dialog
            // window too, whether or not any callbacks are registered.
            if(newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            if(!callbacks.isEmpty()) {
                for(StatusCallback cb : callbacks) {
                    cb.onSlide(slideOffset);
                }
            } else {
                log("onSlide :: slideOffset : %s", slideOffset);
            }
        }
    }
}
