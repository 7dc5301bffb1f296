/*
 * Reports the outcome of loading one parking location: the ParkingLocation, or an ApiError.
 */
package com.belbetia.belbetia_service.interfaces;

import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;

public interface OnSingleParkingLocationCallback {
    void onSuccess(ParkingLocation location);

    void onError(ApiError error);
}
