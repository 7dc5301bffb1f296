/*
 * Singleton that runs an Android Bluetooth LE scan, keeps only results whose advertisement
 * contains the TIO service UUID, and keeps them in one shared list of TIOPeripheral objects. Each
 * scan result goes from the ScanListener through handleResults, which either updates a peripheral
 * already in the list or adds a new one, then notifies the registered TIOManagerCallback. The
 * addresses of peripherals that report shallBeSaved are written to a private file as a serialized
 * String array and read back during initialize. initialize must run before sharedInstance returns
 * a non-null object, and startScan should come before stopScan, which does nothing unless a scan
 * was started.
 */
package com.norlelin.terminalIO;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.norlelin.shared.AndroidBLEScanRecord;
import com.norlelin.shared.STTrace;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

@TargetApi(21)
/**
 * Singleton manager class that keeps track of found and known TIO peripherals
 */
public class TIOManager21 {


    /**
     * Name of the file in the app's private storage, written by savePeripherals and read by
     * loadPeripherals.
     */
    private static final String KNOWN_PERIPHERAL_ADDRESSES_FILE_NAME = "TIOKnownPeripheralAddresses";


    //
    // static interface
    //


    private static TIOManager21 _instance;



    private BluetoothAdapter _bluetoothAdapter;
    /**
     * May be null if the adapter returns no scanner; startScan and stopScan try to fetch it again
     * before using it.
     */
    private BluetoothLeScanner _scanner;

    private Context _applicationContext;
    private TIOManagerCallback _listener; // may be an Activity, but must at least implement TIOManagerCallback
    /**
     * Computed once in setListener; the raise methods use it to decide whether to post the
     * callback to the Activity's UI thread.
     */
    private boolean _listenerIsActivity;


    private ScanSettings _scanSettings;

    /**
     * Left empty, so the system applies no filter and every advertisement reaches ScanListener;
     * TIO filtering happens in handleResults.
     */
    private List<ScanFilter> _scanFilter;


    /**
     * Set only after startScanner succeeds and cleared only after stopScan succeeds, so stopScan
     * skips the scanner call when no scan is running.
     */
    private boolean _isScanning = false;


    /**
     * List of discovered and/or known peripherals (TIO devices)
     */
    private ArrayList<TIOPeripheral> _peripherals;



    /**
     * A second call logs an error and returns, so the first instance keeps its adapter and
     * context.
     */
    @SuppressWarnings("Deprecation")
    public static void initialize(Context applicationContext, BluetoothAdapter bluetoothAdapter) {

        STTrace.method("initialize");
        if (_instance != null) {
            STTrace.error("already initialized");
            return;
        }

        _instance = new TIOManager21();

        _instance._bluetoothAdapter = bluetoothAdapter;
        // The scanner is fetched once here; a null result is retried later by startScan and
        // stopScan.
        _instance._scanner = _instance._bluetoothAdapter.getBluetoothLeScanner();

        _instance._applicationContext = applicationContext;


        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
        _instance._scanSettings = builder.build();

        _instance._scanFilter = new ArrayList<ScanFilter>();


        // Must come after the context and adapter are assigned, because loading opens the file
        // through the context and builds devices through the adapter.
        _instance.loadPeripherals();


        STTrace.line("Initialized");

    }


    /**
     * Convenience overload that gets the default adapter from the system BluetoothManager and
     * delegates to the two-argument initialize.
     */
    public static void initialize(Context applicationContext) {
        BluetoothManager bluetoothManager =
                (BluetoothManager)applicationContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        TIOManager21.initialize(applicationContext, bluetoothAdapter);
    }


    /**
     * Replaces any previous listener; a null listener makes both raise methods return early, so
     * events are dropped.
     */
    public void setListener(TIOManagerCallback listener) {
        _listener = (TIOManagerCallback)listener;
        _listenerIsActivity = _listener instanceof Activity;
    }


    /**
     * Return true, if the bluetooth adapter is enabled
     */
    public boolean isBluetoothEnabled() {
        return _bluetoothAdapter.isEnabled();
    }

    public Context getApplicationContext() {
        return _applicationContext;
    }


    /**
     * Get an array containing all known peripherals
     */
    public TIOPeripheral[] getPeripherals() {
        // Returns a new array holding the current list entries; peripherals found later are not
        // reflected in it.
        return _peripherals.toArray(new TIOPeripheral[_peripherals.size()]);
    }


    /**
     * Returns null until initialize has been called.
     */
    public final static TIOManager21 sharedInstance() {
        return _instance;
    }


    //
    // public instance interface
    //

    // private constructor: instances are created only via initialize()
    private TIOManager21() {

        _peripherals = new ArrayList<TIOPeripheral>();

    }





    /**
     * Start scanning for TIO devices
     */

    public void startScan() {

        STTrace.method("open");
        STTrace.line("Scanning started");



        // Fetches the scanner again in case it was unavailable at initialize time.
        if ((_scanner == null) && (_bluetoothAdapter != null)) {
            _scanner = _bluetoothAdapter.getBluetoothLeScanner();
        }

        // With no scanner the call does nothing and _isScanning stays false.
        if (_instance._scanner != null) {

            try {
                // Any exception from the scanner is logged, and _isScanning is not set, so a later
                // stopScan will not try to stop it.
                _scanner.startScan(_scanFilter, _scanSettings, _scanListener);

                _isScanning = true;

            } catch (Exception ex) {
                STTrace.line("Unable to start scanning: " + ex.getMessage());
            }
        }
    }


    /**
     * Stop scanning for TIO devices for saving energy
     */
    public void stopScan() {

        STTrace.method("stopScan");
        STTrace.line("Scanning stopped");

        if ((_scanner == null) && (_bluetoothAdapter != null)) {
            _scanner = _bluetoothAdapter.getBluetoothLeScanner();
        }


        // Skips the scanner call when no scan was started by this instance.
        if ((_scanner != null) && (_isScanning)) {

            try {
                _scanner.stopScan(_scanListener);
                _isScanning = false;
            } catch (Exception ex) {
                STTrace.line("Unable to stop scanning: " + ex.getMessage());
            }

        }
    }



    /**
     * One listener object is shared by startScan and stopScan, because the scanner identifies the
     * scan to stop by this callback.
     */
    private ScanListener _scanListener = new ScanListener();

    private class ScanListener extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            STTrace.line("Callback type: " + String.valueOf(callbackType));

            STTrace.line("Callback result" + result.toString());


            // Only CALLBACK_TYPE_ALL_MATCHES results are processed; other callback types are
            // logged and ignored.
            switch (callbackType) {
                case ScanSettings.CALLBACK_TYPE_ALL_MATCHES:
                    handleResults(result.getDevice(),
                            result.getRssi(),
                            result.getScanRecord().getBytes());
                    break;
                default:
                    break;
            }

            super.onScanResult(callbackType, result);
        }


        /**
         * Batch results are only passed to the base class; the scan settings set no report delay,
         * so the code does not rely on them.
         */
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }


        /**
         * Scan failures are only passed to the base class and not reported to the listener, so
         * _isScanning may stay true after a failure.
         */
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }


        /**
         * Parses the raw scan record, rejects devices without the TIO service or without a valid
         * advertisement, then updates a known peripheral or adds a new one.
         */
        private void handleResults(BluetoothDevice device, int rssi, byte[] scanRecordBytes) {
            STTrace.method("onLeScan", device.getAddress());

            AndroidBLEScanRecord scanRecord =  AndroidBLEScanRecord.createFromRecordData(scanRecordBytes);

            // Devices that do not advertise TIO.SERVICE_UUID are dropped before any advertisement
            // parsing.
            if (! scanRecord.containsServiceUuid(TIO.SERVICE_UUID)) {
                STTrace.error("no TIO device");
                return;
            }

            STTrace.line("found TIO preripheral address = " + device.getAddress() + "; name = " + device.getName() + "; rssi = " + rssi);


            // create advertisement from scan record
            TIOAdvertisement advertisement = TIOAdvertisement.createFromScanRecord(scanRecord.getLocalName(), scanRecord.getManufacturerSpecificData());

            // inspect the advertisement
            if (advertisement == null) {
                STTrace.error("invalid advertisement");
                return;
            }

            STTrace.line("read advertisement = " + advertisement.toString());


            //
            // lookup the address in our list of TIO devices
            //
            TIOPeripheral peripheral = findPeripheralByAddress(device.getAddress());

            // A known peripheral, for example one loaded from the file without an advertisement,
            // gets its context set again, and listeners are told only when updateWithAdvertisement
            // reports a change.
            if (peripheral != null) {
                STTrace.line("device already known");
                peripheral.setApplicationContext(_applicationContext);

                if (peripheral.updateWithAdvertisement(advertisement))
                {
                    STTrace.line("advertisement has changed");
                    raiseDidUpdatePeripheral(peripheral);

                }
            }
            else
            {
                // appears to be a new device

                TIOPeripheral realPeripheral = TIOPeripheral.createFromScanResult(device, advertisement);
                realPeripheral.setApplicationContext(_applicationContext);

                // The new peripheral is added before the listener is notified, so getPeripherals
                // already contains it inside the callback; the file is rewritten only for new
                // peripherals, not for updates.
                _peripherals.add(realPeripheral);

                raiseDidDiscoverPeripheral(realPeripheral);

                // store it
                savePeripherals();
            }
        }
    }


    /**
     * Load peripheral IDs from disk and add them to _peripherals
     *
     */
    public void loadPeripherals() {

        STTrace.method("loadPeripherals");

        String[] peripheralAddresses = null;
        FileInputStream fis = null;

        try {
            // Reads one serialized String array; a missing file, a failed read or a wrong type
            // ends the method and leaves the list as it was.
            fis = _applicationContext.openFileInput(KNOWN_PERIPHERAL_ADDRESSES_FILE_NAME);
            ObjectInputStream ois = new ObjectInputStream(fis);
            peripheralAddresses = (String[])ois.readObject();
            ois.close();
            fis.close();
        }
        catch (FileNotFoundException ex) {
            // A missing file is the normal case before savePeripherals has ever run.
            STTrace.error("Saved peripheral addresses file not found; application is probably installed for the first time...");
            return;
        }
        catch (Exception ex) {
            STTrace.exception(ex);
            return;
        }
        finally {
            // Closes the stream when an exception skipped the explicit close; after a normal read
            // it is closed a second time.
            closeQuietly(fis);
        }


        // go through saved peripheral addresses
        for (String address : peripheralAddresses) {

            // Addresses already in the list are skipped, so calling loadPeripherals again does not
            // create duplicates.
            if (findPeripheralByAddress(address) == null) {

                // this one is not yet in the list

                BluetoothDevice device = _bluetoothAdapter.getRemoteDevice(address);

                // A peripheral rebuilt from a stored address has no advertisement until a scan
                // result for the same address arrives.
                TIOPeripheral peripheral = TIOPeripheral.createFromBluetoothDevice(device);
                peripheral.setApplicationContext(_applicationContext);

                STTrace.line("loaded peripheral " + peripheral.toString() + " with name " + device.getName());

                _peripherals.add(peripheral);

            }
        }

    }


    /**
     * Save the addresses of peripherals that shall be saved to a private file
     */
    public void savePeripherals() {

        STTrace.method("savePeripherals");


        ArrayList<String> peripheralAddresses = new ArrayList<String>();

        for (TIOPeripheral peripheral : _peripherals) {

            // Only peripherals flagged by shallBeSaved are stored; others disappear from the list
            // after the app restarts.
            if (peripheral.shallBeSaved()) {
                peripheralAddresses.add(peripheral.getAddress());
            }
        }

        // convert to array
        String[] peripheralAddressesArray = peripheralAddresses.toArray(new String[peripheralAddresses.size()]);
        FileOutputStream fos = null;

        try {
            // MODE_PRIVATE overwrites the whole file each time; with no flagged peripherals an
            // empty array is written, so the next load adds nothing.
            fos = _applicationContext.openFileOutput(KNOWN_PERIPHERAL_ADDRESSES_FILE_NAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            oos.writeObject(peripheralAddressesArray);

            oos.close();
            fos.close();
        }
        catch (Exception ex) {
            STTrace.exception(ex);
        }
        finally {
            closeQuietly(fos);
        }
    }


    /**
     * Close errors are logged, not thrown, so cleanup in a finally block cannot hide the original
     * exception.
     */
    private static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ex) {
                STTrace.exception(ex);
            }
        }
    }






    /**
     * Search for a known peripheral by its address
     *
     * @param address bluetooth address string
     * @return Peripheral object with 'address', if found; else null
     */
    public TIOPeripheral findPeripheralByAddress(String address) {

        for (TIOPeripheral peripheral : _peripherals) {

            // Linear search with exact, case-sensitive string equality; the first match is
            // returned.
            if (peripheral.getAddress().equals(address))
                return peripheral;
        }

        return null;

    }


    /**
     * Disconnect a peripheral, remove it from internal list and save the remaining list
     *
     * @param peripheral TIOPeripheral object
     */
    public void removePeripheral(TIOPeripheral peripheral) {

        STTrace.method("removePeripheral", peripheral.toString());
        // The peripheral is disconnected before it leaves the list, then the file is rewritten
        // without its address.
        peripheral.disconnect();

        _peripherals.remove(peripheral);

        savePeripherals();
    }


    /**
     * Disconnect all peripherals, remove them from internal list and save the empty list
     *
     */
    public void removeAllPeripherals() {

        STTrace.method("removeAllPeripherals");

        // Every peripheral is disconnected before the list is cleared, and the save that follows
        // writes an empty array.
        for (TIOPeripheral peripheral : _peripherals) {
            peripheral.disconnect();
        }

        _peripherals.clear();

        savePeripherals();
    }



    /**
     * Raise TIOManagerDidDiscoverPeripheral
     *
     * @param peripheral the newly discovered peripheral
     */
    private void raiseDidDiscoverPeripheral(final TIOPeripheral peripheral) {

        if (_listener == null)
            return;



        // For an Activity the callback is posted with runOnUiThread, so it runs on the UI thread
        // later, not inside this call.
        if (_listenerIsActivity) {

            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    _listener.tioManagerDidDiscoverPeripheral(peripheral);

                }
            };


            Activity activity = (Activity)_listener;
            activity.runOnUiThread(runnable);



        } else {
            // The listener is no Activity, so call it on the current thread
            _listener.tioManagerDidDiscoverPeripheral(peripheral);
        }
    }


    /**
     * Raise TIOManagerDidUpdatePeripheral
     *
     * @param peripheral the updated peripheral
     */
    private void raiseDidUpdatePeripheral(final TIOPeripheral peripheral) {


        if (_listener == null)
            return;




        // Same dispatch as raiseDidDiscoverPeripheral: posted to the UI thread for an Activity,
        // otherwise called directly on the current thread.
        if (_listenerIsActivity) {


            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    _listener.tioManagerDidUpdatePeripheral(peripheral);
                }
            };


            Activity activity = (Activity)_listener;
            activity.runOnUiThread(runnable);





        } else {
            // The listener is no Activity, so call it on the current thread
            _listener.tioManagerDidUpdatePeripheral(peripheral);
        }
    }

}
