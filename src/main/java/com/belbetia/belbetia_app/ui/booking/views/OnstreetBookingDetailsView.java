/*
 * Shows an onstreet booking's zone, period, duration, reference and fees in a dialog-style overlay
 * with its own toolbar. showBookingDetailsPopup stores the booking, fills every field through
 * initViews and then shows the overlay. The overlay is hidden through hideBookingDetailsPopup,
 * which the toolbar's back arrow calls, or through the hardware back key. initViews reads every
 * bound field except toolbar without a check, so binding must have happened before the first call.
 */
package com.belbetia.belbetia_app.ui.booking.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import butterknife.BindView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.onstreet.OnstreetBooking;
import com.belbetia.belbetia_app.model.onstreet.Zone;
import com.belbetia.belbetia_app.ui.common.views.BaseDialogFrameLayout;
import com.belbetia.belbetia_app.utils.APIChecker;
import com.belbetia.belbetia_app.utils.time.TimeUtils;

public class OnstreetBookingDetailsView extends BaseDialogFrameLayout
{
	@BindView(R.id.booking_address)
	public TextView address;

	@BindView(R.id.booking_period)
	public TextView period;

	@BindView(R.id.booking_duration)
	public TextView duration;

	@BindView(R.id.booking_key)
	public TextView code;

	@BindView(R.id.service_fee)
	public TextView serviceFee;

	@BindView(R.id.parking_fee)
	public TextView parkingFee;

	@BindView(R.id.booking_total_amount)
	public TextView totalAmount;

	@BindView(R.id.tool_bar)
	public Toolbar toolbar;

	/**
	 * Set by showBookingDetailsPopup; getBooking and getZone return it, so they give nothing
	 * usable before the first call.
	 */
	private OnstreetBooking onstreetBooking;

	public OnstreetBookingDetailsView(@NonNull Context context)
	{
		super(context);
	}

	public OnstreetBookingDetailsView(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	public OnstreetBookingDetailsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public OnstreetBookingDetailsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed whenever this view receives it, even if the dialog is already hidden,
		// so it never reaches super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isDialogVisible()) {
				hide();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public int getLayout()
	{
		return R.layout.booking_item_details_view;
	}

	/**
	 * The booking is stored first because initViews reads it through getBooking; returns this for
	 * chaining.
	 */
	public OnstreetBookingDetailsView showBookingDetailsPopup(OnstreetBooking onstreetBooking)
	{
		this.onstreetBooking = onstreetBooking;

		initViews();

		show();

		return this;
	}

	public OnstreetBookingDetailsView hideBookingDetailsPopup()
	{
		hide();

		return this;
	}

	private void customiseToolbar()
	{
		// Returns early when the toolbar field has not been bound, so initViews can still fill the
		// text fields.
		if (toolbar == null) {
			return;
		}

		toolbar.setTitle(getContext().getString(R.string.onstreet_street_parking_toolbar_title));
		toolbar.setFitsSystemWindows(true);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
		// The back arrow closes the overlay the same way the back key does.
		toolbar.setNavigationOnClickListener(v -> hideBookingDetailsPopup());

		setShadowForToolbar(8.0f);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void setShadowForToolbar(float value)
	{
		// setElevation exists only from API 21, so older devices get no toolbar shadow.
		if (APIChecker.isAPI21()) {
			// Set an elevation value for the Toolbar
			toolbar.setElevation(value);
		}
	}

	private OnstreetBookingDetailsView initViews()
	{
		customiseToolbar();

		address.setText(getZone().getName());

		period.setText(getBooking().getBookingPeriod());

		// The booking duration is passed in milliseconds and turned into text with the context's
		// resources.
		duration.setText(TimeUtils.formatDuration(getContext(), getBooking().getBookingDuration().getMillis()));

		code.setText(getBooking().getReference());

		// The fee and total values are shown exactly as the booking returns them.
		parkingFee.setText(getBooking().getParkingFee());

		serviceFee.setText(getBooking().getServiceFee());

		totalAmount.setText(getBooking().getTotalAmount());

		return this;
	}

	private OnstreetBooking getBooking()
	{
		return onstreetBooking;
	}

	/**
	 * Reads the zone from the stored booking each time instead of caching it.
	 */
	private Zone getZone()
	{
		return getBooking().getZone();
	}
}
