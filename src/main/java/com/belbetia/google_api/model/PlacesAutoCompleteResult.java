/*
 * Autocomplete response holding the list of predictions parsed from JSON.
 */
package com.belbetia.google_api.model;

import java.util.List;

public class PlacesAutoCompleteResult {

    public List<Prediction> predictions;
}
