/*
 * Self-inflating permission popup. Each constructor inflates permission_popup_view into this
 * FrameLayout and binds it through ButterKnife. setupPopupContent fills the icon and the message
 * from a numeric permission id. onLaunchPermissionPopup shows or hides the container and the
 * permission_popup child together. A touch on the container hides both, and so does detaching from
 * the window. The continue button opens the app's permission settings via PermissionChecker.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.utils.PermissionChecker;

public class PermissionPopupView extends FrameLayout {

    @BindView(R.id.permission_popup_container) public CoordinatorLayout permissionPopup;
    @BindView(R.id.popup_icon) public BelbetiaIconFontView popupIcon;
    @BindView(R.id.popup_content_txt) public TextView popupContent;

    public PermissionPopupView(Context context) {
        super(context);
        init();
    }

    public PermissionPopupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PermissionPopupView(Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Usable only on API 21 and above, where the four-argument FrameLayout constructor exists.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PermissionPopupView(Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Hiding on detach means the popup starts out hidden if the view is attached again later.
        onLaunchPermissionPopup(false);
    }

    @OnClick(R.id.continue_btn)
    public void onClick(View view) {
        if (view.getId() == R.id.continue_btn) {
            // The context must be an Activity, or this cast throws ClassCastException.
            PermissionChecker.openAppPermissionsPage((Activity) getContext());
        }
    }

    @OnTouch(R.id.permission_popup_container)
    public boolean onTouch() {
        // Each touch event on the container hides the popup, and returning true consumes the whole
        // gesture.
        onLaunchPermissionPopup(false);
        return true;
    }

    public void onLaunchPermissionPopup(boolean show) {
        final int visibility = show ? VISIBLE : GONE ;
        permissionPopup.setVisibility(visibility);
        // findViewById searches this view's own hierarchy, so the inflated layout must contain
        // R.id.permission_popup or this line throws NullPointerException.
        findViewById(R.id.permission_popup).setVisibility(visibility);
    }

    public void setupPopupContent(int permissionId) {
        setIconResource(permissionId);
        printPermissionPopupText(permissionId);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.permission_popup_view, this, true);
        // ButterKnife binds through PermissionPopupView_ViewBinding, which fills the fields and
        // attaches the touch and click listeners. setupPopupContent and onLaunchPermissionPopup
        // depend on this having run.
        ButterKnife.bind(this,view);
    }

    private void setIconResource(int permissionId) {
        // Ids 0 to 2 select location, camera or storage; any other id leaves the icon unchanged.
        switch (permissionId) {
            case 0: // location
                popupIcon.setText(R.string.icons_permission_location);
                break;
            case 1: // camera
                popupIcon.setText(R.string.icons_permission_camera);
                break;
            case 2: // storage
                popupIcon.setText(R.string.icons_permission_storage);
                break;
        }
    }

    private void printPermissionPopupText(int permissionId) {
        String popupText = null;
        switch (permissionId) {
            case 0: // location
                popupText = getResources().getString(R.string.permission_popup_location);
                break;
            case 1: // camera
                popupText = getResources().getString(R.string.permission_popup_camera);
                break;
            case 2: // storage
                popupText = getResources().getString(R.string.permission_popup_storage);
                break;
        }
        // An unknown id leaves popupText null, which empties the message.
        popupContent.setText(popupText);
    }

}
