/*
 * Abstract base for presenters paired with an Android Activity, which talk to their activity only
 * through the shared EventBus. The constructor registers the presenter on the bus, derives a
 * connection id and posts a sticky PresenterConnectedEvent. The activity then posts sticky
 * lifecycle events, which are filtered by that id, routed to overridable onView* hooks on a
 * background thread and removed from the bus. The presenter answers with sticky
 * CommonPresenterToActivityEvent codes, permission and deep link events. Along the way it handles
 * API errors, logging out on unauthorized ones, and sends a GCM token to the server on resume.
 * die, reached from onViewDestroy or finish, unregisters everything and clears the activity.
 */
package com.belbetia.belbetia_app.presenter.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.iid.InstanceID;
import com.belbetia.google_api.ApiClientHelper;
import com.belbetia.logger.Log;
import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_api.ApiErrorHelper;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.device.SendDeviceRequest;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.common.ActivityLifecycleEvent;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.event.common.CommonActivityToPresenterEvent;
import com.belbetia.belbetia_app.event.common.CommonPresenterToActivityEvent;
import com.belbetia.belbetia_app.event.common.DialToPhoneNumberEvent;
import com.belbetia.belbetia_app.event.common.PresenterConnectedEvent;
import com.belbetia.belbetia_app.event.common.RequestErrorEvent;
import com.belbetia.belbetia_app.event.navigation.DeepLinkActionEvent;
import com.belbetia.belbetia_app.event.permission.PermissionRequestEvent;
import com.belbetia.belbetia_app.event.permission.PermissionResponseEvent;
import com.belbetia.belbetia_app.model.DeepLink;
import com.belbetia.belbetia_app.model.NoResponse;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;
import com.belbetia.belbetia_app.ui.common.activities.BaseDrawerActivity;
import com.belbetia.belbetia_app.ui.user.activities.ChooseCountryActivity;
import com.belbetia.belbetia_app.utils.PermissionChecker;
import com.belbetia.belbetia_app.utils.UserManager;
import com.belbetia.belbetia_service.ServiceFactory;
import com.belbetia.belbetia_service.barrier.BarrierService;
import com.belbetia.belbetia_service.booking.BookingService;
import com.belbetia.belbetia_service.event.EventService;
import com.belbetia.belbetia_service.linking.LinkingService;
import com.belbetia.belbetia_service.navigation.NavigationService;
import com.belbetia.belbetia_service.network.NetworkService;
import com.belbetia.belbetia_service.notification.NotificationService;
import com.belbetia.belbetia_service.system.FeatureSwitcher;
import com.belbetia.belbetia_service.system.SystemService;
import com.belbetia.belbetia_service.tracking.TrackingService;
import com.belbetia.belbetia_service.user.UserService;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public abstract class BaseActivityPresenter {

    /**
     * Looked up once per presenter when the field initializer runs; onViewCreate and
     * informDeepLinkAction use it to detect deep links in the activity's intent.
     */
    protected LinkingService linkingService = (LinkingService) ServiceFactory.get(ServiceFactory.Service.LINKING);

    /**
     * Exists only between a handled create event and die, and only for drawer activities; while it
     * exists it is registered on the bus as its own subscriber.
     */
    private DrawerExtension drawerExtension = null;

    protected Activity activity;
    /**
     * Set in setupEventConnection during construction; isEventForMe compares incoming events
     * against it, so it decides which activity's events this presenter handles.
     */
    private String activityConnectionId = null;

    /**
     * Both timestamps are set in initialize; the second one is refreshed after each handled
     * lifecycle event, and together they feed the timings in getLifecycleMillisEntry.
     */
    private long startMillis = 0L;
    private long lastLifecycleEventMillis = 0L;

    /**
     * installUpdates holds the Play Services update check made in onViewCreate. firstInstance
     * stays false until the first onViewResume finishes, so the update notice is skipped on the
     * first resume and posted on the second and later ones.
     */
    private boolean installUpdates = false;
    private boolean firstInstance = false;
    private boolean isDrawerActivity = false;


    /*
            Context & Common Services
            --------------------------------------------------------------------------------------------------------------
         */
    protected BaseActivityPresenter(Activity activity) {
        // initialize reads this field for the drawer check and the connection id, so it must be
        // assigned first. Because initialize is called from this constructor, an override of it
        // runs before any subclass field initializers.
        this.activity = activity;
        initialize();
    }


    public String getActivityConnectionId() {
        return this.activityConnectionId;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public Intent getIntent() {
        // Needs a live activity: die sets the field to null, after which this call throws.
        return this.getActivity().getIntent();
    }

    public BarrierService getBarrierService() {
        return BarrierService.getInstance();
    }


    /*
            Main Services
            --------------------------------------------------------------------------------------------------------------
         */
    public boolean isLoggedIn() {
        return getUserManager().isLoggedIn();
    }

    public UserManager getUserManager() {
        return getUserService().getUserManager();
    }

    public UserService getUserService() {
        return UserService.getInstance();
    }

    public BookingService getBookingService() {
        return BookingService.getInstance();
    }

    public FeatureSwitcher getFeatureSwitcher() {
        return FeatureSwitcher.getInstance();
    }

    public SystemService getSystemService() {
        return SystemService.getInstance();
    }

    public NavigationService getNavigationService() {
        return NavigationService.getInstance();
    }

    public NetworkService getNetworkService() {
        return NetworkService.getInstance();
    }

    public RequestQueue getRequestQueue() {
        // The request queue and the tracking helper both come from the SystemService singleton,
        // not from separate service instances.
        return getSystemService().getRequestQueue();
    }

    public TrackingService getFirebaseHelper() {
        return getSystemService().getFirebaseHelper();
    }

    /*
            Event Bus Services
            --------------------------------------------------------------------------------------------------------------
         */
    public EventService getEventService() {
        return EventService.getInstance();
    }

    public EventBus getEventBus() {
        return getEventService().getEventBus();
    }

    public boolean hasSubscriberForEvent(Class<?> eventClass) {
        return getEventBus().hasSubscriberForEvent(eventClass);
    }

    public void post(Object event) {
        getEventBus().post(event);
    }

    public void postSticky(Object event) {
        getEventBus().postSticky(event);
    }



    /*
            Methods
            --------------------------------------------------------------------------------------------------------------
         */
    public long getMillisFromStart() {
        return DateTime.now().getMillis() - startMillis;
    }

    public long getMillisFromLastLifecycleEvent() {
        return DateTime.now().getMillis() - lastLifecycleEventMillis;
    }

    public void logoutAndResetInitialState() {
        // Posts presenter-to-activity code 3, the same code showUiLoadingIndicator posts, before
        // logging out with the activity and resetting navigation to its initial state.
        postStickyEvent(new CommonPresenterToActivityEvent(this, 3));
        UserService userService = (UserService) ServiceFactory.get(ServiceFactory.Service.USER);
        userService.logout(activity);
        getNavigationService().resetToInitialState();
    }

    public void logout() {
        UserService userService = (UserService) ServiceFactory.get(ServiceFactory.Service.USER);
        // Uses the logout overload that takes the presenter itself rather than the activity.
        userService.logout(this);
    }

    public boolean isEventForMe(BaseEvent event) {
        // An event qualifies only if it is directed at presenters and, in addition, either ignores
        // its sender or carries exactly this presenter's connection id. For example, an event with
        // id "A-7" is dropped by a presenter whose id is "A-8".
        return event.isDirectionToPresenter() && (event.isSenderIgnored() || event.getConnectionId().equals(getActivityConnectionId()));
    }

    public void requestPermission(int permission) {
        // The result comes back as lifecycle event 14, which onViewPermissionResult turns into a
        // PermissionResponseEvent.
        postStickyEvent(new PermissionRequestEvent(this, permission));
    }

    public String getSessionStateStoreKey() {
        // The key is the activity's canonical class name, so every instance of the same activity
        // class shares one key.
        return this.activity.getClass().getCanonicalName();
    }

    public String getErrorMessage(ApiError error) {

        // Precedence: a message from ApiErrorHelper wins; otherwise HTTP 401 gives the must-login
        // text; anything else, including a missing network response, gives the generic server
        // error. For example, status 500 with no helper message yields the server error string.
        String apiErrorMessage = ApiErrorHelper.getMessage(error, activity);
        if (apiErrorMessage != null) {
            return apiErrorMessage;
        }

        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            return getSystemService().getString(R.string.msg_must_login);
        }

        return getSystemService().getString(R.string.msg_server_error);
    }

    /*
            Listeners
            --------------------------------------------------------------------------------------------------------------
         */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onActivityLifecycleEvent(final ActivityLifecycleEvent event) {

        // Events addressed elsewhere return here without being removed, so they stay sticky for
        // the presenter they belong to.
        if (!isEventForMe(event)) {
            return;
        }

        // Codes 0 to 16 each map to one hook. Unknown codes fall through to the shared bookkeeping
        // at the end, so they are still timestamped and removed.
        switch (event.getEvent()) {
            case 0:
                onViewCreate(event.getBundle());
                break;

            case 1:
                onViewStart();
                break;

            case 2:
                onViewResume();
                break;

            case 3:
                onViewPause();
                break;

            case 4:
                onViewStop();
                break;

            case 5:
                onViewSaveInstanceState(event.getBundle());
                break;

            case 6:
                onViewRestoreInstanceState(event.getBundle());
                break;

            case 7:
                onViewDestroy();
                break;

            case 8:
                onViewRestart();
                break;

            case 9:
                onViewFinish();
                break;

            case 10:
                onViewBackPressed(event.getStopPropagation());
                break;

            case 11:
                this.onViewResult(event.getRequestCode(), event.getResultCode(), event.getData());
                break;

            case 12:
                this.onViewPostCreate(event.getBundle());
                break;

            case 13:
                onViewPostResume();
                break;

            case 14:
                this.onViewPermissionResult(event.getRequestCode(), event.getPermissions(), event.getGrantResults());
                break;

            case 15:
                onComingFromBackground();
                break;

            case 16:
                onGoingToBackground();
                break;

            // session state store, dispatched by the lifecycle phase it belongs to
            case 17:
                // Only ON_START and ON_RESUME are handled. Each does the same timestamp and
                // removal as the shared tail and then returns; any other key breaks out to that
                // tail.
                switch (event.getSessionStateKey()) {
                    case ON_START:
                        onStartSessionStore(event.getSessionStateValue());
                        lastLifecycleEventMillis = DateTime.now().getMillis();
                        getEventBus().removeStickyEvent(event);
                        return;
                    case ON_RESUME:
                        onResumeSessionStore(event.getSessionStateValue());
                        lastLifecycleEventMillis = DateTime.now().getMillis();
                        getEventBus().removeStickyEvent(event);
                        return;
                }
                break;
        }

        // The timestamp is taken after the hook runs, so a hook's own getLifecycleMillisEntry
        // reports the gap since the previous event. Removing the sticky event stops it from being
        // replayed to subscribers that register later.
        lastLifecycleEventMillis = DateTime.now().getMillis();
        getEventBus().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onActivityToPresenterEvent(CommonActivityToPresenterEvent event) {

        if (!isEventForMe(event)) {
            return;
        }

        // Code 0 from the activity triggers a full logout and reset; other codes are only cleared
        // from the bus.
        if (event.getEvent() == 0) {
            logoutAndResetInitialState();
        }

        getEventBus().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onPermissionResponseEvent(PermissionResponseEvent event) {

        if (!isEventForMe(event)) {
            return;
        }

        // Codes 0, 1 and 2 get readable names for the log; any other code, such as the 3 posted
        // for request code 7, is logged as UNKNOWN.
        String permissionName = "UNKNOWN";
        switch (event.getEvent()) {
            case 0:
                permissionName = "LOCATION";
                break;
            case 1:
                permissionName = "CAMERA";
                break;
            case 2:
                permissionName = "READ EXTERNAL STORAGE";
                break;
        }

        log("%s permission was %s.", permissionName, (event.isGranted() ? "granted" : "NOT granted"));

        // Rather than removing the event, a copy with this presenter as sender is posted sticky.
        // Because the bus keeps one sticky event per class, the copy takes the place of the
        // received event there.
        PermissionResponseEvent clonedEvent = (PermissionResponseEvent) event.cloneMe();
        clonedEvent.setSender(this);
        postStickyEvent(clonedEvent);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallSupportEvent(DialToPhoneNumberEvent event) {
        if (!isEventForMe(event)) {
            return;
        }

        if (!event.hasPhoneNumber()) {
            return;
        }

        log(event.getPhoneNumber());
        // Failures while starting the dialer are logged and not rethrown, so the bus's background
        // thread carries on.
        try {
            getNavigationService().startDial(event.getPhoneNumber());
        } catch (Exception ex) {
            log(ex);
        }
    }


    /*
            Setting lifecycle handlers
            --------------------------------------------------------------------------------------------------------------
         */
    protected void onViewCreate(Bundle bundle) {
        log("OnViewCreate %s", getLifecycleMillisEntry());

        // Deep links are read from the activity's launch intent; the subclass hook onDeepLinkFound
        // receives the parsed link.
        if (this.linkingService.hasDeepLink(this.getIntent())) {
            onDeepLinkFound(this.linkingService.getDeepLink(this.getIntent()));
        }

        // Stored result only; the notice itself is posted from onViewResume, depending on
        // firstInstance.
        this.installUpdates = checkToInform();

        if (this.isDrawerActivity) {
            // A new extension is created and registered on each create event; die is the only
            // place that unregisters it.
            this.drawerExtension = new DrawerExtension(this);
            this.getEventBus().register(this.drawerExtension);
        }
    }

    protected void onViewPostCreate(Bundle bundle) {
        log(this.getLifecycleMillisEntry());

        // The matched deep link action is posted after creation has finished, in addition to the
        // onDeepLinkFound call made during onViewCreate.
        informDeepLinkAction();
    }

    protected void onViewStart() {
        log(this.getLifecycleMillisEntry());
    }

    protected void onViewRestart() {
        log(this.getLifecycleMillisEntry());
    }

    protected void onViewResume() {
        // This hook runs on the bus's background thread, which may have no Looper. Looper.prepare
        // throws if a Looper already exists on the thread, hence the check. Once prepared,
        // runningOnMainThread reports true for this thread.
        if (Looper.myLooper() == null) {
            log("preparing looper %s", this.getLifecycleMillisEntry());
            Looper.prepare();
        }
        log(this.getLifecycleMillisEntry());

        if (this.installUpdates && this.firstInstance) {
            log("Sending: GOOOGLE_SERVICE_UPDATE");
            this.postStickyEvent(new CommonPresenterToActivityEvent(this, 0));
        }

        this.firstInstance = true;
        // GCM registration is checked on every resume; initGcm itself decides whether any work is
        // needed.
        this.initGcm();
    }

    protected void onViewPostResume() {
        log(this.getLifecycleMillisEntry());

        // The class check keeps ChooseCountryActivity from navigating to itself again while the
        // country is still missing.
        if (this.getUserService().userCountryMissing() && !this.activity.getClass().equals(ChooseCountryActivity.class)) {
            this.getNavigationService().navigateTo(ChooseCountryActivity.class);
        }
    }

    protected void onViewPause() {
        log(this.getLifecycleMillisEntry());
    }

    protected void onViewStop() {
        log(this.getLifecycleMillisEntry());
    }

    protected void onViewSaveInstanceState(Bundle bundle) {
        log(this.getLifecycleMillisEntry());
    }

    protected void onViewRestoreInstanceState(Bundle bundle) {
        log(this.getLifecycleMillisEntry());
    }

    protected void onViewDestroy() {
        log(this.getLifecycleMillisEntry());
        // After die the activity is null and the presenter receives no further bus events.
        this.die();
    }

    protected void onViewFinish() {
        log(this.getLifecycleMillisEntry());
    }

    protected void onViewBackPressed(boolean stopPropagation) {
        log();
        // When stopPropagation is true, only the log call runs; otherwise navigation goes back one
        // step.
        if (!stopPropagation) {
            this.getNavigationService().goBack();
        }
    }

    protected void onViewResult(int requestCode, int resultCode, Intent data) {
        log("req: %s, res: %s", requestCode, resultCode);
    }

    protected void onViewPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // granted summarises the whole grantResults array through PermissionChecker, not a single
        // entry.
        boolean granted = PermissionChecker.permissionIsGranted(grantResults);

        log("%s : %s", requestCode, granted);

        // maps the request code to the permission response type
        switch (requestCode) {
            // Trace of the mapping: request 1 gives response type 0; requests 4 and 6 give 1;
            // request 5 gives 2; request 7 gives 3. Any other request code posts nothing.
            case 1:
                this.postStickyEvent(new PermissionResponseEvent(this, 0, granted));
                return;

            case 4:
            case 6:
                this.postStickyEvent(new PermissionResponseEvent(this, 1, granted));
                return;

            case 5:
                this.postStickyEvent(new PermissionResponseEvent(this, 2, granted));
                return;

            case 7:
                this.postStickyEvent(new PermissionResponseEvent(this, 3, granted));
                return;
        }
    }

    /**
     * Both session store hooks receive the value carried by lifecycle event 17, split by its
     * ON_START or ON_RESUME key.
     */
    protected void onStartSessionStore(Object bundle) {
        log(getLifecycleMillisEntry());
    }

    protected void onResumeSessionStore(Object bundle) {
        log(getLifecycleMillisEntry());
    }

    protected void onComingFromBackground() {
        log(getLifecycleMillisEntry());
    }

    protected void onGoingToBackground() {
        log(getLifecycleMillisEntry());
    }

    protected void onDeepLinkFound(DeepLink deepLink) {
        // The base hook only logs the link, and it needs getLink to be non-null.
        log(deepLink.getLink().toString());
    }


    /*
            Util
            --------------------------------------------------------------------------------------------------------------
         */
    private String getLifecycleMillisEntry() {
        // Produces text such as "(last: 120 ms | start: 3400 ms)", where last is measured from the
        // previous handled lifecycle event and start from initialize.
        return String.format(Locale.getDefault(), "(last: %s ms | start: %s ms)", getMillisFromLastLifecycleEvent(), getMillisFromStart());
    }

    public void showUiLoadingIndicator() {
        // Codes 3 and 4 show and hide the loading indicator; the activity is expected to act on
        // them once it receives the sticky event.
        postStickyEvent(new CommonPresenterToActivityEvent(this, 3));
    }

    public void hideUiLoadingIndicator() {
        postStickyEvent(new CommonPresenterToActivityEvent(this, 4));
    }

    public boolean runningOnMainThread() {

        // True only when the current thread has a Looper that is not the main Looper. Trace: on
        // the real main thread it is false; on a bus thread after onViewResume's Looper.prepare it
        // is true; on a plain thread without a Looper it is false.
        return Looper.myLooper() != null && Looper.myLooper() != Looper.getMainLooper();
    }


    /*
            Event Bus Methods
            --------------------------------------------------------------------------------------------------------------
         */
    protected void postStickyEvent(Object event) {
        // Unlike postEvent, there is no null check here.
        getEventBus().postSticky(event);
    }

    protected void postEvent(Object event) {
        // getClass never returns null for an object, so in practice only null events are skipped.
        if (event != null && event.getClass() != null) {
            getEventBus().post(event);
        }
    }


    /*
            Unsubscribing from event bus - or - dying
            --------------------------------------------------------------------------------------------------------------
         */
    protected void die() {
        log("die");

        // The drawer extension is unregistered and dropped first, then the activity reference is
        // cleared, and finally the presenter leaves the bus.
        if (this.isDrawerActivity) {
            this.getEventBus().unregister(this.drawerExtension);
            this.drawerExtension = null;
        }

        this.activity = null;
        this.getEventBus().unregister(this);
    }


    /*
            Logging methods
            --------------------------------------------------------------------------------------------------------------
         */
    protected void log() {
        Log.functionCall(this.getClass());
    }

    protected void log(Object msg) {
        // Passes a single empty-string parameter, so the message goes through the same formatting
        // path as the variadic overload.
        this.log(msg, "");
    }

    protected void log(Exception ex) {
        Log.e(this.getClass(), ex);
    }

    protected void log(VolleyError ex) {
        try {
            String data = null;
            // Decodes the response body as UTF-8. If networkResponse or its data is null, the
            // resulting exception is caught and the error's toString is logged instead.
            data = new String(ex.networkResponse.data, "UTF-8");
            Log.e(this.getClass(), "%s - %s", ex.networkResponse.statusCode, data);
        } catch (Exception e) {
            Log.e(this.getClass(), ex.toString());
        }
    }

    protected void log(Object msg, Object... params) {
        Log.d(this.getClass(), msg, params);
    }


    /*
            Default Listeners
            --------------------------------------------------------------------------------------------------------------
         */
    protected Response.Listener<NoResponse> defaultSuccessListener() {
        // A no-op success listener for requests whose reply is ignored.
        return response -> {
        };
    }

    protected ApiErrorListener defaultErrorListener(boolean handle) {
        // The error is always logged; handle decides whether handleApiError also runs and posts
        // events.
        return e -> {
            this.log(e);

            if (handle) {
                this.handleApiError(e);
            }
        };
    }

    protected void handleApiError(ApiError error) {
        this.log(error);

        // If ApiErrorHelper has a message, or the error is not unauthorized, a non-sticky
        // RequestErrorEvent is posted with getErrorMessage's text. Only an unauthorized error with
        // no helper message posts code 1 and then logs out, which in turn posts code 3.
        if (ApiErrorHelper.getMessage(error, activity) != null || !error.isUnauthorized()) {
            this.postEvent(new RequestErrorEvent(this, this.getErrorMessage(error), true));
        } else {
            postStickyEvent(new CommonPresenterToActivityEvent(this, 1));
            logoutAndResetInitialState();
        }
    }


    /*
            Startup logic
            --------------------------------------------------------------------------------------------------------------
         */
    protected void initialize() {
        // Both timestamps start equal, so the first lifecycle entry reports the same last and
        // start times.
        this.startMillis = DateTime.now().getMillis();
        this.lastLifecycleEventMillis = DateTime.now().getMillis();

        // Registering makes the bus deliver any matching sticky events already posted, such as
        // lifecycle events, to the handlers above.
        this.getEventBus().register(this);
        this.setupEventConnection();

        // The drawer flag is fixed at construction; onViewCreate and die both rely on it.
        this.isDrawerActivity = BaseDrawerActivity.class.isInstance(activity);

        this.log("initialized (start: %s ms): %s", this.getMillisFromStart(), this.getActivityConnectionId());
    }

    protected String getString(int resId) {
        return getSystemService().getString(resId);
    }

    protected String getString(int resId, Object... args) {
        return getSystemService().getString(resId, args);
    }

    protected void showToast(String message, int length) {
        NotificationService.showToast(this.getActivity(), message, length);
    }

    protected void showToast(String message) {
        NotificationService.showToast(this.getActivity(), message);
    }

    protected void showToast(int resId, int length) {
        NotificationService.showToast(this.getActivity(), resId, length);
    }

    protected void showToast(int resId) {
        NotificationService.showToast(this.getActivity(), resId);
    }

    private void setupEventConnection() {
        // A BaseActivity supplies its own id. For any other activity the id is the presenter's
        // class name plus the current thread id, for example "com.example.FooPresenter-1" for a
        // presenter built on thread 1.
        this.activityConnectionId = BaseActivity.class.isInstance(activity)
            ? ((BaseActivity) activity).getConnectionId()
            : this.getClass().getName() + "-" + Thread.currentThread().getId();

        // Posted sticky, so the activity receives the id even if it subscribes after the presenter
        // was constructed.
        this.postStickyEvent(new PresenterConnectedEvent(this.activity, this.getActivityConnectionId()));
    }

    protected void finish() {
        // die runs before goBack, so the presenter has already left the bus when navigation
        // changes.
        this.die();
        this.getNavigationService().goBack();
    }

    private boolean checkToInform() {
        return ApiClientHelper.googlePlayServicesNeedUpdate(this.getActivity());
    }


    /*
            GCM initialization
            --------------------------------------------------------------------------------------------------------------
         */
    private void initGcm() {
        log();

        // Registration runs only when the user manager reports it is needed, so repeated resumes
        // do not refetch the token.
        if (this.getUserManager().gcmNeedsRegistration()) {
            registerInBackground();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void registerInBackground() {
        // If runningOnMainThread is true, the token fetch runs in an AsyncTask; otherwise it runs
        // directly on the calling thread.
        if (runningOnMainThread()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    registerGCM();
                    return null;
                }
            }.execute(null, null, null);
        } else {
            registerGCM();
        }
    }

    private void registerGCM() {
        log();
        try {
            // After die the presenter's activity is null, so the current activity from
            // SystemService is used instead. If that is null too, the exception is caught and
            // logged below.
            Activity activity = null;
            if (this.getActivity() != null) {
                activity = this.getActivity();
            } else {
                activity = SystemService.getInstance().getCurrentLocalActivity();
            }

            if (!activity.isFinishing()) {
                InstanceID iid = InstanceID.getInstance(activity);
                // getToken is a blocking network call, which is why registerInBackground keeps it
                // off the main thread.
                String token = iid.getToken(getSystemService().getString(R.string.google_console_sender_id), "GCM", null);
                log("GCM Token: %s", token);
                saveRegistrationId(token);
            }
        } catch (Exception ex) {
            log(ex);
        }
    }

    private void saveRegistrationId(String registrationId) {
        // The token is stored locally before it is sent; a failed upload is only logged, because
        // handle is false.
        this.getUserManager().setGcmRegistrationId(registrationId);

        SendDeviceRequest sendDeviceRequest = new SendDeviceRequest(this.defaultSuccessListener(), this.defaultErrorListener(false));
        sendDeviceRequest.addParam("android_registration_id", registrationId);
        this.getSystemService().getRequestQueue().add(sendDeviceRequest.init());
    }


    /*
            Deep Linking
            --------------------------------------------------------------------------------------------------------------
         */
    private void informDeepLinkAction() {
        // The check here takes the activity, while the details are then looked up from the
        // activity's intent.
        if (!this.linkingService.hasDeepLink(this.activity)) {
            return;
        }

        this.postStickyEvent(new DeepLinkActionEvent(this, this.linkingService.getMatchingLinkDetails(this.getIntent())));
    }

    public static String getNotLoggedInUserUrl(String url) {
        // Returns the URL unchanged.
        return url;
    }
}
