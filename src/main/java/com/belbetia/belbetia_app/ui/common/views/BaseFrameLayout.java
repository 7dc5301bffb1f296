/*
 * Abstract FrameLayout base that inflates a layout chosen by the subclass into itself during
 * construction, binds its views with ButterKnife, and then offers helpers shared by custom views.
 * Every constructor ends in the no-argument inflateView, so a subclass only has to return a layout
 * resource from getLayout. The other methods are thin shortcuts onto process-wide singletons:
 * logging, the EventService bus, NotificationService toasts, UserService login state, and
 * NavigationService for screens and URLs. handleWebViewItem combines several of them: it checks
 * connectivity, reads the user's login state and country, and opens the resulting URL.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.Endpoints;
import com.belbetia.belbetia_app.ui.user.activities.LoginActivity;
import com.belbetia.belbetia_app.utils.UserManager;
import com.belbetia.belbetia_service.event.EventService;
import com.belbetia.belbetia_service.navigation.NavigationService;
import com.belbetia.belbetia_service.network.NetworkService;
import com.belbetia.belbetia_service.notification.NotificationService;
import com.belbetia.belbetia_service.system.SystemService;
import com.belbetia.belbetia_service.tracking.TrackingService;
import com.belbetia.belbetia_service.user.UserService;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFrameLayout extends FrameLayout {

    //region CONSTRUCTORS
    public BaseFrameLayout(@NonNull Context context) {
        super(context);
        // Inflation runs inside the constructor chain, before any subclass field initializer has
        // run. So getLayout must not depend on subclass fields, and fields bound by ButterKnife
        // must not have initializers, which would run afterwards and overwrite the bindings.
        inflateView(context, null, null);
    }

    public BaseFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateView(context, attrs, null);
    }

    public BaseFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                           @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                           @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateView(context, attrs, defStyleAttr, defStyleRes);
    }

    //endregion

    //region VIEW PROCESS
    @SuppressWarnings("unused")
    protected void inflateView(@NonNull Context context, @Nullable AttributeSet attrs,
                               @AttrRes Integer defStyleAttr) {
        // The attribute and style arguments are ignored and both overloads reduce to the plain
        // inflation, so a subclass that needs styled attributes has to override these overloads.
        inflateView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("unused")
    protected void inflateView(@NonNull Context context, @Nullable AttributeSet attrs,
                               @AttrRes Integer defStyleAttr, @StyleRes Integer defStyleRes) {
        inflateView();
    }

    /**
     * Called twice per inflation, once to inflate and once to log, so it should return the same
     * constant each time.
     */
    public abstract int getLayout();

    protected void inflateView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's root is added as a child of this FrameLayout and
        // the returned view is this layout itself, which ButterKnife then binds against.
        View view = inflater.inflate(getLayout(), this, true);
        log("inflating view: %s", getLayout());
        ButterKnife.bind(this, view);
    }
    //endregion

    //region LOG METHODS
    protected void log() {
        Log.functionCall(getClass());
    }

    protected void log(Object msg) {
        // Passes one empty string as the format arguments, so a plain message goes through the
        // same Log.d path as formatted ones.
        log(msg, "");
    }

    protected void log(Object msg, Object... args) {
        Log.d(getClass(), msg, args);
    }

    protected void log(Exception e) {
        Log.e(getClass(), e);
    }
    //endregion

    //region EVENT BUS METHODS
    protected EventBus getEventBus() {
        return EventService.getInstance().getEventBus();
    }

    protected void postStickyEvent(Object event) {
        getEventBus().postSticky(event);
    }

    protected void postEvent(Object event) {
        getEventBus().post(event);
    }
    //endregion

    //region UI MESSAGES
    protected void showToast(String msg, int duration) {
        NotificationService.showToast(getContext(), msg, duration);
    }

    protected void showToast(String msg) {
        NotificationService.showToast(getContext(), msg);
    }

    protected void showToast(int res_id, int duration) {
        NotificationService.showToast(getContext(), res_id, duration);
    }

    protected void showToast(int res_id) {
        NotificationService.showToast(getContext(), res_id);
    }
    //endregion

    //region USER METHODS
    public boolean notLoggedIn() {
        return !isLoggedIn();
    }

    /**
     * Logs the user out, passing this view to the logout call, then shows the must-login toast and
     * navigates to LoginActivity through NavigationService.
     */
    public void showLoginScreen() {
        // Let's logout user first
        getUserService().logout(this);

        showToast(getContext().getString(R.string.msg_must_login));
        NavigationService service = NavigationService.getInstance();
        service.navigateTo(LoginActivity.class);
    }

    public boolean isLoggedIn() {
        return getUserService().isLoggedIn();
    }

    public UserManager getUserManager() {
        return getUserService().getUserManager();
    }

    public UserService getUserService() {
        return UserService.getInstance();
    }

    public SystemService getSystemService() {
        return SystemService.getInstance();
    }

    public TrackingService getFirebaseHelper() {
        return getSystemService().getFirebaseHelper();
    }

    public NetworkService getNetworkService() {
        return NetworkService.getInstance();
    }
    //endregion

    //region NAVIGATION
    public void openUrl(String path, String title) {
        NavigationService service = NavigationService.getInstance();
        service.openUrl(path, title);
    }

    public void openUrl(String path) {
        openUrl(path, null);
    }

    public void handleWebViewItem(String path) {
        if(path == null) {
            return;
        }

        // The URL is built and opened only when checkAndShowOfflineWarning returns true; otherwise
        // this method opens nothing.
        if(NetworkService.getInstance().checkAndShowOfflineWarning()) {
            UserManager userManager = getUserManager();

            if (userManager.isLoggedIn()) {
                // For a logged-in user, the path and the user's country are passed to
                // Endpoints.urlWithCountryParam, and its result is what gets opened.
                String url = Endpoints.urlWithCountryParam(path, userManager.getCountry());
                openUrl(url);
            } else {
                openUrl(getNotLoggedInUserUrl(path));
            }
        }
    }

    /**
     * Returns the path unchanged, so a guest opens exactly the URL that was passed in.
     */
    private static String getNotLoggedInUserUrl(String path) {
        return path;
    }
    //endregion
}
