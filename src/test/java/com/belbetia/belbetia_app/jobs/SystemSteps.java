package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.common.views.NavMenuItem;
import com.belbetia.belbetia_service.user.UserService;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;

import parkingapi.ParkingApiServer;

/** Steps the settings-and-system jobs share: a user on the stand-in, logged in through the app, and what the screens show. */
public final class SystemSteps {

    static final String PASSWORD = "parking-secret";

    private SystemSteps() {
    }

    /** Registers on the stand-in (POST /user, as the register screens do) and logs in through the app's UserService. */
    static ParkingApiServer.User logIn(AppRun run, String email) throws Exception {
        JsonObject client = run.api.getSeed().getAsJsonObject("client");
        String auth = client.get("username").getAsString() + ":" + client.get("password").getAsString();
        HttpURLConnection connection = (HttpURLConnection) new URL(run.api.getApiUrl() + "/user").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        String form = "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + PASSWORD
                + "&firstname=Ada&lastname=Lovelace&country=DE";
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(connection.getResponseCode() == 200);
        UserService.getInstance().login(email, PASSWORD, run);
        assertTrue(run.waitFor(() -> UserService.getInstance().isLoggedIn()));
        return run.api.findUserByEmail(email);
    }

    /** A booking of the user at the seed's central car park, from now + startMinutes to now + endMinutes. */
    public static ParkingApiServer.Booking addBooking(AppRun run, ParkingApiServer.User user, String id, int startMinutes, int endMinutes) {
        OffsetDateTime now = OffsetDateTime.now(ZoneId.of(run.api.getSeed().get("time_zone").getAsString()))
                .truncatedTo(ChronoUnit.MINUTES);
        ParkingApiServer.Booking booking = new ParkingApiServer.Booking();
        booking.id = id;
        booking.type = "offstreet";
        booking.status = "active";
        booking.reference = "BK-" + id;
        booking.userToken = user.token;
        booking.locationId = "loc-central";
        booking.group_id = "grp-central-indoor";
        booking.license_plate = "B-AL 100";
        booking.start = now.plusMinutes(startMinutes);
        booking.end = now.plusMinutes(endMinutes);
        booking.price = new JsonObject();
        booking.price.addProperty("currency", "EUR");
        booking.price.addProperty("currency_exponent", -2);
        booking.price.addProperty("total", 400);
        booking.price.addProperty("parking_fee", 300);
        booking.price.addProperty("transaction_fee", 100);
        booking.price.addProperty("payment_provider_fee", 0);
        synchronized (run.api) {
            run.api.getBookings().add(booking);
        }
        return booking;
    }

    /**
     * Builds and shows the newest activity of this type the app started, passing over others started meanwhile (the
     * system's permission dialog, for one).
     */
    static <T extends Activity> T next(AppRun run, Class<T> type) throws Exception {
        Intent[] found = new Intent[1];
        run.waitFor(() -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(run.app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        if (found[0] == null) {
            fail("The app started no " + type.getSimpleName());
        }
        return type.cast(run.start(found[0]));
    }

    /** Taps the drawer entry with the given menu id, as a user does after opening the drawer. */
    static void tapDrawerItem(Activity activity, int itemId) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        ListAdapter adapter = drawer.getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            Object item = adapter.getItem(position);
            if (item instanceof NavMenuItem && ((NavMenuItem) item).getId() == itemId) {
                drawer.performItemClick(adapter.getView(position, null, drawer), position, adapter.getItemId(position));
                return;
            }
        }
        fail("The drawer has no item " + itemId);
    }

    /** Every window's root view (activities, dialogs, popups), oldest first. */
    static List<View> windows() {
        return new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
    }

    /** The view with this id in the newest window that has one shown. */
    static <T extends View> T find(int id) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return (T) view;
            }
        }
        return null;
    }

    /** The texts a view shows, in order. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
