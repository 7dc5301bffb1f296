/*
 * Models one bookable parking group of a location: its price, availability, options, provider,
 * required booking fields and booking window. It turns raw API strings into app values: the type
 * string becomes a TYPE_ constant and matching icon and label resources, and option names become
 * property icon and name resources. Provider names and required-field names are resolved through
 * AppSettings. Price and availability questions go to the Price and Availability objects, each
 * guarded against a null reference first. The object is flattened to a Parcel and rebuilt from
 * one, and the Parcel constructor reads fields in exactly the order writeToParcel writes them, so
 * the two must always change together.
 */
package com.belbetia.belbetia_app.model.offstreet;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.BaseModel;
import com.belbetia.belbetia_service.system.AppSettings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

/**
 * Contains information about a {@link ParkingLocation}'s type and its different properties.
 */
public class Group extends BaseModel implements Parcelable {

    /**
     * Option names matched case-insensitively by the option checks and by the two property lookups
     * at the end; each _2 constant is a second spelling that maps to the same resources as the
     * first.
     */
    public static final String PROPERTY_BARRIER = "barrier";
    public static final String PROPERTY_PATIO = "patio";
    public static final String PROPERTY_INDOOR = "indoor";
    public static final String PROPERTY_EXCESS_LENGTH = "excess length";
    public static final String PROPERTY_EXCESS_LENGTH_2 = "excess_length";
    public static final String PROPERTY_CHARGING_STATION = "charging station";
    public static final String PROPERTY_CHARGING_STATION_2 = "charging_station";
    public static final String PROPERTY_DISABLED = "disabled";
    public static final String PROPERTY_KEY_NECESSARY = "key_necessary";
    public static final String PROPERTY_LONG_TERM_BOOKING = "long_term_booking";
    public static final String PROPERTY_SURVEILLANCE = "surveillance";
    public static final String PROPERTY_VALET_SERVICE = "valet_service";

    /**
     * Raw values of the type field, compared ignoring case by getLocationType and mapped to the
     * TYPE_ constants below.
     */
    private static final String API_TYPE_OFF_STREET = "off-street";
    private static final String API_TYPE_PARK_AND_RIDE = "park-and-ride";
    private static final String API_TYPE_PROFESSIONAL_GARAGE = "professional-garage";
    private static final String API_TYPE_AIRPORT_PARKING = "airport-parking";
    private static final String API_TYPE_HARBOR_PARKING = "harbor-parking";

    /**
     * Results of getLocationType; a null, "off-street" or unrecognised type string all give
     * TYPE_OFF_STREET.
     */
    public static final int TYPE_OFF_STREET = 0;
    public static final int TYPE_PARK_AND_RIDE = 1;
    public static final int TYPE_PROFESSIONAL_GARAGE = 2;
    public static final int TYPE_AIRPORT_PARKING = 3;
    public static final int TYPE_HARBOR_PARKING = 4;

    public static final String PRICE_PERIOD_HOUR = "hour";
    public static final String PRICE_PERIOD_DAY = "day";
    public static final String PRICE_PERIOD_WEEK = "week";
    public static final String PRICE_PERIOD_MONTH = "month";

    /**
     * Key passed to findByKey by getSettingsConfig to reach the nested settings value.
     */
    private static final String SETTINGS_KEY = "settings";

    /**
     * The identifier of the Group.
     */
    private String id;
    /**
     * The group code.
     */
    private String code;
    /**
     * The additional information about the group.
     */
    private String description;
    /**
     * List of group option names.
     */
    private List<String> options = new ArrayList<>();
    /**
     * Pricing of the group.
     */
    private Price price;
    /**
     * A list of group image URLs.
     */
    private List<String> image_urls = new ArrayList<>();
    /**
     * Whether the group can be booked.
     */
    private boolean bookable;
    /**
     * Availability of the group.
     */
    private Availability availability;
    /**
     * Group provider name.
     */
    private String provider;
    /**
     * Required fields list
     */
    private List<String> required_fields = new ArrayList<>();

    /**
     * AdditionalField objects resolved by setupRequiredFields, one per name in required_fields and
     * in the same order, holding whatever AppSettings returns for each name.
     */
    private List<AdditionalField> requiredFields = new ArrayList<>();


    /**
     * Start of the booking period.
     */
    private DateTime startDateTime;
    /**
     * End of the booking period.
     */
    private DateTime endDateTime;
    /**
     * locationId is not written by writeToParcel, so after a Parcel round trip it is null until
     * setLocationId is called again.
     */
    private Support support;
    private String post_booking_info;
    private String locationId;
    private String type;
    private Settings settings;


    // ------------------------------------------------------------------------
    // Getters & Setters
    // ------------------------------------------------------------------------
    public String getId() {
        return id;
    }

    public String getLocationId() {
        return locationId;
    }

    public Group setLocationId(String locationId) {
        this.locationId = locationId;
        return this;
    }

    public boolean isCompact() {
        // A group counts as compact exactly when it carries no description.
        return description == null;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionHtml() {
        // Turns every line-break style into an HTML break tag. The two-character sequences come
        // first in the alternation, so "a\r\nb" becomes "a<br />b" with one tag rather than two.
        return description != null ? getDescription().replaceAll("(\r\n|\n\r|\r|\n)", "<br />") : null;
    }

    public BigDecimal getTotalPriceDecimal() {
        // Null rather than a number whenever hasTotalPrice is false; getTotalPrice below follows
        // the same rule.
        return hasTotalPrice() ? price.getTotalDecimal() : null;
    }

    public Integer getTotalPrice() {
        return hasTotalPrice() ? price.getTotalRaw() : null;
    }

    public Price getPricing() {
        return price;
    }

    public boolean hasTotalPrice() {
        // The total-price getters below depend on this check, so each returns null instead of
        // calling into a missing Price.
        return price != null && price.getTotalDecimal() != null;
    }

    public boolean hasPricingRates() {
        // True if at least one rate is present, as reported by Price.
        return price != null && price.anyPriceAvailable();
    }

    public boolean isFreeOfCharge() {
        // Free only when all four rates exist and each has an integer value of zero; a missing
        // rate makes the group not free even if the others are zero.
        return price != null && price.allPriceAvailable() && price.getHourlyRate().intValue() == 0 && price.getDailyRate().intValue() == 0 && price.getWeeklyRate().intValue() == 0 && price.getMonthlyRate().intValue() == 0;
    }

    public String getPriceWithCurrency(boolean hasDecimal) {
        return hasTotalPrice() ? price.getPriceWithCurrency(hasDecimal) : null;
    }

    public String getPricePeriodStr() {
        return hasTotalPrice() ? price.getPricePeriodStr() : null;
    }

    public Integer getPricePeriod() {
        // Boxed so that callers get null, not a default number, when there is no total price.
        return hasTotalPrice() ? Integer.valueOf(price.getPricePeriod()) : null;
    }

    public List<String> getImageUrls() {
        return image_urls;
    }

    public List<String> getOptions() {
        return options;
    }

    public List<AdditionalField> getRequiredFields() {
        // Rebuilds the resolved list when it is null, or when required field names exist but
        // nothing has been resolved yet, e.g. when only the name list was filled.
        if (requiredFields == null || (hasRequiredFields() && requiredFields.isEmpty())) {
            setupRequiredFields();
        }
        return requiredFields;
    }

    public boolean hasRequiredFields() {
        return required_fields != null && !required_fields.isEmpty();
    }

    public boolean hasBarrier() {
        // Linear scan of the option names; the first case-insensitive match returns true.
        for (String option : options) {
            if (option.equalsIgnoreCase(PROPERTY_BARRIER)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasChargingStation() {
        // Matches only the spaced spelling held in PROPERTY_CHARGING_STATION.
        for (String option : options) {
            if (option.equalsIgnoreCase(PROPERTY_CHARGING_STATION)) {
                return true;
            }
        }
        return false;
    }

    public boolean isAvailable() {
        // A missing Availability counts as unavailable; isPotentiallyAvailable below treats it the
        // same way.
        return availability != null && availability.isAvailable();
    }

    public boolean isPotentiallyAvailable() {
        return availability != null && availability.isPotentiallyAvailable();
    }

    public Availability getAvailability() {
        return availability;
    }

    public boolean isBookable() {
        return bookable;
    }

    public Support getSupport() {
        return support;
    }

    public String getPostBookingInfo() {
        return post_booking_info;
    }

    public Group setStartDateTime(DateTime startDateTime) {
        this.startDateTime = startDateTime;
        return this;
    }

    public DateTime getStartDateTime() {
        return startDateTime;
    }

    public Group setEndDateTime(DateTime endDateTime) {
        this.endDateTime = endDateTime;
        return this;
    }

    public DateTime getEndDateTime() {
        return endDateTime;
    }

    public String getType() {
        return type;
    }

    public Group setType(String type) {
        this.type = type;
        return this;
    }

    public boolean hasProvider() {
        // A provider counts only if its name is non-empty and AppSettings knows it, so getProvider
        // returns null for an unknown name instead of doing the lookup.
        return provider != null && !provider.isEmpty() && AppSettings.getInstance().getProvider(provider) != null;
    }

    public ParkingProvider getProvider() {
        return hasProvider() ? AppSettings.getInstance().getProvider(provider) : null;
    }

    public boolean isDefaultProvider() {
        boolean hasProvider = hasProvider();
        // True when there is no known provider, so a group without one is treated as the default
        // provider's.
        return !hasProvider || (hasProvider && getProvider().isDefaultProvider());
    }

    // ------------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------------

    @Retention(RetentionPolicy.SOURCE)
    public @interface LocationType {
    }

    @LocationType
    public int getLocationType() {
        // Anything other than the four special types ends at TYPE_OFF_STREET, e.g. "street" gives
        // 0.
        if (type != null && !type.equalsIgnoreCase(API_TYPE_OFF_STREET)) {

            if (type.equalsIgnoreCase(API_TYPE_PROFESSIONAL_GARAGE)) {
                return TYPE_PROFESSIONAL_GARAGE;
            }

            if (type.equalsIgnoreCase(API_TYPE_PARK_AND_RIDE)) {
                return TYPE_PARK_AND_RIDE;
            }

            if (type.equalsIgnoreCase(API_TYPE_AIRPORT_PARKING)) {
                return TYPE_AIRPORT_PARKING;
            }

            if (type.equalsIgnoreCase(API_TYPE_HARBOR_PARKING)) {
                return TYPE_HARBOR_PARKING;
            }
        }
        return TYPE_OFF_STREET;
    }

    public int getTypeImageFontId() {
        int imageId;

        // Icon font string resource chosen from getLocationType; the default branch covers
        // TYPE_OFF_STREET and any other value.
        switch (getLocationType()) {
            case TYPE_PARK_AND_RIDE:
                imageId = R.string.icons_types_parkandrideparking;
                break;
            case TYPE_PROFESSIONAL_GARAGE:
                imageId = R.string.icons_types_garageparking;
                break;
            case TYPE_AIRPORT_PARKING:
                imageId = R.string.icons_types_airportparking;
                break;
            case TYPE_HARBOR_PARKING:
                imageId = R.string.icons_types_harbourparking;
                break;
            default:
                imageId = R.string.icons_types_normalparking;
        }
        return imageId;
    }

    public int getTypeTextId() {
        int stringId;

        // Label string resource for the location type, chosen the same way as the icon above.
        switch (getLocationType()) {
            case TYPE_PARK_AND_RIDE:
                stringId = R.string.location_type_park_and_ride;
                break;
            case TYPE_PROFESSIONAL_GARAGE:
                stringId = R.string.location_type_professional_garage;
                break;
            case TYPE_AIRPORT_PARKING:
                stringId = R.string.location_type_airport_parking;
                break;
            case TYPE_HARBOR_PARKING:
                stringId = R.string.location_type_harbor_parking;
                break;
            default:
                stringId = R.string.location_type_off_street;
        }
        return stringId;
    }

    public int getMinutes() {
        // Whole minutes from start to end computed by Joda-Time, e.g. 10:00 to 11:30 gives 90.
        // Returns -1 if either time is missing, and a negative count if end is before start.
        return getStartDateTime() != null && getEndDateTime() != null ? Minutes.minutesBetween(getStartDateTime(), getEndDateTime()).getMinutes() : -1;
    }


    public Object getSettingsConfig(String key) {
        // Fetches the value stored under "settings" first, then looks the requested key up inside
        // that value.
        return findByKey(key, findByKey(SETTINGS_KEY, null));
    }

    public Integer getMinimumBookableDuration() {
        // Requires settings to be non-null, as does the maximum below; unlike the price and
        // availability getters there is no guard.
        return settings.getMinimumDuration();
    }

    public Integer getMaximumBookableDuration() {
        return settings.getMaximumDuration();
    }


    // ------------------------------------------------------------------------
    // Parcelable
    // ------------------------------------------------------------------------

    private Group(Parcel in) {
        // Reads in exactly the order writeToParcel writes. Any field added to one method must be
        // added at the same position in the other.
        id = in.readString();
        code = in.readString();
        type = in.readString();
        description = in.readString();
        post_booking_info = in.readString();
        price = in.readParcelable(Price.class.getClassLoader());
        provider = in.readString();
        // Reads back the Boolean boxed by writeValue and unboxes it into the primitive field.
        bookable = (Boolean) in.readValue(null);
        support = in.readParcelable(Support.class.getClassLoader());
        availability = in.readParcelable(Availability.class.getClassLoader());
        settings = in.readParcelable(Settings.class.getClassLoader());

        // Arrays come back as Object[], so each element is turned back into a String. A null array
        // keeps the empty list the field was initialised with.
        Object[] imageUrls = in.readArray(String.class.getClassLoader());
        if (imageUrls != null) {
            image_urls = new ArrayList<>(imageUrls.length);
            for (Object obj : imageUrls) {
                image_urls.add(obj.toString());
            }
        }
        Object[] options1 = in.readArray(String.class.getClassLoader());
        if (options1 != null) {
            options = new ArrayList<>(options1.length);
            for (Object obj : options1) {
                options.add(obj.toString());
            }
        }

        // Fills the existing required_fields list, then resolves the names straight away so
        // requiredFields is ready before first use.
        in.readStringList(required_fields);
        setupRequiredFields();
        // Text that fails to parse is ignored and leaves the date null; writeToParcel writes an
        // empty string for a missing date.
        String dateTime = in.readString();
        if (dateTime != null) try {
            startDateTime = DateTime.parse(dateTime);
        } catch (Exception ignored) {
        }
        dateTime = in.readString();
        if (dateTime != null) try {
            endDateTime = DateTime.parse(dateTime);
        } catch (Exception ignored) {
        }
    }

    /**
     * Parcelable factory used to rebuild a Group through the private Parcel constructor.
     */
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    public static Creator<Group> getCreator() {
        return CREATOR;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(code);
        dest.writeString(type);
        dest.writeString(description);
        dest.writeString(post_booking_info);
        dest.writeParcelable(price, 1);
        dest.writeString(provider);
        // The primitive is boxed to a Boolean so the constructor can read it back with readValue.
        dest.writeValue(bookable);
        dest.writeParcelable(support, 1);
        dest.writeParcelable(availability, 1);
        dest.writeParcelable(settings, 1);
        // A null list is written as a null array, which the constructor answers by keeping its
        // default empty list.
        dest.writeArray(image_urls != null ? image_urls.toArray() : null);
        dest.writeArray(options != null ? options.toArray() : null);
        dest.writeStringList(required_fields);
        // An empty string stands for a missing date; the constructor's parse of it fails and
        // leaves the field null.
        dest.writeString(startDateTime != null ? startDateTime.toString() : "");
        dest.writeString(endDateTime != null ? endDateTime.toString() : "");
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public int hashCode() {
        // Identity is the id alone, so equals and hashCode both require a non-null id.
        return getId().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Two groups are equal when their ids match, whatever their prices, options or dates.
        return obj != null && obj instanceof Group && getId().equals(((Group) obj).getId());
    }

    private void setupRequiredFields() {
        // Always replaces the list with a new one, then does one AppSettings lookup per name in
        // order; no names give an empty list.
        requiredFields = new ArrayList<>();
        if (!required_fields.isEmpty()) {
            for (String field : required_fields) {
                AdditionalField additionalField = AppSettings.getInstance().getAdditionalField(field);
                requiredFields.add(additionalField);
            }
        }
    }

    /**
     * Maps an option name to its icon font string resource, ignoring case. Null input or an
     * unknown name gives null, and both spellings of excess length and of charging station share
     * one icon.
     */
    public static Integer getPropertyFontIconId(String property) {
        if (property == null) {
            return null;
        }

        if (property.equalsIgnoreCase(PROPERTY_BARRIER)) {
            return R.string.icons_properties_barrier;
        }

        if (property.equalsIgnoreCase(PROPERTY_EXCESS_LENGTH) || property.equalsIgnoreCase(PROPERTY_EXCESS_LENGTH_2)) {
            return R.string.icons_properties_excesslength;
        }

        if (property.equalsIgnoreCase(PROPERTY_INDOOR)) {
            return R.string.icons_properties_indoor;
        }

        if (property.equalsIgnoreCase(PROPERTY_PATIO)) {
            return R.string.icons_properties_patio;
        }

        if (property.equalsIgnoreCase(PROPERTY_DISABLED)) {
            return R.string.icons_properties_disabled;
        }

        if (property.equalsIgnoreCase(PROPERTY_CHARGING_STATION) || property.equalsIgnoreCase(PROPERTY_CHARGING_STATION_2)) {
            return R.string.icons_properties_electromobility;
        }

        if (property.equalsIgnoreCase(PROPERTY_KEY_NECESSARY)) {
            return R.string.icons_properties_key;
        }

        if (property.equalsIgnoreCase(PROPERTY_LONG_TERM_BOOKING)) {
            return R.string.icons_properties_longterm;
        }

        if (property.equalsIgnoreCase(PROPERTY_SURVEILLANCE)) {
            return R.string.icons_properties_guarded;
        }

        if (property.equalsIgnoreCase(PROPERTY_VALET_SERVICE)) {
            return R.string.icons_properties_valet;
        }

        return null;
    }

    /**
     * Same matching rules as getPropertyFontIconId, but returns the property's label string
     * resource.
     */
    public static Integer getPropertyName(String property) {
        if (property == null) {
            return null;
        }

        if (property.equalsIgnoreCase(PROPERTY_BARRIER)) {
            return R.string.booking_barrier;
        }

        if (property.equalsIgnoreCase(PROPERTY_EXCESS_LENGTH) || property.equalsIgnoreCase(PROPERTY_EXCESS_LENGTH_2)) {
            return R.string.booking_on_length;
        }

        if (property.equalsIgnoreCase(PROPERTY_INDOOR)) {
            return R.string.booking_covered;
        }

        if (property.equalsIgnoreCase(PROPERTY_PATIO)) {
            return R.string.booking_courtyard;
        }

        if (property.equalsIgnoreCase(PROPERTY_DISABLED)) {
            return R.string.booking_accessibility;
        }

        if (property.equalsIgnoreCase(PROPERTY_CHARGING_STATION) || property.equalsIgnoreCase(PROPERTY_CHARGING_STATION_2)) {
            return R.string.charging_station;
        }

        if (property.equalsIgnoreCase(PROPERTY_KEY_NECESSARY)) {
            return R.string.booking_key_necessary;
        }

        if (property.equalsIgnoreCase(PROPERTY_LONG_TERM_BOOKING)) {
            return R.string.booking_long_term;
        }

        if (property.equalsIgnoreCase(PROPERTY_SURVEILLANCE)) {
            return R.string.booking_surveillance;
        }

        if (property.equalsIgnoreCase(PROPERTY_VALET_SERVICE)) {
            return R.string.booking_valet_service;
        }

        return null;
    }
}
