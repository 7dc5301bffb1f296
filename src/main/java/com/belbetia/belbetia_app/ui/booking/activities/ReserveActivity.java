/*
 * Shows a reservation form for the parking location held by BookingFlowManager, lets the user pick
 * a time range, keeps price and availability up to date, and posts a checkout request. On creation
 * it loads the location and its first group, and initViews fills the time rows and posts a
 * SingleLocationEvent. The reply arrives in onSingleLocationEvent, which stores the post-payment
 * flag, replaces the location and group, and updates the button, fee, terms and coupon section.
 * Picker changes come back as VisibleTimePickerUpdateEvent and start a new lookup. The vehicle,
 * phone and coupon fragments are captured in onAttachFragment, and checkout depends on the first
 * two being attached.
 */
package com.belbetia.belbetia_app.ui.booking.activities;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.bookings.CheckoutRequestEvent;
import com.belbetia.belbetia_app.event.bookings.SingleLocationEvent;
import com.belbetia.belbetia_app.event.picker.VisibleTimePickerUpdateEvent;
import com.belbetia.belbetia_app.model.bookings.transactions.Coupon;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.model.user.Vehicle;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;
import com.belbetia.belbetia_app.ui.common.views.DateRangePickerView;
import com.belbetia.belbetia_app.ui.common.views.EditRowView;
import com.belbetia.belbetia_app.ui.common.views.StateButton;
import com.belbetia.belbetia_app.ui.common.views.TermsAndConditionsView;
import com.belbetia.belbetia_app.ui.payment.fragments.CouponFragment;
import com.belbetia.belbetia_app.ui.user.fragments.PhoneFragment;
import com.belbetia.belbetia_app.ui.user.fragments.VehicleFragment;
import com.belbetia.belbetia_app.utils.PriceFormatter;
import com.belbetia.belbetia_app.utils.time.DateTimeManager;
import com.belbetia.belbetia_app.utils.time.TimeUtils;
import com.belbetia.belbetia_service.booking.BookingFlowManager;
import com.belbetia.belbetia_service.event.UserEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ReserveActivity extends BaseActivity
{
	/**
	 * Displays the start and end time of the current parking reservation
	 */
	@BindView(R.id.start_time) public EditRowView startTimeView;
	@BindView(R.id.end_time) public EditRowView endTimeView;

	/**
	 * Displays the estimated price
	 */
	@BindView(R.id.text_view_fee_value) public TextView feeValueView;

	/**
	 * Allows user to go to checkout
	 */
	@BindView(R.id.checkout_button) public StateButton checkoutButton;

	/**
	 * Allows user to select date and time
	 */
	@BindView(R.id.reserve_date_time_picker) public DateRangePickerView dateTimePicker;

	/**
	 * Includes the post payment section.
	 */
	@BindView(R.id.post_payment_section) public LinearLayout postPaymentSection;
	@BindView(R.id.post_payment_section_total_amount) public TextView postPaymentSectionTotalAmount;
	@BindView(R.id.terms) public TermsAndConditionsView terms;

	/**
	 * Loaded from BookingFlowManager on create and resume, and replaced by each successful
	 * SingleLocationEvent reply.
	 */
	private ParkingLocation parkingLocation;
	private Group group;
	/**
	 * Set only from SingleLocationEvent replies; it picks the checkout button text and whether
	 * terms, coupon and total section are shown, and when true the terms must be accepted before
	 * checkout.
	 */
	private boolean postPaymentEnabled;
	
	/**
	 * Formats both time rows as two-digit day and month, four-digit year and 24-hour time,
	 * separated by dots and a space.
	 */
	private DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("dd.MM.YYYY HH:mm");
	/**
	 * The range chosen in the picker; it can differ from the location's own range, and it is what
	 * each SingleLocationEvent request carries.
	 */
	private DateTime startDateTime, endDateTime;
	private DateTimeManager dateTimeManager;

	private VehicleFragment vehicleFragment;
	private PhoneFragment phoneFragment;
	private CouponFragment couponFragment;

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reserve_activity);
		ButterKnife.bind(this);

		// setupParkingLocation may call finish(); initViews then sees isFinishing() and returns
		// before touching the missing location.
		setupParkingLocation();
		initViews();
	}

	@Override public void onDestroy()
	{
		if(dateTimePicker != null) dateTimePicker.finish();
		// dateTimeManager stays null when the activity finished before initViews reached
		// setupTimeRows.
		if(dateTimeManager != null) dateTimeManager.finish();

		super.onDestroy();
	}

	@Override public void onResume()
	{
		super.onResume();
		// Runs on every resume, including right after onCreate, so a location changed in
		// BookingFlowManager meanwhile replaces the shown one and the coupon fragment gets its
		// group; the screen closes if the location is gone.
		setupParkingLocation();
	}

	@Override public void onBackPressed()
	{
		// Back first closes an open picker, discarding its pending changes, and only leaves the
		// screen when the picker is hidden.
		if (dateTimePicker.getVisibility() == View.VISIBLE)
			closeDateTimePicker();
		else
			super.onBackPressed();
	}

	@Subscribe(threadMode = ThreadMode.MAIN) public void onSingleLocationEvent(SingleLocationEvent event)
	{
		// Replies meant for other screens are ignored.
		if (!isEventForMe(event))
			return;

		log();

		// Stored before the location update because availabilityCheck, called from
		// showUpdatedParkingSpace, picks the button text from this flag.
		postPaymentEnabled = event.isPostPaymentEnabled();

		if (!event.hasError())
			showUpdatedParkingSpace(event.getParkingLocation());
		else
			showErrorMessage(event.getError());

		// Runs on both success and error, so the post-payment sections follow the flag even when
		// the lookup failed.
		resetUi();
	}

	@Subscribe(threadMode = ThreadMode.MAIN) public void onVisibleTimePickerUpdateEvent(VisibleTimePickerUpdateEvent event)
	{
		// Only the chosen range changes here; the location keeps its old times until a reply
		// replaces it.
		startDateTime = event.getStart();
		endDateTime = event.getEnd();

		searchParkingLocationRequest();
	}

	@Subscribe(threadMode = ThreadMode.MAIN) public void onUserEvent(UserEvent event)
	{
		log(event.getEvent());
		// Closes any progress dialog still open, such as the one searchParkingLocationRequest
		// shows.
		hideProgressDialog();
	}

	@OnClick(R.id.checkout_button) public void onCheckout(View view)
	{
		// canCheckout already shows toasts and scrolls for most failures; the branches below add
		// an alert only for a missing vehicle, then a missing phone. Both fragments must have been
		// attached.
		if (canCheckout())
		{
			postEvent(new CheckoutRequestEvent(this)
				.setCoupon(getCoupon())
				.setVehicle(vehicleFragment.getSelected())
				.setPhone(phoneFragment.getSelected()));
		}
		else if (!vehicleFragment.hasSelected())
		{
			showVehicleMissingAlert();
		}
		else if (!phoneFragment.hasSelected())
		{
			showPhoneNumberMissingAlert();
		}
	}

	@Override public void onAttachFragment(Fragment fragment)
	{
		super.onAttachFragment(fragment);

		// Captures each child fragment and configures it; a coupon fragment attached before any
		// group is known is set up later by setupParkingLocation.
		if (fragment instanceof  VehicleFragment)
			setupVehicleFragment((VehicleFragment) fragment);
		else if (fragment instanceof  PhoneFragment)
			setupPhoneFragment((PhoneFragment) fragment);
		else if (fragment instanceof CouponFragment)
			setupCouponFragment((CouponFragment) fragment);
	}

	private void showPhoneNumberMissingAlert()
	{
		// No dialog is shown once the activity is finishing.
		if (isFinishing()) return;

		ReserveActivity activity = this;

		final AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.add_phone_number_alert_title)
			.setMessage(R.string.add_phone_number_alert_description)
			.setCancelable(true)
			.setNegativeButton(R.string.close_button_text, (dialog1, id) -> dialog1.cancel())
			.setPositiveButton(getString(R.string.add_number_button_text), (dialog13, id) -> {
				activity.log();
				// Opens the phone fragment's popup so a number can be added straight from the
				// alert.
				activity.phoneFragment.showPopup();
				dialog13.dismiss();
			}).create();

		dialog.show();
		// getButton is called after show() because the dialog's buttons do not exist before then.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
	}

	private void showVehicleMissingAlert()
	{
		if (isFinishing())
			return;

		ReserveActivity activity = this;

		final AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.add_vehicle_alert_title)
			.setMessage(R.string.add_vehicle_alert_description)
			.setCancelable(true)
			.setNegativeButton(R.string.close_button_text, (dialog1, id) -> dialog1.cancel())
			.setPositiveButton(getString(R.string.add_vehicle_button_text), (dialog12, id) -> {
				activity.log();
				// Opens the vehicle fragment's popup so a vehicle can be added straight from the
				// alert.
				activity.vehicleFragment.showPopup();
				dialog12.dismiss();
			}).create();

		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
	}

	private void setupCouponFragment(CouponFragment couponFragment)
	{
		log();
		this.couponFragment = couponFragment;
		// Hidden until resetUi shows it for post-payment locations; choosing a coupon recomputes
		// the total.
		this.couponFragment
			.setShown(false)
			.setOnCouponSelectedListener((coupon) -> calculateTotalFee());

		// With no group yet, setupParkingLocation repeats this setup once the location is loaded.
		if (group != null)
		{
			this.couponFragment.setup(group);
			calculateTotalFee();
		}
	}

	private void setupVehicleFragment(VehicleFragment vehicleFragment)
	{
		log();
		this.vehicleFragment = vehicleFragment;
		// Selecting and adding are allowed, deleting is not, and quick add is off; the phone
		// fragment gets the same configuration.
		this.vehicleFragment.setupEditRow()
			.setQuickAddMode(false)
			.setAddEnabled(true)
			.setDeletionEnabled(false)
			.setSelectionEnabled(true);
	}

	private void setupPhoneFragment(PhoneFragment phoneFragment)
	{
		log();
		this.phoneFragment = phoneFragment;
		this.phoneFragment.setupEditRow()
			.setQuickAddMode(false)
			.setAddEnabled(true)
			.setDeletionEnabled(false)
			.setSelectionEnabled(true);
	}

	private void setupParkingLocation()
	{
		if (isFinishing())
		{
			log("Finishing - Doing nothing for now");
			return;
		}

		// A missing location or a location without a first group closes the screen, since the rest
		// of the activity reads both.
		if (BookingFlowManager.getParkingLocation() == null ||
											BookingFlowManager.getParkingLocation().getFirstGroup() == null)
		{
			log("No parking location or group found");
			finish();
			return;
		}

		parkingLocation = BookingFlowManager.getParkingLocation();
		group = parkingLocation.getFirstGroup();
		// A coupon fragment attached earlier is set up again with the new group and the total is
		// recomputed.
		if (couponFragment != null)
		{
			couponFragment.setup(group);
			calculateTotalFee();
		}
	}

	private void initViews()
	{
		if (isFinishing())
		{
			log("Finishing - Doing nothing for now");
			return;
		}

		// Order matters: the times are read from the picker before setupTimeRows formats them, and
		// setupTimeRows fills missing location times before they are compared below.
		initDateTimes();
		setupTimeRows();
		availabilityCheck();
		setupTitleActionBar(getResources().getString(R.string.booking_checkout_reserve_title));
		feeValueView.setText(PriceFormatter.printTotalFee(group));

		// When the location already covers exactly the picker's range, the request is posted
		// directly without the loading state or progress dialog; otherwise
		// searchParkingLocationRequest shows both first. Comparing millis treats equal instants as
		// equal whatever their time zone.
		if (parkingLocation.getStartDateTime().getMillis() == startDateTime.getMillis()
			&& parkingLocation.getEndDateTime().getMillis() == endDateTime.getMillis())
		{
			postEvent(new SingleLocationEvent(this)
				.setParkingLocation(parkingLocation)
				.setStart(startDateTime)
				.setEnd(endDateTime));
		}
		else
		{
			searchParkingLocationRequest();
		}
		calculateTotalFee();
	}

	private void initDateTimes()
	{
		startDateTime = dateTimePicker.getStartDateTime();
		endDateTime = dateTimePicker.getEndDateTime();
	}

	private ReserveActivity setVehicle(Vehicle vehicle)
	{
		vehicleFragment.setSelected(vehicle);
		return this;
	}

	private ReserveActivity setPhone(Phone phone)
	{
		phoneFragment.setSelected(phone);
		return this;
	}

	private void availabilityCheck()
	{
		// State 1 is used both while loading and when unavailable; the text tells them apart by
		// whether availability was already requested. State 0 applies only when the location is
		// available and priced.
		if (!isLocationAvailable())
		{
			checkoutButton.setState(1);
			if (parkingLocation != null && parkingLocation.isAvailabilityRequested())
				checkoutButton.setText(R.string.parkingspace_unavailable);
			else
				checkoutButton.setText(R.string.sdl_loading_message);
		}
		else
		{
			checkoutButton.setState(0);
			checkoutButton.setText(postPaymentEnabled ?
				R.string.reserve_now_button_text : R.string.booking_checkout_button_text);
		}
	}

	/**
	 * To initially setup the UI
	 */
	private void setupTimeRows()
	{
		dateTimeManager = new DateTimeManager(parkingLocation);

		// Setup overall scope for parking duration
		if (parkingLocation != null && parkingLocation.getStartDateTime() == null)
		{
			parkingLocation.setStartDateTime(dateTimeManager.getMinStart());
			group.setStartDateTime(parkingLocation.getStartDateTime());
		}
		if (parkingLocation != null && parkingLocation.getEndDateTime() == null)
		{
			parkingLocation.setEndDateTime(dateTimeManager.getMinEnd(parkingLocation.getStartDateTime()));
			group.setEndDateTime(parkingLocation.getEndDateTime());
		}

		updateDateTimeViews();

		// The start row opens the picker on box 0 and the end row on box 1.
		startTimeView.setRowClickListener(v -> onLaunchDateRangePicker(0));
		endTimeView.setRowClickListener(v -> onLaunchDateRangePicker(1));
	}

	private boolean isLocationAvailable()
	{
		// Unlike canCheckout, this needs no start and end times, only an available location whose
		// group has a total price.
		return parkingLocation != null && parkingLocation.isAvailable() && group.hasTotalPrice();
	}

	private boolean canCheckout()
	{
		// Checks run in order and stop at the first failure: availability, times and price, then
		// vehicle and phone, then the start time against now, and last the post-payment terms,
		// which fail without a message.
		if (!parkingLocation.isAvailable()
			|| parkingLocation.getStartDateTime() == null
			|| parkingLocation.getEndDateTime() == null
			|| !group.hasTotalPrice())
		{
			showToast(R.string.parkingspace_unavailable);
			return false;
		}

		if (!checkForLicensePlateAndPhoneNumber())
		{
			scrollToBottom();
			return false;
		}

		if (!TimeUtils.isCurrentQuarterOrAfter(DateTime.now(), parkingLocation.getStartDateTime()))
		{
			showToast(R.string.msg_start_time_in_past);
			// Lets the picker correct the range before the user tries again.
			dateTimePicker.checkAndAdjustTimes();
			return false;
		}

		// If post payment terms are not accepted
		return !postPaymentEnabled || terms.hasAccepted();
	}

	private void showCheckoutButton(boolean showButton)
	{
		int visibility = showButton ? View.VISIBLE : View.GONE;
		checkoutButton.setVisibility(visibility);
	}

	private void searchParkingLocationRequest()
	{
		// The button shows the loading state until availabilityCheck in the reply handler sets it
		// again.
		checkoutButton.setState(1);
		checkoutButton.setText(R.string.sdl_loading_message);

		showProgressDialog();
		updateDateTimeViews();

		postEvent(new SingleLocationEvent(this)
			.setParkingLocation(parkingLocation)
			.setStart(startDateTime)
			.setEnd(endDateTime));
	}

	private void showUpdatedParkingSpace(ParkingLocation parkingLocation)
	{
		this.parkingLocation = parkingLocation;
		// The group is re-read from the new location, so fee, terms and total all use the reply's
		// first group.
		group = parkingLocation.getFirstGroup();
		feeValueView.setText(PriceFormatter.printTotalFee(group));
		availabilityCheck();
		hideProgressDialog();
	}

	private void updateDateTimeViews()
	{
		// Both rows show the picker range, not the location's stored times.
		startTimeView.setValue(startDateTime.toString(dateTimeFormatter));
		endTimeView.setValue(endDateTime.toString(dateTimeFormatter));
	}

	private void scrollToBottom()
	{
		final NestedScrollView sv = (NestedScrollView) findViewById(R.id.scrollView);
		sv.scrollTo(0, sv.getBottom());
	}

	private boolean checkForLicensePlateAndPhoneNumber()
	{
		return vehicleFragment.hasSelected() && phoneFragment.hasSelected();
	}

	private void onLaunchDateRangePicker(int boxIndex)
	{
		dateTimePicker.show();
		dateTimePicker.onLaunchDateRangePicker(boxIndex);
	}

	private void closeDateTimePicker()
	{
		// Pending picker changes are cancelled before the picker is hidden.
		dateTimePicker.onCancelUpdatesAndClosePicker();
		dateTimePicker.hide();
	}

	private void resetUi()
	{
		// Coupons are offered only for post-payment locations.
		if (couponFragment != null)
			couponFragment.setShown(postPaymentEnabled);

		if (postPaymentEnabled)
		{
			// The terms view is set up with the group from the latest reply before it is shown.
			terms.setup(group).setVisibility(View.VISIBLE);
			calculateTotalFee();
			postPaymentSection.setVisibility(View.VISIBLE);
		}
		else
		{
			terms.setVisibility(View.GONE);
			postPaymentSection.setVisibility(View.GONE);
		}
	}

	private void calculateTotalFee()
	{
		// With no coupon fragment or no coupon chosen, the total is printed with a null coupon.
		postPaymentSectionTotalAmount.setText(PriceFormatter.printTotalFee(group, getCoupon()));
	}

	private Coupon getCoupon()
	{
		return couponFragment != null && couponFragment.hasCoupon() ? couponFragment.getCoupon() : null;
	}
}
