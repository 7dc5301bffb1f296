package com.belbetia.belbetia_app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belbetia.belbetia_app.BelbetiaApplication;
import com.belbetia.belbetia_app.model.offstreet.Gate;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.utils.time.DateTimeSerializer;
import com.belbetia.belbetia_app.utils.time.LocalDateSerializer;
import com.belbetia.belbetia_app.utils.time.LocalTimeSerializer;
import com.belbetia.belbetia_service.booking.BookingService;
import com.belbetia.belbetia_service.system.ImageCache;
import com.belbetia.belbetia_service.system.SystemService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App-wide helpers: JSON (Gson), copies, the image cache, task thread counting, keyboard, app and
 * store intents, network and device info.
 */
public class AppHelper {

    private static final AtomicInteger taskThreadIndex = new AtomicInteger(0);
    private static Gson gson;

    // JSON

    /**
     * Shared Gson with the Joda adapters from utils/time.
     */
    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(DateTime.class, new DateTimeSerializer())
                    .registerTypeAdapter(LocalDate.class, new LocalDateSerializer())
                    .registerTypeAdapter(LocalTime.class, new LocalTimeSerializer())
                    .create();
        }
        return gson;
    }

    public static <T> T stringToObject(String json, Class<T> clazz) {
        return getGson().fromJson(json, clazz);
    }

    public static String objectToString(Object object) {
        return getGson().toJson(object);
    }

    /**
     * Deep copy. Serializable objects (FlowCarrier and its steps) go through Java serialization;
     * others through Gson. A failure is thrown as a RuntimeException; callers fall back to the
     * original.
     */
    @SuppressWarnings("unchecked")
    public static <T> T clone(T object) {
        if (object == null) {
            return null;
        }
        if (object instanceof Serializable) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(object);
                out.close();
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
                return (T) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        return (T) getGson().fromJson(getGson().toJson(object), object.getClass());
    }

    /**
     * The object cast to clazz, or null when it is not one.
     */
    public static <T> T convertInstanceOfObject(Object object, Class<T> clazz) {
        try {
            return clazz.cast(object);
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * Depth-first search of a JSONObject/JSONArray for the first value stored under key (the
     * same search as BaseModel.findByKey). Null when not found or for any other object.
     */
    public static Object findFromObjectByKey(String key, Object object) {
        if (object instanceof JSONObject) {
            JSONObject json = (JSONObject) object;
            if (json.has(key)) {
                return json.opt(key);
            }
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                Object result = findFromObjectByKey(key, json.opt(keys.next()));
                if (result != null) {
                    return result;
                }
            }
        } else if (object instanceof JSONArray) {
            JSONArray array = (JSONArray) object;
            for (int i = 0; i < array.length(); i++) {
                Object result = findFromObjectByKey(key, array.opt(i));
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    // image cache

    public static boolean containsImage(String key) {
        return ImageCache.getInstance().contains(key);
    }

    public static Drawable getImageDrawable(Context context, String key) {
        return ImageCache.getInstance().getDrawable(context, key);
    }

    public static Bitmap getImage(String key) {
        return ImageCache.getInstance().getBitmap(key);
    }

    public static void putImage(String key, Bitmap image) {
        ImageCache.getInstance().put(key, image);
    }

    public static void putImage(String key, Drawable image) {
        ImageCache.getInstance().put(key, image);
    }

    // task threads

    /**
     * Counts the live service/presenter tasks; each new task's pool is sized by the count (at
     * least 1). cancel() lowers it again with reduceTaskThreadIndex.
     */
    public static int getNextThreadIndex() {
        return taskThreadIndex.incrementAndGet();
    }

    public static void reduceTaskThreadIndex() {
        if (taskThreadIndex.decrementAndGet() < 0) {
            taskThreadIndex.set(0);
        }
    }

    /**
     * Runs the runnable on the main thread after delayMs milliseconds.
     */
    public static void timeout(Runnable runnable, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }

    // keyboard

    public static void showKeyboard(EditText view) {
        view.requestFocus();
        getInputMethodManager(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showKeyboard(AlertDialog dialog) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public static void showKeyboard(Activity activity, EditText view) {
        view.requestFocus();
        getInputMethodManager(activity).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the keyboard of the current activity.
     */
    public static void hideKeyboard() {
        hideKeyboard(SystemService.getInstance().getCurrentLocalActivity(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        hideKeyboard(activity, 0);
    }

    /**
     * Hides a keyboard that was shown implicitly (showKeyboard), in the current activity.
     */
    public static void hideImplicitKeyboard() {
        hideKeyboard(SystemService.getInstance().getCurrentLocalActivity(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Shows or hides the keyboard for the view, e.g. following its focus.
     */
    public static void keyboard(EditText view, boolean show) {
        if (show) {
            showKeyboard(view);
        } else {
            getInputMethodManager(view.getContext()).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // app

    public static void killApp() {
        Process.killProcess(Process.myPid());
    }

    /**
     * Starts the launcher activity in a fresh task, then ends this process, so every service is
     * built again with the new settings.
     */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
        killApp();
    }

    public static void openOnGooglePlayMarket(Context context, String appId) {
        openStore(context, "market://details?id=" + appId,
                "https://play.google.com/store/apps/details?id=" + appId);
    }

    public static void openOnSamsungMarket(Context context, String appId) {
        openStore(context, "samsungapps://ProductDetail/" + appId,
                "https://galaxystore.samsung.com/detail/" + appId);
    }

    // device

    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) BelbetiaApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isAirplaneModeOn() {
        return Settings.Global.getInt(BelbetiaApplication.getContext().getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * For example "Samsung SM-G960F"; the maker is left out when the model already starts with it.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    public static String getLogtag(Object object) {
        return object.getClass().getSimpleName();
    }

    /**
     * True when the scanned text is the identifier of a QR code gate (Gate.TYPE_QRCODE) of one of
     * the user's current off-street bookings, the identifiers BarrierService opens.
     */
    public static boolean isBelbetiaCode(String code) {
        if (code == null) {
            return false;
        }
        for (OffstreetBooking booking : BookingService.getInstance().getCurrentOffstreetBookings()) {
            if (booking == null || !booking.hasBarrier()) {
                continue;
            }
            for (Gate gate : booking.getBarriers()) {
                if (Gate.TYPE_QRCODE.equals(gate.getGateType()) && code.equals(gate.getGateIdentifier())) {
                    return true;
                }
            }
        }
        return false;
    }

    // private

    private static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private static void hideKeyboard(Activity activity, int flags) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        getInputMethodManager(activity).hideSoftInputFromWindow(view.getWindowToken(), flags);
    }

    /**
     * Opens the store app link, or the store web page when no app takes it.
     */
    private static void openStore(Context context, String appUri, String webUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(web);
        }
    }

    private static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
