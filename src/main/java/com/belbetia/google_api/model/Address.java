/*
 * Flattens a geocoding result's address components into one object with a named field per
 * component kind, plus the formatted address line. The list constructor asks each component for
 * its integer kind through AddressComponent.getType and copies that component's long name into the
 * matching field. The country component also supplies its short name as the country code. Fields
 * with no matching component stay null. The blank constructor and the chained setters, each
 * returning this, let the same object be built or adjusted by hand.
 */
package com.belbetia.google_api.model;

import java.util.List;

public class Address {

    /**
     * Each of these fields holds the long name of the last component of its kind, or null when
     * none was present.
     */
    private String streetAddress;
    private String route;
    private String intersection;
    private String political;

    private String country;
    /**
     * Taken from the country component's short_name, while every other field uses long_name.
     */
    private String countryCode;
    private String administrativeAreaLevel1;
    private String administrativeAreaLevel2;
    private String administrativeAreaLevel3;
    private String administrativeAreaLevel4;
    private String administrativeAreaLevel5;
    private String colloquialArea;
    private String locality;
    private String sublocality;
    private String sublocalityLevel1;
    private String sublocalityLevel2;
    private String sublocalityLevel3;
    private String sublocalityLevel4;
    private String sublocalityLevel5;
    private String neighborhood;
    private String premise;
    private String subpremise;
    private String postalCode;
    private String naturalFeature;
    private String airport;
    private String park;
    private String post_box;
    private String streetNumber;
    private String floor;
    private String room;
    /**
     * Stored as given to the constructor or setter; never derived from the components.
     */
    private String formattedAddress;

    /**
     * Leaves every field null, for building an address through the chained setters.
     */
    public Address() {
        // Blank Constructor
    }

    /**
     * The list must not be null, since it is iterated directly; an empty list leaves everything
     * but formattedAddress null. When two components map to the same kind, the later one in the
     * list wins because each case simply overwrites its field.
     */
    public Address(List<AddressComponent> addressComponents, String formattedAddress) {
        this.formattedAddress = formattedAddress;
        // For a component with types ["locality", "political"], getType looks only at the first
        // entry and returns locality, so only the locality field is set and the political entry is
        // ignored.
        for (AddressComponent addressResult : addressComponents) {
            // Components of an unmapped type are skipped
            if (addressResult.getType() == null)
                continue;
            // getType returns either null or one of the 29 constants 0 to 28, and each constant
            // has its own case here, so there is no default branch.
            switch (addressResult.getType()) {
                // Case labels are AddressComponent's static final int constants, which keeps them
                // compile-time constants; their values must stay distinct or this switch will not
                // compile.
                case AddressComponent.room:
                    room = addressResult.long_name;
                    break;
                case AddressComponent.floor:
                    floor = addressResult.long_name;
                    break;
                case AddressComponent.street_number:
                    streetNumber = addressResult.long_name;
                    break;
                case AddressComponent.post_box:
                    post_box = addressResult.long_name;
                    break;
                case AddressComponent.park:
                    park = addressResult.long_name;
                    break;
                case AddressComponent.airport:
                    airport = addressResult.long_name;
                    break;
                case AddressComponent.natural_feature:
                    naturalFeature = addressResult.long_name;
                    break;
                case AddressComponent.postal_code:
                    postalCode = addressResult.long_name;
                    break;
                case AddressComponent.subpremise:
                    subpremise = addressResult.long_name;
                    break;
                case AddressComponent.premise:
                    premise = addressResult.long_name;
                    break;
                case AddressComponent.neighborhood:
                    neighborhood = addressResult.long_name;
                    break;
                case AddressComponent.sublocality_level_5:
                    sublocalityLevel5 = addressResult.long_name;
                    break;
                case AddressComponent.sublocality_level_4:
                    sublocalityLevel4 = addressResult.long_name;
                    break;
                case AddressComponent.sublocality_level_3:
                    sublocalityLevel3 = addressResult.long_name;
                    break;
                case AddressComponent.sublocality_level_2:
                    sublocalityLevel2 = addressResult.long_name;
                    break;
                case AddressComponent.sublocality_level_1:
                    sublocalityLevel1 = addressResult.long_name;
                    break;
                case AddressComponent.sublocality:
                    sublocality = addressResult.long_name;
                    break;
                case AddressComponent.locality:
                    locality = addressResult.long_name;
                    break;
                case AddressComponent.colloquial_area:
                    colloquialArea = addressResult.long_name;
                    break;
                case AddressComponent.administrative_area_level_5:
                    administrativeAreaLevel5 = addressResult.long_name;
                    break;
                case AddressComponent.administrative_area_level_4:
                    administrativeAreaLevel4 = addressResult.long_name;
                    break;
                case AddressComponent.administrative_area_level_3:
                    administrativeAreaLevel3 = addressResult.long_name;
                    break;
                case AddressComponent.administrative_area_level_2:
                    administrativeAreaLevel2 = addressResult.long_name;
                    break;
                case AddressComponent.administrative_area_level_1:
                    administrativeAreaLevel1 = addressResult.long_name;
                    break;
                // The only case that reads two names: long_name goes to country and short_name to
                // countryCode, so both come from one component.
                case AddressComponent.country:
                    country = addressResult.long_name;
                    countryCode = addressResult.short_name;
                    break;
                // Only set when political is the first type of a component; a component listing
                // political second, as in the locality example above, never reaches this case.
                case AddressComponent.political:
                    political = addressResult.long_name;
                    break;
                case AddressComponent.intersection:
                    intersection = addressResult.long_name;
                    break;
                case AddressComponent.route:
                    route = addressResult.long_name;
                    break;
                case AddressComponent.street_address:
                    streetAddress = addressResult.long_name;
                    break;
            }
        }
    }

    /**
     * Returns the formatted address exactly as supplied, which may be null when the constructor or
     * setter received null.
     */
    public String getFormattedAddress() {
        return formattedAddress;
    }

    /**
     * Setters return this so calls can be chained, e.g. new
     * Address().setLocality(a).setCountry(b).
     */
    public Address setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
        return this;
    }

    /**
     * Getters return the stored long name, or null when no component of that kind was seen and no
     * setter was called.
     */
    public String getStreetAddress() {
        return streetAddress;
    }

    public String getRoute() {
        return route;
    }

    public String getIntersection() {
        return intersection;
    }

    public String getPolitical() {
        return political;
    }

    public String getCountry() {
        return country;
    }

    /**
     * The short name of the country component; setCountry does not touch it, so the two values can
     * drift apart.
     */
    public String getCountryCode() {
        return countryCode;
    }

    public String getAdministrativeAreaLevel1() {
        return administrativeAreaLevel1;
    }

    public String getAdministrativeAreaLevel2() {
        return administrativeAreaLevel2;
    }

    public String getAdministrativeAreaLevel3() {
        return administrativeAreaLevel3;
    }

    public String getAdministrativeAreaLevel4() {
        return administrativeAreaLevel4;
    }

    public String getAdministrativeAreaLevel5() {
        return administrativeAreaLevel5;
    }

    public String getColloquialArea() {
        return colloquialArea;
    }

    public String getLocality() {
        return locality;
    }

    public String getSublocality() {
        return sublocality;
    }

    public String getSublocalityLevel1() {
        return sublocalityLevel1;
    }

    public String getSublocalityLevel2() {
        return sublocalityLevel2;
    }

    public String getSublocalityLevel3() {
        return sublocalityLevel3;
    }

    public String getSublocalityLevel4() {
        return sublocalityLevel4;
    }

    public String getSublocalityLevel5() {
        return sublocalityLevel5;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getPremise() {
        return premise;
    }

    public String getSubpremise() {
        return subpremise;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getNaturalFeature() {
        return naturalFeature;
    }

    public String getAirport() {
        return airport;
    }

    public String getPark() {
        return park;
    }

    public String getPost_box() {
        return post_box;
    }

    /**
     * Held apart from route and streetAddress; nothing in this class joins them into one line.
     */
    public String getStreetNumber() {
        return streetNumber;
    }

    public String getFloor() {
        return floor;
    }

    public String getRoom() {
        return room;
    }

    /**
     * Setters overwrite one field only and check nothing; passing null clears the field.
     */
    public Address setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
        return this;
    }

    public Address setRoute(String route) {
        this.route = route;
        return this;
    }

    public Address setIntersection(String intersection) {
        this.intersection = intersection;
        return this;
    }

    public Address setPolitical(String political) {
        this.political = political;
        return this;
    }

    /**
     * Changes the country name only; countryCode keeps its previous value, so call setCountryCode
     * as well when both must agree.
     */
    public Address setCountry(String country) {
        this.country = country;
        return this;
    }

    /**
     * Independent of country; nothing here keeps the two in step.
     */
    public Address setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    public Address setAdministrativeAreaLevel1(String administrativeAreaLevel1) {
        this.administrativeAreaLevel1 = administrativeAreaLevel1;
        return this;
    }

    public Address setAdministrativeAreaLevel2(String administrativeAreaLevel2) {
        this.administrativeAreaLevel2 = administrativeAreaLevel2;
        return this;
    }

    public Address setAdministrativeAreaLevel3(String administrativeAreaLevel3) {
        this.administrativeAreaLevel3 = administrativeAreaLevel3;
        return this;
    }

    public Address setAdministrativeAreaLevel4(String administrativeAreaLevel4) {
        this.administrativeAreaLevel4 = administrativeAreaLevel4;
        return this;
    }

    public Address setAdministrativeAreaLevel5(String administrativeAreaLevel5) {
        this.administrativeAreaLevel5 = administrativeAreaLevel5;
        return this;
    }

    public Address setColloquialArea(String colloquialArea) {
        this.colloquialArea = colloquialArea;
        return this;
    }

    public Address setLocality(String locality) {
        this.locality = locality;
        return this;
    }

    public Address setSublocality(String sublocality) {
        this.sublocality = sublocality;
        return this;
    }

    public Address setSublocalityLevel1(String sublocalityLevel1) {
        this.sublocalityLevel1 = sublocalityLevel1;
        return this;
    }

    public Address setSublocalityLevel2(String sublocalityLevel2) {
        this.sublocalityLevel2 = sublocalityLevel2;
        return this;
    }

    public Address setSublocalityLevel3(String sublocalityLevel3) {
        this.sublocalityLevel3 = sublocalityLevel3;
        return this;
    }

    public Address setSublocalityLevel4(String sublocalityLevel4) {
        this.sublocalityLevel4 = sublocalityLevel4;
        return this;
    }

    public Address setSublocalityLevel5(String sublocalityLevel5) {
        this.sublocalityLevel5 = sublocalityLevel5;
        return this;
    }

    public Address setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
        return this;
    }

    public Address setPremise(String premise) {
        this.premise = premise;
        return this;
    }

    public Address setSubpremise(String subpremise) {
        this.subpremise = subpremise;
        return this;
    }

    public Address setPostalCode(String postalCode) {
        this.postalCode = postalCode;
        return this;
    }

    public Address setNaturalFeature(String naturalFeature) {
        this.naturalFeature = naturalFeature;
        return this;
    }

    public Address setAirport(String airport) {
        this.airport = airport;
        return this;
    }

    public Address setPark(String park) {
        this.park = park;
        return this;
    }

    public Address setPost_box(String post_box) {
        this.post_box = post_box;
        return this;
    }

    public Address setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
        return this;
    }

    public Address setFloor(String floor) {
        this.floor = floor;
        return this;
    }

    /**
     * Like every setter here it returns this, so it can end or continue a chain.
     */
    public Address setRoom(String room) {
        this.room = room;
        return this;
    }
}
