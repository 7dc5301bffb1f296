/*
 * Callback that receives each newly delivered Geolocation.
 */
package com.belbetia.belbetia_service.interfaces;

import com.belbetia.belbetia_app.model.Geolocation;

public interface OnNewLocationListener {
    void onNewLocationReceived(Geolocation geolocation);
}
