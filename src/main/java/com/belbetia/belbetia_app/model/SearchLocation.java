package com.belbetia.belbetia_app.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belbetia.google_api.model.Address;
import com.belbetia.google_api.model.AddressResult;
import com.belbetia.google_api.model.Prediction;

public class SearchLocation {
  private String    name;
  private String    completeAddress;
  private String    addressLine1;
  private String    addressLine2;
  private ResultType type;
  private ZoomLevel  zoomLevel;
  private LatLng     latLng            = null;
  private String    query             = null;
  private Address   address           = null;
  private String    selectedAddress   = null;
  private String    searchedAddress   = null;
  private LatLngBounds bounds          = null;

  public enum ResultType {
    GEOCODE, ESTABLISHMENT, CONTACT
  }

  public enum ZoomLevel {
    CONTINENT, COUNTRY, CITY, CITY_AREA, STREET
  }

  public SearchLocation(String name, String completeAddress, ResultType type, ZoomLevel zoomLevel) {
    this.name = name;
    this.type = type;
    this.zoomLevel = zoomLevel;
    // The name replaces the address only when the address is an empty string and the name is
    // non-empty; a null or non-empty address is kept. Example: name "Rue X, Lyon" with "" gives
    // completeAddress "Rue X, Lyon".
    this.completeAddress = (completeAddress == null || !completeAddress.isEmpty())
                           || name == null || name.isEmpty() ? completeAddress : name;
    // Must run after completeAddress is final, because both lines are derived from it.
    setupAddressLines();
  }

  public SearchLocation(Prediction prediction) {
    // Passes an empty address so the description becomes completeAddress through the fallback
    // above; the zoom level is left null.
    this(prediction.getDescription(), "", prediction.isGeocode() ? ResultType.GEOCODE : ResultType.ESTABLISHMENT, null);
    this.query = prediction.getQuery();
    this.bounds = prediction.getLatLngBounds();
    // Center of the prediction's bounds; stays null when the prediction has no bounds.
    this.latLng = bounds != null ? bounds.getCenter() : null;
  }

  public SearchLocation updateAddress(AddressResult addressResult) {
    completeAddress = addressResult.formatted_address;
    // Re-derives both lines so they match the new formatted address.
    setupAddressLines();
    return this;
  }

  public SearchLocation updateAddress(Address address) {
    this.address = address;
    return this;
  }

  public String getName() {
    return name;
  }

  public String getCompleteAddress() {
    return completeAddress != null ? completeAddress : getAddressLine1();
  }

  public String getAddressLine1() {
    return (addressLine1 != null && !addressLine1.isEmpty())
      ? addressLine1
      : (completeAddress != null && !completeAddress.isEmpty())
        ? completeAddress
        : getName() != null ? getName() : "";
  }

  public String getAddressLine2() {
    return addressLine2 != null ? addressLine2 : null;
  }

  public ResultType getType() {
    return type;
  }

  public SearchLocation setQuery(String query) {
    this.query = query;
    return this;
  }

  public boolean isSearchResult() {
    // Only locations that carry a query, set by the Prediction constructor or by setQuery, count
    // as search results.
    return getQuery() != null;
  }

  public String getQuery() {
    return query;
  }

  public SearchLocation setLatLng(LatLng latLng) {
    this.latLng = latLng;
    return this;
  }

  public LatLng getLatLng() {
    return latLng;
  }

  public ZoomLevel getZoomLevel() {
    return zoomLevel;
  }

  public Geolocation getLocation() {
    return latLng != null ? Geolocation.from(latLng) : null;
  }

  public ZoomLevel getZoomLevelFromPrecicion(Prediction prediction) {
    // Checks run from broadest to narrowest, so the first matching level wins and anything
    // unmatched maps to STREET; the result is returned, not stored in zoomLevel.
    return prediction.isContinentLevel() ? ZoomLevel.CONTINENT :
           prediction.isCountryLevel() ? ZoomLevel.COUNTRY :
           prediction.isCityLevel() ? ZoomLevel.CITY :
           prediction.isCityAreaLevel() ? ZoomLevel.CITY_AREA : ZoomLevel.STREET;
  }

  public LatLngBounds getBounds() {
    return bounds;
  }

  public SearchLocation setBounds(LatLngBounds bounds) {
    this.bounds = bounds;
    return this;
  }

  public String getSelectedAddress() {
    return selectedAddress;
  }

  public SearchLocation setSelectedAddress(String selectedAddress) {
    this.selectedAddress = selectedAddress;
    return this;
  }

  public String getSearchedAddress() {
    return searchedAddress;
  }

  public SearchLocation setSearchedAddress(String searchedAddress) {
    this.searchedAddress = searchedAddress;
    return this;
  }

  private void setupAddressLines() {
    // A null address gives no parts and falls through to the last branch.
    String[] parts = completeAddress != null ? completeAddress.split(",") : new String[0];

    if (parts.length > 2) {
      addressLine1 = "";
      addressLine2 = "";

      for (int i = 0; i < parts.length; i++) {
        String part = parts[i].trim();

        if (i < 2) {
          addressLine1 += (addressLine1.isEmpty() ? "" : ", ") + part;
        } else {
          addressLine2 += (addressLine2.isEmpty() ? "" : ", ") + part;
        }
      }
    } else if (parts.length == 2) {
      // Exactly two parts go one per line, trimmed.
      addressLine1 = parts[0].trim();
      addressLine2 = parts[1].trim();
    } else {
      addressLine1 = completeAddress;
      addressLine2 = null;
    }
  }
}
