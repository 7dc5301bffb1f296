/*
 * Android Application subclass that performs one-time app setup and exposes itself through static
 * accessors. onCreate stores the instance, initialises Joda time, records a start timestamp,
 * configures logging, starts the system service and navigation lifecycle callbacks, loads icon
 * fonts and enables vector resources. Only then does it set the initialized flag, so later calls
 * return early. getApplication and getContext return null until onCreate has run. The remaining
 * lifecycle overrides only log their call after the framework behaviour.
 */
package com.belbetia.belbetia_app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_service.navigation.NavigationService;
import com.belbetia.belbetia_service.system.SystemService;
import com.shamanland.fonticon.FontIconTypefaceHolder;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;

public class BelbetiaApplication extends Application {

    private static boolean initialized;
    private static long startMillis;
    private static BelbetiaApplication application;

    public static BelbetiaApplication getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    /**
     * Calls onCreate on the given instance unless setup already ran. The static field is assigned
     * inside onCreate, not here, so the argument is ignored once initialized is true.
     */
    public static void setApplication(BelbetiaApplication application){
        if(!initialized){
            application.onCreate();
        }
    }

    @Override
    public void onCreate() {
        // Makes repeated calls, including those from setApplication, no-ops; because initialized
        // is set only at the very end, an exception partway through leaves it false.
        if(initialized) return;

        super.onCreate();
        application = this;
        JodaTimeAndroid.init(this);
        startMillis = DateTime.now().getMillis();
        Log.useFormat(true);
        Log.ignoreFromPackageLogging("com.belbetia");
        
        Log.i("Starting app - onCreate");
        SystemService.getServiceTask();
        NavigationService.getInstance().initActivityLifecycleCallbacks(this);
        initIconFonts();
        Log.level(4);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        initialized = true;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.functionCall(BelbetiaApplication.class);
        // attachBaseContext runs before onCreate, so classes from secondary dex files are
        // available to the setup done there.
        MultiDex.install(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.functionCall(BelbetiaApplication.class);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.functionCall(BelbetiaApplication.class);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.functionCall(BelbetiaApplication.class);
    }

    /**
     * Milliseconds elapsed since onCreate recorded startMillis; before that startMillis is still
     * 0, so the result equals the current epoch time.
     */
    public long getMillisFromStart(){
        return DateTime.now().getMillis() - startMillis;
    }

    /**
     * Registers three font files from the app's assets with FontIconTypefaceHolder; called once
     * from onCreate.
     */
    private void initIconFonts() {
        FontIconTypefaceHolder.init(getAssets(), "fonts/paymentfont-webfont.ttf");
        FontIconTypefaceHolder.init(getAssets(), "fonts/MaterialIcons-Regular.ttf");
        FontIconTypefaceHolder.init(getAssets(), "fonts/BelbeTia-Iconfont.ttf");
    }

    public static final String GERMAN_COUNTRY_CODE = "DE";
    public static final String AUSTRIA_COUNTRY_CODE = "AT";
    public static final String SWISS_COUNTRY_CODE = "CH";
    public static final String NETHERLANDS_COUNTRY_CODE = "NL";

    public static final String AUTHORITY = "com.belbetia.datasync.provider";
    public static final String ACCOUNT_TYPE = "com.belbetia.account";
    public static final String ACCOUNT = "default_account";

    /** DEFAULT CURRENCY INITIALS */
    public static final String SWISS_FRANC = "CHF";

}
