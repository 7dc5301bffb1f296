/*
 * Shows one off-street booking and turns the user's actions on it into events. The content arrives
 * through a BookingDetailsEvent subscription, which stores the booking, group, support phone and
 * Bluetooth flag. A series of show and setup methods then each fill one section, and
 * displayBookingDetails picks which actions to offer from the booking's state. Navigate, extend,
 * cancel and report are not carried out here; each posts a new BookingDetailsEvent with a
 * navigation destination or action request. Barrier and door fragments are set up both when a
 * fragment attaches and when the event arrives, so they get the booking whichever comes first. The
 * inner status listeners only log callbacks.
 */
package com.belbetia.belbetia_app.ui.booking.activities;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.bookings.BookingDetailsEvent;
import com.belbetia.belbetia_app.event.bookings.DoorStatusEvent;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.ui.barrier.interfaces.BarrierStatusUpdate;
import com.belbetia.belbetia_app.ui.booking.fragments.DoorFragment;
import com.belbetia.belbetia_app.ui.booking.interfaces.DoorStatusUpdate;
import com.belbetia.belbetia_app.ui.booking.views.ParkingSpaceImagesView;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;
import com.belbetia.belbetia_app.ui.common.views.BluetoothWarningDialog;
import com.belbetia.belbetia_app.ui.common.views.CallSupportView;
import com.belbetia.belbetia_app.ui.common.views.EditRowView;
import com.belbetia.belbetia_app.ui.common.views.IconTextRowEntryView;
import com.belbetia.belbetia_app.ui.common.views.BelbetiaIconFontView;
import com.belbetia.belbetia_app.utils.NavigationUtil;
import com.belbetia.belbetia_app.utils.PriceFormatter;
import com.belbetia.belbetia_app.utils.time.TimeUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class BookingDetailsActivity extends BaseActivity {

    @BindView(R.id.report_blocking_car)
    public CardView reportBlockingCar;
    @BindView(R.id.extend_row)
    public CardView extendRow;
    @BindView(R.id.booking_code_layout)
    public RelativeLayout bookingCodeRow;
    @BindView(R.id.cancel_block)
    public LinearLayout cancelBlock;
    @BindView(R.id.btn_cancel)
    public TextView btnCancel;
    @BindView(R.id.booking_code)
    public TextView bookingCode;
    @BindView(R.id.txt_parking_price)
    public TextView priceTxt;
    @BindView(R.id.start_time)
    public EditRowView startTimeView;
    @BindView(R.id.end_time)
    public EditRowView endTimeView;
    @BindView(R.id.provider_thumbnail)
    public ImageView providerImage;
    @BindView(R.id.parking_space_images_view)
    public ParkingSpaceImagesView imagesView;
    @BindView(R.id.address_line1)
    public TextView addressLine1;
    @BindView(R.id.address_line2)
    public TextView addressLine2;
    @BindView(R.id.parking_location_properties)
    public LinearLayout propertiesView;
    @BindView(R.id.features_block)
    public LinearLayout freaturesBlock;
    @BindView(R.id.post_booking_info_header)
    public TextView postBookingInfoHeader;
    @BindView(R.id.post_booking_info_layout)
    public LinearLayout infoLayout;
    @BindView(R.id.post_booking_info)
    public TextView info;
    @BindView(R.id.parking_space_description)
    public TextView description;
    @BindView(R.id.navigation_button)
    public FloatingActionButton navigationButton;

    /**
     * Set only by onBookingDetailsEvent; many show methods check it for null, but
     * displayBookingDetails does not.
     */
    private OffstreetBooking offstreetBooking;
    private Group group;
    private boolean canUseBluetooth;
    /**
     * Read by the support icon's click lambda at click time, so it uses the phone number from the
     * latest event.
     */
    private String supportPhone;

    private boolean textChangedAndNotSaved = false;

    /* Variables */
    private static final int REQUEST_ZBAR_CAMERA = 4;
    /**
     * 1000 * 60 * 15 = 900,000 milliseconds.
     */
    private static final long FIFTEEN_MINUTES = 1000 * 60 * 15;

    /* Door Fragment */
    private DoorFragment doorFragment;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_details_activity);
        ButterKnife.bind(this);

        setupTitleActionBar(getResources().getString(R.string.my_booking_title));
        initViews();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Runs on every fragment attach, not just barrier ones. It passes whatever booking is
        // stored at that moment, which may still be null.
        if (hasBarrierFragment()) {
            setupBarrierFragment(offstreetBooking);
            getBarrierFragment().setStatusListener(new OnBarrierStatusUpdate());
        }

        // Only the first DoorFragment attached is kept and set up; later ones are ignored because
        // doorFragment is already set.
        if (!hasDoorFragment() && fragment instanceof DoorFragment) {
            //This fragment is not persisted in the view. We should only ever have one door fragment.
            doorFragment = (DoorFragment) fragment;

            setupDoorFragment(offstreetBooking);
            getDoorFragment().setStatusListener(new OnDoorStatusUpdate());
        }
    }

    @Override
    public void onBackPressed() {
        // Clears pending focus before the normal back handling.
        removeFocus();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sesam2_top_menu, menu);
        final BookingDetailsActivity activity = this;
        // Register action for support icon
        MenuItem itemContainsRefresh = (MenuItem) menu.findItem(R.id.action_support);
        // The support item uses a custom action view, so the click is wired to the phone icon
        // inside it rather than through onOptionsItemSelected.
        final CallSupportView supportIconView = (CallSupportView) itemContainsRefresh.getActionView();
        BelbetiaIconFontView icon = (BelbetiaIconFontView) supportIconView.findViewById(R.id.phone_icon);
        icon.setOnClickListener(view -> activity.dialToPhoneNumber(activity.supportPhone));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        removeFocus();
        switch (item.getItemId()) {
            // The support item is consumed here without doing anything; dialing happens in the
            // icon listener set in onCreateOptionsMenu.
            case R.id.action_support:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookingDetailsEvent(BookingDetailsEvent event) {
        // Events for other screens are ignored before any state changes.
        if (!isEventForMe(event)) return;

        log();

        offstreetBooking = event.getBooking();
        group = event.getGroup();
        supportPhone = event.getSupportPhone();
        canUseBluetooth = event.isBluetoothPossible();

        // The fragments are refreshed with the new booking; each call does nothing if that
        // fragment is not attached yet.
        setupBarrierFragment(offstreetBooking);

        setupDoorFragment(offstreetBooking);

        // Each of these setup and show calls fills one section from the stored booking and group.
        // Sections with missing data are hidden rather than left stale.
        showImages();
        setupProviderImage();
        showAddress();
        showProperties();

        setupNavigationButton();
        showPostBookingInfo();
        showDescription();
        showBookingCode();
        showPrice();
        showTimes();
        // Runs last and uses offstreetBooking without a null check, so it relies on the event
        // having carried a booking.
        displayBookingDetails();
    }

    @OnClick(R.id.navigation_button)
    public void onNavigateByCarClick(View v) {
        // The screen does not navigate itself; it posts an event from this activity with
        // destination code 4.
        postEvent(new BookingDetailsEvent(this).setNavigationDestination(4));
    }

    @OnClick(R.id.extend_row)
    public void onExtendBookingClick(View v) {
        postEvent(new BookingDetailsEvent(this).setNavigationDestination(0));
    }

    @OnClick(R.id.btn_cancel)
    public void onCancelBookingClick(View v) {
        final BookingDetailsActivity activity = this;
        // The dialog cannot be dismissed outside its buttons. OK shows progress, hides the
        // keyboard and posts action request 0; Cancel just closes it.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.title_booking_cancellation))
                .setMessage(R.string.msg_confirm_booking_cancellation).setCancelable(false)
                .setPositiveButton(android.R.string.ok, (di, i) -> {
                    activity.showProgressDialog();
                    activity.hideKeyboard();
                    activity.postEvent(new BookingDetailsEvent(activity)
                            .setActionRequest(0));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    @OnClick(R.id.report_blocking_car)
    public void onReportBlockingCarClick(View v) {
        postEvent(new BookingDetailsEvent(this).setNavigationDestination(2));
    }

    private void initViews() {
        // Both time rows are display-only, with black values.
        startTimeView.setClickable(false);
        startTimeView.setValueColor(ContextCompat.getColor(this, R.color.black));
        endTimeView.setClickable(false);
        endTimeView.setValueColor(ContextCompat.getColor(this, R.color.black));
    }

    private void showAddress() {
        // Uses the null-safe getter as a guard, then reads the location through offstreetBooking
        // directly.
        if (getParkingLocation() != null) {
            addressLine1.setText(offstreetBooking.getParkingLocation().getAddressLine1());
            addressLine2.setText(offstreetBooking.getParkingLocation().getAddressLine2());
        }
    }

    private void setupProviderImage() {
        // A thumbnail is shown only for a non-default provider that has one; in every other case
        // the image is hidden.
        if (getGroup() != null && getGroup().hasProvider() && !getGroup().isDefaultProvider() && getGroup().getProvider().hasThumbnail()) {
            providerImage.setImageDrawable(getGroup().getProvider().getThumbnailDrawable());
            providerImage.setVisibility(View.VISIBLE);
        } else {
            providerImage.setVisibility(View.GONE);
        }
    }

    private void showImages() {
        if (getGroup() != null) {
            imagesView.setGroup(getGroup());
        }
    }

    private void setupNavigationButton() {
        // The button appears only when there is a booking and NavigationUtil reports navigation is
        // possible for its location.
        if (offstreetBooking != null && NavigationUtil.navigationIsAvailable(this, offstreetBooking.getParkingLocation())) {
            navigationButton.setVisibility(View.VISIBLE);
        } else {
            navigationButton.setVisibility(View.GONE);
        }
    }

    public void showDialog(String mlticontext) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The transaction is added to the back stack before being handed to the dialog's show
        // under the tag "dialog".
        ft.addToBackStack(null);
        BluetoothWarningDialog newdialog = BluetoothWarningDialog.newInstance(mlticontext, this);
        newdialog.show(ft, "dialog");
    }

    private void displayBookingDetails() {
        // A prospective booking offers cancel, and an active one offers reporting a blocking car.
        // Any other state hides both and the extend row; extendRow is changed only in that last
        // branch.
        if (offstreetBooking.isProspective()) {
            reportBlockingCar.setVisibility(View.GONE);
            cancelBlock.setVisibility(View.VISIBLE);
        } else if (offstreetBooking.isActive()) {
            cancelBlock.setVisibility(View.GONE);
            reportBlockingCar.setVisibility(View.VISIBLE);
        } else {
            cancelBlock.setVisibility(View.GONE);
            reportBlockingCar.setVisibility(View.GONE);
            extendRow.setVisibility(View.GONE);
        }
    }

    private void showBookingCode() {
        if (offstreetBooking != null) {
            bookingCode.setText(offstreetBooking.getReference());
            bookingCodeRow.setVisibility(View.VISIBLE);
        } else {
            bookingCodeRow.setVisibility(View.GONE);
        }
    }


    private void showPrice() {
        if (offstreetBooking != null) {
            priceTxt.setText(PriceFormatter.getBookingPriceInfo(this, offstreetBooking));
        }
    }


    private void showPostBookingInfo() {
        // The info text is rendered as HTML, and LinkMovementMethod makes its links tappable.
        if (getGroup() == null || getGroup().getPostBookingInfo() == null) {
            infoLayout.setVisibility(View.GONE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            info.setText(Html.fromHtml(getGroup().getPostBookingInfo()));
            info.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void showDescription() {
        // Visibility depends on getDescription, but the text shown comes from getDescriptionHtml.
        if (getGroup() == null || getGroup().getDescription() == null) {
            description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
            description.setText(Html.fromHtml(getGroup().getDescriptionHtml()));
            description.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }


    private void showProperties() {
        // getOptions must not be null; an empty list hides the whole features block.
        if (getGroup() == null || getGroup().getOptions().isEmpty()) {
            freaturesBlock.setVisibility(View.GONE);
        } else {
            // Old rows are removed first, so a repeated event does not duplicate the properties.
            propertiesView.removeAllViews();
            // One LayoutParams instance with top and bottom margins is shared by every row.
            FrameLayout.LayoutParams lparam =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            int margin_top_bottom = getResources().getDimensionPixelOffset(R.dimen.spacing_normal);
            lparam.setMargins(0, margin_top_bottom, 0, margin_top_bottom);
            for (String property : getGroup().getOptions()) {
                int padding_left_right = getResources().getDimensionPixelSize(R.dimen.spacing_large);
                int margin_top = getResources().getDimensionPixelSize(R.dimen.spacing_row);
                // Each option string is mapped through Group to an icon and a display name.
                IconTextRowEntryView iconRowView = new IconTextRowEntryView(this)
                        .setFontIconId(Group.getPropertyFontIconId(property))
                        .setFontIconSize(R.dimen.belbetia_iconfont_size_normal)
                        .setDescriptionText(Group.getPropertyName(property))
                        .setDescriptionColor(R.color.black)
                        .setDescriptionTextSize(R.dimen.font_size_primary)
                        .setDescriptionLeftMargin(padding_left_right);
                iconRowView.setLayoutParams(lparam);
                propertiesView.addView(iconRowView);
            }
            freaturesBlock.setVisibility(View.VISIBLE);
        }
    }

    private void showTimes() {
        if (offstreetBooking != null) {
            // Produces text such as "<local date> 14:05": the localized date, a space, then
            // 24-hour time.
            DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm");
            String start = String.format("%s %s",
                    TimeUtils.printDateWithLocalFormat(offstreetBooking.getBelbetiaStartDateTime()),
                    timeFormatter.print(offstreetBooking.getBelbetiaStartDateTime()));
            startTimeView.setValue(start);
            String end = String.format("%s %s",
                    TimeUtils.printDateWithLocalFormat(offstreetBooking.getBelbetiaEndDateTime()),
                    timeFormatter.print(offstreetBooking.getBelbetiaEndDateTime()));
            endTimeView.setValue(end);
        }
    }

    private Group getGroup() {
        // Returns the stored group, or null before the event.
        return this.group == null ? null : this.group;
    }

    private ParkingLocation getParkingLocation() {
        return offstreetBooking != null ? offstreetBooking.getParkingLocation() : null;
    }

    // Clear focus from the currently focused view
    private void removeFocus(){
        if((textChangedAndNotSaved)){
            View view = this.getCurrentFocus();
            if (view != null) {
                view.clearFocus();
            }
        }
    }

    /*============== Fragment Methods ===============*/
    private boolean hasDoorFragment() {
        /* Maybe there's a better way to check if fragment exists */
        return doorFragment != null;
    }

    private DoorFragment getDoorFragment() {
        return doorFragment;
    }

    /**
     * Passes a null booking to the door fragment.
     */
    private void setupDoorFragment() {
        setupDoorFragment(null);
    }

    private void setupDoorFragment(OffstreetBooking booking) {
        // Does nothing until a DoorFragment has been captured in onAttachFragment.
        if (hasDoorFragment()) {
            log();
            doorFragment.setup(booking);
        }
    }

    /**
     * Logs each barrier callback with its argument, if any, and takes no other action.
     */
    private class OnBarrierStatusUpdate implements BarrierStatusUpdate {

        @Override
        public void onSupportCallRequest() {
            log();
        }

        @Override
        public void onRestartScan() {
            log();
        }

        @Override
        public void onDismiss() {
            log();
        }

        @Override
        public void onBarrierUsageTypeChange(int newType) {
            log(newType);
        }

        @Override
        public void onResult(String message) {
            log(message);
        }

        @Override
        public void onScanStarted() {
            log();
        }

        @Override
        public void onScanStopped() {
            log();
        }

        @Override
        public void onBarrierStateChange(int state) {
            log(state);

        }

        @Override
        public void onQRScannerStateChange(int state) {
            log(state);
        }
    }

    /**
     * Logs door callbacks; door states are turned into readable strings through DoorStatusEvent
     * before logging.
     */
    private class OnDoorStatusUpdate implements DoorStatusUpdate {

        @Override
        public void onDoorStateChange(int doorState) {
            log(DoorStatusEvent.getDoorStateString(doorState));
        }

        @Override
        public void onResult(String message) {
            log(message);
        }

        @Override
        public void onScanStarted() {
            log();
        }

        @Override
        public void onScanStopped() {
            log();
        }

        @Override
        public void onSupportCallRequest() {
            log();
        }

        @Override
        public void onRestartScan() {
            log();
        }

        @Override
        public void onDismiss() {
            log();
        }
    }
}
