package com.norlelin.terminalIO;

/**
 * Interface implemented by objects (such as Activities) that need to be informed about device discovery events from TIOManager
 */
public interface TIOManagerCallback {

    /**
     * Callback addressing new devices
     *
     * @param peripheral the newly discovered peripheral
     */
    public void tioManagerDidDiscoverPeripheral(TIOPeripheral peripheral);


    /**
     * Callback addressing known device updates
     *
     * @param peripheral the updated peripheral
     */
    public void tioManagerDidUpdatePeripheral(TIOPeripheral peripheral);
}
