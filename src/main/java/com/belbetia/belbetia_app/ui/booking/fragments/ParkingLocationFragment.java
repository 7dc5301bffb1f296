package com.belbetia.belbetia_app.ui.booking.fragments;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.bookings.ParkingLocationUpdateEvent;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.offstreet.Availability;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.model.offstreet.Price;
import com.belbetia.belbetia_app.ui.booking.views.ParkingSpaceImagesView;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.ui.common.views.IconTextRowEntryView;
import com.belbetia.belbetia_app.utils.APIChecker;
import com.belbetia.belbetia_app.utils.DistanceFormatter;
import com.belbetia.belbetia_app.utils.PriceFormatter;
import com.belbetia.belbetia_app.utils.time.DurationFormatter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Shows a parking location and one of its groups, in full (NORMAL) or reduced (BOTTOM_SHEET)
 * detail. Data arrives through ParkingLocationUpdateEvent and is rendered once the views are
 * bound.
 */
public class ParkingLocationFragment extends BaseFragment {

    /**
     * Listens to interaction events from this fragment.
     */
    public interface ParkingLocationFragmentListener {

        /**
         * Called when the underlying parking location and group have been retrieved or updated.
         */
        void onLocationUpdated(ParkingLocation parkingLocation, Group group);

        /**
         * Called when the back button of the toolbar is pressed.
         */
        void onBackClicked();

    }

    public static final int NORMAL = 0;
    public static final int BOTTOM_SHEET = 1;

    @IntDef({ NORMAL, BOTTOM_SHEET })
    @Retention(RetentionPolicy.SOURCE)
    public @interface UiMode { }

    private boolean toolbarVisible = true;

    private ParkingLocationFragmentListener listener;

    private ParkingLocation parkingLocation;
    private Group group;
    private boolean uiBindReady;

    /**
     * BOTTOM_SHEET unless setUiMode() is called.
     */
    private @UiMode int uiMode = BOTTOM_SHEET;

    /**
     * Null until the first update event; may stay null if the event carries none.
     */
    private Float distance;

    /**
     * Both values are in minutes and are null when the event carries no limit.
     */
    private Integer minDuration;
    private Integer maxDuration;

    /**
     * True once complete content has been requested, so loadCompleteContent() sends nothing more.
     */
    private boolean contentLoadRequestSent;

    private DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("dd.MM.YYYY HH:mm");

    @BindView(R.id.tool_bar) public Toolbar toolbar;

    @BindView(R.id.parking_space_images_view) public ParkingSpaceImagesView imagesView;

    // Availability info views
    @BindView(R.id.availability_info_row) public RelativeLayout availabilityInfoRow;
    @BindView(R.id.availability_info) public TextView availabilityInfo;

    // Booking restriction info container view
    @BindView(R.id.booking_restrictions_container) public LinearLayout bookingRestrictionsContainer;

    // Booking restriction info views
    @BindView(R.id.min_duration_row) public LinearLayout minDurationRow;
    @BindView(R.id.min_duration) public TextView minDurationText;
    @BindView(R.id.max_duration_row) public LinearLayout maxDurationRow;
    @BindView(R.id.max_duration) public TextView maxDurationText;
    @BindView(R.id.next_available_start_row) public LinearLayout nextAvailableStartRow;
    @BindView(R.id.next_available_start) public TextView nextAvailableStart;
    @BindView(R.id.next_available_end_row) public LinearLayout nextAvailableEndRow;
    @BindView(R.id.next_available_end) public TextView nextAvailableEnd;

    @BindView(R.id.provider_thumbnail) public ImageView providerImage;

    @BindView(R.id.address_line1) public TextView addressLine1;
    @BindView(R.id.address_line2) public TextView addressLine2;

    @BindView(R.id.distance_text) public TextView distanceText;

    // Action button
    @BindView(R.id.action_button) public CardView actionButton;
    @BindView(R.id.action_button_text) public TextView actionButtonText;

    // Properties
    @BindView(R.id.features_block) public LinearLayout freaturesBlock;
    @BindView(R.id.parking_location_properties) public LinearLayout propertiesView;

    // Description text view
    @BindView(R.id.parking_space_description_text) public TextView descriptionText;

    // Barrier
    @BindView(R.id.barrier_banner) public LinearLayout barrierBanner;

    // Pricing
    @BindView(R.id.pricing_container) public LinearLayout pricingContainer;
    @BindView(R.id.pricing_fee_estimation_title) public TextView pricingFeeEstimationTitle;
    @BindView(R.id.pricing_table) public LinearLayout pricingTable;
    @BindView(R.id.pricing_unavailable_text) public TextView pricingUnavailableText;
    @BindView(R.id.pricing_per_hour) public TextView pricingPerHour;
    @BindView(R.id.pricing_per_day) public TextView pricingPerDay;
    @BindView(R.id.pricing_per_week) public TextView pricingPerWeek;
    @BindView(R.id.pricing_per_month) public TextView pricingPerMonth;

    public ParkingLocationFragment() {
        super(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override public void onBind() {
        log();

        // Trigger setup of parking space details when the fragment is bound
        uiBindReady = true;
        // The flag must be set before the call, otherwise setup returns without rendering.
        setupParkingSpaceUI();
    }

    /**
     * Called when a parking location update addressed to this fragment is delivered.
     *
     * Updates the local state of this fragment, notifies the listener and refreshes the UI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParkingLocationUpdateEvent(ParkingLocationUpdateEvent event) {
        // setup() and loadCompleteContent() post this same event type with this fragment as
        // sender. Only events addressed to this instance change its state.
        if (!isEventForMe(event)) {
            return;
        }

        this.parkingLocation = event.getParkingLocation();
        // The displayed group is always taken from the location's first group. The event must
        // carry a non-null location, otherwise this line throws.
        this.group = parkingLocation.getFirstGroup();

        this.minDuration = event.getMinDuration();
        this.maxDuration = event.getMaxDuration();
        this.distance = event.getDistance();

        if (listener != null) {
            listener.onLocationUpdated(parkingLocation, group);
        }

        setupParkingSpaceUI();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Data display settings
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Configures the UI mode and therefore the level of details displayed (e.g. for the bottom
     * sheet).
     *
     * @param uiMode The ui mode to use to decide which level of detail to include in the
     *               presentation of parking locations (NORMAL vs. BOTTOM_SHEET).
     */
    public ParkingLocationFragment setUiMode(@UiMode int uiMode) {
        this.uiMode = uiMode;
        // Re-renders at once if bound; before binding only the mode is stored.
        applyUiMode();
        return this;
    }

    public @UiMode int getUiMode() { return this.uiMode; }

    /**
     * Before binding the toolbar is null; the value is kept and applied in customiseToolbar().
     */
    public ParkingLocationFragment showToolbar(boolean toolbarVisible) {
        this.toolbarVisible = toolbarVisible;

        if (toolbar != null) {
            toolbar.setVisibility(toolbarVisible ? View.VISIBLE : View.GONE);
        }

        return this;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Data setup and loading
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Initializes this fragment by configuring a parking location. The fragment will load a
     * parking location's first group then.
     *
     * @param parkingLocation The parking location to show information for.
     */
    public ParkingLocationFragment setup(ParkingLocation parkingLocation) {
        // parkingLocation must be non-null.
        return setup(parkingLocation, parkingLocation.getFirstGroup());
    }

    /**
     * Initializes this fragment by configuring a parking location and one of its groups.
     *
     * @param parkingLocation The parking location to show information for.
     * @param group The group of a parking location for which to show information.
     */
    public ParkingLocationFragment setup(ParkingLocation parkingLocation, Group group) {
        // In normal mode the complete content is requested right away
        this.contentLoadRequestSent = (uiMode == NORMAL) ? true : false;

        // The UI mode must be set before setup(). In NORMAL mode complete content is requested at
        // once. In BOTTOM_SHEET mode only partial content is requested, and loadCompleteContent()
        // may ask for the rest later.
        postEvent(new ParkingLocationUpdateEvent(this)
                .setParkingLocation(parkingLocation)
                .setGroup(group)
                .setCompleteContentLoading(contentLoadRequestSent));

        return this;
    }

    /**
     * Signals that the complete content of a parking location and one of its groups should be
     * loaded.
     *
     * This is done to enable partial loading of content when the parking location details are
     * shown in the bottom sheet.
     */
    public ParkingLocationFragment loadCompleteContent() {
        // At most one complete-content request is sent after setup(), and only for a compact
        // group. A group that isn't compact leaves the flag unset, so a later call checks it
        // again.
        if (hasGroup() && !contentLoadRequestSent) {

            // If the entity group has already been loaded completely, we don't need to load
            // the content
            if (getGroup().isCompact()) {
                // Set flag to avoid to any superfluous content load events
                this.contentLoadRequestSent = true;

                log();

                postEvent(new ParkingLocationUpdateEvent(this)
                        .setParkingLocation(parkingLocation)
                        .setGroup(group)
                        .setCompleteContentLoading(true));
            }
        }

        return this;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Listener
    ///////////////////////////////////////////////////////////////////////////

    public ParkingLocationFragmentListener getListener() {
        return listener;
    }

    public ParkingLocationFragment setListener(ParkingLocationFragmentListener listener) {
        this.listener = listener;
        return this;
    }

    ///////////////////////////////////////////////////////////////////////////
    // View interaction listeners
    ///////////////////////////////////////////////////////////////////////////

    @OnClick(R.id.action_button) public void onActionButtonClick(View view) {
        // Clicks are published on the event bus, not passed to the listener.
        postEvent(new ActionButtonClickEvent(this));
    }

    /**
     * Publishable event for when the action button of the parking location fragment has been
     * pressed.
     */
    public static class ActionButtonClickEvent extends BaseEvent {
        private ActionButtonClickEvent(Object sender) {
            super(sender);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Helpers
    ///////////////////////////////////////////////////////////////////////////

    public boolean hasParkingLocation() {
        return parkingLocation != null;
    }

    public ParkingLocation getParkingLocation() {
        return parkingLocation;
    }

    public boolean hasGroup() {
        return group != null;
    }

    public Group getGroup() {
        return group;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Layout & View Binding
    ///////////////////////////////////////////////////////////////////////////

    @Override public int getFragmentLayout() {
        return R.layout.parking_location_details;
    }

    private void setupParkingSpaceUI() {
        // Views exist only after onBind(), and data arrives only through update events, so this
        // runs from either side and renders only once both have happened. Calls from setUiMode()
        // before binding return here.
        if (!uiBindReady || !hasGroup() || !hasParkingLocation()) {
            return;
        }

        log();

        setupImages();
        showAddress();
        showProperties();
        setupActionButton();
        setupProviderImage();
        setupDescription();
        setupBarrierBanner();
        setupPricing();
        setupAvailability();

        if (hasGroup()) {
            // Update the toolbar's title with the group type
            customiseToolbar(getResources().getString(getGroup().getTypeTextId()));
        }
    }

    private void applyUiMode() {
        log((uiMode == BOTTOM_SHEET) ? "BOTTOM SHEET" : "NORMAL");

        if (uiMode == BOTTOM_SHEET) {
            // Switching back to NORMAL does not show the toolbar again; that needs an explicit
            // showToolbar(true).
            showToolbar(false);
        }

        // Update the detail view to include or omit details where necessary
        setupParkingSpaceUI();
    }

    private void onBackClicked() {
        if (listener != null) {
            listener.onBackClicked();
        }
    }

    /**
     * Shows the images of the group unless the UI is in bottom sheet mode.
     */
    private void setupImages() {
        if (imagesView == null) {
            return;
        } else if (uiMode == BOTTOM_SHEET) {
            // Images are left out of the reduced bottom-sheet detail.
            imagesView.setVisibility(GONE);
        } else {
            imagesView.setVisibility(VISIBLE);
            imagesView.setGroup(getGroup());
        }
    }

    /**
     * Displays the address of a parking location, or the price info in the second line
     * depending on the UI configuration.
     */
    private void showAddress() {
        if (getParkingLocation() != null) {
            addressLine1.setText(getParkingLocation().getAddressLine1());

            // The second line shows the price only in BOTTOM_SHEET mode, for a bookable location
            // whose group has a total price. Otherwise it shows the address in black.
            if (uiMode == NORMAL || !getGroup().hasTotalPrice() || !getParkingLocation().isBookable()) {
                addressLine2.setText(getParkingLocation().getAddressLine2());
                addressLine2.setTextColor(getColor(R.color.black));
            } else {
                addressLine2.setText(PriceFormatter.getPriceInfo(getContext(), getGroup()));
                addressLine2.setTextColor(getColor(R.color.primary_accent));
            }
        }
    }

    /**
     * Dynamically adds and shows available properties of a group.
     */
    private void showProperties() {
        // Hides the whole block when the group has no options.
        if (getGroup() == null || getGroup().getOptions().isEmpty()) {
            freaturesBlock.setVisibility(View.GONE);
            return;
        }

        // This method runs on every refresh (bind, each update event, each mode change), so old
        // entries are cleared first to avoid duplicates.
        propertiesView.removeAllViews();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(0,
                getResources().getDimensionPixelOffset(R.dimen.spacing_normal),
                0,
                getResources().getDimensionPixelOffset(R.dimen.spacing_normal));

        for (String property : getGroup().getOptions()) {
            int leftMargin = getResources().getDimensionPixelSize(R.dimen.spacing_large);
            int topMargin = getResources().getDimensionPixelSize(R.dimen.spacing_row);

            IconTextRowEntryView entry = new IconTextRowEntryView(getContext())
                    .setFontIconId(Group.getPropertyFontIconId(property))
                    .setFontIconSize(R.dimen.belbetia_iconfont_size_normal)
                    .setDescriptionText(Group.getPropertyName(property))
                    .setDescriptionColor(R.color.black)
                    .setDescriptionTextSize(R.dimen.font_size_primary)
                    .setDescriptionLeftMargin(leftMargin);

            entry.setLayoutParams(layoutParams);

            propertiesView.addView(entry);
        }

        freaturesBlock.setVisibility(View.VISIBLE);
    }

    /**
     * Shows availability details of a parking location.
     */
    private void setupAvailability() {
        if (getParkingLocation() == null) {
            return;
        }

        // Update the availability info text view
        String availabilityString = getAvailabilityCountText();

        // An empty text hides the row instead of showing a blank one.
        if (!availabilityString.isEmpty()) {
            this.availabilityInfo.setText(availabilityString);
            this.availabilityInfoRow.setVisibility(View.VISIBLE);
        } else {
            this.availabilityInfoRow.setVisibility(View.GONE);
        }

        // All three helpers run unconditionally, not inside one short-circuited condition, because
        // each one also hides its own rows when they don't apply. Combining them with || would
        // leave rows from an earlier refresh visible.
        boolean nextStartTimeSet = setupAvailabilityStartAndEnd();

        boolean minimumDurationSet = setupMinimumDuration();
        boolean maximumDurationSet = setupMaximumDuration();

        // Determine whether the booking restrictions view should be shown
        boolean showBookingRestrictionsView = (minimumDurationSet || maximumDurationSet || nextStartTimeSet);

        // The container is shown when at least one restriction or next-availability row is
        // visible.
        bookingRestrictionsContainer.setVisibility(showBookingRestrictionsView ? VISIBLE : GONE);
    }

    private boolean setupMinimumDuration() {
        boolean durationWarningShown = false;

        // Get the booked duration to check it against the minimum duration
        Duration bookedDuration = null;
        // Booked duration is the group's end minus its start. Example: 10:00 to 10:45 gives 45
        // minutes; with minDuration 60 the row shows "60 minutes" as the required minimum. If
        // either end is missing, no warning is shown.
        if (getGroup().getEndDateTime() != null && getGroup().getStartDateTime() != null) {
            bookedDuration = Duration.millis(getGroup().getEndDateTime().getMillis()
                    - getGroup().getStartDateTime().getMillis());
        }

        Duration minimumDuration = (minDuration != null)
                ? Duration.standardMinutes(minDuration) : null;

        // The comparison uses truncated whole minutes and is strict. A booking of 59 min 59 s
        // counts as 59 minutes, and a booking equal to the minimum shows no warning.
        if (bookedDuration != null && minimumDuration != null
                && bookedDuration.getStandardMinutes() < minimumDuration.getStandardMinutes()) {
            durationWarningShown = true;

            minDurationText.setText(DurationFormatter.print(getContext(), minimumDuration));
            minDurationRow.setVisibility(VISIBLE);
        } else {
            minDurationRow.setVisibility(GONE);
        }

        return durationWarningShown;
    }

    private boolean setupMaximumDuration() {
        boolean durationWarningShown = false;

        // Get the booked duration to check it against the maximum duration
        Duration bookedDuration = null;
        if (getGroup().getEndDateTime() != null && getGroup().getStartDateTime() != null) {
            bookedDuration = Duration.millis(getGroup().getEndDateTime().getMillis()
                    - getGroup().getStartDateTime().getMillis());
        }

        Duration maximumDuration = (maxDuration != null)
                ? Duration.standardMinutes(maxDuration) : null;

        // Strictly greater in whole minutes. With maxDuration 1440, a 24-hour booking passes and
        // 24 h 1 min shows the row.
        if (bookedDuration != null && maximumDuration != null
                && bookedDuration.getStandardMinutes() > maximumDuration.getStandardMinutes()) {
            durationWarningShown = true;

            maxDurationText.setText(DurationFormatter.print(getContext(), maximumDuration));
            maxDurationRow.setVisibility(VISIBLE);
        } else {
            maxDurationRow.setVisibility(GONE);
        }

        return durationWarningShown;
    }

    private boolean setupAvailabilityStartAndEnd() {
        boolean startIsShown = false;
        boolean endIsShown = false;

        Availability availability = getParkingLocation().getAvailability();

        // Next start and end times are shown only while the location is currently unavailable,
        // each row independently of the other.
        if (availability != null
                && !availability.isAvailable() && availability.getBelbetiaNextStartDateTime() != null) {
            nextAvailableStart.setText(availability.getBelbetiaNextStartDateTime().toString(dateTimeFormatter));
            nextAvailableStartRow.setVisibility(VISIBLE);

            startIsShown = true;
        } else {
            nextAvailableStartRow.setVisibility(GONE);
        }

        if (availability != null
                && !availability.isAvailable() && availability.getBelbetiaNextEndDateTime() != null) {
            nextAvailableEnd.setText(availability.getBelbetiaNextEndDateTime().toString(dateTimeFormatter));
            nextAvailableEndRow.setVisibility(VISIBLE);

            endIsShown = true;
        } else {
            nextAvailableEndRow.setVisibility(GONE);
        }

        // True when either the start row or the end row is visible.
        return (startIsShown || endIsShown);
    }

    /**
     * Shows the thumbnail image of the provider of a group or does not show the image view if the
     * group has no non-default provider with a thumbnail.
     */
    private void setupProviderImage() {
        // No thumbnail is shown for a group with the default provider, even if that provider has
        // one.
        if (getGroup() == null || !getGroup().hasProvider() || getGroup().isDefaultProvider()
                || !getGroup().getProvider().hasThumbnail()) {
            providerImage.setVisibility(View.GONE);
            return;
        }

        providerImage.setImageDrawable(getGroup().getProvider().getThumbnailDrawable());
        providerImage.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the rich text attributes of a group's description into the description text view if
     * available.
     */
    private void setupDescription() {
        // If there is no description for the group to show, the description view is not
        // shown
        if (!hasGroup() || getGroup().getDescription() == null) {
            descriptionText.setVisibility(GONE);
            return;
        }

        descriptionText.setText(Html.fromHtml(group.getDescriptionHtml()));
        descriptionText.setVisibility(VISIBLE);
    }

    /**
     * Shows the barrier banner if the group has a barrier.
     */
    private void setupBarrierBanner() {
        if (!hasGroup() || !getGroup().hasBarrier()) {
            barrierBanner.setVisibility(GONE);
            return;
        }

        barrierBanner.setVisibility(VISIBLE);
    }

    /**
     * Adapts the action button to the state of the parking space, its availability and the selected
     * UI mode.
     */
    private void setupActionButton() {
        if (getParkingLocation() == null) {
            actionButton.setVisibility(GONE);
            return;
        }

        if (getParkingLocation().isBookable()) {
            boolean hasLiveDetails = getParkingLocation().hasLiveDetails();
            boolean activeAvailability = getParkingLocation().isAvailable();

            // Bookable locations show the reserve button, greyed out in the bottom sheet when
            // the location is not available
            actionButtonText.setText(R.string.reserve_now_button_text);

            // This reduces to: accent unless in BOTTOM_SHEET mode with a location that is neither
            // available, nor has live details, nor is potentially available. (activeAvailability
            // && !hasLiveDetails) || hasLiveDetails equals activeAvailability || hasLiveDetails.
            @ColorRes int colorId = (uiMode == NORMAL
                    || (activeAvailability && !hasLiveDetails) || hasLiveDetails
                    || getParkingLocation().isPotentiallyAvailable()) ? R.color.primary_accent : R.color.grey;
            actionButton.setCardBackgroundColor(getColor(colorId));
        } else {
            // Always show black 'Navigate' action button for navigation to locations that cannot be
            // booked
            actionButtonText.setText(R.string.navigate_button_booking);
            actionButton.setCardBackgroundColor(getColor(R.color.black));
        }

        // Show the distance to the parking location
        distanceText
                .setText(String.format(Locale.getDefault(),
                        getString(R.string.offstreet_bottom_sheet_distance_to_location),
                        DistanceFormatter.print(distance, true)));

        // The bottom sheet always shows the distance. In NORMAL mode it is shown only when above
        // zero. A null distance is hidden there; in BOTTOM_SHEET the short-circuit skips the
        // unboxing.
        distanceText.setVisibility((uiMode != NORMAL || (distance != null && !(distance <= 0.0f))) ? VISIBLE : GONE);

        actionButton.setVisibility(VISIBLE);
    }

    private void setupPricing() {
        // The group is non-null here because setupParkingSpaceUI() checks it first. Rates take
        // precedence; a bookable group without rates shows the unavailable text instead of the
        // table.
        if (group.hasPricingRates()) {
            Price pricing = group.getPricing();
            String currency = pricing.getCurrency();

            pricingContainer.setVisibility(VISIBLE);
            pricingFeeEstimationTitle.setVisibility(VISIBLE);
            pricingTable.setVisibility(VISIBLE);
            pricingUnavailableText.setVisibility(GONE);

            setupPricingEntry(pricing.getHourlyRate(), pricingPerHour, currency);
            setupPricingEntry(pricing.getDailyRate(), pricingPerDay, currency);
            setupPricingEntry(pricing.getWeeklyRate(), pricingPerWeek, currency);
            setupPricingEntry(pricing.getMonthlyRate(), pricingPerMonth, currency);
        } else if (group.isBookable()) {
            // Without pricing rates the price table is hidden and the unavailable text is shown
            pricingContainer.setVisibility(VISIBLE);

            pricingFeeEstimationTitle.setVisibility(GONE);
            pricingTable.setVisibility(GONE);
            pricingUnavailableText.setVisibility(VISIBLE);
        } else {
            pricingContainer.setVisibility(GONE);
        }
    }

    /**
     * Sets up a pricing entry of a parking group.
     *
     * @param price The price to show.
     * @param textView The text view to configure with the price entry.
     * @param currency The price's currency code (e.g. USD or EUR).
     */
    private void setupPricingEntry(BigDecimal price, TextView textView, String currency) {
        // Both branches set the color, because these text views are reused across refreshes. A
        // rate that turns null becomes grey, and one that returns becomes black again.
        if (price == null) {
            // Set the pricing info text color to indicate that the price is not available
            textView.setTextColor(getColor(R.color.grey));
            textView.setText(R.string.not_applicable_placeholder_text);
        } else {
            // Set default color for the price entry view
            textView.setTextColor(getColor(R.color.black));
            textView.setText(PriceFormatter.print(price.doubleValue(), currency));
        }
    }

    private String getAvailabilityCountText() {
        // An empty string makes setupAvailability() hide the availability row.
        if (!getParkingLocation().isBookable()) {
            return "";
        }

        // Check whether live detail information is available
        boolean hasLiveDetails = getParkingLocation().hasLiveDetails();

        String availabilityString;

        // With free spaces and no live details the text is "available/total", e.g. "3/20". In
        // NORMAL mode every other case gives an empty string.
        if (getParkingLocation().isAvailable() && !hasLiveDetails) {
            Availability availability = getParkingLocation().getAvailability();

            int availableCount = availability.getAvailableParkingSpaceCount();
            int totalCount = availability.getTotalParkingSpaceCount();

            availabilityString = String.format(Locale.getDefault(), "%s/%s",
                    availableCount, totalCount);
        } else if (uiMode == BOTTOM_SHEET && (hasLiveDetails
                || getParkingLocation().isPotentiallyAvailable())) {
            availabilityString = getString(R.string.offstreet_potentially_available_bottom_sheet);
        } else if (uiMode == BOTTOM_SHEET) {
            availabilityString = getString(R.string.offstreet_reservable_unavailable);
        } else {
            availabilityString = "";
        }

        return availabilityString;
    }

    private void customiseToolbar(String text) {
        if (toolbar == null) {
            return;
        }

        // Re-applies the stored visibility, because showToolbar() may have been called before
        // binding, while the toolbar was still null.
        showToolbar(toolbarVisible);
        toolbar.setTitle(text);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setFitsSystemWindows(true);
        toolbar.setNavigationOnClickListener(v -> onBackClicked());

        // Give the toolbar a shadow
        setShadowForToolbar(8);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setShadowForToolbar(float dpValue) {
        // setElevation exists only from API 21, so older versions show no shadow.
        if (APIChecker.isAPI21()) {
            toolbar.setElevation(dpValue);
        }
    }
}
