package com.belbetia.belbetia_app.ui.home.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.event.common.PermissionBlockedEvent;
import com.belbetia.belbetia_app.event.common.TopBarSizeEvent;
import com.belbetia.belbetia_app.event.home.common.LocationProviderEvent;
import com.belbetia.belbetia_app.event.home.common.TabsClickEvent;
import com.belbetia.belbetia_app.event.home.offstreet.EnableLocationProviderEvent;
import com.belbetia.belbetia_app.event.home.onstreet.BottomSheetEvent;
import com.belbetia.belbetia_app.model.DeepLink;
import com.belbetia.belbetia_app.ui.common.activities.BaseDrawerActivity;
import com.belbetia.belbetia_app.ui.common.views.PermissionPopupView;
import com.belbetia.belbetia_app.ui.home.adapters.HomePageAdapter;
import com.belbetia.belbetia_app.ui.home.fragments.offstreet.OffstreetFragment;
import com.belbetia.belbetia_app.ui.home.fragments.onstreet.OnstreetFragment;
import com.belbetia.belbetia_app.utils.APIChecker;
import com.belbetia.belbetia_app.utils.PermissionChecker;
import com.belbetia.belbetia_service.navigation.NavigationService;
import com.belbetia.belbetia_service.system.AppSettings;
import com.belbetia.belbetia_service.user.UserService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home screen with two tabs in a ViewPager. The deep link handling treats page 0 as offstreet and
 * page 1 as onstreet. The menu button opens the drawer or navigates back, depending on login
 * state.
 */
public class HomeActivity extends BaseDrawerActivity {

    /**
     * Identifier for map restoring
     */
    public static final String RESET_MAP_SESSION_FLAG = "Reset session";

    /**
     * GPS request identifier
     */
    public static final int GPS_REQUEST_CODE = 999;

    // Layout

    /**
     * Access to the menu button
     */
    @BindView(R.id.menu_button)
    public ImageButton menuButton;

    /**
     * Access to the tab layout
     */
    @BindView(R.id.tabs)
    public TabLayout tabs;

    /**
     * Access to the view pager
     */
    @BindView(R.id.pager)
    public ViewPager viewPager;

    /**
     * Access to the permission popup view
     */
    @BindView(R.id.permission_popup)
    public PermissionPopupView permissionPopup;

    /**
     * Container for the tabs and menu button
     */
    @BindView(R.id.top_container)
    public LinearLayout topContainer;

    /**
     * Container for the overall view
     */
    @BindView(R.id.baseview)
    public RelativeLayout baseView;


    // Lifecycle

    /**
     * Create activity and populate layout
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ignore the orientation sensor
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // Create
        setLayout(R.layout.home_activity);
        // Binding must follow setLayout so the views it looks up already exist. Everything below
        // in onCreate uses the bound fields.
        ButterKnife.bind(this);

        // Setup the status bar
        adjustStatusBarStyle();

        // Init
        setupMenu();
        // Both setups use bound views, so they must run after binding.
        setupViewPager();

        // Post a bus event to set the initial tab. This will set up the fragment to manage the map
        // toolbar etc
        getEventBus().post(new TabsClickEvent(this, AppSettings.getInstance().getSavedStartView()));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();

        savePreferences();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh dynamic menu buttons etc
        invalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    /**
     * Listen to permission update
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception from result handling is logged and swallowed, so a failing handler cannot
        // crash the activity.
        try {
            // The result code is ignored. Returning from settings with GPS_REQUEST_CODE always
            // posts a GPS provider event, whether or not the provider was turned on. The two
            // request-code checks are independent.
            super.onActivityResult(requestCode, resultCode, data);

            // Turned gps on listener
            if (requestCode == GPS_REQUEST_CODE) {

                // Start API
                postEvent(new LocationProviderEvent(LocationManager.GPS_PROVIDER));
            }

            // User turned on the location permission
            if (requestCode == 666 && PermissionChecker.hasLocationPermission(this)) {
                // For request code 666, the popup is called only when location permission is now
                // held.
                permissionPopup.onLaunchPermissionPopup(false);
            }

        } catch (Exception e) {
            Log.e(e.toString());
        }
    }





    // OVERRIDE BASE ACTIVITY

    /**
     * Show the options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        log("onCreateOptionsMenu");
        // No menu resource is inflated here. Returning true still lets the options menu be shown.
        return true;
    }

    /**
     * Override options item call to handle the menu button
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar menu item is consumed with no action, so it never reaches the base handler.
        switch (item.getItemId()) {

            // Activity menu button. Avoid the action bar
            case R.id.action_toolbar_menu:
                return true;

            // Drawer menu
            case android.R.id.home:
                // The home button acts exactly like the menu button.
                onMenuIconTapped();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }








    // EVENTS

    /**
     * Respond to a deep link click
     * @param link
     */
    @Override
    public void onDeepLink(DeepLink link) {
        // Base deep link handling runs first. The page changes only when it differs from the
        // current one, and other link types leave the pager alone.
        super.onDeepLink(link);

        // Check to see which page is selected
        switch (link.getLink()) {

            case HOME_ONSTREET:

                // Select tab 2 if not already selected
                if (viewPager.getCurrentItem() != 1) {
                    log("Selecting onstreet tab");
                    viewPager.setCurrentItem(1, true);           // Smooth scroll
                }

                break;

            case HOME_OFFSTREET:

                // Select tab 1 if not already selected
                if (viewPager.getCurrentItem() != 0) {
                    log("Selecting offstreet tab");
                    viewPager.setCurrentItem(0, true);           // Smooth scroll
                }

                break;
        }
    }






    /**
     * Respond to the need to turn on gps
     * @param event
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void requestEnableLocationProviderEvent(EnableLocationProviderEvent event) {
        // The subscription is sticky, so a request posted before this activity registered is still
        // delivered when it registers and shows the dialog.
        showLocationServiceDisabledDialog();
    }


    /**
     * Handle permission blocked event by the user by showing a popup to teleport them to settings
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionBlockedEvent(PermissionBlockedEvent event) {
        int permission = event.getBlockedPermission();

        log("onPermissionBlockedEvent");

        // Only a blocked permission value of 0 opens the popup. Any other value is logged and
        // ignored. The popup is launched before its content is set.
        if (permission == 0) {

            // Show sliding popup view
            permissionPopup.onLaunchPermissionPopup(true);
            permissionPopup.setupPopupContent(permission);
        }
    }


    /**
     * Move the top container based on the bottom sheet offsets
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleBottomSheetBehavior(BottomSheetEvent event) {

        // Views not bound. This prevents an NPE.
        if (topContainer == null) {
            // Bus events can arrive while the views are not bound. A null container means no
            // binding is present, so the event is dropped.
            return;
        }


        // fromMe is true only for events sent by OnstreetFragment, and only the slide branch uses
        // it. The hide offset is unboxed with no null check, so every event must carry one. The
        // hide branch wins whenever that offset is within 0 to 1. Example: with a 150 px container
        // and hide offset 0.5, the bar moves to y = -75 and stays visible. At 1.0 it moves to -150
        // and is hidden. In the slide branch, a slide offset of -0.5 also gives y = -75.
        boolean fromMe = event.isSender(OnstreetFragment.class.getName(), false);

        // Slide up and down
        if (event.getHideOffset() <= 1 && event.getHideOffset() >= 0) {          // Range of values accepted are 1 & 0. Used high bound to make sure not missed due to imprecision

            // Keep the top buttons in sync with the slide offset as the slider transitions between hide and expand
            Float offset = (float) topContainer.getHeight() * event.getHideOffset().floatValue();

            // Negative value means the buttons should move up
            topContainer.setY(-offset);

            // Hide once the offset reaches the full height
            boolean shouldHide = topContainer.getHeight() <= offset;

            // Hide top icons
            topContainer.setVisibility(shouldHide ? View.GONE : View.VISIBLE);
        }

        // Slide up only
        else if (event.getSlideOffset() != null && fromMe && event.getSlideOffset() < 0) {      // Note that we only want this event if it was a change in behavior in this app instance

            // Keep the top buttons in sync with the slide offset as the slider transitions between collapsed and expanded
            Float offset = (float) topContainer.getHeight() * event.getSlideOffset();

            // Negative value means the buttons should move up
            topContainer.setY(offset);

            // Hide once the offset reaches the full height
            boolean shouldHide = topContainer.getHeight() <= offset;

            // Hide top icons
            topContainer.setVisibility(shouldHide ? View.GONE : View.VISIBLE);
        }
    }



    /**
     * Inform activity about the event being received
     * @param event
     * @return
     */
    @Override
    public boolean isEventForMe(BaseEvent event) {
        return super.isEventForMe(event);
    }



    // OTHER CALLBACK METHODS

    /**
     * Save state here
     */
    private void savePreferences() {
    }


    /**
     * Set the status bar to the primary dark color
     */
    private void adjustStatusBarStyle() {
        // setStatusBarColor exists only from API 21. The translucent status flag is cleared first
        // so that the set color is what shows.
        if (APIChecker.isAPI21()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }
    }

    /**
     * Initialize the adapter
     */
    private void setupViewPager() {
        log();

        // Custom adapter to bind fragments to the viewpager ui
        HomePageAdapter adapter = new HomePageAdapter(getSupportFragmentManager(), this);
        // The saved start view index drives the page, the tab scroll and the tab selection below,
        // so it must be a valid page index.
        viewPager.setAdapter(adapter);

        // Start view and restore the settings
        viewPager.setCurrentItem(AppSettings.getInstance().getSavedStartView());

        // Bind the view to the page adapter
        tabs.setupWithViewPager(viewPager);

        // Set initial tab
        tabs.setScrollPosition(AppSettings.getInstance().getSavedStartView(), 0f, true);
        // Tabs exist only after setupWithViewPager, so this must follow it. getTabAt returns null
        // for an index out of range, and select would then throw.
        tabs.getTabAt(AppSettings.getInstance().getSavedStartView()).select();

        // Monitor clicks
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every user tab selection is posted to the bus. The listener is added after the
                // initial select, so the start tab does not post here. onCreate posts that one
                // itself.
                postEvent(new TabsClickEvent(HomeActivity.this, tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                log(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Ignore
            }
        });

        // The top container
        measureTopContainerSize();
    }


    /**
     * Measure the size of the top container once its completed layout
     */
    private void measureTopContainerSize() {
        // Sizes read before layout are zero, so the measurement waits for the first global layout
        // pass.
        log();

        // Measure the height of the top buttons and tabs
        topContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The listener removes itself, so the size is posted only once, and only to the two
            // home fragments.
            @Override
            public void onGlobalLayout() {

                // Clean up listener
                topContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Save for other fragments
                postEvent(new TopBarSizeEvent(HomeActivity.this)
                        .setHeight(topContainer.getMeasuredHeight())
                        .setWidth(topContainer.getMeasuredWidth())
                        .setBottom(topContainer.getBottom())
                        .setTop(topContainer.getTop())
                        .setReceivers(
                                OnstreetFragment.class,
                                OffstreetFragment.class));
            }
        });
    }


    /**
     * Prepare callbacks for the side menu
     */
    private void setupMenu() {

        // Click listener
        menuButton.setOnClickListener(view -> {
            onMenuIconTapped();
        });
    }


    /**
     * Act depending on login status
     */
    private void onMenuIconTapped() {

        // Signed in
        if (UserService.getInstance().isLoggedIn()) {
            openDrawer();
        }

        // Logged out
        else {
            // Logged-out users are sent back in navigation instead of getting the drawer.
            NavigationService.getInstance().goBack();
        }
    }


    /**
     * Request to turn on location services
     */
    private void showLocationServiceDisabledDialog() {

        // Create dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive button opens the location settings. Cancel only dismisses the dialog.
        builder.setTitle(R.string.location_services_disabled)
                .setMessage(R.string.belbetia_needs_your_location)
                .setPositiveButton(R.string.location_settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openLocationSettings();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                });

        // Show dialog
        builder.create().show();
    }

    /**
     * Direct the user to turn on location services
     */
    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Started for a result, so onActivityResult posts the GPS provider event when the user
        // returns.
        startActivityForResult(intent, GPS_REQUEST_CODE);
    }
}
