// Stand-in for com.norlelin.terminalIO.TIOAdvertisement of the TerminalIO BLE UART SDK (which no
// registry serves). Only the members TIOManager18/21 and TIOPeripheral use: the local name and the
// manufacturer specific data a TIO peripheral advertises.
package com.norlelin.terminalIO;

import java.util.Arrays;

public class TIOAdvertisement
{
    private String _localName;
    private byte[] _manufacturerSpecificData;

    private TIOAdvertisement( String localName, byte[] manufacturerSpecificData )
    {
        _localName = localName;
        _manufacturerSpecificData = manufacturerSpecificData != null ? manufacturerSpecificData.clone() : null;
    }

    /**
     * @return the advertisement, or null when the scan record carries no local name (a TIO
     *         peripheral always advertises its name)
     */
    public static TIOAdvertisement createFromScanRecord( String localName, byte[] manufacturerSpecificData )
    {
        if( localName == null )
            return null;

        return new TIOAdvertisement( localName, manufacturerSpecificData );
    }

    public String getLocalName()
    {
        return _localName;
    }

    @Override
    public boolean equals( Object other )
    {
        if( !( other instanceof TIOAdvertisement ) )
            return false;

        TIOAdvertisement advertisement = (TIOAdvertisement)other;
        return _localName.equals( advertisement._localName )
                && Arrays.equals( _manufacturerSpecificData, advertisement._manufacturerSpecificData );
    }

    @Override
    public int hashCode()
    {
        return _localName.hashCode() * 31 + Arrays.hashCode( _manufacturerSpecificData );
    }

    @Override
    public String toString()
    {
        StringBuilder data = new StringBuilder();
        if( _manufacturerSpecificData != null )
        {
            for( byte b : _manufacturerSpecificData )
                data.append( String.format( "%02X", b ) );
        }
        return "localName = " + _localName + "; manufacturerSpecificData = " + data;
    }
}
