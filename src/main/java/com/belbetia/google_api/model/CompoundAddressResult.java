/*
 * Top-level geocoding response: a list of address results plus status.
 */
package com.belbetia.google_api.model;

import java.util.List;

public class CompoundAddressResult {

    public List<AddressResult> results;
    public String status;
}
