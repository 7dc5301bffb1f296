/*
 * Empty class with no fields or methods; it carries no data.
 */
package com.belbetia.google_api.model;

public class PlaceDetails {
}
