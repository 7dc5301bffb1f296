/*
 * Acts as the app-wide system singleton, tying together start-up, install attribution, background
 * platform services and the activity lifecycle. The constructor opens the private preferences,
 * creates the one-shot session state maps and registers for bus events. It then runs init, which
 * reads build info, attaches a lifecycle listener to the navigation service and starts Adjust
 * tracking. The nested listener stamps foreground and background moves, pauses registered services
 * half a second after the app leaves the foreground, revives them on return, and hands stored
 * session state to activities as they start or resume. Bus handlers react to login, logout and
 * feature flags, and platform services are started and stopped through intents that are created
 * lazily and then reused.
 */
package com.belbetia.belbetia_service.system;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belbetia.google_api.MapsApi;
import com.belbetia.google_api.TranslateApi;
import com.belbetia.logger.Log;
import com.belbetia.belbetia_api.tracking.TrackSearchesRequest;
import com.belbetia.belbetia_api.tracking.TrackingInstallationRequest;
import com.belbetia.belbetia_app.BuildConfig;
import com.belbetia.belbetia_app.BelbetiaApplication;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.database.tables.UserSearchRecord;
import com.belbetia.belbetia_app.event.common.ActivityLifecycleEvent;
import com.belbetia.belbetia_app.event.common.ActivityLifecycleEvent.SessionStateKey;
import com.belbetia.belbetia_app.model.DeepLink;
import com.belbetia.belbetia_app.model.tracking.Installation;
import com.belbetia.belbetia_app.ui.home.activities.HomeActivity;
import com.belbetia.belbetia_app.ui.home.activities.LauncherActivity;
import com.belbetia.belbetia_app.ui.settings.UpdateActivity;
import com.belbetia.belbetia_app.utils.AppHelper;
import com.belbetia.belbetia_app.utils.CrashlyticsHelper;
import com.belbetia.belbetia_app.utils.PermissionChecker;
import com.belbetia.belbetia_app.utils.UserSearchRecordsHelper;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.ServiceRegistry;
import com.belbetia.belbetia_service.ServiceTask;
import com.belbetia.belbetia_service.barrier.BarrierService;
import com.belbetia.belbetia_service.booking.BookingService;
import com.belbetia.belbetia_service.event.FeatureEvent;
import com.belbetia.belbetia_service.event.ShakeEvent;
import com.belbetia.belbetia_service.event.SystemEvent;
import com.belbetia.belbetia_service.event.UserEvent;
import com.belbetia.belbetia_service.event.UserSettingsEvent;
import com.belbetia.belbetia_service.geo.GeolocationService;
import com.belbetia.belbetia_service.navigation.ActivityLifecycleInterface;
import com.belbetia.belbetia_service.navigation.NavigationService;
import com.belbetia.belbetia_service.network.NetworkService;
import com.belbetia.belbetia_service.notification.FirebaseNotificationService;
import com.belbetia.belbetia_service.notification.NotificationService;
import com.belbetia.belbetia_service.tracking.TrackingService;
import com.belbetia.belbetia_service.user.PaymentService;
import com.belbetia.belbetia_service.user.UserService;
import com.belbetia.belbetia_service.voice.VoiceService;
import com.belbetia.sdl_sync.service.SdlService;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * Extends Base, whose log, postEvent, getEventBus, isLoggedIn and service accessors are used
 * throughout; the constructor is private, so callers reach the instance through the ServiceTask
 * held by CREATOR.
 */
public class SystemService extends Base {

    // constants

    public static final String APP_FLAVOR_GOOGLE = "googlePlay";
    /**
     * Compared case-insensitively with BuildConfig.FLAVOR in openStore; any flavor other than this
     * one opens the other store.
     */
    public static final String APP_FLAVOR_SAMSUNG = "samsungStore";
    /**
     * Fixed package id handed to the store helpers, not read from the context.
     */
    public static final String APP_ID = "com.belbetia.belbetia_app";
    /**
     * Name of the private preferences file, opened once in the constructor and shared through
     * getPreferences.
     */
    public static final String PREFERENCES_FILE = "belbetia";
    private static final int OPEN_DEV_PAGE_SHAKE_COUNT = 2;
    /**
     * 60 * 60 * 12 * 1000 = 43,200,000 ms, twelve hours, which fits easily in an int; a background
     * stay longer than this queues a map session reset.
     */
    private static final int MAP_SESSION_RESET_TIMEOUT_MS = 60 * 60 * 12 * 1000;
    /**
     * A missing key reads as true, and collectAdjustData writes false once, so the key only ever
     * moves from absent to false.
     */
    private static final String APP_FIRST_RUN = "APP_FIRST_RUN";
    /**
     * The save methods only run while the matching field is null and ignore null input, so once
     * stored these ids are reloaded at every start and never replaced.
     */
    private static final String APP_ADDVERTISEMENT_ID = "APP_ADDVERTISEMENT_ID";
    private static final String APP_ADJUST_COMPAIGN_ID = "APP_ADJUST_COMPAIGN_ID";

    // instance members

    private boolean wasLoggedInAtStart = false;
    /**
     * Both stamps are set by the lifecycle listener and never cleared, so after the first
     * background round trip they always hold the latest pair.
     */
    private DateTime appToBackgroundStamp;
    private DateTime appToForegroundStamp;
    /**
     * Placeholders that stay in place if setupBuildInfo fails to read the package info.
     */
    private String buildName = "0.0.0";
    private int buildNumber = -1;
    /**
     * Holds whatever setAppOpenedViaLink last recorded, including null.
     */
    private DeepLink appOpenedViaLink;
    private String versionName = "";
    /**
     * Full package versionName, suffix included; buildName is derived from it.
     */
    private String originalBuildName;
    /**
     * One map per lifecycle point, each mapping an activity's canonical class name to data
     * delivered once; only ON_START and ON_RESUME get maps, so any other key makes get(key) return
     * null.
     */
    private Map<SessionStateKey, Map<String, Object>> sessionStateStore;
    /**
     * True from onAppStarted until onAppTerminated.
     */
    private boolean appStarted = false;
    private String advertisingId;
    private String adjustCampaignId;

    /**
     * The single editor is shared by every write here and by getPreferencesEditor, and each write
     * in this class commits synchronously.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * Read and cleared by the listener: it stays true until the first activity that is not the
     * launcher starts.
     */
    private boolean isFirstActivity = true;
    /**
     * Each intent is built on the first start and reused to stop the service; while it is null the
     * matching isRunning check returns false without asking the system.
     */
    private Intent sdlServiceIntent;
    private Intent firebaseNotificationServiceIntent;
    private Intent sensorServiceIntent;

    // public static methods

    public static SystemService getInstance() {
        // The cast relies on the ServiceTask having been built for SystemService.class in CREATOR.
        return (SystemService) getServiceTask().get();
    }

    public static ServiceTask getServiceTask() {
        // CREATOR is initialised by the JVM on this first access, so the task is created lazily
        // and only once per class loader.
        return CREATOR.INSTANCE;
    }

    // base override methods

    private SystemService() {
        super();
        CrashlyticsHelper.init(getContext());
        // Preferences must be open before init, because initAdjust reads the stored ids and
        // collectAdjustData reads the first-run flag.
        preferences = getContext().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // The maps are created before registering and before init, since logout events and
        // lifecycle callbacks write to them and read from them.
        sessionStateStore = new HashMap<>();
        sessionStateStore.put(SessionStateKey.ON_START, new HashMap<>());
        sessionStateStore.put(SessionStateKey.ON_RESUME, new HashMap<>());
        // Subscribes the @Subscribe handlers below for user, settings, shake and feature events.
        getEventBus().register(this);
        log("Service created (app start: %s ms)", getMillisSpentFromStart());
        init();
    }

    @Override
    public void shutdown() {
        log();
        super.shutdown();
        // Cancels this class's task after the base shutdown.
        getServiceTask().cancel();
    }

    public Activity getCurrentLocalActivity() {
        return getNavigationService().getCurrentLocalActivity();
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        // Activity.runOnUiThread runs the task at once when already on the UI thread; with no
        // current activity it is posted to the main looper instead, and if posting throws the task
        // is dropped and only the exception is logged.
        if (getCurrentLocalActivity() != null) {
            getCurrentLocalActivity().runOnUiThread(runnable);
        } else {
            try {
                android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
                mainHandler.post(runnable);
            } catch (Exception e) {
                CrashlyticsHelper.logException(e);
            }
        }
    }

    // business methods

    private void initAdjust() {
        // Ids cached from earlier launches are loaded first; only those still null are filled from
        // Adjust.
        advertisingId = preferences.getString(APP_ADDVERTISEMENT_ID, null);
        adjustCampaignId = preferences.getString(APP_ADJUST_COMPAIGN_ID, null);

        String appToken = getConfigString(R.string.adjust_app_token);
        AdjustConfig config = new AdjustConfig(getContext(),
                appToken, AdjustConfig.ENVIRONMENT_PRODUCTION
        );
        // The attribution callback is where campaign id capture and first-run installation
        // tracking happen.
        config.setOnAttributionChangedListener(this::collectAdjustData);
        config.setOnSessionTrackingFailedListener(attribution -> {
            log("Install tracking not possible probably because app is uninstalled and reinstalled and" +
                    " launched within 20 minutes");
            log(attribution.toString());
        });
        Adjust.onCreate(config);

        // If Adjust has no id yet and returns null, saveAdvertisingId ignores it and the
        // attribution callback tries again later.
        if (advertisingId == null) {
            saveAdvertisingId(Adjust.getAdid());
        }

        log("Adjust initialized");
    }

    private void collectAdjustData(final AdjustAttribution attribution) {
        log();
        // A null attribution stops before any id is saved or the first-run request is sent.
        if (attribution == null) {
            log("AdjustAttribution is null - cannot get campaign id");
            return;
        }

        if (advertisingId == null) {
            saveAdvertisingId(Adjust.getAdid());
        }

        if (adjustCampaignId == null) {
            saveAdjustCampaignId(attribution.trackerToken);
        }

        // The flag is committed as false before the request is built, so the installation report
        // is sent at most once per install, even if attribution changes again.
        if (isFirstRun()) {
            preferencesEditor.putBoolean(APP_FIRST_RUN, false).commit();
            log("App running first time");

            // Uses a fresh queue rather than the shared one from NetworkService.
            RequestQueue queue = NetworkService.getNewRequestQueue();
            TrackingInstallationRequest request = new TrackingInstallationRequest(
                    new Installation()
                            .setDeviceId(getAdvertisingId())
                            .addCampaign(getAdjustCampaignId(), "adjust")
            );
            JsonObjectRequest jsonObjectRequest = request.init();
            queue.add(jsonObjectRequest);
        }
    }

    public void init() {
        // Build info comes first so later log lines and version getters have values; the lifecycle
        // listener is attached to the application before tracking starts, and the getServiceTask
        // calls run for their side effects while their return values are discarded.
        setupBuildInfo();
        setupSignatures();
        getAppSettings().init();
        FeatureSwitcher.getServiceTask();
        getNavigationService()
                .attachActivityLifecycleListener(new LifecycleListener())
                .initActivityLifecycleCallbacks(BelbetiaApplication.getApplication());
        setupTracking();
        UserService.getServiceTask();
        BookingService.getServiceTask();
        log("Finished in %s ms", getMillisSpentFromStart());
    }

    public View getRootView() {
        // Needs a current activity: when getCurrentLocalActivity returns null this call throws
        // NullPointerException.
        return getCurrentLocalActivity().getWindow().getDecorView().getRootView();
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public SharedPreferences.Editor getPreferencesEditor() {
        // The editor is shared with this class's own writes, so callers must commit their own
        // changes.
        return preferencesEditor;
    }

    public boolean appOpenedFirstTime() {
        return getNavigationService().appOpenedFirstTime();
    }

    public boolean appTerminated() {
        return getNavigationService().appTerminated();
    }

    public boolean appInBackground() {
        return getNavigationService().appInBackground();
    }

    public boolean userLoggedInAtStart() {
        // Set only in onActivityDestroyed and never cleared here.
        return wasLoggedInAtStart;
    }

    public void checkAndShowOfflineWarning() {
        // Silent when online; the toast appears only when AppHelper reports no connection.
        if (!AppHelper.isOnline()) {
            NotificationService.showToast(getContext(), R.string.msg_server_not_reachable);
        }
    }

    public void setAppOpenedViaLink(DeepLink link) {
        appOpenedViaLink = link;
    }

    public DeepLink getAppOpenedViaLink() {
        return appOpenedViaLink;
    }

    public boolean isAppOpenedViaLink() {
        // The opening intent is always recorded; only one that matched a link counts.
        return appOpenedViaLink != null && appOpenedViaLink.isDeepLink();
    }

    // services

    public BluetoothService getBluetoothService() {
        return BluetoothService.getInstance();
    }

    @Override
    public AppSettings getAppSettings() {
        return AppSettings.getInstance();
    }

    // other stuff

    public Context getContext() {
        return BelbetiaApplication.getContext();
    }

    public void setContext(BelbetiaApplication app) {
        BelbetiaApplication.setApplication(app);
    }

    public BelbetiaApplication getApplication() {
        return BelbetiaApplication.getApplication();
    }

    public String getString(int resourceId) {
        return getContext().getString(resourceId);
    }

    public String getConfigString(int resourceId) {
        // getText keeps any styled text until toString flattens it to plain characters.
        return getContext().getText(resourceId).toString();
    }

    public int getConfigInt(int resourceId) {
        // Parses with Integer.valueOf, so a non-numeric resource throws NumberFormatException
        // instead of returning a default.
        return Integer.valueOf(getConfigString(resourceId));
    }

    public String getString(int resourceId, Object... values) {
        return getContext().getString(resourceId, values);
    }

    public int getId(String resourceName, Class<?> clazz) {
        try {
            // Looks up a static int field by name on the given class, such as a generated resource
            // class; getInt ignores its argument for static fields, and any failure such as a
            // missing or non-int field is logged and gives -1.
            Field field = clazz.getDeclaredField(resourceName);
            return field.getInt(field);
        } catch (Exception e) {
            CrashlyticsHelper.logException(e);
        }
        return -1;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getCurrentPhoneNumber() {
        TelephonyManager tMgr = getTelephonyManager();
        // A null manager means the permission was missing and has just been requested, so the
        // number is null on this call.
        if (tMgr == null) {
            return null;
        }
        return tMgr.getLine1Number();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public TelephonyManager getTelephonyManager() {
        // Without the permission it asks the current activity with request code 4 and returns null
        // at once; the caller has to call again after the user grants it.
        if (!PermissionChecker.hasPhoneNumberPermission(getContext())) {
            PermissionChecker.requestPhoneNumberPermission(getCurrentLocalActivity(), 4);
            return null;
        }

        return (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getOriginalBuildName() {
        return originalBuildName;
    }

    public String getBuildName() {
        return buildName;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public String getBuildVersion() {
        // Example: a versionName of 2.3.1-beta with build number 42 gives "2.3.1-beta (42)";
        // getDevVersion uses versionName in the same pattern.
        return String.format("%s (%s)", getOriginalBuildName(), getBuildNumber());
    }

    public String getDevVersion() {
        return String.format("%s (%s)", getVersionName(), getBuildNumber());
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public String getAdjustCampaignId() {
        return adjustCampaignId;
    }

    @Override
    public TrackingService getFirebaseHelper() {
        return TrackingService.getInstance();
    }

    public MapsApi getGoogleMapsApi() {
        // Builds a new client on every call, using the same key resource as the translate client.
        return new MapsApi(getConfigString(R.string.google_service_api_key));
    }

    public TranslateApi getGoogleTranslateApi() {
        return new TranslateApi(getConfigString(R.string.google_service_api_key));
    }

    public synchronized void setToSessionStateStore(SessionStateKey key, String about, Object data) {
        log("Adding %s session state store for %s", key, about);
        // A second put for the same key and name replaces the earlier data.
        sessionStateStore.get(key).put(about, data);
    }

    public synchronized boolean hasSessionStateStoreEntry(SessionStateKey key, String about) {
        return sessionStateStore.get(key).containsKey(about);
    }

    /**
     * Read-once: a present entry is returned and removed, so a second call returns null; the
     * nested synchronized call is allowed because Java monitors are reentrant.
     */
    public synchronized Object getFromStateStore(SessionStateKey key, String about) {
        if (hasSessionStateStoreEntry(key, about)) {
            Object data = sessionStateStore.get(key).get(about);
            log("Restored and removed %s session state store for %s", key, about);
            sessionStateStore.get(key).remove(about);
            return data;
        }
        return null;
    }

    // events

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUserEvent(UserEvent event) {
        // On logout the home screen is told to reset its map session on its next resume and topic
        // notifications are dropped; login subscribes again.
        if (event.getEvent() == UserEvent.Event.LOGOUT) {
            log("User logged out. Removing all notifications and schedules");
            resetMapSessionOnNextResume();
            NotificationService.getInstance().unsubscribeFromTopic();
        } else if (event.getEvent() == UserEvent.Event.LOGIN) {
            NotificationService.getInstance().subscribeToTopic();
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUserSettingsEvent(UserSettingsEvent event) {
        log("User settings changed: %s: %s", event.getTargetString(), event.getEnabled());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onShakeEvent(ShakeEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFeatureEvent(FeatureEvent event) {
        // Names are matched case-insensitively on a background thread; the boolean passed to
        // UpdateActivity is true for a forced update and false for a recommended one.
        if ("force_update".equalsIgnoreCase(event.featureName)) {
            UpdateActivity.start(getCurrentLocalActivity(), true);
        } else if ("recommend_update".equalsIgnoreCase(event.featureName)) {
            UpdateActivity.start(getCurrentLocalActivity(), false);
        } else if ("smart_device_link_enabled".equalsIgnoreCase(event.featureName)) {
            if (event.isEnabled) {
                // startSdlService still checks FeatureSwitcher itself, so this start is skipped if
                // the switcher disagrees with the event.
                startSdlService();
            } else {
                stopSdlService();
            }
        } else if ("post_payment_enabled".equalsIgnoreCase(event.featureName)) {
            if (event.isEnabled) {
                log("POST_PAYEMENT_ENABLED");
            }
        }
    }

    // public helper functions

    public RequestQueue getRequestQueue() {
        // Same as getRequestQueue(true): the shared queue.
        return getNetworkService().getRequestQueue(true);
    }

    public RequestQueue getRequestQueue(boolean reuseShared) {
        if (reuseShared) {
            return getNetworkService().getRequestQueue(reuseShared);
        } else {
            return NetworkService.getNewRequestQueue();
        }
    }

    // services

    public void startSdlService() {
        boolean isEnabled = FeatureSwitcher.getInstance().isSdlEnabled();
        boolean isRunning = isSdlServiceRunning();
        log("startSdlService :: feature enabled: %s, service runnning: %s", isEnabled, isRunning);
        // Both values are logged before the feature gate, so a disabled feature still leaves a log
        // line.
        if (!isEnabled) {
            return;
        }

        if (!isRunning) {
            log("startSdlService :: starting service");
            if (sdlServiceIntent == null) {
                sdlServiceIntent = new Intent(getContext(), SdlService.class);
            }
            getContext().startService(sdlServiceIntent);
        }
    }

    public void stopSdlService() {
        // Because the running check needs the intent, a stop is only sent for a service this
        // instance started.
        if (isSdlServiceRunning()) {
            log("stopSdlService :: stopping service");
            getContext().stopService(sdlServiceIntent);
        }
    }


    public void startFirebaseNotificationService() {
        boolean isRunning = isFirebaseNotificationServiceRunning();
        log("startFirebaseNotificationService :: service runnning: %s", isRunning);
        if (!isRunning) {
            log("startFirebaseNotificationService :: starting service");
            // The notification task is touched before the platform service is started.
            NotificationService.getServiceTask();
            if (firebaseNotificationServiceIntent == null) {
                firebaseNotificationServiceIntent = new Intent(getContext(), FirebaseNotificationService.class);
            }
            getContext().startService(firebaseNotificationServiceIntent);
        }
    }

    public void stopFirebaseNotificationService() {
        if (isFirebaseNotificationServiceRunning()) {
            log("stopFirebaseNotificationService :: stopping service");
            getContext().stopService(firebaseNotificationServiceIntent);
        }
    }

    public void startSensorService() {
        if (!isSensorServiceRunning()) {
            log("startSensorService");
            if (sensorServiceIntent == null) {
                sensorServiceIntent = new Intent(getContext(), SensorService.class);
            }
            getContext().startService(sensorServiceIntent);
        } else {
            log("Background service already running in background or blocked by user");
        }
    }

    public void stopSensorService() {
        if (isSensorServiceRunning()) {
            getContext().stopService(sensorServiceIntent);
        }
    }


    public boolean isSensorServiceRunning() {
        // A null intent short-circuits, so the system is only queried after this instance has
        // started the service.
        return sensorServiceIntent != null && isServiceRunning(SensorService.class.getName());
    }

    public boolean isServiceRunning(String serviceName) {
        ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        boolean isRunning = false;
        // Integer.MAX_VALUE asks for every running service; the scan compares class names and
        // stops at the first match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                isRunning = true;
                break;
            }
        }

        log("isServiceRunning :: %s : %s", serviceName, isRunning);
        return isRunning;
    }

    public boolean isSdlServiceRunning() {
        return sdlServiceIntent != null && isServiceRunning(SdlService.class.getName());
    }

    public boolean isFirebaseNotificationServiceRunning() {
        return firebaseNotificationServiceIntent != null && isServiceRunning(FirebaseNotificationService.class.getName());
    }

    // stuff

    public void openStore() {
        if (BuildConfig.FLAVOR.equalsIgnoreCase(APP_FLAVOR_SAMSUNG)) {
            AppHelper.openOnSamsungMarket(getContext(), APP_ID);
        } else {
            AppHelper.openOnGooglePlayMarket(getContext(), APP_ID);
        }
    }

    public int getAppOpenCounter() {
        return getNavigationService().getAppOpenCounter();
    }

    public DisplayMetrics getDisplayMetrics() {
        return getContext().getApplicationContext().getResources().getDisplayMetrics();
    }

    public DateTime getAppToBackgroundStamp() {
        return appToBackgroundStamp;
    }

    public DateTime getAppToForegroundStamp() {
        return appToForegroundStamp;
    }

    public boolean appWasInBackground() {
        // True only after the app has both left and come back at least once.
        return appToForegroundStamp != null && appToBackgroundStamp != null;
    }

    public long getMillisSpentOnBackgound() {
        // Example: sent to background at 10:00:00.000 and back at 10:00:03.500 gives 3500; read
        // after a later move to background but before the return, the background stamp is the
        // newer one and the difference is negative.
        return appWasInBackground() ? (appToForegroundStamp.getMillis() - appToBackgroundStamp.getMillis()) : 0;
    }

    public long getMillisSpentFromStart() {
        return getApplication().getMillisFromStart();
    }

    public PackageInfo getPackageInfo() {
        return getPackageInfo(0);
    }

    /**
     * Any exception, including an unknown package name, is logged and gives null, which
     * setupBuildInfo and setupSignatures then dereference inside their own try blocks.
     */
    public PackageInfo getPackageInfo(int flags) {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), flags);
        } catch (Exception e) {
            log(e);
        }
        return null;
    }

    public ApplicationInfo getApplicationInfo() {
        try {
            return getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), 0);
        } catch (Exception e) {
            log(e);
        }
        return null;
    }

    /**
     * Returns this so calls can be chained; the sensor service is stopped here and in
     * killFireBaseServices.
     */
    public SystemService killAllServices() {
        stopSdlService();
        stopSensorService();

        return this;
    }

    public SystemService killFireBaseServices() {
        stopFirebaseNotificationService();
        stopSensorService();

        return this;
    }

    // internal

    private boolean isFirstRun() {
        // True only when the flag has never been written and no user is logged in, so a logged-in
        // user never triggers the installation report.
        boolean isFirstRun = preferences.getBoolean(APP_FIRST_RUN, true);
        return isFirstRun && !isLoggedIn();
    }

    public boolean isAppStarted() {
        return appStarted;
    }

    private NavigationService getNavigationService() {
        return NavigationService.getInstance();
    }

    private void resetMapSessionOnNextResume() {
        // Keyed by the home activity's canonical name under ON_RESUME, so onActivityResumed
        // delivers the message to that activity once.
        setToSessionStateStore(
                SessionStateKey.ON_RESUME,
                HomeActivity.class.getCanonicalName(),
                "Reset session"
        );
    }

    private void setupBuildInfo() {
        try {
            PackageInfo info = getPackageInfo();
            originalBuildName = info.versionName;
            // Example: 2.3.1-beta has its dash at index 5, giving buildName 2.3.1; a name with no
            // dash, or one starting with a dash (pos 0), is kept whole.
            int pos = originalBuildName.indexOf("-");
            buildName = (pos > 0) ? originalBuildName.substring(0, pos) : originalBuildName;
            buildNumber = info.versionCode;
            // versionName comes from a constant here, not from the package info.
            versionName = "5.1.5";
            log("Build: %s : %s : %s", buildName, buildNumber, versionName);
        } catch (Exception e) {
            log(e);
        }
    }

    private void setupSignatures() {
        try {
            // Each signing certificate is hashed with MessageDigest and Base64-encoded only so
            // that it can be logged.
            PackageInfo info = getPackageInfo(PackageManager.GET_SIGNATURES);
            for (android.content.pm.Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String sign = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                log("KeyHash:", sign);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(e);
        }
    }

    /**
     * Adjust is configured before the tracking service task is touched.
     */
    private SystemService setupTracking() {
        log();
        initAdjust();
        TrackingService.getServiceTask();
        return this;
    }

    private boolean isLauncher(Activity activity) {
        return activity instanceof LauncherActivity;
    }

    private void saveAdvertisingId(String advertisingId) {
        // Null input is ignored, so a stored id is never cleared this way.
        if (advertisingId == null) {
            return;
        }

        log("Advertisement id received: %s", advertisingId);
        this.advertisingId = advertisingId;
        preferencesEditor.putString(APP_ADDVERTISEMENT_ID, this.advertisingId);
        preferencesEditor.commit();
        // The event is posted after the commit, so subscribers that read getAdvertisingId see the
        // new value.
        postEvent(new SystemEvent(0));
    }

    private void saveAdjustCampaignId(String compaignId) {
        if (compaignId == null) {
            return;
        }

        log("Adjust Compaign id received: %s", compaignId);
        adjustCampaignId = compaignId;
        preferencesEditor.putString(APP_ADJUST_COMPAIGN_ID, adjustCampaignId);
        preferencesEditor.commit();
        // As with the advertising id, the field and preference are written before the event is
        // posted.
        postEvent(new SystemEvent(1));
    }

    private static final class CREATOR {
        /**
         * The holder idiom gives thread-safe lazy creation through JVM class initialisation.
         */
        private static final ServiceTask INSTANCE = new ServiceTask(SystemService.class);
    }

    private class LifecycleListener implements ActivityLifecycleInterface {

        /**
         * Filled by pauseServices or by the snapshot in onActivitySaveInstanceState, and read by
         * resumeServices on return.
         */
        private List<Object> pausedServices = new ArrayList<>();
        /**
         * Checked by the delayed pause, so a return within 500 ms cancels the pause.
         */
        private boolean isInBackground = false;

        // public methods

        @Override
        public void onAppStarted(Activity activity) {
            appStarted = true;
            log();
            postEvent(new SystemEvent(3));
            ImageCache.getServiceTask();
            // Subscribes only when the notification service reports it should.
            if (NotificationService.getInstance().shouldSubscribeToTopic()) {
                NotificationService.getInstance().subscribeToTopic();
            }
            GeolocationService.getInstance().init();
            startFirebaseNotificationService();
        }

        @Override
        public void onAppTerminated(Activity activity) {
            log();
            // Stops listening for Bluetooth state changes and then shuts the Bluetooth service
            // down.
            getBluetoothService().stopListeningBluetoothStates().shutdown();
            appStarted = false;
        }

        @Override
        public void onComingFromBackground(Activity activity) {
            // The stamp is set first so that getMillisSpentOnBackgound below measures this return.
            appToForegroundStamp = DateTime.now();
            // Clearing the flag makes a pause still pending from onGoingToBackground do nothing.
            isInBackground = false;
            // wake up paused services

            resumeServices();

            postEvent(new ActivityLifecycleEvent(15, activity));
            // Example: a 13-hour stay is 46,800,000 ms, more than 43,200,000, so a reset is queued
            // unless one is already waiting, for instance from a logout.
            if (getMillisSpentOnBackgound() > MAP_SESSION_RESET_TIMEOUT_MS &&
                    !hasSessionStateStoreEntry(SessionStateKey.ON_RESUME, HomeActivity.class.getCanonicalName())) {
                resetMapSessionOnNextResume();
            }
            checkAndShowOfflineWarning();
            getBluetoothService().startListeningBluetoothStates();
            PaymentService.getInstance().requestPaymentMethods();
        }

        @Override
        public void onGoingToBackground(Activity activity) {
            appToBackgroundStamp = DateTime.now();
            // Bookings are saved before listeners stop and services are paused.
            getBookingService().saveCurrentBookingsToStorage();
            postEvent(new ActivityLifecycleEvent(16, activity));
            BarrierService.getInstance().stopListeningBoxes();
            getBluetoothService().stopListeningBluetoothStates();

            if (VoiceService.getInstance().isCurrentlyRecording()) {
                log("onGoingToBackground :: Stopping voice recording");
                VoiceService.getInstance().stopRecognition();
            }
            syncUserSearches();
            // pause all services except number of them

            isInBackground = true;
            // The Handler is bound to the calling thread's looper; after 500 ms the pause runs
            // only if the app has not come back.
            new Handler().postDelayed(() -> {
                // give time for listener to wake up if needed
                if (isInBackground) {
                    pauseServices();
                }
            }, 500);
        }

        // lifecycle methods

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // Only logs timing while the first activity is still pending.
            if (isFirstActivity) {
                log(" -------- created check for %s in %s ms -------- ", activity.getClass().getSimpleName(), getMillisSpentFromStart());
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            String about = activity.getClass().getCanonicalName();
            // Data stored for this activity is delivered once in an event and removed from the
            // store.
            if (hasSessionStateStoreEntry(SessionStateKey.ON_START, about)) {
                postEvent(new ActivityLifecycleEvent(
                        17,
                        activity,
                        SessionStateKey.ON_START,
                        getFromStateStore(SessionStateKey.ON_START, about)
                ));
            }
            // The launcher is skipped; the first other activity marks the app usable and starts
            // SDL and payment methods once, because the flag is cleared.
            if (isFirstActivity && !isLauncher(activity)) {
                isFirstActivity = false;
                log(" -------- Application usable in %s ms -------- ", getMillisSpentFromStart());

                if (AppSettings.getInstance().isDeveloperModeOn()) {
                    // Example: 2345 ms since start shows as 2.345 sec.
                    NotificationService.showToast(activity, String.format("Application usable in %s sec", (double) getMillisSpentFromStart() / 1000));
                }
                startSdlService();
                PaymentService.getInstance().requestPaymentMethods();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            String about = activity.getClass().getCanonicalName();
            if (hasSessionStateStoreEntry(SessionStateKey.ON_RESUME, about)) {
                postEvent(new ActivityLifecycleEvent(
                        17,
                        activity,
                        SessionStateKey.ON_RESUME,
                        getFromStateStore(SessionStateKey.ON_RESUME, about)
                ));
            }

            // tracking
            Adjust.onResume();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            // After the first activity, each save replaces the list with the services currently
            // registered.
            if (!isFirstActivity) {
                pausedServices = new ArrayList<>(ServiceRegistry.getAllRegisteredServicesBeforeShutDownAll());
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Becomes true when the navigation service reports a last activity count of -1 while
            // the user is logged in.
            if (getNavigationService().getLastActivityCount() == -1 &&
                    UserService.getInstance().isLoggedIn()) {
                // check if app was started and user is logged in
                wasLoggedInAtStart = true;
            }
        }

        // private methods

        private void syncUserSearches() {
            try {
                List<UserSearchRecord> records = UserSearchRecordsHelper.getNotTrackedRecords();
                // An empty list sends no request.
                if (records.size() > 0) {
                    TrackSearchesRequest request = new TrackSearchesRequest(records);
                    JsonObjectRequest jsonObjectRequest = request.init();
                    getNetworkService().getRequestQueue().add(jsonObjectRequest);
                    // Records are marked as tracked as soon as the request is queued, not when the
                    // server answers; any exception is only logged.
                    UserSearchRecordsHelper.setRecordsAsTracked(records);
                    SystemService.this.log("%s user search records tracked", records.size());
                }
            } catch (Exception e) {
                SystemService.this.log(e);
            }
        }

        private void resumeServices() {
            // The null check covers a null return from shutdownAllRegisteredServices, which
            // pauseServices also allows for.
            if (pausedServices != null) {
                log("resuming %s services", pausedServices.size());
                for (Object serviceObject : pausedServices) {
                    // Only ServiceTask entries are revived; a cancelled task is brought back by
                    // calling get on it.
                    if (serviceObject instanceof ServiceTask) {
                        ServiceTask task = (ServiceTask) serviceObject;
                        if (task.isCancelled()) {
                            task.get(); // resume ref holder task
                        }
                    }
                }
            }
        }

        private void pauseServices() {
            // Passes two flags and five service classes; the returned list becomes the set that
            // resumeServices revives.
            pausedServices = ServiceRegistry.shutdownAllRegisteredServices(
                    false,
                    true,
                    SystemService.class,
                    BookingService.class,
                    AppSettings.class,
                    UserService.class,
                    NavigationService.class
            );
            if (pausedServices != null) {
                log("paused %s services", pausedServices.size());
            }
            // Asks the JVM for garbage collection after the pause.
            System.gc();
        }

    } // lifecycle listener
}
