/*
 * Shows bookings in a RecyclerView as two sections, current then passed, and each section gets a
 * header row only when it is non-empty. addAll replaces both lists and redraws. getItemViewType
 * and getItem map an adapter position to a header or to a list index using the section row counts.
 * onBindViewHolder fills only booking rows, through setupBookingEntry. Each TransactionViewHolder
 * stores its booking, the typed cast of it and the adapter's context, so that its click listener
 * opens details for whatever booking the holder shows at that moment.
 */
package com.belbetia.belbetia_app.ui.booking.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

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

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class TransactionsAdapter extends RecyclerView.Adapter<ViewHolder> {
    private LayoutInflater inflater;
    private List<BaseBooking> currentBookings = new ArrayList<>();
    private List<BaseBooking> passedBookings = new ArrayList<>();

    private Context context;
    /**
     * View type values: 0 is a booking row, 1 is the current-section header and 2 is the
     * passed-section header.
     */
    private int booking_type = 0;
    private int current_booking_type = 1;
    private int passent_booking_type = 2;

    public TransactionsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.currentBookings = new ArrayList<>();
        this.passedBookings = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the two header types gets a booking row holder.
        if (viewType == current_booking_type) {
            View v = inflater.inflate(R.layout.my_bookings_current_bookings_list_item, parent, false);
            return new CurrentBookingViewHolder(v);
        }
        if (viewType == passent_booking_type) {
            View v = inflater.inflate(R.layout.my_bookings_passed_bookings_list_item, parent, false);
            return new PassedBookingViewHolder(v);
        }
        View v = inflater.inflate(R.layout.booking_item_view, parent, false);
        return new TransactionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Header rows have no data per position, so nothing is bound to them.
        if (holder instanceof CurrentBookingViewHolder || holder instanceof PassedBookingViewHolder) {
            return;
        }

        TransactionViewHolder entryHolder = (TransactionViewHolder) holder;
        setupBookingEntry(entryHolder, position);
    }

    @Override
    public int getItemCount() {
        // Each non-empty section adds one header to its bookings. For example, 2 current and 3
        // passed bookings give 3 + 4 = 7 rows.
        return getCurrentBookingsViewCount() + getPassedBookingsViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to the current-section row count is the row right after that section,
        // which is the passed header. With 2 current bookings the passed header is at position 3.
        // With no current bookings the count is 0, so position 0 becomes the passed header before
        // the check below can claim it as the current header.
        if (position == getCurrentBookingsViewCount()) {
            return passent_booking_type;
        }
        return position == 0 ? current_booking_type : booking_type;
    }

    /**
     * Counts the headers actually shown, one per non-empty section, so the result is 0 to 2.
     */
    public int getHeadersCount() {
        int count = 0;

        if (currentBookings.size() > 0) {
            count++;
        }

        if (passedBookings.size() > 0) {
            count++;
        }

        return count;
    }

    /**
     * Returns the booking for a booking row and null for a header, subtracting the header offsets.
     * With 2 current and 3 passed bookings, position 1 maps to currentBookings index 0, and
     * position 4 maps to passedBookings index 4 - 3 - 1 = 0.
     */
    public Object getItem(int position) {
        if (getItemViewType(position) == booking_type) {
            if (position < getCurrentBookingsViewCount()) {
                int objectPosition = position - 1;

                return currentBookings.get(objectPosition);
            } else {
                int objectPosition = position - getCurrentBookingsViewCount() - 1;

                return passedBookings.get(objectPosition);
            }
        } else {
            return null;
        }
    }

    /**
     * A null argument leaves that section as it was, while an empty list clears it. Either way the
     * whole list is redrawn.
     */
    public void addAll(List<BaseBooking> bookings, List<BaseBooking> passedBookings) {
        if (bookings != null) {
            currentBookings.clear();
            currentBookings.addAll(bookings);
        }

        if (passedBookings != null) {
            this.passedBookings.clear();
            this.passedBookings.addAll(passedBookings);
        }

        notifyDataSetChanged();
    }

    /**
     * Empties both sections without notifying the RecyclerView, so the rows on screen change only
     * at a later notify, such as the one in addAll.
     */
    public void clear() {
        currentBookings.clear();
        passedBookings.clear();
    }

    /**
     * Called only for booking rows, where getItem returns a non-null booking.
     */
    private void setupBookingEntry(TransactionViewHolder entryHolder, int position) {
        BaseBooking booking = (BaseBooking) getItem(position);
        DateTime dateStart = TimeUtils.belbetiaTime(booking.date_start);

        entryHolder.context = context;
        entryHolder.time.setText(TimeUtils.printDateWithLocalFormat(dateStart));
        entryHolder.booking = booking;
        // Holders are recycled, so the address is cleared first. Otherwise a booking with no
        // parking location or zone would keep the previous row's address.
        entryHolder.address.setText(null);

        if (isOffstreetBooking(booking)) {
            OffstreetBooking offstreetBooking = (OffstreetBooking) booking;
            ParkingLocation parkingLocation = offstreetBooking.getParkingLocation();

            entryHolder.offstreetBooking = offstreetBooking;
            entryHolder.totalFee.setTextColor(ContextCompat.getColor(context, R.color.black));
            entryHolder.totalFee.setText(booking.getTotalAmount());
            if (parkingLocation != null) {
                entryHolder.address.setText(parkingLocation.getAddressLine1());
            }
        } else if (isOnstreetBooking(booking)) {
            final OnstreetBooking onstreetBooking = (OnstreetBooking) booking;
            final Zone zone = onstreetBooking.getZone();

            entryHolder.onstreetBooking = onstreetBooking;
            if (zone != null) {
                entryHolder.address.setText(zone.getName());
            }

            // A running on-street booking shows a status text in the primary color in place of the
            // amount.
            if (onstreetBooking.isRunning()) {
                entryHolder.totalFee.setTextColor(ContextCompat.getColor(context, R.color.primary));
                entryHolder.totalFee.setText(context.getString(R.string.onstreet_booking_details_status));
            } else {
                entryHolder.totalFee.setTextColor(ContextCompat.getColor(context, R.color.black));
                entryHolder.totalFee.setText(booking.getTotalAmount());
            }
        }
    }

    /**
     * Rows in the current section: its bookings plus one header, or 0 when the section is empty so
     * no header shows.
     */
    private int getCurrentBookingsViewCount() {
        return currentBookings.size() == 0 ? 0 : currentBookings.size() + 1;
    }

    private int getPassedBookingsViewCount() {
        return passedBookings.size() == 0 ? 0 : passedBookings.size() + 1;
    }

    private boolean isOffstreetBooking(BaseBooking booking) {
        return booking.isOffstreet();
    }

    private boolean isOnstreetBooking(BaseBooking booking) {
        return booking.isOnstreet();
    }

    /**
     * Row for one booking. setupBookingEntry reassigns the fields below on every bind, and the
     * click listener reads them at click time.
     */
    static class TransactionViewHolder extends ViewHolder {
        @BindView(R.id.booking_start_time)
        public TextView time;
        @BindView(R.id.booking_price)
        public TextView totalFee;
        @BindView(R.id.booking_address)
        public TextView address;

        public OffstreetBooking offstreetBooking;
        public OnstreetBooking onstreetBooking;
        public BaseBooking booking;
        public Context context;

        public TransactionViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            onOpenBookingDetailsClickListener(v);
        }

        /**
         * Sets the selector background and one click listener for the holder's whole lifetime. The
         * listener reads the booking fields instead of capturing a booking, so it always acts on
         * the booking bound last.
         */
        private void onOpenBookingDetailsClickListener(View v) {
            v.setBackgroundResource(R.drawable.booking_item_selector);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An off-street booking that is passed-active opens the parking location
                    // screen instead of the booking details.
                    if (booking instanceof OffstreetBooking) {
                        if (offstreetBooking.isPassedActive()) {
                            NavigationService.getInstance().navigateTo(ParkingLocationActivity.class, offstreetBooking.getParkingLocation());
                            return;
                        }
                        NavigationService.getInstance().navigateTo(BookingDetailsActivity.class, offstreetBooking);
                    } else if (booking instanceof OnstreetBooking) {
                        // A running on-street booking ignores taps. Any other on-street booking
                        // shows a details popup built with the adapter's context.
                        if (onstreetBooking.isRunning()){
                            return;
                        }
                        new OnstreetBookingDetailsView(context).showBookingDetailsPopup(onstreetBooking);
                    }
                }
            });
        }
    }

    /**
     * Header rows use fixed layouts and have nothing bound per position.
     */
    static class CurrentBookingViewHolder extends ViewHolder {
        public CurrentBookingViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    static class PassedBookingViewHolder extends ViewHolder {
        public PassedBookingViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
