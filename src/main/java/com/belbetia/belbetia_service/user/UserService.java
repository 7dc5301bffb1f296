/*
 * Manages the signed-in user's account by sending Volley requests for login, registration, profile
 * updates, vehicles, phones, password reset, endpoints, coupons and invitation codes, then turning
 * each reply into a posted event. Most public methods build a UserEvent, attach a success listener
 * and onResponseError, and enqueue through addToRequestQueue, which first posts an
 * ApiRequestEvent. Replies funnel into handleResponse, which persists the user in UserManager,
 * caches it in the user field, posts the UserEvent, and continues login or register flows before
 * posting an ApiResponseSuccessEvent or ApiResponseErrorEvent. The user field and UserManager are
 * the shared state that every listener reads and writes.
 */
package com.belbetia.belbetia_service.user;

import android.content.res.AssetManager;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.EndpointsRequest;
import com.belbetia.belbetia_api.coupon.CouponErrorResponse;
import com.belbetia.belbetia_api.coupon.ValidateCouponRequest;
import com.belbetia.belbetia_api.login.FacebookLoginRequest;
import com.belbetia.belbetia_api.login.LoginRequest;
import com.belbetia.belbetia_api.login.ResetPasswordRequest;
import com.belbetia.belbetia_api.user.CreateUserRequest;
import com.belbetia.belbetia_api.user.RetreaveUserRequest;
import com.belbetia.belbetia_api.user.UpdateUserRequest;
import com.belbetia.belbetia_api.user.ValidateInvitationCodeRequest;
import com.belbetia.belbetia_api.user.phone.AddPhoneRequest;
import com.belbetia.belbetia_api.user.phone.DeletePhoneRequest;
import com.belbetia.belbetia_api.user.phone.GetPhonesRequest;
import com.belbetia.belbetia_api.user.vehicle.AddVehicleRequest;
import com.belbetia.belbetia_api.user.vehicle.DeleteVehicleRequest;
import com.belbetia.belbetia_api.user.vehicle.GetVehiclesRequest;
import com.belbetia.belbetia_app.event.common.ItemCreatedEvent;
import com.belbetia.belbetia_app.model.Endpoints;
import com.belbetia.belbetia_app.model.NoResponse;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.model.user.User;
import com.belbetia.belbetia_app.model.user.Vehicle;
import com.belbetia.belbetia_app.utils.CrashlyticsHelper;
import com.belbetia.belbetia_app.utils.UserManager;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.ServiceTask;
import com.belbetia.belbetia_service.event.ApiRequestEvent;
import com.belbetia.belbetia_service.event.ApiResponseErrorEvent;
import com.belbetia.belbetia_service.event.ApiResponseSuccessEvent;
import com.belbetia.belbetia_service.event.CouponValidationEvent;
import com.belbetia.belbetia_service.event.InvitationCodeValidationEvent;
import com.belbetia.belbetia_service.event.UserEvent;
import com.belbetia.belbetia_service.system.AppSettings;
import com.belbetia.belbetia_service.system.DatabaseService;
import com.belbetia.belbetia_service.system.SystemService;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserService extends Base {

    /**
     * Keys for the data maps carried by UserEvent; handleResponse reads DATA_BOOKING_KEY back to
     * fill the event's offstreet booking, while the vehicle and phone methods store their request
     * values under the other keys.
     */
    public static final String DATA_BOOKING_KEY = "booking";
    public static final String DATA_VEHICLE_KEY = "vehicle";
    public static final String DATA_CAR_ID_KEY = "car_id";
    public static final String DATA_LICENSE_PLATE_KEY = "license_plate";
    public static final String DATA_CREDIT_CARD_KEY = "credit_card";
    public static final String DATA_PHONE_ID_KEY = "phone_id";
    public static final String DATA_PHONE_NUMBER_KEY = "phone_number";

    /**
     * Cached user, null after logout or before any reply; getUser and the vehicle and phone
     * listeners restore it from UserManager's stored data when it is empty.
     */
    private User user;

    private UserManager userManager;

    private UserService() {
        userManager = new UserManager();
    }

    /**
     * The cast holds because the ServiceTask held by CREATOR is constructed with
     * UserService.class.
     */
    public static UserService getInstance() {
        return (UserService) getServiceTask().get();
    }

    public static ServiceTask getServiceTask() {
        return CREATOR.INSTANCE;
    }

    /**
     * Logs and runs the base shutdown before cancelling the singleton's ServiceTask.
     */
    @Override
    public void shutdown() {
        log();
        super.shutdown();
        getServiceTask().cancel();
    }

    @Override
    public boolean isLoggedIn() {
        return userManager.isLoggedIn();
    }

    /**
     * True only for a logged-in user whose stored currency or country is missing; a logged-out
     * user always gives false.
     */
    public boolean userCountryMissing() {
        return isLoggedIn() &&
                (getUserManager().getCurrency() == null || getUserManager().getCountry() == null);
    }

    public void logout(Object object) {
        logout(object.getClass());
    }

    /**
     * The user field is cleared before the LOGOUT event is built, so listeners receive a null
     * user; local settings and the database are wiped only after that event is posted.
     */
    public void logout(Class callerClass) {
        AppSettings appSettings = getAppSettings();
        log("logout request");
        userManager.logOut();
        this.user = null;
        postUserEvent(setupUserEvent(UserEvent.Event.LOGOUT, UserEvent.Type.RESET)
                .setCallerClass(callerClass)
                .setUser(this.user));
        // postUserEvent logs any exception thrown while posting instead of propagating it, so
        // these reset steps still run.
        appSettings.updateApiSettings();
        appSettings.resetOnboarding();
        appSettings.resetVignette();
        appSettings.resetLastPaymentMethod();
        appSettings.resetAllSavedFilters();
        appSettings.resetSavedStartView();
        DatabaseService.getInstance().deleteAll();
    }

    @Override
    public UserManager getUserManager() {
        return userManager;
    }

    public boolean isPostPaymentEnabled() {
        return getUserManager().isPostPaymentEnabled();
    }

    public User getUser() {
        // Lazily restores the user from stored data so a caller reading right after login, before
        // any reply has set the field, still sees it.
        if (user == null && isLoggedIn()) {
            // check if we have stored user data (it might happen right after the login)
            user = getUserManager().getUserByData();
        }
        return user;
    }

    // PasswordLoginType
    public void login(String email, String password, Object callerClass) {
        // The flow is set to LOGIN so that handleResponse hands the reply to handleLoginFlow,
        // which then triggers the payment-method and endpoint loading; the caller is recorded as
        // its class, or null when no caller is given.
        UserEvent userEvent = setupUserEvent(UserEvent.Event.LOGIN, UserEvent.Type.LIST)
                .setFlow(UserEvent.Event.LOGIN)
                .setLoginType(UserEvent.LoginType.BELBETIA)
                .setUser(user)
                .setCallerClass(callerClass != null ? callerClass.getClass() : null);

        log("login request");
        LoginRequest loginRequest = new LoginRequest(onUserResponseSuccess(userEvent),
                onResponseError(userEvent));
        loginRequest.addParam("email", email);
        loginRequest.addParam("password", password);
        addToRequestQueue(loginRequest.init(), userEvent);
        // Runs as soon as the request is queued, not when the reply arrives, so saved filters are
        // cleared even if the login fails.
        getSystemService().getAppSettings().resetAllSavedFilters();
    }

    // FacebookLoginType
    public UserService login(AccessToken accessToken, Object callerClass) {
        // Only the token string of the Facebook AccessToken is sent.
        return login(accessToken.getToken(), callerClass);
    }

    public UserService login(String accessToken, Object callerClass) {
        // Same chain as the password login except that the login type is FACEBOOK, which makes a
        // failed reply log the user out of Facebook in handleLoginFlow and makes Firebase tracking
        // record a Facebook login.
        UserEvent userEvent = setupUserEvent(UserEvent.Event.LOGIN, UserEvent.Type.LIST)
                .setFlow(UserEvent.Event.LOGIN)
                .setLoginType(UserEvent.LoginType.FACEBOOK)
                .setUser(user)
                .setCallerClass(callerClass != null ? callerClass.getClass() : null);

        log("login request");

        FacebookLoginRequest loginRequest = new FacebookLoginRequest(onUserResponseSuccess(userEvent),
                onResponseError(userEvent));
        loginRequest.addParam("access_token", accessToken);
        // The device id is sent only when an advertising id is available.
        String advertisingId = SystemService.getInstance().getAdvertisingId();
        if (advertisingId != null) {
            loginRequest.addParam("device_id", advertisingId);
        }
        addToRequestQueue(loginRequest.init(), userEvent);
        return this;
    }

    public UserService register(AccessToken accessToken, Object callerClass) {
        return register(accessToken.getToken(), callerClass);
    }

    public UserService register(String accessToken, Object callerClass) {
        // Uses the same Facebook request as login; only the REGISTER event and flow differ, so the
        // reply goes to handleRegisterFlow and Firebase records a finished registration.
        UserEvent userEvent = setupUserEvent(UserEvent.Event.REGISTER, UserEvent.Type.ADD)
                .setFlow(UserEvent.Event.REGISTER)
                .setLoginType(UserEvent.LoginType.FACEBOOK)
                .setUser(user)
                .setCallerClass(callerClass != null ? callerClass.getClass() : null);

        log("register request");

        FacebookLoginRequest registerRequest = new FacebookLoginRequest(onUserResponseSuccess(userEvent),
                onResponseError(userEvent));
        registerRequest.addParam("access_token", accessToken);
        String advertisingId = SystemService.getInstance().getAdvertisingId();
        if (advertisingId != null) {
            registerRequest.addParam("device_id", advertisingId);
        }
        addToRequestQueue(registerRequest.init(), userEvent);

        return this;
    }

    public void register(String firstName, String lastName, String email, String password, String country, String gender, String invitationCode, Object callerClass) {
        // Email registration; the flow is REGISTER, so a successful reply goes on to endpoint
        // loading in handleRegisterFlow.
        UserEvent userEvent = setupUserEvent(UserEvent.Event.REGISTER, UserEvent.Type.ADD)
                .setFlow(UserEvent.Event.REGISTER)
                .setLoginType(UserEvent.LoginType.BELBETIA)
                .setUser(user)
                .setCallerClass(callerClass != null ? callerClass.getClass() : null);

        log("register request");
        String advertisingId = SystemService.getInstance().getAdvertisingId();

        CreateUserRequest request = new CreateUserRequest(
                onUserResponseSuccess(userEvent),
                onResponseError(userEvent));
        request.addParam("firstname", firstName);
        request.addParam("lastname", lastName);
        request.addParam("email", email);
        request.addParam("password", password);
        request.addParam("country", country);
        // The invitation code is always added, while gender and device id are added only when
        // non-null.
        request.addParam("invitation_code", invitationCode);
        if (gender != null) {
            request.addParam("gender", gender);
        }
        if (advertisingId != null) {
            request.addParam("device_id", advertisingId);
        }
        addToRequestQueue(request.init(), userEvent);
    }

    /**
     * Applies user data supplied by the caller without a network call and posts the event
     * directly, bypassing handleResponse. Logged-in state is read before setUserData, so the event
     * is LOGIN when a session already existed and USER_DATA otherwise.
     */
    public void updateFromUserData(User user, Class callerClass) {
        boolean isLoggedIn = userManager.isLoggedIn();
        userManager.setUserData(user);
        this.user = user;
        UserEvent.Event flowEvent = isLoggedIn ? UserEvent.Event.LOGIN : UserEvent.Event.USER_DATA;
        UserEvent userEvent = setupUserEvent(flowEvent, UserEvent.Type.UPDATE);
        postUserEvent(userEvent.setCallerClass(callerClass).setUser(user));
    }

    /**
     * Fetches the current profile; the reply replaces the stored user through
     * onUserResponseSuccess.
     */
    public void requestUserData(Object callerClass) {
        Class callerClz = callerClass != null ? callerClass.getClass() : null;
        UserEvent userEvent = setupUserEvent(UserEvent.Event.USER_DATA, UserEvent.Type.LIST)
                .setCallerClass(callerClz);
        requestUserDetails(userEvent, null);
    }

    /**
     * Wraps a single key and value into a one-entry map and sends it as event data with a profile
     * update; the map rides on the event and is not sent as request parameters.
     */
    public void updateUserDataByKeyValue(String key, Object data, Object callerClass) {
        Class callerClz = callerClass != null ? callerClass.getClass() : null;
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put(key, data);
        updateUserData(dataMap, callerClz);
    }

    /**
     * Performs a profile fetch, not an update, with the booking stored under DATA_BOOKING_KEY;
     * handleResponse copies it onto the event so listeners receive it together with the refreshed
     * user.
     */
    public void updateUserDataByBooking(OffstreetBooking offstreetBooking, Object callerClass) {
        Class callerClz = callerClass != null ? callerClass.getClass() : null;
        Map<String, Object> data = new HashMap<>();
        data.put(DATA_BOOKING_KEY, offstreetBooking);
        UserEvent userEvent = setupUserEvent(UserEvent.Event.USER_DATA, UserEvent.Type.UPDATE)
                .setData(data)
                .setCallerClass(callerClz);

        requestUserDetails(userEvent, null);
    }

    /**
     * Only params become request parameters; data is carried on the event and comes back to
     * listeners in the reply.
     */
    public void updateUserDataWithParams(Map<String, Object> data, Map<String, String> params, Object callerClass) {
        Class callerClz = callerClass != null ? callerClass.getClass() : null;
        UserEvent userEvent = setupUserEvent(UserEvent.Event.USER_DATA, UserEvent.Type.UPDATE)
                .setData(data)
                .setCallerClass(callerClz);

        updateUserDetails(userEvent, params);
    }

    public void updateUserData(Map<String, Object> data, Class callerClass) {
        UserEvent userEvent = setupUserEvent(UserEvent.Event.USER_DATA, UserEvent.Type.UPDATE)
                .setData(data)
                .setCallerClass(callerClass);

        updateUserDetails(userEvent, null);
    }

    /**
     * Unlike the login methods, a null caller throws NullPointerException here.
     */
    public UserService setUserCountry(final String country, Object callerClass) {
        return setUserCountry(country, callerClass.getClass());
    }

    /**
     * Sends only the country field; the returned user replaces the stored one through
     * onUserResponseSuccess.
     */
    public UserService setUserCountry(final String country, Class callerClass) {

        log("setting user country to %s", country);

        UserEvent userEvent = setupUserEvent(UserEvent.Event.USER_DATA, UserEvent.Type.UPDATE)
                .setCallerClass(callerClass);
        UpdateUserRequest request = new UpdateUserRequest(onUserResponseSuccess(userEvent),
                onResponseError(userEvent));
        request.addParam("country", country);

        addToRequestQueue(request.init(), userEvent);
        return this;
    }

    public UserService setPostPayment(final boolean enabled, Object callerClass) {
        return setPostPayment(enabled, callerClass.getClass());
    }

    /**
     * Sends only the post_payment flag; isPostPaymentEnabled reflects the new value once the
     * returned user has been stored.
     */
    public UserService setPostPayment(final boolean enabled, Class callerClass) {

        log("Post payment enabled: %s", enabled);

        UserEvent userEvent = setupUserEvent(UserEvent.Event.USER_DATA, UserEvent.Type.UPDATE)
                .setCallerClass(callerClass);
        UpdateUserRequest request = new UpdateUserRequest(onUserResponseSuccess(userEvent),
                onResponseError(userEvent));
        request.addParam("post_payment", enabled);

        addToRequestQueue(request.init(), userEvent);
        return this;
    }

    /**
     * Reads the locally stored list; it is refreshed by requestVehicles, while adding or removing
     * a vehicle updates the stored user data.
     */
    public List<Vehicle> getVehicles() {
        return getUserManager().getVehicles();
    }

    public UserService requestVehicles(Object callerClass) {
        return requestVehicles(callerClass.getClass());
    }

    public UserService requestVehicles(Class callerClass) {
        final UserEvent userEvent = setupUserEvent(UserEvent.Event.VEHICLE, UserEvent.Type.LIST)
                .setCallerClass(callerClass);
        log();
        // The fetched list is stored on the cached user when one exists and always in UserManager,
        // so getVehicles reflects the reply even when no user object could be restored.
        addToRequestQueue(new GetVehiclesRequest(response -> {
            if (user == null) {
                user = userManager.getUserByData();
            }
            List<Vehicle> vehicles = GetVehiclesRequest.getList(response);
            if (user != null) {
                user.setCars(vehicles);
            }
            userManager.setVehicles(vehicles);
            userEvent.setUser(user);
            handleResponse(userEvent);
        }, onResponseError(userEvent)).init(), userEvent);
        return this;
    }

    public UserService addVehicle(Vehicle vehicle, Object callerClass) {
        return addVehicle(vehicle.getLicensePlate(), vehicle.getModel(), callerClass);
    }

    public UserService addVehicle(String licensePlate, String vehicle, Object callerClass) {
        return addVehicle(licensePlate, vehicle, callerClass.getClass());
    }

    /**
     * The license plate and model are put into the event data so listeners can tell which vehicle
     * an add reply or error belongs to.
     */
    public UserService addVehicle(String licensePlate, String vehicle, Class callerClass) {
        final UserEvent userEvent = setupUserEvent(UserEvent.Event.VEHICLE, UserEvent.Type.ADD)
                .setCallerClass(callerClass);
        userEvent.getData().put(DATA_LICENSE_PLATE_KEY, licensePlate);
        userEvent.getData().put(DATA_VEHICLE_KEY, vehicle);
        log();
        // The reply is the created vehicle; it is added to the user, persisted, and made the
        // default vehicle, and an ItemCreatedEvent is posted before the UserEvent.
        AddVehicleRequest request = new AddVehicleRequest(response -> {
            if (user == null) {
                user = userManager.getUserByData();
            }
            if (user != null) {
                user.putCar(response);
            }
            userManager.setUserData(user);
            userManager.setDefaultVehicle(response);
            userEvent.setUser(user);
            postEvent(new ItemCreatedEvent<>(this, Vehicle.class).setItem(response));
            handleResponse(userEvent);
        }, onResponseError(userEvent));
        request.addParam("vehicle", vehicle);
        request.addParam("license_plate", licensePlate);
        addToRequestQueue(request.init(), userEvent);
        return this;
    }

    public UserService removeVehicle(Vehicle vehicle, Object callerClass) {
        return removeVehicle(vehicle, callerClass.getClass());
    }

    /**
     * The car id goes into the event data so listeners can match the removal.
     */
    public UserService removeVehicle(Vehicle vehicle, Class callerClass) {
        final UserEvent userEvent = setupUserEvent(UserEvent.Event.VEHICLE, UserEvent.Type.REMOVE)
                .setCallerClass(callerClass);
        userEvent.getData().put(DATA_CAR_ID_KEY, vehicle.getId());
        log("delete car");
        // Default status is read before the request is sent, because the vehicle is taken out of
        // the user on success; the default is cleared only when the removed vehicle held it.
        boolean isDefault = userManager.isDefaultVehicle(vehicle);
        DeleteVehicleRequest request = new DeleteVehicleRequest(response -> {
            if (user == null) {
                user = userManager.getUserByData();
            }
            if (user != null) {
                user.removeCar(vehicle);
            }
            if (isDefault) {
                userManager.setDefaultVehicle(null);
            }
            userManager.setUserData(user);
            userEvent.setUser(user);
            handleResponse(userEvent);
        }, onResponseError(userEvent));
        // Concatenation with an empty string turns the id into the string parameter value, for
        // example 42 becomes "42".
        request.addParam("car_id", vehicle.getId() + "");

        addToRequestQueue(request.init(), userEvent);
        return this;
    }

    public List<Phone> getPhones() {
        return getUserManager().getPhones();
    }

    public UserService requestPhones(Object callerClass) {
        return requestPhones(callerClass.getClass());
    }

    public UserService requestPhones(Class callerClass) {
        final UserEvent userEvent = setupUserEvent(UserEvent.Event.PHONE, UserEvent.Type.LIST)
                .setCallerClass(callerClass);
        log();
        // Same pattern as requestVehicles: the phone list is stored on the cached user when
        // present and always in UserManager.
        addToRequestQueue(new GetPhonesRequest(response -> {
            if (user == null) {
                user = userManager.getUserByData();
            }
            List<Phone> phones = GetPhonesRequest.getList(response);
            if (user != null) {
                user.setPhoneNumbers(phones);
            }
            userManager.setPhones(phones);
            userEvent.setUser(user);
            handleResponse(userEvent);
        }, onResponseError(userEvent)).init(), userEvent);
        return this;
    }

    public UserService addPhone(final Phone phoneNumber, Object callerClass) {
        return addPhone(phoneNumber.getPhoneNumber(), callerClass);
    }

    public UserService addPhone(final String phoneNumber, Object callerClass) {
        return addPhone(phoneNumber, callerClass.getClass());
    }

    /**
     * The number is put into the event data so listeners can tell which phone an add reply or
     * error belongs to.
     */
    public UserService addPhone(final String phoneNumber, Class callerClass) {
        final UserEvent userEvent = setupUserEvent(UserEvent.Event.PHONE, UserEvent.Type.ADD)
                .setCallerClass(callerClass);
        userEvent.getData().put(DATA_PHONE_NUMBER_KEY, phoneNumber);
        log("adding phone");
        // The reply is the created phone; it is added to the user, persisted, and becomes the
        // default phone.
        AddPhoneRequest request = new AddPhoneRequest(response -> {
            if (user == null) {
                user = userManager.getUserByData();
            }
            if (user != null) {
                user.putPhoneNumber(response);
            }
            userManager.setUserData(user);
            userManager.setDefaultPhone(response);

            userEvent.setUser(user);
            handleResponse(userEvent);
        }, onResponseError(userEvent));
        request.addParam("phone_number", phoneNumber);

        addToRequestQueue(request.init(), userEvent);
        return this;
    }

    public UserService removePhone(final Phone phone, Object callerClass) {
        return removePhone(phone, callerClass.getClass());
    }

    public UserService removePhone(final Phone phone, Class callerClass) {
        final UserEvent userEvent = setupUserEvent(UserEvent.Event.PHONE, UserEvent.Type.REMOVE)
                .setCallerClass(callerClass);
        userEvent.getData().put(DATA_PHONE_ID_KEY, phone.getId());
        log("delete phone");
        // Read before the request so the default can still be cleared after the phone is removed
        // from the user.
        boolean isDefault = userManager.isDefaultPhone(phone);
        DeletePhoneRequest request = new DeletePhoneRequest(response -> {
            if (user == null) {
                user = userManager.getUserByData();
            }
            if (user != null) {
                user.removePhoneNumber(phone);
            }
            userManager.setUserData(user);
            if (isDefault) {
                userManager.setDefaultPhone(null);
            }
            userEvent.setUser(user);
            handleResponse(userEvent);
        }, onResponseError(userEvent));
        request.addParam("phone_id", phone.getId() + "");

        addToRequestQueue(request.init(), userEvent);
        return this;
    }

    public UserService resetPasswordRequest(String email, Object object) {
        return resetPasswordRequest(setupUserEvent(UserEvent.Event.PASSWORD, UserEvent.Type.RESET)
                .setCallerClass(object.getClass()), email);
    }

    /**
     * The success reply carries no body, so onResetPasswordSuccess only attaches the currently
     * cached user; the request is logged under the caller recorded on the event.
     */
    public UserService resetPasswordRequest(UserEvent request, String email) {

        log("request by %s", request.getCallerClass());

        ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest(
                onResetPasswordSuccess(request), onResponseError(request));
        resetPasswordRequest.addParam("email", email);

        addToRequestQueue(resetPasswordRequest.init(), request);
        return this;
    }

    /*************************************************************
     *                         ENDPOINTS
     *************************************************************/

    public boolean hasEndpoints() {
        return getUserManager().getEndpoints() != null;
    }

    public Endpoints getEndpoints() {
        return getUserManager().getEndpoints();
    }

    public void requestEndpoints(Map<String, Object> data, Object callerClass) {
        requestEndpoints(setupUserEvent(UserEvent.Event.ENDPOINT, UserEvent.Type.LIST)
                .setCallerClass(callerClass.getClass())
                .setData(data));
    }

    /**
     * If nothing is stored, endpoints are first seeded from the bundled template so that
     * getEndpoints can return a value before the server replies; the network request is sent
     * either way.
     */
    public void requestEndpoints(final UserEvent userEvent) {
        log("endpoints request");
        if (getEndpoints() == null) {
            // fallback - using the last saved endpoints - but they might not exists - we need to load
            // a default from assets.
            Endpoints endpoints = getDefaultEndpoints();
            // The false argument is passed only on this fallback path; a server reply goes through
            // the one-argument setEndpoints in onEndpointsResponseSuccess.
            userManager.setEndpoints(endpoints, false);
        }
        addToRequestQueue(new EndpointsRequest(onEndpointsResponseSuccess(userEvent),
                onEndpointsResponseError(userEvent)).init(), userEvent);
    }

    /**
     * Posts a CouponValidationEvent carrying either the validated coupon or a CouponErrorResponse;
     * no UserEvent is involved, so the ApiRequestEvent carries the request itself.
     */
    public void validateCoupon(String coupon, Integer total) {

        final CouponValidationEvent couponValidationEvent = new CouponValidationEvent(coupon);
        ValidateCouponRequest request = new ValidateCouponRequest(response -> {
            couponValidationEvent.setCoupon(response);
            postEvent(couponValidationEvent);
        }, error -> {
            couponValidationEvent.setError(new CouponErrorResponse(error));
            postEvent(couponValidationEvent);
        });

        // The code is sent as URL-safe Base64 with no line wrapping, for example "abc" becomes
        // "YWJj", and the total is sent as its decimal string.
        request.addParam("code", Base64.encodeToString(coupon.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
        request.addParam("amount", String.valueOf(total));

        addToRequestQueue(request.init(), null);
    }

    public void validateInvitation(String invitationCode){
        final InvitationCodeValidationEvent codeValidationEvent =
                new InvitationCodeValidationEvent(invitationCode);
        // The reply and any error are stored directly on the public fields of the validation event
        // before it is posted; the error is kept as its toString text.
        ValidateInvitationCodeRequest request = new ValidateInvitationCodeRequest(response -> {
            codeValidationEvent.invitation = response;
            log("invitation code response", codeValidationEvent.invitation.isValid());
            postEvent(codeValidationEvent);
        },error -> {
            codeValidationEvent.error = error.toString();
            log("invitation code error",codeValidationEvent.error);
            postEvent(codeValidationEvent);
        });
        //add params
        request.addParam("code", Base64.encodeToString(invitationCode.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));

        addToRequestQueue(request.init(), null);
        
    }

    /***************************************************************
     * Private part
     **************************************************************/

    private void requestUserDetails(UserEvent request, Map<String, String> params) {

        log("Requesting user details");

        RetreaveUserRequest retreaveUserRequest = new RetreaveUserRequest(
                onUserResponseSuccess(request), onResponseError(request));
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                retreaveUserRequest.addParam(entry.getKey(), entry.getValue());
            }
        }
        addToRequestQueue(retreaveUserRequest.init(), request);
    }

    /**
     * Same shape as requestUserDetails but sends an update request, so the reply carries the
     * updated user.
     */
    private void updateUserDetails(UserEvent request, Map<String, String> params) {

        log("Requesting user details");

        UpdateUserRequest updateUserRequest = new UpdateUserRequest(onUserResponseSuccess(request),
                onResponseError(request));
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                updateUserRequest.addParam(entry.getKey(), entry.getValue());
            }
        }
        addToRequestQueue(updateUserRequest.init(), request);
    }

    /**
     * Reads the endpoints template from the app assets, replaces every %ENDPOINT_URL% placeholder
     * with the configured API URL, removes CRLF, CR and LF line breaks, and parses the result with
     * Gson. Any exception is logged to Crashlytics and null is returned.
     */
    private Endpoints getDefaultEndpoints() {

        Endpoints result = null;

        AssetManager assetManager = SystemService.getInstance().getContext().getAssets();

        try {
            InputStream is = assetManager.open("settings/endpointsTemplate.json");
            // The buffer is sized from available() and filled with a single read.
            int size = is.available();
            byte[] buffer = new byte[size];
            //noinspection ResultOfMethodCallIgnored
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            String text = new String(buffer);
            text = text.replaceAll("%ENDPOINT_URL%", AppSettings.getInstance().getApiUrl());
            Gson gson = new Gson();
            result = gson.fromJson(text.replaceAll("\\r\\n|\\r|\\n",""), Endpoints.class);
        } catch (IOException e) {
            CrashlyticsHelper.logException(e);
        } catch (Exception ex) {
            CrashlyticsHelper.logException(ex);
        }
        return result;
    }

    /**
     * The server's endpoints replace the stored ones before the event is handled, so flow code
     * running from handleResponse sees them through getEndpoints.
     */
    private Response.Listener<Endpoints> onEndpointsResponseSuccess(final UserEvent request) {
        return response -> {
            // apply endpoints properties
            userManager.setEndpoints(response);
            request.setUser(user);
            handleResponse(request);
        };
    }

    /**
     * The error is attached only when no endpoints are stored at all; if a saved or default set
     * exists, the failure is logged and the event is handled as a success.
     */
    private ApiErrorListener onEndpointsResponseError(final UserEvent request) {
        return error -> {
            request.setUser(user);
            if (getEndpoints() == null) {
                request.setError(error);
                log(error);
            } else{
                log("onEndpointsResponseError: using default endpoints");
            }
            handleResponse(request);
        };
    }

    /**
     * The returned user is stored before handleResponse, so every listener reads the new state.
     * Firebase tracking follows handleResponse: a login is recorded only when UserManager reports
     * a logged-in user afterwards, and a registration whenever a reply arrives, each flagged as
     * Facebook by the login type.
     */
    private Response.Listener<User> onUserResponseSuccess(final UserEvent request) {
        return response -> {
            // apply user properties
            userManager.setUserData(response);
            request.setUser(response);
            handleResponse(request);
            if(request!=null && request.getFlow()!=null){
                switch (request.getFlow()) {
                    case LOGIN:
                        if(isLoggedIn()){
                            getFirebaseHelper().trackLogin(request.getLoginType() == UserEvent.LoginType.FACEBOOK);
                        }
                        break;
                    case REGISTER:
                        getFirebaseHelper().trackRegisterDone(request.getLoginType() == UserEvent.LoginType.FACEBOOK);
                        break;
                }
            }
        };
    }

    /**
     * Reset replies carry no user, so the cached one is attached unchanged.
     */
    private Response.Listener<NoResponse> onResetPasswordSuccess(final UserEvent userEvent) {
        return response -> {
            userEvent.setUser(user);
            handleResponse(userEvent);
        };
    }

    /**
     * Shared error listener: the cached user and the Volley error are put on the same event that
     * the success path would have used, so listeners get one event type for both outcomes.
     */
    private ApiErrorListener onResponseError(final UserEvent request) {
        return error -> {
            request.setUser(user);
            request.setError(error);
            handleResponse(request);
        };
    }

    /**
     * Common end of every UserEvent reply. A user on the event is persisted and cached first; the
     * booking is copied from the event data only when the map holds DATA_BOOKING_KEY, otherwise it
     * is set to null. The UserEvent is posted before any flow continuation, and the API success or
     * error event is posted last.
     */
    private void handleResponse(UserEvent userResponse) {
        if (userResponse.getUser() != null) {
            userManager.setUserData(userResponse.getUser());
            setUser(userResponse.getUser());
        }
        // set booking
        userResponse.setOffstreetBooking(userResponse.getData() != null &&
                userResponse.getData().containsKey(DATA_BOOKING_KEY) ?
                (OffstreetBooking) userResponse.getData().get(DATA_BOOKING_KEY) : null);

        log("response reseived: %s", userResponse);
        // fire local refresh event
        postUserEvent(userResponse);
        // handle login flows
        if (userResponse.getFlow() != null && userResponse.getFlow() == UserEvent.Event.LOGIN) {
            handleLoginFlow(userResponse);
        } else if (userResponse.getFlow() != null && userResponse.getFlow() == UserEvent.Event.REGISTER) {
            handleRegisterFlow(userResponse);
        }
        if (!userResponse.hasError()) {
            postEvent(new ApiResponseSuccessEvent(userResponse));
        } else {
            postEvent(new ApiResponseErrorEvent(userResponse, userResponse.getError(), true));
        }
    }

    /**
     * Continues the login sequence after a LOGIN reply. On error with Facebook login, the Facebook
     * session is cleared and the flow ends. On success, API settings are refreshed, payment
     * methods are requested, and then either endpoints are fetched or a cloned ENDPOINT event is
     * posted with no error and LIST type, which marks the flow as complete.
     */
    private void handleLoginFlow(UserEvent userEvent) {
        log("login flow event :: %s", userEvent.getEvent());
        // The clone is changed into the follow-up event, leaving the original untouched for
        // listeners that already received it.
        final UserEvent userEventNext = userEvent.clone();
        switch (userEvent.getEvent()) {
            case LOGIN:
                if (userEvent.hasError()) {
                    // failed login finish the flow here
                    if (userEvent.getLoginType() == UserEvent.LoginType.FACEBOOK) {
                        log("FB login error from server");
                        // clean up possible facebook access token
                        userManager.logOutFromFaceBook();
                    }
                } else {
                    // login success -> request payment methods and endpoints
                    userEventNext.setError(null);
                    userEventNext.setType(UserEvent.Type.LIST);
                    getAppSettings().updateApiSettings();
                    PaymentService.getInstance().requestPaymentMethods();
                    if (getEndpoints() == null) {
                        // The original event is passed, keeping its LOGIN flow, so the endpoints
                        // reply goes back through handleResponse into this method; endpoints are
                        // stored by then, so the else branch posts the ENDPOINT event.
                        requestEndpoints(userEvent);
                    } else {
                        userEventNext.setEvent(UserEvent.Event.ENDPOINT);
                        postUserEvent(userEventNext);
                    }
                }
                break;
        }
    }

    /**
     * Same continuation as handleLoginFlow for REGISTER replies, except that API settings are not
     * refreshed and payment methods are not requested.
     */
    private void handleRegisterFlow(UserEvent userEvent) {
        log("register flow event");
        final UserEvent userEventNext = userEvent.clone();
        switch (userEvent.getEvent()) {
            case REGISTER:
                if (userEvent.hasError()) {
                    // failed registration finish the flow here
                    if (userEvent.getLoginType() == UserEvent.LoginType.FACEBOOK) {
                        log("FB register error from server");
                        // clean up possible facebook access token
                        userManager.logOutFromFaceBook();
                    }
                } else {
                    userEventNext.setError(null);
                    userEventNext.setType(UserEvent.Type.LIST);
                    if (getEndpoints() == null) {
                        requestEndpoints(userEvent);
                    } else {
                        userEventNext.setEvent(UserEvent.Event.ENDPOINT);
                        postUserEvent(userEventNext);
                    }
                }
                break;
        }
    }

    private void setUser(User user) {
        this.user = user;
    }

    /**
     * Exceptions raised while posting are logged to Crashlytics and not rethrown, so callers
     * continue past a failed post.
     */
    private void postUserEvent(UserEvent userEvent) {
        log("Firing event: %s::%s", userEvent.getEvent(), userEvent.getType());
        try {
            postEvent(userEvent);
        } catch (Exception e) {
            CrashlyticsHelper.logException(e);
        }
    }

    /**
     * The request event is posted before the request is queued, so listeners see the start before
     * any reply; calls without a UserEvent, such as coupon and invitation checks, post the Volley
     * request itself instead.
     */
    private void addToRequestQueue(Request request, UserEvent userEvent) {
        postEvent(new ApiRequestEvent(userEvent == null ? request : userEvent));
        getRequestQueue().add(request);
    }

    private RequestQueue getRequestQueue() {
        return getSystemService().getRequestQueue();
    }

    /**
     * Returns a new event with only its event and type set; flow, login type, caller and data are
     * left for the caller to add.
     */
    private UserEvent setupUserEvent(UserEvent.Event event, UserEvent.Type type) {
        return new UserEvent().setEvent(event).setType(type);
    }

    /**
     * Holder class, so the ServiceTask is created the first time getServiceTask reads INSTANCE,
     * with class initialization keeping it to one instance.
     */
    private final static class CREATOR {
        private final static ServiceTask INSTANCE = new ServiceTask(UserService.class);
    }
}
