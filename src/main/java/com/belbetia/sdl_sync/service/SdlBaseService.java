/*
 * Drives an SDL head unit through a SdlProxyALM. It builds RPC requests for screens, alerts,
 * menus, choice sets, interactions, audio capture, vehicle data and file uploads, and stamps each
 * with an ID from one shared correlation counter. Responses are routed to callbacks kept in maps
 * keyed by that ID or in listener lists. A choice interaction takes two round trips: the choice
 * set goes first, and its PerformInteraction waits in waitingForInteraction until
 * onProxyEventReceived sees the set succeed. Shown and spoken text follows the locale chosen with
 * setLanguage, and createAppButtons must run before any screen collects soft buttons.
 */
package com.belbetia.sdl_sync.service;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.annotation.StringRes;
import android.text.Html;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belbetia.google_api.model.Prediction;
import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.BelbetiaApplication;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.Geolocation;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.model.payment.items.CreditCardItem;
import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.model.user.Vehicle;
import com.belbetia.belbetia_app.utils.AppHelper;
import com.belbetia.belbetia_app.utils.DistanceFormatter;
import com.belbetia.belbetia_app.utils.LocaleHelper;
import com.belbetia.belbetia_app.utils.PriceFormatter;
import com.belbetia.belbetia_app.utils.map.MapHelper;
import com.belbetia.belbetia_app.utils.time.TimeUtils;
import com.belbetia.belbetia_service.BaseService;
import com.belbetia.belbetia_service.event.VoiceRecognitionEvent;
import com.belbetia.belbetia_service.geo.GeolocationService;
import com.belbetia.belbetia_service.system.AppSettings;
import com.belbetia.sdl_sync.event.ProxyListenerEvent;
import com.belbetia.sdl_sync.flow.BaseFlow;
import com.belbetia.sdl_sync.model.Command;
import com.belbetia.sdl_sync.utils.SdlListener;
import com.belbetia.sdl_sync.utils.TextDrawable;
import com.smartdevicelink.exception.SdlException;
import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.SdlProxyALM;
import com.smartdevicelink.proxy.TTSChunkFactory;
import com.smartdevicelink.proxy.rpc.AddCommand;
import com.smartdevicelink.proxy.rpc.Alert;
import com.smartdevicelink.proxy.rpc.AlertResponse;
import com.smartdevicelink.proxy.rpc.Choice;
import com.smartdevicelink.proxy.rpc.CreateInteractionChoiceSet;
import com.smartdevicelink.proxy.rpc.CreateInteractionChoiceSetResponse;
import com.smartdevicelink.proxy.rpc.DeleteCommand;
import com.smartdevicelink.proxy.rpc.DeleteInteractionChoiceSet;
import com.smartdevicelink.proxy.rpc.DialNumber;
import com.smartdevicelink.proxy.rpc.DisplayCapabilities;
import com.smartdevicelink.proxy.rpc.GPSData;
import com.smartdevicelink.proxy.rpc.GetVehicleData;
import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.Image;
import com.smartdevicelink.proxy.rpc.ListFiles;
import com.smartdevicelink.proxy.rpc.ListFilesResponse;
import com.smartdevicelink.proxy.rpc.MenuParams;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.PerformAudioPassThru;
import com.smartdevicelink.proxy.rpc.PerformInteraction;
import com.smartdevicelink.proxy.rpc.PerformInteractionResponse;
import com.smartdevicelink.proxy.rpc.PutFile;
import com.smartdevicelink.proxy.rpc.PutFileResponse;
import com.smartdevicelink.proxy.rpc.RegisterAppInterface;
import com.smartdevicelink.proxy.rpc.ScrollableMessage;
import com.smartdevicelink.proxy.rpc.SendLocation;
import com.smartdevicelink.proxy.rpc.SetDisplayLayout;
import com.smartdevicelink.proxy.rpc.Show;
import com.smartdevicelink.proxy.rpc.ShowResponse;
import com.smartdevicelink.proxy.rpc.SoftButton;
import com.smartdevicelink.proxy.rpc.Speak;
import com.smartdevicelink.proxy.rpc.SubscribeVehicleData;
import com.smartdevicelink.proxy.rpc.UnregisterAppInterface;
import com.smartdevicelink.proxy.rpc.VrHelpItem;
import com.smartdevicelink.proxy.rpc.enums.AudioType;
import com.smartdevicelink.proxy.rpc.enums.BitsPerSample;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.FileType;
import com.smartdevicelink.proxy.rpc.enums.ImageType;
import com.smartdevicelink.proxy.rpc.enums.InteractionMode;
import com.smartdevicelink.proxy.rpc.enums.Jingle;
import com.smartdevicelink.proxy.rpc.enums.LayoutMode;
import com.smartdevicelink.proxy.rpc.enums.Result;
import com.smartdevicelink.proxy.rpc.enums.SamplingRate;
import com.smartdevicelink.proxy.rpc.enums.SoftButtonType;
import com.smartdevicelink.proxy.rpc.enums.SystemAction;
import com.smartdevicelink.proxy.rpc.enums.TextAlignment;
import com.smartdevicelink.util.CorrelationIdGenerator;
import com.smartdevicelink.util.DebugTool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.PeriodFormat;
import org.json.JSONException;

/**
 * Base service for communicating with the SDL head unit
 *
 * @see BaseService
 */
public abstract class SdlBaseService extends BaseService implements SdlListener {

    /**
     * Milliseconds until perform audio pass thru operation timeout
     */
    private static final int AUDIO_PASS_THRU_TIMEOUT = 10000;

    /*
    * Maximum number of characters fitting into one list row before cropping*/
    public static final int MAX_ROW_CHARACTERS = 38;

    /**
     * Bounding box params for a village around user's location
     */
    public static final double RADIUS_DEGREES_BY_VILLAGE = 0.01;
    /*SDL.Proxy instance*/
    protected SdlProxyALM proxy;
    /**
     * Correlation ID shared by every PutFile of the latest sendImages batch; it stays 0 until the
     * first batch runs. uploadImage presets it on each PutFile so sendRpcRequest keeps it instead
     * of drawing a fresh one, and onPutFileResponse compares each response against it to decide
     * when to set the app icon.
     */
    private int iconCorrelationId;


    /**
     * Two-way outcome of isBookable. setupBookablePsButtons uses it to choose between the book and
     * navigate buttons, and the fee text methods use it to choose between price details and a
     * not-bookable message.
     */
    public enum ParkingSpaceBookable {BOOKABLE, NOT_BOOKABLE}

    /*Callback for parking spaces listener*/
    public interface ParkingSpacesListCallback {
        /**
         * Called once by onParkingSpacesReceived with the search correlation ID and its results,
         * after which the listener is dropped; the returned flag is not read there.
         */
        boolean handle(Integer correlationId, List<ParkingLocation> parkingSpaces);
    }

    /**
     * One-shot listener for a GetVehicleData reply, registered by requestVehicleData(callback)
     * under the request's correlation ID. onGetVehicleDateResponse removes it after the first
     * matching reply and returns its result.
     */
    public interface GetVehicleDataResponseCallback {
        boolean handle(GetVehicleDataResponse response);

    }

    /*Callback for interactions listener*/
    public interface InteractionCallback {
        /**
         * Receives the response whose correlation ID equals the PerformInteraction ID that the
         * setup method returned. Its return value becomes the result of
         * onPerformInteractionResponse, and the callback is removed afterwards.
         */
        boolean handle(PerformInteractionResponse response);

    }

    /*Callback for performAudioPassThru listener*/
    public interface VoiceRecognitionCallback {
        /**
         * finished is true when the recognition event's state is 5, and results is null when the
         * event reports an error. The callback is removed before it runs, so it sees at most one
         * result per capture.
         */
        boolean handle(boolean finished, List<String> results);
    }

    /*Callback for button listener*/
    public interface ButtonPressCallback {
        /**
         * Every registered callback sees every button press; onButtonPress reports the press as
         * handled when at least one of them returns true.
         */
        boolean handle(OnButtonPress onButtonPress);
    }

    public interface CommandEventCallBack {
        /**
         * Same fan-out as button presses: each callback gets each OnCommand, and onCommand returns
         * true if any callback returns true.
         */
        boolean handle(OnCommand onCommand);
    }

    public interface ShowResponseCallBack {
        /**
         * Called for every ShowResponse by onShowResponse. Callbacks stay registered until removed
         * one by one, since clearListeners leaves this list alone.
         */
        boolean handle(ShowResponse showResponse);
    }

    /**
     * Command sets per flow, each keyed by command ID. createMenuCommands stores or replaces a
     * set, setupCommands sends one as AddCommands, and deleteCommands removes one from the head
     * unit. A flow must be stored here before either of the latter two is called for it.
     */
    private Map<BaseFlow.Flow, Map<Integer, Command>> menuCommands = new HashMap<>();
    /**
     * Flow whose commands were last sent by setupCommands, so the next setupCommands knows what to
     * delete first. It is null when no flow's commands are on the head unit or after that flow's
     * set was replaced.
     */
    private BaseFlow.Flow currentFlowMenu = null;


    /**
     * Scratch list for createInteractionChoiceSet, cleared on each call; the interaction setup
     * methods build their own choice vectors instead.
     */
    protected Vector<Choice> choices = new Vector<>();

    //Localization fields
    private Locale currentLocale = null;
    /**
     * Resources for the locale chosen by setLanguage, or null when the default locale applies.
     * When it is null, the string lookups fall back to the service's own getString.
     */
    private Resources currentResources = null;
    /**
     * Raised by onPerformInteractionResponse on every interaction reply and otherwise changed only
     * through setMenuSource.
     */
    private boolean isMenuSource = false;

    /*List of all image*/
    private HashMap<Integer, HashMap<String, String>> imageList = new HashMap<>();
    /**
     * Soft buttons for the next Show or Alert. Each setup method clears and refills it, so it
     * holds only the last screen's buttons; the entries are the fields built by createAppButtons.
     */
    private Vector<SoftButton> buttons = new Vector<>();

    /* IDs of the created choice sets */
    private Vector<Integer> choiceSetIDSets = new Vector<>();

    //Internal maps for callbacks
    private Map<Integer, InteractionCallback> interactionTable = new HashMap<>();
    /**
     * Audio pass-through callbacks keyed by the PerformAudioPassThru correlation ID. onVoiceResult
     * matches the recognition event's request ID against it and removes the entry before calling
     * it.
     */
    private Map<Integer, VoiceRecognitionCallback> voiceTable = new HashMap<>();
    /**
     * Parking search listeners keyed by search correlation ID. Only the first listener attached
     * for an ID is kept, and onParkingSpacesReceived removes it after one call.
     */
    private Map<Integer, ParkingSpacesListCallback> spacesListeners = new HashMap<>();
    /**
     * Vehicle data listeners keyed by GetVehicleData correlation ID and used once each;
     * removeVehicleDataListener can drop every key mapped to one callback.
     */
    private Map<Integer, GetVehicleDataResponseCallback> vehicleDataResponseListeners = new HashMap<>();
    /**
     * Button listeners in attach order. A null entry is tolerated and purged during the next
     * onButtonPress.
     */
    private List<ButtonPressCallback> buttonPressListeners = new ArrayList<>();
    /**
     * Command listeners; as with button listeners, null entries are skipped and purged while
     * dispatching.
     */
    private List<CommandEventCallBack> commandEventCallBacks = new ArrayList<>();
    /**
     * Show response listeners. clearListeners does not empty this list, so they must be removed
     * individually.
     */
    private List<ShowResponseCallBack> showResponseCallBacks = new ArrayList<>();

    /**
     * Last alert sent through showAlert(Alert). When the head unit rejects that very alert,
     * onProxyEventReceived sends it again after one second. Re-sending clears this field, so the
     * retry happens once.
     */
    private Alert fallbackAlert;

    /* Maps choice set request correlation ID to the interaction waiting for that choice set */
    private Map<Integer, PerformInteraction> waitingForInteraction = new HashMap<>();

    //Display fields
    private List<String> displayTemplates = null;
    /**
     * Last correlation ID handed out; -1 means the counter has not been seeded yet.
     */
    private int correlationId = -1;
    /**
     * Set from the head unit's template list each time setDisplayLayout runs with capabilities
     * available. While capabilities are null it keeps its last value, which is false at start, and
     * no layout request is sent.
     */
    private boolean displayLayoutSupported = false;
    /**
     * Fetched by getSyncProperties; it stays null if that was never called or failed.
     */
    private DisplayCapabilities displayCapabilities = null;


    /**
     * These buttons are null until createAppButtons runs; the setup methods add them to the shared
     * list by reference.
     */
    private SoftButton ListBtn;
    private SoftButton previousBtn;
    private SoftButton nextBtn;
    private SoftButton navigateBtn;
    private SoftButton bookBtn;
    private SoftButton bookingsBtn;
    private SoftButton retryBtn;
    private SoftButton scanQRCodeBtn;

    /**
     * Confirm and cancel serve the booking confirmation alert, while the description and read
     * buttons join the parking space screen.
     */
    private SoftButton confirmBtn;
    private SoftButton cancelBtn;
    private SoftButton descriptionBtn;
    private SoftButton readBtn;
    /**
     * Most recent interaction reply, stored on every response whether or not a callback was
     * waiting for it.
     */
    private PerformInteractionResponse lastPerformInteractionResponse;

    /**
     * Locale change method.
     *
     * @param newLocale
     */
    public void setLanguage(Locale newLocale) {
        currentLocale = newLocale;
        // Compared by reference, so an equal Locale that is a different instance still gets its
        // own Resources. When the default instance itself is passed, currentResources is reset so
        // the app's own resources are read.
        if (currentLocale != Locale.getDefault()) {
            // The current configuration is copied so the new Resources differ from the app's own
            // only in locale; they share the app's assets.
            Configuration configuration = new Configuration(getResources().getConfiguration());
            configuration.locale = currentLocale;
            currentResources = new Resources(getAssets(), null, configuration);
        } else {
            currentResources = null;
        }
        // Logs the chosen locale as a language tag.
        log("setVoiceRecognitionLanguage:%s", LocaleHelper.getLanguageTagByLocale(currentLocale));
    }

    /**
     * Locale change method.
     *
     * @param language
     * @see Locale
     */
    public void setLanguage(String language) {
        // The string is first normalised into a language tag and then turned into a Locale; the
        // Locale overload then builds the matching resources.
        setLanguage(LocaleHelper.getLocaleByLanguageTag(LocaleHelper.transformToLanguageTag(language)));
    }

    /**
     * Returns currently selected locale.
     *
     * @return Selected locale. If nothing is selected returns default locale.
     */
    public Locale getCurrentLocale() {
        // Falls back to the device default until setLanguage has been called, so date, time and
        // duration formatting always have a locale.
        return currentLocale == null ? Locale.getDefault() : currentLocale;
    }

    /**
     * Returns localized string for current locale
     *
     * @param resourceId Application resource id.
     * @return Localized string. If localization isn't not found returns native Android resource string.
     * @see @StringRes
     */
    public String getLocalizedString(@StringRes Integer resourceId) {
        // A null ID short-circuits to null; the Resources overload below returns null the same
        // way.
        if (resourceId == null)
            return null;
        // Lookup order is the chosen locale's resources first, then the app default through
        // getString. When currentResources is null, both steps read the default resources.
        String value = getLocalizedString(currentResources, resourceId);
        if (value == null)
            value = getLocalizedString(null, resourceId);
        return value;
    }

    /**
     * Returns localized string for current locale
     *
     * @param res        Target resources
     * @param resourceId Application resource id.
     * @return Localized string. If localization isn't not found returns native Android resource string.
     * @see @StringRes
     */
    public String getLocalizedString(Resources res, @StringRes Integer resourceId) {
        if (resourceId == null)
            return null;
        // With res null, the service's getString is used, which reads the app's default resources.
        return res != null ? res.getString(resourceId) : getString(resourceId);
    }

    /**
     * Returns string splitted by new lines for current locale
     *
     * @param resourceId Application resource id.
     * @return Localized string splitted by new lines. If localization isn't not found returns native Android resource string.
     * @see @StringRes
     */
    public String[] splitToLocalizedStringArray(@StringRes Integer resourceId) {
        String value = getLocalizedString(resourceId);
        // The pattern splits at each line break and drops a pipe that sits right before it. "Turn
        // left|\nthen right" gives ["Turn left", "then right"], and "a\nb" gives ["a", "b"]; a
        // pipe anywhere else stays in the text. Returns null when the ID is null.
        return value != null ? value.split("\\|?\\n") : null;
    }

    /**
     * Returns string splitted by new lines for current locale
     *
     * @param res        Target resources
     * @param resourceId Application resource id.
     * @return Localized string splitted by new lines. If localization isn't not found returns native Android resource string.
     * @see @StringRes
     */
    public String[] splitToLocalizedStringArray(Resources res, @StringRes Integer resourceId) {
        String value = getLocalizedString(res, resourceId);
        // Same split as the overload above, but on the given resources; null resources read the
        // app's default strings.
        return value != null ? value.split("\\|?\\n") : null;
    }

    /**
     * Returns localized string array for current locale
     *
     * @param resourceId Application resource id.
     * @return Localized string array. If localization isn't not found returns native Android resource string.
     * @see @StringRes
     */
    public String[] getLocalizedStringArray(Integer resourceId) {
        // Same two-step lookup as getLocalizedString: the chosen locale first, the app default
        // second.
        String[] value = getLocalizedStringArray(currentResources, resourceId);
        if (value == null)
            value = getLocalizedStringArray(null, resourceId);
        return value;
    }

    /**
     * Returns localized string array for current locale
     *
     * @param res        Target resources
     * @param resourceId Application resource id.
     * @return Localized string array. If localization isn't not found returns native Android resource string.
     * @see @StringRes
     */
    public String[] getLocalizedStringArray(Resources res, Integer resourceId) {
        if (resourceId == null)
            return null;
        String[] value = null;
        try {
            // Null resources mean the service's own resources.
            value = (res != null ? res : this.getResources()).getStringArray(resourceId);
        } catch (Resources.NotFoundException exc) {
            // When the ID does not resolve to a string array, the resource is read as a single
            // string and split at line breaks. This lets a multi-line string resource stand in for
            // an array.
            value = splitToLocalizedStringArray(res, resourceId);
        }
        return value;
    }

    /**
     * Returns formatted duration with words for current locale
     *
     * @param duration Duration to format
     * @return Formatted string
     */
    public String getFormattedDuration(Duration duration) {
        // Duration.toPeriod keeps only hours, minutes, seconds and millis. So 90 minutes prints as
        // one hour and thirty minutes in words, and two days prints as 48 hours.
        return PeriodFormat.wordBased(getCurrentLocale()).print(duration.toPeriod());
    }

    /**
     * Returns formatted duration with words for current locale
     *
     * @param durationMillis Duration to format
     * @return Formatted string
     */
    public String getFormattedDuration(long durationMillis) {
        // Wraps the milliseconds in a Joda Duration.
        return getFormattedDuration(Duration.millis(durationMillis));
    }

    /**
     * Returns formatted duration with words for current locale
     *
     * @param start Start date and time
     * @param end   End date and time
     * @return Formatted string
     */
    public String getFormattedDuration(DateTime start, DateTime end) {
        // End minus start in milliseconds. If end is before start, the difference is negative and
        // the printed period fields are negative too.
        return getFormattedDuration(end.getMillis() - start.getMillis());
    }

    /**
     * Returns formatted date and time for current locale
     *
     * @param dateTime Date and time
     * @return Formatted string without week-day
     */
    public String getFormattedDateTime(DateTime dateTime) {
        // Joda's short date-time style for the current locale; the pattern comes from that locale,
        // not from the app.
        return org.joda.time.format.DateTimeFormat.shortDateTime().withLocale(getCurrentLocale()).print(dateTime);
    }

    /**
     * Returns formatted date for current locale
     *
     * @param dateTime Date and time
     * @return Formatted string without week-day
     */
    public String getFormattedDate(DateTime dateTime) {
        // Short date style only, with no time of day.
        return org.joda.time.format.DateTimeFormat.shortDate().withLocale(getCurrentLocale()).print(dateTime);
    }

    /**
     * Returns formatted time for current locale
     *
     * @param dateTime Date and time
     * @return Formatted string
     */
    public String getFormattedTime(DateTime dateTime) {
        // Short time style only, with no date.
        return org.joda.time.format.DateTimeFormat.shortTime().withLocale(getCurrentLocale()).print(dateTime);
    }


    /**
     * Registers all app images that are later uploaded to the HU
     */
    @Override
    public void setAppImages() {
        // Each drawable is registered with a one-entry map from its head-unit file name to overlay
        // text. Null text uploads the drawable as is, while non-null text is painted onto it
        // first. The overlay strings are resolved now, so calling this after setLanguage gives
        // them in the chosen language. sendImages uploads nothing until this has run.
        log("setup app images");
        setImageResources(R.drawable.ic_ford_app, getImageDetails("ic_ford_app.png", null));
        setImageResources(R.drawable.ic_ford_placeholder, getImageDetails("ic_ford_placeholder.png", null));
        setImageResources(R.drawable.ic_transparent_pixel, getImageDetails("ic_transparent.png", null));
        setImageResources(R.drawable.sdl_loading, getImageDetails("sdl_loading.png", getLocalizedString(R.string.sdl_loading_message)));
        setImageResources(R.drawable.sdl_splash, getImageDetails("sdl_welcome_screen.png", getLocalizedString(R.string.sdl_welcome_text)));
        setImageResources(R.drawable.ic_ford_speaking, getImageDetails("ic_ford_speaking.png", null));

    }

    /**
     * Requests the list of files stored in the Head Unit; images are uploaded on its response
     */
    @Override
    public void uploadImages() {
        log("upload images");
        // The correlation ID is assigned by sendRpcRequest. With no proxy nothing is sent, and the
        // upload chain never starts.
        sendRpcRequest(new ListFiles());

    }

    /**
     * DIsplay capabilities instance are retrieved here
     */
    @Override
    public void getSyncProperties() {
        log("get display capabilities");

        try {
            // On failure the field keeps its previous value, which setDisplayLayout then sees.
            displayCapabilities = proxy.getDisplayCapabilities();
        } catch (SdlException e) {
            e.printStackTrace();
            DebugTool.logError("Failed to get display capabilities", e);
        }

    }

    /**
     * Sends a SetDisplayLayout only when the head unit reported a template list; the layout name
     * is passed as given and not checked against that list.
     */
    @Override
    public void setDisplayLayout(String layout) {
        log("set Display layout mode");
        if (displayCapabilities != null) {
            displayTemplates = displayCapabilities.getTemplatesAvailable();
            // A null template list turns support off; any non-null list, even an empty one, turns
            // it on.
            displayLayoutSupported = displayTemplates != null ? true : false;
        }
        if (displayLayoutSupported) {//only if there are supported templates we send them to the HU
            SetDisplayLayout displayLayout = new SetDisplayLayout();
            displayLayout.setDisplayLayout(layout);
            sendRpcRequest(displayLayout);
        }
    }

    @Override
    public void subscribeVehicleData() {
        log("request subscribing to vehicle data");
        // Asks for ongoing GPS and speed updates, as opposed to the single reading fetched by
        // requestVehicleData.
        SubscribeVehicleData subscribeVehicleData = new SubscribeVehicleData();
        subscribeVehicleData.setGps(true);
        subscribeVehicleData.setSpeed(true);
        sendRpcRequest(subscribeVehicleData);
    }

    /**
     * Listens for all ProxyEvents fired
     */
    @Subscribe
    public void onProxyListenerEvent(ProxyListenerEvent event) {
        // Events arriving while there is no proxy are dropped before any handler sees them.
        if (proxy == null)
            return;
        onProxyEventReceived(event);
    }

    /**
     * Sends given rpc request to connected SDL
     *
     * @see RPCRequest
     */
    public Integer sendRpcRequest(RPCRequest request) {
        // With no proxy nothing is sent, and null is returned instead of an ID.
        if (proxy == null)
            return null;
        // A correlation ID set in advance is kept. This lets PutFile batches and
        // PerformInteractions be matched under the ID their callers already recorded.
        if (request.getCorrelationID() == null)
            request.setCorrelationID(getCorrelationId());
        log("Sending RPC request :: %s : %s", request.getFunctionName(), request.getCorrelationID());
        try {
            // A send failure is only printed and the ID is still returned, so callers go on to
            // register callbacks for it.
            proxy.sendRPCRequest(request);
        } catch (SdlException e) {
            e.printStackTrace();
        }
        return request.getCorrelationID();
    }

    /**
     * Registers the app interface
     */
    public void registerAppInterface(String appID, String appName) {
        RegisterAppInterface registerInterface = new RegisterAppInterface();
        registerInterface.setAppID(appID);
        registerInterface.setAppName(appName);
        // Registered as a non-media application.
        registerInterface.setIsMediaApplication(false);
        sendRpcRequest(registerInterface);
    }

    /**
     * Unregisters the app interface
     */
    public void unregisterAppInterface() {
        sendRpcRequest(new UnregisterAppInterface());
    }

    /**
     * The first call seeds the counter from CorrelationIdGenerator, and every later call adds one:
     * a seed of 500 yields 500, then 501, then 502. Past Integer.MAX_VALUE the increment wraps to
     * negative values.
     */
    public int getCorrelationId() {
        if (correlationId == -1)
            correlationId = CorrelationIdGenerator.generateId();
        else
            correlationId++;
        return correlationId;
    }

    /**
     * Called from onProxyListenerEvent
     *
     * @see ProxyListenerEvent
     */
    protected void onProxyEventReceived(ProxyListenerEvent event) {

        // Only choice-set and alert responses are acted on here. A subclass that overrides this
        // method needs to call it to keep the interaction and alert-retry behavior.
        switch (event.getType()) {
            case INTERACTION_CHOICE_SET: {
                if (event.getBaseEventType() == ProxyListenerEvent.BaseEventType.RESPONSE) {

                    CreateInteractionChoiceSetResponse response = (CreateInteractionChoiceSetResponse) event.getEventObject();
                    // Only choice sets created by the interaction setup methods have a parked
                    // PerformInteraction under their correlation ID.
                    boolean waiting = waitingForInteraction.containsKey(response.getCorrelationID());
                    if (response.getSuccess() && waiting) {
                        // The choice set now exists on the head unit, so the parked interaction
                        // can be sent. It is then removed so a repeated response cannot send it
                        // twice.
                        sendRpcRequest(waitingForInteraction.get(response.getCorrelationID()));
                        waitingForInteraction.remove(response.getCorrelationID());
                        break;
                    }
                    // A parked interaction whose choice set failed is dropped through
                    // failedToSetChoices, so its callback in interactionTable gets no reply.
                    if (waiting) {
                        //error trying to send the choices
                        failedToSetChoices(response.getCorrelationID());
                        log(" ----------- OH NO! ---------- ");
                        break;
                    } else
                        log(" ----------- Oh no. Something went horrible wrong. ----------- ");
                }
                break;
            }
            case ALERT: {
                if (event.getBaseEventType() == ProxyListenerEvent.BaseEventType.RESPONSE) {
                    AlertResponse response = (AlertResponse) event.getEventObject();
                    // The retry applies only when the response failed, its result code reads
                    // REJECTED, and its correlation ID is that of the alert still held as
                    // fallback.
                    if (response != null && !response.getSuccess() && response.getParameters("resultCode").toString().equalsIgnoreCase("REJECTED") && fallbackAlert != null && response.getCorrelationID().equals((fallbackAlert.getCorrelationID()))) {
                        // The retry runs one second later on a timer.
                        AppHelper.timeout(new Runnable() {
                            @Override
                            public void run() {
                                // Rechecked inside the timer because another showAlert call in the
                                // meantime may have replaced or cleared the fallback.
                                if (fallbackAlert != null) {
                                    log("onProxyEventReceived :: showing fallback alert");
                                    // A fresh ID keeps the retry's response apart from the
                                    // rejected one. showAlert then sees the same instance and
                                    // clears fallbackAlert, so no second retry follows.
                                    fallbackAlert.setCorrelationID(getCorrelationId());
                                    showAlert(fallbackAlert);
                                }
                            }
                        }, 1000);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Called if a failure for setting choices has occurred
     */
    protected void failedToSetChoices(Integer correlationId) {
        // Subclasses can extend this to react to a failed choice set; the base version only
        // forgets the parked interaction.
        log("failedToSetChoices :: %s", correlationId);
        waitingForInteraction.remove(correlationId);
    }

    /**
     * Attaches parking spaces listener
     *
     * @param correlationId Callback search correlation id
     * @param callback      Parking spaces callback. which is fired on receiving after search performed
     */
    public void attachParkingSpacesListener(Integer correlationId, ParkingSpacesListCallback callback) {
        // The first registration per ID wins; a second callback for the same ID is ignored rather
        // than replacing it.
        if (!spacesListeners.containsKey(correlationId))
            spacesListeners.put(correlationId, callback);
    }

    /**
     * Removes parking spaces listener
     *
     * @param correlationId Callback search correlation id
     */
    public void removeParkingSpacesListener(Integer correlationId) {
        if (spacesListeners.containsKey(correlationId))
            spacesListeners.remove(correlationId);
    }

    /**
     * Removes parking spaces listeners
     */
    public void removeAllParkingSpacesListeners() {
        // Drops every pending search listener, so late results are discarded by
        // onParkingSpacesReceived.
        spacesListeners.clear();
    }

    /**
     * Attaches button press listener
     *
     * @param callback Control event listener
     */
    public void attachButtonPressListener(ButtonPressCallback callback) {
        // Duplicates are detected with equals, so the same callback is never notified twice for
        // one press.
        if (!buttonPressListeners.contains(callback))
            buttonPressListeners.add(callback);
    }

    /**
     * Removes button press listener
     *
     * @param callback Control event listener
     */
    public void removeButtonPressListener(ButtonPressCallback callback) {
        if (buttonPressListeners.contains(callback))
            buttonPressListeners.remove(callback);
    }

    /**
     * Duplicate-safe, like the button listener list.
     */
    public void attachOnCommandEventListener(CommandEventCallBack callBack) {
        if (!commandEventCallBacks.contains(callBack))
            commandEventCallBacks.add(callBack);
    }

    public void removeOnCommandEventListener(CommandEventCallBack callBack) {
        if (commandEventCallBacks.contains(callBack))
            commandEventCallBacks.remove(callBack);
    }

    /**
     * Duplicate-safe; the listener stays until removeShowResponseListener is called.
     */
    public void attachShowResponseListener(ShowResponseCallBack callBack) {
        if (!showResponseCallBacks.contains(callBack))
            showResponseCallBacks.add(callBack);
    }

    public void removeShowResponseListener(ShowResponseCallBack callBack) {
        if (showResponseCallBacks.contains(callBack))
            showResponseCallBacks.remove(callBack);
    }

    /**
     * One-shot delivery: the listener for this ID runs once and is removed. Results with no
     * listener are dropped.
     */
    public void onParkingSpacesReceived(Integer correlationId, List<ParkingLocation> parkingLocations) {
        if (spacesListeners.containsKey(correlationId)) {
            spacesListeners.get(correlationId).handle(correlationId, parkingLocations);
            removeParkingSpacesListener(correlationId);
        }
    }


    /**
     * Requests handler to setup details for parking space
     *
     * @param buttonPressCallback Control event listener
     */
    public void setupParkingSpaceDetails(ButtonPressCallback buttonPressCallback,
                                         ShowResponseCallBack showResponseCallBack,
                                         ParkingLocation parkingLocation) {
        // Listeners are attached first so the button presses and show response for the screen sent
        // next reach them; they stay attached afterwards.
        if (!buttonPressListeners.contains(buttonPressCallback))
            attachButtonPressListener(buttonPressCallback);
        if (!showResponseCallBacks.contains(showResponseCallBack))
            attachShowResponseListener(showResponseCallBack);
        // Rebuilds the soft buttons and sends the detail Show.
        showParkingSpaceDetails(parkingLocation);
    }


    /**
     * Requests handler to setup details for booking
     *
     * @param buttonPressCallback Control event listener
     */
    public void setupBookingDetails(ButtonPressCallback buttonPressCallback,
                                    ShowResponseCallBack showResponseCallBack,
                                    OffstreetBooking offstreetBooking) {
        // Attaches the listeners before the booking screen is sent, as for parking space details.
        if (!buttonPressListeners.contains(buttonPressCallback))
            attachButtonPressListener(buttonPressCallback);

        if (!showResponseCallBacks.contains(showResponseCallBack))
            attachShowResponseListener(showResponseCallBack);

        showBookingDetails(offstreetBooking);
    }

    /**
     * Only the button listener is attached, since the confirmation is an alert rather than a Show.
     */
    public void showBookingDecisionConfirmation(ButtonPressCallback buttonPressCallback, ParkingLocation parkingLocation) {
        if (!buttonPressListeners.contains(buttonPressCallback))
            attachButtonPressListener(buttonPressCallback);

        showBookingDecisionConfirmation(parkingLocation);
    }

    /**
     * Attaches the listener that receives the retry button of the permission screen.
     */
    public void requestVehiclePermissions(ButtonPressCallback buttonPressCallback) {
        if (!buttonPressListeners.contains(buttonPressCallback))
            attachButtonPressListener(buttonPressCallback);

        requestEnableVehiclePermissions();
    }

    /**
     * Clears listeners
     */
    public void clearListeners() {
        // Command and show response listeners are not cleared here.
        interactionTable.clear();
        voiceTable.clear();
        spacesListeners.clear();
        buttonPressListeners.clear();
        vehicleDataResponseListeners.clear();
    }

    /**
     * Receives voice recognition result
     *
     * @param event
     */
    public boolean onVoiceResult(VoiceRecognitionEvent event) {
        // State 5 is passed on as the finished flag.
        boolean dialogCloseRequired = event.getState() == 5;
        List<String> recognized = null;
        if (!event.hasError()) {
            // Results are copied so the callback gets its own list; on error the callback gets
            // null instead.
            recognized = new ArrayList<>(event.getResults());
            log("onVoiceResult :: Results %s", recognized.size());
            for (String s : recognized)
                log("onVoiceResult :: Matching = %s", s);
        } else {
            log("onVoiceResult :: %s", "ERROR_NO_MATCH");
        }
        Integer id = event.getRequestId();
        // The callback is removed before it runs, so it can start a new capture and register again
        // without that entry being removed.
        if (id != null && voiceTable.containsKey(id)) {
            log("onVoiceResult :: %s", id);
            VoiceRecognitionCallback callback = voiceTable.get(id);
            voiceTable.remove(id);
            return callback.handle(dialogCloseRequired, recognized);
        }
        // Without a callback, for example after cancelPerformAudioPassThru, the result is ignored
        // and false is returned.
        log("onVoiceResult :: Couldn't find listener for audio %s", id);
        return false;
    }

    /**
     * Inform all ButtonPressListeners about button press
     *
     * @param onButtonPress
     * @return
     */
    public boolean onButtonPress(OnButtonPress onButtonPress) {
        boolean handled = false;
        if (!buttonPressListeners.isEmpty()) {
            boolean nullCleanupRequired = false;
            // Iterating a copy lets callbacks attach or remove listeners during dispatch. Every
            // listener is called, even after one reports the press as handled.
            for (ButtonPressCallback callback : new ArrayList<>(buttonPressListeners)) {
                if (callback == null) {
                    nullCleanupRequired = true;
                    continue;
                }
                if (callback.handle(onButtonPress))
                    handled = true;
            }
            // A null entry, which attach accepts once, is skipped and then purged after the loop.
            if (nullCleanupRequired)
                buttonPressListeners.removeAll(Collections.singleton(null));
        }
        return handled;
    }

    public boolean onCommand(OnCommand onCommand) {
        boolean handled = false;
        if (!commandEventCallBacks.isEmpty()) {
            boolean nullCleanupRequired = false;
            // Same copy-and-purge dispatch as onButtonPress.
            for (CommandEventCallBack callback : new ArrayList<>(commandEventCallBacks)) {
                if (callback == null) {
                    nullCleanupRequired = true;
                    continue;
                }
                if (callback.handle(onCommand))
                    handled = true;
            }

            if (nullCleanupRequired)
                commandEventCallBacks.removeAll(Collections.singleton(null));
        }
        return handled;
    }

    public boolean onShowResponse(ShowResponse showResponse) {
        boolean handled = false;
        // Iterates the live list with no null check. Attaching or removing show listeners from
        // inside a callback can make this loop throw ConcurrentModificationException.
        for (ShowResponseCallBack callback : showResponseCallBacks) {
            if (callback.handle(showResponse))
                handled = true;
        }
        return handled;
    }

    /**
     * Creates Yes/No interaction and registers given callback function
     *
     * @param initialText   Initial text description to be displayed on HUD
     * @param initialPrompt Initial vocal prompt
     * @param manualOnly    Toggles vocal selection support
     * @param callback      Callback function for selection event
     * @see PerformInteraction
     */
    public int setupYesNoInteraction(String initialText, String initialPrompt, boolean manualOnly, InteractionCallback callback) {
        // The callback is keyed by the PerformInteraction's correlation ID, not the choice set's,
        // because that is the ID the interaction reply carries.
        int interactionID = setupYesNoInteraction(initialText, initialPrompt, manualOnly);
        interactionTable.put(interactionID, callback);
        return interactionID;
    }

    /**
     * Generates image details
     *
     * @param imageName Image name on SDL
     * @param message   Loading screen message
     * @return Image details
     */
    public HashMap<String, String> getImageDetails(String imageName, String message) {
        // Always a single entry; sendImages reads only the first entry of each map.
        HashMap<String, String> imageDetails = new HashMap<>();
        imageDetails.put(imageName, message);
        return imageDetails;
    }

    /**
     * Adds image to images list
     *
     * @param resource     Image resource ID
     * @param imageDetails Image details
     */
    public void setImageResources(int resource, HashMap<String, String> imageDetails) {
        // Keyed by drawable ID, so registering the same drawable again replaces its file name and
        // text.
        imageList.put(resource, imageDetails);
    }

    /**
     * Returns all images
     *
     * @return Images resources
     */
    public HashMap<Integer, HashMap<String, String>> getImageResources() {
        // Returns the live map, so changes made by the caller affect the next upload.
        return imageList;
    }

    public void sendImages() throws SdlException {
        // Without a proxy nothing is uploaded, and iconCorrelationId keeps its old value.
        if (proxy == null)
            return;
        log("sendImages from SDL");
        // One ID covers the whole batch, so every PutFile response of the batch carries it.
        iconCorrelationId = getCorrelationId();
        // HashMap order is unspecified, so the upload order of images can vary between runs.
        for (Map.Entry<Integer, HashMap<String, String>> image : imageList.entrySet()) {
            uploadImage(image.getKey(),
                    image.getValue().entrySet().iterator().next().getKey(),
                    image.getValue().entrySet().iterator().next().getValue(),
                    true);

        }

    }

    /**
     * Uploads set image to SDL
     *
     * @param imageId        Drawable resource ID of the image
     * @param imageName      Name of image with extension
     * @param message        Loading screen message
     * @param persistentFile Is file persistent or not
     */

    public void uploadImage(int imageId, String imageName, String message, boolean persistentFile) {
        // The file name sent here is the name later used as the Image value, so screens refer to
        // uploads by that name.
        PutFile putFile = new PutFile();
        putFile.setFileType(FileType.GRAPHIC_PNG);
        putFile.setSdlFileName(imageName);
        // The batch ID is preset here. When called outside sendImages, it reuses the last batch
        // ID, or 0 if no batch has run.
        putFile.setCorrelationID(iconCorrelationId);
        putFile.setPersistentFile(persistentFile);
        putFile.setSystemFile(false);
        // Without overlay text the raw resource bytes are sent. With text, the drawable is
        // decoded, painted on and re-encoded as PNG.
        if (message == null)
            putFile.setBulkData(contentsOfResource(imageId));
        else
            putFile.setBulkData(contentsOfResource(imageId, message));
        sendRpcRequest(putFile);
    }

    /**
     * Transtorm drawable image to byte buffer
     *
     * @param resource Drawable identifier
     * @return Output buffer
     */
    private byte[] contentsOfResource(int resource) {
        InputStream is = null;
        try {
            is = getApplication().getResources().openRawResource(resource);
            // available() only sizes the buffer at the start; the loop copies in 4096-byte chunks
            // until read returns -1.
            ByteArrayOutputStream os = new ByteArrayOutputStream(is.available());
            byte[] buffer = new byte[4096];
            int bytesRead;
            while (((bytesRead = is.read(buffer)) != -1))
                os.write(buffer, 0, bytesRead);

            return os.toByteArray();
        } catch (IOException e) {
            // A read failure returns null, and the PutFile is then sent with null bulk data.
            Log.w("SDL Service", "Can't read icon file", e);
            return null;

        } finally {
            // The stream is closed in every case; a failing close is only printed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private byte[] contentsOfResource(int resource, String message) {
        Bitmap base = BitmapFactory.decodeResource(getResources(), resource);
        // Decoded bitmaps can be immutable and a Canvas needs a mutable one, so the text is drawn
        // on an ARGB_8888 copy.
        Bitmap scratch = base.copy(Bitmap.Config.ARGB_8888, true);
        Canvas c = new Canvas(scratch);
        TextDrawable textDrawable = new TextDrawable(getResources(), message);
        // TextDrawable decides where and how the message is placed.
        textDrawable.draw(c);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        scratch.compress(Bitmap.CompressFormat.PNG, 100, os);
        return os.toByteArray();
    }

    public void setAppIcon(String iconName) {
        log("setup app icon");
        try {
            // Each call gets a fresh correlation ID from the shared counter.
            proxy.setappicon(iconName, getCorrelationId());
        } catch (SdlException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an Image reference; for DYNAMIC the value is the name of a file uploaded with
     * PutFile.
     */
    public Image getImage(String value, ImageType imageType) {
        Image newImage = new Image();
        newImage.setValue(value);
        newImage.setImageType(imageType);
        return newImage;
    }

    /**
     * On list files response from SDL
     * sets the app icon if it is already stored and uploads the images
     *
     * @param response ListFilesResponse instance that represents files interface response from SDL
     * @see ListFilesResponse
     */
    public void onListFilesResponse(ListFilesResponse response) {
        List<String> fileNames = null;
        // A failed listing leaves fileNames null, which skips the early icon but not the upload.
        if (response.getSuccess()) {
            log("onListFilesResponse from SDL :: %s", response.getFilenames());
            fileNames = response.getFilenames();
        }
        if (fileNames != null) {
            // When the icon is already stored it is set right away, before the upload finishes. It
            // is set again when an upload response with the batch ID arrives.
            if (fileNames.contains("ic_ford_app.png")) {
                setAppIcon("ic_ford_app.png");


            }
        }
        try {
            // Images are uploaded whether or not the listing succeeded or already held them.
            sendImages();
        } catch (SdlException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the app icon once the images upload has been answered
     *
     * @param response PutFile response from the HU
     */
    public void onPutFileResponse(PutFileResponse response) {
        log("onPutFileResponse from SDL");
        int id;
        id = response.getCorrelationID();
        // Runs for every response carrying the batch ID, whatever its result, so the icon request
        // can be sent once per uploaded image.
        if (id == iconCorrelationId) {
            setAppIcon("ic_ford_app.png");
        }
    }


    /**
     * Performs welcome message interactively and shows text on HUD
     *
     * @param mainField1 Welcome name
     * @param mainField2 Welcome message
     */
    public void performWelcomeMessage(final String mainField1, final String mainField2) {

        // Sends text only, centered over two main fields; nothing is spoken.
        showText(mainField1, mainField2);

    }


    /**
     * Shows centered text on HUD
     *
     * @param mainField1 Main field line 1
     * @param mainField2 Main field line 2
     */


    private void showText(String mainField1, String mainField2) {
        try {
            // The proxy helper builds and sends the Show with a fresh correlation ID.
            proxy.show(mainField1, mainField2, TextAlignment.CENTERED, getCorrelationId());
        } catch (SdlException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up menu section commands
     */

    public void setupCommands(BaseFlow.Flow menu) {
        // The previous flow's commands are deleted first, so only one flow's commands exist on the
        // head unit at a time.
        if (currentFlowMenu != null) {
            deleteCommands(currentFlowMenu);
        }
        currentFlowMenu = menu;
        // The flow must have been stored by createMenuCommands before this call.
        Map<Integer, Command> commands = menuCommands.get(menu);
        int index = 0;
        for (Command command : commands.values()) {
            MenuParams params = new MenuParams();
            params.setMenuName(command.getName());
            // Positions follow the map's iteration order starting at 0; for example, three
            // commands get positions 0, 1 and 2.
            params.setPosition(index++);
            AddCommand addCommand = new AddCommand();
            addCommand.setCmdID(command.getId());
            addCommand.setMenuParams(params);
            // The command's voice phrases let it be triggered by speech as well as from the menu.
            addCommand.setVrCommands(command.getCommands());
            sendRpcRequest(addCommand);
        }
    }

    public void createMenuCommands(BaseFlow.Flow menu, Map<Integer, Command> commands) {
        // Replacing the set of the flow currently shown deletes its old commands from the head
        // unit and clears currentFlowMenu. The next setupCommands then does not delete again.
        if (currentFlowMenu != null)
            if (currentFlowMenu == menu) {
                deleteCommands(menu);
                currentFlowMenu = null;
            }
        log("createMenuCommands :: %s", menu);
        // Other flows are only stored; nothing is sent until setupCommands selects them.
        menuCommands.put(menu, commands);
    }

    public void deleteCommands(BaseFlow.Flow menu) {
        log("deleteCommands :: %s", menu);
        // Sends one DeleteCommand per stored command of the flow; it changes neither
        // currentFlowMenu nor the stored map.
        Map<Integer, Command> commands = menuCommands.get(menu);
        for (Command command : commands.values())
            deleteCommand(command.getId());
    }

    public void deleteCommand(int commandId) {
        DeleteCommand deleteCommand = new DeleteCommand();
        deleteCommand.setCmdID(commandId);
        sendRpcRequest(deleteCommand);
    }

    /**
     * Returns an empty map when no flow is shown, and otherwise the stored map itself.
     */
    public Map<Integer, Command> getCurrentMenu() {
        Map<Integer, Command> menu = new HashMap<Integer, Command>();
        if (currentFlowMenu != null)
            menu = menuCommands.get(currentFlowMenu);
        return menu;
    }

    public void setupCommonMenuCommands() {
        log("setupCommonMenuCommands");
        // A one-entry map built with an anonymous HashMap subclass. The command carries its
        // display name and the voice phrases from a string array resource.
        Map<Integer, Command> commonMenu = new HashMap<Integer, Command>() {
            {
                put(1017, new Command(1017, getString(R.string.sdl_menu_help), getLocalizedStringArray(R.array.sdl_menu_help_voice)));
            }
        };

        for (Command command : commonMenu.values()) {
            MenuParams params = new MenuParams();
            params.setMenuName(command.getName());
            // The position is the number of flows stored in menuCommands, not a count of commands:
            // with three flows stored, the help command goes to position 3.
            params.setPosition(menuCommands.values().size());
            AddCommand addCommand = new AddCommand();
            addCommand.setCmdID(command.getId());
            addCommand.setMenuParams(params);
            addCommand.setVrCommands(command.getCommands());
            sendRpcRequest(addCommand);
        }
    }

    public void subscribeVehicleButtons() {
        try {
            // Each subscription gets its own ID. An exception on one subscription skips the ones
            // after it and is only logged.
            proxy.subscribeButton(ButtonName.PRESET_1, getCorrelationId());
            proxy.subscribeButton(ButtonName.PRESET_2, getCorrelationId());
            proxy.subscribeButton(ButtonName.PRESET_3, getCorrelationId());
        } catch (SdlException e) {
            log(e);
        }
    }


    public Integer requestVehicleData() {
        GetVehicleData getVehicleData = new GetVehicleData();
        getVehicleData.setGps(true);
        getVehicleData.setSpeed(true);
        // Returns the ID from sendRpcRequest, or null when there is no proxy.
        Integer correlationId = sendRpcRequest(getVehicleData);
        try {
            // Logging only; the request has already been sent.
            log("request vehicle data :: %s", getVehicleData.serializeJSON().toString());
        } catch (JSONException e) {
            log(e);
        }
        return correlationId;
    }

    public Integer requestVehicleData(GetVehicleDataResponseCallback callback) {
        // The listener is stored under the ID of the request just sent, so the reply finds it.
        int correlationId = requestVehicleData();
        vehicleDataResponseListeners.put(correlationId, callback);
        return correlationId;
    }

    public void removeVehicleDataListener(GetVehicleDataResponseCallback callback) {
        // The map is scanned only when the callback is present. A copy is walked so that keys can
        // be removed from the live map inside the loop.
        if (vehicleDataResponseListeners.containsValue(callback)) {
            Map<Integer, GetVehicleDataResponseCallback> tmp = new HashMap<>(vehicleDataResponseListeners);
            for (Integer key : tmp.keySet())
                if (tmp.get(key) == callback) {
                    vehicleDataResponseListeners.remove(key);
                }
        }
    }


    public void setLocationByGpsData(GPSData gpsData) {

        // Vehicle GPS data makes the geolocation service use it as an external provider. A reply
        // without GPS switches back to the device's own location.
        if (gpsData != null) {
            Geolocation geolocation = getLocationByGpsData(gpsData);
            GeolocationService.getInstance().useExternalGpsProvider(true);
            GeolocationService.getInstance().setLocation(geolocation);
        } else {
            GeolocationService.getInstance().useExternalGpsProvider(false);
        }

    }

    public Geolocation getGeolocation() {
        // Returns whatever the provider the geolocation service is using at the moment reports.
        return GeolocationService.getInstance().getCurrentGeolocation();
    }


    public Geolocation getLocationByGpsData(GPSData gpsData) {
        // The conversion is left to Geolocation.from.
        Geolocation geolocation = Geolocation.from(gpsData);
        return geolocation;
    }

    public LatLngBounds getCurrentBounds() {
        // Null when no location is known.
        return getBoundsByLocation(getGeolocation());
    }

    public LatLngBounds getBoundsByLocation(Geolocation location) {
        LatLngBounds bounds = null;
        if (location != null)
            bounds = MapHelper.toBounds(location, RADIUS_DEGREES_BY_VILLAGE);
        return bounds;
    }

    public boolean onGetVehicleDateResponse(GetVehicleDataResponse response) {
        Integer correlationId = response.getCorrelationID();
        // Logging only.
        try {
            log("data vehicle is::%s", response.serializeJSON().toString());
        } catch (JSONException e) {
            log(e);
        }
        log("onGetVehicleDataResponse GPS is::%s", response.getGps());
        // The location is updated for every reply, even when no listener is waiting for it.
        setLocationByGpsData(response.getGps());
        // One-shot: the matching listener runs once and is removed, and its result is returned.
        if (correlationId != null && vehicleDataResponseListeners.containsKey(correlationId)) {
            boolean result = vehicleDataResponseListeners.get(correlationId).handle(response);
            vehicleDataResponseListeners.remove(correlationId);
            return result;
        }
        log("onPerformInteractionResponse :: Couldn't find listener for %s", correlationId);
        if (response.getResultCode().name().equals(Result.DISALLOWED.name())) {

        } else if (response.getResultCode().name().equalsIgnoreCase(Result.USER_DISALLOWED.name())) {

        }
        return false;

    }

    public Geolocation getDeviceLocation() {
        Geolocation location;
        // Reads the device's own fix by briefly disabling the external provider. Afterwards the
        // external provider is as it was before.
        boolean usesExternalGpsProvider = GeolocationService.getInstance().usesExternalGpsProvider();
        GeolocationService.getInstance().useExternalGpsProvider(false);
        // Read while the external provider is off, so this is the device's own position.
        location = GeolocationService.getInstance().getCurrentGeolocation();
        GeolocationService.getInstance().useExternalGpsProvider(usesExternalGpsProvider);
        return location;
    }

    public void sendLocation(OffstreetBooking booking) {
        // A null booking sends nothing.
        if (booking == null)
            return;
        ParkingLocation parkingLocation = booking.getParkingLocation();
        // Coordinates and texts all come from the booking's parking location.
        Double longitude = parkingLocation.getLongitude();
        Double latitude = parkingLocation.getLatitude();
        String name = parkingLocation.getAddressLine1();
        String desc = parkingLocation.getFullAddress();
        String addressLine1 = parkingLocation.getAddressLine1();
        String addressLine2 = parkingLocation.getAddressLine2();
        String city = parkingLocation.getCity();
        // Address lines go in the order first line, second line, city; null values are kept as
        // elements.
        List<String> addressLines = new ArrayList<>();
        addressLines.add(addressLine1);
        addressLines.add(addressLine2);
        addressLines.add(city);
        Image image = new Image();
        image.setImageType(ImageType.DYNAMIC);
        // Uses the uploaded app icon file as the location's image, referenced by name as a dynamic
        // image.
        image.setValue("ic_ford_app.png");
        SendLocation sendLocation = new SendLocation();
        sendLocation.setLongitudeDegrees(longitude);
        sendLocation.setLatitudeDegrees(latitude);
        // The location name is the first address line, and the description is the full address.
        sendLocation.setLocationName(name);
        sendLocation.setLocationDescription(desc);
        sendLocation.setAddressLines(addressLines);
        // Unlike sendParkingSpaceLocation, this request carries the booking's phone number.
        sendLocation.setPhoneNumber(booking.getPhone());
        sendLocation.setLocationImage(image);
        sendRpcRequest(sendLocation);
    }

    public void sendParkingSpaceLocation(ParkingLocation parkingLocation) {
        // Same request as sendLocation, built from a bare parking location and without a phone
        // number; null sends nothing.
        if (parkingLocation == null)
            return;
        Double longitude = parkingLocation.getLongitude();
        Double latitude = parkingLocation.getLatitude();
        String name = parkingLocation.getAddressLine1();
        String desc = parkingLocation.getFullAddress();
        String addressLine1 = parkingLocation.getAddressLine1();
        String addressLine2 = parkingLocation.getAddressLine2();
        String city = parkingLocation.getCity();
        List<String> addressLines = new ArrayList<>();
        addressLines.add(addressLine1);
        addressLines.add(addressLine2);
        addressLines.add(city);
        Image image = new Image();
        image.setImageType(ImageType.DYNAMIC);
        image.setValue("ic_ford_app.png");

        SendLocation sendLocation = new SendLocation();
        sendLocation.setLongitudeDegrees(longitude);
        sendLocation.setLatitudeDegrees(latitude);
        sendLocation.setLocationName(name);
        sendLocation.setLocationDescription(desc);
        sendLocation.setAddressLines(addressLines);
        sendLocation.setLocationImage(image);
        sendRpcRequest(sendLocation);

    }

    public SoftButton buildSoftButton(int id, String text, Image image) {
        SoftButton button = new SoftButton();
        button.setSoftButtonID(id);
        button.setText(text);
        // SBT_BOTH shows text and image together.
        button.setType(SoftButtonType.SBT_BOTH);
        button.setImage(image);
        return button;
    }

    public SoftButton buildSoftButton(int id, String text) {
        SoftButton button = new SoftButton();
        button.setSoftButtonID(id);
        button.setText(text);
        // Text-only button.
        button.setType(SoftButtonType.SBT_TEXT);
        return button;
    }

    public SoftButton buildSoftButton(int id, Image image) {
        SoftButton button = new SoftButton();
        button.setSoftButtonID(id);
        button.setImage(image);
        // Image-only button, as used for the read button.
        button.setType(SoftButtonType.SBT_IMAGE);
        return button;
    }

    public void showAlert(String tts, List<SoftButton> buttons) {

        final String Tts = tts;
        final List<SoftButton> correlationButtons = buttons;
        Alert alert = new Alert();
        alert.setAlertText1(Tts);
        alert.setAlertText2(null);
        // The display duration reuses AUDIO_PASS_THRU_TIMEOUT, 10000 ms.
        alert.setDuration(AUDIO_PASS_THRU_TIMEOUT);
        alert.setSoftButtons(correlationButtons);
        // The spoken text is the same string as the displayed line.
        alert.setTtsChunks(TTSChunkFactory.createSimpleTTSChunks(Tts));

        showAlert(alert);

    }

    /**
     * Shows up to three lines and ignores elements past the third. The speech is the shown lines
     * joined by spaces: {"Booking", "confirmed"} shows two lines and speaks "Booking confirmed".
     * An empty array shows nothing and builds the speech from an empty string.
     */
    public void showAlert(String[] tts, List<SoftButton> softButtons) {
        Alert alert = new Alert();
        String Tts = "";
        if (tts.length >= 1) {
            alert.setAlertText1(tts[0]);
            Tts += tts[0];
        } else
            alert.setAlertText1(null);
        if (tts.length >= 2) {
            alert.setAlertText2(tts[1]);
            Tts += " " + tts[1];
        } else
            alert.setAlertText2(null);
        if (tts.length >= 3) {
            alert.setAlertText3(tts[2]);
            Tts += " " + tts[2];
        } else
            alert.setAlertText3(null);

        // No duration is set here, unlike the single-string overload.
        alert.setSoftButtons(softButtons);
        alert.setTtsChunks(TTSChunkFactory.createSimpleTTSChunks(Tts));
        showAlert(alert);
    }

    public void cancellingAlert(String value) {

        final String Tts = value;
        Alert alert = new Alert();
        alert.setAlertText1(Tts);
        // Shown for 4000 ms with no buttons.
        alert.setDuration(4000);
        alert.setSoftButtons(null);
        alert.setTtsChunks(TTSChunkFactory.createSimpleTTSChunks(null));

        showAlert(alert);

    }

    /**
     * Shows given alert and reference in internal fallback field
     *
     * @param alert Alert instance
     */
    public int showAlert(Alert alert) {
        int correlationID = (int) sendRpcRequest(alert);
        // A new alert becomes the fallback, while sending the instance already held clears it.
        // This limits the REJECTED retry in onProxyEventReceived to one attempt per alert.
        fallbackAlert = (fallbackAlert == alert) ? null : alert;
        return correlationID;
    }

    public void onCallPhoneNumber(String number) {
        // Asks the head unit to dial the given number.
        DialNumber dialNumber = new DialNumber();
        dialNumber.setNumber(number);
        sendRpcRequest(dialNumber);
    }

    public PerformInteractionResponse getLastPerformInteractionResponse() {
        return lastPerformInteractionResponse;
    }

    public void setLastPerformInteractionResponse(PerformInteractionResponse lastPerformInteractionResponse) {
        this.lastPerformInteractionResponse = lastPerformInteractionResponse;
    }

    /**
     * On PerformInteraction event listener
     * Invokes stored callback function
     *
     * @param response PerformInteractionResponse instance that represents PerformInteractions response from SDL
     * @see PerformInteractionResponse
     */
    public boolean onPerformInteractionResponse(PerformInteractionResponse response) {

        // Logging only.
        log("Response: %s (%s), info: %s, code: %s, TextEntry: %s, ChoiceId: %s", response.getFunctionName(), response.getSuccess(), response.getInfo(), response.getResultCode(), response.getManualTextEntry(), response.getChoiceID());
        Integer correlationId = response.getCorrelationID();

        // All choice sets are deleted on every reply, matched or not, so each interaction's set
        // lives only until its answer.
        deleteAlInteractionChoiceSets();
        // Set before the callback runs, so callbacks already see it as true.
        setMenuSource(true);

        // Stored before the callback, so getLastPerformInteractionResponse already returns this
        // reply inside it.
        setLastPerformInteractionResponse(response);

        // One-shot: the callback for this interaction ID runs once and is removed.
        if (correlationId != null && interactionTable.containsKey(correlationId)) {
            boolean result = interactionTable.get(correlationId).handle(response);
            interactionTable.remove(correlationId);
            return result;
        }
        // Without a callback, for example after cancelInteraction, the reply returns false.
        log("onPerformInteractionResponse :: Couldn't find listener for %s", correlationId);
        return false;
    }

    /**
     * Creates interactions and binds given callback function
     *
     * @param initialText   Initial text description to be displayed on HUD
     * @param initialPrompt Initial vocal prompt
     * @param items         Internal representation of selectable items described in HUD
     * @param manualOnly    Toggles vocal selection support
     * @param callback      Callback function for selection event
     * @see PerformInteraction
     */
    public int setupInteraction(String initialText, final String initialPrompt, final List<?> items, final boolean manualOnly, final InteractionCallback callback) {
        // The returned ID belongs to the PerformInteraction, which the reply will carry.
        int interactionID = setupInteraction(initialText, initialPrompt, items, manualOnly);
        interactionTable.put(interactionID, callback);
        return interactionID;
    }

    /**
     * Creates interactions and binds given callback function
     *
     * @param initialText   Initial text description to be displayed on HUD
     * @param initialPrompt Initial vocal prompt
     * @param items         Internal representation of selectable items described in HUD
     * @param vrHelpItems
     * @param manualOnly    Toggles vocal selection support
     * @param callback      Callback function for selection event
     * @see PerformInteraction
     */
    public int setupInteraction(String initialText, final String initialPrompt, final List<?> items, final List<?> vrHelpItems, final boolean manualOnly, final InteractionCallback callback) {
        // Same as above, but the spoken help is taken from a separate list.
        int interactionID = setupInteraction(initialText, initialPrompt, items, vrHelpItems, manualOnly);
        interactionTable.put(interactionID, callback);
        return interactionID;
    }

    /**
     * Cancels interaction request with given interaction ID
     *
     * @param interactionId Target interaction ID
     */
    public boolean cancelInteraction(int interactionId) {
        // Only the callback is forgotten and nothing is sent, so a shown interaction stays on the
        // head unit and its reply later returns false.
        if (interactionTable.containsKey(interactionId)) {
            log("cancelInteraction :: %s", interactionId);
            interactionTable.remove(interactionId);
            return true;
        }
        return false;
    }

    /**
     * Cancels interaction request in which given callback is bound
     *
     * @param callback Target callback function
     */
    public boolean cancelInteraction(InteractionCallback callback) {
        // The map is searched by identity for the first key bound to this callback, and that key
        // is cancelled.
        if (interactionTable.containsValue(callback)) {
            Integer outID = -1;
            for (Integer id : interactionTable.keySet()) {
                if (interactionTable.get(id) == callback) {
                    outID = id;
                    break;
                }
            }
            return cancelInteraction(outID);
        }
        return false;
    }

    /**
     * Sets up InteractionChoiceSets on SDL
     *
     * @param choiceId   Choice and choice set ID
     * @param choiceText Choice menu name
     * @param items      Internal representation of selectable items described in HUD
     * @see Choice
     */

    public void createInteractionChoiceSet(int choiceId, String choiceText, final List<?> items) {
        // Creates a collection of voice recognition commands

        Vector<String> voiceCommands = new Vector<>(items.size());
        for (Object object : items) {
            log("createInteractionChoiceSet object :: %s", object);
            // Each item's toString becomes one voice phrase; null items stay as null entries.
            voiceCommands.add(object != null ? object.toString() : null);
        }

        Choice choice = new Choice();
        choice.setChoiceID(choiceId);
        choice.setMenuName(choiceText);
        // All items become voice phrases of one single choice.
        choice.setVrCommands(voiceCommands);
        // choices is reset on each call, so each call sends only this call's choice, under this
        // call's choiceId as set ID.
        choices.clear();
        choices.add(choice);

        try {
            // Sent through the proxy directly, so no interaction is parked. The set ID is not
            // recorded in choiceSetIDSets, so deleteAlInteractionChoiceSets does not remove it.
            proxy.createInteractionChoiceSet(choices, choiceId, getCorrelationId());
        } catch (SdlException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws three IDs in a row. With the counter at 100, the choice set ID is 100, the create
     * request's ID is 101, and the PerformInteraction's ID is 102, which is returned. The
     * interaction is parked under 101 and sent once the create succeeds.
     */
    public int setupInteraction(String initialText, final String initialPrompt, final List<?> items, final boolean manualOnly) {
        // Old sets are deleted first, so once the new ID is added the interaction lists only this
        // set.
        deleteAlInteractionChoiceSets();
        CreateInteractionChoiceSet choiceSet = new CreateInteractionChoiceSet();
        int choiceId = getCorrelationId();
        choiceSet.setInteractionChoiceSetID(choiceId);
        // Creates a collection of voice recognition commands
        choiceSet.setChoiceSet(createChoices(items));
        // The create request needs its own ID, since that is the key the parked interaction is
        // stored under.
        choiceSet.setCorrelationID(getCorrelationId());
        // Recorded so that the next setup or the interaction reply deletes this set from the head
        // unit.
        choiceSetIDSets.add(choiceId);
        // The interaction takes the third ID and lists the recorded set IDs as they stand at this
        // moment.
        PerformInteraction interaction = setupInteraction(initialText, initialPrompt, getChoiceSetIDSets(), createHelpItems(items), manualOnly);

        // Parked before the create request is sent, so even a quick response finds it.
        waitingForInteraction.put(choiceSet.getCorrelationID(), interaction);
        sendRpcRequest(choiceSet);
        try {
            log("setupInteraction :: %s", choiceSet.serializeJSON().toString());
        } catch (JSONException e) {
            log(e);
        }
        // Callers key their callbacks on this ID.
        return interaction.getCorrelationID();
    }

    /**
     * Yes is choice 0, shown as "1. <yes>" and selected by saying "1" or the yes word. No is
     * choice 1, shown as "2. <no>" and selected by "2" or the no word. Help items use positions 1
     * and 2. Otherwise it follows the same three-ID sequence as setupInteraction.
     */
    public int setupYesNoInteraction(String initialText, String initialPrompt, boolean manualOnly) {
        deleteAlInteractionChoiceSets();
        CreateInteractionChoiceSet choiceSet = new CreateInteractionChoiceSet();
        int choiceId = getCorrelationId();
        choiceSet.setInteractionChoiceSetID(choiceId);
        // Creates a collection of voice recognition commands
        Vector<Choice> choices = new Vector<>();
        List<VrHelpItem> vrHelp = new ArrayList<>();
        // The voice string doubles as display text, so the spoken word and the shown label match.
        String name = getLocalizedString(R.string.sdl_confirmation_item_yes_voice);
        String text = String.format("%s. %s", 1, name);
        choices.add(createChoice(0, text, null, null, new String[]{"1", name}));
        vrHelp.add(createVrHelp(1, text));
        name = getLocalizedString(R.string.sdl_confirmation_item_no_voice);
        text = String.format("%s. %s", 2, name);
        choices.add(createChoice(1, text, null, null, new String[]{"2", name}));
        vrHelp.add(createVrHelp(2, text));
        choiceSet.setChoiceSet(choices);
        choiceSet.setCorrelationID(getCorrelationId());
        choiceSetIDSets.add(choiceId);
        // Same parked sequence as setupInteraction: the interaction waits for the create response.
        PerformInteraction interaction = setupInteraction(initialText, initialPrompt, getChoiceSetIDSets(), vrHelp, manualOnly);
        waitingForInteraction.put(choiceSet.getCorrelationID(), interaction);
        sendRpcRequest(choiceSet);
        try {
            log("Setup Interaction :: %s", choiceSet.serializeJSON().toString());
        } catch (JSONException e) {
            log(e);
        }

        return interaction.getCorrelationID();
    }

    /**
     * Creates interactions
     *
     * @param initialTextId   Id of initial text description to be displayed on HUD
     * @param initialPromptId Id of initial vocal prompt
     * @param items           Internal representation of selectable items described in HUD
     * @param manualOnly      Toggles vocal selection support
     * @see PerformInteraction
     */
    public int setupInteraction(@StringRes Integer initialTextId, final @StringRes Integer initialPromptId, final List<?> items, final boolean manualOnly) {
        // IDs are resolved in the chosen locale; a null ID gives null text.
        return setupInteraction(getLocalizedString(initialTextId), getLocalizedString(initialPromptId), items, manualOnly);
    }

    /**
     * Like the four-argument version, but the spoken help is built from vrHelpItems, so what is
     * read out can differ from the choices shown.
     */
    public int setupInteraction(String initialText, final String initialPrompt, final List<?> items, final List<?> vrHelpItems, final boolean manualOnly) {
        deleteAlInteractionChoiceSets();
        CreateInteractionChoiceSet choiceSet = new CreateInteractionChoiceSet();
        int choiceId = getCorrelationId();
        choiceSet.setInteractionChoiceSetID(choiceId);
        // Creates a collection of voice recognition commands
        choiceSet.setChoiceSet(createChoices(items));
        choiceSet.setCorrelationID(getCorrelationId());
        choiceSetIDSets.add(choiceId);
        // Help texts come from vrHelpItems and choices from items; each list is numbered
        // independently from 1.
        PerformInteraction interaction = setupInteraction(initialText, initialPrompt, getChoiceSetIDSets(), createHelpItems(vrHelpItems), manualOnly);

        // Parked under the create request's ID before sending.
        waitingForInteraction.put(choiceSet.getCorrelationID(), interaction);
        sendRpcRequest(choiceSet);
        try {
            log("Setup Interaction :: %s", choiceSet.serializeJSON().toString());
        } catch (JSONException e) {
            log(e);
        }
        return interaction.getCorrelationID();
    }

    /**
     * Creates interactions
     *
     * @param initialTextId     Id of initial text description to be displayed on HUD
     * @param initialPromptId      Id of initial vocal prompt
     * @param items             Internal representation of selectable items described in HUD
     * @param manualOnly        Toggles vocal selection support
     * @param vrHelpItems  Ids of options to be as spoken
     * @see PerformInteraction
     */

    public int setupInteraction(@StringRes Integer initialTextId, @StringRes Integer initialPromptId, final List<?> items, final boolean manualOnly, final List<?> vrHelpItems) {
        // The argument order differs from the String overload: manualOnly comes before vrHelpItems
        // here.
        return setupInteraction(getLocalizedString(initialTextId), getLocalizedString(initialPromptId), items, vrHelpItems, manualOnly);
    }


    /**
     * Returns new instance of Choice
     *
     * @param choiceId  Choice unique id
     * @param menuName  Menu item line 1
     * @param menuName2 Menu item line 2
     * @param menuName3 Menu item line 3
     * @param voicName  Menu item voice command array
     * @return Choice instance
     */

    public Choice createChoice(Integer choiceId, String menuName, String menuName2, String menuName3, String... voicName) {
        // The voice phrases are all the trailing arguments, in order.
        Choice choice = new Choice();
        choice.setChoiceID(choiceId);
        choice.setMenuName(menuName);
        choice.setSecondaryText(menuName2);
        choice.setTertiaryText(menuName3);
        // Arrays.asList gives a fixed-size list backed by the varargs array.
        choice.setVrCommands(Arrays.asList(voicName));
        return choice;
    }


    /**
     * Returns new instance of VrHelpItem
     *
     * @param position Position of option item
     * @param text     Voice command description
     * @return VrHelpItem instance
     */
    public VrHelpItem createVrHelp(int position, String text) {
        VrHelpItem item = new VrHelpItem();
        item.setPosition(position);
        item.setText(text);
        return item;
    }

    /**
     * Creates VrHelpItems for given object list
     *
     * @param items List of target items
     * @return List of VrHelpItem
     * @see VrHelpItem
     */
    public List<VrHelpItem> createHelpItems(List<?> items) {
        List<VrHelpItem> vrHelpItems = new ArrayList<>();
        // The counter moves inside the call, so positions and labels are 1-based: items [A, B]
        // give (1, "1. A") and (2, "2. B"), each built from the item's voice text.
        for (int i = 0; i < items.size(); ) {
            String voice = getVrText(items.get(i), true);
            vrHelpItems.add(createVrHelp(++i, String.format("%s. %s", i, voice)));
        }
        return vrHelpItems;
    }

    /**
     * Returns new instance of Choice set
     *
     * @param items List of target items
     * @return Choice set instance
     */
    public Vector<Choice> createChoices(List<?> items) {
        Vector<Choice> choices = new Vector<>();
        for (int i = 0; i < items.size(); ) {
            // The primary line comes from item i before the counter moves.
            String title = getManualText(items.get(i), ListSelectionOption.PRIMARY);
            String MenuName = String.format("%s. %s", ++i, title);
            // After the increment, i - 1 is the item's index. For the first item, the choice ID is
            // 0, the label is "1. <primary>", the voice command is "1", and the second and third
            // lines come from the same item. Choice IDs are 0-based, while labels and voice
            // numbers are 1-based.
            choices.add(createChoice(i - 1, MenuName, getManualText(items.get(i - 1), ListSelectionOption.SECONDARY), getManualText(items.get(i - 1), ListSelectionOption.TERTIARY), String.valueOf(i)));
        }
        return choices;
    }

    /**
     * Removes all current ChoiceSet IDs
     *
     * @see Choice
     */

    public void deleteAlInteractionChoiceSets() {
        // Loop through each old interaction ID and delete it
        for (Integer i : new Vector<>(choiceSetIDSets)) {
            // A copy is walked so the list can be cleared right after; each delete is sent without
            // waiting for its reply.
            deleteInteractionChoiceSet(i);
        }
        // Cleared while the deletes are still pending, so the next interaction lists only its own
        // set.
        choiceSetIDSets.clear();
    }

    public void deleteInteractionChoiceSet(Integer ChoiceID) {
        DeleteInteractionChoiceSet delete = new DeleteInteractionChoiceSet();
        delete.setInteractionChoiceSetID(ChoiceID);
        // The delete request gets its own correlation ID, which is only logged.
        Integer correlation = sendRpcRequest(delete);
        log("deleteInteractionChoiceSet :: coiceId: %s : correlationId: %s", ChoiceID, correlation);
    }

    /**
     * Returns new instance of PerformInteraction scene request
     *
     * @param initialText        Initial text description to be displayed on HUD
     * @param initialPrompt      Initial vocal prompt
     * @param interactionChoices Internal representation of selectable items described in HUD
     * @param vrHelp             Voice commands help list
     * @param manualOnly         Toggles vocal selection support
     * @return Custom menu entry
     * @see PerformInteraction
     * @see VrHelpItem
     */

    public PerformInteraction setupInteraction(String initialText, String initialPrompt, Vector<Integer> interactionChoices, List<VrHelpItem> vrHelp, boolean manualOnly) {
        // The interaction times out after 60000 ms and uses the list-only layout.
        PerformInteraction performInteraction = new PerformInteraction();
        performInteraction.setInitialText(initialText);
        // The initial prompt is spoken as a single text chunk.
        performInteraction.setInitialPrompt(TTSChunkFactory.createSimpleTTSChunks(initialPrompt));
        // A copy is stored, since getChoiceSetIDSets returns the live vector.
        performInteraction.setInteractionChoiceSetIDList(new Vector<>(interactionChoices));
        performInteraction.setVrHelp(vrHelp);
        performInteraction.setTimeout(60000);
        performInteraction.setInteractionLayout(LayoutMode.LIST_ONLY);
        // This is the ID the setup methods return and that callbacks are keyed on.
        performInteraction.setCorrelationID(getCorrelationId());
        // Manual-only turns off voice selection; otherwise both voice and touch selection work.
        if (manualOnly)
            performInteraction.setInteractionMode(InteractionMode.MANUAL_ONLY);
        else
            performInteraction.setInteractionMode(InteractionMode.BOTH);
        return performInteraction;
    }

    public void setMenuSource(boolean menuSource) {
        isMenuSource = menuSource;
    }

    public boolean isMenuSource() {
        return isMenuSource;
    }

    /**
     * Returns the live vector, which the setup and delete methods change.
     */
    public Vector<Integer> getChoiceSetIDSets() {
        return choiceSetIDSets;
    }

    /**
     * Returns current state options selection list
     *
     * @return Options
     */
    public List<String> getYesNoSelection() {
        // Display strings, separate from the voice strings used in setupYesNoInteraction.
        List<String> options = new ArrayList<>();
        options.add(getLocalizedString(R.string.sdl_confirmation_item_yes));
        options.add(getLocalizedString(R.string.sdl_confirmation_item_no));
        return options;
    }

    private String getManualText(Object object, ListSelectionOption option) {
        // Only parking locations and bookings supply second and third lines. Every other type
        // gives only a primary line and returns null for SECONDARY and TERTIARY.
        if (object instanceof ParkingLocation) {
            return getListSelectionEntry((ParkingLocation) object, option);
        } else if (object instanceof OffstreetBooking) {
            return getListSelectionEntry((OffstreetBooking) object, option);
        } else if (object instanceof Prediction) {
            if (option == ListSelectionOption.PRIMARY) {
                return ((Prediction) object).getDescription();
            } else
                return null;
        } else if (object instanceof Vehicle) {
            if (option == ListSelectionOption.PRIMARY) {
                return ((Vehicle) object).getLicensePlate();
            } else
                return null;
        } else if (object instanceof Phone) {
            if (option == ListSelectionOption.PRIMARY) {
                return ((Phone) object).getPhoneNumber();
            } else
                return null;
        } else if (object instanceof CreditCardItem) {
            if (option == ListSelectionOption.PRIMARY) {
                // Card items are shown by their toString.
                return object.toString();
            } else
                return null;
        } else {
            // Any other type falls back to toString for the primary line.
            if (option == ListSelectionOption.PRIMARY)
                return object.toString();
            else
                return null;
        }
    }

    private String getVrText(Object object, boolean forVoice) {
        // Voice help text per type. Only parking locations and bookings use the forVoice flag;
        // other types give the same text as their primary line.
        if (object instanceof ParkingLocation) {
            ParkingLocation parkingLocation = (ParkingLocation) object;
            return getListSelectionEntry(forVoice, parkingLocation);
        } else if (object instanceof OffstreetBooking) {
            OffstreetBooking booking = (OffstreetBooking) object;
            return getListSelectionEntry(forVoice, booking);
        } else if (object instanceof Prediction) {
            return ((Prediction) object).getDescription();
        } else if (object instanceof Vehicle) {
            return ((Vehicle) object).getLicensePlate();
        } else if (object instanceof Phone) {
            return ((Phone) object).getPhoneNumber();
        } else if (object instanceof CreditCardItem) {
            return object.toString();
        } else {
            return object.toString();
        }
    }

    private String getListSelectionEntry(boolean forVoice, OffstreetBooking booking) {
        // The details are " - date, time" of the booking's local start, in the current locale's
        // short styles.
        String details = String.format(getCurrentLocale(), " - %s, %s",
                getFormattedDate(booking.getLocalStartDateTime()),
                getFormattedTime(booking.getLocalStartDateTime()));
        // The voice form is cropped to fit one list row; the other form is the full first address
        // line followed by the details.
        return forVoice ? getCroppedAddressEntry(booking.getParkingLocation(), details) :
                String.format(getCurrentLocale(), "%s%s", booking.getParkingLocation().getAddressLine1(),
                        details);
    }

    private String getListSelectionEntry(boolean forVoice, ParkingLocation location) {
        // The details are " - distance - fee", or " - distance " with a trailing space when no fee
        // is known. With distance "300 m" and fee "2.00", that gives " - 300 m - 2.00".
        String details = String.format(getCurrentLocale(), " - %s %s",
                DistanceFormatter.print(location.getDistance()),
                PriceFormatter.printTotalFeeForManualList(location) == null ? "" :
                        "- " + PriceFormatter.printTotalFeeForManualList(location));
        return forVoice ? getCroppedAddressEntry(location, details) :
                String.format(getCurrentLocale(), "%s%s", location.getAddressLine1(), details);
    }

    private String getListSelectionEntry(ParkingLocation parkingLocation, ListSelectionOption option) {
        String selectName = "";
        switch (option) {
            case PRIMARY:
                // The primary line is the full address.
                selectName = parkingLocation.getFullAddress();
                break;
            case SECONDARY:
                // Uses currentLocale, which is null until setLanguage runs; String.format then
                // applies no locale-specific formatting. The format resource receives start date,
                // start time, duration and distance, in that order.
                selectName = String.format(currentLocale,
                        getLocalizedString(R.string.sdl_ps_detail_date_time),
                        TimeUtils.formatDateTimeToString(parkingLocation.getStartDateTime(), getCurrentLocale()),
                        parkingLocation.getStartDateTime().toString(org.joda.time.format.DateTimeFormat.shortTime().withLocale(getCurrentLocale())),
                        TimeUtils.formatDuration(getApplicationContext(),
                                parkingLocation.getEndDateTime().getMillis() -
                                        parkingLocation.getStartDateTime().getMillis()),
                        DistanceFormatter.print(parkingLocation.getDistance()));
                break;
            case TERTIARY:
                // The third line puts fee and distance on two lines, separated by an HTML break.
                selectName = String.format(currentLocale, "%s<br />%s",
                        PriceFormatter.printTotalFeeForManualList(parkingLocation),
                        DistanceFormatter.print(parkingLocation.getDistance()));
                break;
        }
        return selectName;
    }

    private String getListSelectionEntry(OffstreetBooking offstreetBooking, ListSelectionOption option) {
        String selectEntry = "";
        switch (option) {
            case PRIMARY:
                selectEntry = offstreetBooking.getParkingLocation().getFullAddress();
                break;
            case SECONDARY:
                // The format differs for past bookings, as chosen by
                // getBookingDateTimeStringFormat; it receives start date, start time and duration.
                selectEntry = String.format(getBookingDateTimeStringFormat(offstreetBooking),
                        TimeUtils.formatDateTimeToString(offstreetBooking.getBelbetiaStartDateTime(), getCurrentLocale()),
                        offstreetBooking.getBelbetiaStartDateTime().toString(org.joda.time.format.DateTimeFormat.shortTime().withLocale(getCurrentLocale())),
                        TimeUtils.formatDuration(getApplicationContext(),
                                offstreetBooking.getLocalEndDateTime().getMillis() -
                                        offstreetBooking.getBelbetiaStartDateTime().getMillis()));
                break;
            case TERTIARY:
                // The third line is the booking's price info.
                selectEntry = PriceFormatter.getBookingPriceInfo(BelbetiaApplication.getContext(), offstreetBooking);
                break;
        }
        return selectEntry;
    }

    private String getCroppedAddressEntry(ParkingLocation parkingLocation, String details) {
        String croppingLabel = "… ";
        // The size adds 3 to the address and details. The address is kept whole while that total
        // stays within MAX_ROW_CHARACTERS, which is 38.
        int effectiveSize = parkingLocation.getAddressLine1().length() + 3 + details.length();
        String entryString = String.format(getCurrentLocale(), "%s%s",
                parkingLocation.getAddressLine1(), details);
        // Over the limit, the street is cut by the overflow plus the label's two characters,
        // followed by "… ", a space, the street number and the details. An effective size of 43
        // gives an overflow of 5, so a 16-character street keeps 9 characters. Math.max stops at
        // an empty street when the overflow exceeds the street's length.
        if (effectiveSize > MAX_ROW_CHARACTERS)
            entryString = String.format(getCurrentLocale(), "%s%s %s%s",
                    parkingLocation.getStreet().substring(0, Math.max(0,
                            parkingLocation.getStreet().length() - (effectiveSize - MAX_ROW_CHARACTERS) - croppingLabel.length())),
                    croppingLabel,
                    parkingLocation.getStreetNumber(),
                    details);
        return entryString;
    }

    private String getBookingDateTimeStringFormat(OffstreetBooking offstreetBooking) {
        String format = "";
        // Past-active bookings get their own date and time wording; all others, including ongoing
        // ones, use the normal wording.
        if (offstreetBooking.isPassedActive()) {
            format = getLocalizedString(R.string.sdl_past_booking_detail_date_time);
        } else {
            format = getLocalizedString(R.string.sdl_booking_detail_date_time);
        }
        return format;
    }

    /**
     * Performs voice recognization and assigns given callback
     *
     * @param initPrompt    Initial prompt
     * @param displayText1  Menu item line 1
     * @param displayText2  Menu item line 2
     * @param callback      Voice command event listener
     */

    public int performAudioPassThru(String initPrompt, String displayText1, String displayText2, VoiceRecognitionCallback callback) {
        // The callback is keyed by the capture's correlation ID; onVoiceResult finds it through
        // the recognition event's request ID.
        int correlationId = performAudioPassThru(initPrompt, displayText1, displayText2);
        voiceTable.put(correlationId, callback);
        return correlationId;
    }

    /**
     * Performs audio pass thru voice recognization and assigns given callback
     *
     * @param prompt    Initial prompt
     * @param displayOn Menu item line 1, Menu item line 2
     * @param callback  Voice command event listener
     */

    public int performAudioPassThru(String prompt, String[] displayOn, VoiceRecognitionCallback callback) {
        // Same as the three-string overload, but with the display lines given as an array.
        int correlationId = performAudioPassThru(prompt, displayOn);
        voiceTable.put(correlationId, callback);
        return correlationId;

    }

    /**
     * Performs audio pass thru voice recognization
     *
     * @param initialPrompt Initial prompt
     * @param displayText   Menu item line 1, Menu item line 2
     */
    public int performAudioPassThru(String initialPrompt, String[] displayText) {
        // Drawn before the request is built, so the ID is returned and can be registered even when
        // building or sending throws.
        int correlationId = getCorrelationId();

        try {
            PerformAudioPassThru performAudioPassThru = new PerformAudioPassThru(); // Creation of the interaction
            performAudioPassThru.setCorrelationID(correlationId);
            // Line breaks, with or without a pipe before them, become spaces so the prompt is
            // spoken as one sentence; this matches the splitting used for display strings.
            performAudioPassThru.setInitialPrompt(TTSChunkFactory.createSimpleTTSChunks(initialPrompt.replaceAll("\\|?\\n", " ")));
            // At most two display lines are sent; extra elements are ignored, and missing ones are
            // sent as null.
            if (displayText.length >= 1) {
                performAudioPassThru.setAudioPassThruDisplayText1(displayText[0]);
            } else
                performAudioPassThru.setAudioPassThruDisplayText1(null);
            if (displayText.length >= 2) {
                performAudioPassThru.setAudioPassThruDisplayText2(displayText[1]);
            } else
                performAudioPassThru.setAudioPassThruDisplayText2(null);
            // Audio is captured as 16 kHz, 16-bit PCM for at most AUDIO_PASS_THRU_TIMEOUT, 10000
            // ms, with other head-unit audio muted meanwhile.
            performAudioPassThru.setSamplingRate(SamplingRate._16KHZ);
            performAudioPassThru.setMaxDuration(AUDIO_PASS_THRU_TIMEOUT);
            performAudioPassThru.setBitsPerSample(BitsPerSample._16_BIT);
            performAudioPassThru.setAudioType(AudioType.PCM);
            performAudioPassThru.setMuteAudio(true);
            sendRpcRequest(performAudioPassThru);
        } catch (Exception e) {
            // Any exception, including one caused by a null prompt, is only logged.
            log(e);
        }
        log("performAudioPassThru :: %s", correlationId);
        return correlationId;
    }

    /**
     * Performs audio pass thru voice recognization
     *
     * @param initialPrompt Initial prompt
     * @param displayText1  Text to display 1
     * @param displayText2  Text to display 2
     */
    public int performAudioPassThru(String initialPrompt, String displayText1, String displayText2) {
        return performAudioPassThru(initialPrompt, new String[]{displayText1, displayText2});
    }

    /**
     * Cancels audio pass thru voice recognization
     *
     * @param correlationId Related correlation ID
     */
    public boolean cancelPerformAudioPassThru(int correlationId) {
        // Only the callback is dropped; the capture itself continues, and onVoiceResult ignores
        // its result.
        if (voiceTable.containsKey(correlationId)) {
            log("cancelPerformAudioPassThru :: %s", correlationId);
            voiceTable.remove(correlationId);
            return true;
        }
        return false;
    }

    /**
     * Cancels audio pass thru voice recognization
     *
     * @param callback Target callback function
     */
    public boolean cancelPerformAudioPassThru(VoiceRecognitionCallback callback) {
        // Searches by identity for the first ID bound to the callback and cancels that one.
        if (voiceTable.containsValue(callback)) {
            Integer outID = -1;
            for (Integer id : voiceTable.keySet()) {
                if (voiceTable.get(id) == callback) {
                    outID = id;
                    break;
                }
            }
            return cancelPerformAudioPassThru(outID);
        }
        return false;
    }

    /**
     * Performs voice synthezation
     *
     * @param message     Target string
     */
    public void speak(String message) {
        // Each call draws a fresh correlation ID.
        speak(message, getCorrelationId());

    }

    public void speak(String message, boolean sync) {
        speak(message, getCorrelationId(), sync);
    }

    public void speak(String message, Integer correlationId) {
        speak(message, correlationId, false);
    }

    /**
     * With sync set, the calling thread sleeps 100 ms per character after sending; a 30-character
     * message blocks for 3000 ms. Failures, including a missing proxy, are only logged.
     */
    public void speak(String message, Integer correlationId, boolean sync) {
        try {
            proxy.speak(message, correlationId);
            if (sync)
                Thread.sleep(100 * message.length());
        } catch (Exception exc) {
            log(exc);
        }
    }

    /**
     * Performs voice synthezation
     *
     * @param resourceId    Target string id
     */
    public void speak(@StringRes Integer resourceId) {
        // getLocalizedString uses the locale chosen with setLanguage.
        speak(getLocalizedString(resourceId));
    }

    /**
     * Resolves the text through getString, from the app's default resources.
     */
    public void speak(@StringRes Integer resourceId, boolean sync) {
        speak(getString(resourceId), sync);
    }

    /**
     * Performs voice synthezation
     *
     * @param resourceId    Target string id
     * @param correlationId Correlation ID because speak returns a response
     */
    public void speak(@StringRes Integer resourceId, Integer correlationId) {
        // Resolves the text through getString; the caller supplies the correlation ID that the
        // Speak response will carry.
        speak(getString(resourceId), correlationId);
    }

    /**
     * Resolves the text through getString, then speaks it with optional blocking.
     */
    public void speak(@StringRes Integer resourceId, Integer correlationId, boolean sync) {
        speak(getString(resourceId), correlationId, sync);
    }


    /**
     * Performs main menu tone
     */
    public void fireTone() {
        Speak speakReq = new Speak();
        // Plays the head unit's prerecorded positive jingle instead of spoken text.
        speakReq.setTtsChunks(TTSChunkFactory.createPrerecordedTTSChunks(Jingle.POSITIVE.toString()));
        sendRpcRequest(speakReq);

    }

    /**
     * Display scrollable message on HUD
     *
     * @param string Target text to be displayed
     * @param buttons     Custom buttons
     * @see ScrollableMessage
     */
    public void displayScrollableText(String string, Vector<SoftButton> buttons) {
        // Markup is stripped first. When the plain text is over 500 characters it is cut to
        // 497 and "..." appended, 500 characters in total.
        final String plainText = Html.fromHtml(string).toString();
        final String Tts = plainText.length() > 500 ? plainText.substring(0, 497) + "..." : plainText;
        ScrollableMessage scrollableMessage = new ScrollableMessage();
        scrollableMessage.setScrollableMessageBody(Tts);
        // The buttons go with the message; the text is not spoken.
        scrollableMessage.setSoftButtons(buttons);
        sendRpcRequest(scrollableMessage);
        try {
            log("display scrollable message :: %s", scrollableMessage.serializeJSON().toString());
        } catch (JSONException e) {
            log(e);
        }

    }


    /**
     * Sets up vehicle default screen
     */
    public void setupBaseDisplay() {
        // The layout request is sent only when templates are supported, but the Show with the
        // welcome image is sent regardless.
        setDisplayLayout("LARGE_GRAPHIC_ONLY");
        Show show = new Show();
        show.setGraphic(getImage("sdl_welcome_screen.png", ImageType.DYNAMIC));
        // Shows the welcome image uploaded by sendImages, referenced by its file name.
        sendRpcRequest(show);
        try {
            log("request welcome display layout :: %s", show.serializeJSON().toString());
        } catch (JSONException e) {
            log(e);
        }
    }

    /**
     * Set up loading screen
     *
     * @param block Screen state
     */
    public void showLoadingScreen(boolean block) {
        log("request showLoadingScreen");

        // Blocking mode sends nothing.
        if (!block) {
            setDisplayLayout("LARGE_GRAPHIC_ONLY");
            Show show = new Show();
            show.setGraphic(getImage("sdl_loading.png", ImageType.DYNAMIC));
            sendRpcRequest(show);
            try {
                log("request update base display layout :: %s", show.serializeJSON().toString());
            } catch (JSONException e) {
                log(e);
            }
        }
    }

    /**
     * Shows parking space data
     *
     * @param parkingLocation Parking space instance
     */
    public void showParkingSpaceDetails(ParkingLocation parkingLocation) {
        // The layout and button list are set before the Show, so the Show carries the buttons for
        // this location.
        setDisplayLayout("NON-MEDIA");
        setupBookablePsButtons(parkingLocation);
        Show show = new Show();
        if (parkingLocation == null) {
            // Each line of the error resource goes to the next main field. A fifth or later line
            // overwrites field 4, so the last line ends up there.
            int graphic = 0;
            for (String error : splitToLocalizedStringArray(R.string.sdl_no_ps_error)) {
                if (graphic == 0)
                    show.setMainField1(error);
                else if (graphic == 1)
                    show.setMainField2(error);
                else if (graphic == 2)
                    show.setMainField3(error);
                else show.setMainField4(error);
                graphic++;
            }
            // A transparent graphic blanks the image area.
            show.setGraphic(getImage("ic_transparent.png", ImageType.DYNAMIC));
        } else {
            show.setMainField1(String.format(currentLocale,
                    getLocalizedString(R.string.sdl_ps_detail_location),
                    parkingLocation.getAddressLine1(),
                    parkingLocation.getCity()));
            // The second field is fee and duration or the not-bookable text, as chosen by
            // isBookable.
            show.setMainField2(getParkingSpaceTotalFeeAndDuration(parkingLocation));
            show.setMainField3(String.format(currentLocale,
                    getLocalizedString(R.string.sdl_ps_details_distance_from_location),
                    DistanceFormatter.print(parkingLocation.getDistance())));
            // A placeholder image is shown for a found location.
            show.setGraphic(getImage("ic_ford_placeholder.png", ImageType.DYNAMIC));
        }
        show.setAlignment(TextAlignment.CENTERED);
        // Both cases carry the rebuilt buttons: retry only when there is no location, otherwise
        // the browsing set.
        show.setSoftButtons(buttons);
        sendRpcRequest(show);
        try {
            log("parking space details :: %s", show.serializeJSON().toString());
        } catch (JSONException e) {
            log(e);
        }

    }

    public ParkingSpaceBookable isBookable(ParkingLocation parkingLocation) {
        ParkingSpaceBookable bookable = ParkingSpaceBookable.NOT_BOOKABLE;
        // Relies solely on the location's own bookable flag.
        if (parkingLocation.isBookable())
            bookable = ParkingSpaceBookable.BOOKABLE;
        return bookable;
    }

    /**
     * Sets up custom buttons
     *
     * @param parkingLocation Parking space instance
     */
    public void setupBookablePsButtons(ParkingLocation parkingLocation) {
        buttons.clear();
        // Without a location, the retry button is the only button.
        if (parkingLocation == null)
            buttons.add(retryBtn);
        else {
            // Fixed order: previous, next, list, details and read, with book or navigate added
            // last.
            buttons.add(previousBtn);
            buttons.add(nextBtn);
            buttons.add(ListBtn);
            buttons.add(descriptionBtn);
            buttons.add(readBtn);

            // Bookable locations end with the book button, all others with navigate.
            switch (isBookable(parkingLocation)) {
                case BOOKABLE:
                    if (buttons.contains(navigateBtn))
                        buttons.remove(navigateBtn);
                    buttons.add(bookBtn);
                    break;
                case NOT_BOOKABLE:
                    if (buttons.contains(bookBtn))
                        buttons.remove(bookBtn);
                    buttons.add(navigateBtn);
                    break;
            }
        }
    }

    /**
     * Returns parking space short info string descriptions
     *
     * @param parkingLocation Target parking space object
     * @return String
     */
    public String getParkingSpaceTotalFeeAndDuration(ParkingLocation parkingLocation) {
        String descriptor = null;
        switch (isBookable(parkingLocation)) {
            case BOOKABLE:
                DateTime start = parkingLocation.getStartDateTime();
                DateTime end = parkingLocation.getEndDateTime();
                // The format receives fee, duration, start date and start time, in that order; the
                // duration is end minus start in milliseconds.
                descriptor = String.format(getLocalizedString(R.string.sdl_ps_detail_price_timeframe),
                        PriceFormatter.printTotalFeeForManualList(parkingLocation),
                        TimeUtils.formatDuration(getApplicationContext(), end.getMillis() - start.getMillis()),
                        TimeUtils.formatDateTimeToString(start, getCurrentLocale()),
                        start.toString(org.joda.time.format.DateTimeFormat.shortTime().withLocale(getCurrentLocale())));
                break;
            case NOT_BOOKABLE:
                descriptor = getLocalizedString(R.string.sdl_not_bookable_location);
                break;
        }
        return descriptor;
    }

    /**
     * Returns parking space short info string for confirmation alert
     *
     * @param parkingLocation Target parking space object
     * @return String
     */
    public String getParkingSpaceConfirmationTotalFeeAndDuration(ParkingLocation parkingLocation) {
        String descriptor = null;
        switch (isBookable(parkingLocation)) {
            case BOOKABLE:
                DateTime start = parkingLocation.getStartDateTime();
                DateTime end = parkingLocation.getEndDateTime();
                // Takes the same four values as getParkingSpaceTotalFeeAndDuration, with wording
                // for the confirmation alert.
                descriptor = String.format(getLocalizedString(R.string.sdl_ps_details_distance_from_total_fee),
                        PriceFormatter.printTotalFeeForManualList(parkingLocation),
                        TimeUtils.formatDuration(getApplicationContext(), end.getMillis() - start.getMillis()),
                        TimeUtils.formatDateTimeToString(start, getCurrentLocale()),
                        start.toString(org.joda.time.format.DateTimeFormat.shortTime().withLocale(getCurrentLocale())));
                break;
            case NOT_BOOKABLE:
                descriptor = getLocalizedString(R.string.sdl_not_bookable_location);
                break;
        }
        return descriptor;
    }

    /**
     * Shows booking data
     *
     * @param offstreetBooking Parking space instance
     */
    public void showBookingDetails(OffstreetBooking offstreetBooking) {
        setDisplayLayout("NON-MEDIA");
        Show show = new Show();
        // Without a booking, only an error line is shown and no soft buttons are attached.
        if (offstreetBooking == null) {
            show.setMainField1(getLocalizedString(R.string.sdl_no_bookings_error));
            show.setGraphic(getImage("ic_transparent.png", ImageType.DYNAMIC));
        } else {
            Group group = offstreetBooking.getGroup();
            ParkingLocation parkingSpace = offstreetBooking.getParkingLocation();
            // Buttons are rebuilt before the Show, and only this case attaches them.
            setupBookingButtons(offstreetBooking);

            show.setMainField1(String.format(currentLocale,
                    getLocalizedString(R.string.sdl_ps_detail_location),
                    parkingSpace.getAddressLine1(),
                    parkingSpace.getCity()));

            // The second field is the booking's price info; the third field gives start date, time
            // and duration in past or upcoming wording.
            show.setMainField2(String.format(currentLocale,
                    getLocalizedString(R.string.sdl_ps_detail_price),
                    PriceFormatter.getBookingPriceInfo(BelbetiaApplication.getContext(), offstreetBooking)));

            show.setMainField3(String.format(getBookingDateTimeStringFormat(offstreetBooking),
                    TimeUtils.formatDateTimeToString(offstreetBooking.getBelbetiaStartDateTime(), getCurrentLocale()),
                    offstreetBooking.getBelbetiaStartDateTime().toString(org.joda.time.format.DateTimeFormat.shortTime().withLocale(getCurrentLocale())),
                    TimeUtils.formatDuration(getApplicationContext(),
                            offstreetBooking.getLocalEndDateTime().getMillis() -
                                    offstreetBooking.getBelbetiaStartDateTime().getMillis())));
            show.setSoftButtons(buttons);
            show.setGraphic(getImage("ic_ford_placeholder.png", ImageType.DYNAMIC));

        }
        show.setAlignment(TextAlignment.CENTERED);
        sendRpcRequest(show);
        try {
            log("offstreetBooking details :: %s", show.serializeJSON().toString());
        } catch (JSONException e) {
            log(e);
        }

    }

    /**
     * Sets up custom buttons
     *
     * @param offstreetBooking Parking space instance
     */
    public void setupBookingButtons(OffstreetBooking offstreetBooking) {
        buttons.clear();
        buttons.add(previousBtn);
        buttons.add(nextBtn);
        buttons.add(bookingsBtn);
        buttons.add(descriptionBtn);
        // The QR button appears only for a barrier booking that is not past-active, and only while
        // demo mode is off.
        if (offstreetBooking.hasBarrier() && !offstreetBooking.isPassedActive() && !isDemo())
            buttons.add(scanQRCodeBtn);
        // Navigate is always the last button.
        buttons.add(navigateBtn);
    }

    public boolean isDemo() {
        // Demo mode requires both the developer override and the demo flag.
        return AppSettings.getInstance().isDevSdlSettingsOverrideModeOn() && AppSettings.getInstance().getDevSdlDemoModeEnabled();
    }

    /**
     * Reads booking data aloud
     *
     * @param offstreetBooking Offstreet booking instance
     */
    public void speakBookingWelcomeMessage(OffstreetBooking offstreetBooking) {
        if (offstreetBooking == null)
            speak(R.string.sdl_no_bookings_error);
        else {
            // Checked in the order ongoing, past-active, active; a booking that matches none of
            // these is not spoken.
            if (offstreetBooking.isOngoing())
                speak(R.string.sdl_speak_ongoing_booking);
            else if (offstreetBooking.isPassedActive())
                speak(R.string.sdl_speak_past_booking);
            else if (offstreetBooking.isActive())
                speak(R.string.sdl_speak_upcoming_booking);
        }
    }

    public String getBookingDetailsTextToSpeak(ParkingLocation parkingLocation, String address) {
        String text = null;
        // Bookable spaces read the address, distance, given address, the first group's price, the
        // duration, the start date and the start time. Other spaces read only the address,
        // distance and given address.
        if (parkingLocation.isBookable()) {
            Group group = parkingLocation.getFirstGroup();
            text = String.format(getLocalizedString(R.string.sdl_read_bookable_ps_details),
                    parkingLocation.getAddressLine1(),
                    DistanceFormatter.print(parkingLocation.getDistance()),
                    address,
                    PriceFormatter.print(group.getPricing()),
                    TimeUtils.formatDuration(getApplicationContext(),
                            parkingLocation.getEndDateTime().getMillis() -
                                    parkingLocation.getStartDateTime().getMillis()),
                    TimeUtils.formatDateTimeToString(group.getStartDateTime(), getCurrentLocale()),
                    parkingLocation.getStartDateTime().toString(org.joda.time.format.DateTimeFormat.shortTime().withLocale(getCurrentLocale())));
        } else {
            text = String.format(getLocalizedString(R.string.sdl_read_non_bookable_ps_details),
                    parkingLocation.getAddressLine1(),
                    DistanceFormatter.print(parkingLocation.getDistance()),
                    address);
        }
        return text;
    }

    public void showBookingDecisionConfirmation(ParkingLocation parkingLocation) {

        // The KEEP_CONTEXT action stays on the shared read button for later screens that include
        // it.
        readBtn.setSystemAction(SystemAction.KEEP_CONTEXT);
        // The shared list now holds only confirm and cancel until the next screen rebuilds it.
        buttons.clear();
        buttons.add(confirmBtn);
        buttons.add(cancelBtn);
        Alert alert = new Alert();
        alert.setAlertText1(String.format(currentLocale,
                getLocalizedString(R.string.sdl_booking_confirmation_detail_location),
                parkingLocation.getAddressLine1(),
                parkingLocation.getCity()));
        // The second line is fee and duration, or the not-bookable text.
        alert.setAlertText2(getParkingSpaceConfirmationTotalFeeAndDuration(parkingLocation));
        alert.setAlertText3(String.format(currentLocale,
                getLocalizedString(R.string.sdl_booking_confirmation_detail_distance),
                DistanceFormatter.print(parkingLocation.getDistance())));
        alert.setSoftButtons(buttons);
        // Displayed for 10000 ms, the value of AUDIO_PASS_THRU_TIMEOUT.
        alert.setDuration(AUDIO_PASS_THRU_TIMEOUT);
        // Speaks a fixed confirmation prompt rather than the displayed text.
        alert.setTtsChunks(TTSChunkFactory.createSimpleTTSChunks(getLocalizedString(R.string.sdl_speak_booking_confirmation)));
        // Sent directly rather than through showAlert, so it never becomes the fallback alert and
        // is not retried when rejected.
        sendRpcRequest(alert);
    }

    public void requestEnableVehiclePermissions() {
        // Uses the same layout as the detail screens, with retry as the only button.
        setDisplayLayout("NON-MEDIA");
        buttons.clear();
        buttons.add(retryBtn);

        Show show = new Show();
        int graphic = 0;

        // Each line of the message goes to the next main field; lines after the fourth overwrite
        // field 4.
        for (String error : splitToLocalizedStringArray(R.string.sdl_error_request_vehicle_data)) {
            if (graphic == 0)
                show.setMainField1(error);
            else if (graphic == 1)
                show.setMainField2(error);
            else if (graphic == 2)
                show.setMainField3(error);
            else show.setMainField4(error);
            graphic++;
        }

        show.setGraphic(getImage("ic_transparent.png", ImageType.DYNAMIC));
        show.setAlignment(TextAlignment.CENTERED);
        show.setSoftButtons(buttons);
        sendRpcRequest(show);
        try {
            log("no gps error :: %s", show.serializeJSON().toString());
        } catch (JSONException e) {
            log(e);
        }

    }

    /**
     * Must run before any screen setup, since those methods add these fields to the button list.
     * Button texts are resolved now, so running it again after setLanguage refreshes them. Each ID
     * is the value the head unit reports when that button is pressed.
     */
    public void createAppButtons() {

        ListBtn = buildSoftButton(1017, getLocalizedString(R.string.sdl_soft_button_list));
        previousBtn = buildSoftButton(1015, "<");
        nextBtn = buildSoftButton(1014, ">");
        descriptionBtn = buildSoftButton(1016, getLocalizedString(R.string.sdl_soft_button_open_details));
        bookBtn = buildSoftButton(1018, getLocalizedString(R.string.sdl_soft_button_book));
        navigateBtn = buildSoftButton(1019, getLocalizedString(R.string.sdl_soft_button_open_navigate));
        scanQRCodeBtn = buildSoftButton(1020, getLocalizedString(R.string.gate_qr));
        bookingsBtn = buildSoftButton(1011, getLocalizedString(R.string.sdl_soft_button_bookings));
        retryBtn = buildSoftButton(1021, getLocalizedString(R.string.sdl_soft_button_retry));
        confirmBtn = buildSoftButton(1022, getLocalizedString(R.string.sdl_soft_button_confirm));
        readBtn = buildSoftButton(1023, getImage("ic_ford_speaking.png", ImageType.DYNAMIC));
        cancelBtn = buildSoftButton(1024, getLocalizedString(R.string.sdl_soft_button_cancel));

    }

    /**
     * Chooses which line of a choice getManualText fills: the menu name, the secondary text or the
     * tertiary text, as createChoices uses them.
     */
    public enum ListSelectionOption {
        PRIMARY, SECONDARY, TERTIARY

    }
}
