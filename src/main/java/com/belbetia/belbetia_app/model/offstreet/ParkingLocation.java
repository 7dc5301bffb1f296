/*
 * Models a parking site that carries an address, coordinates, availability, parking space groups
 * and gates, and it also serves as a map cluster item and as a Parcelable. Several values are
 * worked out on first request and then cached in fields: the Geolocation built from the
 * coordinates, and the barrier and door lists split out of the gates. Group lookups write this
 * location's id into any group whose location id is missing, so groups found here can be traced
 * back to their location. The Parcel constructor and writeToParcel have to list the fields in the
 * same order, and two locations are equal, with the same hash, when their ids match.
 */
package com.belbetia.belbetia_app.model.offstreet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.BaseModel;
import com.belbetia.belbetia_app.model.Geolocation;
import com.belbetia.belbetia_service.geo.GeolocationService;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class ParkingLocation extends BaseModel implements ClusterItem, Parcelable {

    private String id;
    private String street;
    private String street_number;
    private String postcode;
    private String city;
    private String country;
    private String address_slug;

    /**
     * Built lazily by getGeolocation from latitude and longitude, and not written to the Parcel.
     */
    private Geolocation geoLocation;

    private Double latitude = 0.0;
    private Double longitude = 0.0;

    private boolean bookable;
    private boolean has_live_details;

    private Availability availability;

    /**
     * barriers and doors are derived from gates on first request; only gates is written to the
     * Parcel, and the two derived lists are rebuilt from it after unparceling.
     */
    private List<Group> parking_space_groups;
    private List<Gate> gates;
    private List<Gate> barriers;
    private List<Gate> doors;

    private DateTime startDateTime;
    private DateTime endDateTime;

    /**
     * Holds a distance set through updateDistance; while it is null, getDistance works out a
     * straight-line distance on each call.
     */
    private Float distanceToCurrentLocation;

    /**
     * Reads the fields in the same order that writeToParcel writes them, and any change to one of
     * the two has to be mirrored in the other.
     */
    private ParkingLocation(Parcel in) {
        id = in.readString();
        street = in.readString();
        street_number = in.readString();
        postcode = in.readString();
        city = in.readString();
        country = in.readString();
        address_slug = in.readString();

        latitude = in.readDouble();
        longitude = in.readDouble();

        // writeValue stored these flags as boxed Booleans, and the cast unboxes them; a null class
        // loader is enough for a built-in value type.
        bookable = (boolean) in.readValue(null);
        has_live_details = (boolean) in.readValue(null);

        availability = in.readParcelable(Availability.class.getClassLoader());

        // writeToParcel always writes an array, empty if the list was null, so after unparceling
        // both lists are non-null, even if empty.
        Object[] temp = in.readArray(Group.class.getClassLoader());
        parking_space_groups = new ArrayList<>();
        for (Object tmp_obj : temp) {
            parking_space_groups.add((Group) tmp_obj);
        }

        temp = in.readArray(Gate.class.getClassLoader());
        gates = new ArrayList<>(temp.length);
        for (Object tmp_obj : temp) {
            gates.add((Gate) tmp_obj);
        }

        // writeToParcel writes an empty string for a missing date, so parsing that string fails
        // and the caught exception leaves the field null.
        String startTimeValue = in.readString();
        if (startTimeValue != null) {
            try {
                startDateTime = DateTime.parse(startTimeValue);
            } catch (Exception ignored) {
            }
        }
        String endTimeValue = in.readString();
        if (endTimeValue != null) {
            try {
                endDateTime = DateTime.parse(endTimeValue);
            } catch (Exception ignored) {
            }
        }
    }

    public static Creator<ParkingLocation> getCreator() {
        return CREATOR;
    }

    @Override
    public String getTitle() {
        return getId();
    }

    @Override
    public String getSnippet() {
        return null;
    }

    /**
     * Getters
     */

    public String getId() {
        return id;
    }

    public LatLng getCoordinates() {
        return new LatLng(latitude, longitude);
    }

    public Geolocation getGeolocation() {
        if (geoLocation == null) {
            geoLocation = Geolocation.from(latitude, longitude);
        }
        return geoLocation;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return street_number;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Example: street "Main" and number "5" give "Main 5", and a null number gives just the
     * street; getAddressLine2 joins postcode and city the same way.
     */
    public String getAddressLine1() {
        if (getStreetNumber() != null) {
            return getStreet() + " " + getStreetNumber();
        }
        return getStreet();
    }

    public String getAddressLine2() {
        if (getPostcode() != null) {
            return getPostcode() + " " + getCity();
        }
        return getCity();
    }

    public String getAddressSlug() {
        return address_slug;
    }

    /**
     * The empty list created here is stored in the field, so anything added to the returned list
     * stays on this location.
     */
    public List<Group> getGroups() {
        if (parking_space_groups == null) {
            parking_space_groups = new ArrayList<>();
        }
        return parking_space_groups;
    }

    public boolean hasGroups() {
        return !getGroups().isEmpty();
    }

    /**
     * The id comparison ignores case. The matched group gets this location's id if it has none, so
     * later calls to its getLocationId return a value.
     */
    public Group getGroup(String groupId) {
        Group result = null;
        if (hasGroups()) {
            for (Group group : getGroups()) {
                if (group.getId().equalsIgnoreCase(groupId)) {
                    result = group;
                    break;
                }
            }
            if (result != null) {
                if (result.getLocationId() == null) {
                    result.setLocationId(getId());
                }
                return result;
            }
        }
        return null;
    }

    public boolean hasGroup(String groupId) {
        return getGroup(groupId) != null;
    }

    /**
     * When the location is unavailable, returns the first group; otherwise returns the first group
     * that reports itself available. Returns null when there are no groups.
     */
    public Group getFirstGroup() {
        Group group = null;
        if (hasGroups()) {
            if (!isAvailable()) {
                group = getGroups().get(0);
                if (group.getLocationId() == null) {
                    group.setLocationId(getId());
                }
            } else {
                group = getFirstAvailableGroup();
            }
        }
        return group;
    }

    /**
     * Stops at the first available group; if none is available, the loop ends on the last group
     * and returns it. Each group it passes gets the location id.
     */
    private Group getFirstAvailableGroup() {
        Group group = null;
        for (Group tmpGroup : getGroups()) {
            group = tmpGroup;
            if (group.getLocationId() == null) {
                group.setLocationId(getId());
            }
            if (group.isAvailable()) {
                break;
            }
        }
        return group;
    }

    /**
     * Falls back to the normal-parking icon when there is no group to ask.
     */
    public int getTypeImageFontId() {
        Group group = getFirstGroup();
        return group == null ? R.string.icons_types_normalparking : group.getTypeImageFontId();
    }

    public String getFullAddress() {
        return getAddressLine1() + ", " + getAddressLine2() + ", " + getCountry();
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public boolean isAvailable() {
        return availability != null && availability.isAvailable();
    }

    public boolean hasLiveDetails() {
        return has_live_details;
    }

    public ParkingLocation setStartDateTime(DateTime startDateTime) {
        this.startDateTime = startDateTime;
        return this;
    }

    public DateTime getStartDateTime() {
        return startDateTime;
    }

    public ParkingLocation setEndDateTime(DateTime endDateTime) {
        this.endDateTime = endDateTime;
        return this;
    }

    public DateTime getEndDateTime() {
        return endDateTime;
    }

    public boolean isPotentiallyAvailable() {
        return availability != null && availability.isPotentiallyAvailable();
    }

    public boolean isAvailabilityRequested() {
        return availability != null && availability.isRequested();
    }

    public Availability getAvailability() {
        return availability;
    }

    public boolean isBookable() {
        return bookable;
    }

    /**
     * Stores the distance from the given user location to this site, so later getDistance calls
     * return it rather than computing a new one.
     */
    public ParkingLocation updateDistance(Geolocation userLocation) {
        return updateDistance(userLocation.distanceTo(getGeolocation()));
    }

    public ParkingLocation updateDistance(float distance) {
        this.distanceToCurrentLocation = distance;
        return this;
    }

    /**
     * Returns the stored distance if one was set. Otherwise it works out a straight-line distance
     * to the current device location without caching it, and returns −1 when either position is
     * unavailable.
     */
    public float getDistance() {
        if (distanceToCurrentLocation == null) {

            // location data are not available
            if (this.getGeolocation() == null || GeolocationService.getInstance().getCurrentGeolocation() == null) {
                return -1f;
            }

            // direct line distance from the user
            return this.getGeolocation().distanceTo(GeolocationService.getInstance().getCurrentGeolocation());
        }
        return distanceToCurrentLocation;
    }

    public boolean hasBarrier() {
        return (getBarriers() != null && !getBarriers().isEmpty());
    }

    /**
     * Every gate whose type is not TYPE_DOOR counts as a barrier, and getDoors takes the rest, so
     * the two lists divide gates between them. The list is built once and cached, and it stays
     * null while gates is null.
     */
    public List<Gate> getBarriers() {
        if (barriers == null && gates != null) {

            barriers = new ArrayList<>();

            for (Gate gate : gates) {
                if (!gate.getGateType().equals(Gate.TYPE_DOOR)) {
                    barriers.add(gate);
                }
            }
        }
        return barriers;
    }

    public boolean hasDoor() {
        return (getDoors() != null && !getDoors().isEmpty());
    }

    public List<Gate> getDoors() {
        if (doors == null && gates != null) {

            doors = new ArrayList<>();

            for (Gate gate : gates) {
                if (gate.getGateType().equals(Gate.TYPE_DOOR)) {
                    doors.add(gate);
                }
            }
        }
        return doors;
    }

    /**
     * The gate strings are joined with no separator between them, with the whole list wrapped in
     * brackets on their own lines.
     */
    public String gatesToString() {
        String gatesString = "GATES: ";
        gatesString += "[\n";
        for (Gate gate : gates) {
            gatesString += gate.toString();
        }
        gatesString += "\n]";
        return gatesString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(street);
        dest.writeString(street_number);
        dest.writeString(postcode);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(address_slug);

        dest.writeDouble(latitude);
        dest.writeDouble(longitude);

        dest.writeValue(bookable);
        dest.writeValue(has_live_details);

        dest.writeParcelable(availability, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

        // Null lists are written as empty arrays, so the constructor's loops always have an array
        // to go through.
        dest.writeArray(parking_space_groups != null ? parking_space_groups.toArray() : new ArrayList<>().toArray());
        dest.writeArray(gates != null ? gates.toArray() : new ArrayList<>().toArray());

        // A null date is written as an empty string rather than null; reading it back yields a
        // null date again, because parsing fails.
        dest.writeString(startDateTime != null ? startDateTime.toString() : "");
        dest.writeString(endDateTime != null ? endDateTime.toString() : "");
    }

    /**
     * Equality and hashing both depend only on the id, so locations with the same id behave as one
     * element in a HashSet or as a HashMap key.
     */
    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return (o != null && o instanceof ParkingLocation && getId().equals(((ParkingLocation) o).getId()));
    }

    @Override
    public String toString() {
        return getTitle();
    }

    /**
     * The map clustering library places this item using its latitude and longitude.
     */
    @Override
    public LatLng getPosition() {
        return getCoordinates();
    }

    public static final Creator<ParkingLocation> CREATOR = new Creator<ParkingLocation>() {
        @Override
        public ParkingLocation createFromParcel(Parcel in) {
            return new ParkingLocation(in);
        }

        @Override
        public ParkingLocation[] newArray(int size) {
            return new ParkingLocation[size];
        }
    };
}
