/*
 * Collects and checks the extra fields that a parking provider requires before a parking space is
 * reserved. The screen stays mostly empty until a ReserveParkingClickEvent meant for this activity
 * arrives. That event supplies the parking location, vehicle and phone and fills the
 * required-fields view. When the reserve button is pressed, canCheckout tests availability, the
 * required fields and the start time in turn. If all pass, the field models are stored in
 * BookingFlowManager and a sticky ReserveParkingClickEvent is posted. The call from onCreate to
 * setupAdditionalFields returns early while parkingLocation is still null, so the fields appear
 * only once the event has arrived.
 */
package com.belbetia.belbetia_app.ui.booking.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.bookings.ReserveParkingClickEvent;
import com.belbetia.belbetia_app.model.offstreet.AdditionalField;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.model.offstreet.ParkingProvider;
import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.model.user.Vehicle;
import com.belbetia.belbetia_app.ui.booking.views.AdditionalFieldView;
import com.belbetia.belbetia_app.ui.booking.views.RequiredFieldsView;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;
import com.belbetia.belbetia_app.utils.time.TimeUtils;
import com.belbetia.belbetia_service.booking.BookingFlowManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class AdditionalRequirementsActivity extends BaseActivity {

    @BindView(R.id.provider_image)
    public ImageView providerImage;
    @BindView(R.id.provider_header)
    public TextView providerHeader;
    @BindView(R.id.required_fields)
    public RequiredFieldsView requiredFieldsView;
    @BindView(R.id.additional_fields_layout)
    public LinearLayout fieldLayout;

    /* Models */
    private ParkingLocation parkingLocation;
    /**
     * Passed with the first group to requiredFieldsView.setup; it is null until the event arrives.
     */
    private Vehicle vehicle;
    private Phone phone;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.additional_requirements_activity);
        ButterKnife.bind(this);

        initViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action-bar home item closes the screen; every other item goes to the base
        // class.
        if (item.getItemId() != android.R.id.home) return super.onOptionsItemSelected(item);

        finish();
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReserveParkingEvent(ReserveParkingClickEvent event) {
        // Events that isEventForMe rejects leave the stored models untouched.
        if (!isEventForMe(event)) return;
        parkingLocation = event.getParkingLocation();
        vehicle = event.getVehicle();
        phone = event.getPhone();
        // Runs the setup again now that parkingLocation is set, because the call made from
        // onCreate found it null.
        setupAdditionalFields();
    }
    
    @OnClick(R.id.check_out_button_layout)
    public void onReserveClick(View v) {
        if (canCheckout()) {
            // The field models are stored in BookingFlowManager before the sticky event is posted,
            // so they are already in place when the event goes out.
            BookingFlowManager.setRequiredFields(getRequiredFields());
            postStickyEvent(new ReserveParkingClickEvent(this));
        }
    }

    private void initViews() {
        setupAdditionalFields();
        setupTitleActionBar(getResources().getString(R.string.booking_checkout_reserve_title));
    }

    /**
     * Checks run in order and the first failure returns false. This assumes parkingLocation was
     * set by the event; a start time that is no longer allowed also closes the screen.
     */
    private boolean canCheckout() {
        if (!parkingLocation.isAvailable()) {
            showToast(R.string.parkingspace_unavailable);
            return false;
        } else if (!checkForAdditionalFields()) {
            return false;
        } else if (!TimeUtils.isCurrentQuarterOrAfter(DateTime.now(), parkingLocation.getFirstGroup().getStartDateTime())) {
            showToast(R.string.msg_start_time_in_past);
            finish();
            return false;
        }
        return true;
    }

    private void setupAdditionalFields() {
        // Before the event arrives, or when the location has no groups, nothing is shown.
        if (parkingLocation == null || parkingLocation.getFirstGroup() == null) return;
        // fieldLayout is made visible only when the first group needs fields; otherwise it keeps
        // its layout default.
        if (parkingLocation.getFirstGroup().hasRequiredFields()) {
            setupProviderInfo(providerImage, providerHeader);
            requiredFieldsView.setup(parkingLocation.getFirstGroup(), vehicle);
            fieldLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupProviderInfo(ImageView imageView, TextView headerView) {
        ParkingProvider parkingProvider = parkingLocation.getFirstGroup().getProvider();
        // With no provider, the header text and image stay as the layout set them.
        if (parkingProvider == null) return;

        if (parkingProvider.getHeader() != null) {
            headerView.setText(parkingProvider.getHeader());
        }
        if (parkingProvider.hasImage() && parkingProvider.getImageDrawable() != null) {
            imageView.setImageDrawable(parkingProvider.getImageDrawable());
        }
    }

    private boolean checkForAdditionalFields() {
        // Validation runs only when the group has required fields; otherwise checkout is allowed
        // straight away through the short-circuit.
        return !parkingLocation.getFirstGroup().hasRequiredFields() || requiredFieldsView.validate();
    }

    private ArrayList<AdditionalField> getRequiredFields() {
        ArrayList<AdditionalField> retList = new ArrayList<>();
        // Returns an empty list when the view is missing; otherwise the models follow the order of
        // getFieldViews.
        if (requiredFieldsView == null) return retList;

        for (AdditionalFieldView f : requiredFieldsView.getFieldViews()) {
            retList.add(f.getCorrespondingModel());
        }
        return retList;
    }
}
