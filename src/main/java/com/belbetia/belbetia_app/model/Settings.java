/*
 * Gives untyped access to nested configuration sections (sesam, location, gps, offstreet booking,
 * features, provider) by chaining BaseModel.findByKey lookups. Each accessor first fetches a
 * section by its key, then looks up the caller's path inside it, and deeper accessors reuse the
 * shallower ones. Results come back as Object, so callers cast them, as getFeatureEnabled does for
 * the enabled flag. The public key constants name entries that callers pass as paths. A Parcelable
 * CREATOR builds instances through the private Parcel constructor.
 */
package com.belbetia.belbetia_app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetia.logger.Log;

public class Settings extends BaseModel implements Parcelable {
  private static final String GPS_KEY                                = "gps";
  private static final String SESAM_KEY                              = "sesam";
  private static final String LOCATION_KEY                           = "location";
  private static final String BOOKING_KEY                            = "offstreetBooking";
  private static final String FEATURES_KEY                           = "features";
  private static final String PROVIDER_KEY                           = "provider";
  public static final String SESAM_COMMUNICATION_TIMEOUT_KEY        = "communication_timeout";
  public static final String SESAM_CONNECTION_TRIALS_KEY            = "connection_trials";
  public static final String SESAM_CONNECTION_TIMEOUT_KEY           = "connection_timeout";
  public static final String BOOKABLE_RANGE_START_KEY               = "bookable_range_start";
  public static final String BOOKABLE_RANGE_END_KEY                 = "bookable_range_end";
  public static final String BOOKABLE_DURATION_MAX_KEY              = "booking_duration_max";
  public static final String BOOKABLE_DURATION_MIN_KEY              = "booking_duration_min";
  public static final String PROVIDER_LEGAL_KEY                      = "legal";
  public static final String PROVIDER_IMAGE_KEY                      = "image";
  public static final String PROVIDER_THUMBNAIL_KEY                 = "thumbnail";
  public static final String PROVIDER_HEADER_KEY                     = "header";
  public static final String PROVIDER_LEGAL_ACCEPT_KEY               = "accept";
  public static final String PROVIDER_LEGAL_SHOW_KEY                 = "accept";
  public static final String FEATURES_ENABLED_KEY                    = "enabled";
  public static final String BOOKING_NOTIFICATION_KEY                = "notification";
  public static final String BOOKING_ADDITIONAL_FIELDS               = "fields";
  public static final String BOOKING_NOTIFICATION_TIME_TO_LEAVE      = "time_to_leave";
  public static final String BOOKING_NOTIFICATION_EXPIRING           = "expiring";
  public static final String BOOKING_NOTIFICATION_NEAR_ENTRY         = "near_entry";
  public static final String BOOKING_NOTIFICATION_OVER               = "over";
  public static final String BOOKING_NOTIFICATION_NEAR_LOCATION      = "near_location";
  public static final String BOOKING_POST_PAYMENT_KEY                = "post_payment";

  /**
   * Section holders typed as Object; the accessors reach sections through findByKey by key, not
   * through these fields.
   */
  private Object sesam;
  private Object location;
  private Object gps;
  private Object booking;
  private Object provider;
  private Object features;

  public static Creator<Settings> getCreator() {
    return CREATOR;
  }

  public Object getSesamConfig(String path) {
    // Two-step lookup: the sesam section, then path within it. The location, gps, booking and
    // features accessors follow the same pattern.
    return findByKey(path, findByKey(SESAM_KEY, null));
  }

  public Object getLocationConfig(String path) {
    return findByKey(path, findByKey(LOCATION_KEY, null));
  }

  public Object getGpsConfig(String path) {
    return findByKey(path, findByKey(GPS_KEY, null));
  }

  public Object getBookingConfig(String path) {
    return findByKey(path, findByKey(BOOKING_KEY, null));
  }

  public Object getBookingNotificationConfig(String path) {
    // Three levels deep: the booking section, its notification entry, then path, as in
    // getBookingNotificationConfig(BOOKING_NOTIFICATION_EXPIRING).
    return findByKey(path, getBookingConfig(BOOKING_NOTIFICATION_KEY));
  }

  public Object getAdditionalFieldsConfig(String path) {
    return findByKey(path, getBookingConfig(BOOKING_ADDITIONAL_FIELDS));
  }

  public Object getAdditionalFieldEntry(String name, String path) {
    // Descends booking, then fields, then the named field, then path, so name selects one
    // additional field's settings.
    return findByKey(path, getAdditionalFieldsConfig(name));
  }

  public Object getFeaturesConfig(String path) {
    return findByKey(path, findByKey(FEATURES_KEY, null));
  }

  public boolean getFeatureEnabled(String key, boolean defaultValue) {
    Object feature = getFeaturesConfig(key);
    // Asks for the enabled entry only when the feature exists. A missing feature or flag yields
    // defaultValue, while a present value that is not a Boolean makes the cast throw.
    Object value = feature != null ? findByKey(FEATURES_ENABLED_KEY, feature) : null;
    return value != null ? (boolean)value : defaultValue;
  }

  public boolean getFeatureEnabled(String key) {
    // An absent feature counts as disabled.
    return getFeatureEnabled(key, false);
  }

  public Object getParkingProviderConfig() {
    return findByKey(PROVIDER_KEY, null);
  }

  public Object getParkingProviderConfig(String path) {
    return findByKey(path, getParkingProviderConfig());
  }

  public Object getParkingProviderEntry(String name, String path) {
    // Provider section, then the entry named name, then path.
    return findByKey(path, getParkingProviderConfig(name));
  }

  public Object getParkingProviderLegal(String name, String path) {
    Object provider = getParkingProviderConfig(name);
    // Descends provider, then name, then legal, then path; the null check stops at a missing
    // provider before asking for its legal entry.
    Object legal = provider != null ? findByKey(PROVIDER_LEGAL_KEY, provider) : null;
    return findByKey(path, legal);
  }

  /**
   * Used by Android to rebuild instances from a Parcel and to size arrays of them.
   */
  public static final Parcelable.Creator<Settings> CREATOR = new Parcelable.Creator<Settings>() {
    @Override
    public Settings createFromParcel(Parcel in) {
      return new Settings(in);
    }

    @Override
    public Settings[] newArray(int size) {
      return new Settings[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    Log.d(dest.toString());
  }

  private Settings(Parcel in) {
    Log.d(in.toString());
  }
}
