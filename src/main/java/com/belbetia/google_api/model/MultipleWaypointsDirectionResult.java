/*
 * Routes and status of a directions response, with routes held as a List.
 */
package com.belbetia.google_api.model;

import java.util.List;

public class MultipleWaypointsDirectionResult {

    public List<DirectionRoute> routes;
    public String status;
}
