package com.belbetia.sdl_sync.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belbetia.belbetia_service.system.SystemService;
import com.belbetia.sdl_sync.event.SdlLockScreenEvent;
import com.belbetia.sdl_sync.service.EventService;
import com.smartdevicelink.proxy.rpc.enums.LockScreenStatus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Covers the app on the phone while the car says the driver must not use it. The head unit's
 * lock screen status arrives through updateLockScreenStatus; every status but OFF shows this
 * screen over whichever activity of the app is in front, and OFF closes it.
 */
public class LockScreenActivity extends Activity {

    private static LockScreenStatus lockScreenStatus = LockScreenStatus.OFF;
    private static Activity currentActivity;
    private static Application registeredApplication;

    /**
     * Tracks the app's foreground activity, so the lock screen can be started over it, also when
     * the user opens the app while the car asks for the lock screen. startProxy calls this on
     * every start; the callbacks are registered once per application.
     */
    public static void registerActivityLifecycle(Application application) {
        if (registeredApplication == application) {
            return;
        }
        registeredApplication = application;
        // The car may connect while one of the app's screens is already in front.
        currentActivity = SystemService.getInstance().appInBackground() ? null : SystemService.getInstance().getCurrentLocalActivity();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
                if (isLockScreenVisible()) {
                    showLockScreen();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Called with the status of each OnLockScreenStatus notification, and with OFF when the proxy
     * stops or the app leaves the head unit.
     */
    public static void updateLockScreenStatus(LockScreenStatus status) {
        lockScreenStatus = status;
        SdlLockScreenEvent event = new SdlLockScreenEvent(status);
        // An open lock screen hears this and closes itself when it is no longer wanted.
        EventService.getInstance().getEventBus().post(event);
        if (event.isLockScreenVisible()) {
            showLockScreen();
        }
    }

    private static boolean isLockScreenVisible() {
        return new SdlLockScreenEvent(lockScreenStatus).isLockScreenVisible();
    }

    /**
     * Starts the lock screen over the foreground activity. With no activity in front nothing is
     * started; the next resumed activity starts it.
     */
    private static void showLockScreen() {
        Activity activity = currentActivity;
        if (activity != null && !(activity instanceof LockScreenActivity)) {
            Intent intent = new Intent(activity, LockScreenActivity.class);
            // An instance already on its way to the front is reused rather than started twice.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No layout resource exists for this screen: the app icon centred on black.
        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        ImageView icon = new ImageView(this);
        icon.setImageResource(getApplicationInfo().icon);
        layout.addView(icon, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(layout);

        EventService.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status may have turned OFF between the start request and now.
        if (!isLockScreenVisible()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventService.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Back does not dismiss the lock screen; only the car's status does.
     */
    @Override
    public void onBackPressed() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSdlLockScreenEvent(SdlLockScreenEvent event) {
        if (!event.isLockScreenVisible()) {
            finish();
        }
    }
}
