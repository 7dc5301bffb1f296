/*
 * Base class for the app's activities. It mirrors framework lifecycle callbacks onto a shared
 * EventBus as sticky ActivityLifecycleEvent objects, and it receives presenter events from the
 * same bus, using isEventForMe to keep only those addressed to this instance by connection id or
 * receiver class. Bus registration and presenter creation happen in the constructor, and onDestroy
 * unregisters from the bus and cancels the presenter task. Fragments register in a map keyed by
 * simple class name, and that map drives back-press handling and activity-result forwarding. The
 * rest are thin wrappers over shared services for toasts, the progress dialog, the keyboard,
 * permissions, Volley errors and a barrier scanner fragment, plus timing logs between lifecycle
 * callbacks.
 */
package com.belbetia.belbetia_app.ui.common.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.belbetia.logger.Log;
import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_api.ApiErrorHelper;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_app.BelbetiaApplication;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.common.ActivityLifecycleEvent;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.event.common.CommonPresenterToActivityEvent;
import com.belbetia.belbetia_app.event.common.DialToPhoneNumberEvent;
import com.belbetia.belbetia_app.event.common.PresenterConnectedEvent;
import com.belbetia.belbetia_app.event.common.RequestErrorEvent;
import com.belbetia.belbetia_app.event.common.WindowSizeChangedEvent;
import com.belbetia.belbetia_app.event.navigation.DeepLinkActionEvent;
import com.belbetia.belbetia_app.event.permission.PermissionRequestEvent;
import com.belbetia.belbetia_app.model.DeepLink;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.presenter.common.PresenterTask;
import com.belbetia.belbetia_app.ui.barrier.fragments.BarrierFragment;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.utils.AppHelper;
import com.belbetia.belbetia_app.utils.PermissionChecker;
import com.belbetia.belbetia_app.utils.ProgressDialogUtil;
import com.belbetia.belbetia_app.utils.UserManager;
import com.belbetia.belbetia_service.event.EventService;
import com.belbetia.belbetia_service.network.NetworkService;
import com.belbetia.belbetia_service.notification.NotificationService;
import com.belbetia.belbetia_service.system.SystemService;
import com.belbetia.belbetia_service.tracking.TrackingService;
import com.belbetia.belbetia_service.user.UserService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public abstract class BaseActivity
        extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks,
                   GoogleApiClient.OnConnectionFailedListener,
                   View.OnLayoutChangeListener {

    /**
     * Keyed by getSimpleName(), so only one fragment per class can be held: a second instance of
     * the same class is ignored by attachFragment, and two classes with equal simple names in
     * different packages collide.
     */
    private Map<String, BaseFragment> fragmentMap = new HashMap<>();
    /**
     * Starts as a random UUID so that each instance differs before any presenter connects;
     * onPresenterConnectedEvent may replace it with the presenter's id, which isEventForMe then
     * compares against.
     */
    private String connectionId = UUID.randomUUID().toString();
    /**
     * Set in setup() and left null when no presenter could be built; hasPresenter() reads only
     * this null check, and that result decides whether back presses reach the framework.
     */
    private PresenterTask presenterTask;
    private BarrierFragment barrierFragment;
    /**
     * Both are epoch milliseconds. startMillis is fixed at construction, and
     * lastLifecycleEventMillis is reset after each logged lifecycle callback, so
     * getLifecycleMillisEntry reports the gap since the previous one.
     */
    private long startMillis = 0L;
    private long lastLifecycleEventMillis = 0L;
    /**
     * Remembered so that setupTitleActionBar can re-apply a visibility chosen before the action
     * bar existed.
     */
    private boolean supportActionBarVisible = true;

    public BaseActivity() {
        startMillis = DateTime.now().getMillis();
        updateLastMillisfromLifecycleEvent();
        // The bus is joined before setup() runs, so sticky events already on the bus are delivered
        // at construction time. setup() is called from this constructor, so a subclass override of
        // it runs before the subclass's own field initializers.
        getEventBus().register(this);
        log();
        setup();
    }

    /**
     * An IToolbarHolder wins and returns its own Toolbar. Otherwise the "action_bar_container" id
     * is looked up by name, in the app package for AppCompatActivity and in the framework
     * "android" package for any other activity.
     */
    public static View getActionBarView(Activity activity) {
        if (activity instanceof IToolbarHolder) {
            return ((IToolbarHolder) activity).getToolbar();
        }
        String packageName;
        if (activity instanceof AppCompatActivity) {
            packageName = activity.getPackageName();
        } else {
            packageName = "android";
        }
        return activity.findViewById(activity.getResources().getIdentifier("action_bar_container", "id", packageName));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logging before resetting the timestamp makes "last" the time since the previous
        // callback. Example: constructed at t=1000 and onCreate at t=1250 gives "(last: 250 ms |
        // start: 250 ms)"; an onStart at t=1400 then gives last 150 and start 400.
        log(getLifecycleMillisEntry());
        // Each postSticky replaces the stored lifecycle event of the same class, so a subscriber
        // that registers later sees only the most recent callback.
        postStickyEvent(new ActivityLifecycleEvent(0, this, savedInstanceState));
        updateLastMillisfromLifecycleEvent();
        // Registered here and removed in onDestroy; layout changes of the content view feed
        // onLayoutChange.
        getContentView().addOnLayoutChangeListener(this);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        log(getLifecycleMillisEntry());
        postStickyEvent(new ActivityLifecycleEvent(12, this, savedInstanceState));
        updateLastMillisfromLifecycleEvent();
    }

    @Override
    public void onStart() {
        super.onStart();
        log(getLifecycleMillisEntry());
        postStickyEvent(new ActivityLifecycleEvent(1, this));
        updateLastMillisfromLifecycleEvent();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        log(getLifecycleMillisEntry());
        postStickyEvent(new ActivityLifecycleEvent(8, this));
        updateLastMillisfromLifecycleEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        log(getLifecycleMillisEntry());
        postStickyEvent(new ActivityLifecycleEvent(2, this));
        getFirebaseHelper().getFirebaseAnalytics().setCurrentScreen(this, this.getClass().getSimpleName(), null);
        updateLastMillisfromLifecycleEvent();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        log(getLifecycleMillisEntry());
        postStickyEvent(new ActivityLifecycleEvent(13, this));
        updateLastMillisfromLifecycleEvent();
    }

    @Override
    public void onPause() {
        // In the teardown callbacks the event is posted and state updated before super, so
        // subscribers observe the activity before the framework pauses, stops or destroys it.
        log(getLifecycleMillisEntry());
        postStickyEvent(new ActivityLifecycleEvent(3, this));
        updateLastMillisfromLifecycleEvent();
        super.onPause();
    }

    @Override
    public void onStop() {
        log(getLifecycleMillisEntry());
        postStickyEvent(new ActivityLifecycleEvent(4, this));
        // A progress dialog left showing from this screen is dismissed when the activity leaves
        // the foreground.
        hideProgressDialog();
        updateLastMillisfromLifecycleEvent();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        log(getLifecycleMillisEntry());
        if (getContentView() != null) {
            getContentView().removeOnLayoutChangeListener(this);
        }
        // Posted while still registered; the bus registration and the presenter task are then
        // released, so no presenter events reach this instance afterwards.
        postStickyEvent(new ActivityLifecycleEvent(7, this));
        getEventBus().unregister(this);
        cancelPresenterTask();
        updateLastMillisfromLifecycleEvent();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
        log(getLifecycleMillisEntry());
        postStickyEvent(new ActivityLifecycleEvent(5, this, outState));
        updateLastMillisfromLifecycleEvent();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        log(getLifecycleMillisEntry());
        postStickyEvent(new ActivityLifecycleEvent(6, this, savedInstanceState));
        updateLastMillisfromLifecycleEvent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        postStickyEvent(new ActivityLifecycleEvent(11, this, requestCode, resultCode, data));
        for (BaseFragment fragment : fragmentMap.values()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        log(getLifecycleMillisEntry());
        postStickyEvent(new ActivityLifecycleEvent(9, this));
        updateLastMillisfromLifecycleEvent();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // A plain back press starts with stopPropagation false, so fragments and the presenter
        // check decide whether the framework handles it.
        onBackPressed(false);
    }

    /**
     * Only visible fragments are asked. Because of the short-circuit ||, once one returns true the
     * later ones are not asked, and map iteration order is unspecified. The framework's default
     * back behavior runs only when there is no presenter and nothing stopped propagation; with a
     * presenter the posted event is the only outcome.
     */
    public void onBackPressed(boolean stopPropagation) {
        for (BaseFragment fragment : fragmentMap.values()) {
            if (fragment.isFragmentVisible()) {
                stopPropagation = stopPropagation || fragment.onBackPressed();
            }
        }
        log("stop propagation: %s", stopPropagation);
        postStickyEvent(new ActivityLifecycleEvent(10, this, stopPropagation));
        if (!hasPresenter() && !stopPropagation) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        int id = item.getItemId();
        switch (id) {
            // The toolbar home/up button is routed through the same back-press path, so fragments
            // and the presenter can intercept it too.
            case android.R.id.home: {
                consumed = true;
                onBackPressed(false);
                break;
            }
            default: {
                consumed = super.onOptionsItemSelected(item);
            }
        }
        return consumed;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are handed to PermissionChecker before the sticky event is posted, matching the
        // request codes produced in requestPermissions(int).
        PermissionChecker.handleRequestPermissionsResult(requestCode, permissions, grantResults);
        log(requestCode);
        postStickyEvent(new ActivityLifecycleEvent(14, this, requestCode, permissions, grantResults));
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (v.getWidth() != (oldRight - oldLeft)) {
            log("Width: %s", v.getWidth());
        }
        if (v.getHeight() != (oldBottom - oldTop)) {
            log("Height: %s", v.getHeight());
            Rect statusBarRect = new Rect();
            Window mainWindow = getWindow();
            mainWindow.getDecorView().getWindowVisibleDisplayFrame(statusBarRect);
            Rect windowRect = new Rect();
            windowRect.set(left, top, right, bottom);
            postEvent(new WindowSizeChangedEvent(this)
                              .setWindowRect(windowRect)
                              .setStatusBarRect(statusBarRect));
        }
    }

    public View getContentView() {
        return findViewById(android.R.id.content);
    }

    @Override
    public void onConnected(Bundle bundle) {
        log("connected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        log("suspended: %s", i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        log("failed: %s", connectionResult.toString());
    }

    public void startGoogleApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
        log("connecting api: %s", api.getName());
        // enableAutoManage binds the client to this activity's lifecycle under the default client
        // id, so this method should be called at most once per activity. connect() is still called
        // explicitly right after building.
        GoogleApiClient apiClient = new GoogleApiClient.Builder(BelbetiaApplication.getContext())
                .enableAutoManage(this, this)
                .addApi(api)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        apiClient.connect();
    }

    //region Presenter Events

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPresenterConnectedEvent(PresenterConnectedEvent event) {
        // Compared by identity, so only the instance named in the event adopts the presenter's
        // connection id. The sticky event is not removed here.
        if (event.getReceiverActivity() == this) {
            connectionId = event.getConnectionId();
        }
    }

    /**
     * Handled event codes: 0 shows the restart dialog, 1 shows the login toast, 3 shows and 4
     * hides the progress dialog; other codes are only consumed. Removing the sticky event after
     * handling stops it from being redelivered to later registrations, and events for other
     * activities stay sticky for them.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCommonPresenterStateEvent(CommonPresenterToActivityEvent event) {
        if (!isEventForMe(event)) {
            return;
        }

        switch (event.getEvent()) {
            case 0: {
                showRestartNeededDialog();
                break;
            }
            case 1: {
                mustLogin();
                break;
            }
            case 3: {
                showProgressDialog();
                break;
            }
            case 4: {
                hideProgressDialog();
                break;
            }
        }
        getEventBus().removeStickyEvent(event);
    }

    /**
     * Not sticky, so only errors posted while this instance is registered are shown, and only when
     * the event asks for the user to be informed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestErrorEvent(RequestErrorEvent event) {
        if (isEventForMe(event) &&
                event.shouldInform()) {
            showToast(event.getErrorMessage());
        }
    }

    //endregion

    //region Presenter Commands

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPermissionRequestEvent(PermissionRequestEvent event) {
        // The permission id from the event is requested, then the sticky event is removed so the
        // request is not repeated on re-registration.
        if (!isEventForMe(event)) {
            return;
        }
        requestPermissions(event.getEvent());
        getEventBus().removeStickyEvent(event);
    }

    //endregion

    //region Navigation Events

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDeepLinkActionEvent(DeepLinkActionEvent event) {
        // The sticky event is left on the bus, so every later matching registration receives it
        // again. onDeepLink is called only when a link is present and reports itself as a deep
        // link.
        if (!isEventForMe(event)) {
            return;
        }
        log();
        if (event.getDeepLink() != null && event.getDeepLink().isDeepLink()) {
            onDeepLink(event.getDeepLink());
        }
    }

    //endregion

    //region Callback and Handlers

    @Override
    public void onAttachFragment(Fragment fragment) {
        // When the framework attaches a BarrierFragment, for example after recreation, it is
        // stored as barrierFragment and added to the map unless a fragment of that class is
        // already registered.
        super.onAttachFragment(fragment);
        if (fragment instanceof BarrierFragment && !isFragmentAttached(fragment)) {
            barrierFragment = (BarrierFragment) fragment;
            attachFragment(barrierFragment);
        }
    }

    /**
     * Only logs here; subclasses may override it.
     */
    public void onChildFragmentReinstated(Fragment fragment) {
        log(fragment);
    }

    /**
     * Only logs here; subclasses override it to act on links passed by onDeepLinkActionEvent.
     */
    public void onDeepLink(DeepLink deepLink) {
        log(deepLink);
    }

    public void dialToPhoneNumber(String number) {
        // Dialing is not done here: the number is posted on the bus for whichever subscriber
        // handles DialToPhoneNumberEvent.
        postEvent(new DialToPhoneNumberEvent(this).setPhoneNumber(number));
    }

    public void attachFragment(BaseFragment baseFragment) {
        if (!isFragmentAttached(baseFragment)) {
            fragmentMap.put(baseFragment.getClass().getSimpleName(), baseFragment);
        }
    }

    /**
     * Removal goes by simple class name, so it drops whichever instance of that class is
     * registered, even if it is not the one passed in.
     */
    public void detachFragment(BaseFragment baseFragment) {
        if (isFragmentAttached(baseFragment)) {
            fragmentMap.remove(baseFragment.getClass().getSimpleName());
        }
    }

    public void deferred(Runnable listener) {
        // Posting to the decor view queues the runnable on the main thread, after the current
        // message such as an in-progress layout.
        getWindow().getDecorView().post(listener);
    }

    //endregion

    //region Getter and Setter

    public boolean isFragmentAttached(Class clazz) {
        // Checks the class name key only, not a particular instance.
        return fragmentMap.containsKey(clazz.getSimpleName());
    }

    public boolean isFragmentAttached(Fragment fragment) {
        return isFragmentAttached(fragment.getClass());
    }

    public UserService getUserService() {
        return UserService.getInstance();
    }

    public NetworkService getNetworkService() {
        return NetworkService.getInstance();
    }

    public UserManager getUserManager() {
        return getUserService().getUserManager();
    }

    //endregion

    //region App Surface

    public void showToast(String message, int duration) {
        // All four overloads delegate to NotificationService with this activity as context,
        // accepting either a string or a string resource id, with or without an explicit duration.
        NotificationService.showToast(this, message, duration);
    }

    public void showToast(String message) {
        NotificationService.showToast(this, message);
    }

    public void showToast(int message, int duration) {
        NotificationService.showToast(this, message, duration);
    }

    public void showToast(int message) {
        NotificationService.showToast(this, message);
    }

    public void hideProgressDialog() {
        ProgressDialogUtil.hide();
    }

    public void showProgressDialog() {
        showProgressDialog(false);
    }

    public void showProgressDialog(boolean cancelable) {
        ProgressDialogUtil.show(cancelable);
    }

    public void showKeyboard(EditText view) {
        AppHelper.showKeyboard(this, view);
    }

    public void showKeyboard(AlertDialog dialog) {
        AppHelper.showKeyboard(dialog);
    }

    public void hideKeyboard() {
        AppHelper.hideKeyboard(this);
    }

    public ActionBar setupTitleActionBar(String title) {
        // Returns null when there is no support action bar, in which case nothing is configured.
        // The icon is made transparent, up navigation is enabled, a null title keeps the current
        // one, and the bar view's elevation is set to 0.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (title != null) {
                actionBar.setTitle(title);
            }
            View actionBarView = getActionBarView();
            if (actionBarView != null) {
                ViewCompat.setElevation(actionBarView, 0);
            }
            // Re-applies the last stored visibility, so a bar hidden before setup stays hidden.
            setTitleActionBarVisibility(supportActionBarVisible);
        }
        return actionBar;
    }

    public ActionBar setupTitleActionBar(int resId) {
        return setupTitleActionBar(getString(resId));
    }

    public void setTitleActionBarVisibility(boolean visible) {
        // Stored even when no action bar exists yet, so a later setupTitleActionBar call honors
        // it.
        supportActionBarVisible = visible;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    public View getActionBarView() {
        return getActionBarView(this);
    }

    //endregion

    //region Helper

    // Differentiates this activity from others
    public String getConnectionId() {
        return connectionId;
    }

    public boolean isPresenterTaskActive() {
        // Unlike hasPresenter, this also reports false for a task that still exists but has been
        // cancelled.
        return presenterTask != null && !presenterTask.isCancelled();
    }

    public TrackingService getFirebaseHelper() {
        return SystemService.getInstance().getFirebaseHelper();
    }

    public String getSessionStateStoreKey() {
        // getCanonicalName returns null for anonymous and local classes, so such subclasses would
        // produce a null key.
        return getClass().getCanonicalName();
    }

    //endregion

    //region Permission Support

    public boolean isPermissionGranted(int permissionId) {
        return PermissionChecker.hasPermission(this, permissionId);
    }

    public void requestPermissions(int permissionId) {
        // The Android request code comes from PermissionChecker's mapping of the permission id,
        // and the answer comes back through onRequestPermissionsResult.
        PermissionChecker.requestPermission(this, permissionId, PermissionChecker.getRequestIdByPermissionId(permissionId));
    }

    //endregion

    //region Time Support

    public long getMillisFromStart() {
        return DateTime.now().getMillis() - startMillis;
    }

    public long getMillisFromLastLifecycleEvent() {
        return DateTime.now().getMillis() - lastLifecycleEventMillis;
    }

    //endregion

    //region Volley Support

    public ApiErrorListener defaultErrorListener(boolean showToast) {
        // The returned listener captures showToast and forwards every ApiError to
        // handleDefaultError.
        return error -> handleDefaultError(error, showToast);
    }

    public void handleDefaultError(ApiError error, boolean showToast) {
        // The progress dialog is always hidden on error, even when no message is shown.
        hideProgressDialog();
        if (showToast) {
            showErrorMessage(error);
        }
    }

    public RequestQueue getRequestQueue() {
        return SystemService.getInstance().getRequestQueue();
    }

    //endregion

    //region Barrier

    public BarrierFragment getBarrierFragment() {
        return barrierFragment;
    }

    public void setupBarrierFragment() {
        setupBarrierFragment(null);
    }

    public void setupBarrierFragment(OffstreetBooking booking) {
        // A new fragment is created, started with this activity and registered only when none is
        // held; setup(booking) runs on every call, with a null booking when the no-argument
        // overload is used.
        if (!hasBarrierFragment()) {
            log("Creating new BarrierFragment");
            barrierFragment = new BarrierFragment();
            barrierFragment.startLifecycle(this);
            attachFragment(barrierFragment);
        }
        log();
        barrierFragment.setup(booking);
    }

    public void openBarrierScanner() {
        openBarrierScanner(null);
    }

    public void openBarrierScanner(OffstreetBooking booking) {
        // Checks the fragment map rather than the field. When the class is not registered,
        // setupBarrierFragment creates a fragment only if the field is null, so an existing
        // fragment is reused without being re-registered.
        if (!isFragmentAttached(BarrierFragment.class)) {
            setupBarrierFragment(booking);
        }
        log();
        barrierFragment.showScanner();
    }

    public boolean hasBarrierFragment() {
        return barrierFragment != null;
    }

    //endregion

    //region Private Helper

    private String getLifecycleMillisEntry() {
        // Formatted with the default locale, for example "(last: 150 ms | start: 400 ms)".
        return String.format(Locale.getDefault(), "(last: %s ms | start: %s ms)",
                             getMillisFromLastLifecycleEvent(),
                             getMillisFromStart()
        );
    }

    private BaseActivity updateLastMillisfromLifecycleEvent() {
        lastLifecycleEventMillis = DateTime.now().getMillis();
        return this;
    }

    private void mustLogin() {
        showToast(R.string.msg_must_login);
    }

    private void showRestartNeededDialog() {
        // Skipped while finishing so that no dialog is shown over a closing activity. The dialog
        // cannot be cancelled, and OK calls AppHelper.killApp().
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.need_restart);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> AppHelper.killApp());
        builder.create().show();
    }

    private void cancelPresenterTask() {
        // Exceptions from cancel() are caught and only their message is logged, so teardown in
        // onDestroy continues.
        if (presenterTask != null && !presenterTask.isCancelled()) {
            log("Cancelling presenter task");
            try{
                presenterTask.cancel();
            } catch(Exception e){
                log(e.getMessage());
            }
        }
    }

    //endregion

    //region Presenter

    protected void setup() {
        // Runs from the constructor, before onCreate, so presenter creation happens before any
        // view exists.
        log("Setup started - Creating new presenter");
        try {
            presenterTask = new PresenterTask(this);

            // A task whose get() returns null is discarded, so hasPresenter reports false and back
            // presses fall through to the framework. If get() throws, the constructed task is
            // cancelled and discarded as well.
            if (presenterTask.get() == null) {
                presenterTask.cancel();
                presenterTask = null;
            }
        } catch (Exception error) {
            log(error);
            // This cancels the task only if the constructor had already assigned it.
            cancelPresenterTask();
            presenterTask = null;
        }
        log("Setup finished - presenter: %s", hasPresenter());
    }

    public boolean hasPresenter() {
        return presenterTask != null;
    }

    //endregion

    //region Error Support

    protected void showErrorMessage(ApiError error) {
        // Helper text takes priority. When there is none, networkResponse is dereferenced, so the
        // error must carry a response: status 401 leads to the login toast, and any other status
        // to the generic server error toast.
        String errorMessage = ApiErrorHelper.getMessage(error, this);
        if (errorMessage != null) {
            log("api error: %s", errorMessage);
            showToast(errorMessage);
        } else if (error.networkResponse.statusCode == 401) {
            log("api error: %s", 401);
            mustLogin();
        } else {
            log("api error: %s", error.networkResponse.statusCode);
            showToast(R.string.msg_server_error);
        }
    }

    protected String getErrorMessage(ApiError error) {
        // Gives the same choice as showErrorMessage, but returns the text instead of showing it or
        // logging.
        String errorMessage = ApiErrorHelper.getMessage(error, this);
        if (errorMessage != null) {
            return errorMessage;
        } else {
            if (error.networkResponse.statusCode == 401) {
                return getString(R.string.msg_must_login);
            } else {
                return getString(R.string.msg_server_error);
            }
        }
    }

    //endregion

    //region Log - Event Helper

    protected void log() {
        Log.functionCall(getClass());
    }

    protected void log(Object msg) {
        // The empty string is passed as the single format argument of the varargs overload.
        log(msg, "");
    }

    protected void log(Object msg, Object... param) {
        Log.d(getClass(), msg, param);
    }

    /**
     * Overload resolution sends Exception arguments here to error logging, while strings such as
     * e.getMessage() go to the debug overloads.
     */
    protected void log(Exception err) {
        Log.e(getClass(), err);
    }

    protected void postStickyEvent(Object event) {
        getEventBus().postSticky(event);
    }

    protected void postEvent(Object event) {
        getEventBus().post(event);
    }

    protected EventBus getEventBus() {
        return EventService.getInstance().getEventBus();
    }

    protected boolean hasSubscriberForEvent(Class<?> eventType) {
        return getEventBus().hasSubscriberForEvent(eventType);
    }

    protected boolean isEventForMe(BaseEvent event) {
        // && binds tighter than ||: an event is accepted if this class is listed as a receiver, or
        // if it is not directed to a presenter and its connection id equals this instance's id. A
        // null connection id on the event would throw in the second branch.
        return isListedAsEventReceiver(event)
                || !event.isDirectionToPresenter() && event.getConnectionId().equals(connectionId);
    }

    protected boolean isListedAsEventReceiver(BaseEvent event) {
        return event.isListedAsReceiver(getClass());
    }

    protected Context getDialogBaseContext(DialogInterface dialog) {
        // Requires a Dialog whose context is an android.view.ContextThemeWrapper; any other kind
        // fails the casts with ClassCastException.
        return ((ContextThemeWrapper) ((Dialog) dialog).getContext()).getBaseContext();
    }

    //endregion

    //region Interface

    public interface IToolbarHolder {

        /**
         * Activities implementing this have their toolbar returned directly by getActionBarView
         * instead of a lookup by id.
         */
        Toolbar getToolbar();
    }

    //endregion
}
