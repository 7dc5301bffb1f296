// Stand-in for com.norlelin.terminalIO.TIOManager18 of the TerminalIO BLE UART SDK (which no
// registry serves): the API 18-20 manager TIOManager forwards to below API 21. Same API and
// behaviour as TIOManager21, scanning with BluetoothAdapter.startLeScan instead of
// BluetoothLeScanner.
package com.norlelin.terminalIO;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.norlelin.shared.AndroidBLEScanRecord;
import com.norlelin.shared.STTrace;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Singleton manager class that keeps track of found and known TIO peripherals
 */
public class TIOManager18 {

    /**
     * Same file as TIOManager21, so both read the same saved addresses.
     */
    private static final String KNOWN_PERIPHERAL_ADDRESSES_FILE_NAME = "TIOKnownPeripheralAddresses";

    private static TIOManager18 _instance;

    private BluetoothAdapter _bluetoothAdapter;
    private Context _applicationContext;
    private TIOManagerCallback _listener;
    private boolean _listenerIsActivity;
    private boolean _isScanning = false;

    /**
     * List of discovered and/or known peripherals (TIO devices)
     */
    private ArrayList<TIOPeripheral> _peripherals = new ArrayList<TIOPeripheral>();


    public static void initialize(Context applicationContext, BluetoothAdapter bluetoothAdapter) {

        STTrace.method("initialize");
        if (_instance != null) {
            STTrace.error("already initialized");
            return;
        }

        _instance = new TIOManager18();
        _instance._bluetoothAdapter = bluetoothAdapter;
        _instance._applicationContext = applicationContext;

        _instance.loadPeripherals();

        STTrace.line("Initialized");
    }

    public static void initialize(Context applicationContext) {
        BluetoothManager bluetoothManager =
                (BluetoothManager)applicationContext.getSystemService(Context.BLUETOOTH_SERVICE);
        TIOManager18.initialize(applicationContext, bluetoothManager.getAdapter());
    }

    public void setListener(TIOManagerCallback listener) {
        _listener = listener;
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
        return _peripherals.toArray(new TIOPeripheral[_peripherals.size()]);
    }

    public final static TIOManager18 sharedInstance() {
        return _instance;
    }

    // private constructor: instances are created only via initialize()
    private TIOManager18() {
    }


    /**
     * Start scanning for TIO devices
     */
    @SuppressWarnings("deprecation")
    public void startScan() {
        STTrace.method("startScan");

        try {
            _isScanning = _bluetoothAdapter.startLeScan(_scanListener);
        } catch (Exception ex) {
            STTrace.line("Unable to start scanning: " + ex.getMessage());
        }
    }

    /**
     * Stop scanning for TIO devices for saving energy
     */
    @SuppressWarnings("deprecation")
    public void stopScan() {
        STTrace.method("stopScan");

        if (_isScanning) {
            try {
                _bluetoothAdapter.stopLeScan(_scanListener);
                _isScanning = false;
            } catch (Exception ex) {
                STTrace.line("Unable to stop scanning: " + ex.getMessage());
            }
        }
    }

    private BluetoothAdapter.LeScanCallback _scanListener = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecordBytes) {
            STTrace.method("onLeScan", device.getAddress());

            AndroidBLEScanRecord scanRecord = AndroidBLEScanRecord.createFromRecordData(scanRecordBytes);

            if (!scanRecord.containsServiceUuid(TIO.SERVICE_UUID)) {
                STTrace.error("no TIO device");
                return;
            }

            TIOAdvertisement advertisement = TIOAdvertisement.createFromScanRecord(scanRecord.getLocalName(), scanRecord.getManufacturerSpecificData());
            if (advertisement == null) {
                STTrace.error("invalid advertisement");
                return;
            }

            TIOPeripheral peripheral = findPeripheralByAddress(device.getAddress());

            if (peripheral != null) {
                peripheral.setApplicationContext(_applicationContext);
                if (peripheral.updateWithAdvertisement(advertisement)) {
                    raiseDidUpdatePeripheral(peripheral);
                }
            } else {
                TIOPeripheral realPeripheral = TIOPeripheral.createFromScanResult(device, advertisement);
                realPeripheral.setApplicationContext(_applicationContext);
                _peripherals.add(realPeripheral);
                raiseDidDiscoverPeripheral(realPeripheral);
                savePeripherals();
            }
        }
    };


    /**
     * Load peripheral IDs from disk and add them to _peripherals
     */
    public void loadPeripherals() {
        STTrace.method("loadPeripherals");

        String[] peripheralAddresses;

        try {
            FileInputStream fis = _applicationContext.openFileInput(KNOWN_PERIPHERAL_ADDRESSES_FILE_NAME);
            ObjectInputStream ois = new ObjectInputStream(fis);
            peripheralAddresses = (String[])ois.readObject();
            ois.close();
            fis.close();
        } catch (FileNotFoundException ex) {
            STTrace.error("Saved peripheral addresses file not found");
            return;
        } catch (Exception ex) {
            STTrace.exception(ex);
            return;
        }

        for (String address : peripheralAddresses) {
            if (findPeripheralByAddress(address) == null) {
                TIOPeripheral peripheral = TIOPeripheral.createFromBluetoothDevice(_bluetoothAdapter.getRemoteDevice(address));
                peripheral.setApplicationContext(_applicationContext);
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
            if (peripheral.shallBeSaved()) {
                peripheralAddresses.add(peripheral.getAddress());
            }
        }

        try {
            FileOutputStream fos = _applicationContext.openFileOutput(KNOWN_PERIPHERAL_ADDRESSES_FILE_NAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(peripheralAddresses.toArray(new String[peripheralAddresses.size()]));
            oos.close();
            fos.close();
        } catch (Exception ex) {
            STTrace.exception(ex);
        }
    }

    /**
     * Search for a known peripheral by its address
     *
     * @return Peripheral object with 'address', if found; else null
     */
    public TIOPeripheral findPeripheralByAddress(String address) {
        for (TIOPeripheral peripheral : _peripherals) {
            if (peripheral.getAddress().equals(address))
                return peripheral;
        }
        return null;
    }

    /**
     * Disconnect a peripheral, remove it from internal list and save the remaining list
     */
    public void removePeripheral(TIOPeripheral peripheral) {
        STTrace.method("removePeripheral", peripheral.toString());
        peripheral.disconnect();
        _peripherals.remove(peripheral);
        savePeripherals();
    }

    /**
     * Disconnect all peripherals, remove them from internal list and save the empty list
     */
    public void removeAllPeripherals() {
        STTrace.method("removeAllPeripherals");
        for (TIOPeripheral peripheral : _peripherals) {
            peripheral.disconnect();
        }
        _peripherals.clear();
        savePeripherals();
    }


    private void raiseDidDiscoverPeripheral(final TIOPeripheral peripheral) {
        if (_listener == null)
            return;

        if (_listenerIsActivity) {
            ((Activity)_listener).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _listener.tioManagerDidDiscoverPeripheral(peripheral);
                }
            });
        } else {
            _listener.tioManagerDidDiscoverPeripheral(peripheral);
        }
    }

    private void raiseDidUpdatePeripheral(final TIOPeripheral peripheral) {
        if (_listener == null)
            return;

        if (_listenerIsActivity) {
            ((Activity)_listener).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _listener.tioManagerDidUpdatePeripheral(peripheral);
                }
            });
        } else {
            _listener.tioManagerDidUpdatePeripheral(peripheral);
        }
    }
}
