package com.belbetia.google_api.model;

import java.util.List;

/**
 * Snake_case field names must match the JSON keys for Gson to fill them.
 */
public class DirectionRoute {

    public BoundsResult bounds;
    public String copyrights;
    public List<DirectionLeg> legs;
    public DirectionOverviewPolyLine overview_polyline;
    public String summary;

}
