/*
 * Drives the app's payment screens under Robolectric against the API server that AppRun holds.
 * Stripe's token request and Braintree's configuration fetch are replaced by the shadow classes
 * below, so the tests answer those requests by hand. Each test gets a fresh AppRun in setUp, which
 * is stopped in tearDown. A test logs in with logIn, reaches PaymentSettingsActivity through
 * openPaymentSettings and next, and finds views in every open window with window and text. It
 * checks the result both on screen and in the server's user record, through user and method. Each
 * step that depends on background work waits with run.waitFor instead of asserting at once.
 */
package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.host.AppTestRunner;
import com.belbetia.belbetia_app.ui.common.views.NavMenuItem;
import com.belbetia.belbetia_app.ui.payment.activities.PaymentSettingsActivity;
import com.belbetia.belbetia_app.ui.payment.activities.PostPaymentActivity;
import com.belbetia.belbetia_app.ui.payment.fragments.PaymentFragment;
import com.belbetia.belbetia_app.ui.payment.views.PaymentMethodsPopup;
import com.belbetia.belbetia_app.ui.user.activities.LoginActivity;
import com.belbetia.belbetia_app.ui.user.activities.UserAdmissionActivity;
import com.belbetia.belbetia_service.system.FeatureSwitcher;
import com.belbetia.belbetia_service.user.UserService;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.interfaces.BraintreeListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalAccountNonce;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import parkingapi.ParkingApiServer;

/**
 * Jobs 31 and 34: payment methods and monthly post-payment, driven from the drawer of Home as a
 * logged-in user. Stripe and Braintree can't be reached here: the test plays their callbacks.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PaymentTest.StripeHost.class, PaymentTest.BraintreeHost.class},
        instrumentedPackages = {"com.stripe.android", "com.braintreepayments.api"})
public class PaymentTest {

    // Package-visible so logIn and the PayPal checks share it. The PayPal nonce built in
    // payPalNonce carries this address, so it is also the text the PayPal row shows.
    static final String EMAIL = "paula.payer@example.com";
    private static final String PASSWORD = "secret-pass";

    /** Stripe's servers can't be reached: a token request waits for the test to answer it. */
    @Implements(Stripe.class)
    public static class StripeHost {
        /**
         * Each entry is {card, callback}, in call order: index 0 is the Card the app built and
         * index 1 is the TokenCallback to answer. The list is static, so it outlives a test unless
         * setUp clears it.
         */
        static final List<Object[]> requests = new ArrayList<>();

        /**
         * Records the request and never calls the callback, so the app waits until the test calls
         * onSuccess itself.
         */
        @Implementation
        protected void createToken(Card card, TokenCallback callback) {
            requests.add(new Object[]{card, callback});
        }
    }

    /** Braintree's gateway can't be reached: the fragment waits for its configuration. */
    @Implements(BraintreeFragment.class)
    public static class BraintreeHost {
        /**
         * Does nothing, so the fragment never gets a gateway configuration. payPalNonce then calls
         * the app's nonce listener directly.
         */
        @Implementation
        protected void fetchConfiguration() {
        }
    }

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        // Clears the static list so that a request left over from an earlier test cannot satisfy
        // the !isEmpty wait in addCardAndPayPal at once.
        StripeHost.requests.clear();
        run = new AppRun();
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    // Adds a card through the Stripe form and then PayPal through Braintree, starting from a user
    // with no methods. It checks both the popup list and the server's record.
    @Test
    public void addCardAndPayPal() throws Exception {
        logIn(run);
        Activity settings = openPaymentSettings();
        settings.findViewById(R.id.payment_methods_item).performClick();
        run.idle();
        // No methods yet: the list opens straight on the choice of what to add.
        assertNotNull(window("Add payment method"));

        window(R.id.method_creditcard).performClick();
        run.idle();
        ((EditText) window(R.id.et_add_source_card_number_ml)).setText("4242 4242 4242 4242");
        ((EditText) window(R.id.et_add_source_expiry_ml)).setText("12/34");
        ((EditText) window(R.id.et_add_source_cvc_ml)).setText("123");
        // Submitting the card form reaches Stripe.createToken, which here only records the
        // request.
        window(R.id.forward_action).performClick();
        assertTrue(run.waitFor(() -> !StripeHost.requests.isEmpty()));
        // The Card is built from the typed number: the last four digits of "4242 4242 4242 4242"
        // are "4242".
        assertEquals("4242", ((Card) StripeHost.requests.get(0)[0]).getLast4());
        ((TokenCallback) StripeHost.requests.get(0)[1]).onSuccess(Token.fromString("{\"id\":\"tok_visa4242\",\"object\":\"token\","
                + "\"type\":\"card\",\"livemode\":false,\"used\":false,\"created\":1500000000,\"card\":{\"id\":\"card_1\","
                + "\"object\":\"card\",\"brand\":\"Visa\",\"last4\":\"4242\",\"exp_month\":12,\"exp_year\":2034}}"));
        // ParkingSteps.fragment searches the settings screen's fragments and their child fragments
        // for the PaymentFragment that owns the popup.
        PaymentMethodsPopup popup = (PaymentMethodsPopup) ParkingSteps.fragment((FragmentActivity) settings, PaymentFragment.class).getPopup();
        // The masked number appears only after the app has sent the token to the server and
        // reloaded the list, so this wait covers the whole round trip.
        assertTrue(run.waitFor(() -> popup.isShowing() && text(popup.paymentMethodList, "**** **** **** 4242") != null));

        ListView list = popup.paymentMethodList;
        rowOf(text(list, "Credit card")).performClick();   // the list's add row
        run.idle();
        // Choosing PayPal makes the app add a BraintreeFragment to the activity's framework
        // fragment manager under BraintreeFragment.TAG. The wait below looks for it there, not in
        // the support manager.
        window(R.id.method_paypal).performClick();
        assertTrue(run.waitFor(() -> settings.getFragmentManager().findFragmentByTag(BraintreeFragment.TAG) != null));
        payPalNonce((BraintreeFragment) settings.getFragmentManager().findFragmentByTag(BraintreeFragment.TAG));
        // The row shows EMAIL because the nonce's details carry that address.
        assertTrue(run.waitFor(() -> text(list, EMAIL) != null));

        // Checks the server's copy, which holds the methods in the order they were added. The
        // card, added first, must be the primary one.
        List<ParkingApiServer.PaymentMethod> held = user().paymentMethods;
        assertEquals(2, held.size());
        // The server stores the id from Stripe's token as source_id, so it must match the id
        // passed to onSuccess.
        assertEquals("tok_visa4242", held.get(0).provider.get("source_id").getAsString());
        assertTrue(held.get(0).primary);
        assertEquals("paypal_via_braintree", held.get(1).provider_type);
        assertNotNull(text(list, "**** **** **** 4242"));
    }

    // Both methods are added on the server before the settings screen opens, so the app has to
    // load them from the server. The test then changes the default method and deletes the card.
    @Test
    public void setPrimaryAndDelete() throws Exception {
        logIn(run);
        String card = addOnStandIn("stripe", "source_id", "tok_visa4242");
        String payPal = addOnStandIn("paypal_via_braintree", "nonce", "fake-paypal-nonce");
        Activity settings = openPaymentSettings();

        // The default method is chosen on the monthly payments screen.
        settings.findViewById(R.id.monthly_payments_item).performClick();
        // Opening monthly payments starts PostPaymentActivity. next() builds and shows it.
        PostPaymentActivity monthly = (PostPaymentActivity) next();
        // At the start the item shows the card, the first method added.
        assertTrue(run.waitFor(() -> text(monthly.paymentMethodItem, "**** **** **** 4242") != null));
        monthly.paymentMethodItem.performClick();
        assertTrue(run.waitFor(() -> window(EMAIL) != null));
        // The click goes to the row's foregroundView, not to the row itself. That view is what
        // selects the method.
        rowOf(window(EMAIL)).findViewById(R.id.foregroundView).performClick();
        // Waits for the server to mark PayPal primary and for the screen to show it, then checks
        // that the card lost primary.
        assertTrue(run.waitFor(() -> method(payPal).primary && text(monthly.paymentMethodItem, EMAIL) != null));
        assertFalse(method(card).primary);

        settings.findViewById(R.id.payment_methods_item).performClick();
        // The same PaymentFragment popup as in addCardAndPayPal, reached again through
        // ParkingSteps.fragment.
        ListView list = ((PaymentMethodsPopup) ParkingSteps.fragment((FragmentActivity) settings, PaymentFragment.class).getPopup()).paymentMethodList;
        assertTrue(run.waitFor(() -> text(list, "**** **** **** 4242") != null));
        // The row's right_action asks for deletion. The positive button of the newest alert dialog
        // confirms it.
        rowOf(text(list, "**** **** **** 4242")).findViewById(R.id.right_action).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the server holds one method and the card's row has left the list.
        assertTrue(run.waitFor(() -> user().paymentMethods.size() == 1 && text(list, "**** **** **** 4242") == null));
        assertEquals(payPal, user().paymentMethods.get(0).id);
        assertNotNull(text(list, EMAIL));
    }

    // The post-payment switch is first refused without a method, then turned on after a card
    // exists, then turned off again through a confirmation.
    @Test
    public void monthlyPostPaymentSwitch() throws Exception {
        logIn(run);
        Activity settings = openPaymentSettings();
        settings.findViewById(R.id.monthly_payments_item).performClick();
        PostPaymentActivity monthly = (PostPaymentActivity) next();
        Switch monthlySwitch = monthly.findViewById(R.id.post_payment_switch);
        // A newly registered user starts with post-payment off.
        assertFalse(monthlySwitch.isChecked());

        // Without a payment method the API refuses (8001): the screen asks for one, once, and stays off.
        monthlySwitch.performClick();
        assertTrue(run.waitFor(() -> window("Please select a payment method") != null));
        // Counts only the dialogs still showing, so a second copy of the prompt would make the
        // count 2 and fail the test.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        assertFalse(monthlySwitch.isChecked());
        assertFalse(user().post_payment);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The card is added on the server while the screen stays open. The next tap then succeeds
        // without reopening it.
        addOnStandIn("stripe", "source_id", "tok_visa4242");
        monthlySwitch.performClick();
        // The screen asks before turning off only once the app's answer has reached it (isEnabled).
        assertTrue(run.waitFor(() -> user().post_payment && ReflectionHelpers.<Boolean>getField(monthly, "isEnabled")));
        assertTrue(monthlySwitch.isChecked());

        // Turning the switch off asks for confirmation; the positive button accepts.
        monthlySwitch.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(run.waitFor(() -> !user().post_payment));
        assertFalse(monthlySwitch.isChecked());
    }

    // Without logIn, opening PostPaymentActivity directly must lead to UserAdmissionActivity.
    @Test
    public void loggedOutUserIsSentToAdmission() throws Exception {
        run.launch(null);
        // run.next() brings Home up first, so the later start comes from a running app.
        run.next();
        run.start(new Intent(run.app, PostPaymentActivity.class));
        assertTrue(next() instanceof UserAdmissionActivity);
    }

    //region helpers

    /**
     * Opens the app and picks "Payment methods" in Home's drawer, once the server's settings have
     * switched on PayPal and post-payment (the payment screens read both when they are made).
     */
    private Activity openPaymentSettings() throws Exception {
        run.launch(null);
        Activity home = next();
        assertTrue(run.waitFor(() -> FeatureSwitcher.getInstance().isPaypalPaymentMethodEnabled()
                && FeatureSwitcher.getInstance().isPostPaymentEnabled()));
        ListView drawer = home.findViewById(R.id.left_drawer);
        // Clicks each drawer entry whose NavMenuItem id is 114. performItemClick needs a row view,
        // so the adapter builds one. If no entry matches, next() finds nothing and the instanceof
        // assertion fails.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof NavMenuItem && ((NavMenuItem) item).getId() == 114) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
        Activity settings = next();
        assertTrue(settings instanceof PaymentSettingsActivity);
        return settings;
    }

    /**
     * Registers the user on the stand-in (as on another device), then logs in through LoginActivity and
     * UserService. The login screen is closed (destroyed) as the system would once it finishes.
     */
    static void logIn(AppRun run) throws Exception {
        // The registration body is posted with the client's credentials (token null), as if the
        // account had been made elsewhere.
        JsonObject user = new JsonObject();
        user.addProperty("email", EMAIL);
        user.addProperty("password", PASSWORD);
        user.addProperty("firstname", "Paula");
        user.addProperty("lastname", "Payer");
        user.addProperty("country", "DE");
        call(run, "POST", "/user", null, user);

        // The login screen is built outside AppRun. setup() takes it through create, start and
        // resume so its views can be used.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
                new Intent(run.app, LoginActivity.class)).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.input_login)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.input_password)).setText(PASSWORD);
        login.findViewById(R.id.login).performClick();
        // Waits for both the logged-in state and the screen finishing, since the login completes
        // in the background.
        assertTrue(run.waitFor(() -> UserService.getInstance().isLoggedIn() && login.isFinishing()));
        // Robolectric does not tear down a finished activity on its own, so the test moves it
        // through pause, stop and destroy.
        controller.pause().stop().destroy();
        // Empties the queue of started intents so a later next() does not pick up an activity the
        // login started.
        while (shadowOf(run.app).getNextStartedActivity() != null) {
            // what the login started is left behind with it
        }
    }

    /** A call to the stand-in from outside the app: as the client (token null) or as the user. */
    static JsonObject call(AppRun run, String method, String path, String token, JsonObject body) throws Exception {
        // Basic auth always uses the client's password. The user part is the token when one is
        // given, otherwise the client's username. For example, token "t1" gives "t1:" plus the
        // client password, Base64-encoded.
        JsonObject client = run.api.getSeed().getAsJsonObject("client");
        String credentials = (token != null ? token : client.get("username").getAsString()) + ":" + client.get("password").getAsString();
        HttpURLConnection connection = (HttpURLConnection) new URL(run.api.getApiUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter makes next() return the whole stream as one token. An empty body
            // makes next() throw instead of returning.
            return JsonParser.parseString(scanner.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /** A payment method the user added earlier on another device; returns its id. */
    private String addOnStandIn(String providerType, String key, String value) throws Exception {
        JsonObject provider = new JsonObject();
        provider.addProperty(key, value);
        JsonObject body = new JsonObject();
        body.addProperty("provider_type", providerType);
        body.add("provider", provider);
        // Posts as the user, with their token, and returns the id the server assigned in its
        // response.
        return call(run, "POST", "/user/payment_methods", user().token, body).get("id").getAsString();
    }

    /** Plays Braintree: the PayPal billing agreement was accepted and Braintree hands the app its nonce. */
    private void payPalNonce(BraintreeFragment braintree) throws Exception {
        // The details email is EMAIL, so the row the app makes for this method shows that address.
        PayPalAccountNonce nonce = PayPalAccountNonce.fromJson("{\"paypalAccounts\":[{\"nonce\":\"fake-paypal-nonce\","
                + "\"description\":\"PayPal\",\"details\":{\"email\":\"" + EMAIL + "\",\"payerInfo\":{}}}]}");
        // Hands the nonce to each listener of the fragment that takes created nonces, which is how
        // a Braintree result reaches the app.
        for (BraintreeListener listener : braintree.getListeners()) {
            if (listener instanceof PaymentMethodNonceCreatedListener) {
                ((PaymentMethodNonceCreatedListener) listener).onPaymentMethodNonceCreated(nonce);
            }
        }
    }

    // Looks the user up on each call, so every check sees the server's current record.
    private ParkingApiServer.User user() {
        return run.api.findUserByEmail(EMAIL);
    }

    // Returns null when no method has this id. Callers then dereference it, so the id must exist.
    private ParkingApiServer.PaymentMethod method(String id) {
        for (ParkingApiServer.PaymentMethod method : user().paymentMethods) {
            if (method.id.equals(id)) return method;
        }
        return null;
    }

    /** The next activity the app started (skipping the system's permission request), built and shown. */
    private Activity next() throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        run.waitFor(() -> {
            Intent intent;
            // Drops intents without a component and stops at the first intent that has one. If
            // none arrives, waitFor gives up.
            while (started[0] == null && (intent = shadowOf(run.app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null) started[0] = intent;
            }
            return started[0] != null;
        });
        // Returns null when no activity started within the wait. Otherwise run.start builds and
        // shows it.
        return started[0] == null ? null : run.start(started[0]);
    }

    /** The shown view with this id in the topmost window that has one (popups included). */
    private static View window(int id) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // Searches from the last window back to the first, so popups and dialogs opened later are
        // found before the screens beneath them.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null && view.isShown()) return view;
        }
        return null;
    }

    /** The shown text view with this text in the topmost window that has one. */
    private static TextView window(String text) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            TextView view = text(windows.get(i), text);
            if (view != null) return view;
        }
        return null;
    }

    /** The shown text view with this text inside the view, or null. */
    static TextView text(View view, String text) {
        // Only shown views count. contentEquals compares by characters, so styled text matches
        // plain text.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // Depth-first in child order: the first match found is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row a view sits in. */
    private static View rowOf(View view) {
        // The view must sit inside a ListView. The loop climbs parents until the next parent is
        // the list, and returns that row.
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    //endregion
}
