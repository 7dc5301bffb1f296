/*
 * Base for presenters paired with a fragment, driven entirely by events on an event bus. A
 * presenter registers itself when constructed and receives lifecycle, permission and dial events
 * addressed to its connection id. It passes them to overridable hook methods that by default only
 * log timing. It posts UI, error, permission and deep-link events back, through the parent
 * activity presenter's bus when a parent exists and through the shared event service bus
 * otherwise. The connection id, the activity's connection id and the child id list decide which
 * events it accepts, and die unregisters it.
 */
package com.belbetia.belbetia_app.presenter.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.android.volley.VolleyError;
import com.belbetia.logger.Log;
import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_api.ApiErrorHelper;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.common.ActivityLifecycleEvent;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.event.common.CommonPresenterToActivityEvent;
import com.belbetia.belbetia_app.event.common.DialToPhoneNumberEvent;
import com.belbetia.belbetia_app.event.common.FragmentLifecycleEvent;
import com.belbetia.belbetia_app.event.common.FragmentPresenterConnectedEvent;
import com.belbetia.belbetia_app.event.common.PresenterConnectedEvent;
import com.belbetia.belbetia_app.event.common.RequestErrorEvent;
import com.belbetia.belbetia_app.event.common.UiLoadingIndicatorEvent;
import com.belbetia.belbetia_app.event.navigation.DeepLinkActionEvent;
import com.belbetia.belbetia_app.event.permission.PermissionRequestEvent;
import com.belbetia.belbetia_app.event.permission.PermissionResponseEvent;
import com.belbetia.belbetia_app.model.DeepLink;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.utils.PermissionChecker;
import com.belbetia.belbetia_app.utils.UserManager;
import com.belbetia.belbetia_service.ServiceFactory;
import com.belbetia.belbetia_service.barrier.BarrierService;
import com.belbetia.belbetia_service.linking.LinkingService;
import com.belbetia.belbetia_service.navigation.NavigationService;
import com.belbetia.belbetia_service.notification.NotificationService;
import com.belbetia.belbetia_service.system.FeatureSwitcher;
import com.belbetia.belbetia_service.system.SystemService;
import com.belbetia.belbetia_service.tracking.TrackingService;
import com.belbetia.belbetia_service.user.UserService;
import com.belbetia.sdl_sync.service.EventService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public abstract class BaseFragmentPresenter {
    protected BaseFragment fragment;
    protected BaseActivityPresenter parent;
    protected LinkingService linkingService = (LinkingService) ServiceFactory.get(ServiceFactory.Service.LINKING);
    /**
     * connectionId is matched against incoming events; activityConnectionId stays null until
     * onFragmentActivityCreated fills it, so activity events are not matched before then.
     */
    protected String connectionId, activityConnectionId = null;
    /**
     * Ids reported through lifecycle code 17, kept free of duplicates by onFragmentChildConnected
     * and consulted by isEventForMeOrChild and isEventForMyChild.
     */
    protected List<String> childConnectionIds = new ArrayList<>();
    /**
     * Set only by visibility-change events and false until the first one arrives, which keeps
     * isActivityEventForMe from matching.
     */
    private boolean visible;
    /**
     * Wall-clock millisecond timestamps used only to build the timing text in log entries.
     */
    private long startMillis = 0, lastLifecycleEventMillis = 0;

    /**
     * Child-of-activity form: the id is the parent's activity connection id with the simple class
     * name appended, e.g. "A1" and "MapPresenter" give "A1MapPresenter".
     */
    public BaseFragmentPresenter(BaseActivityPresenter parent, Class connectionClass) {
        this.parent = parent;
        this.startMillis = DateTime.now().getMillis();
        // Starts the since-last-event clock at construction, so the first lifecycle log measures
        // from here.
        this.updateLastMillisfromLifecycleEvent();
        this.connectionId = parent.getActivityConnectionId() + connectionClass.getSimpleName();
        log("connectionId (start: %s ms) :: %s", getMillisFromStart(), connectionId);
        // Registration comes last because sticky events already on the bus are delivered at
        // registration and are matched against the connection id set above.
        getEventBus().register(this);
    }

    /**
     * Standalone form without a parent presenter; fragment must be assigned before
     * setupStandAloneEventConnection reads it.
     */
    public BaseFragmentPresenter(BaseFragment fragment) {
        this.fragment = fragment;
        this.startMillis = DateTime.now().getMillis();
        this.updateLastMillisfromLifecycleEvent();
        this.setupStandAloneEventConnection();
        log("connectionId (start: %s ms) : %s", getMillisFromStart(), connectionId);
        getEventBus().register(this);
    }


    /**
     * Sticky, so the latest activity lifecycle event already posted is delivered at registration;
     * unlike fragment events it is not removed after handling. BACKGROUND mode runs the handler
     * off the main thread when the post comes from it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onActivityLifecycleEvent(ActivityLifecycleEvent event) {
        if (isActivityEventForMe(event)) {
            // 17: session store event
            if (event.getEvent() == 17) {
                // Only the start and resume keys reach a hook; other keys are ignored.
                switch (event.getSessionStateKey()) {
                    case ON_START:
                        onStartSessionStore(event.getSessionStateValue());
                        break;
                    case ON_RESUME:
                        onResumeSessionStore(event.getSessionStateValue());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onFragmentLifecycleEvent(FragmentLifecycleEvent event) {
        // Codes are matched by value, not in lifecycle order; an unknown code still refreshes the
        // timestamp and clears the sticky event below.
        if (isEventForMe(event)) {
            // lifecycle event codes as sent by the fragment
            switch (event.getEvent()) {
                case 0:
                    onFragmentCreate(event.getBundle());
                    break;
                case 15:
                    onFragmentActivityCreated(event.getBundle());
                    break;
                case 1:
                    onFragmentStart();
                    break;
                case 18:
                    onFragmentMapReady();
                    break;
                case 8:
                    onFragmentRestart();
                    break;
                case 2:
                    onFragmentResume();
                    break;
                case 3:
                    onFragmentPause();
                    break;
                case 4:
                    onFragmentStop();
                    break;
                case 7:
                    onFragmentDestroy();
                    break;
                case 14:
                    onFragmentViewCreated(event.getBundle());
                    break;
                case 9:
                    onFragmentViewDestroy();
                    break;
                case 5:
                    onFragmentSaveInstanceState(event.getBundle());
                    break;
                case 6:
                    onFragmentRestoreInstanceState(event.getBundle());
                    break;
                case 10:
                    onFragmentBackPressed(event.getStopPropagation());
                    break;
                case 11:
                    onFragmentResult(event.getRequestCode(), event.getResultCode(), event.getData());
                    break;
                case 12:
                    onFragmentLowMemory();
                    break;
                case 13:
                    onFragmentPermissionResult(event.getRequestCode(), event.getPermissions(), event.getGrantResults());
                    break;
                case 16:
                    onFragmentVisibilityChanged(event.isVisible());
                    break;
                case 17:
                    onFragmentChildConnected(event.getConnectedCaller(), event.getConnectedId());
                    break;
                default:
                    break;
            }

            // Refreshed after the hook runs, so the hook's own log still shows the gap since the
            // previous event.
            this.updateLastMillisfromLifecycleEvent();
            // Removing the sticky copy keeps the same event from being replayed to a presenter
            // registering later, e.g. one recreated with the same connection id.
            this.getEventBus().removeStickyEvent(event);
        }
    }

    /**
     * Sticky, so a response posted before this presenter registered still reaches it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onPermissionResponseEvent(PermissionResponseEvent event) {
        if (isEventForMe(event)) {
            onPermissionResponseReceived(event);
        }
    }

    /**
     * Not sticky: a dial request posted before registration is not delivered here.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallSupportEvent(DialToPhoneNumberEvent event) {
        // Needs both a matching id and a phone number; exceptions from the navigation service are
        // logged and swallowed so the handler returns normally.
        if (isEventForMe(event) && event.hasPhoneNumber()) {
            log(event.getPhoneNumber());
            try {
                this.getNavigationService().startDial(event.getPhoneNumber());
            } catch (Exception ex) {
                this.log(ex);
            }
        }
    }

    /**
     * After unregistering no further events reach this presenter. onFragmentDestroy calls this, so
     * an override of that hook has to call super or die itself.
     */
    public void die() {
        this.log(this.getLifecycleMillisEntry());
        this.getEventBus().unregister(this);
    }

    /**
     * Each indicator event carries this presenter as its source; the four variants differ only in
     * the enabled and modal flags.
     */
    public void showUiLoadingIndicator() {
        this.postEvent(new UiLoadingIndicatorEvent(this).setEnabled(true));
    }

    public void hideUiLoadingIndicator() {
        this.postEvent(new UiLoadingIndicatorEvent(this).setEnabled(false));
    }

    public void showModalUiLoadingIndicator() {
        this.postEvent(new UiLoadingIndicatorEvent(this).setEnabled(true).setModal(true));
    }

    public void hideModalUiLoadingIndicator() {
        this.postEvent(new UiLoadingIndicatorEvent(this).setEnabled(false).setModal(true));
    }

    public String getFragmentConnectionId() {
        return connectionId;
    }

    /**
     * Accepts this presenter's own id or any registered child id, and only for events flagged as
     * travelling toward presenters.
     */
    public boolean isEventForMeOrChild(BaseEvent event) {
        return event.isDirectionToPresenter() &&
                (event.getConnectionId().equals(this.getFragmentConnectionId()) || childConnectionIds.contains(event.getConnectionId()));
    }

    public boolean isEventForMe(BaseEvent event) {
        return event.isDirectionToPresenter() && event.getConnectionId().equals(this.getFragmentConnectionId());
    }

    /**
     * Compares against the activity's id rather than the fragment's, and adds the visibility gate.
     */
    public boolean isActivityEventForMe(BaseEvent event) {
        return isFragmentVisible() && event.isDirectionToPresenter() && event.getConnectionId().equals(activityConnectionId);
    }

    /**
     * Elapsed since construction, e.g. startMillis 1000 and now 1250 give 250.
     */
    public long getMillisFromStart() {
        return DateTime.now().getMillis() - startMillis;
    }

    public long getMillisFromLastLifecycleEvent() {
        return DateTime.now().getMillis() - lastLifecycleEventMillis;
    }

    protected boolean isEventForMyChild(BaseEvent event) {
        return event.isDirectionToPresenter() && childConnectionIds.contains(event.getConnectionId());
    }

    private void setupStandAloneEventConnection() {
        // A null fragment fails isInstance, so the fallback id is the class name, "-" and the
        // current thread id, e.g. "com.x.P-1".
        this.connectionId = BaseFragment.class.isInstance(fragment) ? fragment.getConnectionId() : getClass().getName() + "-" + Thread.currentThread().getId();
        // Sticky, so the fragment side receives the id even if it subscribes after this
        // constructor has run.
        this.postStickyEvent(new PresenterConnectedEvent(fragment, getFragmentConnectionId()));
    }

    /**
     * FRAGMENT LIFECYCLE EVENTS
     */

    protected void onFragmentCreate(Bundle bundle) {
        this.log(this.getLifecycleMillisEntry());
        // Announces the presenter itself as a sticky event; an override of this hook needs super
        // to keep that announcement.
        this.postStickyEvent(new FragmentPresenterConnectedEvent(this));
    }

    protected void onFragmentViewCreated(Bundle bundle) {
        this.log(this.getLifecycleMillisEntry());
    }

    protected void onFragmentActivityCreated(Bundle bundle) {
        this.log(this.getLifecycleMillisEntry());
        // Stays null when the host is not a BaseActivity, and isActivityEventForMe then does not
        // match.
        activityConnectionId = getActivity() != null && getActivity() instanceof BaseActivity ?
                ((BaseActivity) getActivity()).getConnectionId() : null;

        // The check takes the fragment but the link is read from the activity intent;
        // informDeepLinkAction repeats the check and posts the matching details.
        if (linkingService.hasDeepLink(fragment)) onDeepLinkFound(linkingService.getDeepLink(this.getActivity().getIntent()));
        this.informDeepLinkAction();
    }

    protected void onFragmentStart() {
        this.log(this.getLifecycleMillisEntry());
    }

    protected void onFragmentRestart() {
        this.log(this.getLifecycleMillisEntry());
    }

    protected void onFragmentResume() {
        this.log(this.getLifecycleMillisEntry());
    }

    protected void onFragmentPause() {
        this.log(this.getLifecycleMillisEntry());
    }

    protected void onFragmentStop() {
        this.log(this.getLifecycleMillisEntry());
    }

    protected void onFragmentSaveInstanceState(Bundle bundle) {
        this.log(this.getLifecycleMillisEntry());
    }

    protected void onFragmentRestoreInstanceState(Bundle bundle) {
        this.log(this.getLifecycleMillisEntry());
    }

    /**
     * The only lifecycle hook whose default does more than log: it unregisters through die.
     */
    protected void onFragmentDestroy() {
        this.log(this.getLifecycleMillisEntry());
        die();
    }

    protected void onFragmentViewDestroy() {
        this.log(this.getLifecycleMillisEntry());
    }

    protected void onFragmentLowMemory() {
        this.log();
    }

    protected void onFragmentBackPressed(boolean stopPropagation) {
        this.log();
    }

    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        this.log("req: " + requestCode + ", res: " + resultCode);
    }

    protected void onFragmentPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Granted state comes from the whole grant results array through PermissionChecker.
        boolean isGranted = PermissionChecker.permissionIsGranted(grantResults);
        this.log("%s : %s", requestCode, isGranted);
        PermissionResponseEvent event = null;

        // map the request code to the permission response type
        switch (requestCode) {
            case 1:
                event = new PermissionResponseEvent(this, 0, isGranted);
                break;
            case 4:
            case 6:
                event = new PermissionResponseEvent(this, 1, isGranted);
                break;
            case 5:
                event = new PermissionResponseEvent(this, 2, isGranted);
                break;
            case 7:
                event = new PermissionResponseEvent(this, 3, isGranted);
                break;
        }

        if (event != null) {
            // Posted sticky for other subscribers and also handed straight to the hook, without
            // waiting for delivery through the bus.
            this.postStickyEvent(event);
            this.onPermissionResponseReceived(event);
        }
    }

    protected void onFragmentMapReady() {
        this.log(this.getLifecycleMillisEntry());
    }

    protected void requestPermission(int permissionEvent) {
        this.log();
        // The direction flag is set to false, marking the request as travelling away from
        // presenters rather than toward them.
        this.postStickyEvent(new PermissionRequestEvent(this, permissionEvent).setDirectionToPresenter(false));
    }

    protected void onPermissionResponseReceived(PermissionResponseEvent event) {
        this.log("%s : %s", event.getEvent(), event.isGranted());
    }

    protected void onFragmentVisibilityChanged(boolean visible) {
        this.log("%s", visible);
        // This field gates every activity lifecycle event through isActivityEventForMe.
        this.visible = visible;
    }

    protected BaseFragmentPresenter onFragmentChildConnected(String connectedCaller, String connectedId) {
        this.log("connection: %s : %s", connectedCaller, connectedId);

        // Duplicate ids are ignored; returning this allows calls to be chained.
        if (!childConnectionIds.contains(connectedId)) {
            this.childConnectionIds.add(connectedId);
        }
        return this;
    }

    protected void onDeepLinkFound(DeepLink link) {
        this.log(link.getLink().toString());
    }


    /** END OF FRAGMENT LIFECYCLE EVENTS ******************************************/

    /**
     * ACTIVITY LIFECYCLE EVENTS *************************************************
     */

    public boolean isFragmentVisible() {
        return visible;
    }

    public void onStartSessionStore(Object sessionStateValue) {
        this.log(this.getLifecycleMillisEntry());
    }

    public void onResumeSessionStore(Object sessionStateValue) {
        this.log(this.getLifecycleMillisEntry());
    }

    /** END OF ACTIVITY LIFECYCLE EVENTS *********************************************/

    public EventBus getEventBus() {
        // Subscriptions use the default bus, while postEvent and postStickyEvent use the parent's
        // bus or the event service bus.
        return EventBus.getDefault();
    }

    protected BaseActivityPresenter getParent() {
        return parent;
    }

    /**
     * COMMON EVENT HANDLER
     *******************************************/
    protected void showDefaultError(final ApiError e) {
        this.log("defaultErrorListener: %s", e.getMessage());
        handleApiError(e);
    }

    protected void handleApiError(final ApiError e) {
        // A 401 for which ApiErrorHelper has no message posts a sticky event with code 1 and logs
        // out; any other error, including a 401 with a message, becomes a RequestErrorEvent.
        if (ApiErrorHelper.getMessage(e, getActivity()) == null && e.networkResponse.statusCode == 401) {
            this.postStickyEvent(new CommonPresenterToActivityEvent(this, 1));
            this.logoutAndResetInitialState();
        } else {
            this.postEvent(new RequestErrorEvent(this, getErrorMessage(e), true));
        }
    }

    /**
     * Message precedence: the helper's text first, then the login-required string for 401,
     * otherwise the generic server error string.
     */
    protected String getErrorMessage(VolleyError e){
        String msg = ApiErrorHelper.getMessage(e, getActivity());
        if (msg != null) return msg;
        if (e.networkResponse.statusCode == 401) {
            return getSystemService().getString(R.string.msg_must_login);
        } else {
            return getSystemService().getString(R.string.msg_server_error);
        }
    }

    protected void logoutAndResetInitialState() {
        // Order: the sticky event with code 3 goes out first, then the user service logs out, then
        // navigation resets to its initial state.
        this.postStickyEvent(new CommonPresenterToActivityEvent(this, 3));
        ((UserService) ServiceFactory.get(ServiceFactory.Service.USER)).logout(getActivity());
        this.getNavigationService().resetToInitialState();
    }

    /** END OF COMMON EVENT HANDLER **********************************************/

    /**
     * SHORTHAND UI TOOLS ********************************************************
     */
    protected void showToast(String text, int duration) {
        NotificationService.showToast(getActivity(), text, duration);
    }

    protected void showToast(String text) {
        NotificationService.showToast(getActivity(), text);
    }

    protected void showToast(int resourceId, int duration) {
        NotificationService.showToast(getActivity(), resourceId, duration);
    }

    protected void showToast(int resourceId) {
        NotificationService.showToast(getActivity(), resourceId);
    }

    /**
     * Formats the resource with args through SystemService before showing it, e.g. a format string
     * with one placeholder and the argument "5".
     */
    protected void showToast(int resourceId, Object... args) {
        this.showToast(this.getString(resourceId, args));
    }

    /** END OF SHORTHAND UI TOOLS *****************************************************************/

    /**
     * SHORTHAND UTILITIES *******************************************************
     */
    protected void log() {
        Log.functionCall(this.getClass());
    }

    protected void log(Object msg) {
        // Goes through the varargs overload with a single empty-string argument.
        this.log(msg, "");
    }

    protected void log(Object msg, Object... args) {
        Log.d(this.getClass(), msg, args);
    }

    protected void log(Exception e) {
        Log.e(this.getClass(), e);
    }

    protected void log(VolleyError e) {
        try {
            // Decodes the response body as UTF-8; any failure here, including a missing response,
            // falls back to logging the error's own text.
            String responseBody = new String(e.networkResponse.data, "UTF-8");
            Log.e(this.getClass(), "%s - %s", e.networkResponse.statusCode, responseBody);
        } catch (Exception ex) {
            Log.e(this.getClass(), e.toString());
        }
    }

    protected void postStickyEvent(Object event) {
        // The parent's bus is used when a parent exists; standalone presenters use the shared
        // event service bus.
        if (parent != null) this.parent.getEventBus().postSticky(event);
        else EventService.getInstance().getEventBus().postSticky(event);
    }

    protected String getString(int id) {
        return getSystemService().getString(id);
    }

    protected String getString(int id, Object... args) {
        return getSystemService().getString(id, args);
    }

    protected void postEvent(Object event) {
        if (parent != null) this.parent.getEventBus().post(event);
        else EventService.getInstance().getEventBus().post(event);
    }

    protected UserService getUserService() {
        return UserService.getInstance();
    }

    protected FeatureSwitcher getFeatureSwitcher() {
        return FeatureSwitcher.getInstance();
    }

    protected UserManager getUserManager() {
        return getUserService().getUserManager();
    }

    protected SystemService getSystemService() {
        return SystemService.getInstance();
    }

    protected BarrierService getBarrierService() { return BarrierService.getInstance(); }

    protected NavigationService getNavigationService() {
        return NavigationService.getInstance();
    }

    protected Activity getActivity() {
        // Prefers the parent's activity; in the standalone form it asks the fragment instead.
        return parent != null ? parent.getActivity() : fragment.getActivity();
    }

    protected Intent getIntent() {
        // Null when no activity is available.
        return getActivity() != null ? getActivity().getIntent() : null;
    }

    protected TrackingService getFirebaseHelper() {
        // The parent's tracking service when a parent exists, otherwise the one held by the system
        // service.
        return parent != null ? parent.getFirebaseHelper() : getSystemService().getFirebaseHelper();
    }

    protected void logout() {
        // Delegates to the parent, so it needs the parent-based constructor.
        this.parent.logoutAndResetInitialState();
    }

    private String getLifecycleMillisEntry() {
        // Produces text such as "(last: 40 ms | start: 900 ms)".
        return String.format(Locale.getDefault(), "(last: %s ms | start: %s ms)", this.getMillisFromLastLifecycleEvent(), this.getMillisFromStart());
    }

    private BaseFragmentPresenter updateLastMillisfromLifecycleEvent() {
        this.lastLifecycleEventMillis = DateTime.now().getMillis();
        return this;
    }

    private void informDeepLinkAction() {
        // Posts the matched link details from the activity intent as a sticky event, only when the
        // fragment has a deep link.
        if (linkingService.hasDeepLink(fragment)) {
            this.postStickyEvent(new DeepLinkActionEvent(this, linkingService.getMatchingLinkDetails(this.getActivity().getIntent())));
        }
    }

}
