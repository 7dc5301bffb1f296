/*
 * Directions response: the routes found plus the returned status string.
 */
package com.belbetia.google_api.model;

import java.util.ArrayList;

public class DirectionResult {

    public ArrayList<DirectionRoute> routes;
    public String status;
}
