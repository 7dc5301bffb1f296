/*
 * Builds and keeps a navigation drawer for activities that extend this class. createMenu rebuilds
 * a fixed block of entries in a list, and optional blocks are then added to it: a barrier entry,
 * web entries, a rate entry and a version footer. Whether each optional block appears depends on
 * flags taken from sticky presenter events, and a matching "added" flag stops the same block from
 * being added twice before the next rebuild. The list is the one NavDrawerAdapter was built over,
 * so every change must be followed by notifyMenuChanged. A click on a menu item is posted as a
 * sticky MenuItemSelectEvent, and presenter events can rebuild the menu, close the drawer or show
 * the logout dialog.
 */
package com.belbetia.belbetia_app.ui.common.activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.common.CommonActivityToPresenterEvent;
import com.belbetia.belbetia_app.event.common.CommonPresenterToActivityEvent;
import com.belbetia.belbetia_app.event.common.CommonPresenterToDrawerActivityEvent;
import com.belbetia.belbetia_app.event.common.MenuItemSelectEvent;
import com.belbetia.belbetia_app.interfaces.NavDrawerItem;
import com.belbetia.belbetia_app.ui.common.adapters.NavDrawerAdapter;
import com.belbetia.belbetia_app.ui.common.views.NavMenuHeader;
import com.belbetia.belbetia_app.ui.common.views.NavMenuItem;
import com.belbetia.belbetia_app.ui.common.views.NavMenuSection;
import com.belbetia.belbetia_app.ui.common.views.NavMenuVersion;
import com.belbetia.belbetia_service.navigation.NavigationService;
import com.belbetia.belbetia_service.system.SystemService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseDrawerActivity extends BaseActivity {

    /**
     * createMenu puts the header at 0, a section at 1 and the map item at 2, so a barrier entry
     * inserted at index 3 lands directly below the map item.
     */
    private static final int BARRIER_MENU_ITEM_INDEX = 3;
    protected NavDrawerAdapter navDrawerAdapter;
    protected ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView drawerList; // the left menu
    /**
     * The same list instance is given to NavDrawerAdapter, so it is only ever mutated and never
     * reassigned; list positions match ListView positions one to one.
     */
    private List<NavDrawerItem> menu = new ArrayList<>();
    private FrameLayout containerView;
    private String appVersion;
    /**
     * The show flags mirror the last CommonPresenterToDrawerActivityEvent and stay false until one
     * arrives.
     */
    private boolean showWebItems = false;
    private boolean showRateTheApp = false;
    private boolean showBarrierItem = false;
    /**
     * Each added flag is cleared by createMenu and set when its block is appended, so repeated
     * calls between rebuilds add nothing.
     */
    private boolean webMenuItemsAdded = false;
    private boolean rateMenuItemAdded = false;
    private boolean barrierMenuItemAdded = false;
    private boolean versionMenuItemAdded = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.containerView = findViewById(R.id.content_frame);
        // initDrawer needs the views from activity_main, so it must run after setContentView. It
        // also creates navDrawerAdapter, which notifyMenuChanged dereferences.
        initDrawer();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideProgressDialog();
        // The menu is rebuilt on every resume, so entries that depend on login state reflect the
        // current user.
        resetMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // The hardware menu key toggles the drawer and consumes the event; any other key goes to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (this.drawerLayout.isDrawerOpen(this.drawerList)) {
                this.drawerLayout.closeDrawer(this.drawerList);
            } else {
                this.drawerLayout.openDrawer(this.drawerList);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // drawerToggle is not assigned in this class and may be null. When set, it gets the first
        // chance to handle the item.
        return (drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
                || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The open state is read before the drawer is closed, so the superclass overload learns
        // whether this back press only dismissed the drawer.
        boolean isDrawerShownOnBackPressed = drawerLayout.isDrawerOpen(drawerList);
        if (isDrawerShownOnBackPressed) {
            drawerLayout.closeDrawer(drawerList);
        }
        super.onBackPressed(isDrawerShownOnBackPressed);
    }

    /**
     * This subscription is sticky, so the last event of this type is also delivered on
     * registration. isEventForMe drops events meant for other activities. Only code 2 is handled
     * here, and it shows the logout dialog.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPresenterToActivityEvent(final CommonPresenterToActivityEvent event) {
        if (!isEventForMe(event)) {
            return;
        }

        switch (event.getEvent()) {
            case 2:
                showLogoutDialog();
                break;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPresenterToActivityEvent(final CommonPresenterToDrawerActivityEvent event) {
        if (!isEventForMe(event)) {
            return;
        }

        // The flags are copied for every event code, not only the ones that rebuild the menu, so a
        // later resetMenu uses the latest values.
        this.showWebItems = event.shouldShowWebItems();
        this.showBarrierItem = event.shouldShowBarrierItem();
        this.showRateTheApp = event.shouldShowRateApp();

        // Codes 0, 1 and 4 rebuild the whole menu. Code 2 only inserts the barrier entry, and only
        // if showBarrierItem was just set and the entry is absent. Code 3 closes the drawer before
        // opening the scanner, and code 5 only closes it.
        switch (event.getEvent()) {
            case 0:
            case 1:
            case 4:
                resetMenu();
                break;
            case 2:
                addOpenBarrierMenuItem();
                break;
            case 3:
                closeDrawer();
                openBarrierScanner();
                break;

            case 5:
                closeDrawer();
                break;

            default:
                break;
        }
    }

    public void openDrawer() {
        drawerLayout.openDrawer(drawerList);
        // The keyboard is hidden so it does not stay over the opened drawer.
        hideKeyboard();
    }

    /**
     * closes the drawer
     */
    public void closeDrawer() {
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        }
    }

    /**
     * The first notify shows the cleared and rebuilt fixed block. The web and rate blocks come
     * next, and the version footer is appended last so it stays at the bottom. The second notify
     * covers that footer.
     */
    public void resetMenu() {
        createMenu();
        notifyMenuChanged();
        initWebViewMenuItems();
        initAppVersion();
        notifyMenuChanged();
    }

    private void initAppVersion() {
        // The build version is fetched once and then cached for later rebuilds.
        if (appVersion == null) {
            appVersion = SystemService.getInstance().getBuildVersion();
        }
        if (!this.versionMenuItemAdded) {
            this.versionMenuItemAdded = true;
            this.menu.add(NavMenuVersion.create()
                    .setAppVesion(appVersion));
        }
    }

    public void replaceFragment(final Fragment fragment,
                                final String tag) {
        // Replaces whatever framework fragment is in content_frame. commit() schedules the
        // transaction rather than running it immediately.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, tag)
                .commit();
    }

    protected View setLayout(final int layoutId) {
        // Because a root is passed, the layout is attached to containerView and the container
        // itself is returned, not the inflated child.
        return View.inflate(this, layoutId, this.containerView);
    }


    /**
     * creates the drawer menu.
     */
    protected void createMenu() {
        // Clearing all four added flags lets the optional blocks be appended again. The result is
        // header, section, map (101), optional barrier (102), section, logged-in entries, section.
        menu.clear();
        this.barrierMenuItemAdded = false;
        this.webMenuItemsAdded = false;
        this.rateMenuItemAdded = false;
        this.versionMenuItemAdded = false;
        this.menu.add(NavMenuHeader.create());
        this.menu.add(NavMenuSection.create());
        this.menu.add(NavMenuItem.create(101, R.string.menu_map_view, R.drawable.map_ic, this));
        // At this point the list holds three entries, so inserting at BARRIER_MENU_ITEM_INDEX
        // simply appends after the map item.
        addOpenBarrierMenuItem();
        this.menu.add(NavMenuSection.create());
        addLoggedInMenuItems();
        this.menu.add(NavMenuSection.create());
    }

    protected void onNavItemSelected(final int itemId) {
        // Only the numeric item id is passed on, wrapped in a sticky event.
        postStickyEvent(new MenuItemSelectEvent(this, itemId));
    }

    protected void showLogoutDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final BaseDrawerActivity activity = this;
        builder.setTitle(R.string.dialog_logout_title)
                .setMessage(R.string.dialog_logout_message)
                .setCancelable(true)
                .setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.dismiss())
                .setPositiveButton(R.string.dialog_logout_button, (dialog, id) -> {
                    // The positive button resolves the activity from the dialog, rebuilds the
                    // menu, and then posts event code 0 to the presenter.
                    final BaseDrawerActivity ctx = (BaseDrawerActivity) activity.getDialogBaseContext(dialog);
                    ctx.resetMenu();
                    activity.postStickyEvent(new CommonActivityToPresenterEvent(
                            activity,
                            0));
                });

        final AlertDialog dialog = builder.create();
        dialog.show();
        // The button colour is set after show(), since the dialog's buttons are not available to
        // getButton before it is shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(this, R.color.primary));
    }

    private void initDrawer() {
        // The menu is filled before the adapter exists, so the adapter starts out over the
        // populated list.
        createMenu();

        // Get a reference to the drawer layout
        this.drawerLayout = findViewById(R.id.drawer_layout);
        // and set the background (shadow)
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // prepare the drawer list
        this.drawerList = findViewById(R.id.left_drawer);
        //add the items to the ListView
        this.navDrawerAdapter = new NavDrawerAdapter(this,
                R.layout.navdrawer_item,
                this.menu);
        this.drawerList.setAdapter(this.navDrawerAdapter);
        //implement a click listener
        this.drawerList.setOnItemClickListener(new DrawerItemClickListener());
        // ArrayAdapter ids equal positions, so id 0 is the header row: a long press there opens
        // the developer page.
        this.drawerList.setOnItemLongClickListener(BaseDrawerActivity::navigateToDeveloperPageOnFirstItem);
    }

    private static boolean navigateToDeveloperPageOnFirstItem(
            final AdapterView parent,
            final View view,
            final int position,
            final long id) {
        if (id == 0L) {
            NavigationService.getInstance().navigateToDeveloperPage();
        }
        // Returning false leaves the long click unconsumed.
        return false;
    }

    /**
     * menu open barrier
     */
    private void addOpenBarrierMenuItem() {
        // The entry is inserted at a fixed index rather than appended. setupBarrierFragment runs
        // only when the entry is actually added.
        if (!this.barrierMenuItemAdded && this.showBarrierItem) {
            this.barrierMenuItemAdded = true;

            menu.add(
                    BARRIER_MENU_ITEM_INDEX,
                    NavMenuItem.create(
                            102,
                            R.string.menu_open_barrier,
                            R.drawable.barrier_ic,
                            this));

            setupBarrierFragment();

            notifyMenuChanged();
        }
    }

    private void addLoggedInMenuItems() {
        // These five entries exist only for a logged-in user. Their numeric ids are what
        // onNavItemSelected posts when one is clicked.
        if (getUserManager().isLoggedIn()) {
            menu.add(NavMenuItem.create(
                    105,
                    R.string.menu_profile,
                    R.drawable.account_ic,
                    this));
            menu.add(NavMenuItem.create(
                    106,
                    R.string.menu_bookings,
                    R.drawable.bookings_ic,
                    this));
            menu.add(NavMenuItem.create(
                    114,
                    R.string.settings_payment_methods_heading,
                    R.drawable.paymentsettings_ic,
                    this));
            menu.add(NavMenuItem.create(
                    109,
                    R.string.menu_settings,
                    R.drawable.appsettings_ic,
                    this));
            menu.add(NavMenuItem.create(
                    112,
                    R.string.menu_logout,
                    R.drawable.logout_ic,
                    this));
        }
    }

    private void showRateTheApp() {
        // The rate entry is added at most once per rebuild and is followed by its own section
        // divider.
        if (!this.rateMenuItemAdded) {
            if (this.showRateTheApp) {
                this.rateMenuItemAdded = true;
                menu.add(NavMenuItem.create(
                        900,
                        R.string.menu_rate,
                        R.drawable.review_ic,
                        this));
                menu.add(NavMenuSection.create());
                notifyMenuChanged();
            }
        }
    }

    private void initWebViewMenuItems() {
        // The web block goes before the rate block, so with both flags set the order is imprint,
        // terms, FAQ, section, rate, section.
        createWebViewMenuItems();
        showRateTheApp();
    }

    private void createWebViewMenuItems() {
        if (!this.webMenuItemsAdded) {
            // The three web entries and their trailing section are added together or not at all.
            if (this.showWebItems) {
                this.webMenuItemsAdded = true;
                menu.add(NavMenuItem.create(
                        110,
                        R.string.menu_imprint,
                        R.drawable.imprint_ic,
                        this));
                menu.add(NavMenuItem.create(
                        111,
                        R.string.menu_terms,
                        R.drawable.terms_ic,
                        this));
                menu.add(NavMenuItem.create(
                        113,
                        R.string.menu_faq,
                        R.drawable.faq_ic,
                        this));
                menu.add(NavMenuSection.create());
                notifyMenuChanged();
            }
        }
    }

    private void notifyMenuChanged() {
        this.navDrawerAdapter.notifyDataSetChanged();
    }

    /**
     * Drawer item clicklistener
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(final AdapterView<?> parent,
                                final View view,
                                final int position,
                                final long id) {
            // position indexes the menu list directly, which holds because the adapter renders
            // that same list. Header, section and version rows are not NavMenuItem instances and
            // are ignored.
            final Object menuEntry = BaseDrawerActivity.this.menu.get(position);
            log("pos: %s", position);
            if (menuEntry instanceof NavMenuItem) {
                final NavMenuItem item = (NavMenuItem) BaseDrawerActivity.this.menu.get(position);
                // The selection event is posted first; then the row is marked checked and the
                // drawer is closed if it is still open.
                BaseDrawerActivity.this.onNavItemSelected(item.getId());

                // update selected item, then close the drawer
                BaseDrawerActivity.this.drawerList.setItemChecked(position, true);
                if (BaseDrawerActivity.this.drawerLayout.isDrawerOpen(BaseDrawerActivity.this.drawerList)) {
                    BaseDrawerActivity.this.drawerLayout.closeDrawer(BaseDrawerActivity.this.drawerList);
                }
            }
        }
    }

}
