/*
 * Holds two lists side by side, clusters and ParkingLocation entries. Getters return an empty list
 * in place of null, setters copy into the existing lists, and the utility methods count across
 * both lists. Parceling writes clusters before locations, and the Parcel constructor reads them
 * back in that order.
 */
package com.belbetia.belbetia_app.model.offstreet;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetia.belbetia_app.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains list of clusters and list of {@link ParkingLocation}.
 */
public class LocationsAndClusters extends BaseModel implements Parcelable {

    
    /**
     * Both lists start empty so the setters and add methods can change them without null checks.
     */
    private List<ParkingLocation> locations = new ArrayList<>();
    
    private List<Cluster> clusters = new ArrayList<>();


    // ------------------------------------------------------------------------
    // Init
    // ------------------------------------------------------------------------

    public LocationsAndClusters() { }


    // ------------------------------------------------------------------------
    // Getters / Setters
    // ------------------------------------------------------------------------

    public List<Cluster> getParkingSpaceClusters() {
        // Returns the field itself, so changes a caller makes to it change this object; the empty
        // list built for a null field is not stored.
        return clusters == null ? new ArrayList<>() : clusters;
    }

    public void setParkingSpaceClusters(List<Cluster> clusters) {
        // Copies the elements rather than keeping the caller's list; a null argument makes addAll
        // throw.
        this.clusters.clear();
        this.clusters.addAll(clusters);
    }

    public void addParkingSpaceCluster(Cluster cluster) {
        clusters.add(cluster);
    }

    public List<ParkingLocation> getParkingLocations() {
        return locations == null ? new ArrayList<>() : locations;
    }

    public void setParkingLocations(List<ParkingLocation> locations) {
        this.locations.clear();
        this.locations.addAll(locations);
    }

    public void addParkingSpaceLocation(ParkingLocation location) {
        locations.add(location);
    }


    // ------------------------------------------------------------------------
    // Utils
    // ------------------------------------------------------------------------

    public boolean hasParkingSpaceLocations()  {
        return locations != null && !locations.isEmpty();
    }

    public boolean hasParkingSpaceClusters() {
        return clusters != null && !clusters.isEmpty();
    }

    public boolean isEmpty() {
        // True only when both lists are missing or empty.
        return !hasParkingSpaceClusters() && !hasParkingSpaceLocations();
    }

    public int size() {
        // Counts entries across both lists, treating a null list as zero, e.g. 3 locations and 2
        // clusters give 5.
        int size = 0;
        size += locations == null ? 0 : locations.size();
        size +=  clusters == null ? 0 : clusters.size();

        return size;
    }


    // ------------------------------------------------------------------------
    // Parcelable
    // ------------------------------------------------------------------------

    public LocationsAndClusters(Parcel in) {
        // Clusters come first, matching writeToParcel, and each element is cast back to its type;
        // a null array here would fail the loop.
        Object[] clusterIn = in.readArray(Cluster.class.getClassLoader());
        clusters = new ArrayList<>();
        for (Object obj: clusterIn) {
            clusters.add((Cluster) obj);
        }

        Object[] spaceIn = in.readArray(ParkingLocation.class.getClassLoader());
        locations = new ArrayList<>();
        for (Object obj: spaceIn) {
            locations.add((ParkingLocation) obj);
        }

    }

    public static final Creator<LocationsAndClusters> CREATOR = new Creator<LocationsAndClusters>() {
        @Override
        public LocationsAndClusters createFromParcel(Parcel in) {
            return new LocationsAndClusters(in);
        }

        @Override
        public LocationsAndClusters[] newArray(int size) {
            return new LocationsAndClusters[size];
        }
    };

    public static Creator<LocationsAndClusters> getCreator() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes clusters before locations, the order the Parcel constructor reads them in.
        dest.writeArray(clusters.toArray());
        dest.writeArray(locations.toArray());
    }

}
