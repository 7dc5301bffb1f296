/*
 * Tracks the app's own activities through Application lifecycle callbacks and uses that record to
 * start, finish and step back through screens. The callbacks keep a stack of created, not yet
 * destroyed activities, the current and home activities, a created-activity count and a
 * started-but-not-stopped depth, and foreground, background and termination are read from these.
 * Forward navigation starts intents for result from the top of that stack and tags them with the
 * caller's class name. Backward navigation pops and finishes activities, or sets a flag that makes
 * each resumed activity finish until a target class is reached. initActivityLifecycleCallbacks
 * must run first, or none of this state is filled and the launcher gets no deep-link or home
 * routing.
 */
package com.belbetia.belbetia_service.navigation;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;

import com.belbetia.belbetia_app.BelbetiaApplication;
import com.belbetia.belbetia_app.model.DeepLink;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.ui.home.activities.HomeActivity;
import com.belbetia.belbetia_app.ui.home.activities.LauncherActivity;
import com.belbetia.belbetia_app.ui.settings.DeveloperActivity;
import com.belbetia.belbetia_app.ui.user.activities.UserAdmissionActivity;
import com.belbetia.belbetia_app.ui.web.WebActivity;
import com.belbetia.belbetia_app.utils.APIChecker;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.ServiceFactory;
import com.belbetia.belbetia_service.ServiceTask;
import com.belbetia.belbetia_service.linking.LinkingService;
import com.belbetia.belbetia_service.system.SystemService;

import java.util.ListIterator;
import java.util.Stack;

public class NavigationService extends Base {

    /**
     * Preferences key for the persisted number of app opens, read and incremented once per process
     * in updateAppOpenCounter.
     */
    private static final String APP_OPEN_COUNTER = "APP_OPEN_COUNTER";

    /* Intent navigation specific request and result codes */
    public static final int REQUEST_APP_SETTINGS_NAV = 1111;
    /**
     * Every startActivityForResult in navigateTo(Context, Intent) uses this code, so
     * isBackNavigation and isFinishFlowNavigation only match results of screens started that way.
     */
    public static final int REQUEST_FORWARD_NAV = 1234;
    /**
     * Zero is the value of Activity.RESULT_CANCELED, so a screen closed with the system back
     * button, which leaves the default result, also counts as back navigation.
     */
    public static final int RESULT_BACK_NAV = 0;
    public static final int RESULT_FLOW_FINISHED = Activity.RESULT_OK;

    /**
     * getBundleWithPassedData picks one of these keys by the runtime type of the Parcelable it is
     * given.
     */
    public static final String DATA_CARRIER_KEY_BOOKING = "booking";
    public static final String DATA_CARRIER_KEY_GROUP = "parking_space";
    public static final String DATA_CARRIER_KEY_PARKING_LOCATION = "parking_space_location";
    public static final String DATA_CARRIER_KEY_UNKNOWN = "unknown";
    public static final String DATA_CARRIER_KEY_HASH = "hash";
    public static final String DATA_CARRIER_KEY_REFERRER_CLASS = "referrer";
    public static final String DATA_CARRIER_KEY_URL = "url";
    /**
     * Replaced by the fragment manager of each newly created activity.
     */
    private FragmentManager fragmentManager;
    /**
     * Set on every activity creation and never cleared, so it can refer to an activity that is
     * already destroyed.
     */
    private Activity lastCreatedActivity;
    /**
     * Set when an activity starts; reset to null when the app goes to the background and after the
     * initial back stack is launched.
     */
    private Activity currentActivity;
    /**
     * Only updated when the current activity's class name contains "com.belbetia", so it keeps the
     * last such screen while one from another package is showing.
     */
    private Activity currentLocalActivity;
    private Activity homeActivity;
    /**
     * Created, not yet destroyed activities in creation order, with no duplicates; the top entry
     * is the preferred source for new navigation.
     */
    private Stack<Activity> navigationStack;
    /**
     * Only one listener is held; attaching another replaces it.
     */
    private ActivityLifecycleInterface lifecycleListener;
    private AppActivityLifecycleCallbacks activityCallbacks;
    private DeepLinkNavigationManager deepLinkNavigationManager;
    private LinkingService linkingService;
    /* Contains the depth of the current session, when this number is > 0
     * the app is not in background. */
    private int sessionDepth;
    /**
     * Starts at -1 and becomes 0 or more at the first onActivityStarted, which is how appStarted
     * tells that no activity has started yet in this process.
     */
    private int lastSessionDepth;
    /**
     * Incremented on every activity creation and decremented on every destruction;
     * lastActivityCount holds its value before the latest change.
     */
    private int activityCount;
    private int lastActivityCount;
    /* Contains the current app open counter */
    private int appOpenCounter;

    /**
     * True when the stored open counter was 0 at this process's first activity creation.
     */
    private boolean openedFirstTime;
    /**
     * Full class name at which a running back flow stops; null when no such flow is running.
     */
    private String goBackUntil;
    /**
     * While true, every activity that resumes is finished; cleared when the last activity is
     * destroyed.
     */
    private boolean closeAppFlowOngoing;

    /**
     * Only reachable through the ServiceTask held by CREATOR; it needs the linking service from
     * ServiceFactory at construction time.
     */
    private NavigationService() {
        navigationStack = new Stack<>();
        sessionDepth = 0;
        lastSessionDepth = -1;
        activityCount = 0;
        lastActivityCount = -1;
        appOpenCounter = 0;
        goBackUntil = null;
        closeAppFlowOngoing = false;
        linkingService = (LinkingService) ServiceFactory.get(ServiceFactory.Service.LINKING);
        log("Service created");
    }

    /**
     * Casts whatever object the shared ServiceTask holds, so every caller gets the same instance.
     */
    public static NavigationService getInstance() {
        return (NavigationService) getServiceTask().get();
    }

    public static ServiceTask getServiceTask() {
        return CREATOR.INSTANCE;
    }

    /**
     * The shared ServiceTask is cancelled after the base shutdown, so later getInstance calls go
     * through that task again.
     */
    @Override
    public void shutdown() {
        log();
        super.shutdown();
        getServiceTask().cancel();
    }

    /**
     * Synchronized and guarded by the null check so the callbacks are registered at most once; a
     * second registration would handle every lifecycle event twice and double the counters.
     */
    public synchronized NavigationService initActivityLifecycleCallbacks(Application application) {
        if (activityCallbacks == null) {
            activityCallbacks = new AppActivityLifecycleCallbacks();
            application.registerActivityLifecycleCallbacks(activityCallbacks);
            log("ActivityLifecycleCallbacks registered");
        }
        return this;
    }

    /**
     * onActivityCreated also calls this for each created activity, so the manager is normally that
     * of the newest activity.
     */
    public NavigationService setupFragmentNavigation(Activity activity) {
        fragmentManager = activity.getFragmentManager();
        return this;
    }

    /**
     * A new builder on each call: a kept one would start the intents of earlier runs again.
     */
    public TaskStackBuilder getTaskBuilder() {
        return TaskStackBuilder.create(getAppContext());
    }

    /**
     * False when there is no current activity, since instanceof on null is false.
     */
    public boolean isHome() {
        return isHome(getCurrentActivity());
    }

    public boolean isHome(Context context) {
        return context instanceof HomeActivity;
    }

    /* Goes to the home screen */
    public NavigationService goHome() {
        // When a non-home screen is current, a back flow finishes screens until HomeActivity
        // resumes; with no current activity, or with home already current, it starts the home
        // intent instead, whose flags reuse an existing HomeActivity.
        if (getCurrentActivity() != null && !isHome()) {
            return goBack(HomeActivity.class.getName());
        }
        return navigateTo(createNewHomeIntent());
    }

    /* Goes back to the previous activity ... */
    public NavigationService goBack(Class previous, Parcelable data) {
        return goBack(previous, getBundleWithPassedData(data));
    }

    /**
     * The intent built for previous is not started: it only becomes the result data of the
     * activity that goBack finishes, with RESULT_BACK_NAV.
     */
    public NavigationService goBack(Class previous, Bundle dataExtra) {
        Context context = getCurrentContext();
        Intent intent = new Intent(context, previous);
        if (dataExtra != null) {
            intent.putExtras(dataExtra);
        }
        return goBack(intent);
    }

    /**
     * A result Intent is made only when there is data, so the receiver's onActivityResult gets
     * null data otherwise.
     */
    public NavigationService goBack(int resultCode, Parcelable data) {
        Bundle dataExtra = getBundleWithPassedData(data);
        Intent data_ = null;
        if (dataExtra != null) {
            data_ = new Intent();
            data_.putExtras(dataExtra);
        }
        return goBack(resultCode, data_);
    }

    public NavigationService goBack(int resultCode) {
        return goBack(resultCode, null);
    }

    /**
     * Unlike goBack(int, Parcelable), this always sends a non-null, possibly empty, result Intent.
     */
    public NavigationService goBack(Parcelable data) {
        Intent result = new Intent();
        Bundle dataExtra = getBundleWithPassedData(data);
        if (dataExtra != null) {
            result.putExtras(dataExtra);
        }
        return goBack(result);
    }

    public NavigationService goBack(int resultCode, Intent result) {
        Activity current;
        /* Search for the current, skipping activities that are already finishing */
        do {
            // Popped entries leave the stack here, before they are destroyed, so
            // removeFromNavigationStack later finds nothing to remove; a finishing HomeActivity
            // still ends the loop.
            if (navigationStack.size() > 0) {
                current = navigationStack.pop();
            } else {
                current = getCurrentActivity();
                break;
            }
        } while (current != null && !isHome(current) && current.isFinishing());

        /* Handle return when user is not logged in */
        if (isHome() && !getUserService().isLoggedIn()) {
            // This checks the current activity, not the popped one, and returns before finishing
            // it, so the popped entry is neither finished nor put back on the stack.
            return navigateTo(UserAdmissionActivity.class);
        }
        /* Otherwise return result to the next step */
        if (current != null) {
            // The result must be set before finish so the caller's onActivityResult receives it.
            current.setResult(resultCode, result);
            /* and finish the current activity */
            current.finish();
        }

        return this;
    }

    public NavigationService goBack(Intent result) {
        return goBack(RESULT_BACK_NAV, result);
    }

    public NavigationService goBack() {
        return goBack(RESULT_BACK_NAV);
    }

    public NavigationService goBack(Class destination) {
        return goBack(destination.getName());
    }

    /* Goes back to the defined activity */
    public NavigationService goBack(String destination) {
        // Setting the target first lets onActivityResumed keep finishing each screen that comes to
        // the front; for example, Home, A, B with B current and target Home: B finishes here, A
        // resumes and finishes, Home resumes, matches and clears the flow.
        this.goBackUntil = destination;
        checkAndStepBack(currentActivity);
        return this;
    }

    public NavigationService navigateToDeveloperPage() {
        // Any DeveloperActivity instance on the stack stops a second one from being opened.
        if (!isInNavigationStack(DeveloperActivity.class)) {
            navigateTo(DeveloperActivity.class);
        }

        return this;
    }

    public HomeActivity getHomeActivity() {
        // The latest HomeActivity seen, which may already be finished.
        return homeActivity == null ? null : (HomeActivity) homeActivity;
    }

    public NavigationService closeApp() {
        log("Closing the app");
        // The flag makes checkAndStepBack finish the current screen and every screen that resumes
        // after it.
        this.closeAppFlowOngoing = true;
        checkAndStepBack(currentActivity);
        return this;
    }

    /* Cleans the stack from the Home activity position and navigates to the next one passing data if there is one */
    public NavigationService cleanStackAndNavigateTo(Class next, Parcelable data) {
        // Everything above the topmost HomeActivity is finished first, so getNavigationSource then
        // returns that HomeActivity as the starter of next; without a HomeActivity on the stack
        // every entry is finished and removed.
        clearStackFromSpecificPosition(HomeActivity.class);
        return navigateTo(next, getBundleWithPassedData(data));
    }

    /* Goes forward defining the next screen as next and passing extra data */
    public NavigationService navigateTo(Class next, Parcelable data) {
        return navigateTo(next, getBundleWithPassedData(data));
    }

    public NavigationService navigateTo(Class next, Bundle dataExtra) {
        // This context only resolves the component; the intent is started from
        // getNavigationSource, not from it.
        Context context = getCurrentContext();
        Intent intent = new Intent(context, next);
        if (dataExtra != null) {
            intent.putExtras(dataExtra);
        }
        return navigateTo(intent);
    }

    public NavigationService navigateTo(Class next) {
        return navigateTo(next, (Bundle) null);
    }

    public NavigationService navigateTo(Intent intent, Bundle dataExtra) {
        if (dataExtra != null) {
            intent.putExtras(dataExtra);
        }
        return navigateTo(intent);
    }

    public NavigationService navigateTo(Intent intent) {
        // The starter is the top of the navigation stack, else the current activity, else the last
        // created one.
        return navigateTo(getNavigationSource(), intent);
    }

    public NavigationService navigateTo(Context context, Class next, Bundle dataExtra) {
        Intent intent = new Intent(context, next);
        if (dataExtra != null)
            intent.putExtras(dataExtra);
        return navigateTo(context, intent);
    }

    public NavigationService navigateTo(Context context, Class next) {
        return navigateTo(context, next, null);
    }

    public NavigationService navigateTo(Context context, Intent intent, Bundle dataExtra) {
        if (dataExtra != null) {
            intent.putExtras(dataExtra);
        }
        return navigateTo(context, intent);
    }

    /**
     * The referrer extra carries the caller's class name for isReferrer. Activities start for
     * result with REQUEST_FORWARD_NAV so the caller can test the outcome with isBackNavigation or
     * isFinishFlowNavigation. The transition animation is turned off.
     */
    public NavigationService navigateTo(Context context, Intent intent) {
        log("Navigating %s => %s", context.getClass().getName(), intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        // The referrer is the runtime class name of the starting context; an application context
        // gives the Application class name.
        intent.putExtra(DATA_CARRIER_KEY_REFERRER_CLASS, context.getClass().getName());
        // Only an Activity can start for result; from any other context there is no result, and
        // Android expects the intent to carry FLAG_ACTIVITY_NEW_TASK.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, REQUEST_FORWARD_NAV);
            activity.overridePendingTransition(0, 0);
        } else {
            context.startActivity(intent);
        }
        return this;
    }

    public NavigationService navigateTo(LinkingService.Link link, String data) {
        // The linking service builds the intent for the link; data may be null.
        return navigateTo(linkingService.createDeepLinkIntent(link, data));
    }

    public NavigationService navigateTo(LinkingService.Link link) {
        return navigateTo(link, null);
    }

    public NavigationService navigateToExternal(Intent intent, int requestCode) {
        // The source is cast to Activity, so this needs an activity on the stack or a current or
        // last created one.
        return navigateToExternal((Activity) getNavigationSource(), intent, requestCode);
    }

    public NavigationService navigateToExternal(Activity activity, Intent intent, int requestCode) {
        log("Navigating %s => %s", activity.getClass().getName(), intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        // No referrer extra or animation override here, and the result returns under the caller's
        // requestCode rather than REQUEST_FORWARD_NAV.
        activity.startActivityForResult(intent, requestCode);
        return this;
    }

    public NavigationService startDial(String phoneNumber) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // The number goes into the tel URI as given; ACTION_DIAL only fills in the dialer and does
        // not place the call.
        callIntent.setData(Uri.parse(String.format("tel:%s", phoneNumber)));
        getNavigationSource().startActivity(callIntent);
        return this;
    }

    public boolean isReferrer(Intent intent, String referrerClass) {
        String referrer = getReferrer(intent);
        // Exact, case-sensitive match on the full class name; an intent without the extra never
        // matches.
        return referrer != null && referrer.equals(referrerClass);
    }

    public boolean isReferrer(Intent intent, Class referrer) {
        return isReferrer(intent, referrer.getName());
    }

    public boolean isReferrer(Intent intent, Context context) {
        return isReferrer(intent, context.getClass().getName());
    }

    public String getReferrer(Intent intent) {
        if (intent != null && intent.hasExtra(DATA_CARRIER_KEY_REFERRER_CLASS)) {
            return intent.getStringExtra(DATA_CARRIER_KEY_REFERRER_CLASS);
        }
        return null;
    }

    public Context getNavigationSource() {
        Context source = null;
        // The stack takes precedence even while the app is in the background, because stopped
        // activities stay on it until destroyed.
        if (navigationStack.size() > 0) {
            source = navigationStack.peek();
        } else if (currentActivity != null) {
            source = currentActivity;
        } else if (lastCreatedActivity != null) {
            source = lastCreatedActivity;
        }
        return source;
    }

    public Activity getLastCreatedActivity() {
        return lastCreatedActivity;
    }

    public NavigationService openUrl(String url) {
        return openUrl(url, null);
    }

    public NavigationService openUrl(String url, String hash) {
        Bundle bundle = new Bundle();
        bundle.putString(DATA_CARRIER_KEY_URL, url);
        bundle.putString(DATA_CARRIER_KEY_HASH, hash);
        return navigateTo(WebActivity.class, bundle);
    }

    /* Activity callbacks */
    public NavigationService attachActivityLifecycleListener(ActivityLifecycleInterface lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
        return this;
    }

    public int getAppOpenCounter() {
        return appOpenCounter;
    }

    public boolean appOpenedFirstTime() {
        return openedFirstTime;
    }

    public int getLastActivityCount() {
        return lastActivityCount;
    }

    public boolean appTerminated() {
        // Both counts must be zero: no started screen and no live activity.
        return activityCount == 0 && sessionDepth == 0;
    }

    public boolean appInBackground() {
        // sessionDepth counts started, not yet stopped activities, so zero means none is visible.
        return sessionDepth == 0;
    }

    public void resetToInitialState() {
        // Logged in, this goes home; logged out, it relaunches home and clears the current
        // activity.
        executeInitialBackStack(getCurrentActivity());
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public Activity getCurrentLocalActivity() {
        return currentLocalActivity;
    }

    public Intent createNewHomeIntent(Context context) {
        Intent homeIntent = new Intent(context, HomeActivity.class);
        // CLEAR_TOP finishes any activities above an existing HomeActivity, and SINGLE_TOP hands
        // the intent to that instance instead of creating a new one.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return homeIntent;
    }

    public Intent createNewHomeIntent() {
        return createNewHomeIntent(getAppContext());
    }

    public void openAppPermissionSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        // The settings screen returns under REQUEST_APP_SETTINGS_NAV, which the for-result helpers
        // above do not test.
        activity.startActivityForResult(intent, REQUEST_APP_SETTINGS_NAV);
    }

    public boolean isInNavigationStack(Class activityClass) {
        for (Activity activity : navigationStack) {
            // Exact class equality: a subclass of activityClass does not match.
            if (activity.getClass().equals(activityClass)) {
                return true;
            }
        }

        return false;
    }

    public boolean isInNavigationStack(Activity activity) {
        // Stack.search gives a 1-based distance from the top, or -1 when absent, so any position
        // of 1 or more means present.
        int position = navigationStack.search(activity);
        return position - 1 >= 0;
    }

    public boolean isFinishFlowNavigation(int requestCode, int resultCode) {
        return requestCode == REQUEST_FORWARD_NAV && resultCode == RESULT_FLOW_FINISHED;
    }

    public boolean isBackNavigation(int requestCode, int resultCode) {
        return requestCode == REQUEST_FORWARD_NAV && resultCode == RESULT_BACK_NAV;
    }

    /* Service specific part */

    private Bundle getBundleWithPassedData(Parcelable data) {
        Bundle bundle = new Bundle();
        // The first matching type wins, so a class fitting more than one branch is stored under
        // the earliest key; null gives a null bundle rather than an empty one, so callers skip
        // putExtras.
        if (data instanceof OffstreetBooking) {
            bundle.putParcelable(DATA_CARRIER_KEY_BOOKING, data);
        } else if (data instanceof ParkingLocation) {
            bundle.putParcelable(DATA_CARRIER_KEY_PARKING_LOCATION, data);
        } else if (data instanceof Group) {
            bundle.putParcelable(DATA_CARRIER_KEY_GROUP, data);
        } else if (data != null) {
            bundle.putParcelable(DATA_CARRIER_KEY_UNKNOWN, data);
        } else {
            bundle = null;
        }
        return bundle;
    }

    private NavigationService setCurrentActivity(Activity activity) {
        currentActivity = activity;
        // Only activities whose class name contains "com.belbetia" become the local activity;
        // others leave the previous value in place.
        if (currentActivity != null && currentActivity.getClass().getName().contains("com.belbetia")) {
            currentLocalActivity = currentActivity;
        }
        // The latest HomeActivity seen is kept, and this class never clears it.
        if (activity instanceof HomeActivity) {
            homeActivity = activity;
        }
        return this;
    }

    private NavigationService addToNavigationStack(Activity activity) {
        int position = navigationStack.search(activity);
        // Pushed only when absent, so the same instance is never stacked twice.
        if (position - 1 < 0) {
            navigationStack.push(activity);
        }
        logCurrentStack();

        return this;
    }

    private NavigationService removeFromNavigationStack(Activity activity) {
        if (navigationStack.contains(activity)) {
            navigationStack.remove(activity);
        }
        logCurrentStack();
        return this;
    }

    private NavigationService logCurrentStack() {
        // The prefix goes only before the first name, so an empty stack logs an empty string.
        String stackNames = "";
        for (ListIterator<Activity> iterator = navigationStack.listIterator(); iterator.hasNext(); ) {
            Activity activity = iterator.next();
            stackNames += (stackNames.isEmpty() ? "NAV STACK: " : " -> ") + activity.getClass().getSimpleName();
        }
        log(stackNames);
        return this;
    }

    private Context getCurrentContext() {
        return currentActivity == null ? getAppContext() : currentActivity;
    }

    private boolean checkAndStepBack(Activity activity) {
        if (isBackFlowRunning()) {
            // Returns true when it finished the activity; reaching the target class in a goBack
            // flow clears both flags and leaves that activity open, while a closeApp flow never
            // stops here.
            if (closeAppFlowOngoing || !activity.getClass().getName().equals(goBackUntil)) {
                activity.finish();
                return true;
            } else {
                closeAppFlowOngoing = false;
                goBackUntil = null;
            }
        }
        return false;
    }

    public NavigationService clearStackFromSpecificPosition(Class source){
        return clearStackFromSpecificPosition(source.getName());
    }

    /**
     * Walks from the top down, removing and finishing every entry until it reaches one whose class
     * name equals className. That entry and everything below it stay in place.
     */
    private NavigationService clearStackFromSpecificPosition(String className){
        log("clearStackFromSpecificPosition :: %s",className);
        // The iterator starts past the last element, which is the top of the stack since Stack
        // pushes onto the end.
        ListIterator<Activity> iterator = navigationStack.listIterator(navigationStack.size());
        while (iterator.hasPrevious()) {
            // The element is checked through previousIndex before the iterator moves, so a match
            // stops the walk without removing that entry.
            if (navigationStack.get(iterator.previousIndex()).getClass().getName().equals(className)) {
                break;
            }
            Activity previous = iterator.previous();
            if (!previous.getClass().getName().equals(className)) {
                iterator.remove();
                log("clearStackFromSpecificPosition :: remove %s", previous.getClass().getSimpleName());
                // Removed from the stack before finishing, so onActivityDestroyed later finds
                // nothing to remove.
                previous.finish();
            }
        }
        return this;
    }

    private boolean isBackFlowRunning() {
        // Either a goBack target or a closeApp request keeps checkAndStepBack finishing resumed
        // screens.
        return goBackUntil != null || closeAppFlowOngoing;
    }

    /**
     * When logged in, this returns early through goHome and leaves the current activity as it is.
     * When logged out, it starts home from a new TaskStackBuilder or from the launcher. It
     * then clears the current activity so later calls use the stack or the application context.
     */
    private NavigationService executeInitialBackStack(Activity activity) {
        /* Go home when a user is logged in, otherwise
         * build the back stack to the home screen */
        if (getUserService().isLoggedIn()) {
            log("Executing initial back stack - Logged in");
            return goHome();
        } else if (APIChecker.isAPI21()) {
            log("Executing initial back stack with task builder - Not logged in");
            TaskStackBuilder builder = getTaskBuilder();
            // Parent activities declared for HomeActivity are placed beneath the new home intent
            // in the started task.
            builder.addParentStack(HomeActivity.class);
            builder.addNextIntent(createNewHomeIntent());
            builder.startActivities();
        } else {
            log("Executing initial back stack without task builder - Not logged in");
            // Without the builder, the passed activity itself starts home.
            activity.startActivities(new Intent[]{createNewHomeIntent(activity)});
        }
        setCurrentActivity(null);
        return this;
    }

    /**
     * The activity argument is not used; the deep link manager decides which screens open.
     */
    private NavigationService executeInitialBackStack(Activity activity, DeepLink data) {
        openDeepLink(data);
        setCurrentActivity(null);
        return this;
    }

    private NavigationService openDeepLink(DeepLink deepLink) {
        getDeepLinkNavigationManager().runDeepLink(deepLink);
        return this;
    }

    private DeepLinkNavigationManager getDeepLinkNavigationManager() {
        // Created on first use and then reused, sharing this service and its linking service.
        if (deepLinkNavigationManager == null) {
            deepLinkNavigationManager = new DeepLinkNavigationManager(this, linkingService);
        }
        return deepLinkNavigationManager;
    }

    private NavigationService removeBackStackFragment(Fragment fragment) {
        // Both commit and popBackStack are queued and run later on the main thread, not
        // immediately.
        FragmentTransaction tx = fragmentManager.beginTransaction();
        tx.remove(fragment);
        tx.commit();
        fragmentManager.popBackStack();
        return this;
    }

    private Context getAppContext() {
        return BelbetiaApplication.getContext();
    }

    private BelbetiaApplication getApplication() {
        return BelbetiaApplication.getApplication();
    }

    private boolean appStarted() {
        // lastSessionDepth is -1 only until the first onActivityStarted; after that it is 0 or
        // more.
        return lastSessionDepth == -1;
    }

    private NavigationService updateAppOpenCounter() {
        SystemService systemService = getSystemService();
        // Example: a stored 0 gives openedFirstTime true and writes 1; commit writes
        // synchronously, so the new value is on disk before this returns.
        appOpenCounter = systemService.getPreferences().getInt(APP_OPEN_COUNTER, 0);
        openedFirstTime = appOpenCounter == 0;
        appOpenCounter++;
        systemService.getPreferencesEditor().putInt(APP_OPEN_COUNTER, appOpenCounter);
        systemService.getPreferencesEditor().commit();
        return this;
    }

    private NavigationService logActivity(String step, Activity activity) {
        log("%s: %s ( total count: %s, depth: %s )", activity.getClass().getSimpleName(), step, activityCount, sessionDepth);
        return this;
    }

    private boolean hasLifecycleListener() {
        return lifecycleListener != null;
    }

    public static String getNotLoggedInUserUrl(String path) {
        // Returns path unchanged.
        return path;
    }

    /**
     * Keeps the stack, counters and current activity in step with the activity lifecycle and
     * forwards each event to the attached listener.
     */
    private class AppActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            lastCreatedActivity = activity;
            boolean isLauncher = activity instanceof LauncherActivity;
            Intent intent = activity.getIntent();
            // The launcher is not reported to the listener's onActivityCreated, only counted and
            // routed.
            if (hasLifecycleListener() && !isLauncher) {
                lifecycleListener.onActivityCreated(activity, savedInstanceState);
            }
            lastActivityCount = activityCount;
            activityCount++;
            /* Should parse the Intent and decide what to do */
            DeepLink linkDetails = linkingService.getMatchingLinkDetails(intent);
            /* If the app was just launched set the current context to the opening link */
            if (appStarted()) {
                // Both steps run only for activities created before any activity has started, so
                // the counter rises once per process.
                getSystemService().setAppOpenedViaLink(linkDetails);
                updateAppOpenCounter();
            }
            if (isLauncher) {
                // A launcher without a deep link gets the home back stack; with one, the deep link
                // manager runs it.
                if (!linkDetails.isDeepLink()) {
                    log("No deep link found");
                    executeInitialBackStack(activity);
                } else {
                    log("Deep link start: " + linkDetails.getLink().name());
                    executeInitialBackStack(activity, linkDetails);
                }
            }
            /* Add the activity to the stack after every check and defined back navigation */
            addToNavigationStack(activity);
            logActivity("created", activity);
            setupFragmentNavigation(activity);
            // Still true here, as no activity has started since the process began, so onAppStarted
            // fires for an activity created before the first start.
            if (appStarted() && hasLifecycleListener()) {
                lifecycleListener.onAppStarted(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (hasLifecycleListener()) {
                lifecycleListener.onActivityStarted(activity);
            }
            // Checked before incrementing: a depth of 0 means this start brings the app back to
            // the foreground.
            if (appInBackground()) {
                log("Application is now in foreground");
                if (hasLifecycleListener()) {
                    lifecycleListener.onComingFromBackground(activity);
                }
            }
            // Saving the old depth first moves lastSessionDepth from -1 to 0 on the first start,
            // which ends appStarted.
            lastSessionDepth = sessionDepth;
            sessionDepth++;
            setCurrentActivity(activity);
            logActivity("started", activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (hasLifecycleListener()) {
                lifecycleListener.onActivityResumed(activity);
            }
            logActivity("resumed", activity);
            // Back flows advance here: each screen that comes to the front is finished until the
            // target matches.
            if (checkAndStepBack(activity)) {
                logActivity("Stepping backwards from", activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (hasLifecycleListener()) {
                lifecycleListener.onActivityPaused(activity);
            }
            logActivity("paused", activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (hasLifecycleListener()) {
                lifecycleListener.onActivityStopped(activity);
            }
            if (activity instanceof LauncherActivity) {
                log("Removing launcher from back stack after another activity has started");
                // The launcher only routes, so it is finished once it stops behind the next
                // screen.
                activity.finish();
            }
            lastSessionDepth = sessionDepth;
            // The guard keeps the depth at or above zero when a stop arrives without a counted
            // start.
            if (sessionDepth > 0) {
                sessionDepth--;
            }
            if (appInBackground()) {
                log("Application went to background");
                if (hasLifecycleListener()) {
                    lifecycleListener.onGoingToBackground(activity);
                }
                // The current activity is cleared only when nothing is visible any more.
                setCurrentActivity(null);
            }
            logActivity("stopped", activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            if (hasLifecycleListener()) {
                lifecycleListener.onActivitySaveInstanceState(activity, outState);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (hasLifecycleListener()) {
                lifecycleListener.onActivityDestroyed(activity);
            }
            lastActivityCount = activityCount;
            activityCount--;
            logActivity("destroyed and removing from navigation stack", activity);
            removeFromNavigationStack(activity);
            if (appTerminated()) {
                log("Application terminated - The end");
                // A closeApp flow ends with the last destroyed activity, so the next session
                // starts without it; goBackUntil is left as it is.
                closeAppFlowOngoing = false;
                if (hasLifecycleListener()) {
                    lifecycleListener.onAppTerminated(activity);
                }
            }
        }
    }

    /**
     * Holder class: INSTANCE is created when CREATOR is first accessed, and the JVM runs that
     * initialization once, even across threads.
     */
    private static final class CREATOR {
        private static final ServiceTask INSTANCE = new ServiceTask(NavigationService.class);
    }

}
