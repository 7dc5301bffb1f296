package com.belbetia.belbetia_app.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.common.views.NavMenuItem;
import com.belbetia.belbetia_app.ui.home.activities.HomeActivity;

import java.util.List;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import parkingapi.ParkingApiServer;

/** Steps the user-account job tests share: a stand-in account, the way to the admission screen, typing and tapping. */
class UserSteps {

    private final AppRun run;

    UserSteps(AppRun run) {
        this.run = run;
    }

    /** An account the stand-in already holds; country null for one that has never chosen a country. */
    ParkingApiServer.User account(String email, String password, String country) {
        ParkingApiServer.User user = new ParkingApiServer.User();
        user.email = email;
        user.password = password;
        user.firstname = "Anna";
        user.lastname = "Berg";
        user.token = "token" + run.api.getUsers().size() + Integer.toHexString(email.hashCode());
        user.code = "CODE" + (1000 + run.api.getUsers().size());
        user.notification_topic = "user_" + user.code;
        user.country = country;
        user.currency = country == null ? null : "EUR";
        run.api.getUsers().add(user);
        return user;
    }

    /** The launcher → Home, then Home's menu button, which takes a logged-out user to the admission screen. */
    Activity admission() throws Exception {
        HomeActivity home = home();
        home.menuButton.performClick();
        return nextScreen();
    }

    /** A logged-in user (AppRun.loggedInUser) starting the app: launcher → Home. */
    HomeActivity homeLoggedIn(String email, String password) throws Exception {
        run.loggedInUser(email, password);
        return home();
    }

    /** The app's start: launcher → Home. */
    HomeActivity home() throws Exception {
        run.launch(null);
        return (HomeActivity) run.next();
    }

    /** Opens the drawer with Home's menu button and taps the drawer item with the id; returns the screen it opens. */
    Activity drawerTo(HomeActivity home, int itemId) throws Exception {
        drawerTap(home, itemId);
        return nextScreen();
    }

    void drawerTap(HomeActivity home, int itemId) {
        home.menuButton.performClick();
        run.idle();
        ListView drawer = home.findViewById(R.id.left_drawer);
        for (int position = 0; position < drawer.getAdapter().getCount(); position++) {
            Object item = drawer.getAdapter().getItem(position);
            if (item instanceof NavMenuItem && ((NavMenuItem) item).getId() == itemId) {
                drawer.performItemClick(null, position, drawer.getItemIdAtPosition(position));
                run.idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + itemId);
    }

    /** Taps the view and returns the next screen the app opens (null if none within 30 s). */
    Activity tapTo(Activity activity, int id) throws Exception {
        tap(activity, id);
        return nextScreen();
    }

    /** The next screen the app opens, waiting for it (the app navigates from background threads too). */
    Activity nextScreen() {
        Activity[] next = new Activity[1];
        run.waitFor(() -> {
            try {
                next[0] = run.next();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return next[0] != null;
        });
        return next[0];
    }

    void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        run.idle();
    }

    /** Opens a drop-down field's list and taps the item at the position. */
    void pick(AutoCompleteTextView field, int position) {
        field.showDropDown();
        run.idle();
        ListPopupWindow popup = ReflectionHelpers.getField(field, "mPopup");
        Shadows.shadowOf(popup.getListView()).performItemClick(position);
        run.idle();
    }

    /** The shown alert dialog whose title or message is the text, waiting for it. */
    AlertDialog alert(String text) {
        AlertDialog[] found = new AlertDialog[1];
        run.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing()) {
                    ShadowAlertDialog shown = Shadows.shadowOf((AlertDialog) dialog);
                    if (text.equals(String.valueOf(shown.getTitle())) || text.equals(String.valueOf(shown.getMessage()))) {
                        found[0] = (AlertDialog) dialog;
                    }
                }
            }
            return found[0] != null;
        });
        if (found[0] == null) {
            throw new AssertionError("no dialog: " + text);
        }
        return found[0];
    }

    /** The shown view with the id in the topmost window that has one (dialogs and pop-ups included). */
    @SuppressWarnings("unchecked")
    static <V extends View> V onScreen(int id) {
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return (V) view;
            }
        }
        return null;
    }

    static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }
}
