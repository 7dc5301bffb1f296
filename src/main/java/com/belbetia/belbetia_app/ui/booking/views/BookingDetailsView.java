/*
 * Shows the details of one off-street booking. Construction inflates booking_details_view into
 * this view and binds its children through ButterKnife. setOffstreetBooking then fills the
 * address, the start and end times, the price, and the licence plate and phone rows from that
 * booking. setOffstreetBooking needs a non-null booking, because it first reads the location and
 * group from it.
 */
package com.belbetia.belbetia_app.ui.booking.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.ui.common.views.ParkingSpaceAddressView;
import com.belbetia.belbetia_app.utils.PriceFormatter;
import com.belbetia.belbetia_app.utils.time.TimeUtils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class BookingDetailsView extends FrameLayout {

    /**
     * Bound fields cannot be private, because BookingDetailsView_ViewBinding assigns them
     * directly.
     */
    @BindView(R.id.from_label)
    public TextView fromLabel;

    @BindView(R.id.fromDateTxt)
    public TextView txtDateFrom;

    @BindView(R.id.until_label)
    public TextView untilLabel;

    @BindView(R.id.txt_date_to)
    public TextView dateToTxt;

    @BindView(R.id.price_label)
    public TextView priceLabel;

    @BindView(R.id.txt_parking_price)
    public TextView priceTxt;

    @BindView(R.id.booking_code_label)
    public TextView bookingCodeLabel;

    @BindView(R.id.booking_code)
    public TextView bookingCode;

    @BindView(R.id.licence_plate_layout)
    public LinearLayout licencePlateLayout;

    @BindView(R.id.phone_layout)
    public LinearLayout phoneLayout;

    @BindView(R.id.licence_plate_and_phone_layout)
    public LinearLayout licencePlateAndPhoneLayout;

    @BindView(R.id.license_plate_label)
    public TextView licensePlateLabel;

    @BindView(R.id.licence_plate_text_view)
    public TextView licencePlateTxt;

    @BindView(R.id.phone_label)
    public TextView phoneLabel;

    @BindView(R.id.phone_number_text_view)
    public TextView phoneNumberTxt;

    @BindView(R.id.parking_space_address_view)
    public ParkingSpaceAddressView addressView;

    private ParkingLocation parkingLocation;
    private Group group;
    private OffstreetBooking offstreetBooking;


    public BookingDetailsView(Context context) {
        super(context);
        init(context);
    }

    public BookingDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookingDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The address view is set only when the booking has a parking location; otherwise it keeps
     * whatever the layout shows. Times, price and the contact rows are filled on every call.
     */
    public void setOffstreetBooking(OffstreetBooking offstreetBooking) {
        this.offstreetBooking = offstreetBooking;
        this.parkingLocation = offstreetBooking.getParkingLocation();
        this.group = offstreetBooking.getGroup();

        if (parkingLocation != null) {
            setupParkingLocation();
        }

        setTime(offstreetBooking.getBelbetiaStartDateTime(), offstreetBooking.getBelbetiaEndDateTime());
        setPrice();
        showLicenceAndPhoneInfo();
    }

    /**
     * inflate with attachToRoot true returns this view, so bind receives this view as its target,
     * and BookingDetailsView_ViewBinding fills the annotated fields.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.booking_details_view, this, true);

        ButterKnife.bind(view);
    }

    /**
     * A null plate or phone hides only its own row; an empty string still shows the row, with no
     * text.
     */
    private void showLicenceAndPhoneInfo() {
        if (offstreetBooking == null) {
            licencePlateAndPhoneLayout.setVisibility(GONE);
        } else {
            licencePlateAndPhoneLayout.setVisibility(VISIBLE);
            String licencePlate = offstreetBooking.getLicensePlate();
            String phone = offstreetBooking.getPhone();

            if (licencePlate == null) {
                licencePlateLayout.setVisibility(GONE);
            } else {
                licencePlateTxt.setText(licencePlate);
            }

            if (phone == null) {
                phoneLayout.setVisibility(GONE);
            } else {
                phoneNumberTxt.setText(phone);
            }
        }
    }

    /**
     * Each label gets the localized word plus the 24-hour time, for example the from string
     * followed by 09:05. The date text beside it comes from TimeUtils.prepareDateToShow.
     */
    private void setTime(DateTime fromDate, DateTime untilDate) {
        DateTimeFormatter fmt = DateTimeFormat.forPattern("HH:mm");
        String dateFrom = TimeUtils.prepareDateToShow(fromDate);
        String dateTo = TimeUtils.prepareDateToShow(untilDate);

        fromLabel.setText(getResources().getString(R.string.from) + " " + fmt.print(fromDate));
        txtDateFrom.setText(dateFrom);
        untilLabel.setText(getResources().getString(R.string.until) + " " + fmt.print(untilDate));
        dateToTxt.setText(dateTo);

        setPrice();
    }

    private void setupParkingLocation() {
        addressView.setLocation(parkingLocation);
    }

    /**
     * The whole booking goes to PriceFormatter, so the price text can depend on any of its details
     * rather than a single amount.
     */
    private void setPrice() {
        String priceString = PriceFormatter.getBookingPriceInfo(getContext(), offstreetBooking);
        priceTxt.setText(priceString);
    }


}
