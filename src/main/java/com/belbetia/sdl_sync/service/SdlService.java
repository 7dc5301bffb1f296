/*
 * Runs the Android service that links the phone app to a vehicle head unit through the
 * SmartDeviceLink proxy, turning proxy callbacks and app-wide EventBus events into actions on
 * flows and the car display. onStartCommand registers for events and calls startProxy, which
 * builds an SdlProxyALM around the shared proxyListener. Listener events come back through
 * onProxyEventReceived and are dispatched by type to private handlers, with HMI status changes
 * driving display setup, the usability check and the start of the MAIN flow. The flags
 * firstNonHmiNone, shouldCheckUsability and isVehicleDataSubscribed are shared state that
 * startProxy, stopProxy and resetProxy set back to their start values, so the next connection sets
 * the app up again. Translation, natural-language date and duration parsing and user-data helpers
 * are public for the flows, which FlowManager reaches through the service instance it is given.
 */
package com.belbetia.sdl_sync.service;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.belbetia.google_api.model.Translation;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;
import com.belbetia.belbetia_app.model.payment.items.CreditCardItem;
import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.model.user.Vehicle;
import com.belbetia.belbetia_app.utils.PaymentHelper;
import com.belbetia.belbetia_app.utils.UserManager;
import com.belbetia.belbetia_app.utils.time.DateTimeManager;
import com.belbetia.belbetia_app.utils.time.TimeUtils;
import com.belbetia.belbetia_service.ServiceFactory;
import com.belbetia.belbetia_service.booking.BookingService;
import com.belbetia.belbetia_service.event.GlobalSearchEvent;
import com.belbetia.belbetia_service.event.NotificationEvent;
import com.belbetia.belbetia_service.event.OffstreetBookingEvent;
import com.belbetia.belbetia_service.event.ParkingLocationEvent;
import com.belbetia.belbetia_service.event.UserEvent;
import com.belbetia.belbetia_service.event.VoiceRecognitionEvent;
import com.belbetia.belbetia_service.notification.NotificationInfo;
import com.belbetia.belbetia_service.parking.OffstreetParkingService;
import com.belbetia.belbetia_service.system.FeatureSwitcher;
import com.belbetia.belbetia_service.system.SystemService;
import com.belbetia.belbetia_service.user.PaymentService;
import com.belbetia.belbetia_service.user.UserService;
import com.belbetia.belbetia_service.voice.VoiceRecognitionError;
import com.belbetia.belbetia_service.voice.VoiceService;
import com.belbetia.sdl_sync.event.ProxyListenerEvent;
import com.belbetia.sdl_sync.event.SdlServiceCreatedEvent;
import com.belbetia.sdl_sync.event.SdlServiceStartedEvent;
import com.belbetia.sdl_sync.flow.BaseFlow;
import com.belbetia.sdl_sync.flow.FlowManager;
import com.belbetia.sdl_sync.ui.LockScreenActivity;
import com.smartdevicelink.exception.SdlException;
import com.smartdevicelink.exception.SdlExceptionCause;
import com.smartdevicelink.protocol.enums.FunctionID;
import com.smartdevicelink.proxy.SdlProxyALM;
import com.smartdevicelink.proxy.rpc.EndAudioPassThru;
import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.ListFilesResponse;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.OnHMIStatus;
import com.smartdevicelink.proxy.rpc.OnVehicleData;
import com.smartdevicelink.proxy.rpc.PerformInteractionResponse;
import com.smartdevicelink.proxy.rpc.PermissionItem;
import com.smartdevicelink.proxy.rpc.PutFileResponse;
import com.smartdevicelink.proxy.rpc.SetDisplayLayoutResponse;
import com.smartdevicelink.proxy.rpc.ShowResponse;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;
import com.smartdevicelink.proxy.rpc.enums.Language;
import com.smartdevicelink.proxy.rpc.enums.LockScreenStatus;
import com.smartdevicelink.transport.MultiplexTransportConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.ocpsoft.prettytime.nlp.PrettyTimeParser;

/**
 * The proxy field and helpers such as log, speak, showAlert, clearListeners and the
 * onCommand/onButtonPress hooks are not declared here and come from SdlBaseService.
 */
public class SdlService extends SdlBaseService {

    /**
     * A single binder instance is handed to every client from onBind.
     */
    private final Binder binder = new Binder();
    /**
     * Created once in onCreate and passed to each new proxy in startProxy; stays null if its
     * construction throws.
     */
    private SdlProxyListener proxyListener;
    private FlowManager flowManager;

    /**
     * Replaced on each startProxy after finishing the previous one, and finished in stopProxy;
     * flows read it through getDateTimeManager.
     */
    private DateTimeManager dateTimeManager;

    private VoiceService voiceService;

    /**
     * Set true only when a vehicle-data subscribe response succeeds; onPermissionChangeEvent
     * checks it before subscribing again.
     */
    private boolean isVehicleDataSubscribed = false;
    /**
     * True from start or reset until the first HMI_FULL status; while it is true, each
     * HMI_BACKGROUND status repeats the image and display setup.
     */
    private boolean firstNonHmiNone = true;
    /**
     * Last level reported by an HMI status event, null until the first one; onUserEvent uses it to
     * decide between cancelling flows and resetting the proxy.
     */
    private HMILevel currentHMILevel = null;
    /**
     * True after start, stop, reset and on each HMI_NONE, so the next HMI_FULL runs one non-silent
     * usability check and then clears it.
     */
    private boolean shouldCheckUsability = true;

    @Override
    public void onCreate() {
        super.onCreate();

        log("onCreate");

        voiceService = (VoiceService) ServiceFactory.get(ServiceFactory.Service.VOICE);

        try {
            // A failure here is only logged, leaving proxyListener null.
            proxyListener = new SdlProxyListener();
        } catch (Exception ex) {
            log(ex);
        }

        // The flow manager is given this service so flows can call back into it.
        flowManager = new FlowManager(this);

        // Announces the new instance on the event bus so other components can obtain a reference
        // to it.
        getEventBus().post(new SdlServiceCreatedEvent(this));
    }

    @Override
    public void onDestroy() {
        log("onDestroy");

        // Disposes the proxy, turns the lock screen off and restores request cancellation before
        // the service goes away.
        stopProxy();

        // Registration only happens in onStartCommand, so a service that was never started is not
        // registered.
        if (getEventBus().isRegistered(this)) {
            getEventBus().unregister(this);
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("Service started");

        getEventBus().post(new SdlServiceStartedEvent());

        // EventBus rejects a second registration of the same subscriber, and onStartCommand can
        // run several times for one service instance.
        if (!getEventBus().isRegistered(this)) {
            getEventBus().register(this);
        }

        // The proxy is started before the feature check; if the feature is off, stopSelf leads to
        // onDestroy, which stops the proxy again.
        startProxy();

        if (!FeatureSwitcher.getInstance().isSdlEnabled()) {
            log("Feature not enabled. Stopping service.");
            stopSelf();

            return START_NOT_STICKY;
        }

        // Sticky return lets Android recreate the service after it is killed, which re-runs this
        // method and starts the proxy again.
        return START_STICKY;
    }

    @Override
    public void shutdown() {
        log();
        super.shutdown();
        // Stopping the service after the superclass shutdown ends in onDestroy, which disposes the
        // proxy.
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onProxyEventReceived(ProxyListenerEvent event) {
        // The superclass sees every event first; event types not listed in the switch get no
        // further handling here.
        super.onProxyEventReceived(event);

        switch (event.getType()) {
            case HMI_STATUS:
                onHmiStatusEvent(event);
                break;

            case PROXY_CLOSED:
                onProxyClosedEvent(event);
                break;

            case COMMAND:
                // Each cast assumes the event object matches its type; a mismatch would throw a
                // ClassCastException.
                onCommandEvent((OnCommand) event.getEventObject());
                break;

            case BUTTON:
                onButtonPressEvent((OnButtonPress) event.getEventObject());
                break;

            case PERMISSION:
                onPermissionChangeEvent(event.getPermissions());
                break;

            case VEHICLE:
                onVehicleEvent(event);
                break;

            case AUDIO_INPUT:
                onAudioReceived(event);
                break;
            case LANGUAGE:
                onLanguageChange((Language) event.getEventObject());
                break;

            case PERFORM_INTERACTION:
                // Should get RPC Response response for requests via Interaction Choice Set (Interaction Mode)
                onPerformInteractionResponse((PerformInteractionResponse) event.getEventObject());
                break;

            case FILE:
                onPutFileResponse((PutFileResponse) event.getEventObject());
                break;

            case FILE_LIST:
                onListFilesResponse((ListFilesResponse) event.getEventObject());
                break;
            case DISPLAY_LAYOUT:
                onSetDisplayLayoutResponse((SetDisplayLayoutResponse) event.getEventObject());
                break;

            case SHOW:
                showResponse((ShowResponse) event.getEventObject());
                break;
        }
    }

    /**
     * EventBus delivers this on the main thread, as with the other subscribers below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        // A null proxy means it was never started or stopProxy has run.
        if (proxy == null) {
            // Didn't start the service
            // Nothing to do
            return;
        }

        if (event.hasError()) {
            // Received error event
            // Nothing to do
            return;
        }

        switch (event.getEvent()) {
            case LOGOUT:
                log("onUserEvent :: %s", event.getEvent());
                // In HMI_FULL the user is on the app screen, so flows are cancelled and the
                // non-silent check shows the login alert; otherwise the proxy reset makes the next
                // HMI statuses redo setup and the check.
                if (proxy.getIsConnected() && currentHMILevel == HMILevel.HMI_FULL) {
                    // Connected and in HMI FULL: check usability right away
                    log("onUserEvent :: cancelling flows and checking usability");
                    flowManager.cancelAllFlows();
                    checkForUsagePossibility();
                } else {
                    log("onUserEvent :: reseting proxy");
                    resetProxy();
                }
                break;
            case VEHICLE:
            // Vehicle and phone changes act only when the silent check fails, for example when the
            // last vehicle was removed; any other user event falls out of the switch untouched.
            case PHONE:
                // Silently check whether the user can still use the app
                if (!checkForUsagePossibility(true)) {
                    // If user can't use the app
                    // cancel the flows or reset the proxy
                    if (proxy.getIsConnected() && currentHMILevel == HMILevel.HMI_FULL) {
                        log("onUserEvent :: cancelling flows and checking usability");
                        flowManager.cancelAllFlows();
                        checkForUsagePossibility();
                    } else {
                        log("onUserEvent :: reseting proxy");
                        resetProxy();
                    }
                }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookingEvent(OffstreetBookingEvent event) {
        if (proxy == null) {
            return;
        }

        log("onBookingEvent :: %s", event.getType());

        // Booking updates are handled entirely by the flows.
        flowManager.onBookingEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRecognitionEvent(VoiceRecognitionEvent event) {
        // Listen to events of Voice Recognition
        // Results and errors are passed on to the flows
        if (proxy == null) {
            return;
        }

        log("onVoiceRecognitionEvent :: %s :: %s", event.getState(), event.getRequestId());

        // Only states 5 and 3 are forwarded to onVoiceResult; other states are only logged.
        // onAudioReceived posts state 5 itself on failure, so that error reaches the flows through
        // this method.
        if (event.getState() == 5
                || event.getState() == 3) {
            onVoiceResult(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParkingSpaceEvent(ParkingLocationEvent event) {
        if (proxy == null) {
            return;
        }

        // Only type 1 events carry parking locations to deliver; others are ignored.
        if (event.getType() == 1) {
            log("onParkingSpaceEvent :: Parking spaces received: %s", event.getParkingLocations().size());

            // The locations are copied into a new list and matched to the callback by request id,
            // the one attached in searchParkingSpaces.
            onParkingSpacesReceived(event.getRequestId(), new ArrayList<>(event.getParkingLocations()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationEvent(NotificationEvent event) {
        if (proxy == null) {
            // Didn't start the service
            // Nothing to do
            return;
        }

        if (proxy.getIsConnected()) {
            // Log notification only if proxy is connected
            NotificationInfo info = event.getInfo();

            log("onNotificationEvent :: %s : %s", info.getState(), info.getUri());
        }
    }

    /**
     * The callback is attached before the event is posted, because a subscriber may answer
     * synchronously and the result arrives through onParkingSpaceEvent, which needs the listener
     * already in place.
     */
    public void searchParkingSpaces(GlobalSearchEvent event, SdlBaseService.ParkingSpacesListCallback callback) {
        log("searchParkingSpaces :: req: %s", event.getRequestId());

        // Configure parking spaces listener
        attachParkingSpacesListener(event.getRequestId(), callback);

        // Request parking spaces
        getEventBus().post(event);
    }

    /**
     * Check if current user can proceed with the search flow.
     * </p>
     * User can't proceed if:
     * <ul>
     * <li>Not logged in</li>
     * <li>Doesn't have an available credit card</li>
     * <li>Doesn't have an available vehicle</li>
     * <li>Doesn't have an available phone</li>
     * </ul>
     *
     * @param silent Don't show message saying what's missing or what to do next
     * @return True if user can use the app, false otherwise
     */
    public boolean checkForUsagePossibility(boolean silent) {
        // Checks run in a fixed order and only the first missing item is reported: a logged-in
        // user with no credit card and no vehicle sees only the credit card alert.
        boolean usagePossible = true;

        if (!userLoggedIn()) {
            log("checkForUsagePossibility :: User not logged in");

            if (!silent) {
                showUserNotLoggedInAlert();
            }

            usagePossible = false;
        } else if (getCreditCards().isEmpty()) {
            log("checkForUsagePossibility :: getCreditCards empty");

            if (!silent) {
                showNoCreditCardAlert();
            }

            usagePossible = false;
        } else if (getVehicles().isEmpty()) {
            log("checkForUsagePossibility :: checkForUsagePossibility empty");

            if (!silent) {
                showNoVehicleAlert();
            }

            usagePossible = false;
        } else if (getPhones().isEmpty()) {
            log("checkForUsagePossibility :: getPhones empty");

            if (!silent) {
                showNoPhoneAlert();
            }

            usagePossible = false;
        }

        log("checkForUsagePossibility :: usagePossible: %s", usagePossible);

        return usagePossible;
    }

    /**
     * Uses {@link #checkForUsagePossibility(boolean)} with silent = false.
     *
     * @return If usage is possible
     */
    public boolean checkForUsagePossibility() {
        return checkForUsagePossibility(false);
    }

    public void startProxy() {
        log("startProxy");

        // Flags go back to their start values so the next HMI statuses repeat setup, the usability
        // check and the vehicle data subscription.
        firstNonHmiNone = true;
        shouldCheckUsability = true;
        isVehicleDataSubscribed = false;

        // Initialize date and time manager
        if (dateTimeManager != null) {
            // The previous manager is finished before being replaced.
            dateTimeManager.finish();
        }
        dateTimeManager = new DateTimeManager();

        // A connected proxy is kept and only the lock-screen lifecycle hook is registered again;
        // this early return also leaves the ongoing-request setting below unchanged.
        if (proxy != null && proxy.getIsConnected()) {
            log("startProxy :: Proxy is still connected");
            LockScreenActivity.registerActivityLifecycle(getApplication());
            return;
        }

        // A disconnected proxy is disposed before a new one is built; a disposal failure is only
        // logged.
        if (proxy != null) {
            try {
                log("startProxy :: dispose Proxy");
                proxy.dispose();
            } catch (SdlException ignore) {
                log(ignore);
            }
        }

        try {
            log("startProxy :: Starting SDL Proxy %s, %s", getAppName(), getAppId());

            // The new proxy uses the shared listener and a multiplex transport keyed by the same
            // app id used for registration.
            proxy = new SdlProxyALM(
                    proxyListener,
                    getAppName(),
                    false,
                    getAppId(),
                    new MultiplexTransportConfig(getApplication(), getAppId()));

            LockScreenActivity.registerActivityLifecycle(getApplication());
        } catch (SdlException e) {
            log(e);

            // If a proxy existed before, the field still holds the disposed instance here, so the
            // service is stopped only when no proxy was ever created.
            if (proxy == null) {
                stopSelf();
            }
        }

        // Turn off OP ongoing request cancellation while the proxy runs
        OffstreetParkingService.getInstance().setCancelOngoingRequestsOnNewRequest(false);
    }

    public void stopProxy() {
        log("stopProxy");

        // The lock screen is turned off first so it is not left showing once the car connection is
        // gone.
        LockScreenActivity.updateLockScreenStatus(LockScreenStatus.OFF);

        // On proxy dispose we must cancel ongoing requests
        OffstreetParkingService.getInstance().setCancelOngoingRequestsOnNewRequest(true);

        // Finishes the manager created by startProxy.
        dateTimeManager.finish();

        if (proxy != null) {
            try {
                proxy.dispose();
            } catch (SdlException e) {
                e.printStackTrace();
            }
            // Clearing the field makes the event subscribers ignore later events and makes
            // resetProxy start a fresh proxy.
            proxy = null;
        }

        // Same start values as startProxy, so a later start behaves like the first.
        firstNonHmiNone = true;
        shouldCheckUsability = true;
        isVehicleDataSubscribed = false;
    }

    public void resetProxy() {
        log("resetProxy :: cancel all flows");

        // Cancel all flows first
        flowManager.cancelAllFlows();

        log("resetProxy :: clear all listeners");

        clearListeners();

        if (proxy != null) {
            log("resetProxy :: proxy.resetProxy");

            // Reset flags so the next HMI status events set up the app again
            firstNonHmiNone = true;
            shouldCheckUsability = true;

            try {
                // The library cycles the connection; a successful cycle later produces new HMI
                // statuses that redo the setup.
                proxy.resetProxy();
                // Reset subscribeVehicleData flag in order to register on next HMI level change
                isVehicleDataSubscribed = false;
            } catch (SdlException ex) {
                log(ex);
                if (proxy == null) {
                    stopSelf();
                }
            }
        } else {
            log("resetProxy :: starting proxy");
            // Without a proxy, a reset means a full start.
            startProxy();
        }
    }

    public String getAppName() {
        // Both values come from configuration and are passed to the proxy and to the transport
        // config in startProxy.
        return SystemService.getInstance().getConfigString(R.string.sdl_app_name);
    }

    public String getAppId() {
        return SystemService.getInstance().getConfigString(R.string.sdl_app_id);
    }

    public void runInMainThread(Runnable runnable) {
        // A new main-looper handler is created for each call; the runnable runs later on the main
        // thread, even when called from it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    public Thread runInBackgroundThread(Runnable runnable) {
        // Starts a new plain thread for each call and returns it so the caller can join or
        // interrupt it.
        Thread t = new Thread(runnable);
        t.start();

        return t;
    }

    /**
     * Translate text from language code to language code.
     *
     * @param src  Text to translate
     * @param from Source language
     * @param to   Destination language
     * @return Translated text
     */
    public String translate(String src, String from, String to) {
        String translated = null;

        // Codes are compared ignoring case, so "en" to "EN" returns src without calling the
        // translation API.
        if (!from.equalsIgnoreCase(to)) {
            Translation translation = SystemService.getInstance().getGoogleTranslateApi().translate(src, from, to);

            if (translation.isTranslated()) {
                translated = translation.getTranslation();
            }
        }

        // Falls back to the source text when the languages match or the API reports no
        // translation.
        if (translated == null) {
            translated = src;
        }

        return translated;
    }

    /**
     * Translate text from language to language.
     *
     * @param src  Text to translate
     * @param from Source language
     * @param to   Destination language
     * @return Translated text
     */
    public String translate(String src, Locale from, Locale to) {
        // Only the language part of each locale is compared, so en_US to en_GB returns the text
        // unchanged.
        return translate(src, from.getLanguage(), to.getLanguage());
    }

    /**
     * Translate text from SDL language to local device language.
     *
     * @param src Text to translate
     * @return Translated text
     */
    public String translateFromSDLToDevice(String src) {
        // getCurrentLocale reflects the language last set through setLanguage from the head unit.
        return translate(src, getCurrentLocale(), Locale.getDefault());
    }

    /**
     * Translate text from device language to SDL language.
     *
     * @param src Text to translate
     * @return Translated text
     */
    public String translateFromDeviceToDSL(String src) {
        return translate(src, Locale.getDefault(), getCurrentLocale());
    }

    /**
     * Translate text from SDL language to English.
     *
     * @param src Text to translate
     * @return Translated text
     */
    public String translateFromDSLToEnglish(String src) {
        return translate(src, getCurrentLocale(), Locale.ENGLISH);
    }

    /**
     * Translate text from device language to English.
     *
     * @param src Text to translate
     * @return Translated text
     */
    public String translateFromDeviceToEnglish(String src) {
        return translate(src, Locale.getDefault(), Locale.ENGLISH);
    }

    public DateTimeManager getDateTimeManager() {
        return dateTimeManager;
    }

    /**
     * Extract {@link DateTime} from text.
     *
     * @param text Text to parse
     * @return Parsed date or {@link DateTime#now()} if the given text cannot be parsed
     */
    public DateTime parseDate(String text) {
        // Defaults to now, so unparseable text yields the current time rather than null.
        DateTime dateTime = DateTime.now();

        PrettyTimeParser parser = new PrettyTimeParser();

        List<Date> dates = parser.parse(text);

        if (!dates.isEmpty()) {
            // When the text holds several dates, only the first one is used.
            dateTime = new DateTime(dates.get(0));
        }

        log("parseDate :: %s : %s", text, dateTime);

        return dateTime;
    }

    /**
     * Extract time interval from text.
     *
     * @param text Text to parse
     * @return Parsed time interval in minutes
     */
    public int parseDurationMinutes(String text) {
        // Stays 0 when the parser finds no dates.
        int minutes = 0;

        // Replace every " and " by a single space
        String adaptedText = text.replaceAll(" and ", " ").trim();

        // Put an "and" between a word and a following number
        adaptedText = adaptedText.replaceAll("(?<=\\p{L}) (?=\\d)", " and ");

        PrettyTimeParser parser = new PrettyTimeParser();

        List<Date> dates = parser.parse(adaptedText);

        if (!dates.isEmpty()) {
            // The first interval is measured from the current time passed through
            // TimeUtils.removeLessThanMinute.
            DateTime from = TimeUtils.removeLessThanMinute(DateTime.now());
            DateTime to;
            int interval;

            // Each date is measured from the previous one and the intervals are summed: if the
            // parser yields now+120 and now+150 minutes, the intervals 120 and 30 give 150. A past
            // date makes its interval negative.
            for (Date date : dates) {
                // Sum the intervals between consecutive parsed dates
                log("entry: %s", date);

                to = new DateTime(date);
                interval = Minutes.minutesBetween(from, to).getMinutes();

                minutes += interval;

                from = to;
            }

            // The millisecond value is only used to format the log line.
            long duration = TimeUnit.MINUTES.toMillis(minutes);

            log("parseDurationMinutes :: %s : %s => %s", adaptedText, minutes, getFormattedDuration(duration));
        } else {
            log("parseDurationMinutes :: couldn't convert: %s", adaptedText);
        }

        return minutes;
    }

    public UserManager getUserManager() {
        return UserService.getInstance().getUserManager();
    }

    public List<Vehicle> getVehicles() {
        // A null list becomes a new empty one, so callers such as checkForUsagePossibility can
        // call isEmpty directly.
        return getUserManager().getVehicles() == null
                ? new ArrayList<Vehicle>()
                : getUserManager().getVehicles();
    }

    public List<Phone> getPhones() {
        return getUserManager().getPhones() == null
                ? new ArrayList<Phone>()
                : getUserManager().getPhones();
    }

    public List<PaymentMethod> getCreditCards() {
        return PaymentService.getInstance().getCreditCards();
    }

    public CreditCardItem getLastUsedCreditCard() {
        return PaymentHelper.getLastUsedCreditCardItem();
    }

    public void showNoVehicleAlert() {
        // The localized message is split into a string array for the alert, with null as the
        // second argument; the other alerts below follow the same pattern.
        showAlert(splitToLocalizedStringArray(R.string.sdl_error_car_license_plate), null);
    }

    public void showNoPhoneAlert() {
        showAlert(splitToLocalizedStringArray(R.string.sdl_error_phone_number), null);
    }

    public void showNoCreditCardAlert() {
        showAlert(splitToLocalizedStringArray(R.string.sdl_error_credit_card), null);
    }

    public void showUserNotLoggedInAlert() {
        showAlert(splitToLocalizedStringArray(R.string.must_login), null);
    }

    public void callCustomerCarePhoneNumber() {
        // Dials the number stored in the internal support phone number string resource.
        onCallPhoneNumber(getLocalizedString(R.string.sdl_support_phone_number_internal));
    }

    private boolean userLoggedIn() {
        return UserService.getInstance().isLoggedIn();
    }

    private OffstreetBooking getBookingByNotificationInfo(NotificationInfo info) {
        // Returns null when there is no info or no linked id; otherwise the booking is looked up
        // by that id.
        if (info != null && info.hasExtraByLink()) {
            return BookingService.getInstance().getOffstreetBookingById(info.getExtraByLink());
        }

        return null;
    }

    private void onHmiStatusEvent(ProxyListenerEvent event) {
        OnHMIStatus onHMIStatus = (OnHMIStatus) event.getEventObject();
        // Stored before the switch so onUserEvent sees the latest level.
        currentHMILevel = onHMIStatus.getHmiLevel();

        switch (currentHMILevel) {
            case HMI_FULL:
                // First-run setup in HMI_FULL builds the display, subscribes to vehicle data, adds
                // menu commands and buttons, then matches the app and voice language to the head
                // unit.
                if (onHMIStatus.getFirstRun()) {
                    // Setup default UI
                    setupBaseDisplay();

                    // Subscribe vehicle data
                    subscribeVehicleData();

                    // Setup UI menu commands
                    setupCommonMenuCommands();

                    // Add specific app menu buttons
                    createAppButtons();

                    // Set language based on SDL hardware/configuration language
                    try {
                        setLanguage(proxy.getSdlLanguage().toString());
                        voiceService.setLanguage(getCurrentLocale());
                    } catch (Exception ex) {
                        log(ex);
                    }
                }

                if (firstNonHmiNone) {
                    log("onHmiStatusEvent :: firstNonHmiNone");
                    firstNonHmiNone = false;
                }

                log("onHmiStatusEvent :: HMI_FULL :: shouldCheckUsability: %s", shouldCheckUsability);

                boolean usable = true;

                // The check runs once after each start, reset or HMI_NONE; the welcome text is
                // spoken only if the user can use the app and this is the first run.
                if (shouldCheckUsability) {
                    usable = checkForUsagePossibility();
                    shouldCheckUsability = false;

                    if (usable && onHMIStatus.getFirstRun()) {
                        speak(getLocalizedString(R.string.sdl_speak_welcome_text));
                    }
                }

                // When no check ran, usable stays true, so returning to HMI_FULL with no active
                // flow starts MAIN again; if the check failed, no flow starts and the alert stays.
                if (usable && !flowManager.hasActiveFlows()) {
                    flowManager.startFlow(BaseFlow.Flow.MAIN);
                }
                break;

            case HMI_NONE:
                // On first run in HMI_NONE, images are set and uploaded and the head unit
                // properties are read before the display is built.
                if (onHMIStatus.getFirstRun()) {
                    setAppImages();
                    uploadImages();
                    getSyncProperties();
                    setupBaseDisplay();
                }

                // Leaving the app screen cancels flows, hides the lock screen and arms a new
                // usability check for the next HMI_FULL.
                flowManager.cancelAllFlows();

                LockScreenActivity.updateLockScreenStatus(LockScreenStatus.OFF);

                shouldCheckUsability = true;

                break;

            case HMI_LIMITED:
                break;

            case HMI_BACKGROUND:

                // Background statuses before the first HMI_FULL repeat the image, property and
                // display setup.
                if (firstNonHmiNone) {
                    setAppImages();
                    uploadImages();
                    getSyncProperties();
                    setupBaseDisplay();
                }

                break;
        }
    }

    private void onProxyClosedEvent(ProxyListenerEvent event) {
        log(event.getException());

        LockScreenActivity.updateLockScreenStatus(LockScreenStatus.OFF);

        // Any closure without an SdlException, including a null exception, resets the proxy; with
        // an SdlException, the reset is skipped only for the SDL_PROXY_CYCLED and
        // BLUETOOTH_DISABLED causes.
        if (!(event.getException() instanceof SdlException)) {
            log("reset proxy in onProxyClosed");
            resetProxy();
        } else {
            SdlException ex = (SdlException) event.getException();
            if (ex.getSdlExceptionCause() != SdlExceptionCause.SDL_PROXY_CYCLED
                    && ex.getSdlExceptionCause() != SdlExceptionCause.BLUETOOTH_DISABLED) {
                log("reset proxy in onProxyClosed");
                resetProxy();
            }
        }
    }

    private void onButtonPressEvent(OnButtonPress btnPress) {
        // Only custom buttons are forwarded; built-in buttons are ignored.
        if (!btnPress.getButtonName().equals(ButtonName.CUSTOM_BUTTON)) {
            return;
        }

        log("Button id :: %s", btnPress.getCustomButtonName());

        onButtonPress(btnPress);
    }

    private void onCommandEvent(OnCommand command) {
        log("onCommandEvent id :: %s", command.getCmdID());

        // The superclass hook gets the command first and returns true when it handled it.
        if (onCommand(command)) {
            // Already processed command
            return;
        }

        Integer cmdId = command.getCmdID();

        switch (cmdId) {
            // Command 1017 dials customer care; other unhandled ids are ignored.
            case 1017:
                callCustomerCarePhoneNumber();
                break;
        }
    }

    private void showResponse(ShowResponse response) {
        log("showResponse resultCode :: %s", response.getResultCode());

        onShowResponse(response);
    }

    private void onPermissionChangeEvent(List<PermissionItem> permission) {
        // Search for SUBSCRIBE_VEHICLE_DATA permission in the permission list
        for (PermissionItem item : permission) {
            // Permission items are matched to the SUBSCRIBE_VEHICLE_DATA function by name,
            // ignoring case.
            if (!item.getRpcName().equalsIgnoreCase(FunctionID.SUBSCRIBE_VEHICLE_DATA.name())) {
                continue;
            }

            // SUBSCRIBE_VEHICLE_DATA permission found in permission items
            if (item.getHMIPermissions().getAllowed() != null
                    && item.getHMIPermissions().getAllowed().size() > 0
                    && !isVehicleDataSubscribed) {
                // Subscribe only if permission is allowed and
                // data wasn't subscribed yet.
                subscribeVehicleData();
            }
        }
    }

    private void onVehicleEvent(ProxyListenerEvent event) {
        switch (event.getBaseEventType()) {
            case SUBSCRIBE:
                // A successful subscription sets the flag and requests the current values right
                // away rather than waiting for the next notification.
                if (event.isSuccess()) {
                    isVehicleDataSubscribed = true;
                    requestVehicleData();
                }
                break;

            case NOTIFICATION:
                onVehicleData((OnVehicleData) event.getEventObject());
                break;

            case RESPONSE:
                onGetVehicleDateResponse((GetVehicleDataResponse) event.getEventObject());
                break;
        }
    }

    private void onVehicleData(OnVehicleData notification) {
        // Only GPS data is used from vehicle notifications.
        if (notification.getGps() != null) {
            setLocationByGpsData(notification.getGps());
        }
    }

    private void onAudioReceived(ProxyListenerEvent event) {
        // An EVENT type means the head unit ended audio pass-through, so an EndAudioPassThru
        // request closes it.
        if (event.getBaseEventType() == ProxyListenerEvent.BaseEventType.EVENT) {
            // Audio pass thru has ended
            // End it
            sendRpcRequest(new EndAudioPassThru());
            return;
        }

        // The event object's text form is taken as the captured speech sent to the voice service.
        String capturedSpeech = event.getEventObject().toString();

        boolean isSuccess = event.isSuccess();
        int correlationId = event.getCorrelationId();

        try {
            // Pass-through is ended for this correlation id before recognition starts; a failure
            // is only logged.
            proxy.endaudiopassthru(correlationId);
        } catch (Exception ex) {
            log(ex);
        }

        if (isSuccess) {
            // Show loading screen, not marked as listening
            showLoadingScreen(false);

            // The correlation id is handed to the voice service, which ties later recognition
            // events to this capture.
            voiceService.voiceToText(capturedSpeech, 16000, correlationId);
        } else {
            // Notify error
            getEventBus().post(new VoiceRecognitionEvent(
                    5,
                    VoiceRecognitionError.ERROR_UNKONWN,
                    correlationId));
        }
    }

    private void onLanguageChange(Language code) {
        // Update the language of the app and the voice service
        setLanguage(code.toString());
        voiceService.setLanguage(getCurrentLocale());
    }

    private void onSetDisplayLayoutResponse(SetDisplayLayoutResponse response) {
        log("SetDisplayLayoutResponse :: %s", response.getSuccess());
    }

    /**
     * Clients bound in the same process cast the IBinder from onBind to this class and call
     * getService to get the running instance.
     */
    public class Binder extends android.os.Binder {
        public SdlService getService() {
            return SdlService.this;
        }
    }
}
