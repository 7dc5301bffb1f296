package com.belbetia.belbetia_app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.belbetia.belbetia_service.system.AppSettings;
import com.belbetia.google_api.ApiClientHelper;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import parkingapi.ParkingApiServer;

/**
 * Runs the app as a user does in its host: the parking-API stand-in on a free local port, the
 * app pointed at it through its developer-server setting, activities started from the manifest's
 * launcher and followed as the app starts them.
 */
public class AppRun {

    public final ParkingApiServer api;
    public final Application app = RuntimeEnvironment.getApplication();

    public AppRun() throws Exception {
        // A device creates the manifest's content providers (Facebook's SDK start among them) as
        // the app starts; Robolectric leaves that to the test.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }
        api = ParkingApiServer.start(0);
        AppSettings.getInstance().saveDevServerMode(api.getAddress(), "", "");
        AppSettings.getInstance().saveDevServerMode(true);
    }

    public void stop() {
        api.stop();
    }

    /** Opens the launcher activity the manifest names, with the given data (a deep link) or none. */
    public Activity launch(android.net.Uri data) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (data != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(data);
        }
        return start(intent);
    }

    /** Like next(), but waits (at most 30 seconds) for the app to start one of its activities. */
    public Activity awaitNext() throws Exception {
        Activity[] started = new Activity[1];
        waitFor(() -> {
            try {
                return (started[0] = next()) != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return started[0];
    }

    /** Builds and shows the activity an intent names, as the system would. */
    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * The next of the app's own activities that it started, built and shown; null when it started
     * none. Intents for other apps (no component of this package) are passed over.
     */
    public Activity next() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                return start(intent);
            }
            System.out.println("AppRun: started outside the app: " + intent);
        }
        return null;
    }

    /**
     * Plays Google Play services, a host that can't run here, answering the app's API clients
     * (ApiClientHelper) with "connected".
     */
    public void googleApisConnected() {
        Map<String, ?> clients = ReflectionHelpers.getStaticField(ApiClientHelper.class, "internalCallbacks");
        if (clients != null) {
            for (Object client : clients.values()) {
                ((GoogleApiClient.ConnectionCallbacks) client).onConnected(null);
            }
        }
        idle();
    }

    /** Runs the main looper, then waits for the app's background work (network) to come back. */
    public void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the condition holds, at most 30 seconds (the app works on background threads; a loaded machine is slow). */
    public boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            SystemClock.sleep(25);
        }
        return false;
    }

    /** Writes what the activity shows to target/screens/name.png (needs NATIVE graphics). */
    public File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * A user registered on the stand-in (country DE, currency EUR, no cars, phones or payment
     * methods) and logged in through the app's own LoginActivity, typed and tapped as a user does;
     * the login screen is closed and destroyed when this returns, as the system does. Call it
     * before launch(...): the app then starts as a logged-in user's does. Returns the stand-in's
     * record of the user.
     */
    public ParkingApiServer.User loggedInUser(String email, String password) throws Exception {
        ParkingApiServer.User user = new ParkingApiServer.User();
        user.email = email;
        user.password = password;
        user.firstname = "Test";
        user.lastname = "User";
        user.token = java.util.UUID.randomUUID().toString().replace("-", "");
        user.code = user.token.substring(0, 8).toUpperCase();
        user.notification_topic = "user_" + user.code;
        user.country = "DE";
        user.currency = "EUR";
        api.getUsers().add(user);
        logIn(user);
        return user;
    }

    /**
     * Logs the stand-in's user in through the app's own LoginActivity, typed and tapped as a user
     * does; the login screen is closed and destroyed when this returns, as the system does.
     */
    public void logIn(ParkingApiServer.User user) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                com.belbetia.belbetia_app.ui.user.activities.LoginActivity.class,
                new Intent(app, com.belbetia.belbetia_app.ui.user.activities.LoginActivity.class)).setup();
        idle();
        Activity login = controller.get();
        ((android.widget.EditText) login.findViewById(com.belbetia.belbetia_app.R.id.input_login)).setText(user.email);
        ((android.widget.EditText) login.findViewById(com.belbetia.belbetia_app.R.id.input_password)).setText(user.password);
        login.findViewById(com.belbetia.belbetia_app.R.id.login).performClick();
        if (!waitFor(login::isFinishing)) {
            throw new IllegalStateException("login failed: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        idle();
        controller.pause().stop().destroy();
        idle();
    }
}
