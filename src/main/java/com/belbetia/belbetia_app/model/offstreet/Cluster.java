/*
 * Describes a map cluster of parking locations, with a grouping type (country, city or postcode),
 * a count, a centre point, two bounding corners and a list of nested clusters. As a ClusterItem it
 * is placed on the map at its centre. getClusterGroup builds a parent label from the type and
 * location names. The fields are parcelled in a fixed order, and the nested clusters are written
 * and read through the same Parcelable form, so a whole tree of clusters travels in one parcel.
 */
package com.belbetia.belbetia_app.model.offstreet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.ClusterItem;
import com.belbetia.belbetia_app.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class Cluster extends BaseModel implements Parcelable, ClusterItem {
    private String id;
    private String title;
    private String type;
    private String city;
    private String country;
    private int count;
    // center
    private Double center_latitude = 0.0;
    private Double center_longitude = 0.0;

    // sw - corresponds to the bottom left corner
    private Double sw_latitude = 0.0;
    private Double sw_longitude = 0.0;

    // ne - corresponds to the top right corner
    private Double ne_latitude = 0.0;
    private Double ne_longitude = 0.0;

    /**
     * Starts out empty so that hasIncludes, getIncludes and writeToParcel have a list to work on
     * even when there are no nested clusters.
     */
    private List<Cluster> includes = new ArrayList<>();

    private static final String TYPE_COUNTRY = "country";
    private static final String TYPE_CITY = "city";
    private static final String TYPE_POSTCODE = "postcode";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order here must match, field for field, the read order in the parcel
        // constructor.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeInt(count);
        dest.writeDouble(center_latitude);
        dest.writeDouble(center_longitude);
        dest.writeDouble(sw_latitude);
        dest.writeDouble(sw_longitude);
        dest.writeDouble(ne_latitude);
        dest.writeDouble(ne_longitude);
        // writeList stores each nested Cluster through its own writeToParcel, so child clusters
        // and their children are written recursively.
        dest.writeList(includes);
    }

    public Cluster(final Parcel in) {
        id = in.readString();
        title = in.readString();
        type = in.readString();
        city = in.readString();
        country = in.readString();
        count = in.readInt();
        center_latitude = in.readDouble();
        center_longitude = in.readDouble();
        sw_latitude = in.readDouble();
        sw_longitude = in.readDouble();
        ne_latitude = in.readDouble();
        ne_longitude = in.readDouble();
        // Adds the entries to the existing includes list, using this class's loader so that each
        // nested entry can be rebuilt as a Cluster.
        in.readList(includes, getClass().getClassLoader());
    }

    public static final Creator<Cluster> CREATOR = new Creator<Cluster>() {
        @Override
        public Cluster createFromParcel(final Parcel in) {
            return new Cluster(in);
        }

        @Override
        public Cluster[] newArray(final int size) {
            return new Cluster[size];
        }
    };

    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public LatLng getCenter() {
        return new LatLng(center_latitude, center_longitude);
    }

    public LatLng getSouthWest() {
        return new LatLng(sw_latitude, sw_longitude);
    }

    public LatLng getNorthEast() {
        return new LatLng(ne_latitude, ne_longitude);
    }

    /**
     * The southwest and northeast corners come from the sw and ne fields, which hold the bottom
     * left and top right corners.
     */
    public LatLngBounds getBoundingBox() {
        return new LatLngBounds(getSouthWest(), getNorthEast());
    }

    public boolean hasIncludes() {
        return includes != null && !includes.isEmpty();
    }

    public List<Cluster> getIncludes() {
        return includes;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    /**
     * Chooses the label by type: a postcode gives "country, city", for example "UK, London", a
     * city gives just the country, and country or any other type gives null.
     */
    public String getClusterGroup() {
        String group;

        switch (type) {
            case TYPE_POSTCODE:
                group = String.format("%s, %s", getCountry(), getCity());
                break;

            case TYPE_CITY:
                group = getCountry();
                break;

            case TYPE_COUNTRY:
            default:
                group = null;
                break;
        }

        return group;
    }

    /**
     * The clustering library uses this position to place the item, so the cluster marker appears
     * at its centre point.
     */
    @Override
    public LatLng getPosition() {
        return getCenter();
    }

    @Override
    public String getSnippet() {
        return null;
    }

    public static Creator<Cluster> getCreator() {
        return CREATOR;
    }
}
