/*
 * One geocoding result; getAddress builds a fresh Address from components and formatted address
 * each call.
 */
package com.belbetia.google_api.model;

import java.util.List;

public class AddressResult {

    public List<AddressComponent> address_components;
    public String formatted_address;
    public GeometryResult geometry;

    public Address getAddress() {
        return new Address(address_components, formatted_address);
    }
}
