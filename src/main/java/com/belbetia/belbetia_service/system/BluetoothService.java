/*
 * Tracks the device's Bluetooth adapter state for the app, turns Bluetooth on or off on request,
 * and tells registered listeners about each change. A single instance is obtained through a
 * ServiceTask kept in a nested holder class, and its constructor checks BLE support and reads the
 * adapter's current state. After startListeningBluetoothStates registers the broadcast receiver,
 * each ACTION_STATE_CHANGED broadcast is mapped to this class's own state constants and passed
 * through setBluetoothState. That method stores the state, decides whether the user caused the
 * change, and notifies listeners in the order they were added.
 */
package com.belbetia.belbetia_service.system;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.IntDef;
import android.widget.Toast;

import com.belbetia.belbetia_app.BelbetiaApplication;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.ServiceFactory;
import com.belbetia.belbetia_service.ServiceTask;
import com.belbetia.belbetia_service.notification.NotificationService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class BluetoothService extends Base {

    /**
     * Java initializes this holder class, and so creates the ServiceTask, only when getServiceTask
     * first reads INSTANCE.
     */
    private static class CREATOR {
        public static final ServiceTask INSTANCE = new ServiceTask(BluetoothService.class);
    }

    /**
     * These codes differ from BluetoothAdapter's state values, so btReceiver translates each
     * broadcast instead of storing the raw extra.
     */
    public static final int STATE_ON = 1;
    public static final int STATE_TURNING_ON = 3;
    public static final int STATE_TURNING_OFF = 2;
    public static final int STATE_OFF = 0;

    private BluetoothAdapter bluetoothAdapter;

    @BluetoothState
    private int bluetoothState;

    private boolean isSupported;
    /**
     * True when Bluetooth was already on at the start of listening, or when the last settled
     * change not requested by the app left it on; an app-made enable or disable sets it to false.
     */
    private boolean bluetoothEnabledByUser;
    private boolean isRunning;
    private boolean waitForAppStateChange; //make service wait until user changes bt state through app before handling bt state change

    private final BroadcastReceiver btReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // ERROR is the default when the extra is missing; it and any other unlisted value
                // fall through the switch, so the state stays unchanged and no listener is
                // notified.
                final int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch(btState) {
                    case BluetoothAdapter.STATE_OFF: log("Bluetooth state: OFF"); setBluetoothState(BluetoothService.STATE_OFF); break;
                    case BluetoothAdapter.STATE_TURNING_OFF: log("Bluetooth state: TURNING OFF"); setBluetoothState(BluetoothService.STATE_TURNING_OFF); break;
                    case BluetoothAdapter.STATE_ON: log("Bluetooth state: ON"); setBluetoothState(BluetoothService.STATE_ON); break;
                    case BluetoothAdapter.STATE_TURNING_ON: log("Bluetooth state: TURNING ON"); setBluetoothState(BluetoothService.STATE_TURNING_ON); break;
                }
            }
        }
    };

    private List<BluetoothStateChange> stateListeners = new ArrayList<>();

    private SystemService systemService;

    private BluetoothService(){
        systemService = (SystemService) ServiceFactory.get(ServiceFactory.Service.SYSTEM);
        // On unsupported devices the adapter stays null and bluetoothState keeps its default of 0,
        // which equals STATE_OFF.
        isSupported = canUseBluetooth();
        if(isSupported) {
            setupBluetoothAdapter();
        }
    }

    public static BluetoothService getInstance(){
        return ((BluetoothService) BluetoothService.getServiceTask().get());
    }

    public static ServiceTask getServiceTask(){
        return CREATOR.INSTANCE;
    }

    public static boolean canUseBluetooth(){
        // Because of short-circuit evaluation, the package manager is only queried on API 18 or
        // later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
               SystemService.getInstance().getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothSupported(){
        return isSupported;
    }

    @Override
    public void shutdown() {
        log("Shutdown");
        super.shutdown();
        clearAllStateListeners();
        stopListeningBluetoothStates();
    }

    public BluetoothService startListeningBluetoothStates(){
        // The isRunning guard keeps the receiver from being registered twice. The OR keeps an
        // earlier true value, so stopping and restarting while Bluetooth is off does not clear it.
        if(!isRunning && canUseBluetooth() && getContext() != null){
            isRunning = true;
            bluetoothEnabledByUser = isBluetoothEnabled() || bluetoothEnabledByUser;
            log("Bluetooth enabled from start: " + bluetoothEnabledByUser);
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            getContext().registerReceiver(btReceiver, filter);
        }
        return this;
    }

    public BluetoothService stopListeningBluetoothStates(){
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // is only done when isRunning is set.
        if(isRunning && getContext() != null){
            getContext().unregisterReceiver(btReceiver);
            isRunning = false;
        }
        return this;
    }

    public BluetoothService addStateListener(BluetoothStateChange listener){
        // Duplicates are ignored, so each listener is called once per state change.
        if(!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
        return this;
    }

    public BluetoothService removeStateListener(BluetoothStateChange listener){
        if(stateListeners.contains(listener)) {
            stateListeners.remove(listener);
        }
        return this;
    }

    public BluetoothService clearAllStateListeners(){
        stateListeners.clear();
        return this;
    }

    public BluetoothAdapter getBluetoothAdapter(){
        return bluetoothAdapter;
    }

    public boolean isBluetoothEnabledByUser(){
        return bluetoothEnabledByUser;
    }

    public boolean isBluetoothEnabled(){
        // Checking isSupported first stops isAdapterEnabled from trying to set up an adapter on a
        // device without BLE.
        return isSupported && isAdapterEnabled();
    }

    public BluetoothService enableBluetooth(){
        if(bluetoothAdapter != null && !isAdapterEnabled()) {
            // The flag is set before enable() so the broadcasts this call triggers are not counted
            // as the user's own change.
            waitForAppStateChange = true;
            bluetoothAdapter.enable();
            bluetoothEnabledByUser = false;
            log("Bluetooth enabled by app");
            // The toast has to be shown on the UI thread, and this method may be called from
            // another thread.
            systemService.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NotificationService.showToast(getContext(), R.string.bluetooth_switched_on, Toast.LENGTH_SHORT);
                }
            });
        }
        return this;
    }

    public BluetoothService disableBluetooth(){
        if(bluetoothAdapter != null && isAdapterEnabled()) {
            waitForAppStateChange = true;
            bluetoothAdapter.disable();
            bluetoothEnabledByUser = false;
            log("Bluetooth disabled by app");
            systemService.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NotificationService.showToast(getContext(), R.string.bluetooth_switched_off, Toast.LENGTH_SHORT);
                }
            });
        }
        return this;
    }

    @BluetoothState
    public int getBluetoothState(){
        return bluetoothState;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean isAdapterEnabled(){
        // setupBluetoothAdapter assigns the adapter before it calls back into this method, so the
        // usual path does not repeat the setup.
        if(bluetoothAdapter == null){
            setupBluetoothAdapter();
        }
        return bluetoothAdapter.isEnabled();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private BluetoothService setupBluetoothAdapter(){
        bluetoothAdapter = ((BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Only ON or OFF is read here; the turning states are only learned from broadcasts.
        bluetoothState = isAdapterEnabled() ? BluetoothService.STATE_ON : BluetoothService.STATE_OFF;
        return this;
    }

    private BluetoothService setBluetoothState(@BluetoothState int btState){
        this.bluetoothState = btState;
        // Example: the user switches Bluetooth on. TURNING_ON is not final, so nothing is
        // recorded. ON is final and the flag is false, so bluetoothEnabledByUser becomes true.
        // After enableBluetooth, the ON broadcast skips this block because the flag is still set.
        if(!waitForAppStateChange && isFinalState()){
            bluetoothEnabledByUser = isOn();
            log("Bluetooth %s by user", bluetoothEnabledByUser ? "enabled" : "disabled");
        }
        // The flag is cleared only after the check above and only on a settled state, so both the
        // transitional and the final broadcast of an app request skip attribution.
        if(isFinalState()){
            waitForAppStateChange = false;
        }
        // Listeners receive every mapped state, including the turning states.
        for(BluetoothStateChange listener : stateListeners){
            listener.onBluetoothStateChanged(btState);
        }
        return this;
    }

    private boolean isFinalState(){
        return isOn() || isOff();
    }

    private boolean isOn(){
        return bluetoothState == BluetoothService.STATE_ON;
    }

    private boolean isOff(){
        return bluetoothState == BluetoothService.STATE_OFF;
    }

    /**
     * The application class may return null here, which is why starting and stopping listening
     * check for it.
     */
    private Context getContext(){
        return BelbetiaApplication.getContext();
    }

    public interface BluetoothStateChange {
        void onBluetoothStateChanged(@BluetoothState int state);
    }

    /**
     * With SOURCE retention, lint uses IntDef to check the allowed values at build time, and
     * nothing enforces them at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({BluetoothService.STATE_ON, BluetoothService.STATE_TURNING_ON, BluetoothService.STATE_TURNING_OFF, BluetoothService.STATE_OFF})
    public @interface BluetoothState {
    }

}
