/*
 * Lets the user report a blocking car by attaching one photo, from the camera or the gallery, and
 * entering a licence plate and a comment. Submitting posts a sticky SubmitEvent and shows a
 * progress dialog. A SubmitResponseEvent then supplies a booking id and the photo is uploaded. The
 * upload callbacks hide the dialog and either close the screen or show a failure toast. Camera and
 * gallery access go through permission checks; permission events either reopen the chosen picker
 * or show a popup when access is blocked.
 */
package com.belbetia.belbetia_app.ui.booking.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbetia.belbetia_api.ViolationPictureUploadUtil;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.event.common.PermissionBlockedEvent;
import com.belbetia.belbetia_app.event.permission.PermissionResponseEvent;
import com.belbetia.belbetia_app.ui.common.activities.BaseDrawerActivity;
import com.belbetia.belbetia_app.ui.common.views.PermissionPopupView;
import com.belbetia.belbetia_app.utils.PermissionChecker;
import com.belbetia.belbetia_app.utils.TextHelper;
import com.belbetia.belbetia_app.utils.image.ImageUtil;
import com.belbetia.belbetia_service.notification.NotificationService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReportBlockingCarActivity extends BaseDrawerActivity implements ViolationPictureUploadUtil.ServerResponseListener {

    /**
     * Bundle key under which the pending camera file URI is saved and restored.
     */
    private static final String BLOCKING_CAR_IMAGE_URI_KEY = "blockingCarImageUri";

    @BindView(R.id.licence_plate_edit_text)
    public EditText licencePlateEditText;
    @BindView(R.id.comment_edit_text)
    public EditText commentEditText;
    @BindView(R.id.preview_image_view)
    public ImageView previewImageView;
    @BindView(R.id.add_photo_button)
    public Button addPhotoButton;
    @BindView(R.id.report_button)
    public Button reportButton;
    @BindView(R.id.permission_popup)
    public PermissionPopupView permissionPopup;

    /**
     * File URI handed to the camera app by openCamera; while it is non-null it takes priority over
     * the gallery image at upload time.
     */
    private Uri cameraImageUri;
    /**
     * Content URI returned by the gallery picker; it is only uploaded while cameraImageUri is
     * null.
     */
    private Uri selectedImageUri;
    /**
     * Last value from a PermissionBlockedEvent, read back on request code 666 to decide whether to
     * open the camera (1) or the gallery (2).
     */
    private int permission;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_blocking_car_activity);
        // Binding must follow setContentView so the views exist, and must precede setTypeface,
        // which dereferences the bound fields.
        ButterKnife.bind(this);
        setTypeface();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the permission settings screen
        if (requestCode == 666) {
            // Retries the blocked action only if its permission is now held; otherwise the popup
            // stays as it was.
            if (PermissionChecker.hasCameraPermission(this) && permission == 1) {
                openCamera();
                permissionPopup.onLaunchPermissionPopup(false);
            } else if (PermissionChecker.hasReadExternalStoragePermission(this) && permission == 2) {
                chooseFromGallery();
                permissionPopup.onLaunchPermissionPopup(false);
            }
        }

        if (resultCode == RESULT_OK) {
            // Request code 6 comes back from the camera intent started by openCamera, so the photo
            // is read from the URI made there rather than from data.
            if (requestCode == 6) {
                if (cameraImageUri != null) {
                    // Show the photo taken with the camera
                    ImageUtil.setImageFromPathToImageView(this, cameraImageUri, previewImageView);
                    previewImageView.setVisibility(View.VISIBLE);
                    changeButtonText();
                }
            } else if (requestCode == 5) {
                // Clearing the camera URI makes the gallery pick win, because
                // onSubmitResponseEvent prefers cameraImageUri whenever it is non-null.
                cameraImageUri = null;
                selectedImageUri = data.getData();
                ImageUtil.getPath(selectedImageUri, this);
                ImageUtil.setImageFromPathToImageView(this, selectedImageUri, previewImageView);
                previewImageView.setVisibility(View.VISIBLE);
                changeButtonText();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the camera URI is saved. It is created before the camera app starts, and without it
        // a recreated activity would skip the preview for request code 6.
        if (cameraImageUri != null) {
            outState.putParcelable(BLOCKING_CAR_IMAGE_URI_KEY, cameraImageUri);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cameraImageUri = (Uri) savedInstanceState.getParcelable(BLOCKING_CAR_IMAGE_URI_KEY);
    }

    @Override
    public void onUploadCompleted(String response) {
        // The progress dialog shown by onSubmitClick is hidden before finish closes the screen.
        NotificationService.showToast(this, R.string.report_blocking_car_report_succeeded, Toast.LENGTH_SHORT);
        hideProgressDialog();
        finish();
    }

    @Override
    public void onUploadError(String errorMessage) {
        // On failure the screen stays open with its inputs, so the user can submit again.
        NotificationService.showToast(this, R.string.report_blocking_car_report_failed, Toast.LENGTH_LONG);
        hideProgressDialog();
    }

    //--------------------
    // EVENTS
    //--------------------

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSubmitResponseEvent(SubmitResponseEvent event) {
        // Sticky, so a response posted while this activity was not subscribed is still delivered
        // once it registers; events not meant for this activity are ignored.
        if (!isEventForMe(event)) return;

        // Camera photo takes priority: for example, a gallery pick followed by a camera shot
        // leaves both URIs set, and the camera one is uploaded.
        Uri fpath = (cameraImageUri == null) ? selectedImageUri : cameraImageUri;

        // The activity itself is the ServerResponseListener, so the result arrives at
        // onUploadCompleted or onUploadError.
        ViolationPictureUploadUtil.uploadPicture(this, this, event.getBookingId(), fpath);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionBlockedEvent(PermissionBlockedEvent event) {
        permission = event.getBlockedPermission();
        log("onPermissionBlockedEvent");
        if (permission == 1 || permission == 2) {
            permissionPopup.onLaunchPermissionPopup(true);
            permissionPopup.setupPopupContent(permission);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPermissionResponseEvent(PermissionResponseEvent event) {
        if (!isEventForMe(event)) return;
        if (event.isGranted()) {
            // A denied response, or any value other than 1 and 2, does nothing.
            switch (event.getEvent()) {
                case 1:
                    openCamera();
                    break;
                case 2:
                    chooseFromGallery();
                    break;
            }
        }
    }

    //--------------------
    // VIEW EVENTS
    //--------------------

    public void onAddPhoto(View view) {
        // Offers three text items; the click handler matches the tapped item by comparing its
        // string, not by index.
        final String takePicture = getString(R.string.report_blocking_car_take_a_picture);
        final String chooseFromGallery = getString(R.string.report_blocking_car_choose_from_gallery);
        final String cancel = getString(android.R.string.cancel);

        final CharSequence[] items = {takePicture, chooseFromGallery, cancel};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.report_blocking_car_add_photo));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // If no camera app can handle the intent, the take-picture choice matches none of
                // the branches and the dialog just closes.
                if (items[item].equals(takePicture) && ImageUtil.isCameraIntentAvailable(ReportBlockingCarActivity.this)) {
                    if (!PermissionChecker.hasCameraPermission(ReportBlockingCarActivity.this)) {
                        // Without permission the camera is not opened here; that is left to
                        // onPermissionResponseEvent, which opens it on a granted response.
                        PermissionChecker.requestCameraPermission(ReportBlockingCarActivity.this, 6);
                    } else {
                        openCamera();
                    }
                } else if (items[item].equals(chooseFromGallery)) {
                    if (!PermissionChecker.hasReadExternalStoragePermission(ReportBlockingCarActivity.this)) {
                        PermissionChecker.requestReadExternalStoragePermission(ReportBlockingCarActivity.this, 5);
                    } else {
                        chooseFromGallery();
                    }

                } else if (items[item].equals(cancel)) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    public void onSubmitClick(View view) {
        hideKeyboard();
        // The photo is checked before the plate, so a missing photo is reported first.
        if (cameraImageUri == null && selectedImageUri == null) {
            NotificationService.showToast(this, R.string.report_blocking_car_must_take_photo, Toast.LENGTH_SHORT);
            return;
        }

        final String licencePlate = licencePlateEditText.getText().toString();
        // Only an empty plate is rejected; whitespace-only text passes. The comment is sent as-is,
        // possibly empty.
        if (licencePlate.length() == 0) {
            licencePlateEditText.setError(getString(R.string.report_blocking_car_enter_car_reg_number));
            return;
        }
        // Posted sticky so a subscriber that registers later still gets it; the progress dialog
        // stays up until an upload callback hides it.
        postStickyEvent(new SubmitEvent(this, licencePlate, commentEditText.getText().toString()));
        showProgressDialog();
    }

    //--------------------
    // HELPERS
    //--------------------

    private void setTypeface() {
        licencePlateEditText.setTypeface(TextHelper.getRegularFont());
        commentEditText.setTypeface(TextHelper.getRegularFont());
        addPhotoButton.setTypeface(TextHelper.getRegularFont());
        reportButton.setTypeface(TextHelper.getRegularFont());
    }

    private void changeButtonText() {
        addPhotoButton.setText(R.string.report_blocking_car_change_photo);
    }

    private void openCamera () {
        // A fresh temp file URI is made on every call, replacing any earlier one, and is stored
        // before the intent starts so onActivityResult can read it.
        cameraImageUri = ImageUtil.getTempImageFileUri(this);
        ImageUtil.startCameraIntent(this, cameraImageUri, 6);
    }

    private void chooseFromGallery () {
        // The picked image comes back in onActivityResult under request code 5.
        ImageUtil.startChooseFromGalleryIntent(ReportBlockingCarActivity.this, 5);
    }

    //--------------------
    // DATA MODELS
    //--------------------

    public static class SubmitResponseEvent extends BaseEvent {

        /**
         * Booking id passed to the picture upload.
         */
        private String bookingId;

        public SubmitResponseEvent(Object source, String bookingId) {
            super(source);
            this.bookingId = bookingId;
        }

        public String getBookingId() {
            return bookingId;
        }
    }

    /**
     * Carries the entered licence plate and comment; onSubmitClick posts it with this activity as
     * the source.
     */
    public class SubmitEvent extends BaseEvent {

        private String licencePlate;
        private String comment;

        public SubmitEvent(Object source, String licencePlate, String comment) {
            super(source);
            this.licencePlate = licencePlate;
            this.comment = comment;
        }

        public String getLicencePlate() {
            return licencePlate;
        }

        public String getComment() {
            return comment;
        }
    }
}
