// Stand-in for com.norlelin.shared.AndroidBLEScanRecord of the TerminalIO BLE UART SDK (which no
// registry serves). Only the members TIOManager18/21 call: parses the advertising data of a scan
// (AD structures: length, type, data) for the service UUIDs, the local name and the manufacturer
// specific data.
package com.norlelin.shared;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class AndroidBLEScanRecord
{
    // AD types (Bluetooth Core Specification Supplement)
    private static final int AD_INCOMPLETE_16BIT_UUIDS = 0x02;
    private static final int AD_COMPLETE_16BIT_UUIDS = 0x03;
    private static final int AD_INCOMPLETE_32BIT_UUIDS = 0x04;
    private static final int AD_COMPLETE_32BIT_UUIDS = 0x05;
    private static final int AD_INCOMPLETE_128BIT_UUIDS = 0x06;
    private static final int AD_COMPLETE_128BIT_UUIDS = 0x07;
    private static final int AD_SHORTENED_LOCAL_NAME = 0x08;
    private static final int AD_COMPLETE_LOCAL_NAME = 0x09;
    private static final int AD_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    // 16- and 32-bit UUIDs are short forms of 0000xxxx-0000-1000-8000-00805F9B34FB
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;
    private static final long BASE_UUID_MSB = 0x0000000000001000L;

    private List<UUID> _serviceUuids = new ArrayList<UUID>();
    private String _localName;
    private byte[] _manufacturerSpecificData;

    private AndroidBLEScanRecord()
    {
    }

    /**
     * Parses the raw advertising (and scan response) data; parsing stops at a zero length or at a
     * structure running past the end of the data.
     */
    public static AndroidBLEScanRecord createFromRecordData( byte[] data )
    {
        AndroidBLEScanRecord record = new AndroidBLEScanRecord();
        if( data == null )
            return record;

        int index = 0;
        while( index < data.length )
        {
            int length = data[index] & 0xFF;
            if( length == 0 || index + 1 + length > data.length )
                break;

            int type = data[index + 1] & 0xFF;
            byte[] value = Arrays.copyOfRange( data, index + 2, index + 1 + length );

            switch( type )
            {
                case AD_INCOMPLETE_16BIT_UUIDS:
                case AD_COMPLETE_16BIT_UUIDS:
                    record.addShortUuids( value, 2 );
                    break;
                case AD_INCOMPLETE_32BIT_UUIDS:
                case AD_COMPLETE_32BIT_UUIDS:
                    record.addShortUuids( value, 4 );
                    break;
                case AD_INCOMPLETE_128BIT_UUIDS:
                case AD_COMPLETE_128BIT_UUIDS:
                    record.add128BitUuids( value );
                    break;
                case AD_SHORTENED_LOCAL_NAME:
                    if( record._localName == null )
                        record._localName = new String( value, Charset.forName( "UTF-8" ) );
                    break;
                case AD_COMPLETE_LOCAL_NAME:
                    record._localName = new String( value, Charset.forName( "UTF-8" ) );
                    break;
                case AD_MANUFACTURER_SPECIFIC_DATA:
                    // company identifier (2 bytes, little endian) followed by the data
                    if( record._manufacturerSpecificData == null )
                        record._manufacturerSpecificData = value;
                    break;
                default:
                    break;
            }

            index += 1 + length;
        }

        return record;
    }

    public boolean containsServiceUuid( UUID uuid )
    {
        return _serviceUuids.contains( uuid );
    }

    public String getLocalName()
    {
        return _localName;
    }

    public byte[] getManufacturerSpecificData()
    {
        return _manufacturerSpecificData;
    }

    private void addShortUuids( byte[] value, int size )
    {
        for( int i = 0; i + size <= value.length; i += size )
        {
            long shortUuid = 0;
            for( int j = size - 1; j >= 0; j-- )
                shortUuid = ( shortUuid << 8 ) | ( value[i + j] & 0xFF );
            _serviceUuids.add( new UUID( BASE_UUID_MSB | ( shortUuid << 32 ), BASE_UUID_LSB ) );
        }
    }

    private void add128BitUuids( byte[] value )
    {
        for( int i = 0; i + 16 <= value.length; i += 16 )
        {
            // little endian: the last byte is the most significant
            long msb = 0;
            long lsb = 0;
            for( int j = 15; j >= 8; j-- )
                msb = ( msb << 8 ) | ( value[i + j] & 0xFF );
            for( int j = 7; j >= 0; j-- )
                lsb = ( lsb << 8 ) | ( value[i + j] & 0xFF );
            _serviceUuids.add( new UUID( msb, lsb ) );
        }
    }
}
