/*
 * Base class for the app's fragments that links the Android fragment lifecycle to an app-wide
 * greenrobot EventBus. The constructor gives each instance a random connection id and registers it
 * on the bus. Every lifecycle callback then posts a sticky FragmentLifecycleEvent carrying the
 * fragment, and the subscriber methods act only on events whose receiver list or connection id
 * matches. Parent and child BaseFragments find each other through getParent. A child registers its
 * listener and connection id with the parent, and visibility changes flow down from parent to
 * children through OnParentEvent. The class also adds itself through fragment transactions, which
 * are refused once state has been saved, and offers a modal progress overlay, keyboard and toast
 * helpers, API error handling and timing logs.
 */
package com.belbetia.belbetia_app.ui.common.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.belbetia.logger.Log;
import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_api.ApiErrorHelper;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.event.common.DialToPhoneNumberEvent;
import com.belbetia.belbetia_app.event.common.FragmentLifecycleEvent;
import com.belbetia.belbetia_app.event.common.FragmentPresenterConnectedEvent;
import com.belbetia.belbetia_app.event.common.PresenterConnectedEvent;
import com.belbetia.belbetia_app.event.common.RequestErrorEvent;
import com.belbetia.belbetia_app.event.common.UiLoadingIndicatorEvent;
import com.belbetia.belbetia_app.event.navigation.DeepLinkActionEvent;
import com.belbetia.belbetia_app.event.permission.PermissionRequestEvent;
import com.belbetia.belbetia_app.model.DeepLink;
import com.belbetia.belbetia_app.presenter.common.PresenterTask;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;
import com.belbetia.belbetia_app.ui.user.activities.LoginActivity;
import com.belbetia.belbetia_app.utils.PermissionChecker;
import com.belbetia.belbetia_app.utils.ProgressDialogUtil;
import com.belbetia.belbetia_service.ServiceFactory;
import com.belbetia.belbetia_service.event.EventService;
import com.belbetia.belbetia_service.navigation.NavigationService;
import com.belbetia.belbetia_service.notification.NotificationService;
import com.belbetia.belbetia_service.system.FeatureSwitcher;
import com.belbetia.belbetia_service.system.SystemService;
import com.belbetia.belbetia_service.tracking.TrackingService;
import com.belbetia.belbetia_service.user.UserService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * Implements OnMapReadyCallback so that subclasses hosting a map can pass themselves as the
 * callback; onMapReady then posts a lifecycle event.
 */
public abstract class BaseFragment extends Fragment implements OnMapReadyCallback {

    public final static String FRAGMENT_TAG = "BaseFragment";
    /**
     * Argument key read in onCreate; when the fragment has no arguments, the page index falls back
     * to 0.
     */
    public static final String PAGE_INDEX_KEY = "PAGE_INDEX";

    /**
     * Transaction modes for startLifecycle: INDEPENDENT adds without a view, tagged with the
     * class's simple name; ADD_TO_CONTAINER adds into viewId; REPLACE_VIEW replaces whatever
     * viewId holds.
     */
    public static final int INDEPENDENT = 0;
    public static final int ADD_TO_CONTAINER = 1;
    public static final int REPLACE_VIEW = 2;

    /**
     * flag = false means the three values are alternatives, not bits to combine; SOURCE retention
     * keeps the check at lint time only.
     */
    @IntDef(flag = false, value = {
            INDEPENDENT,
            ADD_TO_CONTAINER,
            REPLACE_VIEW,
    })

    @Retention(RetentionPolicy.SOURCE)
    public @interface TransactionType {
    }

    /**
     * Non-null means views are currently bound. bind() and onViewCreated bind only while it is
     * null, and onDestroyView/onDestroy unbind it and reset it to null, so onBind and onUnbind run
     * once per binding.
     */
    protected Unbinder unbinder;
    /**
     * Connection ids of child BaseFragments reported through onChildFragmentConnected, with no
     * duplicates; the child-routing checks near the end of the class read it.
     */
    protected List<String> childConnectionIds = new ArrayList<>();
    /**
     * Gets one class name for each new child connection id, so the same class can appear once per
     * connected instance.
     */
    protected ArrayList<String> expectedReinstate = new ArrayList<>();

    private View rootView;
    private String connectionId;
    /**
     * Filled in onActivityCreated from a BaseActivity host; while it is null, isActivityEventForMe
     * can match only through the receiver list.
     */
    private String activityConnectionId = null;

    /**
     * A Boolean so that null can mean "not asked yet"; isLoggedIn fills it lazily, and onResume
     * refreshes it only after it has been filled once.
     */
    private Boolean userLoggedIn;
    private boolean fragmentAttached = false;
    private long startMillis = 0;
    private long lastLifecycleEventMillis = 0;
    /**
     * Listeners of child fragments, notified on every changeVisibility call; cleared in onDestroy.
     */
    private List<OnParentEvent> parentListeners = new ArrayList<>();
    /**
     * Set only for stand-alone fragments, by setup; cancelled in onDestroy.
     */
    private PresenterTask presenterTask;
    private boolean isStandAlone;
    private boolean isVisible;
    private int pageIndex;
    /**
     * Set by onFragmentReinstate and never set back to false in this class.
     */
    private boolean reinstated;
    private boolean presenterConnected;
    private boolean customRootView;
    private boolean isStarted;
    /**
     * False from onSaveInstanceState until onStart or onRestoreInstanceState.
     */
    private boolean possibleToStartLifecycle = true;

    /**
     * Makes the parent registration in setupParentFragment happen only once, although that method
     * runs from both onCreate and setCustomParent.
     */
    private boolean parentSetupDone;

    private RelativeLayout modalProgressBarOverlay;
    private ProgressBar modalProgressBar;
    private Fragment customParent;
    /**
     * The container passed to the first onCreateView; it hosts the modal overlay, and the overlay
     * is sized to its visible area.
     */
    private ViewGroup rootContainer;
    private ModalProgressBarUpdateListener modalProgressBarUpdateListener;
    /**
     * A single instance, so that attachParentListener and detachParentListener on the parent
     * compare the same object.
     */
    private final ParentEventListener parentEventListener = new ParentEventListener();

    public BaseFragment() {
        this(false);
    }

    /**
     * The connection id is assigned before register(), because greenrobot delivers stored sticky
     * events during register and the handlers match on getConnectionId(). setup() is called from
     * this constructor, so a subclass override of setup runs before the subclass's own field
     * initializers.
     */
    public BaseFragment(boolean isStandAlone) {
        this.isStandAlone = isStandAlone;
        connectionId = UUID.randomUUID().toString();
        startMillis = DateTime.now().getMillis();
        updateLastMillisfromLifecycleEvent();
        getEventBus().register(this);
        log("Standalone fragment created (start: %s ms)", getMillisFromStart());
        setup(isStandAlone);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: arguments holding PAGE_INDEX = 3 give pageIndex 3; no arguments give 0.
        if (getArguments() != null) {
            pageIndex = getArguments().getInt(PAGE_INDEX_KEY);
        } else {
            pageIndex = 0;
        }
        log("index: %s", pageIndex);
        postStickyEvent(new FragmentLifecycleEvent(0, this, savedInstanceState));
        // A fresh creation connects to a BaseFragment parent now. A restored one goes through
        // reinstateFragments, which by default only marks this fragment as reinstated.
        if (savedInstanceState == null) {
            setupParentFragment();
        } else {
            reinstateFragments(savedInstanceState);
        }
        log(getLifecycleMillisEntry());
        updateLastMillisfromLifecycleEvent();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setupRootView inflates getFragmentLayout() only when no root view exists yet. If the
        // layout id is 0 or less and setRootView was never called, an empty View is returned, so
        // onViewCreated still runs.
        setupRootView(inflater, container);
        bind();
        updateLastMillisfromLifecycleEvent();
        return rootView == null ? new View(getContext()) : rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        log("hidden %s: %s", getLifecycleMillisEntry(), hidden);
        super.onHiddenChanged(hidden);
        updateLastMillisfromLifecycleEvent();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers the case where bind() in onCreateView had no rootView: the view actually
        // returned, such as the empty fallback, gets bound here.
        if (unbinder == null) {
            unbinder = ButterKnife.bind(this, view);
            onBind();
        }
        // A non-null bundle means the view was restored, so the parent fragment, or else the
        // BaseActivity, is told through onChildFragmentReinstated.
        if (savedInstanceState != null) {
            informParentAboutReinstatement();
        }
        log(getLifecycleMillisEntry());
        postStickyEvent(new FragmentLifecycleEvent(14, this, savedInstanceState));
        updateLastMillisfromLifecycleEvent();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        log(getLifecycleMillisEntry());
        // instanceof is already false for null. Only a BaseActivity host supplies
        // activityConnectionId and tracks attached fragments; the fragment detaches from it in
        // onDestroy.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            activityConnectionId = activity.getConnectionId();
            activity.attachFragment(this);
        }
        postStickyEvent(new FragmentLifecycleEvent(15, this, savedInstanceState));
        updateLastMillisfromLifecycleEvent();
        // Fragment has no onRestoreInstanceState of its own; this class calls it here, after the
        // activity exists, to re-enable transactions and post the restore event.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        possibleToStartLifecycle = true;
        log(getLifecycleMillisEntry());
        postStickyEvent(new FragmentLifecycleEvent(1, this));
        updateLastMillisfromLifecycleEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        log("visible %s: %s", getLifecycleMillisEntry(), isVisible);
        isStarted = true;
        // Only an already-cached value is refreshed, so a fragment that never called isLoggedIn
        // keeps asking lazily.
        if (userLoggedIn != null) {
            userLoggedIn = UserService.getInstance().isLoggedIn();
        }
        postStickyEvent(new FragmentLifecycleEvent(2, this));
        updateLastMillisfromLifecycleEvent();
    }

    @Override
    public void onPause() {
        // isStarted is cleared and the event posted before super.onPause(), so subscribers see the
        // pause while the fragment is still in its resumed state.
        isStarted = false;
        postStickyEvent(new FragmentLifecycleEvent(3, this));
        super.onPause();
        log(getLifecycleMillisEntry());
        updateLastMillisfromLifecycleEvent();
    }

    @Override
    public void onStop() {
        isStarted = false;
        postStickyEvent(new FragmentLifecycleEvent(4, this));
        // The progress dialog is shown through a static helper, so it is hidden here and does not
        // outlive the stop.
        hideProgressDialog();
        super.onStop();
        log(getLifecycleMillisEntry());
        updateLastMillisfromLifecycleEvent();
    }

    @Override
    public void onDestroy() {
        log(getLifecycleMillisEntry());
        // Order matters: child listeners are dropped first, the last lifecycle event is posted
        // while still registered, then the fragment unregisters from the bus so no further events
        // reach it. After that it releases the presenter task, overlay, parent listener, view
        // binding and activity link.
        parentListeners.clear();
        postStickyEvent(new FragmentLifecycleEvent(7, this));
        getEventBus().unregister(this);
        cancelPresenterTask();
        hideModalProgressBar();
        if (getParent() instanceof BaseFragment) {
            ((BaseFragment) getParent()).detachParentListener(parentEventListener);
        }
        // Usually already unbound by onDestroyView; this covers paths where the view was never
        // destroyed separately.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
            onUnbind();
        }
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).detachFragment(this);
        }
        updateLastMillisfromLifecycleEvent();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        postStickyEvent(new FragmentLifecycleEvent(9, this));
        log(getLifecycleMillisEntry());
        // rootView is not cleared here, so a later onCreateView reuses the same View object
        // instead of inflating, and bind() binds it again because unbinder is now null.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
            onUnbind();
        }
        super.onDestroyView();
        updateLastMillisfromLifecycleEvent();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        log();
        postStickyEvent(new FragmentLifecycleEvent(12, this));
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // After state is saved, a transaction commit throws IllegalStateException, so
        // startLifecycle refuses to commit while this is false. onStart and onRestoreInstanceState
        // set it back.
        possibleToStartLifecycle = false;
        log(getLifecycleMillisEntry());
        postStickyEvent(new FragmentLifecycleEvent(5, this, savedInstanceState));
        updateLastMillisfromLifecycleEvent();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        possibleToStartLifecycle = true;
        log(getLifecycleMillisEntry());
        postStickyEvent(new FragmentLifecycleEvent(6, this, savedInstanceState));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log("req: %s, res: %s, data: %s", requestCode, resultCode, String.valueOf(data));
        postStickyEvent(new FragmentLifecycleEvent(11, this, requestCode, resultCode, data));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionChecker handles the result before the lifecycle event is posted, so
        // subscribers see a result that has already been processed.
        PermissionChecker.handleRequestPermissionsResult(requestCode, permissions, grantResults);
        log();
        postStickyEvent(new FragmentLifecycleEvent(13, this, requestCode, permissions, grantResults));
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // Both the menu-visibility and user-visible-hint callbacks feed changeVisibility, so
        // isVisible follows whichever of them was called last.
        super.setMenuVisibility(menuVisible);
        changeVisibility(menuVisible);
        updateLastMillisfromLifecycleEvent();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        changeVisibility(isVisibleToUser);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        log();
    }

    @Override
    public Context getContext() {
        // The framework context is null while the fragment is not attached. The fallback is the
        // activity, or else the current activity known to SystemService, which lets helpers such
        // as getColor and showToast still find a context.
        if (super.getContext() == null) {
            log("Context is null. Using fallback.");
            return getActivity() == null ? SystemService.getInstance().getCurrentLocalActivity() : getActivity();
        }
        return super.getContext();
    }

    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stays true after the first attach; this class never resets it.
        fragmentAttached = true;
        log();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        log();
        postStickyEvent(new FragmentLifecycleEvent(18, this));
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        log(childFragment);
        // Calling setCustomParent also runs the child's setupParentFragment, which registers the
        // child's listener and connection id with this fragment.
        if (childFragment instanceof BaseFragment) {
            ((BaseFragment) childFragment).setCustomParent(this);
        }
    }

    @CallSuper
    public void onChildFragmentReinstated(final Fragment fragment) {
        log(fragment);
    }

    @CallSuper
    public void onFragmentReinstate(Fragment fragment) {
        log(fragment);
        reinstated = true;
    }

    public boolean isReinstated() {
        return reinstated;
    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * Posts the runnable to the decor view's queue so that it runs later on the UI thread; this
     * needs an attached activity, because getWindow() returns null without one.
     */
    public void deferred(Runnable completion) {
        getWindow().getDecorView().post(completion);
    }

    /**
     * Checked recursively up the parent chain. Example: a fragment whose parent is a plain
     * Fragment, not a BaseFragment, returns false, as does any fragment whose own flag or activity
     * state blocks commits.
     */
    public boolean isPossibleToStartLifecycle() {
        return possibleToStartLifecycle &&
                (getActivity() == null || !getActivity().isFinishing()) &&
                (getParent() == null ||
                        getParent() instanceof BaseFragment && ((BaseFragment) getParent()).isPossibleToStartLifecycle());
    }

    public long getMillisFromStart() {
        return DateTime.now().getMillis() - startMillis;
    }

    public long getMillisFromLastLifecycleEvent() {
        return DateTime.now().getMillis() - lastLifecycleEventMillis;
    }

    public boolean isFragmentAttached() {
        return fragmentAttached;
    }

    public boolean isPresenterConnected() {
        return presenterConnected;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPresenterConnectedEvent(PresenterConnectedEvent event) {
        // Only stand-alone fragments adopt the presenter's id, replacing the UUID from the
        // constructor. Sticky delivery means the event reaches the fragment even when it was
        // posted before registration.
        if (isStandAlone && event.getReceiverFragment() == this) {
            this.connectionId = event.getConnectionId();
            log("connectionId: %s", connectionId);
        }
    }

    /**
     * Sets presenterConnected before calling the hook, so an override of onPresenterConnected
     * already sees isPresenterConnected() as true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onFragmentPresenterConnected(FragmentPresenterConnectedEvent event) {
        if (isEventForMe(event)) {
            presenterConnected = true;
            onPresenterConnected();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestErrorEvent(RequestErrorEvent event) {
        if (isEventForMe(event)) {
            showToast(event.getErrorMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPermissionRequestEvent(PermissionRequestEvent event) {
        if (!isEventForMe(event)) {
            return;
        }
        requestPermissions(event.getEvent());
        // The sticky event is removed once handled, so it is not delivered again to fragments that
        // register later.
        getEventBus().removeStickyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDeepLinkActionEvent(DeepLinkActionEvent event) {
        if (!isEventForMe(event)) {
            return;
        }
        // Only a non-null DeepLink that reports isDeepLink() reaches the onDeepLink hook.
        if (event.getDeepLink() != null && event.getDeepLink().isDeepLink()) {
            onDeepLink(event.getDeepLink());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUiLoadingIndicatorEvent(UiLoadingIndicatorEvent event) {
        if (!isEventForMe(event)) {
            return;
        }
        log("enabled: %s, modal:%s", event.isEnabled(), event.isModal());
        // The modal flag selects the per-fragment overlay; otherwise the shared progress dialog is
        // used, for both showing and hiding.
        if (event.isEnabled()) {
            if (event.isModal()) {
                showModalProgressBar();
            } else {
                showProgressDialog();
            }
        } else {
            if (event.isModal()) {
                hideModalProgressBar();
            } else {
                hideProgressDialog();
            }
        }
    }

    public void onDeepLink(DeepLink deepLink) {
        log(deepLink);
    }

    public void dialToPhoneNumber(String phoneNumber) {
        postEvent(new DialToPhoneNumberEvent(this).setPhoneNumber(phoneNumber));
    }

    public Fragment getParent() {
        // The framework parent wins; customParent is used only when getParentFragment() is null.
        Fragment fragment = getParentFragment() != null ? getParentFragment() : customParent;
        return fragment == null ? null : fragment;
    }

    /**
     * parent must be non-null, since its class name is logged. A different existing parent is
     * kept, not replaced. Either way setupParentFragment runs, and parentSetupDone keeps the
     * registration single.
     */
    public BaseFragment setCustomParent(Fragment parent) {
        Fragment fragment = getParent();
        if (fragment == null || fragment == parent) {
            this.customParent = parent;
            log("Custom parent set: %s", parent.getClass().getSimpleName());
        } else {
            log("Custom parent already exist: %s", fragment.getClass().getSimpleName());
        }
        setupParentFragment();
        return this;
    }

    /**
     * A value greater than 0 is inflated by setupRootView; 0 or less means the fragment has no
     * layout unless setRootView supplies one.
     */
    protected abstract int getFragmentLayout();

    protected boolean hasCustomRootView() {
        return customRootView;
    }

    /**
     * Binds at once; because rootView is now non-null, setupRootView will not inflate over it.
     */
    protected BaseFragment setRootView(View rootView) {
        this.rootView = rootView;
        this.customRootView = true;
        bind();
        return this;
    }

    public BaseFragment onChildFragmentConnected(Object caller, String connectionId) {
        // A repeated id is ignored. A new one is recorded and announced with a non-sticky
        // lifecycle event carrying the caller's class name and the id.
        if (!childConnectionIds.contains(connectionId)) {
            log("connection: %s : %s", caller.getClass().getName(), connectionId);
            childConnectionIds.add(connectionId);
            expectedReinstate.add(caller.getClass().getName());
            postEvent(new FragmentLifecycleEvent(17, this)
                    .setConnectedCaller(caller.getClass().getName()).setConnectedId(connectionId));
        }
        return this;
    }

    /**
     * Finds the activity from an Activity, from a Fragment, or from the NavigationService current
     * activity for any other caller; the activity must be a FragmentActivity for the cast to
     * succeed.
     */
    public BaseFragment startLifecycle(Object contextCaller) {
        Activity activity;
        if (contextCaller instanceof Activity) {
            activity = (Activity) contextCaller;
        } else if (contextCaller instanceof Fragment) {
            activity = ((Fragment) contextCaller).getActivity();
        } else {
            activity = NavigationService.getInstance().getCurrentLocalActivity();
        }
        return startLifecycle(((FragmentActivity) activity).getSupportFragmentManager());
    }

    public BaseFragment startLifecycle(FragmentManager fragmentManager) {
        return startLifecycle(fragmentManager, INDEPENDENT, 0);
    }

    public BaseFragment startLifecycle(FragmentManager fragmentManager, @TransactionType int type, @IdRes int viewId) {
        // Returns without committing when state has been saved or the activity is finishing,
        // because a commit at that point throws IllegalStateException.
        if (!isPossibleToStartLifecycle()) {
            log("Impossible to start lifecycle after onSaveInstanceState call");
            return this;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A type outside the three constants adds nothing, but the empty transaction is still
        // committed.
        switch (type) {
            case INDEPENDENT:
                transaction.add(this, this.getClass().getSimpleName());
                break;

            case REPLACE_VIEW:
                transaction.replace(viewId, this);
                break;

            case ADD_TO_CONTAINER:
                transaction.add(viewId, this);
                break;
        }
        transaction.commit();
        return this;
    }

    public boolean isPermissionGranted(int permissionId) {
        return PermissionChecker.hasPermission(getContext(), permissionId);
    }

    public void requestPermissions(int permissionId) {
        // The request code comes from PermissionChecker's mapping, so onRequestPermissionsResult
        // can hand the result back to it.
        PermissionChecker.requestPermission(this, permissionId, PermissionChecker.getRequestIdByPermissionId(permissionId));
    }

    /**
     * Assumes the host is a BaseActivity; any other host type fails the cast.
     */
    public BaseActivity getBaseActivity() {
        return getActivity() != null ? (BaseActivity) getActivity() : null;
    }

    public Window getWindow() {
        return getActivity() != null ? getActivity().getWindow() : null;
    }

    public View getDecorView() {
        return getWindow() != null ? getWindow().getDecorView() : null;
    }

    /**
     * Starts at source itself and walks up through View ancestors, returning the first one whose
     * id equals searchId. It returns null once the parent is no longer a View, for example at the
     * top of the window.
     */
    public ViewParent findParentRecursively(View source, int searchId) {
        if (source.getId() == searchId) {
            return (ViewParent) source;
        }
        ViewParent viewParent = source.getParent();
        View parent = viewParent instanceof View ? (View) viewParent : null;
        if (parent == null) {
            return null;
        }
        return findParentRecursively(parent, searchId);
    }

    /**
     * Searches the subtree of source, then the subtree of each ancestor in turn, so it can find
     * views in sibling branches; the nearest ancestor whose subtree holds the id wins.
     */
    public View findViewRecursively(View source, int searchId) {
        if (source.findViewById(searchId) != null) {
            return source.findViewById(searchId);
        }
        ViewParent viewParent = source.getParent();
        View parent = viewParent instanceof View ? (View) viewParent : null;
        if (parent == null) {
            return null;
        }
        return findViewRecursively(parent, searchId);
    }

    /**
     * Before a BaseActivity is attached, or for stand-alone fragments, the id is the UUID from the
     * constructor or the one delivered by PresenterConnectedEvent. Otherwise it is derived, e.g.
     * activity id "a1b2" and class MapFragment give "a1b2MapFragment".
     */
    public String getConnectionId() {
        return isStandAlone || !(getActivity() instanceof BaseActivity) ?
                connectionId : ((BaseActivity) getActivity()).getConnectionId() + getClass().getSimpleName();
    }

    public void showToast(String message, int duration) {
        NotificationService.showToast(getActivity(), message, duration);
    }

    public void showToast(String message) {
        NotificationService.showToast(getActivity(), message);
    }

    public void showToast(int resId, int duration) {
        NotificationService.showToast(getActivity(), resId, duration);
    }

    public void showToast(int resId) {
        NotificationService.showToast(getActivity(), resId);
    }

    public void hideProgressDialog() {
        ProgressDialogUtil.hide();
    }

    public void showProgressDialog() {
        ProgressDialogUtil.show();
    }

    public void showModalProgressBar() {
        // The overlay is created lazily. When it is not yet visible and a container exists, a
        // layout listener is added; its constructor sizes the overlay at once, and it keeps the
        // overlay matched to the container's visible area.
        setupModalProgressBar();
        if (modalProgressBarOverlay.getVisibility() != View.VISIBLE) {
            log();
            if (rootContainer != null) {
                if (modalProgressBarUpdateListener == null) {
                    modalProgressBarUpdateListener = new ModalProgressBarUpdateListener();
                }
                rootContainer.getViewTreeObserver().addOnGlobalLayoutListener(modalProgressBarUpdateListener);
            }
            modalProgressBarOverlay.setVisibility(View.VISIBLE);
        }
    }

    public void hideModalProgressBar() {
        if (modalProgressBarOverlay == null) {
            return;
        }
        log();
        if (modalProgressBarUpdateListener != null) {
            // The listener is removed and cleared, so the next show adds a fresh one instead of
            // stacking duplicates on the tree observer.
            rootContainer.getViewTreeObserver().removeOnGlobalLayoutListener(modalProgressBarUpdateListener);
            modalProgressBarUpdateListener = null;
        }
        modalProgressBarOverlay.setVisibility(View.GONE);
    }

    public void showKeyboard(EditText editText) {
        // Needs an attached activity; getActivity() is used directly, without the null checks that
        // getWindow applies.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void showKeyboard(AlertDialog alertEdittext) {
        alertEdittext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs the window token of the focused view, so nothing happens when no view has
        // focus.
        if (getActivity().getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    public ApiErrorListener defaultErrorListener(boolean showErrorMessage) {
        // Returns a lambda that captures showErrorMessage, so every error this listener receives
        // hides the progress dialog, and only optionally shows a message.
        return (e) -> handleDefaultError(e, showErrorMessage);
    }

    public void handleDefaultError(ApiError e, boolean showErrorMessage) {
        hideProgressDialog();
        if (showErrorMessage) {
            showErrorMessage(e);
        }
    }

    public boolean isStarted() {
        return isStarted;
    }

    public boolean isFragmentVisible() {
        // Visible when this fragment or any BaseFragment above it in the framework parent chain is
        // visible; customParent is not consulted. Example: a hidden child inside a visible parent
        // returns true.
        if (getParentFragment() != null && getParentFragment() instanceof BaseFragment) {
            return isVisible || ((BaseFragment) getParentFragment()).isFragmentVisible();
        }
        return isVisible;
    }

    public TrackingService getFirebaseHelper() {
        return SystemService.getInstance().getFirebaseHelper();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public View getRootView() {
        return rootView;
    }

    public void attachParentListener(OnParentEvent listener) {
        // Registering the same listener twice has no effect, so each child is notified once per
        // change.
        if (!parentListeners.contains(listener)) {
            parentListeners.add(listener);
        }
    }

    public void detachParentListener(OnParentEvent listener) {
        if (parentListeners.contains(listener)) {
            parentListeners.remove(listener);
        }
    }

    public boolean isLoggedIn() {
        if (userLoggedIn == null) {
            userLoggedIn = UserService.getInstance().isLoggedIn();
        }
        return userLoggedIn;
    }

    public void showLoginScreen() {
        ((UserService) ServiceFactory.get(ServiceFactory.Service.USER)).logout(this);
        // Uses the same steps as mustLogin, but resolves the message through getContext(), which
        // works even with the context fallback.
        showToast(getContext().getString(R.string.msg_must_login));
        NavigationService.getInstance().navigateTo(LoginActivity.class);
    }

    public void log(Object message) {
        log(message, "");
    }

    protected void onBind() {
        log();
    }

    protected void onUnbind() {
        log();
    }

    /**
     * Reflects only this fragment's own visibility flag, unlike isFragmentVisible, which also
     * looks at the parents.
     */
    protected boolean isActive() {
        return isVisible;
    }

    @CallSuper
    protected void onPresenterConnected() {
        log();
    }

    @CallSuper
    protected void reinstateFragments(Bundle savedInstanceState) {
        // The default only marks this fragment as reinstated; subclasses restore their children
        // here and must call super.
        if (savedInstanceState != null) {
            onFragmentReinstate(this);
        }
    }

    /**
     * Runs from the constructor. For stand-alone fragments it creates a PresenterTask and calls
     * get() on it, inside a try block; any exception is logged and construction carries on without
     * a presenter.
     */
    protected void setup(boolean isStandAlone) {
        log("Setup");
        if (isStandAlone) {
            log("Setup started - Creating new presenter (start: %s ms)", getMillisFromStart());
            try {
                presenterTask = new PresenterTask(this);
                presenterTask.get();
            } catch (Exception e) {
                Log.e(e);
            }
            log("Setup finished (start: %s ms)", getMillisFromStart());
        }
    }

    protected void log() {
        Log.functionCall(getClass());
    }

    protected void log(Object message, Object... args) {
        Log.d(getClass(), message, args);
    }

    protected void log(Exception e) {
        Log.e(getClass(), e);
    }

    protected EventBus getEventBus() {
        return EventService.getInstance().getEventBus();
    }

    /**
     * Sticky events are kept by the bus and also delivered to sticky subscribers that register
     * later; postEvent below delivers only to current subscribers.
     */
    protected void postStickyEvent(Object object) {
        getEventBus().postSticky(object);
    }

    public void postEvent(Object object) {
        getEventBus().post(object);
    }

    /**
     * Being on the event's receiver list is enough. Otherwise the event must be headed away from
     * the presenter and carry either this fragment's connection id or one of its children's ids.
     */
    protected boolean isEventForMeOrChild(BaseEvent event) {
        if (isListedAsEventReceiver(event)) {
            return true;
        }
        return !event.isDirectionToPresenter() && (event.getConnectionId().equals(getConnectionId()) || childConnectionIds.contains(event.getConnectionId()));
    }

    /**
     * Same as isEventForMeOrChild, but child ids do not count.
     */
    protected boolean isEventForMe(BaseEvent event) {
        if (isListedAsEventReceiver(event)) {
            return true;
        }
        String currentFragmentConnectionId = getConnectionId();
        return !event.isDirectionToPresenter() && event.getConnectionId().equals(currentFragmentConnectionId);
    }

    /**
     * Matches the sender name, case-insensitively, against the class names of the BaseActivity and
     * of the framework parent; a missing host gives null, which never matches.
     */
    protected boolean isEventFromMyParent(BaseEvent event) {
        String activityName = getBaseActivity() != null ? getBaseActivity().getClass().getName() : null;
        String parentName = getParentFragment() != null ? getParentFragment().getClass().getName() : null;
        return event.getSenderName().equalsIgnoreCase(activityName) || event.getSenderName().equalsIgnoreCase(parentName);
    }

    protected boolean isEventForMyChild(BaseEvent event) {
        return !event.isDirectionToPresenter() && childConnectionIds.contains(event.getConnectionId());
    }

    protected boolean isEventFromMyChild(BaseEvent event) {
        return event.isDirectionToPresenter() && childConnectionIds.contains(event.getConnectionId());
    }

    protected boolean isActivityEventForMe(BaseEvent event) {
        // The && terms bind tighter than ||. Apart from the receiver list, the fragment must be
        // visible, the event must be headed away from the presenter, and its id must equal the id
        // of the hosting activity.
        return isListedAsEventReceiver(event) || isFragmentVisible() && !event.isDirectionToPresenter() && event.getConnectionId().equals(activityConnectionId);
    }

    protected boolean isListedAsEventReceiver(BaseEvent event) {
        return event.isListedAsReceiver(getClass());
    }

    /**
     * Called by changeVisibility only when the value actually flips; overrides must call super so
     * that the visibility event is posted.
     */
    @CallSuper
    protected void onVisibilityChanged(boolean isVisible) {
        log("visible: %s", this.isVisible);
        postStickyEvent(new FragmentLifecycleEvent(16, this).setVisible(isVisible));
    }

    protected void showErrorMessage(ApiError error) {
        // The helper's message wins. Without one, a 401 status logs out and opens the login
        // screen, and any other status shows the generic server error.
        String errorMessage = ApiErrorHelper.getMessage(error, getActivity());
        if (errorMessage != null) {
            log("api error: %s", errorMessage);
            showToast(errorMessage);
        } else {
            if (error.networkResponse.statusCode == 401) {
                log("api error: %s", 401);
                mustLogin();
            } else {
                log("api error: %s", error.networkResponse.statusCode);
                showToast(R.string.msg_server_error);
            }
        }
    }

    /**
     * Makes the same choice as showErrorMessage but only returns the text: a 401 gives the
     * must-login string without logging out.
     */
    protected String getErrorMessage(ApiError error) {
        String errorMessage = ApiErrorHelper.getMessage(error, getActivity());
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

    /**
     * overrideDefault is a string resource shown when the helper finds no message for the error.
     */
    protected void showErrorMessage(VolleyError error, int overrideDefault) {
        String errorMessage = ApiErrorHelper.getMessage(error, getActivity());
        if (errorMessage != null) {
            showToast(errorMessage);
        } else {
            showToast(overrideDefault);
        }
    }

    protected View setupRootView(LayoutInflater inflater, ViewGroup containerView) {
        // Example: rootView is null and getFragmentLayout() returns a layout id, so that layout is
        // inflated without attaching it to the container, since the framework adds the returned
        // view itself.
        if (rootView == null && getFragmentLayout() > 0) {
            int layoutId = getFragmentLayout();
            log("inflating layout %s: %s", getLifecycleMillisEntry(), layoutId);
            rootView = inflater.inflate(layoutId, containerView, false);
        }
        // Only the first container is kept, so the overlay stays in the container it was first
        // added to.
        if (rootContainer == null) {
            rootContainer = containerView;
        }
        return rootView;
    }

    /**
     * Logs the class name of each ViewParent from parentView up to the root; it returns nothing.
     */
    protected void findParent(ViewParent parentView) {
        if (parentView == null) {
            return;
        }
        log(parentView.getClass().getSimpleName());
        if (parentView.getParent() != null) {
            findParent(parentView.getParent());
        }
    }

    @ColorInt
    protected int getColor(@ColorRes int color) {
        return ContextCompat.getColor(getContext(), color);
    }

    protected FeatureSwitcher getFeatureSwitcher() {
        return FeatureSwitcher.getInstance();
    }

    protected UserService getUserService() {
        return UserService.getInstance();
    }

    private String getLifecycleMillisEntry() {
        return String.format(Locale.getDefault(), "(last: %s ms | start: %s ms)", getMillisFromLastLifecycleEvent(), getMillisFromStart());
    }

    /**
     * Called at the end of most lifecycle callbacks, so the "last" figure in
     * getLifecycleMillisEntry measures the time since the previous callback.
     */
    private BaseFragment updateLastMillisfromLifecycleEvent() {
        lastLifecycleEventMillis = DateTime.now().getMillis();
        return this;
    }

    private void setupParentFragment() {
        // With a BaseFragment parent, and only once, this fragment registers its listener so that
        // the parent's visibility reaches it. It then syncs its own visibility and reports its
        // connection id, so that the parent's child-routing checks can match this fragment's
        // events.
        Fragment parent = getParent();
        boolean hasParent = parent != null && parent instanceof BaseFragment;
        BaseFragment parentFragment = hasParent ? (BaseFragment) parent : null;
        log("Parent fragment: %s.", !hasParent ? "not found" : parent.getClass().getSimpleName());
        if (hasParent && !parentSetupDone) {
            parentSetupDone = true;
            parentFragment.attachParentListener(parentEventListener);
            changeVisibility(isFragmentVisible());
            parentFragment.onChildFragmentConnected(this, getConnectionId());
            log("finished");
        }
    }

    private void informParentAboutReinstatement() {
        log();
        // A BaseFragment parent is preferred; the BaseActivity is told only when there is no such
        // parent.
        if (getParent() instanceof BaseFragment) {
            ((BaseFragment) getParent()).onChildFragmentReinstated(this);
        } else if (getBaseActivity() != null) {
            getBaseActivity().onChildFragmentReinstated(this);
        }
    }

    private void mustLogin() {
        ((UserService) ServiceFactory.get(ServiceFactory.Service.USER)).logout(this);
        showToast(R.string.msg_must_login);
        NavigationService.getInstance().navigateTo(LoginActivity.class);
    }

    private void cancelPresenterTask() {
        // Skipped when there is no task or it is already cancelled; a failure while cancelling is
        // logged and does not stop onDestroy.
        if (presenterTask != null && !presenterTask.isCancelled()) {
            log("Cancelling presenter task");
            try {
                presenterTask.cancel();
            } catch (Exception e) {
                log(e.getMessage());
            }
        }
    }

    private void changeVisibility(boolean isVisible) {
        // The hook fires only when the value changes, but listeners are called on every call.
        // Example: a parent hidden with false calls each child's changeVisibility(false), and each
        // child passes it on to its own children.
        boolean needChange = this.isVisible != isVisible;
        this.isVisible = isVisible;
        if (needChange) {
            onVisibilityChanged(isVisible);
        }
        for (OnParentEvent parentEvents : parentListeners) {
            parentEvents.onParentVisibilityChanged(this, isVisible);
        }
    }

    private void bind() {
        // Needs a root view and no current binding; otherwise onViewCreated binds the view that
        // was returned.
        if (unbinder == null && rootView != null) {
            unbinder = ButterKnife.bind(this, rootView);
            onBind();
        }
    }

    private void setupModalProgressBar() {
        // Built once, keyed on modalProgressBar. The overlay starts GONE, centres the
        // indeterminate-off bar and uses the R.color.transparent_black_40 background; it is added
        // to rootContainer only when one exists at creation time.
        if (modalProgressBar == null) {
            modalProgressBar = new ProgressBar(getContext());
            modalProgressBar.setIndeterminate(false);

            modalProgressBarOverlay = new RelativeLayout(getContext());
            modalProgressBarOverlay.setGravity(Gravity.CENTER);
            modalProgressBarOverlay.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent_black_40));
            modalProgressBarOverlay.setVisibility(View.GONE);
            modalProgressBarOverlay.addView(modalProgressBar);

            if (rootContainer != null) {
                rootContainer.addView(modalProgressBarOverlay);
            }
        }
    }

    // Sizes the overlay to the visible area of the root container on each layout pass.
    private class ModalProgressBarUpdateListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private ModalProgressBarUpdateListener() {
            // Sizes the overlay at construction, so it is correct before the first global layout
            // pass calls back.
            onGlobalLayout();
        }

        @Override
        public void onGlobalLayout() {
            if (rootContainer == null) {
                return;
            }
            Rect r = new Rect();
            // Example: a visible rect from (0,120) to (1080,1920) gives an overlay 1080 wide and
            // 1800 high, in FrameLayout params.
            rootContainer.getLocalVisibleRect(r);
            int height = r.bottom - r.top;
            int width = r.right - r.left;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            modalProgressBarOverlay.setLayoutParams(params);
            modalProgressBarOverlay.requestLayout();
        }
    }

    /**
     * A parent calls this on each child's listener, passing itself and its new visibility.
     */
    public interface OnParentEvent {
        void onParentVisibilityChanged(BaseFragment parent, boolean isVisible);
    }

    private class ParentEventListener implements OnParentEvent {

        @Override
        public void onParentVisibilityChanged(BaseFragment parent, boolean isVisible) {
            // Applies the parent's value to this fragment, which then notifies its own children,
            // so the change cascades down the tree.
            changeVisibility(isVisible);
        }
    }
}
