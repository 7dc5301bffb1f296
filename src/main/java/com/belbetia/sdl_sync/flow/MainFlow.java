/*
 * Runs the main in-vehicle parking search on an SDL head unit. It gets a location from vehicle
 * data, or from the phone's location in demo mode or as a fallback, and searches parking spaces
 * for a start/end window. Results are shown one at a time, with soft buttons for paging, details,
 * booking and searching again. Voice pass-thru callbacks let the driver change the area, start
 * time or duration, and each parsed answer ends in a new search. A failed answer gets one retry
 * prompt and then an alert. Shared state lives in the FlowCarrier (bounds, time window,
 * predictions, locations, current selection) and in the flags below.
 */
package com.belbetia.sdl_sync.flow;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belbetia.google_api.MapsApi;
import com.belbetia.google_api.interfaces.OnPlacesAutoCompleteResult;
import com.belbetia.google_api.model.Prediction;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.SearchLocation;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.utils.map.MapHelper;
import com.belbetia.belbetia_app.utils.time.TimeUtils;
import com.belbetia.belbetia_service.booking.BookingService;
import com.belbetia.belbetia_service.event.GlobalSearchEvent;
import com.belbetia.belbetia_service.geo.GeolocationService;
import com.belbetia.belbetia_service.system.SystemService;
import com.belbetia.sdl_sync.model.Command;
import com.belbetia.sdl_sync.model.FlowCarrier;
import com.belbetia.sdl_sync.service.SdlBaseService;
import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.PerformInteractionResponse;
import com.smartdevicelink.proxy.rpc.ShowResponse;
import com.smartdevicelink.proxy.rpc.enums.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.PeriodFormat;
import org.joda.time.format.PeriodFormatter;

/**
 * Step 0 initializes and starts the first search, STEP_PLACE_DETAILS is the step where soft
 * buttons are handled, and STEP_FINISHED stops the flow.
 */
public class MainFlow extends BaseFlow {

    /**
     * onButtonPress only handles presses while the flow is on this step; applyCurrentStep does no
     * work for it.
     */
    protected static final int STEP_PLACE_DETAILS = 1;
    /**
     * When a step change lands here, applyCurrentStep calls stop, and stop then finishes with
     * success because the current step equals getFinishedStep.
     */
    protected static final int STEP_FINISHED = 2;

    /**
     * With the counter at 0, a prediction without bounds gets two geocode calls: the first raises
     * it to 1 and, on failure, 1 < 2 allows one recursive retry that raises it to 2.
     */
    private static final int MAX_REVERSE_GEOCODE_TRIALS = 2;
    /**
     * Passed to the places autocomplete as the result count; showPlacesSelection appends one
     * "other" entry after whatever predictions come back.
     */
    private static final int MAX_SEARCH_RESULTS = 4;

    //region Attributes

    private int reverseGeocodeTrials = 0;
    /**
     * Spoken back in the booking info button's text: the lowercased current-location phrase, or
     * the part of a chosen prediction's description before its first comma.
     */
    private String searchedLocation;
    /**
     * Set only by fireSearch, depending on whether a prediction was searched;
     * showParkingSpaceDetails uses it to pick the spoken phrasing.
     */
    private boolean isCurrentLocation = true;

    /**
     * Stays true until the first results arrive, so the first spoken result uses the plain
     * closest-available phrase whatever the search type.
     */
    private boolean isInitial = true;
    /**
     * Each canAsk flag is set to true by the first prompt and to false by the retry prompt, so a
     * failed answer is asked again exactly once before the no-matches alert.
     */
    private boolean canAskSearchAgain = true;
    private boolean canAskStartAgain = true;
    private boolean canAskDurationAgain = true;
    /**
     * Set by preSearch and cleared by whichever location source fires the search first, so one
     * preSearch starts at most one location-based search even if several location responses
     * arrive.
     */
    private boolean isWaitingForSearch = true;

    //region Listeners

    private SpacesListener spacesListener = new SpacesListener();

    //region Callbacks

    private SearchInteractionCallback searchInteractionCallback = new SearchInteractionCallback();
    /**
     * Callbacks are held as single instances so clearFlow can cancel the same objects it handed to
     * the service.
     */
    private SpacesSelectionInteractionCallback spacesSelectionInteractionCallback = new SpacesSelectionInteractionCallback();
    private SearchAreaVoiceCallback searchAreaVoiceCallback = new SearchAreaVoiceCallback();
    private StartTimeVoiceCallback startTimeVoiceCallback = new StartTimeVoiceCallback();
    private DurationVoiceCallback durationVoiceCallback = new DurationVoiceCallback();
    /**
     * Registered through requestVehicleData and removed from the service in clearFlow.
     */
    private VehicleDataResponseCallback gpsResponseCallback = new VehicleDataResponseCallback();


    //endregion

    //endregion

    //endregion

    public MainFlow(FlowManager flowManager) {
        super(flowManager);
        flow = Flow.MAIN;
        // Menu commands are registered once, at construction, before start runs.
        getSdlService().createMenuCommands(flow, createMenuCommands());
    }

    //region Overrides

    @Override
    public void start(FlowCarrier carrier) {
        super.start(carrier);
        // Step 0 runs initialize, which sets up commands and starts the location lookup, before
        // the flow advances to the next step.
        goToStep(0);
        goToNextStep();
    }

    @Override
    public void cancel() {
        log("cancel");
        // Cancelling always finishes as unsuccessful, whatever the current step.
        finish(false);
    }

    @Override
    public void stop() {
        log("stop");
        // Success is reported only when stop is reached on STEP_FINISHED, such as after onSuccess
        // advances the step.
        finish(getCarrier().getCurrentStep() == getFinishedStep());
    }

    @Override
    public void goToNextStep() {
        super.goToNextStep();
        // Each step-change override delegates to BaseFlow and then runs the step's action.
        applyCurrentStep(false);
    }

    @Override
    public void goToPreviousStep() {
        super.goToPreviousStep();
        applyCurrentStep(false);
    }

    @Override
    public void goToStep(int step) {
        super.goToStep(step);
        applyCurrentStep(false);
    }

    @Override
    public int getFinishedStep() {
        return STEP_FINISHED;
    }

    @Override
    public boolean onShowResponse(ShowResponse showResponse) {
        return false;
    }

    @Override
    public boolean onButtonPress(OnButtonPress notification) {
        // Presses are ignored unless the flow is active and showing parking space details.
        if(isFlowActive() && getCurrentStep() == STEP_PLACE_DETAILS) {
            int buttonId = notification.getCustomButtonName();
            // The index is 0-based, so currentPs is 1-based; if the shown location is not in the
            // list, indexOf gives -1 and currentPs is 0.
            int currentPs = getCurrentParkingSpaceIndex() + 1;
            int totalPs = getCarrier().getParkingLocations().size();

            log("onButtonPress :: Button name :: %s : Ps %s / %s", buttonId, currentPs, totalPs);

            switch (buttonId) {
                case 1014: // next parking space
                    // With 3 locations and the first shown, currentPs is 1, so get(1) shows the
                    // second; on the last one nothing happens.
                    if(currentPs < totalPs) {
                        log("onButtonPress :: NEXT_BTN : Ps %s / %s", currentPs + 1, totalPs);
                        showParkingSpaceDetails(getCarrier().getParkingLocations().get(currentPs), false);
                    }
                    break;
                case 1015: // previous parking space
                    // With the second of 3 shown, currentPs is 2 and get(0) shows the first; on
                    // the first one nothing happens.
                    if(currentPs > 1) {
                        log("onButtonPress :: PREVIOUS_BTN_ID : Ps %s / %s", currentPs - 1, totalPs);
                        showParkingSpaceDetails(getCarrier().getParkingLocations().get(currentPs - 2), false);
                    }
                    break;
                case 1016: // description
                    // Uses the description of the current location's first group, so a parking
                    // location must be selected when this button is pressed.
                    getSdlService().displayScrollableText(getCarrier().getParkingLocation().getFirstGroup().getDescriptionHtml(), null);
                    break;
                case 1017: // select parking space
                    showParkingSpaceSelection();
                    break;
                case 1018: // book
                    // The booking flow's result comes back through onFlowFinished.
                    startFlow(Flow.BOOKING);
                    break;
                case 1019: // send location
                    getSdlService().sendParkingSpaceLocation(getCarrier().getParkingLocation());
                    break;
                case 1021: // search again
                    // Resets the time window to the default hour and looks up the current location
                    // again, discarding any chosen prediction.
                    preSearch();
                    break;
                case 1023: // booking info
                    // Combines the current location with searchedLocation into one spoken summary.
                    String bookingDetailsSpeakString = getSdlService().getBookingDetailsTextToSpeak(getCarrier().getParkingLocation(), searchedLocation);
                    getSdlService().speak(bookingDetailsSpeakString);
                    break;
            }
            // Every press on this step is reported as handled, including unknown button IDs.
            return true;
        }
        return false;
    }

    @Override
    public boolean onCommandEvent(OnCommand notification) {
        // These IDs are the keys registered in createMenuCommands.
        switch (notification.getCmdID()) {
            case 1012: // change location
                askForSearchArea(false);
                break;
            case 1013: // change start time
                askForSpecificStartTime(false);
                break;
            case 1014: // change duration
                askForSpecificDuration(false);
                break;
            case 1015: // show bookings
                startBookingsFlow();
                break;
        }
        // Returns false for every command, including the ones it acts on.
        return false;
    }

    @Override
    protected void onFlowFinished(Flow flow, boolean success, FlowCarrier carrier) {
        super.onFlowFinished(flow, success, carrier);

        // Only a successful booking continues the flow; a failed or cancelled booking leaves the
        // details screen as it was.
        if(flow == Flow.BOOKING && success) {
            onBookingSuccess(carrier.getOffstreetBooking());
        }
    }

    @Override
    protected boolean onParkingSpacesReceived(List<ParkingLocation> parkingLocations) {
        // Results are processed if the flow is active or a search is still pending; they are
        // dropped only when both are false.
        if(!isFlowActive() && !isWaitingForParkingSpaces()) return false;
        boolean success = super.onParkingSpacesReceived(parkingLocations);
        log("onParkingSpacesReceived :: %s", success);
        // The pending flag is cleared before showing anything, so a second delivery for the same
        // search is dropped once the flow is inactive.
        setWaitingForParkingSpaces(false);

        if(success) {
            // Shows and speaks the first result before clearing isInitial, so this announcement
            // still uses the initial phrasing.
            showParkingSpaceDetails(getCarrier().getParkingLocations().get(0), true);
            isInitial = false;
        } else {
            showNoAvailableParkingSpaces(true);
        }
        return success;
    }

    @Override
    protected void clearFlow() {
        // Everything the flow may still be waiting for is torn down before BaseFlow clears its own
        // state: the spaces listeners, both interactions, all three voice pass-thrus and the
        // vehicle data listener.
        getSdlService().removeAllParkingSpacesListeners();
        getSdlService().cancelInteraction(searchInteractionCallback);
        getSdlService().cancelInteraction(spacesSelectionInteractionCallback);

        getSdlService().cancelPerformAudioPassThru(searchAreaVoiceCallback);
        getSdlService().cancelPerformAudioPassThru(startTimeVoiceCallback);
        getSdlService().cancelPerformAudioPassThru(durationVoiceCallback);

        getSdlService().removeVehicleDataListener(gpsResponseCallback);
        super.clearFlow();
    }

    //endregion

    private void applyCurrentStep(boolean parkingLocation) {
        // The parkingLocation argument is only logged.
        log("applyCurrentStep :: %s : %s", getCurrentStep(), parkingLocation);
        // Only step 0 and STEP_FINISHED have actions; any other step leaves the screen as it is.
        switch (getCurrentStep()) {
            case 0:
                initialize();
                break;
            case STEP_FINISHED:
                stop();
                break;
        }
    }

    private void initialize() {
        log("initialize");
        // Commands are set up before preSearch so they are in place when results arrive.
        getSdlService().setupCommands(flow);
        preSearch();
    }

    private void preSearch() {
        // The start comes from the date-time manager for now, and the end is exactly one hour
        // after that start, so the spoken duration starts as one hour.
        DateTime initialDate = getSdlService().getDateTimeManager().getStartTime(DateTime.now());
        getCarrier().setStart(initialDate);
        getCarrier().setEnd(initialDate.plusHours(1));
        // Clearing the prediction makes fireSearch take the current-location branch.
        getCarrier().setCurrentPrediction(null);
        isWaitingForSearch = true;
        // Demo mode starts from the phone's location; otherwise vehicle data is requested and
        // handled by gpsResponseCallback.
        if(getSdlService().isDemo()) {
            searchPlacesByPhoneGPS();
        } else {
            requestVehicleData(gpsResponseCallback);
        }
    }

    //region Region PS Show

    private Map<Integer, Command> createMenuCommands() {
        // Map keys equal the command IDs handled in onCommandEvent; the bookings command takes its
        // voice phrases from an array, while the others split their label string.
        Map<Integer, Command> commandsMap = new HashMap<>();
        commandsMap.put(1012, new Command(1012, getString(Integer.valueOf(R.string.sdl_command_change_location)),
                splitToStringArray(R.string.sdl_command_change_location)));
        commandsMap.put(1013, new Command(1013, getString(Integer.valueOf(R.string.sdl_command_change_start_time)),
                splitToStringArray(R.string.sdl_command_change_start_time)));
        commandsMap.put(1015, new Command(1015, getString(Integer.valueOf(R.string.sdl_command_show_bookings)),
                getStringArray(Integer.valueOf(R.array.sdl_main_bookings_voice))));
        commandsMap.put(1014, new Command(1014, getString(Integer.valueOf(R.string.sdl_command_change_duration)),
                splitToStringArray(R.string.sdl_command_change_duration)));
        return commandsMap;
    }

    private void showParkingSpaceDetails() {
        // Redisplays whatever location the carrier holds, without speaking; used after cancelled
        // or failed voice input.
        showParkingSpaceDetails(getCarrier().getParkingLocation(), false);
    }

    private void showParkingSpaceDetails(ParkingLocation parkingLocation, boolean shouldSpeak) {
        // A null location is stored as well, which clears the current selection.
        getCarrier().setParkingLocation(parkingLocation);
        getSdlService().setupParkingSpaceDetails(buttonPressCallback, showResponseCallBack, parkingLocation);
        log("Showing parking space details: %s", parkingLocation != null ? parkingLocation.getId() : "no parking parkingLocations found");

        if(shouldSpeak) {
            boolean currentTime = isStartingFromNow();
            String toSpeak;
            // The spoken text is chosen in order: no location, then first results, then a
            // current-location search (now or a later start), and otherwise a search for a chosen
            // place.
            if(parkingLocation == null) {
                toSpeak = getString(R.string.sdl_no_ps_error);
            } else if(isInitial) {
                toSpeak = getString(R.string.sdl_speak_closest_available_parking);
            } else if(isCurrentLocation) {
                toSpeak = currentTime ? getNearByFromNowSpeakString() : getNearByStartTimeSpeakString();
            } else {
                // Reads the current prediction's description; this branch is reached only when
                // isCurrentLocation is false, which fireSearch sets only when a prediction is
                // present.
                toSpeak = getClosesAvailableParkingLocationSpeakString();
            }
            log("showParkingSpaceDetails :: is starting from now: %s", currentTime);
            log("showParkingSpaceDetails :: speaking: %s", toSpeak);
            speak(toSpeak);
        }
    }

    private String getNearByFromNowSpeakString() {
        return String.format(getCurrentLocale(),
                getString(Integer.valueOf(R.string.sdl_speak_closest_available_parking_nearby_now)), getCurrentSpeakableDuration());
    }

    private String getNearByStartTimeSpeakString() {
        return String.format(getCurrentLocale(), getString(Integer.valueOf(R.string.sdl_speak_closest_available_parking_nearby)),
                getSpeakableStartDateTime(), getCurrentSpeakableDuration());
    }

    private String getClosesAvailableParkingLocationSpeakString() {
        return String.format(getCurrentLocale(), getString(Integer.valueOf(R.string.sdl_speak_closest_available_parking_location)),
                getCarrier().getCurrentPrediction().getDescription(), getSpeakableStartDate(),
                getSpeakableStartTime(), getCurrentSpeakableDuration());
    }

    private String getCurrentSpeakableDuration() {
        PeriodFormatter formatter = PeriodFormat.wordBased(getCurrentLocale());
        // The window in milliseconds is normalized into standard fields, so 5,400,000 ms becomes 1
        // hour 30 minutes and is printed in words for the current locale.
        Period duration = Period.millis((int) getCurrentDurationMillis()).normalizedStandard();
        return formatter.print(duration);
    }

    private String getSpeakableStartDateTime() {
        DateTime start = TimeUtils.removeLessThanMinute(getCarrier().getStart());
        // Joda's shortDateTime formatter is used without withLocale, so it follows the default
        // locale rather than getCurrentLocale.
        return DateTimeFormat.shortDateTime().print(start);
    }

    private String getSpeakableStartTime() {
        DateTime start = TimeUtils.removeLessThanMinute(getCarrier().getStart());
        return DateTimeFormat.shortTime().print(start);
    }

    private String getSpeakableStartDate() {
        DateTime start = TimeUtils.removeLessThanMinute(getCarrier().getStart());
        // Unlike the time-only format, the date text is built with the flow's current locale.
        return TimeUtils.formatDateTimeToString(start, getCurrentLocale());
    }

    private long getCurrentDurationMillis() {
        // End minus start in milliseconds; the other speech helpers and the start-time callback
        // read this value.
        return getCarrier().getEnd().getMillis() - getCarrier().getStart().getMillis();
    }

    private boolean isStartingFromNow() {
        // Decides between the "from now" and the "from start time" phrasing for current-location
        // results.
        return TimeUtils.isCurrentQuarter(getCarrier().getStart());
    }

    private int getCurrentParkingSpaceIndex() {
        // Returns -1 when the current location is null or not in the list.
        return getCarrier().getParkingLocations().indexOf(getCarrier().getParkingLocation());
    }

    //endregion

    //region Search by GPS

    private void requestVehicleData(SdlBaseService.GetVehicleDataResponseCallback callback) {
        getSdlService().requestVehicleData(callback);
    }

    private void searchPlacesByPhoneGPS() {
        // Demo path: the phone's location is used directly; without it the flow falls back to
        // vehicle data.
        if(getSdlService().getDeviceLocation() != null) {
            log("searchPlacesByGPSDevice :: location received from device");
            // The bounds are built around the location at zoom level 10, the same level fireSearch
            // uses.
            LatLngBounds bounds = MapHelper.toBoundsByZoomLevel(getSdlService().getDeviceLocation(), 10f);
            if (bounds != null) {
                getCarrier().setBounds(bounds);
                log("searchPlacesByGPSDevice :: bounds received");
                // Only the first location source to reach this point starts a search for the
                // pending preSearch.
                if(isWaitingForSearch) {
                    isWaitingForSearch = false;
                    searchedLocation = getString(R.string.sdl_current_location).toLowerCase();
                    fireSearch();
                }
            }
        } else {
            log("searchPlacesByGPSDevice :: no location received from device");
            // Hands over to gpsResponseCallback, which also tries the phone location and asks for
            // permissions if neither source is available.
            requestVehicleData(gpsResponseCallback);
        }
    }

    //endregion

    //region Region Search by Place

    private void askForSearchArea(boolean secondTry) {
        if(!secondTry) {
            // The retry prompt uses separate texts and the same callback, so the callback cannot
            // tell a first answer from a retry.
            performAudioPassThru(R.string.sdl_audiopt_wherepark_voice, R.string.sdl_audiopt_wherepark, searchAreaVoiceCallback);
        } else {
            performAudioPassThru(R.string.sdl_audiopt_wherepark_nexttry_voice, R.string.sdl_audiopt_wherepark_nexttry, searchAreaVoiceCallback);
        }
        // A first prompt re-enables one retry; a retry prompt uses it up.
        canAskSearchAgain = !secondTry;
    }

    private boolean isCurrentLocationString(String searchAreaString) {
        String[] currentLocationArray = getStringArray(R.array.sdl_command_current_location_voice);
        boolean containsString = false;
        for(String location : currentLocationArray) {
            // An exact, case-insensitive match against the configured current-location phrases;
            // partial phrases do not match.
            if (location.equalsIgnoreCase(searchAreaString)) {
                containsString = true;
                break;
            }
        }
        return containsString;
    }

    private void showPlacesSelection() {
        log("showPlacesSelection");
        // Predictions followed by an "other" choice
        List predictionStringList = new ArrayList<>();
        // The "other" entry sits at index getPredictionList().size(), which is how
        // onGooglePlaceSelected recognises it.
        predictionStringList.addAll(getCarrier().getPredictionList());
        predictionStringList.add(getString(Integer.valueOf(R.string.sdl_select_available_ps_other)));

        List predictionSpeakList = new ArrayList<>();
        predictionSpeakList.addAll(getCarrier().getPredictionList());
        predictionSpeakList.add(getString(Integer.valueOf(R.string.sdl_select_available_ps_other)));

        // The display list and the speech list are built the same way, so both hold the same
        // choices at the same indices.
        setupInteraction(getString(Integer.valueOf(R.string.sdl_select_area)), getString(Integer.valueOf(R.string.sdl_select_area)), predictionStringList, predictionSpeakList, true, searchInteractionCallback);
    }

    private void fireSearch() {
        log("fireSearch :: bounds: %s", getCarrier().getBounds());
        // The isInitial flag is passed to the loading screen, so the first search can be shown
        // differently from later ones.
        getSdlService().showLoadingScreen(isInitial);
        // Only the centre of the carrier's bounds is kept; a geocoded place's bounds are rebuilt
        // around their centre at zoom level 10 before the search.
        LatLngBounds smallBounds = MapHelper.toBoundsByZoomLevel(getCarrier().getBounds().getCenter(), 10f);
        // This flag lets onParkingSpacesReceived handle the results even if the flow is no longer
        // active.
        setWaitingForParkingSpaces(true);
        // A chosen prediction searches by place and query within the bounds; otherwise the search
        // uses the bounds alone. Both use the carrier's start and end with filters and compact
        // results turned off.
        if(getCarrier().getCurrentPrediction() != null) {
            isCurrentLocation = false;
            getFlowManager().searchParkingSpaces(new GlobalSearchEvent(this)
                            .setSearchLocation(new SearchLocation(getCarrier().getCurrentPrediction())
                            .setQuery(getCarrier().getQuery())).setSearchFilteres(false).setCompactResults(false)
                            .setSearchBounds(smallBounds).setEnd(getCarrier().getEnd()).setStart(getCarrier().getStart()),
                    spacesListener);
        } else {
            isCurrentLocation = true;
            getFlowManager().searchParkingSpaces(new GlobalSearchEvent(this)
                            .setSearchBounds(smallBounds).setSearchFilteres(false).setCompactResults(false)
                            .setEnd(getCarrier().getEnd()).setStart(getCarrier().getStart()), spacesListener);
        }
    }

    private boolean canRetrySearchByPrediction() {
        // Retries stop as soon as the flow becomes inactive or the counter reaches
        // MAX_REVERSE_GEOCODE_TRIALS.
        return isFlowActive() && reverseGeocodeTrials < MAX_REVERSE_GEOCODE_TRIALS;
    }

    private void handleNoResultsByPlacesSearch() {
        if(!isFlowActive()) return;
        log("handleNoResultsByPlacesSearch :: canAskSearchAgain: %s", canAskSearchAgain);
        // After a first prompt this asks once more; after the retry prompt it alerts and goes back
        // to the current details.
        if(canAskSearchAgain) {
            askForSearchArea(true);
        } else {
            getSdlService().cancellingAlert(getString(R.string.sdl_no_matches_error));
            showParkingSpaceDetails();
        }
    }

    //endregion

    //region Region PS Selection

    private void showParkingSpaceSelection() {
        // The interaction and its callback get the same copy, so a choice index still matches even
        // if the carrier's list changes while the menu is open.
        List<ParkingLocation> parkingLocations = new ArrayList<>(getCarrier().getParkingLocations());
        log("Parking parkingLocations :: %s", getCarrier().getParkingLocations().size());
        if(parkingLocations.isEmpty()) {
            showNoAvailableParkingSpaces(false);
        } else {
            // The callback reads the returned choice ID as an index into this copy.
            setupInteraction(getString(Integer.valueOf(R.string.sdl_select_available_ps)), getString(Integer.valueOf(R.string.sdl_select_available_ps)),
                    parkingLocations, true, spacesSelectionInteractionCallback.setParkingLocations(parkingLocations));
        }
    }

    private void showNoAvailableParkingSpaces(boolean shouldSpeak) {
        // A null location makes showParkingSpaceDetails clear the selection and, when speaking,
        // say the no-spaces error.
        showParkingSpaceDetails(null, shouldSpeak);
    }

    //endregion

    //region Region Re-Search by Start Time

    private void askForSpecificStartTime(boolean secondTry) {
        if(!secondTry) {
            performAudioPassThru(R.string.sdl_whenpark_voice, R.string.sdl_whenpark, startTimeVoiceCallback);
        } else {
            performAudioPassThru(R.string.sdl_whenpark_nexttry_voice, R.string.sdl_whenpark_nexttry, startTimeVoiceCallback);
        }
        // Same one-retry rule as canAskSearchAgain, for the start time prompt.
        canAskStartAgain = !secondTry;
    }

    private void handleNoResultsByStartTime() {
        if(!isFlowActive()) return;
        // Does nothing if the flow was stopped while the voice prompt was open.
        if(canAskStartAgain) {
            askForSpecificStartTime(true);
        } else {
            getSdlService().cancellingAlert(getString(R.string.sdl_no_matches_error));
            showParkingSpaceDetails();
        }
    }

    //endregion

    //region Region Re-Search by Duration

    private void askForSpecificDuration(boolean secondTry) {
        if(!secondTry) {
            performAudioPassThru(R.string.sdl_parkingduration_voice , R.string.sdl_parkingduration, durationVoiceCallback);
        } else {
            performAudioPassThru(R.string.sdl_parkingduration_nexttry_voice, R.string.sdl_parkingduration_nexttry, durationVoiceCallback);
        }
        // Same one-retry rule, for the duration prompt.
        canAskDurationAgain = !secondTry;
    }

    private void handleNoResultsByDuration() {
        if(!isFlowActive()) return;
        // After a valid first duration prompt this asks once more; after the retry it alerts and
        // returns to the current details.
        if(canAskDurationAgain) {
            askForSpecificDuration(true);
        } else {
            getSdlService().cancellingAlert(getString(R.string.sdl_no_matches_error));
            showParkingSpaceDetails();
        }
    }

    //endregion

    //region Region On Booking Success

    private void onSuccess() {
        log("onSuccess");
        // The success flag is set before the step advances, so the finish that follows reports
        // success.
        getCarrier().setFlowFinishedSuccessfully(true);
        goToNextStep();
    }

    /**
     * This no-argument overload only resets; cancel and stop use the overload that takes a success
     * flag.
     */
    private void finish() {
        log("BookingFlow::finish");
        reset();
    }

    /**
     * Reads the booking from this flow's carrier, which onFlowFinished receives from the booking
     * flow.
     */
    public OffstreetBooking getBooking() {
        return getCarrier().getOffstreetBooking();
    }

    private void onBookingSuccess(OffstreetBooking offstreetBooking) {
        log("onBookingSuccess");
        // The booking is stored on the flow manager before the bookings flow is started and the
        // step advances.
        flowManager.setOffstreetBooking(offstreetBooking);
        handleSuccessfulBookingNextStep(offstreetBooking);
        onSuccess();
    }

    private void handleSuccessfulBookingNextStep(OffstreetBooking booking) {
        // Whole hours from now to the booking's start: a start 4 h 50 min away gives 4 and 5 h 10
        // min gives 5; a start already in the past gives 0 or less.
        Period period = new Period(DateTime.now(), booking.getLocalStartDateTime(), PeriodType.hours());
        BookingListFlow bookingsFlow = getFlowManager().getBookingListFlow();
        // An active bookings list flow is cancelled first so it starts again showing the new
        // booking.
        if(bookingsFlow.isFlowActive()) {
            bookingsFlow.cancel();
        }
        bookingsFlow.getCarrier().setOffstreetBooking(booking);
        // The success message is spoken after the bookings flow starts, and navigation may follow.
        flowManager.startFlow(Flow.BOOKINGS);
        speak(R.string.sdl_booking_successful_message);
        // Navigation to the booking is sent only when the start is at most 4 whole hours away.
        if (period.getHours() <= 4) {
            onNavigateToBooking(booking);
        }
    }

    private void onNavigateToBooking(OffstreetBooking offstreetBooking) {
        log("onNavigateToBooking");
        // Sends the booking's location to the head unit through the service.
        getSdlService().sendLocation(offstreetBooking);
    }

    //endregion

    //region Region Bookings Flow

    private void startBookingsFlow() {
        // Past and current off-street bookings are merged into one list; an empty list only shows
        // an alert and this flow stays active.
        List<OffstreetBooking> offstreetBookings = BookingService.getInstance().getMergedPastAndCurrentOffstreetBookings();
        if(offstreetBookings.isEmpty()) {
            handleNoBookings();
        } else {
            startFlow(offstreetBookings);
        }
    }

    private void handleNoBookings() {
        getSdlService().showAlert(getString(Integer.valueOf(R.string.sdl_no_bookings_error)), null);
    }

    private void startFlow(List<OffstreetBooking> bookings) {
        getCarrier().setOffstreetBookings(bookings);
        // The bookings are stored before this flow is cancelled, and the bookings flow is started
        // after it.
        cancel();
        startFlow(Flow.BOOKINGS);
    }

    //endregion

    //region Callbacks
    private class VehicleDataResponseCallback implements SdlBaseService.GetVehicleDataResponseCallback {

        @Override
        public boolean handle(GetVehicleDataResponse response) {
            log("VehicleDataResponseCallback :: %s", response.getSuccess());
            // The service's current bounds are used first; the phone's location is tried only when
            // they are null.
            LatLngBounds bounds = getSdlService().getCurrentBounds();
            if(bounds == null) {
                log("VehicleDataResponseCallback :: no bounds received");
                // The response's success flag is only logged, so the fallback depends on the
                // bounds alone.
                if(getSdlService().getDeviceLocation() != null) {
                    log("VehicleDataResponseCallback :: location received from device");
                    bounds = MapHelper.toBoundsByZoomLevel(getSdlService().getDeviceLocation(), 10f);
                } else {
                    log("VehicleDataResponseCallback :: no location received from device");
                    // With no location from either source the driver is told to grant permission
                    // and no search is fired; isWaitingForSearch stays true, so a later response
                    // can still start the search.
                    getSdlService().speak(getString(Integer.valueOf(R.string.sdl_speak_error_request_grant_permission)));
                    getSdlService().requestVehiclePermissions(buttonPressCallback);
                }
            }
            // Reached with vehicle bounds or with bounds built from the phone's location.
            if (bounds != null) {
                getCarrier().setBounds(bounds);
                log("VehicleDataResponseCallback :: bounds received");
                if(isWaitingForSearch) {
                    isWaitingForSearch = false;
                    searchedLocation = getString(R.string.sdl_current_location).toLowerCase();
                    fireSearch();
                }
            }
            // Returns true whether or not a search was started.
            return true;
        }
    }

    private class SpacesSelectionInteractionCallback implements SdlBaseService.InteractionCallback {
        /**
         * Replaced by setParkingLocations each time the selection menu opens, so it always matches
         * the menu that was last shown.
         */
        private List<ParkingLocation> parkingLocations = new ArrayList<>();


        public SpacesSelectionInteractionCallback setParkingLocations(List<ParkingLocation> parkingLocations) {
            this.parkingLocations = parkingLocations;
            return this;
        }

        @Override
        public boolean handle(PerformInteractionResponse response) {
            log("SpacesSelectionInteractionCallback :: PerformInteractionResponse");
            if(response.getSuccess()){
                int choiceID = response.getChoiceID();
                // The choice ID is used directly as an index, so it has to match a position in the
                // list passed to setupInteraction.
                ParkingLocation spaceSelected = parkingLocations.get(choiceID);
                log("SpacesSelectionInteractionCallback :: selected ps: %s", spaceSelected.getAddressSlug());
                showParkingSpaceDetails(spaceSelected, false);
            }
            // Returns false even after a successful selection.
            return false;
        }
    }

    private class SearchInteractionCallback implements SdlBaseService.InteractionCallback {

        @Override
        public boolean handle(PerformInteractionResponse response) {
            // A missing choice ID is mapped to -1 so it is handled like an abort or timeout.
            int selectedGooglePlace = response.getChoiceID() != null ? response.getChoiceID() : -1;
            log("PerformInteractionResponse :: correlationID :%s :: choiceID :%s :: flow :%s",
                    response.getCorrelationID(), selectedGooglePlace, flow.name());
            // Abort, timeout or no choice returns to the current details without speaking.
            if(response.getResultCode().equals(Result.ABORTED) || response.getResultCode().equals(Result.TIMED_OUT) || selectedGooglePlace == -1) {
                showParkingSpaceDetails();
                return false;
            }
            onGooglePlaceSelected(selectedGooglePlace);
            return true;
        }

        private void onGooglePlaceSelected(int googlePlaceSelected) {
            List<Prediction> predictionList = getCarrier().getPredictionList();
            // An index below the list size is a prediction; the index equal to the size is the
            // appended "other" entry.
            if(!predictionList.isEmpty() && predictionList.size() > googlePlaceSelected) {
                Prediction prediction = predictionList.get(googlePlaceSelected);
                log("onGooglePlaceSelected :: %s", prediction.getDescription());
                getCarrier().setCurrentPrediction(prediction);
                // "Main Street, Springfield" becomes "Main Street", which is later spoken in the
                // booking info.
                searchedLocation = prediction.getDescription().split(",")[0];
                // The search fires only when bounds are known; a failed geocode falls through to
                // the no-results handling.
                if(findLatLngBoundsForPrediction()) {
                    fireSearch();
                    return;
                }
            } else if(!predictionList.isEmpty() && predictionList.size() == googlePlaceSelected) {
                // "Other" asks again with the first prompt, which also re-enables the one retry.
                log("onGooglePlaceSelected :: Other selected - Asking again");
                askForSearchArea(false);
                return;
            } else {
                log("onGooglePlaceSelected :: no matching place");
            }
            // Reached when geocoding fails or the index matches no entry.
            handleNoResultsByPlacesSearch();
        }

        private boolean findLatLngBoundsForPrediction() {
            // The counter is reset only by a successful geocode, so a prediction that already has
            // bounds still adds 1 to it.
            reverseGeocodeTrials++;
            Prediction currentPrediction = getCarrier().getCurrentPrediction();
            // Bounds cached on the prediction skip geocoding; the carrier's bounds are not updated
            // on this path.
            if(currentPrediction.getLatLngBounds() != null) {
                return true;
            } else {
                LatLngBounds latLngBounds = SystemService.getInstance().getGoogleMapsApi().geocodeAddressForBounds(currentPrediction.getDescription(), null);
                if (latLngBounds != null) {
                    log("findLatLngBoundsForPrediction :: %s", latLngBounds);
                    // Success caches the bounds on the prediction and makes them the carrier's
                    // search bounds.
                    reverseGeocodeTrials = 0;
                    currentPrediction.setLatLngBounds(latLngBounds);
                    getCarrier().setBounds(latLngBounds);
                    return true;
                } else if(canRetrySearchByPrediction()) {
                    // Recursion repeats the geocode until it succeeds or
                    // canRetrySearchByPrediction fails, for example at a count of 2.
                    return findLatLngBoundsForPrediction();
                }
                log("findLatLngBoundsForPrediction :: no bounds found");
            }

            log("Couldn't find the corresponding location.");
            return false;
        }
    }

    private class SearchAreaVoiceCallback extends VoiceRecognitionCallback {

        @Override
        public boolean handle(boolean canceled, List<String> choices) {
            // Cancelling returns to the current details without speaking or asking again.
            if(canceled) {
                log("SearchAreaVoiceCallback :: cancelled");
                showParkingSpaceDetails();
                return false;
            }
            // VoiceRecognitionCallback decides whether the recognised choices are usable.
            boolean fine = super.handle(canceled, choices);
            if(fine) {
                getSdlService().fireTone();
                // Only the first recognised choice is compared with the current-location phrases.
                if(isCurrentLocationString(choices.get(0))) {
                    log("SearchAreaVoiceCallback :: Trying to search current location");
                    getCarrier().setCurrentPrediction(null);
                    searchedLocation = getString(R.string.sdl_command_current_location).toLowerCase();
                    fireSearch();
                    return false;
                } else {
                    log("SearchAreaVoiceCallback :: places search: %s", choices.get(0));
                    // Every recognised choice is sent to the autocomplete, asking for up to
                    // MAX_SEARCH_RESULTS predictions around the device's current position.
                    MapsApi mapsApi = new MapsApi(SystemService.getInstance().getConfigString(R.string.google_service_api_key));
                    mapsApi.searchPlacesAutoComplete(new ArrayList<String>(choices), 0, MAX_SEARCH_RESULTS,
                            GeolocationService.getInstance().getCurrentLatLng(), 500000, false,
                            new OnPlacesAutoCompleteResult() {
                                @Override
                                public void onResult(String text, List<Prediction> results) {
                                    log("SearchAreaVoiceCallback :: OnPlacesAutoCompleteResult: %s", results.size());
                                    // No predictions counts as no spaces and is spoken; otherwise
                                    // the predictions and the query text are stored for the
                                    // selection menu and for fireSearch.
                                    if (results.isEmpty()) {
                                        showNoAvailableParkingSpaces(true);
                                    } else {
                                        getCarrier().setPredictionList(results).setQuery(text);
                                        showPlacesSelection();
                                    }
                                }
                            });
                }
            } else {
                log("SearchAreaVoiceCallback :: not fine");
                handleNoResultsByPlacesSearch();
            }
            // The autocomplete answers later through its listener, so the return value reflects
            // only recognition.
            return fine;
        }
    }

    private class StartTimeVoiceCallback extends VoiceRecognitionCallback {

        @Override
        public boolean handle(boolean canceled, List<String> choices) {
            if(canceled) {
                log("StartTimeVoiceCallback :: cancelled");
                showParkingSpaceDetails();
                return false;
            }
            boolean fine = super.handle(canceled, choices);
            if(fine) {
                getSdlService().fireTone();
                String startTimeSpoken = choices.get(0);

                // For non-English locales the phrase is translated to English before parsing.
                if(!getCurrentLocale().getLanguage().equalsIgnoreCase(Locale.ENGLISH.getLanguage())) {
                    startTimeSpoken = getSdlService().translateFromDSLToEnglish(startTimeSpoken);
                }

                // The current window length is kept so a new start time moves the window without
                // changing its length.
                long currentDuration = getCurrentDurationMillis();

                log("StartTimeVoiceCallback :: Current duration minutes: %s", Duration.millis(currentDuration).getStandardMinutes());
                // A spoken "now" restarts the window from the date-time manager's start for now.
                if(startTimeSpoken.equalsIgnoreCase(getString(R.string.sdl_speak_now))) {
                    DateTime nowTime = getSdlService().getDateTimeManager().getStartTime(DateTime.now());
                    // The end is start plus the old duration, passed through getEndTime with the
                    // start.
                    DateTime nowPlusDuration = getSdlService().getDateTimeManager().getEndTime(nowTime, nowTime.plusMillis((int) currentDuration));

                    getCarrier().setStart(nowTime);
                    getCarrier().setEnd(nowPlusDuration);
                    fireSearch();
                    return true;
                }

                DateTime speechStartTime = getSdlService().parseDate(startTimeSpoken);
                // A parsed time must be in the future; past or unparsable times lead to the retry
                // or alert.
                if(speechStartTime != null && speechStartTime.isAfterNow()) {
                    DateTime quarterInitialDate = getSdlService().getDateTimeManager().getStartTime(speechStartTime);
                    DateTime endDate = getSdlService().getDateTimeManager().getEndTime(quarterInitialDate, quarterInitialDate.plusMillis((int) currentDuration));

                    getCarrier().setStart(quarterInitialDate);
                    getCarrier().setEnd(endDate);
                    fireSearch();
                    return true;
                }
            }
            // Reached on unusable recognition, a null parse or a past time.
            handleNoResultsByStartTime();
            return false;
        }
    }

    private class DurationVoiceCallback extends VoiceRecognitionCallback {

        @Override
        public boolean handle(boolean canceled, List<String> choices) {
            if(canceled) {
                log("DurationVoiceCallback :: cancelled");
                showParkingSpaceDetails();
                return false;
            }
            boolean fine = super.handle(canceled, choices);
            if(fine) {
                String durationString = choices.get(0);
                if(!getCurrentLocale().getLanguage().equalsIgnoreCase(Locale.ENGLISH.getLanguage())) {
                    durationString = getSdlService().translateFromDSLToEnglish(durationString);
                }
                // The parsed minutes are added to the current start; a non-positive result fails
                // the isAfter check.
                int minutes = getSdlService().parseDurationMinutes(durationString);
                DateTime endDate = getCarrier().getStart().plusMinutes(minutes);
                if (endDate != null && endDate.isAfter(getCarrier().getStart())) {
                    // Unlike the area and start-time callbacks, the tone is fired only after a
                    // usable duration.
                    getSdlService().fireTone();
                    DateTime endDateQuarter = getSdlService().getDateTimeManager().getEndTime(getCarrier().getStart(), endDate);
                    getCarrier().setEnd(endDateQuarter);
                    fireSearch();
                    return true;
                } else if (endDate != null && endDate.isBefore(getCarrier().getStart())) {
                    // Negative minutes land here; zero minutes is neither before nor after the
                    // start and falls to the next branch.
                    log("DurationVoiceCallback :: end date before start");
                } else {
                    // Also reached when the parsed duration is zero minutes.
                    log("DurationVoiceCallback :: couldn't convert to date time");
                }
            }
            // Every path that does not fire a search ends here, including unusable recognition.
            handleNoResultsByDuration();
            return false;
        }
    }

    //endregion
}
