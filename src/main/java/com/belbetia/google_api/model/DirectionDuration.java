/*
 * Duration as a numeric value plus display text, parsed from JSON.
 */
package com.belbetia.google_api.model;

public class DirectionDuration {

    public Number value;
    public String text;

}
