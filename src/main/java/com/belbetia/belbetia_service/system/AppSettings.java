/*
 * Keeps the app's local preferences in one private SharedPreferences file and keeps a
 * server-supplied Settings object up to date. Most methods are thin reads and writes through one
 * shared editor, and each write commits at once. They cover developer overrides, notification
 * switches, map filters, onboarding flags and one-shot "first" flags. The Settings object is taken
 * from memory, then from a stored JSON copy, then from a bundled asset. updateApiSettings fetches
 * a fresh copy, stores it, rebuilds the parking-provider map and posts it on the event bus, and a
 * Handler repeats that fetch every hour.
 */
package com.belbetia.belbetia_service.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.gson.Gson;
import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_api.settings.SettingsRequest;
import com.belbetia.belbetia_app.BelbetiaApplication;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.Settings;
import com.belbetia.belbetia_app.model.offstreet.AdditionalField;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.offstreet.ParkingProvider;
import com.belbetia.belbetia_app.model.settings.NotificationSetting;
import com.belbetia.belbetia_app.utils.AppHelper;
import com.belbetia.belbetia_app.utils.CrashlyticsHelper;
import com.belbetia.belbetia_app.utils.UtilHelper;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.ServiceTask;
import com.belbetia.belbetia_service.event.AppSettingsRequestEvent;
import com.belbetia.belbetia_service.event.SystemEvent;
import com.belbetia.belbetia_service.event.UserSettingsEvent;
import com.belbetia.belbetia_service.geo.GeolocationService;
import com.belbetia.belbetia_service.network.NetworkService;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single service instance reached through getInstance. init must run once after construction: it
 * loads the shown-notification tags, fills apiSettings and starts the hourly refresh. The getters
 * that read apiSettings directly depend on init or updateApiSettings having run first.
 */
public class AppSettings extends Base {

    /**
     * These public keys are used unchanged as preference keys by the onboarding and vignette
     * getters and setters. Callers therefore pass these constants as the type argument.
     */
    public static final String ONBOARDING_FILTER_ACTION = "onboarding filter action";
    public static final String ONBOARDING_SORTING_TAB = "onboarding sorting tab";
    public static final String ONBOARDING_COMPACT_INFO = "onboarding compact info";
    public static final String ONBOARDING_SORTING_TAB_COUNTER = "onboarding sorting tab resume counter";
    public static final String ONSTREET_VIGNETTE = "onstreet vignette";

    /**
     * The master notification switch and the per-lifecycle switches all default to true when they
     * have never been saved.
     */
    private static final String PREF_SETTINGS_NOTIFICATIONS_ALL = "notifications all";
    private static final String PREF_SETTINGS_NOTIFICATIONS_ENDING = "notifications booking ending";
    private static final String PREF_SETTINGS_NOTIFICATIONS_ENDED = "notifications booking ended";
    private static final String PREF_SETTINGS_NOTIFICATIONS_NEAR_ENTRY = "notifications near entry";
    private static final String PREF_SETTINGS_NOTIFICATIONS_NEAR_LOCATION = "notifications near location";
    private static final String PREF_SETTINGS_NOTIFICATIONS_TIME_TO_LEAVE = "notifications time to leave";
    private static final String PREF_NOTIFICATIONS_SHOWN = "notifications shown to user";
    private static final String PREF_DEVELOPMENT_SERVER_MODE = "development server mode";
    private static final String PREF_DEVELOPER_MODE = "developer mode";
    private static final String PREF_DEVELOPER_MODE_API_URL = "developer mode address";
    private static final String PREF_DEVELOPER_MODE_USERNAME = "developer mode username";
    private static final String PREF_DEVELOPER_MODE_PASSWORD = "developer mode password";
    private static final String PREF_DEV_BARRIER_TOASTS_MODE = "dev barrier toasts mode";
    private static final String PREF_DEV_SDL_SETTINGS_OVERRIDE = "dev mode sdl override";
    private static final String PREF_DEV_SDL_BACKGROUND_NOISE_LEVEL_OVERRIDE = "dev mode sdl bg noise level override";
    private static final String PREF_DEV_SDL_BACKGROUND_NOISE_LEVEL_OVERRIDE_ENABLED = "dev mode sdl bg noise level override enabled";
    private static final String PREF_DEV_SDL_DEMO_MODE_ENABLED = "dev mode sdl demo mode enabled";
    private static final String PREF_DEV_BT_SETTINGS_OVERRIDE = "dev mode bt timeouts override";
    private static final String PREF_DEV_BT_CONNECTION_TIMEOUT_OVERRIDE = "dev mode bt connection timeout override";
    private static final String PREF_DEV_BT_COMMUNICATION_TIMEOUT_OVERRIDE = "dev mode bt communication timeout override";
    private static final String PREF_DEV_BT_CONNECTION_TRIALS_OVERRIDE = "dev mode bt connection trials override";
    private static final String PREF_DEV_POST_PAYMENT_SETTINGS_OVERRIDE = "dev mode post payment override";
    private static final String PREF_FIRST_OPEN = "first open";
    private static final String PREF_FIRST_VOUCHER_REDEEMED = "first voucher redeemed";
    private static final String PREF_FIRST_CREDIT_BUY = "first credit buy";
    private static final String PREF_FIRST_BOOKING = "first booking";
    private static final String PREF_FIRST_EXTENSION = "first extension";
    private static final String PREF_SHOW_SELECT_TIME_TOOLTIP = "show select time tooltip";
    private static final String PREF_SHOW_OPEN_BARRIER_TOOLTIP = "show open barrier tooltip";

    /**
     * The filter selections are stored as string sets under these exact strings. Changing a string
     * leaves the values saved under the old key unreachable.
     */
    private static final String PREF_FILTER_PARKING_SPACE = "filter parking space v.4.0.1";
    private static final String PREF_FILTER_PRICE_PARKING_SPACE = "filter price parking space v.4.0.1";
    private static final String PREF_FILTER_TYPE_PARKING_SPACE = "filter type prop parking space v.4.0.1";
    private static final String PREF_FILTER_PROP_PARKING_SPACE = "filter prop parking space v.5.2.0";
    private static final String PREF_FILTER_BOOKABILITY_PARKING_SPACE = "filter bookability parking space v.4.0.1";
    private static final String PREF_START_DATETIME = "start datetime v.4.0.1";
    private static final String PREF_END_DATETIME = "end datetime v.4.0.1";
    /**
     * Holds the JSON produced by Settings.getAsJsonString. getApiSettings parses it back with
     * Gson.
     */
    private static final String PREF_API_SETTINGS = "api_settings";
    private static final String PREF_FILE = "belbetia_pref_file";

    /**
     * Latitude and longitude are stored as raw long bits of a double. Zoom, bearing and tilt are
     * stored as floats.
     */
    private static final String PREF_MAP_LONGITUDE = "longitude";
    private static final String PREF_MAP_LATITUDE = "latitude";
    private static final String PREF_MAP_ZOOM = "zoom";
    private static final String PREF_MAP_BEARING = "bearing";
    private static final String PREF_MAP_TILT = "tilt";
    private static final String PREF_SORT_OPTION = "sort option";
    private static final String PREF_START_VIEW = "start view";

    private static final String PREF_REMINDER_TIME = "reminder time";
    private static final String PREF_SESAM_SCANS = "sesam scans";
    private static final String PREF_LAST_PAYMENT_METHOD = "last payment method";
    private static final String PREF_LAST_PAYMENT_METHOD_TYPE = "last payment method type";
    private static final String PREF_ONSTREET_STICKY_NOTIFICATION_SHOWING = "onstreet sticky notification shown to user";

    private static final String BELBETIA_API_VERSION = "v5";
/**
 * This is the delay given to postDelayed. Each reset restarts it, so the next fetch comes one full
 * interval after the latest response or error.
 */
private static final int API_SETTINGS_CHECK_RUN_EVERY_MS = 3600 * 1000; // Every one hour

    private SharedPreferences appSettings;
    private Settings apiSettings;
    /**
     * One editor is shared by every write path, including the two inner classes. Each method
     * commits right after its puts, so a write never waits on a later call.
     */
    private SharedPreferences.Editor editor;
    private MapSettings mapSettings;
    private DateTimeSettings dateTimeSettings;
    /**
     * Filled only by setupProviders, keyed by the keys of the parking-provider config. Entries are
     * added or replaced there and are never removed.
     */
    private Map<String, ParkingProvider> providers = new HashMap<>();
    /**
     * Created lazily by resetApiSettingsPeriodicalCheck. The no-argument Handler constructor binds
     * to the Looper of the thread that first calls it.
     */
    private Handler handler = null;
    private Runnable apiSettingsCheck;
    /**
     * Held in memory only, so it is lost on restart. Null means no onboarding is active.
     */
    private String activeOnboarding;
    /**
     * Sorted in-memory copy of the persisted tag list. Every change to it is written back with
     * saveStringArray.
     */
    private TreeSet<String> shownNotifications = new TreeSet<>();
    /**
     * Set to true only when a non-null server response arrives. Nothing resets it to false
     * afterwards.
     */
    private boolean apiSettingsReceicedFromServer = false;
    /**
     * Fallbacks passed to convertObject when neither the group config nor the location config
     * gives a usable value. For example, a missing bookable_range_start yields -15.
     */
    private final static int BOOKABLE_RANGE_START_BACKUP = -15;
    private final static int BOOKABLE_RANGE_END_BACKUP = 43200;
    private final static int BOOKABLE_DURATION_MIN_BACKUP = 30;
    private final static int BOOKABLE_DURATION_MAX_BACKUP = 43200;
    /**
     * Returned by getApiUrl whenever dev server mode is off.
     */
    private static final String LIVE_API_URL = "https://api.example/v5";

    private AppSettings() {
        appSettings = getContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        editor = appSettings.edit();
        mapSettings = new MapSettings();
        dateTimeSettings = new DateTimeSettings();

        getEventBus().register(this);
    }

    /**
     * The cast relies on the ServiceTask being built with AppSettings.class in CREATOR.
     */
    public static AppSettings getInstance() {
        return (AppSettings) getServiceTask().get();
    }

    public static ServiceTask getServiceTask() {
        return CREATOR.INSTANCE;
    }

    /**
     * Tags must be loaded before anything calls isNotificationShown. apiSettings is still null
     * here, so getApiSettings falls back to the stored JSON or the asset. The provider map stays
     * empty until a server response arrives, and getProvider returns null until then.
     */
    public void init() {
        loadShownNotifications();
        apiSettings = getApiSettings();

        // Check for setting updates
        resetApiSettingsPeriodicalCheck();

        log("Initialized");
    }

    @Override
    public void shutdown() {
        // The bus is unregistered first so no refresh event arrives during teardown. Then the base
        // shutdown runs and the ServiceTask is cancelled.
        log();
        getEventBus().unregister(this);
        super.shutdown();
        getServiceTask().cancel();
    }

    /**
     * Only SystemEvent type 3 triggers a refresh; every other type is ignored. Both handlers run
     * on an EventBus background thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAppSettingsRequestEvent(SystemEvent event) {
        if (event.getEventType() == 3) {
            log();
            updateApiSettings();
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAppSettingsRequestEvent(AppSettingsRequestEvent event) {
        log();
        updateApiSettings();
    }

    public boolean hasApiSettingsReceivedFromServer() {
        return apiSettingsReceicedFromServer;
    }

    /**
     * The success and error callbacks both reschedule the hourly check, so the refresh loop keeps
     * going after a failed request. A null response changes nothing except the reschedule.
     */
    public void updateApiSettings() {
        log("Api settings update");

        AppSettings self = this;
        // When apiSettings is already set, getApiSettings returns it unchanged. This line only
        // matters when the field is still null.
        apiSettings = getApiSettings();
        SettingsRequest request = new SettingsRequest(
                (Settings response) -> {
                    self.log("New api settings received");
                    // Order matters here. The field is replaced first, so saveApiSettings,
                    // setupProviders and the posted event all see the new object.
                    if (response != null) {
                        self.apiSettings = response;
                        self.apiSettingsReceicedFromServer = true;
                        self.handler.removeCallbacks(self.apiSettingsCheck);
                        self.saveApiSettings(self.apiSettings);
                        self.setupProviders(self.apiSettings);
                        self.postEvent(self.apiSettings);
                    }
                    self.resetApiSettingsPeriodicalCheck();
                },
                (ApiError error) -> {
                    self.log("Error on api settings request: " + error.getMessage());
                    self.resetApiSettingsPeriodicalCheck();
                }
        );

        // A location is attached only when the geolocation service reports a fix. Otherwise the
        // request goes out without one.
        if (GeolocationService.getInstance().hasLocationFix()) {
            request.setLocation(GeolocationService.getInstance().getCurrentGeolocation());
        }

        // Each refresh is queued on a request queue obtained from
        // NetworkService.getNewRequestQueue.
        NetworkService.getNewRequestQueue().add(request.init());
    }

    public void saveDeveloperMode(boolean devMode) {
        editor.putBoolean(PREF_DEVELOPER_MODE, devMode);
        editor.commit();
    }

    public boolean isDeveloperModeOn() {
        return appSettings.getBoolean(PREF_DEVELOPER_MODE, false);
    }

    public void saveDevServerMode(boolean devMode) {
        editor.putBoolean(PREF_DEVELOPMENT_SERVER_MODE, devMode);
        editor.commit();
    }

    public boolean isDevServerModeOn() {
        return appSettings.getBoolean(PREF_DEVELOPMENT_SERVER_MODE, false);
    }

    /**
     * Writes the address, username and password in a single commit. getDevApiUrl later keeps only
     * the scheme and authority of the stored address.
     */
    public void saveDevServerMode(String address, String username, String password) {
        editor.putString(PREF_DEVELOPER_MODE_API_URL, address);
        editor.putString(PREF_DEVELOPER_MODE_USERNAME, username);
        editor.putString(PREF_DEVELOPER_MODE_PASSWORD, password);
        editor.commit();
    }

    public void saveDevBarrierToastMode(boolean devMode) {
        editor.putBoolean(PREF_DEV_BARRIER_TOASTS_MODE, devMode);
        editor.commit();
    }

    public boolean isDevBarrierToastModeOn() {
        return appSettings.getBoolean(PREF_DEV_BARRIER_TOASTS_MODE, false);
    }

    public String getApiVersion() {
        return BELBETIA_API_VERSION;
    }

    /**
     * Reduces the active API URL to protocol and authority. For example, a URL with host, port
     * 8443 and path "/v5" becomes scheme plus host:8443 with no path. If the URL is malformed, the
     * exception is logged and the full URL is returned unchanged.
     */
    public String getBaseUrl() {
        String apiUrl = getApiUrl();
        String result = apiUrl;
        try {
            URL url = new URL(apiUrl);
            result = String.format("%s://%s", url.getProtocol(), url.getAuthority());
        } catch (final MalformedURLException e) {
            CrashlyticsHelper.logException(e);
        }

        return result;
    }

    /**
     * Chooses between the stored developer address, with the version appended, and the constant
     * live address, based on the dev server flag.
     */
    public String getApiUrl() {
        if (isDevServerModeOn()) {
            return getDevApiUrl();
        } else {
            return LIVE_API_URL;
        }
    }

    /**
     * Falls back to the resource default address when none has been saved. Any path or query in
     * the stored value is dropped. With appendVersion set, "/" plus getApiVersion is added after
     * the authority, so an address ending in "/old/path" turns into one ending in "/v5".
     */
    public String getDevApiUrl(boolean appendVersion) {
        String url = appSettings.getString(
                PREF_DEVELOPER_MODE_API_URL,
                getContext().getText(R.string.dev_default_api_address).toString()
        );
        Uri URL = Uri.parse(url);
        String prettyUrl;
        if (appendVersion) {
            prettyUrl = String.format(Locale.US, "%s://%s/%s", URL.getScheme(), URL.getAuthority(), getApiVersion());
        } else {
            prettyUrl = String.format(Locale.US, "%s://%s", URL.getScheme(), URL.getAuthority());
        }

        return prettyUrl;
    }

    public String getDevApiUrl() {
        return getDevApiUrl(true);
    }

    /**
     * The username and password getters fall back to string resources when nothing has been saved.
     */
    public String getSettingsUsername() {
        return appSettings.getString(PREF_DEVELOPER_MODE_USERNAME,
                getContext().getText(R.string.dev_default_api_username).toString());
    }

    public String getSettingsPassword() {
        return appSettings.getString(PREF_DEVELOPER_MODE_PASSWORD,
                getContext().getText(R.string.dev_default_api_password).toString());
    }

    public void saveDevSdlSettingsOverrideMode(boolean devSdlOverrideMode) {
        editor.putBoolean(PREF_DEV_SDL_SETTINGS_OVERRIDE, devSdlOverrideMode);
        editor.commit();
    }

    /**
     * This overload writes the noise-level values and the demo flag but not the override flag
     * itself, which only the boolean overload sets. bgNoiseLevelOverride must be non-null, because
     * putFloat takes a primitive.
     */
    public void saveDevSdlSettingsOverrideMode(
            boolean enableNoiseLevelOverride, Float bgNoiseLevelOverride, boolean demoModeEnabled) {
        editor.putBoolean(PREF_DEV_SDL_BACKGROUND_NOISE_LEVEL_OVERRIDE_ENABLED,enableNoiseLevelOverride);
        editor.putFloat(PREF_DEV_SDL_BACKGROUND_NOISE_LEVEL_OVERRIDE, bgNoiseLevelOverride);
        editor.putBoolean(PREF_DEV_SDL_DEMO_MODE_ENABLED, demoModeEnabled);
        editor.commit();
    }

    public boolean isDevSdlSettingsOverrideModeOn() {
        return appSettings.getBoolean(PREF_DEV_SDL_SETTINGS_OVERRIDE, false);
    }

    public Float getDevSdlBackgroundNoiseLevelOverride() {
        // Returns 60 when no override level has been saved.
        return appSettings.getFloat(PREF_DEV_SDL_BACKGROUND_NOISE_LEVEL_OVERRIDE, 60f);
    }

    public boolean getDevSdlBackgroundNoiseLevelOverrideEnabled() {
        return appSettings.getBoolean(PREF_DEV_SDL_BACKGROUND_NOISE_LEVEL_OVERRIDE_ENABLED, false);
    }

    public void saveDevSdlBackgroundNoiseLevelOverrideEnabled(boolean devSdlBgOverrideEnabled) {
        editor.putBoolean(PREF_DEV_SDL_BACKGROUND_NOISE_LEVEL_OVERRIDE_ENABLED, devSdlBgOverrideEnabled);
        editor.commit();
    }

    public boolean getDevSdlDemoModeEnabled() {
        return appSettings.getBoolean(PREF_DEV_SDL_DEMO_MODE_ENABLED, false);
    }

    public void saveDevSdlDemoModeEnabled(boolean demoModeEnabled) {
        editor.putBoolean(PREF_DEV_SDL_DEMO_MODE_ENABLED, demoModeEnabled);
        editor.commit();
    }

    public void saveDevBtSettingsOverrideMode(boolean devBtOverrideMode) {
        editor.putBoolean(PREF_DEV_BT_SETTINGS_OVERRIDE, devBtOverrideMode);
        editor.commit();
    }

    /**
     * All three boxed arguments are unboxed for the primitive putters, so none may be null. The
     * override flag is saved separately by the boolean overload.
     */
    public void saveDevBtSettingsOverrideMode(
            Float connectionTimeout, Float communicationTimeout, Integer connectionTrials) {
        editor.putFloat(PREF_DEV_BT_CONNECTION_TIMEOUT_OVERRIDE, connectionTimeout);
        editor.putFloat(PREF_DEV_BT_COMMUNICATION_TIMEOUT_OVERRIDE, communicationTimeout);
        editor.putInt(PREF_DEV_BT_CONNECTION_TRIALS_OVERRIDE, connectionTrials);
        editor.commit();
    }

    public boolean isDevBtSettingsOverrideModeOn() {
        return appSettings.getBoolean(PREF_DEV_BT_SETTINGS_OVERRIDE, false);
    }

    public Float getDevBtConnectionTimeoutOverride() {
        // The timeout getters default to 2.0 and the trials getter to 2 when nothing has been
        // saved.
        return appSettings.getFloat(PREF_DEV_BT_CONNECTION_TIMEOUT_OVERRIDE, 2.0f);
    }

    public Float getDevBtCommunicationTimeoutOverride() {
        return appSettings.getFloat(PREF_DEV_BT_COMMUNICATION_TIMEOUT_OVERRIDE, 2.0f);
    }

    public Integer getDevBtConnectionTrialsOverride() {
        return appSettings.getInt(PREF_DEV_BT_CONNECTION_TRIALS_OVERRIDE, 2);
    }

    public void saveDevBtPostPaymentOverrideMode(boolean devBtPostPaymentOverrideMode) {
        editor.putBoolean(PREF_DEV_POST_PAYMENT_SETTINGS_OVERRIDE, devBtPostPaymentOverrideMode);
        editor.commit();
    }

    public boolean getDevBtPostPaymentOverrideModeOn() {
        return appSettings.getBoolean(PREF_DEV_POST_PAYMENT_SETTINGS_OVERRIDE, false);
    }

    /**
     * The master switch defaults to true. With deep set, at least one lifecycle switch must also
     * be on. For example, master on, ending off and ended on gives true; master on with both off
     * gives false; master off gives false whatever the items say.
     */
    public boolean areNotificationsEnabled(boolean deep) {
        boolean basicIsEnabled = appSettings.getBoolean(PREF_SETTINGS_NOTIFICATIONS_ALL, true);
        boolean result = basicIsEnabled;
        if (basicIsEnabled && deep) {
            // If any items are enabled, Notifications should be considered enabled
            result = anyNotificationItemsEnabled();
        }
        return result;
    }

    public boolean areNotificationsEnabled() {
        return areNotificationsEnabled(true);
    }

    /**
     * isEnabled is unboxed for putBoolean, so it must not be null. Listeners learn of the change
     * through a UserSettingsEvent with target 5 and the new value.
     */
    public void saveNotificationsEnabled(Boolean isEnabled) {
        editor.putBoolean(PREF_SETTINGS_NOTIFICATIONS_ALL, isEnabled);
        editor.commit();

        postEvent(
                new UserSettingsEvent()
                        .setTarget(5)
                        .setEnabled(isEnabled));
    }

    public boolean isOnstreetStickyNotifcationShowing() {
        return appSettings.getBoolean(PREF_ONSTREET_STICKY_NOTIFICATION_SHOWING, false);
    }

    /**
     * Returns this so calls can be chained.
     */
    public AppSettings setOnstreetStickyNotifcationShowing(boolean isShowing) {
        editor.putBoolean(PREF_ONSTREET_STICKY_NOTIFICATION_SHOWING, isShowing);
        editor.commit();
        return this;
    }

    /**
     * Persists only when the tag is new. Each save rewrites the whole sorted set as one JSON array
     * string.
     */
    public void addShownNotification(String tag) {
        if (!isNotificationShown(tag)) {
            shownNotifications.add(tag);
            log("Adding booking notification to shown list: " + tag);
            saveStringArray(PREF_NOTIFICATIONS_SHOWN, shownNotifications);
        }
    }

    public boolean isNotificationShown(String tag) {
        return shownNotifications.contains(tag);
    }

    public void removeShownNotificationsByBookingId(ArrayList<String> bookingIds) {
        for (String bookingId : bookingIds) {
            removeShownNotificationsByBookingId(bookingId);
        }
    }

    /**
     * A tag is removed when the booking id appears anywhere in it, not only at its start. The list
     * is saved even when nothing matched.
     */
    public void removeShownNotificationsByBookingId(String bookingId) {
        // Matches are collected first and removed after the loop. Removing from the TreeSet while
        // iterating over it would throw ConcurrentModificationException.
        ArrayList<String> itemsToDelete = new ArrayList<>();
        for (String tag : shownNotifications) {
            if (tag.contains(bookingId)) {
                itemsToDelete.add(tag);
                log("Removing booking notification from shown list: " + tag);
            }
        }
        shownNotifications.removeAll(itemsToDelete);
        saveStringArray(PREF_NOTIFICATIONS_SHOWN, shownNotifications);
    }

    public void removeOldBookingNotifications(List<String> validBookingIds) {
        // The first 36 characters of a tag are taken as the booking id
        if (!shownNotifications.isEmpty()) {
            List<String> itemsToDelete = new ArrayList<>();
            for (String tag : shownNotifications) {
                // Tags shorter than 36 characters give a null id and are always kept. For example,
                // a 40-character tag whose first 36 characters are missing from validBookingIds is
                // removed.
                String id = (tag.length() >= 36) ? tag.substring(0, 36) : null;
                if (id != null && !validBookingIds.contains(id)) {
                    itemsToDelete.add(tag);
                    log("Removing passed booking notification from shown list: " + tag);
                }
            }

            // Saves only when something was removed, which avoids a commit when every tag is still
            // valid.
            if (!itemsToDelete.isEmpty()) {
                shownNotifications.removeAll(itemsToDelete);
                saveStringArray(PREF_NOTIFICATIONS_SHOWN, shownNotifications);
            }
        }
    }

    /**
     * State 1 maps to the ending preference and state 2 to the ended preference. Both reads are
     * shallow, so the master switch is ignored.
     */
    public boolean isEndingNotificationEnabled() {
        return getNotificationSettingByLifecycleState(1);
    }

    public boolean isEndedNotificationEnabled() {
        return getNotificationSettingByLifecycleState(2);
    }

    public boolean isAnyTimeBasedNotificationEnabled() {
        return
                isEndingNotificationEnabled() ||
                        isEndedNotificationEnabled();
    }

    /**
     * The preference key comes from getPrefIdByBookingLifecycleState, and the event target from
     * UserSettingsEvent's mapping for the same state. isEnabled must be non-null, because it is
     * unboxed.
     */
    public void saveNotificationSettingsByLifecycleState(
            Integer lifeCycleState,
            Boolean isEnabled
    ) {
        editor.putBoolean(getPrefIdByBookingLifecycleState(lifeCycleState), isEnabled);
        editor.commit();

        postEvent(
                new UserSettingsEvent()
                        .setTarget(UserSettingsEvent.getTargetByLifecycleState(lifeCycleState))
                        .setRelatedState(lifeCycleState)
                        .setEnabled(isEnabled));
    }

    /**
     * With deep set, the item is read only while the master switch is on. Otherwise the result is
     * false. The master check uses the shallow form, which does not call
     * anyNotificationItemsEnabled, so the two methods cannot recurse into each other.
     */
    public boolean getNotificationSettingByLifecycleState(int state, boolean deep) {
        boolean result = false;

        if (!deep || areNotificationsEnabled(false)) {
            String prefId = getPrefIdByBookingLifecycleState(state);
            result = appSettings.getBoolean(prefId, true);
        }

        return result;
    }

    public boolean getNotificationSettingByLifecycleState(int state) {
        return getNotificationSettingByLifecycleState(state, false);
    }

    /**
     * Reading consumes the flag. The first call ever returns true and stores false, and every
     * later call returns false. isFirstVoucher, isFirstCreditBuy, isFirstBooking and
     * isFirstExtension follow the same pattern.
     */
    public boolean isFirstOpen() {
        boolean isFirst = appSettings.getBoolean(PREF_FIRST_OPEN, true);
        if (isFirst) {
            editor.putBoolean(PREF_FIRST_OPEN, false);
            editor.commit();
        }
        return isFirst;
    }

    public boolean isFirstVoucher() {
        boolean isFirst = appSettings.getBoolean(PREF_FIRST_VOUCHER_REDEEMED, true);
        if (isFirst) {
            editor.putBoolean(PREF_FIRST_VOUCHER_REDEEMED, false);
            editor.commit();
        }
        return isFirst;
    }

    public boolean isFirstCreditBuy() {
        boolean isFirst = appSettings.getBoolean(PREF_FIRST_CREDIT_BUY, true);
        if (isFirst) {
            editor.putBoolean(PREF_FIRST_CREDIT_BUY, false);
            editor.commit();
        }
        return isFirst;
    }

    /**
     * Both tooltips show until their hide method stores false. Nothing in this class turns them
     * back on.
     */
    public boolean showSelectTimeTooltip() {
        return appSettings.getBoolean(PREF_SHOW_SELECT_TIME_TOOLTIP, true);
    }

    public void hideSelectTimeTooltip() {
        editor.putBoolean(PREF_SHOW_SELECT_TIME_TOOLTIP, false);
        editor.commit();
    }

    public boolean showOpenBarrierTooltip() {
        return appSettings.getBoolean(PREF_SHOW_OPEN_BARRIER_TOOLTIP, true);
    }

    public void hideOpenBarrierTooltip() {
        editor.putBoolean(PREF_SHOW_OPEN_BARRIER_TOOLTIP, false);
        editor.commit();
    }


    /**
     * Each filter group has a save, get and reset trio over its own key. Its getter returns null
     * when the filter was never saved or has been reset.
     */
    public void saveFilterOptions(HashSet<String> items) {
        editor.putStringSet(PREF_FILTER_PARKING_SPACE, items);
        editor.commit();
    }

    public HashSet<String> getSavedFilterOptions() {
        return (HashSet<String>) appSettings.getStringSet(PREF_FILTER_PARKING_SPACE, null);
    }

    public void resetFilterOptions() {
        editor.remove(PREF_FILTER_PARKING_SPACE);
        editor.commit();
    }


    public void saveFilterBookability(HashSet<String> items) {
        editor.putStringSet(PREF_FILTER_BOOKABILITY_PARKING_SPACE, items);
        editor.commit();
    }

    public HashSet<String> getSavedFilterBookability() {
        return (HashSet<String>) appSettings.getStringSet(PREF_FILTER_BOOKABILITY_PARKING_SPACE, null);
    }

    public void resetFilterBookability() {
        editor.remove(PREF_FILTER_BOOKABILITY_PARKING_SPACE);
        editor.commit();
    }


    public void saveFilterType(HashSet<String> items) {
        editor.putStringSet(PREF_FILTER_TYPE_PARKING_SPACE, items);
        editor.commit();
    }

    public HashSet<String> getSavedFilterType() {
        return (HashSet<String>) appSettings.getStringSet(PREF_FILTER_TYPE_PARKING_SPACE, null);
    }

    public void resetFilterType() {
        editor.remove(PREF_FILTER_TYPE_PARKING_SPACE);
        editor.commit();
    }


    public void saveFilterProp(HashSet<String> items) {
        editor.putStringSet(PREF_FILTER_PROP_PARKING_SPACE, items);
        editor.commit();
    }

    public HashSet<String> getSavedFilterProp() {
        return (HashSet<String>) appSettings.getStringSet(PREF_FILTER_PROP_PARKING_SPACE, null);
    }

    public void resetFilterProp() {
        editor.remove(PREF_FILTER_PROP_PARKING_SPACE);
        editor.commit();
    }


    public void saveFilterPrice(HashSet<String> items) {
        editor.putStringSet(PREF_FILTER_PRICE_PARKING_SPACE, items);
        editor.commit();
    }

    public HashSet<String> getSavedFilterPrice() {
        return (HashSet<String>) appSettings.getStringSet(PREF_FILTER_PRICE_PARKING_SPACE, null);
    }

    public void resetFilterPrice() {
        editor.remove(PREF_FILTER_PRICE_PARKING_SPACE);
        editor.commit();
    }


    /**
     * Clears all five filter keys. Each reset commits on its own, so there are five separate
     * commits.
     */
    public void resetAllSavedFilters() {
        resetFilterBookability();
        resetFilterOptions();
        resetFilterType();
        resetFilterProp();
        resetFilterPrice();
    }

    /**
     * The sort option and the start view both read as 0 until one is saved. After
     * resetSavedStartView the start view reads as 0 again.
     */
    public void saveSelectedSortOption(int saveSelectedSortOption) {
        editor.putInt(PREF_SORT_OPTION, saveSelectedSortOption);
        editor.commit();
    }

    public int getSavedSortOption() {
        return appSettings.getInt(PREF_SORT_OPTION, 0);
    }

    public void saveStartView(int view) {
        editor.putInt(PREF_START_VIEW, view);
        editor.commit();
    }

    public int getSavedStartView() {
        return appSettings.getInt(PREF_START_VIEW, 0);
    }

    public void resetSavedStartView() {
        editor.remove(PREF_START_VIEW);
        editor.commit();
    }

    /**
     * Returns 0 until a count has been saved. saveSesamScans overwrites the count rather than
     * adding to it.
     */
    public int getSesamScans() {
        return appSettings.getInt(PREF_SESAM_SCANS, 0);
    }

    public void saveSesamScans(int count) {
        editor.putInt(PREF_SESAM_SCANS, count);
        editor.commit();
    }

    public DateTimeSettings getDateTimeSettings() {
        return dateTimeSettings;
    }

    public MapSettings getMapSettings() {
        return mapSettings;
    }

    /**
     * Inner class, so it writes through the outer editor and preferences. Start and end strings
     * are stored exactly as given, without format checks, and read back as null once reset.
     */
    public class DateTimeSettings {
        public void save(String startDatetime, String endDatetime) {
            editor.putString(PREF_START_DATETIME, startDatetime);
            editor.putString(PREF_END_DATETIME, endDatetime);
            editor.commit();
        }

        public void reset() {
            editor.remove(PREF_START_DATETIME);
            editor.remove(PREF_END_DATETIME);
            editor.commit();
        }

        public String getStartDateTime() {
            return appSettings.getString(PREF_START_DATETIME, null);
        }

        public String getEndDateTime() {
            return appSettings.getString(PREF_END_DATETIME, null);
        }
    }


    /**
     * Maps state 1 to the ending key and state 2 to the ended key. Every other state gives null.
     */
    public String getPrefIdByBookingLifecycleState(int state) {
        String id = null;
        switch (state) {
            case 1:
                id = PREF_SETTINGS_NOTIFICATIONS_ENDING;
                break;
            case 2:
                id = PREF_SETTINGS_NOTIFICATIONS_ENDED;
                break;
        }
        return id;
    }

    /**
     * SharedPreferences offers no double putter. The coordinates are therefore stored as raw long
     * bits, which round-trips them exactly. A null position is ignored and writes nothing.
     */
    public class MapSettings {

        public void saveCameraPosition(CameraPosition position) {
            if (position != null) {
                long longitude = Double.doubleToRawLongBits(position.target.longitude);
                long latitude = Double.doubleToRawLongBits(position.target.latitude);
                editor.putLong(PREF_MAP_LONGITUDE, longitude);
                editor.putLong(PREF_MAP_LATITUDE, latitude);
                editor.putFloat(PREF_MAP_ZOOM, position.zoom);
                editor.putFloat(PREF_MAP_BEARING, position.bearing);
                editor.putFloat(PREF_MAP_TILT, position.tilt);
                editor.commit();
            }
        }

        /**
         * A missing key reads as 0 bits, which is 0.0, and that is returned as null. A position
         * saved exactly on 0.0 longitude also reads back as null. getLatitude works the same way.
         */
        public Double getLongitude() {
            double longitude = Double.longBitsToDouble(appSettings.getLong(PREF_MAP_LONGITUDE, 0));
            return (longitude != 0) ? longitude : null;
        }

        public Double getLatitude() {
            double latitude = Double.longBitsToDouble(appSettings.getLong(PREF_MAP_LATITUDE, 0));
            return (latitude != 0) ? latitude : null;
        }

        /**
         * Zoom, bearing and tilt read as 0 when no position has been saved.
         */
        public float getZoom() {
            return appSettings.getFloat(PREF_MAP_ZOOM, 0);
        }

        public float getBearing() {
            return appSettings.getFloat(PREF_MAP_BEARING, 0);
        }

        public float getTilt() {
            return appSettings.getFloat(PREF_MAP_TILT, 0);
        }
    }

    public boolean isOnbordingActive() {
        return activeOnboarding != null;
    }

    /**
     * type must be non-null, because equals is called on it. The check passes only when that exact
     * type is the active one.
     */
    public boolean isOnbordingActive(String type) {
        return isOnbordingActive() && type.equals(activeOnboarding);
    }

    public void setOnboardingActive(String type) {
        log("Onboarding active: %s", type);
        activeOnboarding = type;
    }

    public void releaseActiveOnboarding() {
        log("Onboarding released: %s", activeOnboarding);
        activeOnboarding = null;
    }

    public String getActiveOnboarding() {
        return activeOnboarding;
    }

    /**
     * type is used directly as the preference key and defaults to false, so callers pass one of
     * the ONBOARDING_ constants.
     */
    public boolean getOnboardingShown(String type) {
        return appSettings.getBoolean(type, false);
    }

    public void setOnboardingShownStatus(String type, boolean status) {
        editor.putBoolean(type, status);
        editor.commit();
    }

    /**
     * Clears the three onboarding flags and sets the sorting-tab counter to 0. The vignette flag
     * has its own reset, resetVignette.
     */
    public void resetOnboarding() {
        setOnboardingShownStatus(ONBOARDING_FILTER_ACTION, false);
        setOnboardingShownStatus(ONBOARDING_SORTING_TAB, false);
        setOnboardingShownStatus(ONBOARDING_COMPACT_INFO, false);
        resetOnboardingSortingTabCounter();
    }

    public int getOnboardingSortingTabCounter() {
        return appSettings.getInt(ONBOARDING_SORTING_TAB_COUNTER, 0);
    }

    public void resetOnboardingSortingTabCounter() {
        editor.putInt(ONBOARDING_SORTING_TAB_COUNTER, 0);
        editor.commit();
    }

    /**
     * Reads the stored counter, which is 0 when unset, and stores that value plus one. For
     * example, 2 becomes 3.
     */
    public void increaseOnboardingSortingTabCounter() {
        int counter = getOnboardingSortingTabCounter() + 1;
        editor.putInt(ONBOARDING_SORTING_TAB_COUNTER, counter);
        editor.commit();
    }

    /**
     * Vignette flags share the same key space as onboarding flags, so type is used as the raw key
     * with a default of false.
     */
    public void setVignetteShownStatus(String type, boolean status) {
        editor.putBoolean(type, status);
        editor.commit();
    }

    public boolean getVignetteShown(String type) {
        return appSettings.getBoolean(type, false);
    }

    public void resetVignette() {
        setVignetteShownStatus(ONSTREET_VIGNETTE, false);
    }

    public boolean isFirstBooking() {
        boolean isFirst = appSettings.getBoolean(PREF_FIRST_BOOKING, true);
        if (isFirst) {
            editor.putBoolean(PREF_FIRST_BOOKING, false);
            editor.commit();
        }
        return isFirst;
    }

    public boolean isFirstExtension() {
        boolean isFirst = appSettings.getBoolean(PREF_FIRST_EXTENSION, true);
        if (isFirst) {
            editor.putBoolean(PREF_FIRST_EXTENSION, false);
            editor.commit();
        }
        return isFirst;
    }

    /**
     * Removes the saved payment method so getLastPaymentMethod returns null. Returns this for
     * chaining.
     */
    public AppSettings resetLastPaymentMethod() {
        log();
        editor.remove(PREF_LAST_PAYMENT_METHOD);
        editor.commit();
        return this;
    }

    public void saveLastPaymentMethod(String token) {
        log(token);
        editor.putString(PREF_LAST_PAYMENT_METHOD, token);
        editor.commit();
    }

    public String getLastPaymentMethod() {
        return appSettings.getString(PREF_LAST_PAYMENT_METHOD, null);
    }


    /**
     * Checks three sources in order: the in-memory field, the stored JSON and the bundled asset.
     * The result is not cached here; init and updateApiSettings assign it to the field. If the
     * asset also fails to load, the result is null.
     */
    public Settings getApiSettings() {
        if (apiSettings != null) {
            return apiSettings;
        }

        String json = appSettings.getString(PREF_API_SETTINGS, null);
        if (json != null) {
            return new Gson().fromJson(json, Settings.class);
        }

        return getDefaultApiSettings();
    }

    /**
     * Reads the label and type entries for fieldKey from the current Settings. Both are cast to
     * String.
     */
    public AdditionalField getAdditionalField(String fieldKey) {
        String label = (String) apiSettings.getAdditionalFieldEntry(fieldKey, "label");
        String type = (String) apiSettings.getAdditionalFieldEntry(fieldKey, "type");

        return new AdditionalField(fieldKey, label, type);
    }

    // # BOOKABLE RANGE

    public Integer getBookableRangeStart(Object object) {
        // A Group supplies its own settings config, and any other argument, including null, falls
        // back to the location config of apiSettings. convertObject turns the value into an
        // Integer or substitutes the backup. For example, no configured value yields -15. The
        // three other bookable getters follow the same pattern with their own keys and backups.
        Object value = (object instanceof Group)
                ? ((Group) object).getSettingsConfig("bookable_range_start")
                : apiSettings.getLocationConfig("bookable_range_start");
        value = UtilHelper.convertObject(value, Integer.class, BOOKABLE_RANGE_START_BACKUP);

        log(value);

        return (int) value;
    }

    /**
     * Passing null always selects the location config from apiSettings.
     */
    public Integer getBookableRangeStart() {
        return getBookableRangeStart(null);
    }

    public Integer getBookableRangeEnd(Object object) {
        Object value = (object instanceof Group)
                ? ((Group) object).getSettingsConfig("bookable_range_end")
                : apiSettings.getLocationConfig("bookable_range_end");
        value = UtilHelper.convertObject(value, Integer.class, BOOKABLE_RANGE_END_BACKUP);

        log(value);

        return (int) value;
    }

    public Integer getBookableRangeEnd() {
        return getBookableRangeEnd(null);
    }

    public Integer getBookableDurationMin(Object object) {
        Object value = (object instanceof Group)
                ? ((Group) object).getSettingsConfig("booking_duration_min")
                : apiSettings.getLocationConfig("booking_duration_min");
        value = UtilHelper.convertObject(value, Integer.class, BOOKABLE_DURATION_MIN_BACKUP);

        log(value);

        return (int) value;
    }

    public Integer getBookableDurationMin() {
        return getBookableDurationMin(null);
    }

    public Integer getBookableDurationMax(Object object) {
        Object value = (object instanceof Group)
                ? ((Group) object).getSettingsConfig("booking_duration_max")
                : apiSettings.getLocationConfig("booking_duration_max");
        value = UtilHelper.convertObject(value, Integer.class, BOOKABLE_DURATION_MAX_BACKUP);

        log(value);

        return (int) value;
    }

    public Integer getBookableDurationMax() {
        return getBookableDurationMax(null);
    }

    //#END BOOKABLE RANGE

    public Float getGpsLocationAccuracy() {
        // Returns null when apiSettings is unset or has no accuracy entry. Otherwise the cast
        // assumes the entry is a Double, which is narrowed to float.
        Object value = (apiSettings != null)
                ? apiSettings.getGpsConfig("accuracy")
                : null;

        return (value != null) ? Float.valueOf(((Double) value).floatValue()) : null;
    }

    public Integer getGpsLocationTimeToLive() {
        Object value = (apiSettings != null)
                ? apiSettings.getGpsConfig("ttl")
                : null;

        // The Double is truncated toward zero, so a ttl of 30.9 becomes 30.
        return (value != null) ? Integer.valueOf(((Double) value).intValue()) : null;
    }

    /**
     * Starts from NotificationSetting's own defaults and overrides only the keys present in the
     * config. The casts assume strings for type and relative_to, booleans for the two flags, and
     * Doubles for minutes and radius. The radius is narrowed to float.
     */
    public NotificationSetting getBookingNotificationSettings(String key) {
        NotificationSetting notification = new NotificationSetting();
        notification.setKey(key);

        Object config = apiSettings.getBookingNotificationConfig(key);
        if (config != null) {
            Object type = AppHelper.findFromObjectByKey("type", config);
            if (type != null) {
                notification.setType((String) type);
            }

            // Relative_to
            Object relativeTo = AppHelper.findFromObjectByKey("relative_to", config);
            if (relativeTo != null) {
                notification.setRelativeTo((String) relativeTo);
            }

            // Enabled
            Object isEnabled = AppHelper.findFromObjectByKey("enabled", config);
            if (isEnabled != null) {
                notification.setEnabled((Boolean) isEnabled);
            }

            // Include distance
            Object includeDistance = AppHelper.findFromObjectByKey("include_distance", config);
            if (includeDistance != null) {
                notification.setIncludeDistance((Boolean) includeDistance);
            }

            // Minutes
            Object minutes = AppHelper.findFromObjectByKey("minutes", config);
            if (minutes != null) {
                notification.setMinutes((Double) minutes);
            }

            // Radius
            Object radius = AppHelper.findFromObjectByKey("radius", config);
            if (radius != null) {
                notification.setRadius(((Double) radius).floatValue());
            }
        }

        return notification;
    }

    public ParkingProvider getProvider(String key) {
        return !providers.isEmpty() && providers.containsKey(key) ? providers.get(key) : null;
    }

    /**
     * Uses the shallow reads, so the master switch is not consulted again. It returns true if
     * either the ending or the ended switch is on.
     */
    private boolean anyNotificationItemsEnabled() {
        return
                getNotificationSettingByLifecycleState(1, false) ||
                        getNotificationSettingByLifecycleState(2, false);
    }


    /**
     * Persists only a non-null Settings, so a stored copy is never cleared by this method.
     */
    private void saveApiSettings(Settings settings) {
        if (settings != null) {
            editor.putString(PREF_API_SETTINGS, settings.getAsJsonString());
            editor.commit();
        }
    }

    /**
     * Each provider entry is turned back into JSON text and parsed with Gson. The provider then
     * gets its config key and is stored under that key. Images are fetched only once the app has
     * started. A JSONException on one entry is logged and the loop moves on to the next key, and
     * providers missing from the new config stay in the map.
     */
    private void setupProviders(Settings settings) {
        if (settings != null) {
            JSONObject config = (JSONObject) settings.getParkingProviderConfig();
            if (config != null) {
                Iterator<String> iter = config.keys();
                while (iter.hasNext()) {
                    String providerKey = iter.next();
                    log("Setup parking provider %s", providerKey);
                    try {
                        Object value = config.get(providerKey);
                        ParkingProvider provider = AppHelper.getGson().fromJson(value.toString(), ParkingProvider.class);
                        provider.setKey(providerKey);
                        if (getSystemService().isAppStarted()) {
                            provider.fetchImages();
                        }
                        providers.put(providerKey, provider);
                    } catch (JSONException e) {
                        CrashlyticsHelper.logException(e);
                    }
                }
            }
        }
    }


    /**
     * Reads the bundled JSON asset in one buffer, strips all line breaks and parses it. Any
     * exception is logged and the method returns null.
     */
    private Settings getDefaultApiSettings() {
        AssetManager assetManager = getContext().getAssets();
        try {
            InputStream is = assetManager.open("settings/defaultApiSettings.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer);
            json = json.replaceAll("\\r\\n|\\r|\\n", "");
            return new Gson().fromJson(json, Settings.class);
        }
        catch (IOException e) {
            CrashlyticsHelper.logException(e);
        }
        catch (Exception e) {
            CrashlyticsHelper.logException(e);
        }
        return null;
    }

    /**
     * removeCallbacks before postDelayed keeps at most one check pending. Each call pushes the
     * next automatic fetch a full interval into the future.
     */
    private void resetApiSettingsPeriodicalCheck() {
        if (handler == null) {
            handler = new Handler();
            apiSettingsCheck = () -> AppSettings.this.updateApiSettings();
        }
        handler.removeCallbacks(apiSettingsCheck);
        handler.postDelayed(apiSettingsCheck, API_SETTINGS_CHECK_RUN_EVERY_MS);
    }

    private void loadShownNotifications() {
        shownNotifications.addAll(loadStringArray(PREF_NOTIFICATIONS_SHOWN));
    }

    /**
     * An empty collection is stored as null. Passing null to putString is the same as removing the
     * key, so loadStringArray then sees no value.
     */
    private void saveStringArray(String key, Collection<String> items) {
        JSONArray jsonItems = new JSONArray(items);

        if (!items.isEmpty()) {
            editor.putString(key, jsonItems.toString());
        } else {
            editor.putString(key, null);
        }
        editor.commit();
    }

    /**
     * A missing key or malformed JSON yields an empty list, and parse errors are only logged.
     * optString turns any non-string element into its string form. The list is sorted before it is
     * returned.
     */
    private Collection<String> loadStringArray(String key) {
        String json = appSettings.getString(key, null);
        ArrayList<String> items = new ArrayList<>();

        if (json != null) {
            try {
                JSONArray jsonItems = new JSONArray(json);

                for (int i = 0; i < jsonItems.length(); i++) {
                    String item = jsonItems.optString(i);
                    items.add(item);
                }
            } catch (JSONException error) {
                log(error.getMessage());
            }
        }

        Collections.sort(items);
        return items;
    }

    private Context getContext() {
        return BelbetiaApplication.getContext();
    }

    /**
     * Holder class. INSTANCE is created when CREATOR is first accessed, which happens on the first
     * getServiceTask call.
     */
    private static class CREATOR {
        public static final ServiceTask INSTANCE = new ServiceTask(AppSettings.class);
    }
}
