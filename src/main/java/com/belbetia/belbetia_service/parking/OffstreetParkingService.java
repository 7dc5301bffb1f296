/*
 * Keeps a cache of parking locations and their groups for the current map area and booking window,
 * fetched with Volley requests and refreshed by event-bus events. Search, time-picker, map-move,
 * filter, location-provider and sticky request events update the bounds, center and start/end
 * window, then start a bulk request. That request's listener stamps each location and group with
 * the window, links groups to locations, computes distances and reposts the results as
 * ParkingLocationEvent. A bulk request is only sent once bounds, start and end are all set, and by
 * default each new one cancels the previous one. The sorting and filtering helpers order or narrow
 * location and group lists by distance, price, availability and the saved filter sets.
 */
package com.belbetia.belbetia_service.parking;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.locations.LocationsAndClustersRequest;
import com.belbetia.belbetia_api.search.ParkingLocationRequest;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.common.DistanceRecalculationEvent;
import com.belbetia.belbetia_app.event.home.common.LocationProviderEvent;
import com.belbetia.belbetia_app.event.home.common.MapMovedEvent;
import com.belbetia.belbetia_app.event.home.offstreet.FiltersUpdateEvent;
import com.belbetia.belbetia_app.event.picker.VisibleTimePickerUpdateEvent;
import com.belbetia.belbetia_app.model.Geolocation;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.offstreet.LocationsAndClusters;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.utils.time.DateTimeManager;
import com.belbetia.belbetia_app.utils.time.TimeUtils;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.ServiceTask;
import com.belbetia.belbetia_service.event.GlobalSearchEvent;
import com.belbetia.belbetia_service.event.OffstreetBookingEvent;
import com.belbetia.belbetia_service.event.ParkingLocationEvent;
import com.belbetia.belbetia_service.event.ParkingLocationRequestEvent;
import com.belbetia.belbetia_service.geo.GeolocationService;
import com.belbetia.belbetia_service.interfaces.OnSingleParkingLocationCallback;
import com.belbetia.belbetia_service.navigation.NavigationService;
import com.belbetia.belbetia_service.notification.NotificationService;
import com.belbetia.belbetia_service.system.AppSettings;
import com.belbetia.belbetia_service.system.SystemService;
import com.belbetia.belbetia_service.user.UserService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class OffstreetParkingService extends Base {

    /**
     * Values of the sort option passed to sortParkingSpacesBySelectedOption and stored in
     * sortOption; any other value leaves the list in its copied order.
     */
    public static final int     DISTANCE = 0;
    public static final int     PRICE = 1;
    public static final int     AVAILABILITY = 2;

    /**
     * Returned by getDistanceTo when either end of the distance is unknown; being negative, it
     * sorts ahead of real distances in ascending order and behind them in descending order.
     */
    private static final Float  DISTANCE_NOT_AVAILABLE = -1f;

    /**
     * Booking window sent with each request and stamped on every received location and group;
     * setupTimes sets it at construction, and search and time-picker events replace it later.
     */
    private DateTime                    start;
    private DateTime                    end;
    /**
     * Area sent as the request bounds; while it is null, canGetParkingSpaces blocks every bulk
     * request.
     */
    private LatLngBounds                visibleBounds;
    private LatLng                      mapCenter;
    /**
     * Most recent bulk request added to the queue; lastRequestFilter matches exactly this object,
     * so only it is cancelled when a newer one starts.
     */
    private Request                     lastRequest;
    private float                       zoomLevel;
    /**
     * Origin for distance calculations: the map center from a global search, a position from a
     * recalculation event, or the device position as a fallback when a response arrives while it
     * is null.
     */
    private Geolocation                 distanceCalculationLocation;
    /**
     * Cumulative caches across responses: locations by location id, groups by group id, and the
     * group id to location id link; later responses overwrite entries with the same id but never
     * remove older ones.
     */
    private Map<String, ParkingLocation> allLocations = new HashMap<>();
    private Map<String, Group>          allGroups = new HashMap<>();
    private Map<String, String>         groupLocationLinking = new HashMap<>();

    /**
     * Last bulk response, kept so a re-sort can send its clusters along with the reordered
     * locations.
     */
    private LocationsAndClusters        locationsAndClusters = new LocationsAndClusters();

    private DateTimeManager             dateTimeManager;

    private RequestQueue                requestQueue;
    
    /**
     * Groups and locations from the latest bulk response only; a bulk response clears and refills
     * them, while a single-location reload adds to them without clearing. Access to the location
     * map is synchronized on that map because the re-sort handler reads it on a background thread.
     */
    private List<Group>                 lastReceived = new ArrayList<>();
    private Map<String, ParkingLocation> lastReceivedLocations = new HashMap<>();


    /**
     * Source-only marker for int values holding DISTANCE, PRICE or AVAILABILITY; it has no members
     * and performs no checks of its own.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SortOption {}

    public enum SortDirection {
        ASCENDING,    // 1 2 3 4 5 ...
        DESCENDING    // 5 4 3 2 1 ...
    }
    private @SortOption
    int sortOption = DISTANCE;

    /**
     * When true, starting a bulk request cancels the previous one, so an older response cannot
     * arrive after the newer request and overwrite its results.
     */
    private boolean cancelOngoingRequestsOnNewRequest = true;
    private List<String>                reportedImpressions = new ArrayList<>();

    /**
     * Registers on the event bus before setupTimes, so subscriber methods, the sticky handler
     * included, can run from then on; start and end get their first values from saved settings or
     * from defaults.
     */
    private OffstreetParkingService() {
        getEventBus().register(this);
        setupTimes();
        log("Service created");
    }

    /**
     * Returns the instance held by the shared ServiceTask; the cast relies on CREATOR having built
     * that task for this class.
     */
    public static OffstreetParkingService getInstance() {
        return (OffstreetParkingService) getServiceTask().get();
    }

    public static ServiceTask getServiceTask() {
        return CREATOR.INSTANCE;
    }

    @Override
    public void shutdown() {
        log();
        super.shutdown();
        getServiceTask().cancel();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onGlobalSearchEvent(GlobalSearchEvent event) {
        log("requestId: %s", event.getRequestId());
        // Dates are replaced only when the search carries them; otherwise the current window is
        // kept.
        if (event.hasDates()) {
            start = event.getStart();
            end = event.getEnd();
        }
        this.visibleBounds = event.getSearchBounds();
        this.mapCenter = event.getSearchCenter();
        // The origin is built from the device geolocation and then moved to the search center, so
        // distances count from where the user searched rather than from the device.
        distanceCalculationLocation = Geolocation.from(GeolocationService.getInstance().getCurrentGeolocation());
        distanceCalculationLocation.setLatitude(mapCenter.latitude);
        distanceCalculationLocation.setLongitude(mapCenter.longitude);
        // The search's request id and its filter and compact flags are passed through, so result
        // and error events can be matched to this search.
        requestParkingLocations(event.getRequestId(), 3, event.useSearchFilteres(), event.useCompactResults());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVisibleTimePickerUpdateEvent(VisibleTimePickerUpdateEvent event) {
        start = event.getStart();
        end = event.getEnd();
        log("%s - %s", start, end);
        // Reloads with type 3 and no request id, using the window just set.
        requestParkingLocations(3);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMapMovedEvent(MapMovedEvent event) {
        log();
        this.mapCenter = event.getLatLng();
        zoomLevel = event.getZoomLevel();
        visibleBounds = event.getVisibleBounds();
        // When the move carries dates, the reload is left to onVisibleTimePickerUpdateEvent, which
        // this service also receives and which sets start and end before requesting, so the
        // request goes out with the new window.
        if (event.hasDates()) {
            postEvent(new VisibleTimePickerUpdateEvent(event.getStart(), event.getEnd()));
        } else {
            requestParkingLocations(3);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFiltersUpdateEvent(FiltersUpdateEvent event) {
        log("onFiltersUpdateEvent");
        // Filter changes use type 5, which the response listener reposts as its own
        // ParkingLocationEvent type; the saved filters are read again through getFilters when the
        // request is built.
        requestParkingLocations(5);
    }


    /**
     * Sticky, so the last posted request event is also delivered when this service registers, even
     * if it was posted before the service existed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onParkingLocationRequestEvent(ParkingLocationRequestEvent event) {
        log("onParkingLocationRequestEvent : %s", event.getType());
        switch (event.getType()) {
            case 0: // re-sort the last received locations
                this.sortOption = event.getSortOption();
                List<ParkingLocation> filtered;
                // Copied under the lock so sorting works on a snapshot while a response may be
                // refilling the map.
                synchronized (lastReceivedLocations) {
                    filtered = new ArrayList<>(lastReceivedLocations.values());
                }
                log("onParkingLocationRequestEvent - sorting requested %s ( spaces: %s )", sortOption, filtered.size());
                // Always sorted ascending here; for AVAILABILITY the sort method uses DESCENDING
                // regardless.
                postEvent(new ParkingLocationEvent(4, sortParkingSpacesBySelectedOption(filtered, sortOption, SortDirection.ASCENDING), locationsAndClusters.getParkingSpaceClusters()));
                break;
            case 1: // reload all locations
                reset();
                requestParkingLocations(3);
                break;
            case 2: // reload a single location
                requestParkingLocationById(event.getLocationId());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLocationProviderEnabledEvent(LocationProviderEvent event) {
        log("onLocationProviderEnabledEvent");
        // Only a GPS provider event triggers a reload; any other provider event is only logged.
        if (event.isGPSProvider()) {
            requestParkingLocations(3);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBookingEvent(OffstreetBookingEvent event) {
        log("OffstreetBooking event received: %s", event);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDistanceRecalculationEvent(DistanceRecalculationEvent event) {
        log("onDistanceRecalculationEvent");
        // Only changes the origin for later responses and distance sorts; distances already stored
        // on cached locations are not recomputed here.
        if (event.getGeoLocation() != null) {
            distanceCalculationLocation = event.getGeoLocation();
        } else {
            distanceCalculationLocation = GeolocationService.getInstance().getCurrentGeolocation();
        }
    }

    public DateTime getStart() {
        return start;
    }

    public DateTime getEnd() {
        return end;
    }

    /**
     * Clears only the group map; locations and group-to-location links remain, so
     * getLocationByGroup can still resolve ids that hasParkingSpace now reports as absent.
     */
    public void reset() {
        log("Reseting all parking spaces");
        allGroups.clear();
    }

    /**
     * Checks the group map, which is keyed by group id.
     */
    public boolean hasParkingSpace(String id) {
        return allGroups.containsKey(id);
    }

    public Group getGroup(String id) {
        return hasParkingSpace(id) ? allGroups.get(id) : null;
    }

    public boolean hasLocation(String id) {
        return allLocations.containsKey(id);
    }

    public ParkingLocation getLocation(String id) {
        return hasLocation(id) ? allLocations.get(id) : null;
    }

    /**
     * The group must be non-null; the result is null when the group was never linked to a
     * location.
     */
    public ParkingLocation getLocation(Group group) {
        return getLocationByGroup(group.getId());
    }

    public boolean hasLocationByParkingSpace(Group group) {
        return hasLocationByParkingSpace(group.getId());
    }

    /**
     * Link entries are written for every group of each received location, by both the bulk and the
     * single-location listeners.
     */
    public boolean hasLocationByParkingSpace(String parkingSpaceId) {
        return groupLocationLinking.containsKey(parkingSpaceId);
    }

    public String getLocationIdByParkingSpace(Group group) {
        return getLocationIdByParkingSpace(group.getId());
    }

    public String getLocationIdByParkingSpace(String parkingSpaceId) {
        return hasLocationByParkingSpace(parkingSpaceId) ? groupLocationLinking.get(parkingSpaceId) : null;
    }

    /**
     * Two lookups, group id to location id and then location id to location; null when the link is
     * missing.
     */
    public ParkingLocation getLocationByGroup(String parkingSpaceId) {
        return hasLocationByParkingSpace(parkingSpaceId) ? allLocations.get(getLocationIdByParkingSpace(parkingSpaceId)) : null;
    }


    /**
     * Works on a copy, so the caller's list keeps its order; the result is null only for null
     * input. Example: option PRICE with direction ASCENDING returns free locations, then priced
     * ones from cheapest, then those without a total price.
     */
    public List<ParkingLocation> sortParkingSpacesBySelectedOption(List<ParkingLocation> parkingSpaceList, @SortOption int selectedOption, SortDirection sortingDirection){
        List<ParkingLocation> tempParkingSpaceList = new ArrayList<>();
        if(parkingSpaceList!=null){
            tempParkingSpaceList = new ArrayList<>(parkingSpaceList);
            switch (selectedOption) {
                case DISTANCE: {
                    tempParkingSpaceList = sortByDistance(tempParkingSpaceList, sortingDirection);
                    break;
                }
                case PRICE: {
                    tempParkingSpaceList = sortByPrice(tempParkingSpaceList, sortingDirection);
                    break;
                }
                case AVAILABILITY: {
                    // Always DESCENDING, whatever direction is passed, so the highest percentages
                    // come first.
                    tempParkingSpaceList = sortByAvailability(tempParkingSpaceList, SortDirection.DESCENDING);
                    break;
                }
                // An unknown option returns the copy unchanged.
                default: {
                    break;
                }
            }
        }else{
            tempParkingSpaceList = null;
        }
        return tempParkingSpaceList;
    }

    /**
     * The HashSet drops duplicate groups but loses input order, so the result order is
     * unspecified. A null filter set, like an empty one, keeps everything.
     */
    public ArrayList<Group> getFilteredParkingSpaces(Collection<Group> parkingSpaces,
                                                                         HashSet<String> bookabilityFilters,
                                                                         HashSet<String> priceFilters,
                                                                         HashSet<String> propFilters,
                                                                         HashSet<String> typeFilters) {
        HashSet<Group> filteredParkingSpaces = new HashSet<>();
        ArrayList<Group> finalResult = new ArrayList<>();
        for (Group pr : parkingSpaces) {
            // A group is kept only if it passes all four checks, evaluated in this order and
            // stopping at the first failure.
            if (hasParkingSpacesByType(pr, typeFilters) &&
                    hasParkingSpaceByPropriety(pr, propFilters) &&
                    hasParkingSpaceByPrice(pr, priceFilters) &&
                    hasParkingSpacesByBookability(pr, bookabilityFilters)) {
                filteredParkingSpaces.add(pr);
            }
        }
        finalResult.addAll(filteredParkingSpaces);
        return finalResult;
    }

    public boolean canCancelOngoingRequestsOnNewRequest() {
        return cancelOngoingRequestsOnNewRequest;
    }

    public void setCancelOngoingRequestsOnNewRequest(boolean cancelOngoingRequestsOnNewRequest) {
        this.cancelOngoingRequestsOnNewRequest = cancelOngoingRequestsOnNewRequest;
    }

    /**
     * Fetches one location straight to the callback without touching the caches or posting events;
     * both dates must be non-null since toString is called on them, and the method returns this so
     * calls can be chained.
     */
    public OffstreetParkingService getParkingLocation(String id, DateTime dateFrom, DateTime dateTo, OnSingleParkingLocationCallback callback) {
        ParkingLocationRequest request = new ParkingLocationRequest(callback::onSuccess, callback::onError);
        request.addParam("location_id", id);
        request.addParam("date_start", dateFrom.toString());
        request.addParam("date_end", dateTo.toString());
        getRequestQueue().add(request.init());
        return this;
    }


    /**
     * Needs dateTimeManager to be set already, which setupTimes does before calling this; start
     * comes from the current time rounded up by TimeUtils, and end is the default bookable end
     * after that start.
     */
    private void initDateTimes(){
        start = dateTimeManager.getStartTime( TimeUtils.roundUp( TimeUtils.belbetiaNow() ) );
        end = dateTimeManager.getDefaultBookableEndTime( start );
    }


    private void setupTimes(){
        dateTimeManager = new DateTimeManager();

        AppSettings.DateTimeSettings dateTimeSettings = getAppSettings().getDateTimeSettings();
        String dateTimeStart = dateTimeSettings.getStartDateTime();
        String dateTimeEnd = dateTimeSettings.getEndDateTime();
        // Defaults are used only when both saved strings are null; otherwise both are parsed, so
        // both are expected to be saved together. The parsed start goes through getStartTime and
        // the end through getEndTime relative to that start.
        if(dateTimeStart == null && dateTimeEnd == null){
            initDateTimes();
        }else{
            start  = dateTimeManager.getStartTime(DateTime.parse(dateTimeSettings.getStartDateTime()));
            end = dateTimeManager.getEndTime(start, DateTime.parse(dateTimeSettings.getEndDateTime()));
        }
    }


    private Collection<Group> filterParkingSpace(Collection<Group> parkingSpaces){
        final AppSettings app = getAppSettings();
        final HashSet<String> savedFilterBookability = app.getSavedFilterBookability();
        final HashSet<String> savedFilterPrice = app.getSavedFilterPrice();
        final HashSet<String> savedFilterProp = app.getSavedFilterProp();
        final HashSet<String> savedFilterType = app.getSavedFilterType();
        if(savedFilterBookability != null ||
                savedFilterPrice != null ||
                savedFilterProp != null ||
                savedFilterType != null){
            ArrayList<Group> temp = getFilteredParkingSpaces(
                    parkingSpaces,
                    savedFilterBookability,
                    savedFilterPrice,
                    savedFilterProp,
                    savedFilterType
            );
            if(temp != null && !temp.isEmpty()){
                parkingSpaces = temp;
            } else {
                parkingSpaces = new ArrayList<>(temp);
            }

        }

        return parkingSpaces;
    }

    private int getAllSpacesCount() {
        return allGroups != null ? allGroups.size() : 0;
    }

    private int getAllLocationsCount() {
        return allLocations != null ? allLocations.size() : 0;
    }

    private boolean isNewOrChanged(ParkingLocation location) {
        boolean newOrChanged = !hasLocation(location.getId());
        if (!newOrChanged) {
            ParkingLocation lastLocation = allLocations.get(location.getId());
            newOrChanged = !hasSamePrice(lastLocation.getFirstGroup(), location.getFirstGroup()) ||
                    lastLocation.isAvailable() != location.isAvailable() ||
                    lastLocation.getStartDateTime() != location.getStartDateTime() ||
                    lastLocation.getEndDateTime() != location.getEndDateTime();
        }
        return newOrChanged;
    }


    /**
     * True only when bounds, start and end are all non-null.
     */
    private boolean canGetParkingSpaces(){
        return ( visibleBounds == null || start == null || end == null ) ? false : true;
    }

    private boolean hasParkingSpacesByType(Group group, HashSet<String> typeFilters) {
        // An empty or null set passes every group; otherwise the group's type must be one of the
        // listed types.
        return (typeFilters == null || typeFilters.isEmpty()) || typeFilters.contains(group.getType()) ? true : false;
    }


    private boolean hasParkingSpaceByPropriety(Group group, HashSet<String> propertyFilters){
        // The group's options must contain every required property. Example: required {covered,
        // ev} against options {covered} fails, against {covered, ev, lit} passes.
        return propertyFilters == null || propertyFilters.isEmpty() || group.getOptions().containsAll(propertyFilters) ? true : false;
    }



    private boolean hasParkingSpacesByBookability(Group group, HashSet<String> bookabilityFilters) {
        if (bookabilityFilters == null || bookabilityFilters.isEmpty()) {
            return true;
        }

        // Example: with not_available in the set, a group with no availability data fails, and an
        // available or potentially available group passes; without not_available, every group
        // passes this part.
        Boolean available = group.getAvailability() != null && bookabilityFilters.contains("not_available") && (group.isAvailable() || group.isPotentiallyAvailable()) || !bookabilityFilters.contains("not_available")  ? true : false;
        // With not_bookable in the set, only bookable groups pass; without it, every group passes.
        Boolean bookable = !bookabilityFilters.contains("not_bookable") || group.isBookable() ? true : false;

        return (!available || !bookable) ? false : true;
    }

    /*
     * true if we have rates and they are not empty
     * if we have pricing rate filter, we filter out spaces that have nothing to rent
     */
    private boolean hasParkingSpaceByPrice(Group parkingSpace, HashSet<String> pricingFilters) {
        // A null set passes every group. An empty set also passes every group, through the else
        // branch. A non-empty set fails groups without pricing rates.
        if (pricingFilters == null) {
            return true;
        }
        if (!pricingFilters.isEmpty() && parkingSpace.hasPricingRates()) {
            // Each rate named in the set must be present. Example: set {rate_daily} with a null
            // daily rate fails, even if hourly and weekly rates exist.
            Boolean hasHourlyRates = !pricingFilters.contains("rate_hourly") || parkingSpace.getPricing().getHourlyRate() != null ? true : false;
            Boolean hasDailyRates = !pricingFilters.contains("rate_daily") || parkingSpace.getPricing().getDailyRate() != null ? true : false;
            Boolean hasWeeklyRates = !pricingFilters.contains("rate_weekly") || parkingSpace.getPricing().getWeeklyRate() != null ? true : false;
            Boolean hasMonthlyRates = !pricingFilters.contains("rate_monthly") || parkingSpace.getPricing().getMonthlyRate() != null ? true : false;
            return hasHourlyRates && hasDailyRates && hasWeeklyRates && hasMonthlyRates ? true : false;
        } else {
            return pricingFilters.isEmpty() || parkingSpace.hasPricingRates();
        }
    }

    /**
     * True if both total prices are null,
     * if first is not null and is equal to second,
     * or if second is not null and is equal to first total price
     */
    private boolean hasSamePrice(Group group1, Group group2) {
        // Compares the total prices by equals. Example: two null totals match; a total of 5.00
        // against null does not.
        return (group1.getTotalPriceDecimal() == null && group2.getTotalPriceDecimal() == null) ||
                (group1.getTotalPriceDecimal() != null && group1.getTotalPriceDecimal().equals(group2.getTotalPriceDecimal())) ||
                (group2.getTotalPriceDecimal() != null && group2.getTotalPriceDecimal().equals(group1.getTotalPriceDecimal()));
    }

    private void requestParkingLocationById(String locationId) {
        // Fills a missing start or end with the manager's minimum values, so the request always
        // carries both dates.
        postEvent(new ParkingLocationEvent(0));
        if (start == null) {
            start = dateTimeManager.getStartTime(dateTimeManager.getMinStart());
        }
        if (end == null) {
            end = dateTimeManager.getMinEnd(start);
        }

        // Captured so the listener stamps the window this request was sent with, even if the
        // fields change before the response arrives.
        final DateTime start = this.start;
        final DateTime end = this.end;

        log("Requesting space: %s", locationId);
        final OffstreetParkingService service = this;
        // Updates the caches the same way as the bulk listener, but for one location and without
        // clearing the latest sets, then posts a type 2 and a type 1 event carrying the location.
        ParkingLocationRequest request = new ParkingLocationRequest(location -> {
            if (service.distanceCalculationLocation == null) {
                service.distanceCalculationLocation = GeolocationService.getInstance().getCurrentGeolocation();
            }
            if (service.distanceCalculationLocation != null) {
                location.updateDistance(service.distanceCalculationLocation);
            }
            location.setStartDateTime(start);
            location.setEndDateTime(end);

            service.allLocations.put(location.getId(), location);

            /**
             * Mark for each group it's location
             */
            Group group;
            for (Group ps : location.getGroups()) {
                group = ps;
                group.setLocationId(location.getId());
                group.setStartDateTime(start);
                group.setEndDateTime(end);

                service.allGroups.put(ps.getId(), ps);
                service.groupLocationLinking.put(ps.getId(), location.getId());

                service.lastReceived.add(ps);
            }
            synchronized (service.lastReceivedLocations) {
                service.lastReceivedLocations.put(location.getId(),location);
            }
            service.postEvent(new ParkingLocationEvent(2, location));
            service.log("1 location updated. Total: %s, last filtered: %s", service.getAllLocationsCount(), service.lastReceivedLocations.size());
            service.postEvent(new ParkingLocationEvent(1, location));
        }, onError(2));

        request.addParam("location_id", locationId);
        request.addParam("date_start", String.valueOf(start));
        request.addParam("date_end", String.valueOf(end));

        // Not stored in lastRequest, so a later bulk request does not cancel it.
        getRequestQueue().add(request.init());
    }

    private void requestParkingLocations(Integer requestId, int type) {
        requestParkingLocations(requestId, type, true, true);
    }

    private void requestParkingLocations(Integer requestId, int type, boolean useFilters, boolean useCompactResults) {
        // Returns without posting any event when bounds or dates are missing.
        if (!canGetParkingSpaces()) {
            return;
        }

        postEvent(new ParkingLocationEvent(0));

        LocationsAndClustersRequest r = new LocationsAndClustersRequest(responseReceived(requestId, type), onError(requestId, type));
        r.setBounds(visibleBounds);
        r.setTime(start, end);
        // The global search passes its own compact and filter flags; every other caller goes
        // through the two-argument overload, which enables both.
        if (useCompactResults) {
            r.setFieldsCompact();
        }

        if (useFilters) {
            r.setFilters(getFilters());
        }
        // Cancelling has to come before lastRequest is replaced: the filter compares against the
        // field when cancelAll runs, so swapping first would match the new, not yet queued request
        // and leave the old one running.
        if (lastRequest != null && cancelOngoingRequestsOnNewRequest) {
            log("Cancelling previous requests");
            getRequestQueue().cancelAll(lastRequestFilter);
        }
        lastRequest = r.init();
        getRequestQueue().add(lastRequest);
    }

    private void requestParkingLocations(int type) {
        requestParkingLocations(null, type);
    }

    private Response.Listener<LocationsAndClusters> responseReceived(final Integer requestId, final int type) {
        final DateTime start = this.start;
        final DateTime end = this.end;

        final OffstreetParkingService service = this;

        // Every response replaces the latest sets and adds to the cumulative caches, then posts
        // the raw response, an optional type-specific event and a final type 1 event.
        return response -> {
            if (service.distanceCalculationLocation == null) {
                service.distanceCalculationLocation = GeolocationService.getInstance().getCurrentGeolocation();
            }

            // A null response is treated as an empty one, so the latest sets are still cleared and
            // the events still posted.
            if (response == null) {
                service.log("response null");
                response = new LocationsAndClusters();
            }
            service.locationsAndClusters = response;

            List<Group> allGroups;
            allGroups = new ArrayList<>();
            // Both latest collections are cleared and refilled under one lock, so the re-sort
            // handler never reads a half-filled location map.
            synchronized (service.lastReceivedLocations) {
            service.lastReceived.clear();
            service.lastReceivedLocations.clear();

            ParkingLocation location;
            for (ParkingLocation l : response.getParkingLocations()) {
                location = l;
                // Distances are set only when an origin is known; otherwise the location keeps
                // whatever distance it arrived with.
                if (service.distanceCalculationLocation != null) {
                    location.updateDistance(service.distanceCalculationLocation);
                }
                location.setStartDateTime(start);
                location.setEndDateTime(end);

                Group group;
                for (Group ps : location.getGroups()) {
                    group = ps;
                    group.setLocationId(location.getId());
                    group.setStartDateTime(start);
                    group.setEndDateTime(end);

                    // Entries with an id already present replace the earlier group, so the cache
                    // holds the newest window and data for each id.
                    service.allGroups.put(group.getId(), group);
                    service.groupLocationLinking.put(group.getId(), location.getId());

                    allGroups.add(group);
                    service.lastReceived.add(group);
                }
                service.allLocations.put(location.getId(), location);
                service.lastReceivedLocations.put(location.getId(), location);
            }
            }

            // The raw response is posted as an event of its own before the ParkingLocationEvents.
            service.postEvent(response);

            // Only types 3 and 5 get this extra event carrying the request id; the type 1 event
            // below is posted for every type.
            if (type == 3) {
                ParkingLocationEvent parkingLocationEvent = new ParkingLocationEvent(type, response);
                parkingLocationEvent.setRequestId(requestId);
                service.postEvent(parkingLocationEvent);
            } else if (type == 5) {
                ParkingLocationEvent parkingLocationEvent = new ParkingLocationEvent(type, response);
                parkingLocationEvent.setRequestId(requestId);
                service.postEvent(parkingLocationEvent);
            }

            service.log("Spaces updated (req: %s). Total: %s, last filtered: %s", requestId, service.getAllLocationsCount(), service.lastReceivedLocations.size());
            service.postEvent(new ParkingLocationEvent(1, response).setRequestId(requestId));
        };
    }

    private ApiErrorListener onError(final int type) {
        return onError(null, type, false);
    }

    private ApiErrorListener onError(final Integer requestId, final int type) {
        return onError(requestId, type, false);
    }

    /**
     * Every error posts an event with the given type and request id. On HTTP 401 with a logged-in
     * user it also shows a toast, logs out, and goes back when already on the home screen or goes
     * home otherwise; without a login, only the event is posted.
     */
    private ApiErrorListener onError(final Integer requestId, final int type, final boolean checkError) {
        return new ApiErrorListener() {
            @Override
            public void onErrorResponse(ApiError error) {
                ParkingLocationEvent parkingLocationEvent = new ParkingLocationEvent(type, error);
                parkingLocationEvent.setRequestId(requestId);
                postEvent(parkingLocationEvent);
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    if (UserService.getInstance().isLoggedIn()) {
                        log("401 UNAUTHORIZED - Forcing logout");
                        NotificationService.showToast(SystemService.getInstance().getContext(), R.string.must_login);
                        UserService.getInstance().logout(this);
                        if (NavigationService.getInstance().isHome()) {
                            NavigationService.getInstance().goBack();
                        } else {
                            NavigationService.getInstance().goHome();
                        }
                    }
                }
            }
        };
    }


    /**
     * Sorts in place and returns the same list; each comparison recomputes both distances from the
     * current origin, so a recalculation event changes the next sort.
     */
    private List<ParkingLocation> sortByDistance(List<ParkingLocation> parkingSpaces, SortDirection direction){
        Collections.sort(parkingSpaces, (o, o2) -> {
            float distanceUp = getDistanceTo(o);
            float distanceLower = getDistanceTo(o2);

            if (direction == SortDirection.ASCENDING) {
                return Float.compare(distanceUp, distanceLower);
            } else {
                return Float.compare(distanceLower, distanceUp);
            }
        });
        return parkingSpaces;
    }

    private float getDistanceTo(ParkingLocation parkingSpace) {
        Geolocation parkingSpaceGeolocation = null;
        if (parkingSpace != null) {
            parkingSpaceGeolocation = parkingSpace.getGeolocation();
        }
        return distanceCalculationLocation != null && parkingSpaceGeolocation != null ? distanceCalculationLocation.distanceTo(parkingSpaceGeolocation) : DISTANCE_NOT_AVAILABLE;
    }
    

    /**
     * Splits locations into free, priced and no-total buckets, checking free first, so a free
     * location lands in the free bucket even if it has a total. The passed list is changed by
     * removeAll, which is why sortParkingSpacesBySelectedOption hands it a copy.
     */
    private List<ParkingLocation> sortByPrice(List<ParkingLocation> parkingSpaces, SortDirection direction) {
        List<ParkingLocation> freeOfChargeList = new ArrayList<>();
        List<ParkingLocation> onInfoList = new ArrayList<>();
        for (ParkingLocation p : parkingSpaces) {
            if (p.getFirstGroup().isFreeOfCharge()) {
                freeOfChargeList.add(p);
            } else if (!p.getFirstGroup().hasTotalPrice()) {
                onInfoList.add(p);
            }
        }
        List<ParkingLocation> tempParks = parkingSpaces;

        if (!tempParks.isEmpty()) {
            tempParks.removeAll(freeOfChargeList);
        }

        if (!tempParks.isEmpty()) {
            tempParks.removeAll(onInfoList);
        }

        if (!tempParks.isEmpty()) {
            // Example, ascending: free F, priced P1 at 2.50 and P2 at 1.00, and N without a total
            // give F, P2, P1, N.
            Collections.sort(tempParks, (lhs, rhs) -> {
                if (direction == SortDirection.ASCENDING) {
                    return Double.compare(lhs.getFirstGroup().getTotalPriceDecimal().doubleValue(), rhs.getFirstGroup().getTotalPriceDecimal().doubleValue());
                } else {
                    return Double.compare(rhs.getFirstGroup().getTotalPriceDecimal().doubleValue(), lhs.getFirstGroup().getTotalPriceDecimal().doubleValue());
                }
            });
        }

        List<ParkingLocation> finalList = new ArrayList<>(freeOfChargeList); //1st free of charge
        finalList.addAll(tempParks);    //2nd
        finalList.addAll(onInfoList);     //3rd

        return finalList;
    }


    private List<ParkingLocation> sortByAvailability(List<ParkingLocation> parkingSpaces, SortDirection direction) {
        List<ParkingLocation> availableParkingSpaces = new ArrayList<>();
        List<ParkingLocation> onInfoParkingSpaces = new ArrayList<>();
        List<ParkingLocation> availableQuestionMarkParkingSpaces = new ArrayList<>();
        List<ParkingLocation> notAvailableParkingSpaces = new ArrayList<>();
        List<ParkingLocation> notAvailableNotBookableParkingSpaces = new ArrayList<>();
        // The branches are checked in order, and each location falls into exactly one bucket:
        // available ones split by bookable, then potentially available ones, then the rest split
        // by bookable.
        for (ParkingLocation p : parkingSpaces) {
            if (p.isAvailable() && p.isBookable()) {
                availableParkingSpaces.add(p);
            } else if (p.isAvailable() && !p.isBookable()) {
                onInfoParkingSpaces.add(p);
            } else if (p.isPotentiallyAvailable()) {
                availableQuestionMarkParkingSpaces.add(p);
            } else if (!p.isAvailable() && p.isBookable()) {
                notAvailableParkingSpaces.add(p);
            } else if (!p.isAvailable() && !p.isBookable()) {
                notAvailableNotBookableParkingSpaces.add(p);
            }
        }

        // Collections.sort is stable, so sorting by count first and then by percentage leaves each
        // bucket ordered by percentage with ties kept in count order. Example, descending: A 50%
        // with 10 free, B 50% with 3 free, C 80% with 1 free give C, A, B.
        sortingByHighestAvailableParkingSpaces(availableParkingSpaces, direction);
        sortingByHighestAvailableParkingSpaces(onInfoParkingSpaces, direction);
        sortingByHighestAvailableParkingSpaces(availableQuestionMarkParkingSpaces, direction);
        sortingByHighestAvailableParkingSpaces(notAvailableParkingSpaces, direction);
        sortingByHighestAvailableParkingSpaces(notAvailableNotBookableParkingSpaces, direction);

        sortingByPercentage(availableParkingSpaces, direction);
        sortingByPercentage(onInfoParkingSpaces, direction);
        sortingByPercentage(availableQuestionMarkParkingSpaces, direction);
        sortingByPercentage(notAvailableParkingSpaces, direction);
        sortingByPercentage(notAvailableNotBookableParkingSpaces, direction);

        List<ParkingLocation> rtList = new ArrayList<>(availableParkingSpaces);  //1st AVAILABLE
        rtList.addAll(onInfoParkingSpaces);    //2nd AVAILABLE WITHOUT BOOK ON SPOT
        rtList.addAll(availableQuestionMarkParkingSpaces);     //3rd AVAILABLE ?
        rtList.addAll(notAvailableParkingSpaces);  //4th NOT AVAILABLE
        rtList.addAll(notAvailableNotBookableParkingSpaces);  //5th NOT AVAILABLE
        return rtList;
    }

    /**
     * Sorts in place by availability percentage; each location must have availability data, which
     * the comparator reads without a null check.
     */
    private void sortingByPercentage(List<ParkingLocation> parks, SortDirection direction) {
        if (!parks.isEmpty()) {
            Collections.sort(parks, (lhs, rhs) -> {
                double percentageLhs = (lhs.getAvailability().getAvailabilityPercentage());
                double percentageRhs = (rhs.getAvailability().getAvailabilityPercentage());
                if (direction == SortDirection.ASCENDING) {
                    return Double.compare(percentageLhs, percentageRhs);
                } else {
                    return Double.compare(percentageRhs, percentageLhs);
                }
            });
        }
    }

    /**
     * The int counts are compared with Double.compare, which widens them exactly, so the result
     * matches an int comparison.
     */
    private void sortingByHighestAvailableParkingSpaces(List<ParkingLocation> parks, SortDirection direction) {
        if (!parks.isEmpty()) {
            Collections.sort(parks, (lhs, rhs) -> {
                int nAvailableLhs = (lhs.getAvailability().getAvailableParkingSpaceCount());
                int nAvailableRhs = (rhs.getAvailability().getAvailableParkingSpaceCount());
                if (direction == SortDirection.ASCENDING) {
                    return Double.compare(nAvailableLhs, nAvailableRhs);
                } else {
                    return Double.compare(nAvailableRhs, nAvailableLhs);
                }
            });
        }
    }

    /**
     * Type, price and property sets are sent as saved and may be null; bookability becomes two
     * single-entry sets holding "true" or "false". Example: saved bookability {not_available}
     * gives available {"true"} and bookable {"false"}.
     */
    private Map<String,HashSet<String>> getFilters() {
        AppSettings app = getAppSettings();

        Map<String,HashSet<String>> filters = new HashMap<>();
        filters.put("type",app.getSavedFilterType());
        filters.put("price",app.getSavedFilterPrice());

        filters.put("available",new HashSet<>(Collections.singletonList(String.valueOf(app.getSavedFilterBookability() != null && app.getSavedFilterBookability().contains("not_available")))));
        filters.put("bookable",new HashSet<>(Collections.singletonList(String.valueOf(app.getSavedFilterBookability() != null && app.getSavedFilterBookability().contains("not_bookable")))));

        filters.put("properties",app.getSavedFilterProp());

        return filters;
    }


    /**
     * Matches by identity, so cancelAll removes only the one request stored in lastRequest at the
     * moment it runs.
     */
    private RequestQueue.RequestFilter lastRequestFilter = new RequestQueue.RequestFilter() {
        @Override
        public boolean apply(Request<?> request) {
            return request == lastRequest;
        }
    };

    /**
     * Fetched once from SystemService and cached for all later requests.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = SystemService.getInstance().getRequestQueue(false);
        }
        return requestQueue;
    }


    /**
     * Holder class: the JVM initializes CREATOR, and so creates the ServiceTask, only on first
     * access through getServiceTask, and class initialization runs once even with concurrent
     * callers.
     */
    private static final class CREATOR {

        private static final ServiceTask INSTANCE = new ServiceTask(OffstreetParkingService.class);
    }
}
