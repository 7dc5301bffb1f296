// Stand-in for com.norlelin.shared.STTrace, the trace helper of the TerminalIO BLE UART SDK (which no
// registry serves). Only the members the app and the TerminalIO classes call; writes to
// android.util.Log while logging is enabled.
package com.norlelin.shared;

import android.util.Log;

public class STTrace
{
    private static final String TAG = "TIO";

    private static boolean _loggingEnabled = true;

    public static void setLoggingEnabled( boolean enabled )
    {
        _loggingEnabled = enabled;
    }

    public static void method( String name )
    {
        if( _loggingEnabled )
            Log.d( TAG, name + "()" );
    }

    public static void method( String name, String parameters )
    {
        if( _loggingEnabled )
            Log.d( TAG, name + "(" + parameters + ")" );
    }

    public static void line( String message )
    {
        if( _loggingEnabled )
            Log.d( TAG, message );
    }

    public static void error( String message )
    {
        if( _loggingEnabled )
            Log.e( TAG, message );
    }

    public static void exception( Exception ex )
    {
        if( _loggingEnabled )
            Log.e( TAG, "exception", ex );
    }
}
