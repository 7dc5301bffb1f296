/*
 * Models one address component as parsed from JSON and maps its first type string to an integer
 * constant that Address switches on. short_name, long_name and types are public fields filled by
 * name from the response. getType compares types.get(0) case-insensitively against 29 known type
 * strings and caches the matching constant in the private type field, so later calls skip the
 * comparison chain. A null or empty types list, or an unknown first string, gives null, which
 * Address treats as a component to skip.
 */
package com.belbetia.google_api.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class AddressComponent {

    public String short_name;
    public String long_name;
    public List<String> types;
    /**
     * Cache for getType; null until a first type string has matched. It is never reset afterwards,
     * so later edits to types are not reflected.
     */
    private Integer type = null;

    /**
     * Constants 0 to 28, one per recognised type string; Address uses them as switch case labels,
     * so each value must stay distinct.
     */
    public static final int street_address = 0;
    public static final int route = 1;
    public static final int intersection = 2;
    public static final int political = 3;
    public static final int country = 4;
    public static final int administrative_area_level_1 = 5;
    public static final int administrative_area_level_2 = 6;
    public static final int administrative_area_level_3 = 7;
    public static final int administrative_area_level_4 = 8;
    public static final int administrative_area_level_5 = 9;
    public static final int colloquial_area = 10;
    public static final int locality = 11;
    public static final int sublocality = 12;
    public static final int sublocality_level_1 = 13;
    public static final int sublocality_level_2 = 14;
    public static final int sublocality_level_3 = 15;
    public static final int sublocality_level_4 = 16;
    public static final int sublocality_level_5 = 17;
    public static final int neighborhood = 18;
    public static final int premise = 19;
    public static final int subpremise = 20;
    public static final int postal_code = 21;
    public static final int natural_feature = 22;
    public static final int airport = 23;
    public static final int park = 24;
    public static final int post_box = 25;
    public static final int street_number = 26;
    public static final int floor = 27;
    public static final int room = 28;

    /**
     * SOURCE retention means the compiler discards this empty annotation; it only tags getType in
     * the source and has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {

    }

    @Type
    public Integer getType() {
        // Only the first entry of types is consulted. Example: types ["LOCALITY", "political"]
        // matches locality case-insensitively and caches 11; political is never looked at.
        if (type == null && types != null && !types.isEmpty()) {
            // This local shadows the field, which is why the branches below assign through
            // this.type.
            String type = types.get(0);
            if (type.equalsIgnoreCase("street_address")) {
                this.type = street_address;
            } else if (type.equalsIgnoreCase("route")) {
                this.type = route;
            } else if (type.equalsIgnoreCase("intersection")) {
                this.type = intersection;
            } else if (type.equalsIgnoreCase("political")) {
                this.type = political;
            } else if (type.equalsIgnoreCase("country")) {
                this.type = country;
            } else if (type.equalsIgnoreCase("administrative_area_level_1")) {
                this.type = administrative_area_level_1;
            } else if (type.equalsIgnoreCase("administrative_area_level_2")) {
                this.type = administrative_area_level_2;
            } else if (type.equalsIgnoreCase("administrative_area_level_3")) {
                this.type = administrative_area_level_3;
            } else if (type.equalsIgnoreCase("administrative_area_level_4")) {
                this.type = administrative_area_level_4;
            } else if (type.equalsIgnoreCase("administrative_area_level_5")) {
                this.type = administrative_area_level_5;
            } else if (type.equalsIgnoreCase("colloquial_area")) {
                this.type = colloquial_area;
            } else if (type.equalsIgnoreCase("locality")) {
                this.type = locality;
            } else if (type.equalsIgnoreCase("sublocality")) {
                this.type = sublocality;
            } else if (type.equalsIgnoreCase("sublocality_level_1")) {
                this.type = sublocality_level_1;
            } else if (type.equalsIgnoreCase("sublocality_level_2")) {
                this.type = sublocality_level_2;
            } else if (type.equalsIgnoreCase("sublocality_level_3")) {
                this.type = sublocality_level_3;
            } else if (type.equalsIgnoreCase("sublocality_level_4")) {
                this.type = sublocality_level_4;
            } else if (type.equalsIgnoreCase("sublocality_level_5")) {
                this.type = sublocality_level_5;
            } else if (type.equalsIgnoreCase("neighborhood")) {
                this.type = neighborhood;
            } else if (type.equalsIgnoreCase("premise")) {
                this.type = premise;
            } else if (type.equalsIgnoreCase("subpremise")) {
                this.type = subpremise;
            } else if (type.equalsIgnoreCase("postal_code")) {
                this.type = postal_code;
            } else if (type.equalsIgnoreCase("natural_feature")) {
                this.type = natural_feature;
            } else if (type.equalsIgnoreCase("airport")) {
                this.type = airport;
            } else if (type.equalsIgnoreCase("park")) {
                this.type = park;
            } else if (type.equalsIgnoreCase("post_box")) {
                this.type = post_box;
            } else if (type.equalsIgnoreCase("street_number")) {
                this.type = street_number;
            } else if (type.equalsIgnoreCase("floor")) {
                this.type = floor;
            } else if (type.equalsIgnoreCase("room")) {
                this.type = room;
            }
        }
        // When the first string matched nothing, the field stays null and the whole chain runs
        // again on the next call.
        return type;
    }
}
