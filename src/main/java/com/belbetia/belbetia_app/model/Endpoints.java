/*
 * Holds the API endpoint URLs as plain strings, each exposed through its own getter, plus a static
 * helper that appends a country query parameter. No constructor or setter assigns the private
 * fields, so any values must be written from outside the class, for example by reflection. A URL
 * missing from that data comes back as null.
 */
package com.belbetia.belbetia_app.model;

/**
 * Endpoint URLs of the API.
 */
public class Endpoints {
    private String faq_url;
    private String terms_url;
    private String imprint_url;
    private String privacy_policy_url;
    private String version_url;

    private String login_url;

    private String booking_url;
    private String booking_violation_url;
    private String booking_prolonging_url;
    private String user_url;
    private String user_booking_url;

    private String user_charge_credit_url;
    private String user_car_url;
    private String user_favorite_url;

    private String sesam_url;
    private String coupon_url;
    private String devices_url;
    private String locations_url;
    private String messages_url;
    private String password_url;
    private String phone_numbers_url;
    private String settings_url;
    private String urls_url;
    private String violation_url;
    private String withdrawal_url;

    /**
     * Plain string formatting: "faq" and "DE" give "faq?country=DE", and null arguments come out
     * as "null". The result is only a well-formed query when aUrl has no query yet, because
     * aCountry is inserted as is, without encoding.
     */
    public static String urlWithCountryParam(String aUrl, String aCountry) {
        return String.format("%s?country=%s", aUrl, aCountry);
    }

    public String getFaqUrl() {
        return faq_url;
    }

    public String getTermsUrl() {
        return terms_url;
    }

    public String getImprintUrl() {
        return imprint_url;
    }

    /**
     * Backed by privacy_policy_url, even though the getter name leaves out "policy".
     */
    public String getPrivacyUrl() {
        return privacy_policy_url;
    }

    public String getVersionUrl() {
        return version_url;
    }

    public String getLoginUrl() {
        return login_url;
    }

    public String getBookingUrl() {
        return booking_url;
    }

    public String getBookingViolationUrl() {
        return booking_violation_url;
    }

    public String getBookingProlongingUrl() {
        return booking_prolonging_url;
    }

    public String getUserUrl() {
        return user_url;
    }

    public String getUserBookingUrl() {
        return user_booking_url;
    }

    public String getUserChargeCreditUrl() {
        return user_charge_credit_url;
    }

    public String getUserCarUrl() {
        return user_car_url;
    }

    public String getUserFavoriteUrl() {
        return user_favorite_url;
    }

    public String getSesamUrl() {
        return sesam_url;
    }

    public String getCouponUrl() {
        return coupon_url;
    }

    public String getDevicesUrl() {
        return devices_url;
    }

    public String getLocationsUrl() {
        return locations_url;
    }

    public String getMessagesUrl() {
        return messages_url;
    }

    public String getPasswordUrl() {
        return password_url;
    }

    public String getPhoneNumbersUrl() {
        return phone_numbers_url;
    }

    public String getSettingsUrl() {
        return settings_url;
    }

    public String getUrlsUrl() {
        return urls_url;
    }

    public String getViolationUrl() {
        return violation_url;
    }

    public String getWithdrawalUrl() {
        return withdrawal_url;
    }
}
