/*
 * Popup that explains why a permission is needed, built on BaseDialogFrameLayout and returning
 * permission_popup_view from getLayout. setupPopupContent picks an icon and a message by numeric
 * id. The continue button opens the app's permission settings through PermissionChecker, and any
 * touch on the container calls hide(). The @BindView fields must already be bound when
 * setupPopupContent runs, because it writes to them directly.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.utils.PermissionChecker;

public class PermissionPopup extends BaseDialogFrameLayout {

    @BindView(R.id.permission_popup_container) public CoordinatorLayout permissionPopup;
    @BindView(R.id.popup_icon) public BelbetiaIconFontView popupIcon;
    @BindView(R.id.popup_content_txt) public TextView popupContent;

    public PermissionPopup(@NonNull Context context) {
        super(context);
    }

    public PermissionPopup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PermissionPopup(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PermissionPopup(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @OnClick(R.id.continue_btn)
    public void onClick(View view) {
        // The binding attaches this handler only to continue_btn, so the check passes for its
        // clicks. The context must be an Activity, or the cast throws ClassCastException.
        if (view.getId() == R.id.continue_btn) {
            PermissionChecker.openAppPermissionsPage((Activity) getContext());
        }
    }

    @OnTouch(R.id.permission_popup_container)
    public boolean onTouch() {
        hide();
        return true;
    }

    /**
     * Ids 0, 1 and 2 map to location, camera and storage; for example, 1 sets both the camera
     * glyph and the camera message.
     */
    public void setupPopupContent(int permissionId) {
        setIconResource(permissionId);
        printPermissionPopupText(permissionId);
    }

    private void setIconResource(int permissionId) {
        // Any other id leaves the icon's previous text in place.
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
        // For an unknown id popupText is still null at this point, so the message is emptied.
        popupContent.setText(popupText);
    }

    @Override
    public int getLayout() {
        return R.layout.permission_popup_view;
    }
}
