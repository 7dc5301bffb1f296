package com.belbetia.belbetia_app.model;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Country names and their codes, kept in the order they were added (the order the list shows).
 */
public class Countries {
    /**
     * Keyed by the shown name, valued by the code, e.g. "Germany" -> "DE".
     */
    private Map<String, String> countries = new LinkedHashMap<>();

    public Countries() {
    }

    public void addCountry(String code, String name) {
        countries.put(name, code);
    }

    public Collection<String> getCountries() {
        return countries.keySet();
    }

    /**
     * Returns null for a name that was never added.
     */
    public String getCountryAbbr(String name) {
        return countries.get(name);
    }
}
