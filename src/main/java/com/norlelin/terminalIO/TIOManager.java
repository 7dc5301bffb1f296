/*
 * Gives one entry point to the terminal I/O Bluetooth manager by choosing, on each call, between
 * TIOManager21 on SDK 21 and above and TIOManager18 below it, then forwarding the call to that
 * class's shared instance. One of the initialize methods must run first: it creates the static
 * facade instance and initializes the matching implementation with the context and adapter. Until
 * then sharedInstance returns null. The facade keeps no state of its own beyond that static
 * instance, so the listener, peripherals and scanning are handled by the chosen implementation.
 */
package com.norlelin.terminalIO;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

public class TIOManager
{
    
    //
    // Static Initializer
    //
    
    private static TIOManager _instance;
    
    /**
     * Creates a fresh facade on each call, replacing any earlier one, then initializes only the
     * implementation that the version checks in the other methods will later pick, so both sides
     * must use the same SDK 21 threshold.
     */
    public static void initialize( Context context, BluetoothAdapter bluetoothAdapter )
    {
        _instance = new TIOManager();
        
        // The same SDK 21 cutoff appears in every method here; changing it in one place alone
        // would route calls to an implementation that was never initialized.
        if( Build.VERSION.SDK_INT >= 21 )
        {
            TIOManager21.initialize( context, bluetoothAdapter );
        }
        else
        {
            TIOManager18.initialize( context, bluetoothAdapter );
        }
    }
    
    /**
     * Looks up the adapter itself and hands it to the two-argument overload, which does the
     * version dispatch.
     */
    public static void initialize( Context context )
    {
        if( Build.VERSION.SDK_INT >= 18 )
        {
            // BluetoothManager exists only from SDK 18, so older releases take the
            // getDefaultAdapter branch below instead.
            BluetoothManager bluetoothManager = (BluetoothManager)context.getSystemService( Context.BLUETOOTH_SERVICE );
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            
            initialize( context, bluetoothAdapter );
        }
        else
        {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            
            initialize( context, bluetoothAdapter );
        }
    }
    
    //
    // Properties
    //
    
    public void setListener( TIOManagerCallback listener )
    {
        // The listener is passed to the implementation, not kept on this facade.
        if( Build.VERSION.SDK_INT >= 21 )
        {
            TIOManager21.sharedInstance().setListener( listener );
        }
        else
        {
            TIOManager18.sharedInstance().setListener( listener );
        }
    }

    public boolean isBluetoothEnabled()
    {
        if( Build.VERSION.SDK_INT >= 21 )
        {
            return TIOManager21.sharedInstance().isBluetoothEnabled();
        }
        else
        {
            return TIOManager18.sharedInstance().isBluetoothEnabled();
        }
    }

    public Context getApplicationContext()
    {
        if( Build.VERSION.SDK_INT >= 21 )
        {
            return TIOManager21.sharedInstance().getApplicationContext();
        }
        else
        {
            return TIOManager18.sharedInstance().getApplicationContext();
        }
    }
    
    /**
     * The returned array comes straight from the chosen implementation.
     */
    public TIOPeripheral[] getPeripherals()
    {
        if( Build.VERSION.SDK_INT >= 21 )
        {
            return TIOManager21.sharedInstance().getPeripherals();
        }
        else
        {
            return TIOManager18.sharedInstance().getPeripherals();
        }
    }
    
    //
    // Object Lifecycle
    //
    
    public static final TIOManager sharedInstance()
    {
        // Stays null until initialize has run, so calling an instance method on the result before
        // that throws a NullPointerException.
        return _instance;
    }
    
    //
    // Interacting with TIOManager
    //
    
    public void startScan()
    {
        if( Build.VERSION.SDK_INT >= 21 )
        {
            TIOManager21.sharedInstance().startScan();
        }
        else
        {
            TIOManager18.sharedInstance().startScan();
        }
    }
    
    public void stopScan()
    {
        if( Build.VERSION.SDK_INT >= 21 )
        {
            TIOManager21.sharedInstance().stopScan();
        }
        else
        {
            TIOManager18.sharedInstance().stopScan();
        }
    }
    
    public void loadPeripherals()
    {
        if( Build.VERSION.SDK_INT >= 21 )
        {
            TIOManager21.sharedInstance().loadPeripherals();
        }
        else
        {
            TIOManager18.sharedInstance().loadPeripherals();
        }
    }
    
    public void savePeripherals()
    {
        if( Build.VERSION.SDK_INT >= 21 )
        {
            TIOManager21.sharedInstance().savePeripherals();
        }
        else
        {
            TIOManager18.sharedInstance().savePeripherals();
        }
    }
    
    /**
     * Returns whatever the chosen implementation returns for the address; the matching rules and
     * the result when nothing matches are decided there.
     */
    public TIOPeripheral findPeripheralByAddress( String address )
    {
        if( Build.VERSION.SDK_INT >= 21 )
        {
            return TIOManager21.sharedInstance().findPeripheralByAddress( address );
        }
        else
        {
            return TIOManager18.sharedInstance().findPeripheralByAddress( address );
        }
    }
    
    public void removePeripheral( TIOPeripheral peripheral )
    {
        if( Build.VERSION.SDK_INT >= 21 )
        {
            TIOManager21.sharedInstance().removePeripheral( peripheral );
        }
        else
        {
            TIOManager18.sharedInstance().removePeripheral( peripheral );
        }
    }
    
    public void removeAllPeripherals()
    {
        if( Build.VERSION.SDK_INT >= 21 )
        {
            TIOManager21.sharedInstance().removeAllPeripherals();
        }
        else
        {
            TIOManager18.sharedInstance().removeAllPeripherals();
        }
    }
    
}
