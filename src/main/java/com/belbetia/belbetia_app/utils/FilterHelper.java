package com.belbetia.belbetia_app.utils;

import java.util.HashSet;

/**
 * Holds the price filter selection that FilterLocationByPriceView edits and FiltersFragment saves.
 */
public class FilterHelper {

    public static HashSet<String> savedOptions = new HashSet<>();

    public static HashSet<String> getFilterList() {
        return savedOptions == null ? new HashSet<String>() : savedOptions;
    }
}
