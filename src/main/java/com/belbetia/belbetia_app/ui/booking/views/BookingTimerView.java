/*
 * Shows a once-a-second countdown for an offstreet booking and switches the host activity's cancel
 * and report-blocking-car buttons on and off. The owner calls onResume with a booking, which
 * starts a java.util.Timer when the booking is active or prospective, and onPause, which cancels
 * the timer. Each tick runs on the timer's own thread and posts its work through handler, so text
 * and visibility changes run on the thread that built the view. When a tick finds the booking
 * neither active nor prospective, it cancels the timer and hides this view and both buttons.
 */
package com.belbetia.belbetia_app.ui.booking.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.ui.booking.activities.BookingDetailsActivity;
import com.belbetia.belbetia_app.utils.TextHelper;

import java.util.Timer;
import java.util.TimerTask;

public class BookingTimerView extends FrameLayout
{
	@BindView(R.id.parking_starts_or_ends_text_view)
	public TextView parkingStartsOrEndsTextView;

	@BindView(R.id.timer_text_view)
	public TextView timerTextView;

	/**
	 * Created in init and so tied to that thread's Looper; ticks post here because java.util.Timer
	 * runs tasks on a background thread.
	 */
	private Handler handler;
	/**
	 * Null whenever no countdown runs; startTimer and cancelTimer keep at most one Timer alive.
	 */
	private Timer timer;

	/**
	 * Every tick reads this field, so a new booking passed to onResume changes what the running
	 * countdown shows.
	 */
	private OffstreetBooking offstreetBooking;
	/**
	 * Set only when the context is a BookingDetailsActivity; the link helpers find the activity's
	 * buttons through it.
	 */
	BookingDetailsActivity bookingDetailsActivity;

	public BookingTimerView(Context context)
	{
		super(context);
		init();
	}

	public BookingTimerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public BookingTimerView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init()
	{
		if (getContext() instanceof BookingDetailsActivity) {
			bookingDetailsActivity = (BookingDetailsActivity) getContext();
		}
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this view with attachToRoot true returns this view, so ButterKnife fills
		// this view's own bound fields.
		View view = inflater.inflate(R.layout.booking_timer_view, this, true);
		ButterKnife.bind(view);

		handler = new Handler();

		// The bound fields exist only after the bind call above, so the fonts must be set after
		// it.
		timerTextView.setTypeface(TextHelper.getRegularFont());
		parkingStartsOrEndsTextView.setTypeface(TextHelper.getRegularFont());

		// The open-barrier button has no bound field, so it is looked up directly to set its font.
		Button openBarrierButton = findViewById(R.id.open_barrier);

		openBarrierButton.setTypeface(TextHelper.getRegularFont());
	}

	/**
	 * The booking must be set before startTimer, because the first tick runs with no delay and
	 * reads it.
	 */
	public void onResume(OffstreetBooking offstreetBooking)
	{
		this.offstreetBooking = offstreetBooking;
		if (offstreetBooking.isActiveOrProspective()) {
			startTimer();
			setVisibility(View.VISIBLE);
		}
		else {
			setVisibility(View.GONE);
		}
	}

	/**
	 * Stops the ticks only; the visibility and the shown text stay as they were until the next
	 * onResume.
	 */
	public void onPause()
	{
		cancelTimer();
	}

	private class BookingTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (offstreetBooking.isActiveOrProspective()) {
						// A null group code selects the plain string; otherwise the code is
						// formatted into the longer string.
						String group = offstreetBooking.getGroup().getCode();
						if (offstreetBooking.isActive()) {
							String groupName = group != null ?
									String.format(getResources().getString(R.string.parking_ends), group) :
									getResources().getString(R.string.parking_ending_in);
							parkingStartsOrEndsTextView.setText(groupName);
							timerTextView.setText(offstreetBooking.getRemainingTimeString(getContext()));
							// Hides both buttons first, so while the booking is active only the
							// report button shows.
							showReportBlockingCarLink();
						}
						else {
							String groupName = group != null ?
									String.format(getResources().getString(R.string.parking_starts), group) :
									getResources().getString(R.string.parking_starting_in);
							parkingStartsOrEndsTextView.setText(groupName);
							timerTextView.setText(offstreetBooking.getTimeUntilBookingStartsString(getContext()));
							// Shows cancel without hiding the report button; hideLinks in
							// showReportBlockingCarLink is what turns it off.
							showCancelLink();
						}
					}
					else {
						// Cancelling inside the tick stops further ticks once the booking has
						// ended.
						cancelTimer();

						hideFields();
					}
				}
			});
		}
	}

	private void startTimer()
	{
		// Cancelling first means a repeated onResume never leaves two timers ticking; delay 0
		// paints the values at once, then every 1000 ms.
		cancelTimer();
		timer = new Timer();
		timer.schedule(new BookingTimerTask(), 0, 1000);
	}

	private void cancelTimer()
	{
		if (timer != null) {
			// A cancelled Timer cannot be scheduled again, which is why startTimer always creates
			// a new one.
			timer.cancel();
			timer = null;
		}
	}

	private void hideFields()
	{
		setVisibility(View.GONE);
		hideLinks();
	}

	private void hideLinks()
	{
		bookingDetailsActivity.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
		bookingDetailsActivity.findViewById(R.id.report_blocking_car).setVisibility(View.GONE);
	}

	private void showCancelLink()
	{
		bookingDetailsActivity.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
	}

	private void showReportBlockingCarLink()
	{
		hideLinks();
		bookingDetailsActivity.findViewById(R.id.report_blocking_car).setVisibility(View.VISIBLE);
	}
}
