/*
 * Handles the navigation drawer for a BaseActivityPresenter. Menu selections arrive as
 * MenuItemSelectEvent codes and become navigation, web pages, the store page or sticky
 * CommonPresenterToDrawerActivityEvent messages for the activity. Three flags record which
 * optional menu groups are visible (web links, rate-the-app, barrier), and every drawer event
 * carries all three, so whichever event the activity reads last reflects the full current state.
 * On construction the web and rate items are shown at once if endpoints are already known;
 * otherwise endpoints are requested and the items wait for an ENDPOINT UserEvent without error.
 * The barrier item is shown only if the user is logged in at that moment.
 */
package com.belbetia.belbetia_app.presenter.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_app.event.common.CommonPresenterToActivityEvent;
import com.belbetia.belbetia_app.event.common.CommonPresenterToDrawerActivityEvent;
import com.belbetia.belbetia_app.event.common.MenuItemSelectEvent;
import com.belbetia.belbetia_app.model.Endpoints;
import com.belbetia.belbetia_app.ui.booking.activities.BookingsActivity;
import com.belbetia.belbetia_app.ui.payment.activities.PaymentSettingsActivity;
import com.belbetia.belbetia_app.ui.settings.DeveloperActivity;
import com.belbetia.belbetia_app.ui.settings.SettingsActivity;
import com.belbetia.belbetia_app.ui.user.activities.AccountActivity;
import com.belbetia.belbetia_app.ui.user.activities.LoginActivity;
import com.belbetia.belbetia_app.ui.user.activities.OldRegisterActivity;
import com.belbetia.belbetia_app.utils.UserManager;
import com.belbetia.belbetia_service.barrier.BarrierService;
import com.belbetia.belbetia_service.event.UserEvent;
import com.belbetia.belbetia_service.navigation.NavigationService;
import com.belbetia.belbetia_service.network.NetworkService;
import com.belbetia.belbetia_service.system.SystemService;
import com.belbetia.belbetia_service.tracking.TrackingService;
import com.belbetia.belbetia_service.user.UserService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Class         : DrawerExtension
 * Description   : This class will be used to extend functionality of BaseActivity
 */
public class DrawerExtension {

    /**
     * Owning presenter: it supplies the activity, user manager, event bus and the isEventForMe
     * filter, and it is passed into every event this class builds.
     */
    private BaseActivityPresenter parent;
    /**
     * Visibility flags. Here they only ever change from false to true, and sendDrawerActivityEvent
     * copies all three into each drawer event.
     */
    private boolean showWebMenuItems  = false;
    private boolean showRateAppMenuItem  = false;
    private boolean showBarrierMenuItem  = false;


    /**
     * initialize runs inside the constructor, so parent must already return a working user manager
     * and event bus when this object is created.
     */
    public DrawerExtension(BaseActivityPresenter parent) {
        this.parent = parent;
        initialize();
    }

    //region Subscribe for events

    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onNavItemSelected(MenuItemSelectEvent evt){
        // Because the subscription is sticky, the last menu selection is delivered again on
        // registration, and events meant for another presenter are dropped here.
        if(!parent.isEventForMe(evt)) return;
        switch (evt.getEvent()) {
            // Home item: on the home screen only drawer event 2 is sent, with the current flags;
            // anywhere else navigation goes home.
            case 101:{
                if(getNavigationService().isHome()){
                    sendDrawerActivityEvent(2);
                }else {
                    getNavigationService().goHome();
                }
                break;
            }
            case 102: {
                sendDrawerActivityEvent(3);
                break;
            }
            case 103: {
                navigateOrCloseDrawer(LoginActivity.class);
                break;
            }
            case 104: {
                navigateOrCloseDrawer(OldRegisterActivity.class);
                break;
            }
            case 105: {
                navigateOrCloseDrawer(AccountActivity.class);
                break;
            }
            case 106: {
                navigateOrCloseDrawer(BookingsActivity.class);
                break;
            }
            // The logout prompt is raised only for a logged-in user; otherwise the selection does
            // nothing.
            case 112: {
                if(getUserManager().isLoggedIn()) {
                    showLogoutDialog();
                }
                break;
            }
            case 113: {
                // FAQ, imprint and terms all go through handleWebViewItem, which ignores a null
                // URL.
                handleWebViewItem(getUserManager().getFaqUrl());
                break;
            }
            case 109: {
                navigateOrCloseDrawer(SettingsActivity.class);
                break;
            }
            case 108: {
                navigateOrCloseDrawer(DeveloperActivity.class);
                break;
            }
            case 110: {
                String url = getUserManager().getImprintUrl();
                handleWebViewItem(url);
                break;
            }
            case 111: {
                String url = getUserManager().getTermsUrl();
                handleWebViewItem(url);
                break;
            }
            // Code 900 opens the store listing. Codes not listed in this switch fall through with
            // no action.
            case 900: {
                openPlayStore();
                break;
            }
            case 114: {
                navigateOrCloseDrawer(PaymentSettingsActivity.class);
                break;
            }
        }

    }

    /**
     * Handle user service events
     * @param evt
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUserEvent(UserEvent evt) {
        // Any ENDPOINT event is handled, whoever requested it. Only one without error reveals the
        // web and rate items, so after an error they stay hidden.
        switch (evt.getEvent()) {
            case ENDPOINT:{
                if(!evt.hasError()) {
                    showWebMenuItems();
                    initRateTheApp();
                }
                break;
            }
        }
    }
    //endregion

    //region NAV DRAWER

    /**
     * Navigate to provided activity or close drawer
     * @param activityClass
     * @param parcelable
     */
    private void navigateOrCloseDrawer(final Class activityClass,final Parcelable parcelable) {
        // The class comparison is exact, so a subclass of activityClass counts as a different
        // screen and is navigated to. When the current activity already has that class, drawer
        // event 5 is sent instead.
        if(!getActivity().getClass().equals(activityClass)){
            getNavigationService().navigateTo(activityClass, parcelable);
        }else{
            sendDrawerActivityEvent(5);
        }
    }

    /**
     * Navigate to provided activity or close drawer
     * @param activityClass
     */
    private void navigateOrCloseDrawer(final Class activityClass) {
        // Same rule as the overload above, without extra data for the target screen.
        if(!getActivity().getClass().equals(activityClass)){
            getNavigationService().navigateTo(activityClass);
        }else{
            sendDrawerActivityEvent(5);
        }
    }
    //endregion



    private void initialize() {
        //check for urls
        checkEndpoints();
        // The barrier item is decided only once, at construction; this class does not show it
        // after a later login.
        if (getUserManager().isLoggedIn()) {
            showOpenBarrierItem();
        }
    }

    /**
     * Open url with parameter
     * @param url
     * @param params
     */
    private void openUrl(String url,String params){
        NavigationService.getInstance().openUrl(url,params);
    }

    /**
     * Open url with parameter
     * @param url
     */
    private void openUrl(String url){
        openUrl(url, null);
    }

    /**
     * Handle web view element
     * @param url
     */
    private void handleWebViewItem(final String url){
        // Nothing opens for a null URL or when the offline check returns false. Logged-in users
        // get the URL with their country added; others get whatever getNotLoggedInUserUrl returns.
        if(url != null) {
            if(NetworkService.getInstance().checkAndShowOfflineWarning()) {
                if (parent.getUserManager().isLoggedIn()) {
                    //open with country param
                    openUrl(Endpoints.urlWithCountryParam(url, getUserManager().getCountry()));
                } else {
                    //open without country param
                    openUrl(getNotLoggedInUserUrl(url));
                }
            }
        }

    }

    //region LOGOUT

    private void showLogoutDialog() {
        // Logout is handed to the activity as a sticky CommonPresenterToActivityEvent with code 2
        // rather than shown here.
        postStickyEvent(new CommonPresenterToActivityEvent(parent,2));
    }


    //endregion

    //region RATING THE APP

    /**
     * Open play store for your app
     */
    private void openPlayStore() {
        String packageName = getActivity().getPackageName();
        Intent intent;
        try {
            // The market: scheme is tried first. If no installed app can handle it,
            // ActivityNotFoundException switches to the web listing for the same package name.
            intent =new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+packageName));
            getActivity().startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            intent =new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+packageName));
            getActivity().startActivity(intent);
        }
    }

    private void initRateTheApp(){
        showRateTheApp();
    }

    /**
     * Show rate the app menu item
     */
    private void showRateTheApp() {
        showRateAppMenuItem = true;
        sendDrawerActivityEvent(1);
    }
    //endregion

    private void showWebMenuItems() {
        showWebMenuItems = true;
        sendDrawerActivityEvent(4);
    }
    private void showOpenBarrierItem() {
        showBarrierMenuItem = true;
        sendDrawerActivityEvent(2);
    }

    /**
     * Builds a fresh event each time, holding the code and a snapshot of all three flags. Example:
     * when endpoints are still unknown and the user is logged in, the code-2 barrier event sent
     * from initialize carries web=false, rate=false, barrier=true.
     */
    private void sendDrawerActivityEvent(int event) {
        CommonPresenterToDrawerActivityEvent evt = new CommonPresenterToDrawerActivityEvent(parent, event);
        evt.setShowRateApp(showRateAppMenuItem);
        evt.setShowWebItems(showWebMenuItems);
        evt.setShowBarrierItem(showBarrierMenuItem);
        postStickyEvent(evt);
    }

    /**
     * Check endpoints
     */
    private void checkEndpoints(){
        // When endpoints are missing, the request is sent with this object as requester and the
        // items wait for onUserEvent. Otherwise they are shown synchronously, web items before the
        // rate item.
        if(!UserService.getInstance().hasEndpoints()) {
            UserService.getInstance().requestEndpoints(null, this);
        }else {
            showWebMenuItems();
            initRateTheApp();
        }
    }

    /**
     * Check endpoints onError
     * @return onEndpointsError
     */
    private ApiErrorListener onEndpointsError() {
        return  apiError -> initRateTheApp();
    }

    //region TOOLS

    private String logTag(){
        return getClass().getSimpleName();
    }

    private UserManager getUserManager(){
        return parent.getUserManager();
    }

    private SystemService getSystemService() {
        return parent.getSystemService();
    }

    private BarrierService getBarrierService() {
        return parent.getBarrierService();
    }

    private Activity getActivity() {
        return parent.getActivity();
    }

    private TrackingService getFirebaseHelper() {
        return parent.getFirebaseHelper();
    }

    private NavigationService getNavigationService(){
        return NavigationService.getInstance();
    }

    private void logout(){
        parent.logoutAndResetInitialState();
    }

    private String getNotLoggedInUserUrl(String url){
        // Returns the URL unchanged, so logged-out users open it without a country parameter.
        return url;
    }
    private void postStickyEvent(Object o) {
       // postSticky keeps the latest event of each type on the bus, so an activity that subscribes
       // afterwards still receives it.
       parent.getEventBus().postSticky(o);
    }
    private void postEvent(Object o) {
        parent.getEventBus().post(o);
    }
    //endregion

}
