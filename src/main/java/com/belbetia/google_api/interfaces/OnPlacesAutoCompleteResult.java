/*
 * Callback receiving the query text and the place predictions found for it.
 */
package com.belbetia.google_api.interfaces;

import com.belbetia.google_api.model.Prediction;

import java.util.List;

public interface OnPlacesAutoCompleteResult {

    public void onResult(String query, List<Prediction> predictions);

}
