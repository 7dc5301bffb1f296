/*
 * Callbacks a scanner sends to its owner about the scan lifecycle, decoded text, support call
 * requests and dismissal.
 */
package com.belbetia.belbetia_app.ui.barrier.interfaces;

public interface OnScanListener {
    void onScanStarted();
    void onRestartScan();
    void onScanStopped();
    void onResult(String result);
    void onSupportCallRequest();
    void onDismiss();
}
