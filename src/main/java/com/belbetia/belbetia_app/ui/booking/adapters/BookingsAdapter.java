/*
 * Feeds a ListView with two lists of bookings, current and then passed, in sections. Each section
 * starts with a header row that appears only when its list is non-empty. getCount, getItemViewType
 * and getItem all work out positions from the two section sizes, so each header takes one slot and
 * shifts the booking rows after it by one. getView either inflates or reuses a header layout, or
 * fills a booking row through a ViewHolder stored as the row's tag. That holder is also the row's
 * click listener and sends offstreet and onstreet bookings to different screens. The adapter keeps
 * the caller's two lists by reference, so clear() empties them too.
 */
package com.belbetia.belbetia_app.ui.booking.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.bookings.transactions.BaseBooking;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.model.onstreet.OnstreetBooking;
import com.belbetia.belbetia_app.model.onstreet.Zone;
import com.belbetia.belbetia_app.ui.booking.activities.BookingDetailsActivity;
import com.belbetia.belbetia_app.ui.booking.activities.ParkingLocationActivity;
import com.belbetia.belbetia_app.ui.booking.views.OnstreetBookingDetailsView;
import com.belbetia.belbetia_app.utils.time.TimeUtils;
import com.belbetia.belbetia_service.navigation.NavigationService;

import java.util.List;

import org.joda.time.DateTime;

public class BookingsAdapter extends BaseAdapter {

	/**
	 * Three row kinds, matching the 3 from getViewTypeCount, so the list recycles header rows and
	 * booking rows separately.
	 */
	private final static int VIEW_TYPE_BOOKING = 0;
	private final static int VIEW_TYPE_CURRENT_BOOKINGS_HEADER = 1;
	private final static int VIEW_TYPE_PASSED_BOOKINGS_HEADER = 2;

	private List<BaseBooking> currentBookings;
	private List<BaseBooking> passedBookings;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * Both lists are stored as given, not copied, and the passed list is shown in the order it
	 * arrives.
	 */
	public BookingsAdapter(Context context, List<BaseBooking> currentBookings, List<BaseBooking> reversePassedBookings) {
		this.currentBookings = currentBookings;
		this.passedBookings = reversePassedBookings;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return getCurrentBookingsViewCount() + getPassedBookingsViewCount();
	}

	@Override
	public Object getItem(int position) {
		if (getItemViewType(position) != VIEW_TYPE_BOOKING) {
			return null;
		}
		// Example with 2 current and 3 passed bookings: the current section covers positions 0 to
		// 2, so position 2 maps to currentBookings index 1. Position 5 maps to passedBookings
		// index 5 - 3 - 1 = 1.
		if (position < getCurrentBookingsViewCount()) {
			return currentBookings.get(position - 1);
		} else {
			return passedBookings.get(position - getCurrentBookingsViewCount() - 1);
		}
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		return 3;
	}

	@Override
	public int getItemViewType(int position)
	{
		// This is checked before position 0. With no current bookings the current section size is
		// 0, so position 0 becomes the passed header rather than a current header. With 2 current
		// bookings the passed header sits at position 3.
		if (position == getCurrentBookingsViewCount()) {
			return VIEW_TYPE_PASSED_BOOKINGS_HEADER;
		}

		if (position == 0) {
			return VIEW_TYPE_CURRENT_BOOKINGS_HEADER;
		}

		return VIEW_TYPE_BOOKING;
	}

	/**
	 * One header per non-empty list, so the result is 0, 1 or 2.
	 */
	public int getHeadersCount() {
		int count = 0;
		if (currentBookings.size() > 0) { count++; }
		if (passedBookings.size() > 0) { count++; }
		return count;
	}

	public void clear() {
		currentBookings.clear();
		passedBookings.clear();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		final int type = getItemViewType(position);
		if (type == VIEW_TYPE_CURRENT_BOOKINGS_HEADER) {
			// Header layouts carry no data, so a recycled view of the same type is returned
			// unchanged.
			return view == null ? inflater.inflate(R.layout.my_bookings_current_bookings_list_item, null) : view;
		}
		if (type == VIEW_TYPE_PASSED_BOOKINGS_HEADER) {
			return view == null ? inflater.inflate(R.layout.my_bookings_passed_bookings_list_item, null) : view;
		}
		return setupBookingEntry(view, position);
	}

	private View setupBookingEntry(View view, int position) {
		ViewHolder holder;

		if (view == null)
		{
			view = inflater.inflate(R.layout.booking_item_view, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}

		// Only booking positions reach this point, so getItem returns a BaseBooking here, not
		// null.
		BaseBooking baseBooking = (BaseBooking) getItem(position);
		DateTime startTime = TimeUtils.belbetiaTime(baseBooking.date_start);
		holder.time.setText(TimeUtils.printDateWithLocalFormat(startTime));
		// The holder keeps the bound booking so its onClick acts on this row. The typed fields
		// below are set only for the matching kind, so they may still hold an earlier row's
		// booking of the other kind.
		holder.booking = baseBooking;

		if (isOffstreetBooking(baseBooking)) {
			OffstreetBooking booking = (OffstreetBooking) baseBooking;
			ParkingLocation location = booking.getParkingLocation();
			holder.offstreetBooking = booking;
			holder.totalFee.setTextColor(ContextCompat.getColor(context, R.color.black));
			holder.totalFee.setText(baseBooking.getTotalAmount());
			if (location != null) {
				holder.address.setText(location.getAddressLine1());
			}
		} else if (isOnstreetBooking(baseBooking)) {
			OnstreetBooking booking = (OnstreetBooking) baseBooking;
			Zone zone = booking.getZone();
			holder.onstreetBooking = booking;

			if (zone != null) {
				holder.address.setText(zone.getName());
			}
			// A running onstreet booking shows a status text in the primary colour instead of an
			// amount. Every branch sets the colour because a recycled row keeps the colour from
			// its last use.
			if (booking.isRunning()) {
				holder.totalFee.setTextColor(ContextCompat.getColor(context, R.color.primary));
				holder.totalFee.setText(context.getString(R.string.onstreet_booking_details_status));
			} else {
				holder.totalFee.setTextColor(ContextCompat.getColor(context, R.color.black));
				holder.totalFee.setText(baseBooking.getTotalAmount());
			}
		}
		view.setOnClickListener(holder);
		view.setBackgroundResource(R.drawable.booking_item_selector);
		return view;
	}

	private int getCurrentBookingsViewCount() {
		// Section size including its header: 0 when the list is empty, otherwise size + 1.
		return currentBookings.size() == 0 ? 0 : currentBookings.size() + 1;
	}

	private int getPassedBookingsViewCount() {
		return passedBookings.size() == 0 ? 0 : passedBookings.size() + 1;
	}

	private boolean isOffstreetBooking(BaseBooking baseBooking) {
		return baseBooking.isOffstreet();
	}

	private boolean isOnstreetBooking(BaseBooking baseBooking) {
		return baseBooking.isOnstreet();
	}

	public class ViewHolder implements View.OnClickListener
	{
		public TextView time;
		public TextView totalFee;
		public TextView address;
		public BaseBooking booking;
		public OffstreetBooking offstreetBooking;
		public OnstreetBooking onstreetBooking;

		public ViewHolder(View view)
		{
			time = (TextView) view.findViewById(R.id.booking_start_time);
			totalFee = (TextView) view.findViewById(R.id.booking_price);
			address = (TextView) view.findViewById(R.id.booking_address);
		}

		@Override
		public void onClick(View view) {
			// The choice is made on the runtime type of booking, so a stale typed field left from
			// an earlier binding is never used.
			if (booking instanceof OffstreetBooking) {
				// A passed-active offstreet booking opens its parking location; any other
				// offstreet booking opens the booking details screen.
				if (offstreetBooking.isPassedActive()) {
					NavigationService.getInstance().navigateTo(ParkingLocationActivity.class, offstreetBooking.getParkingLocation());
				} else {
					NavigationService.getInstance().navigateTo(BookingDetailsActivity.class, offstreetBooking);
				}
			} else if (booking instanceof OnstreetBooking) {
				// Clicking a running onstreet booking does nothing; a finished one shows a details
				// popup built with the adapter's context.
				if (!onstreetBooking.isRunning()) {
					OnstreetBookingDetailsView dialog = new OnstreetBookingDetailsView(context);
					dialog.showBookingDetailsPopup(onstreetBooking);
				}
			}
		}
	}
}
