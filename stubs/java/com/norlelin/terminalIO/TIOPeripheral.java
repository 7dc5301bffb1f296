// Stand-in for com.norlelin.terminalIO.TIOPeripheral of the TerminalIO BLE UART SDK (which no
// registry serves). Only the members TIOManager18/21 and BarrierBluetoothService use, over Android's
// BluetoothGatt:
//   connect(): connectGatt, discover services, find the TIO service (TIO.SERVICE_UUID), switch on
//   notifications of UART_TX_CREDITS and UART_TX (their 0x2902 descriptors), write the first local
//   credits (1 byte, 255) to UART_RX_CREDITS; when that write completes the peripheral is connected.
//   writeUARTData(): the data is cut into 20-byte packets written one at a time to UART_RX; each
//   packet uses one credit the peripheral granted through UART_TX_CREDITS notifications (1 byte =
//   credits added), so data waits until credits arrive.
//   UART_TX notifications are the received data; each uses one local credit, and credits are granted
//   again (to 255) when fewer than 32 remain.
// The listener is called on the main thread.
package com.norlelin.terminalIO;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norlelin.shared.STTrace;

import java.util.Arrays;
import java.util.LinkedList;

public class TIOPeripheral
{
    private static final int UART_PACKET_SIZE = 20;
    private static final int LOCAL_CREDITS_MAX = 255;
    private static final int LOCAL_CREDITS_LOW = 32;

    private final BluetoothDevice _device;
    private TIOAdvertisement _advertisement;
    private Context _applicationContext;
    private volatile TIOPeripheralCallback _listener;
    private boolean _shallBeSaved = false;

    private final Handler _mainHandler = new Handler( Looper.getMainLooper() );

    private BluetoothGatt _gatt;
    private boolean _isConnecting = false;
    private boolean _isConnected = false;
    private BluetoothGattCharacteristic _uartRx;
    private BluetoothGattCharacteristic _uartRxCredits;

    private int _localCredits;
    private int _remoteCredits;
    private byte[] _writeBuffer = new byte[0];
    private int _bytesInFlight;

    // GATT allows one write at a time: descriptor and credit writes wait here
    private LinkedList<GattWrite> _gattWrites = new LinkedList<GattWrite>();
    private boolean _gattWriteInFlight = false;


    private TIOPeripheral( BluetoothDevice device )
    {
        _device = device;
    }

    public static TIOPeripheral createFromScanResult( BluetoothDevice device, TIOAdvertisement advertisement )
    {
        TIOPeripheral peripheral = new TIOPeripheral( device );
        peripheral._advertisement = advertisement;
        return peripheral;
    }

    /**
     * For a peripheral loaded from the saved addresses; it stays saved.
     */
    public static TIOPeripheral createFromBluetoothDevice( BluetoothDevice device )
    {
        TIOPeripheral peripheral = new TIOPeripheral( device );
        peripheral._shallBeSaved = true;
        return peripheral;
    }

    //
    // Properties
    //

    public void setApplicationContext( Context applicationContext )
    {
        _applicationContext = applicationContext;
    }

    public void setListener( TIOPeripheralCallback listener )
    {
        _listener = listener;
    }

    public String getAddress()
    {
        return _device.getAddress();
    }

    /**
     * The advertised local name, or the device's name while no advertisement has been seen.
     */
    public String getName()
    {
        return _advertisement != null ? _advertisement.getLocalName() : _device.getName();
    }

    public boolean shallBeSaved()
    {
        return _shallBeSaved;
    }

    public void setShallBeSaved( boolean shallBeSaved )
    {
        _shallBeSaved = shallBeSaved;
    }

    public synchronized boolean isConnected()
    {
        return _isConnected;
    }

    public synchronized boolean isConnecting()
    {
        return _isConnecting;
    }

    /**
     * @return true if the advertisement differs from the known one (the listener is told)
     */
    public boolean updateWithAdvertisement( TIOAdvertisement advertisement )
    {
        if( advertisement == null || advertisement.equals( _advertisement ) )
            return false;

        _advertisement = advertisement;
        raise( listener -> listener.tioPeripheralDidUpdateAdvertisement( this ) );
        return true;
    }

    @Override
    public String toString()
    {
        return getAddress() + ( _advertisement != null ? " " + _advertisement.getLocalName() : "" );
    }

    //
    // Connection and UART
    //

    public synchronized void connect()
    {
        STTrace.method( "connect", toString() );

        if( _isConnecting || _isConnected )
            return;

        _isConnecting = true;
        BluetoothGatt gatt = _device.connectGatt( _applicationContext, false, _gattCallback );

        if( gatt == null )
        {
            failToConnect( "Unable to connect" );
        }
        else if( _isConnecting && _gatt == null )
        {
            _gatt = gatt;
        }
    }

    public synchronized void disconnect()
    {
        STTrace.method( "disconnect", toString() );

        if( _gatt == null )
            return;

        if( _isConnected )
        {
            // reported by onConnectionStateChange
            _gatt.disconnect();
        }
        else
        {
            failToConnect( "Disconnected while connecting" );
        }
    }

    public synchronized void writeUARTData( byte[] data )
    {
        STTrace.method( "writeUARTData", String.valueOf( data.length ) );

        if( !_isConnected )
        {
            STTrace.error( "not connected" );
            return;
        }

        byte[] buffer = Arrays.copyOf( _writeBuffer, _writeBuffer.length + data.length );
        System.arraycopy( data, 0, buffer, _writeBuffer.length, data.length );
        _writeBuffer = buffer;

        processGattWrites();
    }

    //
    // GATT
    //

    private void processGattWrites()
    {
        if( _gatt == null || _gattWriteInFlight )
            return;

        GattWrite write = _gattWrites.poll();

        if( write == null && _isConnected && _writeBuffer.length > 0 && _remoteCredits > 0 )
        {
            int count = Math.min( UART_PACKET_SIZE, _writeBuffer.length );
            write = new GattWrite( _uartRx, null, Arrays.copyOfRange( _writeBuffer, 0, count ) );
            _writeBuffer = Arrays.copyOfRange( _writeBuffer, count, _writeBuffer.length );
            _bytesInFlight = count;
            _remoteCredits--;
            final int credits = _remoteCredits;
            raise( listener -> listener.tioPeripheralDidUpdateRemoteUARTCreditsCount( this, credits ) );
        }

        if( write == null )
            return;

        _gattWriteInFlight = true;
        // the write may complete (and start the next one) before it returns
        if( !write.start() )
        {
            STTrace.error( "GATT write failed" );
            _gattWriteInFlight = false;
            _bytesInFlight = 0;
            processGattWrites();
        }
    }

    private void enableNotifications( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic )
    {
        gatt.setCharacteristicNotification( characteristic, true );

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor( TIO.CLIENT_CONFIGURATION_UUID );
        if( descriptor != null )
        {
            boolean notify = ( characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY ) != 0;
            _gattWrites.add( new GattWrite( null, descriptor, notify ?
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE ) );
        }
    }

    private void grantLocalCredits()
    {
        int credits = LOCAL_CREDITS_MAX - _localCredits;
        _localCredits = LOCAL_CREDITS_MAX;
        _gattWrites.add( new GattWrite( _uartRxCredits, null, new byte[] { (byte)credits } ) );

        final int localCredits = _localCredits;
        raise( listener -> listener.tioPeripheralDidUpdateLocalUARTCreditsCount( this, localCredits ) );
    }

    private void failToConnect( final String errorMsg )
    {
        STTrace.error( "failed to connect: " + errorMsg );
        reset();
        raise( listener -> listener.tioPeripheralDidFailToConnect( this, errorMsg ) );
    }

    private void reset()
    {
        BluetoothGatt gatt = _gatt;

        _gatt = null;
        _isConnecting = false;
        _isConnected = false;
        _uartRx = null;
        _uartRxCredits = null;
        _localCredits = 0;
        _remoteCredits = 0;
        _writeBuffer = new byte[0];
        _bytesInFlight = 0;
        _gattWrites.clear();
        _gattWriteInFlight = false;

        // cleared first, so callbacks these calls cause are ignored
        if( gatt != null )
        {
            gatt.disconnect();
            gatt.close();
        }
    }

    private boolean isCurrentGatt( BluetoothGatt gatt )
    {
        // a callback can come before connectGatt has returned
        if( _gatt == null && _isConnecting )
            _gatt = gatt;

        return gatt != null && gatt == _gatt;
    }

    private void handleNotification( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value )
    {
        synchronized( this )
        {
            if( !isCurrentGatt( gatt ) || value == null )
                return;

            if( TIO.UART_TX_UUID.equals( characteristic.getUuid() ) )
            {
                if( _localCredits > 0 )
                    _localCredits--;

                final int localCredits = _localCredits;
                raise( listener -> listener.tioPeripheralDidUpdateLocalUARTCreditsCount( this, localCredits ) );

                final byte[] data = value.clone();
                raise( listener -> listener.tioPeripheralDidReceiveUARTData( this, data ) );

                if( _isConnected && _localCredits < LOCAL_CREDITS_LOW )
                {
                    grantLocalCredits();
                    processGattWrites();
                }
            }
            else if( TIO.UART_TX_CREDITS_UUID.equals( characteristic.getUuid() ) && value.length > 0 )
            {
                _remoteCredits += value[0] & 0xFF;

                final int remoteCredits = _remoteCredits;
                raise( listener -> listener.tioPeripheralDidUpdateRemoteUARTCreditsCount( this, remoteCredits ) );

                processGattWrites();
            }
        }
    }

    private final BluetoothGattCallback _gattCallback = new BluetoothGattCallback()
    {
        @Override
        public void onConnectionStateChange( BluetoothGatt gatt, int status, int newState )
        {
            synchronized( TIOPeripheral.this )
            {
                STTrace.method( "onConnectionStateChange", status + ", " + newState );

                if( !isCurrentGatt( gatt ) )
                    return;

                if( newState == BluetoothProfile.STATE_CONNECTED )
                {
                    if( !gatt.discoverServices() )
                        failToConnect( "Service discovery failed" );
                }
                else if( newState == BluetoothProfile.STATE_DISCONNECTED )
                {
                    boolean wasConnected = _isConnected;
                    reset();

                    final String errorMsg = status == BluetoothGatt.GATT_SUCCESS ? "" : "GATT status " + status;
                    if( wasConnected )
                        raise( listener -> listener.tioPeripheralDidDisconnect( TIOPeripheral.this, errorMsg ) );
                    else
                        raise( listener -> listener.tioPeripheralDidFailToConnect( TIOPeripheral.this, errorMsg ) );
                }
            }
        }

        @Override
        public void onServicesDiscovered( BluetoothGatt gatt, int status )
        {
            synchronized( TIOPeripheral.this )
            {
                if( !isCurrentGatt( gatt ) || !_isConnecting )
                    return;

                BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? gatt.getService( TIO.SERVICE_UUID ) : null;
                if( service == null )
                {
                    failToConnect( "TIO service not found" );
                    return;
                }

                _uartRx = service.getCharacteristic( TIO.UART_RX_UUID );
                _uartRxCredits = service.getCharacteristic( TIO.UART_RX_CREDITS_UUID );
                BluetoothGattCharacteristic uartTx = service.getCharacteristic( TIO.UART_TX_UUID );
                BluetoothGattCharacteristic uartTxCredits = service.getCharacteristic( TIO.UART_TX_CREDITS_UUID );

                if( _uartRx == null || _uartRxCredits == null || uartTx == null || uartTxCredits == null )
                {
                    failToConnect( "TIO UART characteristics not found" );
                    return;
                }

                enableNotifications( gatt, uartTxCredits );
                enableNotifications( gatt, uartTx );
                // connected once the peripheral has its first credits
                grantLocalCredits();

                processGattWrites();
            }
        }

        @Override
        public void onDescriptorWrite( BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status )
        {
            synchronized( TIOPeripheral.this )
            {
                if( !isCurrentGatt( gatt ) )
                    return;

                _gattWriteInFlight = false;

                if( status != BluetoothGatt.GATT_SUCCESS && _isConnecting )
                {
                    failToConnect( "Enabling notifications failed" );
                    return;
                }

                processGattWrites();
            }
        }

        @Override
        public void onCharacteristicWrite( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status )
        {
            synchronized( TIOPeripheral.this )
            {
                if( !isCurrentGatt( gatt ) )
                    return;

                _gattWriteInFlight = false;

                if( TIO.UART_RX_CREDITS_UUID.equals( characteristic.getUuid() ) && _isConnecting )
                {
                    if( status != BluetoothGatt.GATT_SUCCESS )
                    {
                        failToConnect( "Granting UART credits failed" );
                        return;
                    }

                    _isConnecting = false;
                    _isConnected = true;
                    raise( listener -> listener.tioPeripheralDidConnect( TIOPeripheral.this ) );
                }
                else if( TIO.UART_RX_UUID.equals( characteristic.getUuid() ) )
                {
                    final int count = _bytesInFlight;
                    _bytesInFlight = 0;

                    if( status == BluetoothGatt.GATT_SUCCESS )
                        raise( listener -> listener.tioPeripheralDidWriteNumberOfUARTBytes( TIOPeripheral.this, count ) );

                    if( _writeBuffer.length == 0 )
                        raise( listener -> listener.tioPeripheralUARTWriteBufferEmpty( TIOPeripheral.this ) );
                }

                processGattWrites();
            }
        }

        @Override
        public void onCharacteristicChanged( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic )
        {
            // up to API 32
            handleNotification( gatt, characteristic, characteristic.getValue() );
        }

        @Override
        public void onCharacteristicChanged( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value )
        {
            // from API 33
            handleNotification( gatt, characteristic, value );
        }

        @Override
        public void onReadRemoteRssi( BluetoothGatt gatt, final int rssi, int status )
        {
            if( status == BluetoothGatt.GATT_SUCCESS )
                raise( listener -> listener.tioPeripheralDidUpdateRSSI( TIOPeripheral.this, rssi ) );
        }
    };

    //
    // Listener
    //

    private interface ListenerCall
    {
        void call( TIOPeripheralCallback listener );
    }

    /**
     * Calls the listener on the main thread; the listener set at that time is used.
     */
    private void raise( final ListenerCall call )
    {
        _mainHandler.post( new Runnable()
        {
            @Override
            public void run()
            {
                TIOPeripheralCallback listener = _listener;
                if( listener != null )
                    call.call( listener );
            }
        } );
    }

    private class GattWrite
    {
        private final BluetoothGattCharacteristic _characteristic;
        private final BluetoothGattDescriptor _descriptor;
        private final byte[] _value;

        GattWrite( BluetoothGattCharacteristic characteristic, BluetoothGattDescriptor descriptor, byte[] value )
        {
            _characteristic = characteristic;
            _descriptor = descriptor;
            _value = value;
        }

        boolean start()
        {
            if( _descriptor != null )
            {
                _descriptor.setValue( _value );
                return _gatt.writeDescriptor( _descriptor );
            }

            _characteristic.setValue( _value );
            return _gatt.writeCharacteristic( _characteristic );
        }
    }
}
