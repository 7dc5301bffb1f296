// Stand-in for com.norlelin.terminalIO.TIO of the TerminalIO BLE UART SDK (which no registry
// serves): the UUIDs of the TerminalIO UART service (protocol values) that TIOManager18/21 and
// TIOPeripheral use.
package com.norlelin.terminalIO;

import java.util.UUID;

public class TIO
{
    /** TerminalIO service, advertised as the 16-bit UUID 0xFEFB. */
    public static final UUID SERVICE_UUID = UUID.fromString( "0000FEFB-0000-1000-8000-00805F9B34FB" );

    /** UART data to the peripheral: the central writes it. */
    public static final UUID UART_RX_UUID = UUID.fromString( "00000001-0000-1000-8000-008025000000" );

    /** UART data from the peripheral: notified to the central. */
    public static final UUID UART_TX_UUID = UUID.fromString( "00000002-0000-1000-8000-008025000000" );

    /** Credits the central grants the peripheral for UART_TX packets: the central writes them (1 byte). */
    public static final UUID UART_RX_CREDITS_UUID = UUID.fromString( "00000003-0000-1000-8000-008025000000" );

    /** Credits the peripheral grants the central for UART_RX packets: notified/indicated to the central (1 byte). */
    public static final UUID UART_TX_CREDITS_UUID = UUID.fromString( "00000004-0000-1000-8000-008025000000" );

    /** Client Characteristic Configuration descriptor that switches notifications/indications on. */
    public static final UUID CLIENT_CONFIGURATION_UUID = UUID.fromString( "00002902-0000-1000-8000-00805F9B34FB" );
}
