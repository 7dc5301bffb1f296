package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.ui.common.views.NavMenuItem;
import com.belbetia.belbetia_service.system.FeatureSwitcher;
import com.belbetia.belbetia_service.user.UserService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import parkingapi.ParkingApiServer;

/** Steps the booking jobs share: a driver on the stand-in, bookings, and moving between screens. */
public final class BookingSteps {

    public static final String EMAIL = "driver@example.com";
    public static final String PASSWORD = "parking-secret";
    /** The same token every run, so what the app kept from an earlier test stays valid on a new stand-in. */
    private static final String TOKEN = "bookingdrivertoken0000000000000";

    private BookingSteps() {
    }

    /**
     * Puts the phone in the car parks' time zone, as a phone in the country of the seed's car
     * parks is (the app sends booking times without an offset, in the phone's zone).
     */
    public static void phoneInCarParkZone(AppRun run) {
        String zone = run.api.getSeed().get("time_zone").getAsString();
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        DateTimeZone.setDefault(DateTimeZone.forID(zone));
    }

    /**
     * A driver registered on the stand-in with a vehicle, a phone number and a card (primary), in
     * the given country, logged in through the app's UserService.
     */
    public static ParkingApiServer.User driver(AppRun run, String country) {
        return logIn(run, register(run, country));
    }

    /**
     * The same driver, paying monthly (post payment) instead of at each booking. The app takes the
     * post-payment feature from the developer screen's switch only (FeatureSwitcher.refresh leaves
     * it alone); this flips it as that switch does.
     */
    public static ParkingApiServer.User postPaymentDriver(AppRun run) {
        FeatureSwitcher.getInstance().setPostPaymentEnabled();
        ParkingApiServer.User user = register(run, "DE");
        user.post_payment = true;
        return logIn(run, user);
    }

    private static ParkingApiServer.User register(AppRun run, String country) {
        ParkingApiServer.User user = new ParkingApiServer.User();
        user.token = TOKEN;
        user.code = "DRIVER01";
        user.email = EMAIL;
        user.password = PASSWORD;
        user.firstname = "Dana";
        user.lastname = "Driver";
        user.country = country;
        user.currency = "EUR";
        user.notification_topic = "user_" + user.code;
        ParkingApiServer.Car car = new ParkingApiServer.Car();
        car.id = 11;
        car.license_plate = "B-DD 42";
        car.vehicle = "Golf";
        car.country = country;
        user.cars.add(car);
        ParkingApiServer.Phone phone = new ParkingApiServer.Phone();
        phone.id = 12;
        phone.phone_number = "+4930123456";
        user.phone_numbers.add(phone);
        ParkingApiServer.PaymentMethod card = new ParkingApiServer.PaymentMethod();
        card.id = "pm_13";
        card.provider_type = "stripe";
        card.primary = true;
        card.post_payment = true;
        card.fee = run.api.getSeed().getAsJsonObject("payment_fees").getAsJsonObject("stripe");
        card.provider = JsonParser.parseString("{\"customer_id\":\"cus_DRIVER01\",\"source_id\":\"tok_4242\","
                + "\"instrument_type\":\"credit_card\",\"instrument\":{\"number\":\"4242\",\"type\":\"card\",\"country\":\"DE\"}}")
                .getAsJsonObject();
        user.paymentMethods.add(card);
        synchronized (run.api) {
            run.api.getUsers().add(user);
        }
        return user;
    }

    private static ParkingApiServer.User logIn(AppRun run, ParkingApiServer.User user) {
        UserService.getInstance().login(EMAIL, PASSWORD, null);
        assertTrue("login", run.waitFor(() -> UserService.getInstance().isLoggedIn()
                && UserService.getInstance().getUser() != null && EMAIL.equals(UserService.getInstance().getUser().getEmail())));
        return user;
    }

    /** Books a group of the seed through the stand-in's API, from now + startMinutes (whole quarters) to now + endMinutes. */
    public static ParkingApiServer.Booking book(AppRun run, ParkingApiServer.User user, String groupId, int startMinutes, int endMinutes,
                                                String paymentEntries) throws Exception {
        OffsetDateTime quarter = now(run).truncatedTo(ChronoUnit.HOURS)
                .plusMinutes(now(run).getMinute() / 15 * 15);
        JsonObject body = new JsonObject();
        body.addProperty("group_id", groupId);
        body.addProperty("date_start", quarter.plusMinutes(startMinutes).toString());
        body.addProperty("date_end", quarter.plusMinutes(endMinutes).toString());
        body.addProperty("license_plate", user.cars.get(0).license_plate);
        body.addProperty("phone_number", user.phone_numbers.get(0).phone_number);
        body.add("payment", paymentEntries == null ? new JsonArray() : JsonParser.parseString(paymentEntries));
        JsonObject reply = call(run, user, "POST", "/bookings", body);
        String id = reply.get("id").getAsString();
        for (ParkingApiServer.Booking booking : run.api.getBookings()) {
            if (booking.id.equals(id)) {
                return booking;
            }
        }
        throw new AssertionError("booking " + id + " not kept: " + reply);
    }

    public static OffsetDateTime now(AppRun run) {
        return OffsetDateTime.now(ZoneId.of(run.api.getSeed().get("time_zone").getAsString()));
    }

    private static JsonObject call(AppRun run, ParkingApiServer.User user, String method, String path, JsonObject body) throws Exception {
        String password = run.api.getSeed().getAsJsonObject("client").get("password").getAsString();
        HttpURLConnection connection = (HttpURLConnection) new URL(run.api.getApiUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString((user.token + ":" + password).getBytes(StandardCharsets.UTF_8)));
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status != 200) {
                throw new AssertionError(method + " " + path + ": " + status + " " + text);
            }
            return JsonParser.parseString(text).getAsJsonObject();
        }
    }

    /** Makes a group of the seed ask for the given booking fields (keys of the settings' offstreetBooking fields). */
    public static void requireFields(AppRun run, String groupId, String... keys) {
        JsonArray fields = new JsonArray();
        for (String key : keys) {
            fields.add(key);
        }
        seedGroup(run, groupId).add("required_fields", fields);
    }

    public static JsonObject seedGroup(AppRun run, String groupId) {
        for (JsonElement location : run.api.getSeed().getAsJsonArray("locations")) {
            for (JsonElement group : location.getAsJsonObject().getAsJsonArray("parking_space_groups")) {
                if (group.getAsJsonObject().get("id").getAsString().equals(groupId)) {
                    return group.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no group " + groupId);
    }

    /**
     * Waits until the app has started an activity of this type (passing over the other intents it
     * started meanwhile), then builds and shows it as the system does.
     */
    public static <T extends Activity> T open(AppRun run, Class<T> type) throws Exception {
        Intent[] found = new Intent[1];
        run.waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(run.app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        if (found[0] == null) {
            throw new AssertionError("the app did not open " + type.getSimpleName());
        }
        return type.cast(run.start(found[0]));
    }

    /** The next intent with this action the app started for another app (e.g. a maps app), passing over the others. */
    public static Intent outside(AppRun run, String action) {
        Intent[] found = new Intent[1];
        run.waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(run.app).getNextStartedActivity()) != null) {
                if (action.equals(intent.getAction())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Once a screen has finished, hands its result to the screen that started it for result, as the system does. */
    public static void returnResult(AppRun run, Activity finished, Activity caller) {
        assertTrue(finished.getClass().getSimpleName() + " finishes", run.waitFor(finished::isFinishing));
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        run.idle();
    }

    /** Taps the drawer entry with this menu id. */
    public static void tapDrawerItem(AppRun run, Activity activity, int itemId) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        assertTrue("drawer item " + itemId, run.waitFor(() -> position(drawer, itemId) >= 0));
        int position = position(drawer, itemId);
        ListAdapter adapter = drawer.getAdapter();
        drawer.performItemClick(adapter.getView(position, null, drawer), position, adapter.getItemId(position));
    }

    private static int position(ListView drawer, int itemId) {
        ListAdapter adapter = drawer.getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            Object item = adapter.getItem(position);
            if (item instanceof NavMenuItem && ((NavMenuItem) item).getId() == itemId) {
                return position;
            }
        }
        return -1;
    }

    /** Taps the row at this adapter position of a list once it is shown. */
    public static void tapRow(AppRun run, RecyclerView list, int position) {
        assertTrue("row " + position, run.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return list.findViewHolderForAdapterPosition(position) != null;
        }));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps a button of the dialog shown last. */
    public static void tapDialogButton(AppRun run, int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof android.app.AlertDialog)) {
            fail("no dialog shown");
        }
        ((android.app.AlertDialog) dialog).getButton(which).performClick();
        run.idle();
    }

    /** The texts a view shows, in order. */
    public static String texts(View view) {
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
