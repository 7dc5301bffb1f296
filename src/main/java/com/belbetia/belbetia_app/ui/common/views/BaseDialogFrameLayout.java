package com.belbetia.belbetia_app.ui.common.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.ButterKnife;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_service.system.SystemService;
import com.belbetia.belbetia_service.tracking.TrackingService;

/**
 * baseframe for creating either a popupwindow or a dialog.
 */
public abstract class BaseDialogFrameLayout<T extends BaseDialogFrameLayout<T>> extends BaseFrameLayout implements PopupWindow.OnDismissListener, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

    /**
     * Only one of dialog and popupWindow is created, chosen by useDialogInsteadOfPopup(). That
     * method must keep returning the same value, or show, hide and isDialogVisible reach the null
     * one.
     */
    private Dialog dialog;
    private PopupWindow popupWindow;
    private View view;
    // parent view for caling the popupwindow
    private View parent;
    // keeps the soft keyboard always hidden
    private boolean keyboardAlwaysHidden;

    public BaseDialogFrameLayout(@NonNull Context context) {
        super(context);
    }

    public BaseDialogFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseDialogFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public BaseDialogFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * called, when the popup is gone
     */
    public void onDismiss() {
        log();
    }

    /**
     * The dialog path ends in onDismiss(), just as the popup's own dismiss callback does, so
     * subclasses override only onDismiss().
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        log();
        onDismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        log();
    }

    /**
     * get typically the outer view
     *
     * @return view
     */
    public View getView() {
        return this.view;
    }

    /**
     * gets the parent view for this popup window
     *
     * @return view
     */
    public View getParentView() {
        return this.parent;
    }

    /**
     * Get the window of the hosting activity
     *
     * @return
     */
    public Window getActivityWindow() {
        // Throws ClassCastException when the context is not an Activity.
        return ((Activity) getContext()).getWindow();
    }

    @Override
    public TrackingService getFirebaseHelper() {
        return SystemService.getInstance().getFirebaseHelper();
    }

    /**
     * Gets the context for showing this dialog based on the typed context
     *
     * @return
     */
    public Context getShowContext() {
        // Without an Activity context, the system service provides the context.
        return getContext() instanceof Activity ? getContext() : getSystemService().getContext();
    }

    /**
     * shows the popup window, will be shown for the root view
     *
     * @return this
     */
    public T show() {
        // Outside an Activity, the root view comes from the system service instead of
        // android.R.id.content.
        if (getContext() instanceof Activity) {
            View rootView = ((Activity) getContext()).findViewById(android.R.id.content);
            show(rootView);
        } else {
            View rootView = getSystemService().getRootView();
            show(rootView);
        }
        return (T) this;
    }

    /**
     * shows the popup zwindow, will be shown in the given <b>root</b> view
     *
     * @param root view for root location where to open the popup
     * @return this
     */
    public T show(View root) {
        // Showing twice is a no-op. setupPopupWindow must have run before this, or the null window
        // or dialog throws.
        if (!isDialogVisible()) {
            log();
            this.parent = root;
            if (useDialogInsteadOfPopup()) dialog.show();
            else {
                int[] location = new int[2];
                // location[1] is the root's top on screen. For example, a root starting 72 px down
                // places the popup 72 px down, so it does not cover what lies above.
                root.getLocationOnScreen(location);
                // shown at the vertical position of the root view
                popupWindow.showAtLocation(
                        root,
                        Gravity.FILL,
                        0,
                        location[1]);
            }
        }
        return (T) this;
    }

    /**
     * hide the popup
     *
     * @return this
     */
    public T hide() {
        // Dismissing goes through the listeners set in setupPopupWindow, so onDismiss() follows.
        if (isDialogVisible()) {
            log();
            if (useDialogInsteadOfPopup()) dialog.dismiss();
            else popupWindow.dismiss();
        }
        return (T) this;
    }

    /**
     * is the dialog/popup visible?
     *
     * @return yes/no
     */
    public boolean isDialogVisible() {
        return useDialogInsteadOfPopup() ? dialog.isShowing() : popupWindow.isShowing();
    }

    /**
     * Before setup, the flag is only stored and applied later by setupPopupWindow. Passing false
     * clears the flag but leaves an applied mode in place.
     */
    public void setKeyboarHiddenAlways(boolean flag) {
        this.keyboardAlwaysHidden = flag;
        if (!flag) return;
        if (null != dialog && null != dialog.getWindow()) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else if (null != popupWindow) {
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * initialize the view
     */
    protected void inflateView() {
        // Wraps the subclass layout in base_popup_container. BaseAddDialog overrides this with a
        // no-op and inflates in prepare().
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.base_popup_container, null, false);
        inflater.inflate(this.getLayout(), (ViewGroup) view, true);
        log("inflating dialog view: %s", getLayout());
        ButterKnife.bind(this, view);
        setupPopupWindow(view);
    }

    /**
     * creates the popipwonwo using an inflated custom laytour
     */
    protected void setupPopupWindow(View view) {
        this.view = view;
        // create the popup window
        if (useDialogInsteadOfPopup()) {
            // The fullscreen theme makes the dialog cover the whole screen, matching the
            // MATCH_PARENT popup.
            dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(view);
            dialog.setOnDismissListener(this);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationNormal;
        } else {
            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            int height = LinearLayout.LayoutParams.MATCH_PARENT;
            boolean focusable = true; // lets taps outside the popup also dismiss it
            popupWindow = new PopupWindow(view, width, height, focusable);
            // A transparent drawable gives the popup the background that outside-touch dismissal
            // relies on, without changing the content's look.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setOnDismissListener(this);
            popupWindow.setAnimationStyle(R.style.DialogAnimationNormal);
        }
        // always hide keyboard
        if (keyboardAlwaysHidden) setKeyboarHiddenAlways(keyboardAlwaysHidden);
    }

    /**
     * if set, the internal dialog will not be used for creating a popup, but instead it uses a normal dialog
     *
     * @return if the dialog should be used for displayying. default = false
     */
    protected boolean useDialogInsteadOfPopup() {
        // Subclasses override this to use a Dialog; the choice must stay fixed for the lifetime of
        // the view.
        return false;
    }
}
