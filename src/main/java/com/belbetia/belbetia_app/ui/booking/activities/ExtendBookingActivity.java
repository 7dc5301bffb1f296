/*
 * Lets the user pick an extension slot for an existing off-street booking and request checkout for
 * it. The payment base class delivers either payment parameters or a checkout response. Both
 * handlers store the booking and the post-payment flag, rebuild one radio item per available slot
 * and redraw the screen. resetUi fills the parking space, date and price fields when the booking
 * has extension entries; otherwise it shows the cannot-extend message, and either branch hides the
 * progress dialog shown on start and resume. Picking a slot updates the end time and price, and
 * the extend button posts a CheckoutRequestEvent carrying the selected slot.
 */
package com.belbetia.belbetia_app.ui.booking.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.bookings.CheckoutRequestEvent;
import com.belbetia.belbetia_app.event.bookings.CheckoutResponseEvent;
import com.belbetia.belbetia_app.event.bookings.PaymentParamsEvent;
import com.belbetia.belbetia_app.model.AvailableSlot;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.ui.booking.views.ExtendBookingItemGroup;
import com.belbetia.belbetia_app.ui.booking.views.ExtendBookingRadioItem;
import com.belbetia.belbetia_app.ui.common.views.StateButton;
import com.belbetia.belbetia_app.ui.common.views.TermsAndConditionsView;
import com.belbetia.belbetia_app.ui.payment.activities.BasePaymentActivity;
import com.belbetia.belbetia_app.utils.PriceFormatter;

import java.math.BigDecimal;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ExtendBookingActivity extends BasePaymentActivity {

    /**
     * Minutes added to the booking end for the first extension-until text, before any slot is
     * picked. A booking ending at 14:00 shows 14:30.
     */
    private static final int DEFAULT_MINUTES = 30;

    /**
     * Shared by initDates and every slot listener, so both times print in one format.
     */
    private static final DateTimeFormatter fmt = DateTimeFormat.forPattern("dd.MM.YYYY HH:mm");

    @BindView(R.id.extend_booking_item_group) public ExtendBookingItemGroup prolongBookingItemGroup;

    @BindView(R.id.extension_price)           public TextView             extensionPrice;
    @BindView(R.id.extension_until)           public TextView             extensionUntil;
    @BindView(R.id.extension_from)            public TextView             extensionFrom;
    @BindView(R.id.parking_space_code)        public TextView             code;
    @BindView(R.id.parking_space_address1)    public TextView             address1;
    @BindView(R.id.parking_space_address2)    public TextView             address2;
    @BindView(R.id.extend_button)             public StateButton          extendButton;
    @BindView(R.id.extension_info)            public LinearLayout         extensionInfo;
    @BindView(R.id.cannot_extend)             public TextView             cannotExtend;
    @BindView(R.id.terms)                     public TermsAndConditionsView terms;

    @BindView(R.id.post_payment_section) public LinearLayout postPaymentSection;
    @BindView(R.id.post_payment_section_total_amount) public TextView postPaymentSectionTotalAmount;

    /**
     * The latest booking from a payment-params or checkout-response event. It stays null until the
     * first event arrives, which keeps hasSlots false.
     */
    private OffstreetBooking offstreetBooking;

    /**
     * When true, the terms view and the post-payment total are shown, and the terms must be
     * accepted before checkout.
     */
    private boolean postPaymentEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extend_booking);
        ButterKnife.bind(this);
        setupTitleActionBar(getResources().getString(R.string.extend_reservation_header));
    }

    @Override
    public void onStart() {
        // Shown before super.onStart; it is hidden again by showFields or hideFields, after a
        // booking is rendered.
        showProgressDialog(true);
        super.onStart();
    }

    @Override
    public void onResume() {
        // Shown again on each resume. It stays up until an event handler next reaches showFields
        // or hideFields.
        showProgressDialog(true);
        super.onResume();
    }

    @Override
    public void onPaymentParamsReceived(PaymentParamsEvent event) {
        super.onPaymentParamsReceived(event);
        log();
        // Same steps as onCheckoutResponseReceived. The flag and booking are stored before
        // createSlots and resetUi because resetUi reads both.
        postPaymentEnabled = event.isPostPaymentEnabled();
        offstreetBooking = event.getBooking();
        log(offstreetBooking);
        createSlots(event.getAvailableSlots());
        resetUi();
    }

    @Override
    public void onCheckoutResponseReceived(CheckoutResponseEvent event) {
        super.onCheckoutResponseReceived(event);
        log();
        postPaymentEnabled = event.isPostPaymentEnabled();
        offstreetBooking = event.getBooking();
        log(offstreetBooking);
        createSlots(event.getAvailableSlots());
        resetUi();
    }

    @OnClick(R.id.extend_button)
    public void onExtendButtonClick(View v) {
        // Clicks do nothing if the booking has no extension entries, or if post payment is on and
        // the terms are not accepted. The request carries getSelectedItem(), which is null when no
        // radio item is selected.
        if(canCheckout())
            postEvent(new CheckoutRequestEvent(this).setAvailableSlot(getSelectedItem()));
    }

    /**
     * Private
     */

    private void createSlots(List<AvailableSlot> slots) {
        // A null list leaves the existing radio items in place. An empty list clears them and adds
        // none.
        if(slots == null) return;
        prolongBookingItemGroup.removeAllViews();
        for(AvailableSlot slot : slots)
            prolongBookingItemGroup.addView(createSlot(slot));
    }

    private void initParkingSpaceInfo() {
        if(offstreetBooking == null)
            return;
        ParkingLocation parkingLocation = offstreetBooking.getParkingLocation();
        Group group = offstreetBooking.getGroup();
        // With group code B12 the label reads the parking_space string, a space, then B12. Without
        // a code, only the string is shown.
        String code1 = (group.getCode() != null) ? getString(R.string.parking_space) + " " + group.getCode() : getString(R.string.parking_space);
        code.setText(code1);
        address1.setText(parkingLocation.getAddressLine1());
        address2.setText(parkingLocation.getAddressLine2());
    }

    private void initDates() {
        // The from text is the booking start, not its current end.
        extensionFrom.setText(fmt.print(offstreetBooking.getLocalStartDateTime()));

        DateTime extensionUntilDateTime = offstreetBooking.getLocalEndDateTime().plusMinutes(DEFAULT_MINUTES);
        extensionUntil.setText(fmt.print(extensionUntilDateTime));
    }

    private void initPrice() {
        // With no selected slot the price is zero and the currency null. The same text fills both
        // the extension price and the post-payment total.
        String formattedPrice = PriceFormatter.print(getPrice().doubleValue(), getCurrency());
        extensionPrice.setText(formattedPrice);
        postPaymentSectionTotalAmount.setText(formattedPrice);
    }

    private ExtendBookingRadioItem createSlot(AvailableSlot item) {
        ExtendBookingRadioItem extendBookingRadioItem = new ExtendBookingRadioItem(this);
        extendBookingRadioItem.setAvailableSlot(item);
        log(item);
        // Each item's listener takes the booking's current end plus the slot's minutes, so a
        // 60-minute slot on a booking ending at 14:00 shows 15:00. It then copies the item's own
        // formatted price into both price fields.
        extendBookingRadioItem.addOnExtendItemSelectedListener(elem -> {
            log(elem.getAvailableSlot());
            AvailableSlot slot = elem.getAvailableSlot();
            DateTime extensionUntilDateTime = offstreetBooking.getLocalEndDateTime().plusMinutes(slot.getMinutes());
            extensionUntil.setText(fmt.print(extensionUntilDateTime));
            extensionPrice.setText(elem.getFormattedPrice());
            postPaymentSectionTotalAmount.setText(elem.getFormattedPrice());
        });
        return extendBookingRadioItem;
    }

    private BigDecimal getPrice() {
        if(getSelectedItem() != null)
            return getSelectedItem().getPriceDecimal();
        return BigDecimal.ZERO;
    }

    private String getCurrency() {
        if(getSelectedItem() != null)
            return getSelectedItem().getCurrency();
        return null;
    }

    private AvailableSlot getSelectedItem() {
        if(prolongBookingItemGroup.getSelectedItem() != null)
            return prolongBookingItemGroup.getSelectedItem().getAvailableSlot();
        return null;
    }

    private boolean canCheckout() {
        return hasSlots() && (postPaymentEnabled == false || terms.hasAccepted());
    }

    private boolean hasSlots() {
        // Checks the booking's own extend list, not the slot list passed to createSlots, so radio
        // items can exist while the fields stay hidden.
        return offstreetBooking != null && offstreetBooking.getExtend().isEmpty() == false;
    }

    private void resetUi() {
        if(hasSlots()) {
            initParkingSpaceInfo();
            initDates();
            initPrice();
            if(postPaymentEnabled) {
                terms.setup(offstreetBooking.getGroup());
                extendButton.setText(R.string.txt_extend);
            }
            else {
                extendButton.setText(R.string.booking_checkout_button_text);
            }
            showFields();
        }
        else {
            hideFields();
        }

    }

    private void showFields() {
        log();
        cannotExtend.setVisibility(View.GONE);
        extensionInfo.setVisibility(View.VISIBLE);
        extendButton.setVisibility(View.VISIBLE);
        // With post payment off, the terms view and the total section keep whatever visibility
        // they already had.
        if(postPaymentEnabled) {
            terms.setVisibility(View.VISIBLE);
            postPaymentSection.setVisibility(View.VISIBLE);
        }
        hideProgressDialog();
    }

    private void hideFields() {
        log();
        extensionInfo.setVisibility(View.GONE);
        extendButton.setVisibility(View.GONE);
        postPaymentSection.setVisibility(View.GONE);
        terms.setVisibility(View.GONE);
        cannotExtend.setVisibility(View.VISIBLE);
        hideProgressDialog();
    }
}
