/*
 * Holds the signed-in user's session in memory and mirrors it to the SharedPreferences provided by
 * SystemService. The constructor restores the profile fields and the JSON-encoded phone and
 * vehicle lists. setUserData replaces the profile from a User and commits it, and removeUserData
 * and logOut wipe it. Login state is just a non-null token. The chosen default phone and vehicle
 * are stored under keys that embed the token, restored by number or licence plate, and picked
 * automatically when exactly one entry exists and nothing stored matches. All writes share one
 * editor, so queued puts become durable only at the next commit.
 */
package com.belbetia.belbetia_app.utils;

import android.content.SharedPreferences;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.model.Endpoints;
import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.model.user.User;
import com.belbetia.belbetia_app.model.user.Vehicle;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.system.SystemService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class UserManager extends Base {
    public static final int HTTP_UNAUTHORIZED_CODE = 401;

    private static final String KEY_GENDER = "key_gender";
    private static final String KEY_CODE = "key_code";
    private static final String KEY_FIRSTNAME = "key_firstname";
    private static final String KEY_LASTNAME = "key_lastname";
    /**
     * Credit is persisted as an int under this key.
     */
    private static final String KEY_CREDIT = "key_credit_int";
    private static final String KEY_TOKEN = "key_token";
    private static final String KEY_EMAIL = "key_email";
    private static final String KEY_CURRENCY = "key_currency";
    private static final String KEY_COUNTRY = "key_country";
    private static final String KEY_PHONES = "key_phones";
    private static final String KEY_CARS = "key_cars";
    private static final String KEY_GCM_REGISTRATION_ID = "registration id";
    private static final String KEY_TERMS_URL = "terms url";
    private static final String KEY_IMPRINT_URL = "imprint url";
    private static final String KEY_FAQ_URL = "faq url";
    private static final String KEY_PRIVACY_URL = "privacy url";
    private static final String KEY_DEVICE_ID = "device_id";
    /**
     * Format strings whose %s is filled with the token, so each session keeps its own defaults;
     * token "abc" gives "key_default_car_abc".
     */
    private static final String KEY_DEFAULT_CAR = "key_default_car_%s";
    private static final String KEY_DEFAULT_PHONE = "key_default_phone_%s";
    private static final String KEY_POST_PAYMENT = "post_payment";
    private static final String KEY_NOTIFICATION_TOPIC = "notification_topic";

    /**
     * Non-null means logged in, and it is also embedded in the default phone and vehicle keys.
     */
    private String token;
    private Endpoints endpoints;
    private String email;
    private String gender;
    private String firstname;
    private String lastname;
    private Integer credit;
    private String country;
    private String currency;
    private String code;
    //EndPoints
    private String termsUrl;
    private String imprintUrl;
    private String faqUrl;
    private String privacyUrl;
    // GCM Data
    private String gcmRegistrationId;
    // Device id
    private String deviceId;

    private boolean postPaymentEnabled;

    private String notificationTopic;

    /**
     * Returned only while still contained in the matching list, so replacing the list hides a
     * default that is no longer present.
     */
    private Vehicle defaultVehicle;
    private Phone defaultPhone;

    private List<Phone> phones;
    private List<Vehicle> vehicles;
    private User user;

    /**
     * Both come from SystemService, and every persisting method writes through this one editor.
     */
    private SharedPreferences userSettings;
    private SharedPreferences.Editor editor;

    /**
     * Restores the stored profile. Missing keys leave fields null, credit 0 and post-payment
     * false.
     */
    public UserManager() {
        userSettings = SystemService.getInstance().getPreferences();
        editor = SystemService.getInstance().getPreferencesEditor();

        gender = userSettings.getString(KEY_GENDER, null);
        firstname = userSettings.getString(KEY_FIRSTNAME, null);
        lastname = userSettings.getString(KEY_LASTNAME, null);
        credit = userSettings.getInt(KEY_CREDIT, 0);
        token = userSettings.getString(KEY_TOKEN, null);
        email = userSettings.getString(KEY_EMAIL, null);
        country = userSettings.getString(KEY_COUNTRY, null);
        currency = userSettings.getString(KEY_CURRENCY, null);
        gcmRegistrationId = userSettings.getString(KEY_GCM_REGISTRATION_ID, null);
        code = userSettings.getString(KEY_CODE, null);
        deviceId = userSettings.getString(KEY_DEVICE_ID, null);
        postPaymentEnabled = userSettings.getBoolean(KEY_POST_PAYMENT, false);
        notificationTopic = userSettings.getString(KEY_NOTIFICATION_TOPIC, null);

        // The lists must exist before loading, because getModelListFromStorage appends into the
        // given list and skips a null one.
        resetLists();

        //Vehicles
        getModelListFromStorage(KEY_CARS, Vehicle.class, vehicles);
        //Phones
        getModelListFromStorage(KEY_PHONES, Phone.class, phones);

        // Runs after the token and lists are loaded, since the default keys embed the token and
        // the lookup searches the lists.
        setupDefaultVehicle();
        setupDefaultPhone();

    }

    /**
     * Replaces the profile fields from user and commits them in one go; a null user changes
     * nothing. Credit is unboxed for putInt, so a User whose credit is null throws here.
     */
    public UserManager setUserData(User user) {
        if (user == null) return this;

        this.gender = user.getGender();
        this.code = user.getCode();
        this.firstname = user.getFirstname();
        this.lastname = user.getLastname();
        this.credit = user.getCredit();
        this.token = user.getToken();
        this.email = user.getEmail();
        this.country = user.getCountry();
        this.currency = user.getCurrency();
        this.phones = user.getPhoneNumbers();
        this.vehicles = user.getCars();
        this.deviceId = user.getDeviceId();
        this.postPaymentEnabled = user.isPostPaymentEnabled();
        this.notificationTopic = user.getNotificationTopic();

        this.editor.putString(KEY_GENDER, this.gender);
        this.editor.putString(KEY_CODE, this.code);
        this.editor.putString(KEY_FIRSTNAME, this.firstname);
        this.editor.putString(KEY_LASTNAME, this.lastname);
        this.editor.putInt(KEY_CREDIT, this.credit);
        this.editor.putString(KEY_TOKEN, this.token);
        this.editor.putString(KEY_EMAIL, this.email);
        this.editor.putString(KEY_COUNTRY, this.country);
        this.editor.putString(KEY_CURRENCY, this.currency);
        this.editor.putString(KEY_DEVICE_ID, deviceId);
        this.editor.putBoolean(KEY_POST_PAYMENT, postPaymentEnabled);
        this.editor.putString(KEY_NOTIFICATION_TOPIC, notificationTopic);
        // These only queue puts on the shared editor, and the commit below makes them durable. A
        // null or empty list writes nothing, so the JSON previously stored under that key stays.
        setModelListToStorage(vehicles, KEY_CARS);
        setModelListToStorage(phones, KEY_PHONES);
        this.editor.commit();

        // Defaults are resolved after the fields change, so the new token selects the key and the
        // new lists are searched.
        setupDefaultVehicle();
        setupDefaultPhone();

        // Logs only whether a token is present, never its value.
        log("token set: %s", token != null);
        return this;
    }

    /**
     * Builds a fresh User from the current fields. getVehicles and getPhones return null for empty
     * lists, so an empty list comes back as null.
     */
    public User getUserByData() {
        User user = new User();
        user.setCars(getVehicles())
                .setPhoneNumbers(getPhones())
                .setCurrency(getCurrency())
                .setCountry(getCountry())
                .setEmail(getEmail())
                .setToken(getToken())
                .setCredit(getCredit())
                .setLastname(getLastname())
                .setFirstname(getFirstname())
                .setGender(getGender())
                .setCode(getCode())
                .setDeviceId(getDeviceId())
                .setPostPaymentEnabled(isPostPaymentEnabled())
                .setNotificationTopic(getNotificationTopic());
        return user;
    }

    public UserManager setEndpoints(Endpoints endpoints) {
        return setEndpoints(endpoints, true);
    }

    /**
     * Copies the four URLs out of endpoints, which must not be null. With saveToSharedPreferences
     * false, they live only in memory.
     */
    public UserManager setEndpoints(Endpoints endpoints, boolean saveToSharedPreferences) {
        this.endpoints = endpoints;

        imprintUrl = endpoints.getImprintUrl();
        termsUrl = endpoints.getTermsUrl();
        privacyUrl = endpoints.getPrivacyUrl();
        faqUrl = endpoints.getFaqUrl();

        if (saveToSharedPreferences) {
            editor.putString(KEY_IMPRINT_URL, imprintUrl);
            editor.putString(KEY_TERMS_URL, termsUrl);
            editor.putString(KEY_PRIVACY_URL, privacyUrl);
            editor.putString(KEY_FAQ_URL, faqUrl);
            editor.commit();
        }

        return this;
    }

    /**
     * Commits immediately through setField, unlike setNotificationTopic.
     */
    public UserManager setGcmRegistrationId(String gcmRegistrationId) {
        this.gcmRegistrationId = gcmRegistrationId;
        setField(KEY_GCM_REGISTRATION_ID, this.gcmRegistrationId);
        return this;
    }

    public Endpoints getEndpoints() {
        return endpoints;
    }

    public String getGender() {
        return gender;
    }

    public String getCode() {
        return code;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public Integer getCredit() {
        return credit;
    }

    /**
     * Converts the stored integer credit through PaymentHelper.getExponentValue.
     */
    public BigDecimal getCreditDecimal() {
        return PaymentHelper.getExponentValue(getCredit());
    }

    /**
     * True only for a strictly positive converted credit; zero gives false.
     */
    public boolean hasCredits() {
        return getCreditDecimal().compareTo(BigDecimal.ZERO) > 0;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isPostPaymentEnabled() {
        return postPaymentEnabled;
    }

    public String getNotificationTopic() {
        return notificationTopic;
    }

    /**
     * Changes only the in-memory value; nothing is written to preferences here.
     */
    public UserManager setNotificationTopic(String notificationTopic) {
        this.notificationTopic = notificationTopic;
        return this;
    }

    public boolean hasPhones() {
        return phones != null && !phones.isEmpty();
    }

    /**
     * An empty list is reported as null, so callers test for null rather than isEmpty.
     */
    public List<Phone> getPhones() {
        return hasPhones() ? phones : null;
    }

    public UserManager setPhones(List<Phone> phoneNumbers) {
        this.phones = phoneNumbers;
        return this;
    }

    /**
     * Appends to the live list without persisting; phones must be non-null at this point.
     */
    public UserManager addPhone(Phone phone) {
        phones.add(phone);
        return this;
    }

    /**
     * Case-insensitive match on the number, and the first match wins. Null input or an empty list
     * gives null.
     */
    public Phone getPhoneByNumber(String phoneNumber) {
        if (phoneNumber == null || getPhones() == null)
            return null;

        for (Phone phone : getPhones())
            if (phone.getPhoneNumber().equalsIgnoreCase(phoneNumber)) return phone;
        return null;
    }

    public boolean hasDefaultPhone() {
        return getDefaultPhone() != null;
    }

    public boolean isDefaultPhone(Phone phone) {
        // Compares by id, so a different Phone object with the same id counts as the default.
        return hasDefaultPhone() && getDefaultPhone().getId() == phone.getId();
    }


    public Phone getDefaultPhone() {
        return (defaultPhone != null && hasPhones() && getPhones().contains(defaultPhone)) ? defaultPhone : null;
    }

    /**
     * A phone not in the current list clears the default. Persisting happens only while logged in,
     * because the key embeds the token. The number is stored, or an existing key is removed when
     * the default was cleared.
     */
    public UserManager setDefaultPhone(Phone phone) {
        if (phone != null && hasPhones() && getPhones().contains(phone))
            defaultPhone = phone;
        else
            defaultPhone = null;

        if (isLoggedIn()) {
            if (defaultPhone != null) {
                editor.putString(getDefaultPhoneKey(), phone.getPhoneNumber());
            } else if (userSettings.contains(getDefaultPhoneKey())) {
                editor.remove(getDefaultPhoneKey());
            }
            editor.commit();
        }
        return this;
    }

    public boolean hasVehicles() {
        return vehicles != null && !vehicles.isEmpty();
    }

    public List<Vehicle> getVehicles() {
        return hasVehicles() ? vehicles : null;
    }

    public UserManager setVehicles(List<Vehicle> cars) {
        this.vehicles = cars;
        return this;
    }

    /**
     * Case-insensitive plate match over the vehicles; the first match wins, and null input or an
     * empty list gives null.
     */
    public Vehicle getVehicleByLicensePlate(String licensePlate) {
        if (licensePlate == null || getVehicles() == null)
            return null;

        for (Vehicle vehicle : vehicles)
            if (vehicle.getLicensePlate().equalsIgnoreCase(licensePlate)) return vehicle;
        return null;
    }

    public boolean hasDefaultVehicle() {
        return getDefaultVehicle() != null;
    }

    public boolean isDefaultVehicle(Vehicle vehicle) {
        return hasDefaultVehicle() && getDefaultVehicle().getId() == vehicle.getId();
    }

    public Vehicle getDefaultVehicle() {
        return (defaultVehicle != null && hasVehicles() && getVehicles().contains(defaultVehicle)) ? defaultVehicle : null;
    }

    /**
     * Uses the same acceptance rule as setDefaultPhone, but persistence follows the argument. Any
     * non-null vehicle has its plate stored, and null removes the key. The stored plate is
     * resolved again by setupDefaultVehicle on the next load.
     */
    public UserManager setDefaultVehicle(Vehicle vehicle) {
        if (vehicle != null && hasVehicles() && getVehicles().contains(vehicle))
            defaultVehicle = vehicle;
        else
            defaultVehicle = null;

        if (isLoggedIn()) {
            if (vehicle != null) {
                editor.putString(getDefaultVehicleKey(), vehicle.getLicensePlate());
            } else if (userSettings.contains(getDefaultVehicleKey())) {
                editor.remove(getDefaultVehicleKey());
            }
            editor.commit();
        }
        return this;
    }

    public String getImprintUrl() {
        return imprintUrl;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getFaqUrl() {
        return faqUrl;
    }

    public String getGcmRegistrationId() {
        return gcmRegistrationId;
    }

    /**
     * Clears memory and the stored profile keys, then commits. Credit becomes 0 rather than null,
     * and the lists become fresh empty lists, so addPhone still has a target afterwards.
     */
    public UserManager removeUserData() {
        gender = null;
        firstname = null;
        lastname = null;
        credit = 0;
        token = null;
        this.email = null;
        this.country = null;
        this.currency = null;
        imprintUrl = null;
        termsUrl = null;
        faqUrl = null;
        gcmRegistrationId = null;
        endpoints = null;
        code = null;
        deviceId = null;
        postPaymentEnabled = false;
        notificationTopic = null;

        defaultVehicle = null;
        defaultPhone = null;

        resetLists();

        this.editor.remove(KEY_GENDER);
        this.editor.remove(KEY_CODE);
        this.editor.remove(KEY_FIRSTNAME);
        this.editor.remove(KEY_LASTNAME);
        this.editor.remove(KEY_CREDIT);
        this.editor.remove(KEY_TOKEN);
        this.editor.remove(KEY_EMAIL);
        this.editor.remove(KEY_COUNTRY);
        this.editor.remove(KEY_CURRENCY);
        this.editor.remove(KEY_PHONES);
        this.editor.remove(KEY_CARS);
        this.editor.remove(KEY_IMPRINT_URL);
        this.editor.remove(KEY_TERMS_URL);
        this.editor.remove(KEY_GCM_REGISTRATION_ID);
        this.editor.remove(KEY_DEVICE_ID);
        this.editor.remove(KEY_POST_PAYMENT);
        this.editor.remove(KEY_NOTIFICATION_TOPIC);
        this.editor.commit();

        return this;
    }

    /**
     * Login state rests solely on the token being non-null.
     */
    @Override
    public boolean isLoggedIn() {
        return (token != null);
    }

    /**
     * True until a registration id has been set or restored.
     */
    public boolean gcmNeedsRegistration() {
        return (gcmRegistrationId == null);
    }


    public UserManager logOutFromFaceBook() {
        LoginManager.getInstance().logOut();
        return this;
    }

    /**
     * Wipes local data first, then ends the Facebook SDK session.
     */
    public UserManager logOut() {
        removeUserData();
        logOutFromFaceBook();
        return this;
    }


    /**
     * With no token, String.format writes "null", giving "key_default_car_null".
     */
    private String getDefaultVehicleKey() {
        return String.format(KEY_DEFAULT_CAR, getToken());
    }

    private String getDefaultPhoneKey() {
        return String.format(KEY_DEFAULT_PHONE, getToken());
    }

    /**
     * Looks up the stored number among the phones. If none matches and exactly one phone exists,
     * that phone becomes the default and is persisted when logged in. Any failure is logged and
     * the default cleared.
     */
    private void setupDefaultPhone() {
        try {
            defaultPhone = getPhoneByNumber(userSettings.getString(getDefaultPhoneKey(), null));
            if (defaultPhone == null && hasPhones() && getPhones().size() == 1) {
                setDefaultPhone(getPhones().get(0));
            }
        } catch (Exception e) {
            log(e);
            setDefaultPhone(null);
        }
    }

    /**
     * Vehicle counterpart of setupDefaultPhone, with the same single-entry rule and the same
     * fallback on failure.
     */
    private void setupDefaultVehicle() {
        try {
            defaultVehicle = getVehicleByLicensePlate(userSettings.getString(getDefaultVehicleKey(), null));
            if (defaultVehicle == null && hasVehicles() && getVehicles().size() == 1) {
                setDefaultVehicle(getVehicles().get(0));
            }
        } catch (Exception e) {
            log(e);
            setDefaultVehicle(null);
        }
    }

    /**
     * Serialises the list as a JSON array with the app's Gson and queues it on the editor without
     * committing, so the caller must commit. Errors are logged and nothing is queued.
     */
    private void setModelListToStorage(List<?> modelList, String key) {
        if (modelList == null || modelList.size() == 0) return;
        try {
            Gson gson = AppHelper.getGson();
            String jsonVehicle = gson.toJson(modelList);
            editor.putString(key, jsonVehicle);
        } catch (Exception e) {
            Log.e("Error while setting models to user storage: " + e.getMessage());
        }
    }

    /**
     * Parses the stored JSON array and appends each element, converted to clazz, to list. Missing
     * data or a null list leaves list untouched. On a parse failure, elements added before the
     * error stay in list.
     */
    private void getModelListFromStorage(String key, Class<?> clazz, List list) {
        Gson gson = AppHelper.getGson();
        String jsonVehicles = userSettings.getString(key, null);
        if (jsonVehicles == null || list == null) return;

        try {
            JsonArray vehiclesToParse = new JsonParser().parse(jsonVehicles).getAsJsonArray();
            for (int i = 0; i < vehiclesToParse.size(); i++) {
                list.add(AppHelper.convertInstanceOfObject(gson.fromJson(vehiclesToParse.get(i), clazz), clazz));
            }
        } catch (Exception e) {
            Log.e("Error while getting models to user storage: " + e.getMessage());
        }
    }

    /**
     * Reads one JSON object under key as clazz. A missing key gives null, while Gson parse errors
     * propagate to the caller.
     */
    private <T> T getModelFromStorage(String key, Class<T> clazz) {
        String jsonModelString = userSettings.getString(key, null);
        if (jsonModelString == null) return null;
        Gson gson = AppHelper.getGson();
        return gson.fromJson(jsonModelString, clazz);
    }

    /**
     * Writes and commits a single string at once.
     */
    private void setField(String key, String value) {
        editor.putString(key, value).commit();
    }

    /**
     * Fresh mutable lists, so appends from storage and from addPhone always have a target.
     */
    private void resetLists() {
        this.phones = new ArrayList<>();
        this.vehicles = new ArrayList<>();
    }
}
