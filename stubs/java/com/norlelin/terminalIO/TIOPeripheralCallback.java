// Stand-in for com.norlelin.terminalIO.TIOPeripheralCallback of the TerminalIO BLE UART SDK (which
// no registry serves): the ten callbacks BarrierBluetoothService implements.
package com.norlelin.terminalIO;

/**
 * Interface implemented by objects that need to be informed about connection and UART events of a
 * TIOPeripheral. TIOPeripheral calls it on the main thread.
 */
public interface TIOPeripheralCallback {

    public void tioPeripheralDidConnect(TIOPeripheral peripheral);

    public void tioPeripheralDidFailToConnect(TIOPeripheral peripheral, String errorMsg);

    public void tioPeripheralDidDisconnect(TIOPeripheral peripheral, String errorMsg);

    public void tioPeripheralDidReceiveUARTData(TIOPeripheral peripheral, byte[] data);

    public void tioPeripheralDidWriteNumberOfUARTBytes(TIOPeripheral peripheral, int num);

    public void tioPeripheralUARTWriteBufferEmpty(TIOPeripheral peripheral);

    public void tioPeripheralDidUpdateAdvertisement(TIOPeripheral peripheral);

    public void tioPeripheralDidUpdateLocalUARTCreditsCount(TIOPeripheral peripheral, int credits);

    public void tioPeripheralDidUpdateRemoteUARTCreditsCount(TIOPeripheral peripheral, int credits);

    public void tioPeripheralDidUpdateRSSI(TIOPeripheral peripheral, int RSSI);
}
