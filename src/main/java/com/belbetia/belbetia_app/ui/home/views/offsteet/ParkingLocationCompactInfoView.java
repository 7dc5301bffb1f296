/*
 * Renders one parking location as a compact card: a type icon over a colored background, an
 * address and a summary of distance, price and availability, a bookable status row, and, for
 * bookable locations that are not available, rows for a too-short booking and the next free
 * period. setLocation drives everything: it stores the location id, clears old texts and then
 * fills each section from the location object, so one card can be reused for another location.
 * Only the id is kept; getAttachedParkingLocation looks the location up again through
 * OffstreetParkingService.
 */
package com.belbetia.belbetia_app.ui.home.views.offsteet;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.offstreet.Availability;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.ui.common.views.RoundedCornerLayout;
import com.belbetia.belbetia_app.utils.DistanceFormatter;
import com.belbetia.belbetia_app.utils.PriceFormatter;
import com.belbetia.belbetia_app.utils.TextHelper;
import com.belbetia.belbetia_app.utils.time.DurationFormatter;
import com.belbetia.belbetia_service.parking.OffstreetParkingService;
import com.shamanland.fonticon.FontIconTextView;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ParkingLocationCompactInfoView extends RoundedCornerLayout {

    @BindView(R.id.content_wrapper)
    public LinearLayout contentWrapper;
    @BindView(R.id.type_icon)
    public FontIconTextView typeImage;
    @BindView(R.id.type_icon_container)
    public View typeContainer;
    @BindView(R.id.rounded_corners_overlay)
    public ImageView listItemBackground;
    @BindView(R.id.address_line)
    public TextView addressLine;
    @BindView(R.id.distance_info)
    public TextView distanceInfo;
    @BindView(R.id.pricing_info)
    public TextView pricingInfo;
    @BindView(R.id.availability_info)
    public TextView availabilityInfo;
    @BindView(R.id.next_available_info_row)
    public LinearLayout nextAvailableInfoRow;
    @BindView(R.id.next_available_info_text)
    public TextView nextAvailabilityInfo;
    @BindView(R.id.time_restriction_info_row)
    public LinearLayout timeRestrictionInfoRow;
    @BindView(R.id.time_restriction_info_text)
    public TextView timeRestrictionInfo;
    @BindView(R.id.bookable_info_icon)
    public ImageView bookableInfoIcon;
    @BindView(R.id.bookable_info)
    public TextView bookableInfo;
    @BindView(R.id.bookable_info_row)
    public LinearLayout bookableInfoRow;
    @BindView(R.id.bookable_info_line)
    public View bookableInfoLine;
    @BindView(R.id.not_bookable_description_row)
    public LinearLayout notBookableDescriptionRow;

    /**
     * Prefixes price and availability so they read as a continuation of the distance text, as in "
     * • <price>".
     */
    private static final String SEPARATOR_ICON = "•";

	private String parkingSpaceLocationId;
    /**
     * Formats next-availability times as day.month.year hour:minute for getTimeFrameText.
     */
    private DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("dd.MM.YYYY HH:mm");
    private Integer highlightOption = null;

	public ParkingLocationCompactInfoView(Context context) {
		super(context);
		init();
	}

	public ParkingLocationCompactInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ParkingLocationCompactInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

    /**
     * Sets equal horizontal margins from spacing_normal and vertical margins from spacing_byte,
     * keeps wrap_content sizing, and shows the rounded-corner overlay image.
     */
    @Override
    public void setAsListItem() {
        super.setAsListItem();

        int verticalMargin = (int) getContext().getResources().getDimension(R.dimen.spacing_byte);
        int horizontalMargin = (int) getContext().getResources().getDimension(R.dimen.spacing_normal);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        setLayoutParams(lp);

        listItemBackground.setVisibility(VISIBLE);
    }

    /**
     * True once setLocation has stored a non-null location id.
     */
    public boolean isInitialized() {
        return parkingSpaceLocationId != null;
	}

	public String getAttachedParkingSpaceLocationId() {
		return parkingSpaceLocationId;
	}

    /**
     * Resolves the location from the service on each call with the stored id, so it reflects the
     * service's current data, not the object passed to setLocation.
     */
    public ParkingLocation getAttachedParkingLocation() {
        return OffstreetParkingService.getInstance().getLocation(parkingSpaceLocationId);
    }

    /**
     * The location must be non-null. reset runs after the id is stored and before any section is
     * filled, so texts and optional rows from an earlier location never carry over. The extra rows
     * are built only for a bookable location that is not available, and begin and end give the
     * window for the minimum-duration check.
     */
    public void setLocation(ParkingLocation l, DateTime begin, DateTime end) {
        parkingSpaceLocationId = l.getId();
        reset();
        setupTypeInfo(l);
        setupFirstRow(l);
        setupBookableInfoRow(l);

        if (!l.isAvailable() && l.isBookable()) {
            setupAdditionalRows(l, begin, end);
        }
        resetLayout();
	}

	/**
	 * The option must not be null, because switching on an Integer unboxes it and a null throws
	 * NullPointerException; any value other than 0, 1 or 2 greys all three fields.
	 */
	public void setHighlightOption(Integer option) {
	    highlightOption = option;

        int primaryColor = ContextCompat.getColor(getContext(), R.color.primary);
        int greyColor = ContextCompat.getColor(getContext(), R.color.grey);

        // Option 0 highlights distance, 1 pricing, 2 availability
        switch (option) {
            case 0:
                distanceInfo.setTextColor(primaryColor);
                pricingInfo.setTextColor(greyColor);
                availabilityInfo.setTextColor(greyColor);
                break;
            case 1:
                distanceInfo.setTextColor(greyColor);
                pricingInfo.setTextColor(primaryColor);
                availabilityInfo.setTextColor(greyColor);
                break;
            case 2:
                distanceInfo.setTextColor(greyColor);
                pricingInfo.setTextColor(greyColor);
                availabilityInfo.setTextColor(primaryColor);
                break;
            default:
                distanceInfo.setTextColor(greyColor);
                pricingInfo.setTextColor(greyColor);
                availabilityInfo.setTextColor(greyColor);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroy();
    }

    /**
     * Clears texts and hides the two optional rows; the bookable and not-bookable rows are left
     * alone here because setupBookableInfoRow always sets both.
     */
    private void reset() {
        nextAvailableInfoRow.setVisibility(View.GONE);
        timeRestrictionInfoRow.setVisibility(View.GONE);

        typeImage.setText(null);
        addressLine.setText(null);
        distanceInfo.setText(null);
        pricingInfo.setText(null);
        availabilityInfo.setText(null);
        nextAvailabilityInfo.setText(null);
        timeRestrictionInfo.setText(null);
        bookableInfo.setText(null);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ButterKnife.bind(this, inflater.inflate(R.layout.parking_space_compact_info_view, this, true));

        addressLine.setTypeface(TextHelper.getRegularFont());
        distanceInfo.setTypeface(TextHelper.getRegularFont());
        pricingInfo.setTypeface(TextHelper.getRegularFont());
        availabilityInfo.setTypeface(TextHelper.getRegularFont());
        nextAvailabilityInfo.setTypeface(TextHelper.getRegularFont());
        timeRestrictionInfo.setTypeface(TextHelper.getRegularFont());
        bookableInfo.setTypeface(TextHelper.getRegularFont());
    }

    /**
     * Non-bookable locations hide the icon with INVISIBLE, which keeps its space so the layout
     * does not shift. The background is primary when the location is available or potentially
     * available, and grey otherwise.
     */
    private void setupTypeInfo(ParkingLocation l) {
        if (l.isBookable()) {
            typeImage.setText(l.getTypeImageFontId());
            typeImage.setVisibility(VISIBLE);
        } else {
            typeImage.setVisibility(INVISIBLE);
        }

        typeContainer.setBackgroundColor(
                ContextCompat.getColor(
                        getContext(),
                        (l.isAvailable() || l.isPotentiallyAvailable()) ? R.color.primary : R.color.grey));
    }

    private void setupFirstRow(ParkingLocation l) {
        addressLine.setText(l.getAddressLine1());

        float distance = l.getDistance();
        distanceInfo.setText(DistanceFormatter.print(distance));

        // Price text appears only when the first group has a total price, and availability only
        // when the record says available; otherwise each field stays empty from reset.
        if (l.hasGroups() && l.getFirstGroup().hasTotalPrice()) {
            pricingInfo.setText(String.format(Locale.getDefault(), " %s %s", SEPARATOR_ICON, PriceFormatter.getPriceInfo(getContext(), l.getFirstGroup())));
        }

        Availability a = l.getAvailability();
        if (a != null && a.isAvailable()) {
            availabilityInfo.setText(String.format(Locale.getDefault(), " %s %s", SEPARATOR_ICON, getAvailabilityCountText(a)));
        }
    }

    /**
     * Non-bookable locations show only the description row. For bookable ones the branches run in
     * order: available without live details shows the check and the available text; no live
     * details and not potentially available shows the red unavailable text; every other case,
     * including any location with live details, shows potentially available. Example:
     * hasLiveDetails true and isAvailable true fall through to the last branch.
     */
    private void setupBookableInfoRow(ParkingLocation l) {
        if (!l.isBookable()) {
            bookableInfoRow.setVisibility(GONE);
            notBookableDescriptionRow.setVisibility(VISIBLE);

            return;
        }

        boolean hasLiveDetails = l.hasLiveDetails();
        boolean isAvailable = l.isAvailable();

        bookableInfoRow.setVisibility(VISIBLE);
        notBookableDescriptionRow.setVisibility(GONE);

        if (isAvailable && !hasLiveDetails) {
            bookableInfoIcon.setImageResource(R.drawable.check);
            bookableInfo.setTextColor(getColor(R.color.primary));
            bookableInfo.setText(R.string.offstreet_reservable_available);
        } else if (!hasLiveDetails && !l.isPotentiallyAvailable()) {
            bookableInfoIcon.setImageResource(R.drawable.unavailable_ic);
            bookableInfo.setTextColor(getColor(R.color.accent_red));
            bookableInfo.setText(R.string.offstreet_reservable_unavailable);
        } else {
            bookableInfoIcon.setImageResource(R.drawable.check);
            bookableInfo.setTextColor(getColor(R.color.primary));
            bookableInfo.setText(R.string.offstreet_reservable_potentially_available);
        }
    }

    private void setupAdditionalRows(ParkingLocation l, DateTime begin, DateTime end) {

        // A missing begin or end gives no duration, and then the restriction row stays hidden.
        Duration bookedDuration = (end != null && begin != null) ? Duration.millis(end.getMillis() - begin.getMillis()) : null;
        Integer minimumBookableDurationInMinutes = l.getFirstGroup().getMinimumBookableDuration();
        Duration minbookableDuration = minimumBookableDurationInMinutes != null ? Duration.standardMinutes(minimumBookableDurationInMinutes) : null;


        // Example: a 30 minute window against a 60 minute minimum gives 30 < 60, so the row shows
        // the formatted 60 minutes; an equal or longer window shows nothing.
        if ((bookedDuration != null && minbookableDuration != null) && (bookedDuration.getStandardMinutes() < minbookableDuration.getStandardMinutes())) {
            String textTemplate = String.format(Locale.getDefault(), getContext().getString(R.string.duration_less_than_location_allowed), DurationFormatter.print(getContext(), minbookableDuration));
            timeRestrictionInfo.setText(textTemplate);
            timeRestrictionInfoRow.setVisibility(VISIBLE);
        }

        Availability a = l.getAvailability();
        boolean availabilityRecordPresent = a != null;
        // Shown only when a record exists, it says not available and at least one next time is
        // known; a missing start or end prints as "-".
        if (availabilityRecordPresent && !a.isAvailable() && (a.getBelbetiaNextStartDateTime() != null || a.getBelbetiaNextEndDateTime() != null)) {
            String textTemplate = String.format(Locale.getDefault(), getContext().getString(R.string.next_available), getTimeFrameText(a.getBelbetiaNextStartDateTime()), getTimeFrameText(a.getBelbetiaNextEndDateTime()));
            nextAvailabilityInfo.setText(textTemplate);
            nextAvailableInfoRow.setVisibility(VISIBLE);
        }
    }

    private String getIconString(String separatorIconPrefix, int label) {
        return String.format(Locale.getDefault(), "%s %s", separatorIconPrefix, getContext().getString(label));
    }

    private String getString(@StringRes int stringRes) {
        return getContext().getString(stringRes);
    }

    private int getColor(@ColorRes int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }

    /**
     * Null gives "-", so the next-available text always has two values to fill in.
     */
    public String getTimeFrameText(DateTime dateTime) {
        if (dateTime != null) {
            return dateTime.toString(dateTimeFormatter);
        }
        return "-";
    }

    /**
     * Returns an empty string when the record is not available. Zero free spaces shows the full
     * label with the counts; otherwise the supplied percentage is rounded to a whole number, so
     * 37.6 with 47 of 125 spaces gives "38% (47/125)".
     */
    public String getAvailabilityCountText(Availability availability) {
        if (availability.isAvailable()) {
            int count = availability.getAvailableParkingSpaceCount();
            int totalSpaces = availability.getTotalParkingSpaceCount();
            double percentage = availability.getAvailabilityPercentage();

            if (count == 0) {
                return String.format(Locale.getDefault(), "%s (%s/%s)", getContext().getString(R.string.full), count, totalSpaces);
            }

            return String.format(Locale.getDefault(), "%.0f%% (%s/%s)", percentage, count, totalSpaces);
        }

        return "";
    }
}
