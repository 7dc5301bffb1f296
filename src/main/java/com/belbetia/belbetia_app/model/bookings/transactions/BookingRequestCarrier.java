/*
 * Collects the inputs for an off-street or on-street booking request and turns them into parameter
 * maps for the request. Callers fill it through one of the constructors and the chained setters,
 * then call getOffstreetBookingParams or getstartOnstreetBookingParams. Both builders read the
 * shared fields, and the private set*Params helpers add nested maps for zone, payment method,
 * duration and device location. Mixed payment entries are kept one per Method and become the
 * "payment" list of the off-street request.
 */
package com.belbetia.belbetia_app.model.bookings.transactions;

import com.google.android.gms.maps.model.LatLng;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.onstreet.Zone;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;
import com.belbetia.belbetia_service.booking.BookingService;
import com.belbetia.belbetia_service.geo.GeolocationService;
import com.belbetia.belbetia_service.user.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class BookingRequestCarrier {
    private Group group;
    private Zone zone;
    private PaymentMethod paymentMethod;
    private String licensePlate;
    private String phoneNumber;
    private String bookingId;
    private String endDate;
    /**
     * Stays 0 unless it is set, and is sent only when the zone has possible durations.
     */
    private long durationInMinutes;

    private boolean isBookingExtension = false;

    private Map<String, String> requiredFields = new HashMap<>();
    /**
     * Keyed by method, so adding a second entry with the same method replaces the first.
     */
    private Map<MixedPaymentEntry.Method, MixedPaymentEntry> mixPaymentEntries = new HashMap<>();

    public BookingRequestCarrier() {
    }

    /**
     * With isExtension true, getOffstreetBookingParams ignores group and reads bookingId and
     * endDate instead, so those must be set through the setters.
     */
    public BookingRequestCarrier(Group group, String licensePlate, String phoneNumber, boolean isExtension) {
        this.group = group;
        this.licensePlate = licensePlate;
        this.phoneNumber = phoneNumber;
        this.isBookingExtension = isExtension;
    }

    public BookingRequestCarrier(Zone zone, PaymentMethod paymentMethod, String licensePlate, String phoneNumber) {
        this.zone = zone;
        this.paymentMethod = paymentMethod;
        this.licensePlate = licensePlate;
        this.phoneNumber = phoneNumber;
    }

    public BookingRequestCarrier(Zone zone, PaymentMethod paymentMethod, String licensePlate, String phoneNumber, long durationInMinutes) {
        this.zone = zone;
        this.paymentMethod = paymentMethod;
        this.licensePlate = licensePlate;
        this.phoneNumber = phoneNumber;
        this.durationInMinutes = durationInMinutes;
    }

    public BookingRequestCarrier(String bookingId) {
        this.bookingId = bookingId;
    }

    /**
     * No group is set here, so with isExtension true the off-street builder takes the extension
     * branch and sends no required fields.
     */
    public BookingRequestCarrier(String bookingId, String endDate, boolean isExtension) {
        this.bookingId = bookingId;
        this.endDate = endDate;
        this.isBookingExtension = isExtension;
    }

    /**
     * A repeated key overwrites the earlier value; the map is sent only when the group reports
     * required fields.
     */
    public BookingRequestCarrier addRequiredField(String fieldKey, String fieldValue) {
        requiredFields.put(fieldKey, fieldValue);

        return this;
    }

    public boolean isExtendRequest() {
        return isBookingExtension;
    }

    public BookingRequestCarrier setIsExtendRequest(boolean isExtend) {
        this.isBookingExtension = isExtend;
        return this;
    }

    public BookingRequestCarrier setZone(Zone zone) {
        this.zone = zone;
        return this;
    }

    public Zone getZone() {
        return zone;
    }

    public Group getGroup() {
        return group;
    }

    public BookingRequestCarrier setGroup(Group group) {
        this.group = group;
        return this;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public BookingRequestCarrier setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
        return this;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public BookingRequestCarrier setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    public void setDurationInMinutes(long durationInMinutes) {
        this.durationInMinutes = durationInMinutes;
    }

    public long getDurationInMinutes() {
        return durationInMinutes;
    }

    public String getBookingId() {
        return bookingId;
    }

    public BookingRequestCarrier setBookingId(String bookingId) {
        this.bookingId = bookingId;
        return this;
    }

    public String getEndDate() {
        return endDate;
    }

    public BookingRequestCarrier setEndDate(String endDate) {
        this.endDate = endDate;
        return this;
    }

    public boolean hasMainPaymentMethod() {
        return paymentMethod != null;
    }

    public BookingRequestCarrier setMainPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
        return this;
    }

    public PaymentMethod getMainPaymentMethod() {
        return paymentMethod;
    }

    public BookingRequestCarrier removeMainPaymentMethod() {
        paymentMethod = null;
        return this;
    }

    public boolean hasMixPaymentEntry(MixedPaymentEntry.Method type) {
        return this.mixPaymentEntries != null && this.mixPaymentEntries.containsKey(type);
    }

    public BookingRequestCarrier addMixedPaymentEntry(MixedPaymentEntry entry) {
        mixPaymentEntries.put(entry.getMethod(), entry);
        return this;
    }

    public MixedPaymentEntry getMixedPaymentEntry(MixedPaymentEntry.Method type) {
        return hasMixPaymentEntry(type) ? mixPaymentEntries.get(type) : null;
    }

    /**
     * The list follows HashMap iteration order, which is unspecified; with no entries the list is
     * empty.
     */
    public List<Map> getMixPaymentRequestEntries() {
        List<Map> rv = new ArrayList<>();
        for (MixedPaymentEntry entry : mixPaymentEntries.values()) {
            rv.add(entry.getPaymentRequestEntry());
        }
        return rv;
    }

    public boolean hasAnyMixPaymentEntries() {
        return mixPaymentEntries.size() > 0;
    }

    /**
     * The new-booking branch calls group.getId(), so group must be set whenever isBookingExtension
     * is false. The extension branch sends only booking_id and a date_end parsed from endDate, and
     * it adds no user metadata.
     */
    public Map<String, Object> getOffstreetBookingParams() {
        Map<String, Object> params = new HashMap<>();
        BookingService service = BookingService.getInstance();

        if (isBookingExtension) {
            params.put("booking_id", bookingId);
            params.put("date_end", service.getBookingTimeForRequest(new DateTime(endDate)));
        } else {
            params.put("group_id", group.getId());
            params.put("date_start", service.getBookingTimeForRequest(group.getStartDateTime()));
            params.put("date_end", service.getBookingTimeForRequest(group.getEndDateTime()));
            params.put("license_plate", licensePlate);
            params.put("phone_number", phoneNumber);

            setUserMetaParams(params);
        }

        setPaymentMethodParams(params);
        // Always added, as an empty list when there are no mixed entries, even when a main payment
        // method is also set.
        params.put("payment", getMixPaymentRequestEntries());
        // group may be unset for extensions that only carry bookingId and endDate; required
        // fields are then not sent.
        if  (group != null && group.hasRequiredFields()) {
            params.put("required_fields", requiredFields);
        }

        return params;
    }

    /**
     * A null zone gives an empty zone map and no duration_minutes, and a null payment method
     * leaves out the payment_method key.
     */
    public Map<String, Object> getstartOnstreetBookingParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("license_plate", licensePlate);
        params.put("phone_number", phoneNumber);
        setZoneParams(params);
        setPaymentMethodParams(params);
        setMaxDurationParams(params);
        setUserMetaParams(params);

        return params;
    }

    private void setZoneParams(Map<String, Object> params) {
        Map zoneParams = new HashMap();

        if (zone != null) {
            zoneParams.put("id", zone.getId());
            zoneParams.put("latitude", zone.getLatitude());
            zoneParams.put("longitude", zone.getLongitude());
        }

        params.put("zone", zoneParams);
    }

    /**
     * Without a known location, user_metadata is still sent, but as an empty map.
     */
    private void setUserMetaParams(Map<String, Object> params) {
        Map userMetadataParams = new HashMap();
        LatLng currentLatLng = getCurrentLatLng();

        if (currentLatLng != null) {
            userMetadataParams.put("latitude", currentLatLng.latitude);
            userMetadataParams.put("longitude", currentLatLng.longitude);
        }

        params.put("user_metadata", userMetadataParams);
    }

    private LatLng getCurrentLatLng() {
        return GeolocationService.getInstance().getCurrentLatLng();
    }

    private void setPaymentMethodParams(Map<String, Object> params) {
        if (paymentMethod != null) {
            Map paymentParams = new HashMap<>();
            // The type is "post" only when all three hold: the user has post payment enabled, the
            // method is primary, and the method is a post-payment one; otherwise it is
            // "immediate".
            boolean isPostPayment = UserService.getInstance().isPostPaymentEnabled() && paymentMethod.isPrimary() && paymentMethod.isPostPayment();
            String paymentType = isPostPayment ? "post" : "immediate";
            paymentParams.put("type", paymentType);

            if (paymentMethod != null) {
                paymentParams.put("id", paymentMethod.getId());
            }

            params.put("payment_method", paymentParams);
        }
    }

    private void setMaxDurationParams(Map<String, Object> params) {
        if (zone != null && zone.hasPossibleDurations()) {
            params.put("duration_minutes", durationInMinutes);
        }
    }
}
