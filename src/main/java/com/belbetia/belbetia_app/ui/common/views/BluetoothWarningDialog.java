/*
 * DialogFragment that shows a Bluetooth warning as an AlertDialog with a permissions title,
 * offering either to turn Bluetooth on or to switch to QR entry. newInstance stores the message
 * text and onCreateDialog builds the dialog from it. Each button reports to the listener attached
 * through attachOnScanQrCodeListener.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_service.ServiceFactory;
import com.belbetia.belbetia_service.barrier.BarrierService;

public class BluetoothWarningDialog extends DialogFragment {
    private OnScanQrCodeListener listener;

    public void attachOnScanQrCodeListener(OnScanQrCodeListener listener) {
        this.listener = listener;
    }

    public interface OnScanQrCodeListener {
        void onSwitchBluetoothOn();

        void onSwitchToQR();
    }

    /**
     * Static, so it is shared by all instances: the most recent newInstance call decides the text
     * of any dialog built afterwards.
     */
    private static String message;

    /**
     * The listener is not set here; it has to be attached separately after creation through
     * attachOnScanQrCodeListener.
     */
    static public BluetoothWarningDialog newInstance(String message, Activity activity) {
        BluetoothWarningDialog frag = new BluetoothWarningDialog();
        BluetoothWarningDialog.message = message;
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        BarrierService barrierService = (BarrierService) ServiceFactory.get(ServiceFactory.Service.BARRIER);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
               .setTitle(getResources().getString(R.string.permissions_title))
               .setPositiveButton(getResources().getString(R.string.activate_bluetooth), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // With no listener attached, either button only closes the dialog, since
                       // AlertDialog buttons dismiss it by default.
                       if (listener != null) {
                           listener.onSwitchBluetoothOn();
                       }
                   }
               })
               .setNegativeButton(getResources().getString(R.string.gate_qr), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       if (listener != null) {
                           listener.onSwitchToQR();
                       }
                   }
               });

        return builder.create();
    }
}
