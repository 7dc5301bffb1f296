/*
 * Builds the on-street parking details panel from street_parking_details, and callers push zone,
 * availability, price, booking and fee data into its child views through the update and setup
 * methods. Vehicle and phone selection are handed to a VehicleFragment and a PhoneFragment, each
 * tied to its visible row view. setupVehicleFragment and setupPhoneFragment must run before reset,
 * setClickable, the row updates, getLicensePlate or the missing-item alerts, because those use the
 * fragments without a null check. The terms text gets its clickable link during construction, and
 * most setters return this so calls can be chained.
 */
package com.belbetia.belbetia_app.ui.home.views.onstreet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.onstreet.OnstreetBooking;
import com.belbetia.belbetia_app.model.onstreet.Zone;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;
import com.belbetia.belbetia_app.model.user.Vehicle;
import com.belbetia.belbetia_app.ui.common.views.BaseFrameLayout;
import com.belbetia.belbetia_app.ui.user.fragments.PhoneFragment;
import com.belbetia.belbetia_app.ui.user.fragments.VehicleFragment;
import com.belbetia.belbetia_app.ui.user.views.EditPhoneRowView;
import com.belbetia.belbetia_app.ui.user.views.EditVehiclesRowView;
import com.belbetia.belbetia_service.user.UserService;

public class StreetParkingDetailsView extends BaseFrameLayout {

    @BindView(R.id.street_parking_info) public StreetParkingZoneInfoView streetParkingInfo;
    @BindView(R.id.street_parking_availability) public StreetParkingAvailabilityView streetParkingAvailability;
    @BindView(R.id.onstreet_booking_counter) public CurrentOnstreetBookingView currentBookingView;
    @BindView(R.id.action_button) public LinearLayout parkingBtn;
    @BindView(R.id.onstreet_parking_txt) public TextView parkingTxt;
    @BindView(R.id.onstreet_charging_status) public TextView chargingTxt;
    @BindView(R.id.drag_icon) public ImageView dragIcon;
    @BindView(R.id.vignette_banner) public StreetParkingVignetteView vignetteBanner;
    @BindView(R.id.street_parking_transaction_fee) public StreetParkingTransactionInfoView streetParkingTransactionFee;
    @BindView(R.id.terms_and_conditions_container) public LinearLayout termsAndConditionsContainer;
    @BindView(R.id.terms_and_conditions_text) public TextView termsAndConditionsText;
    @BindView(R.id.terms_and_conditions_link) public TextView termsAndConditionsLink;
    @BindView(R.id.traficpass_container) public LinearLayout traficpassContainer;
    @BindView(R.id.street_parking_price) public StreetParkingPriceInfoView streetParkingPrice;
    @BindView(R.id.street_parking_maximum_duration) public StreetParkingMaximumDurationView streetParkingMaximumDuration;
    @BindView(R.id.edit_vehicle) public EditVehiclesRowView editVehiclesRowView;
    @BindView(R.id.edit_phone) public EditPhoneRowView editPhoneRowView;

    /**
     * Created on the first setupPhoneFragment call and reused afterwards; null until then.
     */
    private PhoneFragment phoneFragment;
    /**
     * Created on the first setupVehicleFragment call; null until then, which setVehicle tolerates
     * but the row helpers, reset and getLicensePlate do not.
     */
    private VehicleFragment vehicleFragment;

    public StreetParkingDetailsView(@NonNull Context context) {
        super(context);
        // init runs after the base constructor and reads termsAndConditionsText and
        // termsAndConditionsLink, so those bound views must already be set when it runs; the same
        // holds for the other three constructors.
        init();
    }

    public StreetParkingDetailsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StreetParkingDetailsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public StreetParkingDetailsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    @Override
    public int getLayout() {
        return R.layout.street_parking_details;
    }


    /**
     * Creates and configures the vehicle fragment only on the first call. Later calls return at
     * once, so the settings and the fragment manager from that first call stay in effect.
     */
    public StreetParkingDetailsView setupVehicleFragment(FragmentManager fragmentManager) {
        if(vehicleFragment == null) {
            vehicleFragment = new VehicleFragment();
            vehicleFragment
                    .setupVisibleEntry(editVehiclesRowView)
                    .setQuickAddMode(true)
                    .setAddEnabled(true)
                    .setSelectionEnabled(true)
                    .setDeletionEnabled(false)
                    .startLifecycle(fragmentManager);
        }

        return this;
    }

    public VehicleFragment getVehicleFragment() {
        return vehicleFragment;
    }

    /**
     * Unlike setupVehicleFragment, this keeps an existing phone fragment but reapplies every
     * setting and calls startLifecycle again with the given fragment manager on each call.
     */
    public StreetParkingDetailsView setupPhoneFragment(FragmentManager fragmentManager) {
        log();
        if(phoneFragment == null) {
            phoneFragment = new PhoneFragment();
        }
        phoneFragment
                .setupVisibleEntry(editPhoneRowView)
                .setQuickAddMode(true)
                .setAddEnabled(true)
                .setDeletionEnabled(false)
                .setSelectionEnabled(true)
                .setupVisibility(true)
                .startLifecycle(fragmentManager);

        return this;
    }

    public PhoneFragment getPhoneFragment() {
        return phoneFragment;
    }


    /**
     * Resets only the vehicle fragment and leaves the phone fragment as it is;
     * setupVehicleFragment must have run first.
     */
    public StreetParkingDetailsView reset() {
        log();
        vehicleFragment.reset();
        return this;
    }


    /**
     * Passes the flag to the vehicle and phone rows instead of to this view. Because super is not
     * called, the panel's own clickable state never changes.
     */
    @Override
    public void setClickable(boolean clickable) {
        log("clickable: %s", clickable);
        getVehiclesRowView().setClickable(clickable);
        getPhonesRowView().setClickable(clickable);
    }

    public void setViewVisibility(boolean visible) {
        // The flag is inverted here: true sets the price row to GONE and false makes it VISIBLE.
        streetParkingPrice.setVisibility(visible ? GONE : VISIBLE);
    }

    public void updateVehicleView(boolean clickable) {
        getVehiclesRowView().showRowAsClickable(clickable);
    }

    public void updatePhoneView(boolean clickable) {
        getPhonesRowView().showRowAsClickable(clickable);
    }


    /**
     * Returns the selected vehicle's plate, or an empty string when nothing is selected.
     */
    public String getLicensePlate() {
        return vehicleFragment.hasSelected()
                ? vehicleFragment.getSelected().getLicensePlate()
                : "";
    }

    public StreetParkingDetailsView setVehicle(Vehicle vehicle) {
        if(vehicleFragment != null) {
            vehicleFragment.setSelected(vehicle);
        }
        return this;
    }

    /**
     * Finds the vehicle among the user's vehicles by plate and selects whatever that lookup
     * returns; does nothing before setupVehicleFragment has run.
     */
    public StreetParkingDetailsView setVehicle(String licensePlate) {
        if(vehicleFragment != null) {
            vehicleFragment.setSelected(
                    UserService.getInstance().getUserManager().getVehicleByLicensePlate(licensePlate)
            );
        }
        return this;
    }

    /**
     * Returns the row view the fragment was given in setupVisibleEntry, typed as the requested
     * class.
     */
    private EditVehiclesRowView getVehiclesRowView() {
        return vehicleFragment
                .getVisibleEntry(EditVehiclesRowView.class);
    }

    private EditPhoneRowView getPhonesRowView() {
        return phoneFragment
                .getVisibleEntry(EditPhoneRowView.class);
    }

    /* *
     *  View Updates
     */


    public void updateZoneInfo(String zone, String details) {
        streetParkingInfo.updateViews(zone, details);
    }


    public void updateAvailabilityInfo(String availability, String maxParkingDuration) {
        // Availability and maximum duration go to two separate child views, each receiving its
        // string unchanged.
        streetParkingAvailability.updateViews(availability);
        streetParkingMaximumDuration.updateViews(maxParkingDuration);
    }


    /**
     * A non-null booking is handed to the counter view, which is then shown; null only hides the
     * counter.
     */
    public void setStreetOngoingBooking(OnstreetBooking booking) {
        if(booking != null) {
            currentBookingView.setCurrentOnstreetBooking(booking);
            currentBookingView.setVisibility(VISIBLE);
        } else {
            currentBookingView.setVisibility(GONE);
        }
    }

    public void onPauseCounter() {
        // Forwards the pause to the counter view so it can handle its own running state.
        currentBookingView.onPause();
    }

    public StreetParkingDetailsView updateTransactionInfoEntries(PaymentMethod paymentMethod, Zone zone) {
        // The fee row is filled and shown only when both a payment method and a zone are known;
        // otherwise it is hidden and its previous text is not touched.
        if(paymentMethod != null && zone != null) {
            streetParkingTransactionFee.setVisibility(VISIBLE);
            streetParkingTransactionFee.setupTransactionInfoEntries(paymentMethod, zone);
        } else {
            streetParkingTransactionFee.setVisibility(GONE);
        }
        return this;
    }

    public void setupBookingPricePerPeriod(OnstreetBooking currentOnstreetBooking) {
        // A null booking leaves the price text unchanged; a non-null booking must carry a zone
        // with a price, or the chained getters fail.
        if(currentOnstreetBooking != null) {
            streetParkingPrice.setPrice(currentOnstreetBooking.getZone().getPrice().getDescription());
        }
    }

    public void showPhoneNumberMissingAlert(Activity activity) {
        // Returns early for a finishing activity, since showing a dialog over an activity that is
        // closing can fail.
        if (activity.isFinishing()) return;

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.add_phone_number_alert_title)
                .setMessage(R.string.add_phone_number_alert_description)
                .setCancelable(true)
                .setNegativeButton(R.string.close_button_text, (dialog1, id) -> dialog1.cancel())
                .setPositiveButton(getContext().getString(R.string.add_number_button_text), ((dialogInterface, i) -> {
                    log();
                    // Opens the phone fragment's popup, so setupPhoneFragment must have run before
                    // this alert is used.
                    phoneFragment.showPopup();
                    dialogInterface.dismiss();
                }))
                .create();

        dialog.show();
        // Dialog buttons exist only after show(), so the negative button's colour is set
        // afterwards.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    public void showVehicleMissingAlert(Activity activity) {
        // Same finishing-activity guard as the phone alert.
        if (activity.isFinishing()) return;

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.add_vehicle_alert_title)
                .setMessage(R.string.add_vehicle_alert_description)
                .setCancelable(true)
                .setNegativeButton(R.string.close_button_text, (dialog1, id) -> dialog1.cancel())
                .setPositiveButton(getContext().getString(R.string.add_vehicle_button_text), ((dialogInterface, i) -> {
                    log();
                    // Opens the vehicle fragment's popup and depends on setupVehicleFragment
                    // having run.
                    vehicleFragment.showPopup();
                    dialogInterface.dismiss();
                }))
                .create();

        dialog.show();
        // Set after show() for the same reason as in the phone alert.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    /* *
     *  Internal methods
     */
    private void init() {
        setupTermsAndConditions();
    }

    private void setupTermsAndConditions() {
        // LinkMovementMethod lets the text view pass taps to any ClickableSpan in its text.
        termsAndConditionsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsAndConditionsText.setText(R.string.onstreet_booking_transaction_fee_info_part1);

        termsAndConditionsLink.setMovementMethod(LinkMovementMethod.getInstance());
        // The link view needs the movement method above; without it the span would draw but ignore
        // taps.
        termsAndConditionsLink.setText(getBelbetiaTermsLink());
    }

    private CharSequence getBelbetiaTermsLink() {
        // Wraps the whole second text part in one ClickableSpan, so a tap anywhere on it opens the
        // terms URL from the user manager through handleWebViewItem.
        SpannableString belbetiaTermsLink = new SpannableString(getContext().getText(R.string.onstreet_booking_transaction_fee_info_part2));
        belbetiaTermsLink.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                handleWebViewItem(
                        getUserManager().getTermsUrl()
                );
            }

            // Overridden without calling super, so the link gets the accent colour but not the
            // default underline.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(getContext(), R.color.primary_accent));
            }
        }, 0, belbetiaTermsLink.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return belbetiaTermsLink;
    }
}
