// Stand-in for the app's parking API server (live at https://api.example/v5, which can't be reached
// here): a small working replacement on localhost. It serves exactly the endpoints the app calls,
// from an in-memory state seeded from stubs/parking-api/seed.json, and answers with the JSON the
// app's Gson models read. The app reaches it through its developer-server setting.
package parkingapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParkingApiServer {

    /** Path prefix of every API call: the app's API URL ends in /v5. */
    public static final String BASE_PATH = "/v5";
    public static final String DEFAULT_SEED = "stubs/parking-api/seed.json";

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final int NO_PRIMARY_PAYMENT_METHOD = 8001;
    private static final int[] EXTEND_MINUTES = {30, 60, 120, 240, 1440};
    private static final String PROVIDER_STRIPE = "stripe";
    private static final String PROVIDER_BRAINTREE = "paypal_via_braintree";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    /** The car parks' time zone: opening hours are local, and the app sends booking times without an offset in it. */
    private final ZoneId zone;
    private final JsonObject seed;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private int nextId = 1000;

    // State the app changes (tests read it through the getters below)
    private final List<User> users = new ArrayList<>();
    private final List<Booking> bookings = new ArrayList<>();
    private final List<CouponUse> couponUses = new ArrayList<>();
    private final List<GateOpening> gateOpenings = new ArrayList<>();
    private final List<String> passwordResets = new ArrayList<>();
    private final List<JsonObject> installations = new ArrayList<>();
    private final List<JsonObject> trackingEvents = new ArrayList<>();

    public ParkingApiServer(JsonObject seed) {
        this.seed = seed;
        this.zone = ZoneId.of(seed.get("time_zone").getAsString());
        setupRoutes();
    }

    //region start, stop, state

    public static ParkingApiServer start(int port) throws IOException {
        return start(port, Paths.get(DEFAULT_SEED));
    }

    public static ParkingApiServer start(int port, Path seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        ParkingApiServer api = new ParkingApiServer(seed);
        api.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        api.server.createContext("/", api::handle);
        api.server.start();
        return api;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ParkingApiServer api = start(port, Paths.get(args.length > 1 ? args[1] : DEFAULT_SEED));
        System.out.println("Parking API stand-in serving " + api.getApiUrl());
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to save as the app's developer server, e.g. http://localhost:8123. */
    public String getAddress() {
        return "http://localhost:" + getPort();
    }

    public String getApiUrl() {
        return getAddress() + BASE_PATH;
    }

    public JsonObject getSeed() { return seed; }
    public List<User> getUsers() { return users; }
    public List<Booking> getBookings() { return bookings; }
    public List<CouponUse> getCouponUses() { return couponUses; }
    public List<GateOpening> getGateOpenings() { return gateOpenings; }
    public List<String> getPasswordResets() { return passwordResets; }
    public List<JsonObject> getInstallations() { return installations; }
    public List<JsonObject> getTrackingEvents() { return trackingEvents; }

    public User findUserByEmail(String email) {
        for (User user : users) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    public List<Booking> getBookings(User user) {
        List<Booking> result = new ArrayList<>();
        for (Booking booking : bookings) {
            if (booking.userToken.equals(user.token)) result.add(booking);
        }
        return result;
    }
    //endregion

    //region state classes (field names are the JSON keys the app reads; transient ones stay here)

    public static class User {
        public String token, email, firstname, lastname, gender, country, currency, code;
        public String facebook_id, device_id, notification_topic;
        public Integer credit = 0, currency_exponent = -2;
        public boolean post_payment;
        public List<Phone> phone_numbers = new ArrayList<>();
        public List<Car> cars = new ArrayList<>();
        public transient String password, invitedBy;
        public transient List<PaymentMethod> paymentMethods = new ArrayList<>();
        public transient List<String> deviceRegistrations = new ArrayList<>();
        public transient List<String> redeemedVouchers = new ArrayList<>();
    }

    public static class Phone {
        public int id;
        public String phone_number;
    }

    public static class Car {
        public int id;
        public String vehicle, license_plate, country;
    }

    public static class PaymentMethod {
        public String id, validated = "successful", provider_type;
        public boolean primary, post_payment;
        public JsonObject provider, fee;
    }

    public static class Booking {
        public String id, type, status, reference, license_plate, phone_number, group_id;
        public JsonObject price, payment;
        public transient String userToken, locationId, zoneId, paymentMethodId, paymentType;
        public transient OffsetDateTime start, end;
        public transient int creditsUsed, charged;
        public transient JsonObject requiredFields;
        public transient Violation violation;
    }

    public static class Violation {
        public String license_plate, comment, image_url;
        public transient byte[] image;
    }

    public static class CouponUse {
        public String userToken, code, bookingId;
    }

    public static class GateOpening {
        public String gate, bookingId, userToken;
        public OffsetDateTime at;
    }
    //endregion

    //region HTTP plumbing

    private interface Handler {
        Object handle(Call call) throws IOException;
    }

    private static class Route {
        String method;
        Pattern pattern;
        Handler handler;
    }

    /** An error reply: {"error":{code,message}} plus {"errors":[{code,message,field}]}, which 422 and coupon errors carry. */
    private static class ApiException extends RuntimeException {
        final int status, code;
        final String field;

        ApiException(int status, int code, String message, String field) {
            super(message);
            this.status = status;
            this.code = code;
            this.field = field;
        }
    }

    private static ApiException fail(int status, int code, String message, String field) {
        return new ApiException(status, code, message, field);
    }

    private static ApiException notFound(String what) {
        return fail(404, 404, what + " not found", null);
    }

    private static ApiException invalid(String field, String message) {
        return fail(422, 422, message, field);
    }

    /** One request: path arguments, query and body (form or JSON), and who sent it. */
    private class Call {
        String method;
        List<String> args = new ArrayList<>();
        Map<String, String> query = new LinkedHashMap<>();
        JsonObject body = new JsonObject();
        byte[] raw;
        User user;
        String base;

        String arg(int i) { return args.get(i); }

        String s(String key) {
            String value = str(body, key);
            return value != null ? value : blankToNull(query.get(key));
        }

        Integer i(String key) { return toInt(s(key)); }

        boolean b(String key) { return "true".equalsIgnoreCase(s(key)); }

        User user() {
            if (user == null) throw fail(401, 401, "Login required", null);
            return user;
        }
    }

    private void on(String method, String path, Handler handler) {
        Route route = new Route();
        route.method = method;
        route.pattern = Pattern.compile(path.replace("{}", "([^/]+)"));
        route.handler = handler;
        routes.add(route);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement reply;
        try {
            reply = dispatch(exchange);
        } catch (ApiException e) {
            status = e.status;
            reply = errorBody(e);
        } catch (RuntimeException e) {
            status = 500;
            reply = errorBody(fail(500, 500, String.valueOf(e), null));
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement dispatch(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        call.raw = readAll(exchange.getRequestBody());
        String host = exchange.getRequestHeaders().getFirst("Host");
        call.base = "http://" + (host != null ? host : "localhost:" + getPort()) + BASE_PATH;
        call.query = parseForm(exchange.getRequestURI().getRawQuery());
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(call.raw, StandardCharsets.UTF_8).trim();
        if (contentType.contains("json")) {
            if (!text.isEmpty()) call.body = JsonParser.parseString(text).getAsJsonObject();
        } else if (contentType.contains("form")) {
            for (Map.Entry<String, String> entry : parseForm(text).entrySet()) {
                call.body.addProperty(entry.getKey(), entry.getValue());
            }
        }

        String path = exchange.getRequestURI().getRawPath();
        if (path.equals("/tracking/events") && call.method.equals("POST")) {
            // TrackSearchesRequest posts to the host root without auth headers.
            return trackEvents(call);
        }
        if (!path.startsWith(BASE_PATH)) throw notFound("Endpoint");
        path = path.substring(BASE_PATH.length());
        if (path.isEmpty()) path = "/";
        authenticate(call, exchange.getRequestHeaders().getFirst("Authorization"));
        settleOnstreetBookings();

        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(path);
            if (route.method.equals(call.method) && matcher.matches()) {
                for (int g = 1; g <= matcher.groupCount(); g++) {
                    call.args.add(URLDecoder.decode(matcher.group(g), "UTF-8"));
                }
                Object result = route.handler.handle(call);
                return result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result);
            }
        }
        throw notFound("Endpoint " + call.method + " " + path);
    }

    /** Basic auth "token:password": the password is always the app's API password; the token is a user's or the API username. */
    private void authenticate(Call call, String header) {
        JsonObject client = seed.getAsJsonObject("client");
        if (header == null || !header.startsWith("Basic ")) throw fail(401, 401, "Authorization required", null);
        String credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw fail(401, 401, "Malformed authorization", null);
        }
        int colon = credentials.lastIndexOf(':');
        String token = colon < 0 ? credentials : credentials.substring(0, colon);
        String password = colon < 0 ? "" : credentials.substring(colon + 1);
        if (!password.equals(str(client, "password"))) throw fail(401, 401, "Wrong API credentials", null);
        if (token.equals(str(client, "username"))) return;
        for (User user : users) {
            if (token.equals(user.token)) {
                call.user = user;
                return;
            }
        }
        throw fail(401, 401, "Unknown or expired token", null);
    }

    private JsonObject errorBody(ApiException e) {
        JsonObject content = new JsonObject();
        content.addProperty("code", e.code);
        content.addProperty("message", e.getMessage());
        JsonObject item = content.deepCopy();
        item.addProperty("field", e.field);
        JsonArray errors = new JsonArray();
        errors.add(item);
        JsonObject body = new JsonObject();
        body.add("error", content);
        body.add("errors", errors);
        return body;
    }

    private void setupRoutes() {
        on("GET", "/", c -> endpoints(c));
        on("GET", "/settings", c -> seed.getAsJsonObject("settings"));
        on("POST", "/login", this::login);
        on("POST", "/facebook/login", this::facebookLogin);
        on("GET", "/password", this::requestPasswordReset);
        on("PUT", "/password", this::changePassword);
        on("POST", "/user", this::register);
        on("GET", "/user", c -> c.user());
        on("PUT", "/user", this::updateUser);
        on("GET", "/invitations/{}", this::invitation);
        on("POST", "/devices", this::registerDevice);
        on("GET", "/cars", c -> c.user().cars);
        on("POST", "/cars", this::addCar);
        on("PUT", "/cars/{}", this::updateCar);
        on("DELETE", "/cars/{}", this::deleteCar);
        on("GET", "/phone_numbers", c -> c.user().phone_numbers);
        on("POST", "/phone_numbers", this::addPhone);
        on("PUT", "/phone_numbers/{}", this::updatePhone);
        on("DELETE", "/phone_numbers/{}", this::deletePhone);
        on("GET", "/user/payment_methods", c -> c.user().paymentMethods);
        on("POST", "/user/payment_methods", this::addPaymentMethod);
        on("PUT", "/user/payment_methods/{}", this::updatePaymentMethod);
        on("DELETE", "/user/payment_methods/{}", this::deletePaymentMethod);
        on("GET", "/user/payment_token/{}", this::paymentToken);
        on("PUT", "/payment/credit", this::buyCredit);
        on("PUT", "/voucher", this::redeemVoucher);
        on("GET", "/coupon/{}", this::testCoupon);
        on("GET", "/locations", this::searchLocations);
        on("GET", "/locations/{}", this::getLocation);
        on("POST", "/bookings", this::createBooking);
        on("GET", "/bookings", this::listBookings);
        on("GET", "/bookings/{}", this::getBooking);
        on("PUT", "/bookings/{}", this::extendBooking);
        on("DELETE", "/bookings/{}", this::cancelBooking);
        on("POST", "/bookings/{}/stop", this::stopBooking);
        on("POST", "/bookings/{}/violation", this::reportViolation);
        on("PUT", "/bookings/{}/violation/image", this::uploadViolationImage);
        on("GET", "/bookings/{}/doors/open", this::openDoor);
        on("GET", "/statements", this::listStatements);
        on("GET", "/statements/{}", this::getStatement);
        on("GET", "/onstreet", this::findZone);
        on("POST", "/onstreet/start", this::startOnstreet);
        on("PUT", "/sesam/{}", this::openBarrier);
        on("GET", "/sesam", c -> sesamSupport());
        on("POST", "/user/tracking/installation", this::trackInstallation);
    }
    //endregion

    //region documents, users, login

    private JsonObject endpoints(Call call) {
        JsonObject document = seed.getAsJsonObject("endpoints").deepCopy();
        for (Map.Entry<String, JsonElement> entry : document.entrySet()) {
            String url = entry.getValue().getAsString();
            if (url.startsWith("/")) document.addProperty(entry.getKey(), call.base + url);
        }
        return document;
    }

    private User login(Call call) {
        User user = findUserByEmail(call.s("email"));
        if (user == null || user.password == null || !user.password.equals(call.s("password"))) {
            throw fail(401, 401, "Wrong email or password", "email");
        }
        return user;
    }

    /** The seed's facebook_accounts play Facebook: an access token names a Facebook profile. */
    private User facebookLogin(Call call) {
        String accessToken = call.s("access_token");
        JsonObject profile = null;
        for (JsonElement account : seed.getAsJsonArray("facebook_accounts")) {
            if (account.getAsJsonObject().get("access_token").getAsString().equals(accessToken)) profile = account.getAsJsonObject();
        }
        if (profile == null) throw fail(401, 401, "Facebook login failed", "access_token");
        String facebookId = str(profile, "facebook_id");
        for (User user : users) {
            if (facebookId.equals(user.facebook_id)) return user;
        }
        User user = findUserByEmail(str(profile, "email"));
        if (user == null) {
            user = newUser(str(profile, "email"), str(profile, "firstname"), str(profile, "lastname"), null);
        }
        user.facebook_id = facebookId;
        if (call.s("device_id") != null) user.device_id = call.s("device_id");
        return user;
    }

    private User register(Call call) {
        String email = call.s("email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw invalid("email", "Please enter a valid email address");
        if (findUserByEmail(email) != null) throw invalid("email", "This email address is already registered");
        if (call.s("password") == null) throw invalid("password", "Please enter a password");
        String invitation = call.s("invitation_code");
        User inviter = invitation != null ? findUserByCode(invitation) : null;
        if (invitation != null && inviter == null) throw invalid("invitation_code", "Unknown invitation code");
        User user = newUser(email, call.s("firstname"), call.s("lastname"), call.s("country"));
        user.password = call.s("password");
        user.gender = call.s("gender");
        user.device_id = call.s("device_id");
        if (inviter != null) {
            user.invitedBy = inviter.token;
            user.credit += seed.get("invitation_credit").getAsInt();
        }
        return user;
    }

    private User newUser(String email, String firstname, String lastname, String country) {
        User user = new User();
        user.token = randomString(32).toLowerCase();
        user.code = randomString(8);
        user.email = email;
        user.firstname = firstname;
        user.lastname = lastname;
        user.notification_topic = "user_" + user.code;
        setCountry(user, country);
        users.add(user);
        return user;
    }

    private void setCountry(User user, String country) {
        JsonObject countries = seed.getAsJsonObject("countries");
        if (country != null && !countries.has(country.toUpperCase())) throw invalid("country", "Unsupported country " + country);
        user.country = country != null ? country.toUpperCase() : null;
        user.currency = country != null ? str(countries.getAsJsonObject(user.country), "currency") : null;
    }

    private User updateUser(Call call) {
        User user = call.user();
        String email = call.s("email");
        if (email != null && !email.equalsIgnoreCase(user.email)) {
            if (findUserByEmail(email) != null) throw invalid("email", "This email address is already registered");
            user.email = email;
        }
        if (call.s("firstname") != null) user.firstname = call.s("firstname");
        if (call.s("lastname") != null) user.lastname = call.s("lastname");
        if (call.s("gender") != null) user.gender = call.s("gender");
        if (call.s("country") != null) setCountry(user, call.s("country"));
        if (call.b("post_payment") && primaryMethod(user) == null) {
            throw fail(422, NO_PRIMARY_PAYMENT_METHOD, "Please add a payment method for monthly payments", "post_payment");
        }
        if (call.s("post_payment") != null) user.post_payment = call.b("post_payment");
        return user;
    }

    private JsonObject requestPasswordReset(Call call) {
        String email = call.s("for");
        if (findUserByEmail(email) == null) throw notFound("User " + email);
        passwordResets.add(email);
        return new JsonObject();
    }

    private JsonObject changePassword(Call call) {
        User user = call.user();
        if (user.password == null || !user.password.equals(call.s("old_password"))) throw invalid("old_password", "The current password is wrong");
        if (call.s("new_password") == null) throw invalid("new_password", "Please enter a new password");
        user.password = call.s("new_password");
        return new JsonObject();
    }

    private JsonObject invitation(Call call) {
        JsonObject reply = new JsonObject();
        reply.addProperty("exists", findUserByCode(decodeCode(call.arg(0))) != null);
        return reply;
    }

    private User findUserByCode(String code) {
        for (User user : users) {
            if (user.code.equalsIgnoreCase(code)) return user;
        }
        return null;
    }

    private JsonObject registerDevice(Call call) {
        String registration = call.s("android_registration_id");
        if (registration == null) throw invalid("android_registration_id", "Registration id missing");
        if (!call.user().deviceRegistrations.contains(registration)) call.user().deviceRegistrations.add(registration);
        return new JsonObject();
    }

    private JsonObject trackInstallation(Call call) {
        if (call.s("device_id") == null) throw invalid("device_id", "Device id missing");
        installations.add(call.body);
        return new JsonObject();
    }

    private JsonObject trackEvents(Call call) {
        if (!call.body.has("searches")) throw invalid("searches", "No searches");
        trackingEvents.add(call.body);
        return new JsonObject();
    }
    //endregion

    //region cars, phone numbers

    private Car addCar(Call call) {
        User user = call.user();
        Car car = new Car();
        car.id = nextId++;
        fillCar(car, call, user);
        user.cars.add(car);
        return car;
    }

    private JsonObject updateCar(Call call) {
        fillCar(findCar(call), call, call.user());
        return new JsonObject();
    }

    private void fillCar(Car car, Call call, User user) {
        String plate = call.s("license_plate");
        if (plate == null) throw invalid("license_plate", "Please enter a license plate");
        car.license_plate = plate.toUpperCase();
        car.vehicle = call.s("vehicle");
        car.country = user.country;
    }

    private JsonObject deleteCar(Call call) {
        call.user().cars.remove(findCar(call));
        return new JsonObject();
    }

    private Car findCar(Call call) {
        for (Car car : call.user().cars) {
            if (String.valueOf(car.id).equals(call.arg(0))) return car;
        }
        throw notFound("Car " + call.arg(0));
    }

    private Phone addPhone(Call call) {
        Phone phone = new Phone();
        phone.id = nextId++;
        phone.phone_number = checkPhoneNumber(call.s("phone_number"));
        call.user().phone_numbers.add(phone);
        return phone;
    }

    private Phone updatePhone(Call call) {
        Phone phone = findPhone(call);
        phone.phone_number = checkPhoneNumber(call.s("phone_number"));
        return phone;
    }

    private JsonObject deletePhone(Call call) {
        call.user().phone_numbers.remove(findPhone(call));
        return new JsonObject();
    }

    private String checkPhoneNumber(String number) {
        String digits = number == null ? "" : number.replaceAll("[\\s()/-]", "");
        if (!digits.matches("\\+?\\d{6,15}")) throw invalid("phone_number", "Please enter a valid phone number");
        return digits;
    }

    private Phone findPhone(Call call) {
        for (Phone phone : call.user().phone_numbers) {
            if (String.valueOf(phone.id).equals(call.arg(0))) return phone;
        }
        throw notFound("Phone number " + call.arg(0));
    }
    //endregion

    //region payment methods, credit, vouchers, coupons

    /** The card or PayPal account stays with its provider (Stripe token, Braintree nonce); the stand-in keeps what the app shows. */
    private PaymentMethod addPaymentMethod(Call call) {
        User user = call.user();
        String type = call.s("provider_type");
        JsonObject given = call.body.has("provider") ? call.body.getAsJsonObject("provider") : new JsonObject();
        JsonObject provider = new JsonObject();
        JsonObject instrument = new JsonObject();
        provider.addProperty("customer_id", "cus_" + user.code);
        if (PROVIDER_STRIPE.equals(type)) {
            String source = str(given, "source_id");
            if (source == null) throw invalid("provider", "Card token missing");
            provider.addProperty("source_id", source);
            provider.addProperty("instrument_type", "credit_card");
            instrument.addProperty("number", source.length() > 4 ? source.substring(source.length() - 4) : source);
            instrument.addProperty("type", "card");
            instrument.addProperty("country", user.country);
        } else if (PROVIDER_BRAINTREE.equals(type)) {
            if (str(given, "nonce") == null) throw invalid("provider", "PayPal nonce missing");
            provider.addProperty("source_id", "paypal_" + randomString(8).toLowerCase());
            provider.addProperty("instrument_type", "paypal");
            instrument.addProperty("email", user.email);
        } else {
            throw invalid("provider_type", "Unsupported payment provider " + type);
        }
        provider.add("instrument", instrument);
        PaymentMethod method = new PaymentMethod();
        method.id = "pm_" + nextId++;
        method.provider_type = type;
        method.provider = provider;
        method.fee = seed.getAsJsonObject("payment_fees").getAsJsonObject(type);
        method.post_payment = true;
        user.paymentMethods.add(method);
        if (call.b("primary") || user.paymentMethods.size() == 1) setPrimary(user, method);
        return method;
    }

    private PaymentMethod updatePaymentMethod(Call call) {
        PaymentMethod method = findPaymentMethod(call.user(), call.arg(0));
        if (call.b("primary")) setPrimary(call.user(), method);
        return method;
    }

    private JsonObject deletePaymentMethod(Call call) {
        User user = call.user();
        PaymentMethod method = findPaymentMethod(user, call.arg(0));
        user.paymentMethods.remove(method);
        if (method.primary && !user.paymentMethods.isEmpty()) setPrimary(user, user.paymentMethods.get(0));
        return new JsonObject();
    }

    private void setPrimary(User user, PaymentMethod primary) {
        for (PaymentMethod method : user.paymentMethods) {
            method.primary = method == primary;
        }
    }

    private PaymentMethod findPaymentMethod(User user, String id) {
        for (PaymentMethod method : user.paymentMethods) {
            if (method.id.equals(id)) return method;
        }
        throw notFound("Payment method " + id);
    }

    private PaymentMethod primaryMethod(User user) {
        for (PaymentMethod method : user.paymentMethods) {
            if (method.primary) return method;
        }
        return null;
    }

    private JsonObject paymentToken(Call call) {
        call.user();
        if (!Arrays.asList("braintree", PROVIDER_BRAINTREE, "paypal").contains(call.arg(0))) throw notFound("Payment provider " + call.arg(0));
        // A Braintree client token: Base64 of the JSON Braintree's package reads (placeholder values).
        JsonObject clientToken = new JsonObject();
        clientToken.addProperty("configUrl", "https://payments.example/merchants/placeholder/client_api/v1/configuration");
        clientToken.addProperty("authorizationFingerprint", "fingerprint_" + randomString(24).toLowerCase());
        JsonObject token = new JsonObject();
        token.addProperty("payment_token", Base64.getEncoder().encodeToString(gson.toJson(clientToken).getBytes(StandardCharsets.UTF_8)));
        return token;
    }

    /** Buys credit with a payment method of the user (the primary one unless payment_method_id names another). */
    private User buyCredit(Call call) {
        User user = call.user();
        Integer amount = call.i("amount");
        if (amount == null || amount <= 0) throw invalid("amount", "Please choose an amount");
        PaymentMethod method = call.s("payment_method_id") != null ? findPaymentMethod(user, call.s("payment_method_id")) : primaryMethod(user);
        if (method == null) throw fail(422, NO_PRIMARY_PAYMENT_METHOD, "Please add a payment method first", "payment_method_id");
        user.credit += amount;
        return user;
    }

    private User redeemVoucher(Call call) {
        User user = call.user();
        String code = call.s("code");
        JsonObject voucher = null;
        for (JsonElement element : seed.getAsJsonArray("vouchers")) {
            if (element.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(String.valueOf(code))) voucher = element.getAsJsonObject();
        }
        if (voucher == null) throw fail(404, 20, "Unknown voucher", "code");
        if (user.redeemedVouchers.contains(voucher.get("code").getAsString())) throw fail(422, 31, "This voucher was already redeemed", "code");
        user.redeemedVouchers.add(voucher.get("code").getAsString());
        user.credit += voucher.get("value").getAsInt();
        return user;
    }

    private JsonObject testCoupon(Call call) {
        Integer amount = call.i("amount");
        JsonObject coupon = checkCoupon(decodeCode(call.arg(0)), amount, call.user());
        JsonObject reply = new JsonObject();
        reply.addProperty("code", coupon.get("code").getAsString());
        reply.addProperty("value", worth(coupon, amount));
        reply.addProperty("deduction", deduction(coupon, amount));
        return reply;
    }

    /** The rules CouponErrorResponse maps: 20/21/22/23 with 404, 10/30/31/32 with 422. */
    private JsonObject checkCoupon(String code, Integer amount, User user) {
        JsonObject coupon = null;
        for (JsonElement element : seed.getAsJsonArray("coupons")) {
            if (element.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(String.valueOf(code))) coupon = element.getAsJsonObject();
        }
        if (coupon == null) throw fail(404, 20, "Coupon not found", "code");
        if (!coupon.get("active").getAsBoolean()) throw fail(404, 21, "Coupon is not active", "code");
        OffsetDateTime now = now();
        if (coupon.has("valid_until") && now.isAfter(parseTime(str(coupon, "valid_until"), "valid_until"))) throw fail(404, 22, "Coupon has expired", "code");
        boolean dayAllowed = !coupon.has("weekdays") || coupon.getAsJsonArray("weekdays").contains(gson.toJsonTree(now.getDayOfWeek().getValue()));
        if (!dayAllowed || coupon.has("valid_from") && now.isBefore(parseTime(str(coupon, "valid_from"), "valid_from"))) {
            throw fail(404, 23, "Coupon can't be used today", "code");
        }
        Integer minimum = toInt(str(coupon, "min_amount"));
        if (amount == null || amount <= 0 || minimum != null && amount < minimum) throw fail(422, 10, "Amount not valid for this coupon", "amount");
        String name = coupon.get("code").getAsString();
        int used = 0, usedByUser = 0, groupUsedByUser = 0;
        for (CouponUse use : couponUses) {
            JsonObject other = findCoupon(use.code);
            if (use.code.equals(name)) used++;
            if (use.code.equals(name) && use.userToken.equals(user.token)) usedByUser++;
            if (coupon.has("group") && use.userToken.equals(user.token) && other != null && coupon.get("group").equals(other.get("group"))) groupUsedByUser++;
        }
        if (coupon.has("max_uses") && used >= coupon.get("max_uses").getAsInt()) throw fail(422, 30, "Coupon is used up", "code");
        if (coupon.has("max_uses_per_user") && usedByUser >= coupon.get("max_uses_per_user").getAsInt()) throw fail(422, 31, "You used this coupon too often", "code");
        if (coupon.has("group_max_uses_per_user") && groupUsedByUser >= coupon.get("group_max_uses_per_user").getAsInt()) {
            throw fail(422, 32, "You used coupons of this kind too often", "code");
        }
        return coupon;
    }

    private JsonObject findCoupon(String code) {
        for (JsonElement element : seed.getAsJsonArray("coupons")) {
            if (element.getAsJsonObject().get("code").getAsString().equals(code)) return element.getAsJsonObject();
        }
        return null;
    }

    /** What a coupon is worth on an amount, in cents as the app reads it: "amount" coupons their value, "discount" ones a percentage. */
    private int worth(JsonObject coupon, int amount) {
        int value = coupon.get("value").getAsInt();
        return "discount".equals(str(coupon, "type")) ? Math.round(amount * value / 100f) : value;
    }

    private int deduction(JsonObject coupon, int amount) {
        return Math.min(worth(coupon, amount), amount);
    }

    /** Coupon and invitation codes arrive Base64 (URL-safe) encoded; a plain code is taken as it is. */
    private static String decodeCode(String code) {
        try {
            byte[] bytes = Base64.getUrlDecoder().decode(code);
            String decoded = new String(bytes, StandardCharsets.UTF_8);
            return Base64.getUrlEncoder().encodeToString(bytes).equals(code) && decoded.matches("[\\x21-\\x7e]+") ? decoded : code;
        } catch (IllegalArgumentException e) {
            return code;
        }
    }
    //endregion

    //region car parks: search, details, prices, availability

    private JsonObject searchLocations(Call call) {
        double[] ne = parseLatLon(call.s("ne"), "ne");
        double[] sw = parseLatLon(call.s("sw"), "sw");
        OffsetDateTime start = parseTime(call.s("date_start"), "date_start");
        OffsetDateTime end = parseTime(call.s("date_end"), "date_end");
        Set<String> fields = call.s("fields") != null ? new HashSet<>(Arrays.asList(call.s("fields").split(","))) : null;
        Predicate<JsonObject> filter = groupFilter(call);
        JsonArray found = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("locations")) {
            JsonObject location = element.getAsJsonObject();
            double lat = location.get("latitude").getAsDouble(), lon = location.get("longitude").getAsDouble();
            if (lat < sw[0] || lat > ne[0] || lon < sw[1] || lon > ne[1]) continue;
            JsonObject answer = locationJson(location, start, end, filter, fields);
            if (answer != null) found.add(answer);
        }
        JsonObject reply = new JsonObject();
        reply.add("locations", found);
        reply.add("clusters", new JsonArray());
        return reply;
    }

    private JsonObject getLocation(Call call) {
        OffsetDateTime start = parseTime(call.s("date_start"), "date_start");
        return locationJson(findLocation(call.arg(0)), start, parseTime(call.s("date_end"), "date_end"), null, null);
    }

    /** The app's filters: filter_type, filter_properties, filter_price (rates), filter_available, filter_bookable, and bookability/availability. */
    private Predicate<JsonObject> groupFilter(Call call) {
        final Set<String> types = csv(call.s("filter_type"));
        final Set<String> properties = csv(call.s("filter_properties"));
        final Set<String> rates = csv(call.s("filter_price"));
        final boolean available = call.b("filter_available") || call.b("availability");
        final boolean bookable = call.b("filter_bookable") || call.b("bookability");
        return group -> {
            JsonObject price = group.getAsJsonObject("price");
            JsonObject availability = group.getAsJsonObject("availability");
            Set<String> options = new HashSet<>();
            for (JsonElement option : group.getAsJsonArray("options")) options.add(option.getAsString());
            boolean rated = true;
            for (String rate : rates) rated &= price != null && price.has(rate);
            boolean free = !availability.has("current") || availability.get("current").getAsInt() > 0;
            return (types.isEmpty() || types.contains(str(group, "type"))) && options.containsAll(properties) && rated
                    && (!available || free) && (!bookable || group.get("bookable").getAsBoolean());
        };
    }

    /** A car park as the app reads it (ParkingLocation), with each group priced and counted for start..end. */
    private JsonObject locationJson(JsonObject location, OffsetDateTime start, OffsetDateTime end, Predicate<JsonObject> filter, Set<String> fields) {
        JsonObject answer = location.deepCopy();
        answer.remove("opening_hours");
        JsonArray groups = new JsonArray();
        int maximum = 0, current = 0;
        boolean counted = false, bookable = false;
        for (JsonElement element : location.getAsJsonArray("parking_space_groups")) {
            JsonObject group = groupJson(location, element.getAsJsonObject(), start, end);
            if (filter != null && !filter.test(group)) continue;
            JsonObject availability = group.getAsJsonObject("availability");
            maximum += availability.get("maximum").getAsInt();
            if (availability.has("current")) {
                counted = true;
                current += availability.get("current").getAsInt();
            }
            bookable |= group.get("bookable").getAsBoolean();
            groups.add(only(group, fields));
        }
        if (filter != null && groups.size() == 0) return null;
        JsonObject availability = new JsonObject();
        availability.addProperty("maximum", maximum);
        if (counted) availability.addProperty("current", current);
        answer.add("availability", availability);
        answer.addProperty("bookable", bookable);
        answer.add("parking_space_groups", groups);
        return only(answer, fields);
    }

    private JsonObject groupJson(JsonObject location, JsonObject seedGroup, OffsetDateTime start, OffsetDateTime end) {
        JsonObject group = seedGroup.deepCopy();
        for (String key : new String[]{"rates", "capacity", "live_availability", "currency"}) group.remove(key);
        JsonObject rates = seedGroup.getAsJsonObject("rates");
        JsonObject price = new JsonObject();
        price.addProperty("currency", str(seedGroup, "currency"));
        price.addProperty("currency_exponent", -2);
        if (rates != null) {
            for (Map.Entry<String, JsonElement> rate : rates.entrySet()) price.add("rate_" + rate.getKey(), rate.getValue());
            Long total = spanPrice(rates, ChronoUnit.MINUTES.between(start, end), 3);
            if (total != null && end.isAfter(start)) price.addProperty("total", total);
        }
        group.add("price", price);
        int capacity = seedGroup.get("capacity").getAsInt();
        JsonObject availability = new JsonObject();
        availability.addProperty("maximum", capacity);
        if (seedGroup.get("live_availability").getAsBoolean() || seedGroup.get("bookable").getAsBoolean()) {
            List<Booking> overlapping = overlapping(str(seedGroup, "id"), start, end, null);
            int free = Math.max(0, capacity - overlapping.size());
            availability.addProperty("current", free);
            OffsetDateTime nextStart = start;
            if (free == 0) {
                for (Booking booking : overlapping) if (nextStart == start || booking.end.isBefore(nextStart)) nextStart = booking.end;
            }
            availability.addProperty("next_start", format(nextStart));
            availability.addProperty("next_end", format(nextStart.plus(Duration.between(start, end))));
        }
        group.add("availability", availability);
        JsonObject settings = new JsonObject();
        for (String key : new String[]{"bookable_range_start", "bookable_range_end", "booking_duration_min", "booking_duration_max"}) {
            settings.addProperty(key, setting(seedGroup, key));
        }
        group.add("settings", settings);
        group.addProperty("bookable", notBookable(location, seedGroup, start, end, true) == null);
        return group;
    }

    /** Cheapest price for a span: whole units of the largest rate, the rest at the smaller ones, each part capped by its unit's rate. */
    private static Long spanPrice(JsonObject rates, long minutes, int level) {
        final String[] keys = {"hourly", "daily", "weekly", "monthly"};
        final long[] unit = {60, 1440, 10080, 43200};
        if (minutes <= 0) return 0L;
        Long smaller = level > 0 ? spanPrice(rates, minutes, level - 1) : null;
        if (!rates.has(keys[level])) return smaller;
        long rate = rates.get(keys[level]).getAsLong();
        long rest = minutes % unit[level];
        Long restPrice = rest == 0 ? Long.valueOf(0) : level > 0 ? spanPrice(rates, rest, level - 1) : null;
        long withThis = minutes / unit[level] * rate + (rest == 0 ? 0 : restPrice == null ? rate : Math.min(rate, restPrice));
        return smaller == null ? withThis : Math.min(smaller, withThis);
    }

    /**
     * Why a group can't be booked for start..end (its seed flag, duration and bookable range from its settings, opening
     * hours), or null. An extension (newBooking false) keeps its start, which may lie in the past.
     */
    private String notBookable(JsonObject location, JsonObject group, OffsetDateTime start, OffsetDateTime end, boolean newBooking) {
        if (!group.get("bookable").getAsBoolean()) return "This parking space can't be booked";
        if (!end.isAfter(start)) return "The end must be after the start";
        long minutes = ChronoUnit.MINUTES.between(start, end);
        OffsetDateTime now = now();
        if (minutes < setting(group, "booking_duration_min")) return "The booking is too short";
        if (minutes > setting(group, "booking_duration_max")) return "The booking is too long";
        if (newBooking && start.isBefore(now.plusMinutes(setting(group, "bookable_range_start")))) return "The start lies in the past";
        if (end.isAfter(now.plusMinutes(setting(group, "bookable_range_end")))) return "The end lies too far ahead";
        JsonObject hours = location.getAsJsonObject("opening_hours");
        if (hours != null) {
            LocalTime open = LocalTime.parse(str(hours, "open")), close = LocalTime.parse(str(hours, "close"));
            LocalDateTime localStart = start.atZoneSameInstant(zone).toLocalDateTime(), localEnd = end.atZoneSameInstant(zone).toLocalDateTime();
            if (!localStart.toLocalDate().equals(localEnd.toLocalDate()) || localStart.toLocalTime().isBefore(open) || localEnd.toLocalTime().isAfter(close)) {
                return "The car park is open from " + open + " to " + close;
            }
        }
        return null;
    }

    private int setting(JsonObject group, String key) {
        JsonObject own = group.getAsJsonObject("settings");
        JsonElement value = own != null && own.has(key) ? own.get(key) : seed.getAsJsonObject("settings").getAsJsonObject("location").get(key);
        return value.getAsInt();
    }

    /** Off-street bookings of a group that hold a space somewhere in start..end. */
    private List<Booking> overlapping(String groupId, OffsetDateTime start, OffsetDateTime end, Booking except) {
        List<Booking> result = new ArrayList<>();
        for (Booking booking : bookings) {
            if (booking != except && groupId.equals(booking.group_id) && holdsSpace(booking) && booking.start.isBefore(end) && booking.end.isAfter(start)) {
                result.add(booking);
            }
        }
        return result;
    }

    private static boolean holdsSpace(Booking booking) {
        return "active".equals(booking.status) || "waiting-for-payment".equals(booking.status);
    }

    private JsonObject findLocation(String id) {
        for (JsonElement element : seed.getAsJsonArray("locations")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) return element.getAsJsonObject();
        }
        throw notFound("Location " + id);
    }

    /** [location, group] of a group id, or null. */
    private JsonObject[] findGroup(String groupId) {
        for (JsonElement element : seed.getAsJsonArray("locations")) {
            for (JsonElement group : element.getAsJsonObject().getAsJsonArray("parking_space_groups")) {
                if (group.getAsJsonObject().get("id").getAsString().equals(groupId)) {
                    return new JsonObject[]{element.getAsJsonObject(), group.getAsJsonObject()};
                }
            }
        }
        return null;
    }
    //endregion

    //region off-street bookings

    private JsonObject createBooking(Call call) {
        User user = call.user();
        JsonObject[] found = findGroup(String.valueOf(call.s("group_id")));
        if (found == null) throw invalid("group_id", "Unknown parking space");
        OffsetDateTime start = parseTime(call.s("date_start"), "date_start");
        OffsetDateTime end = parseTime(call.s("date_end"), "date_end");
        if (call.s("license_plate") == null) throw invalid("license_plate", "Please choose a vehicle");
        String reason = notBookable(found[0], found[1], start, end, true);
        if (reason != null) throw invalid("date_start", reason);
        if (overlapping(str(found[1], "id"), start, end, null).size() >= found[1].get("capacity").getAsInt()) {
            throw invalid("date_start", "No space is free at this time");
        }
        JsonObject requiredFields = call.body.has("required_fields") ? call.body.getAsJsonObject("required_fields") : new JsonObject();
        JsonObject fieldSettings = seed.getAsJsonObject("settings").getAsJsonObject("booking").getAsJsonObject("offstreetBooking").getAsJsonObject("fields");
        for (JsonElement field : found[1].getAsJsonArray("required_fields")) {
            String key = field.getAsString();
            String label = fieldSettings.has(key) ? str(fieldSettings.getAsJsonObject(key), "label") : key;
            if (str(requiredFields, key) == null) throw invalid(key, "Please fill in: " + label);
        }
        Long price = found[1].has("rates") ? spanPrice(found[1].getAsJsonObject("rates"), ChronoUnit.MINUTES.between(start, end), 3) : null;
        if (price == null) throw invalid("group_id", "This parking space has no price for the chosen time");
        int parkingFee = price.intValue();
        int transactionFee = seed.get("transaction_fee").getAsInt();
        Charge charge = charge(call, user, parkingFee + transactionFee, "booking");

        Booking booking = new Booking();
        booking.id = String.valueOf(nextId++);
        booking.type = "offstreet";
        booking.reference = "BK-" + booking.id;
        booking.userToken = user.token;
        booking.locationId = str(found[0], "id");
        booking.group_id = str(found[1], "id");
        booking.start = start;
        booking.end = end;
        booking.license_plate = call.s("license_plate").toUpperCase();
        booking.phone_number = call.s("phone_number");
        booking.requiredFields = requiredFields;
        booking.status = "ideal".equals(charge.external) ? "waiting-for-payment" : "active";
        if ("ideal".equals(charge.external)) booking.payment = idealUrls(booking);
        booking.price = bookingPrice(str(found[1], "currency"), parkingFee, transactionFee, charge.providerFee);
        charge.commit(booking);
        bookings.add(booking);
        return bookingJson(booking, false);
    }

    /** What a booking (or its extension) costs the user after coupons and credits, and how the rest is paid. */
    private class Charge {
        int credits, providerFee, rest;
        String external;
        PaymentMethod method;
        String paymentType;
        List<String> coupons = new ArrayList<>();
        User user;

        void commit(Booking booking) {
            user.credit -= credits;
            booking.creditsUsed += credits;
            booking.charged += rest + providerFee;
            if (method != null) {
                booking.paymentMethodId = method.id;
                booking.paymentType = paymentType;
            } else if (external != null) {
                booking.paymentType = external;
            }
            for (String code : coupons) {
                CouponUse use = new CouponUse();
                use.userToken = user.token;
                use.code = code;
                use.bookingId = booking.id;
                couponUses.add(use);
            }
        }
    }

    /** Reads the "payment" entries (coupon, credits, ideal, paypal) and "payment_method" {id, type} of a booking body. */
    private Charge charge(Call call, User user, int due, String what) {
        Charge charge = new Charge();
        charge.user = user;
        charge.rest = due;
        JsonArray entries = call.body.has("payment") ? call.body.getAsJsonArray("payment") : new JsonArray();
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            String type = String.valueOf(str(entry, "type"));
            if (type.equals("coupon")) {
                JsonObject coupon = checkCoupon(str(entry, "code"), charge.rest, user);
                charge.coupons.add(coupon.get("code").getAsString());
                charge.rest -= deduction(coupon, charge.rest);
            } else if (type.equals("credits")) {
                Integer asked = toInt(str(entry, "amount"));
                int amount = Math.min(asked == null ? 0 : asked, charge.rest);
                if (amount > user.credit) throw invalid("payment", "Not enough credits");
                charge.credits += amount;
                charge.rest -= amount;
            } else if (type.equals("ideal") || type.equals("paypal")) {
                charge.external = type;
            }
        }
        JsonObject fee = null;
        if (charge.rest > 0 && charge.external == null) {
            JsonObject chosen = call.body.has("payment_method") ? call.body.getAsJsonObject("payment_method") : null;
            charge.method = chosen != null && str(chosen, "id") != null ? findPaymentMethod(user, str(chosen, "id")) : primaryMethod(user);
            if (charge.method == null) throw fail(422, NO_PRIMARY_PAYMENT_METHOD, "Please add a payment method to pay the " + what, "payment_method");
            boolean post = chosen != null && "post".equals(str(chosen, "type")) && user.post_payment && charge.method.post_payment;
            charge.paymentType = post ? "post" : "immediate";
            fee = charge.method.fee;
        } else if (charge.rest > 0 && "paypal".equals(charge.external)) {
            fee = seed.getAsJsonObject("payment_fees").getAsJsonObject(PROVIDER_BRAINTREE);
        }
        if (fee != null) charge.providerFee = Math.round(charge.rest * fee.get("percent").getAsFloat() / 100f) + fee.get("fixed").getAsInt();
        return charge;
    }

    private JsonObject bookingPrice(String currency, int parkingFee, int transactionFee, int providerFee) {
        JsonObject price = new JsonObject();
        price.addProperty("currency", currency);
        price.addProperty("currency_exponent", -2);
        price.addProperty("total", parkingFee + transactionFee + providerFee);
        price.addProperty("parking_fee", parkingFee);
        price.addProperty("transaction_fee", transactionFee);
        price.addProperty("payment_provider_fee", providerFee);
        return price;
    }

    /** The bank's pages are outside this server: placeholders the IdealPaymentActivity web view compares against. */
    private JsonObject idealUrls(Booking booking) {
        JsonObject urls = new JsonObject();
        for (String page : new String[]{"entrance", "success", "cancel", "failure", "pending"}) {
            urls.addProperty(page, "https://ideal.example/" + page + "?booking=" + booking.id);
        }
        JsonObject payment = new JsonObject();
        payment.add("urls", urls);
        return payment;
    }

    /** The app's own client credentials (no user logged in) see no bookings; Home asks for them at every start. */
    private JsonArray listBookings(Call call) {
        if (call.user == null) return new JsonArray();
        User user = call.user();
        String status = call.s("status") == null ? "all" : call.s("status");
        String type = call.s("type") == null ? "all" : call.s("type");
        OffsetDateTime now = now();
        List<Booking> matching = new ArrayList<>();
        for (Booking booking : getBookings(user)) {
            boolean ended = booking.end != null && !booking.end.isAfter(now);
            boolean active = booking.type.equals("offstreet") ? holdsSpace(booking) && !ended : booking.status.equals("running");
            boolean running = booking.type.equals("offstreet") ? active && !booking.start.isAfter(now) : active;
            boolean finished = booking.type.equals("offstreet") ? holdsSpace(booking) && ended : booking.status.equals("finished");
            boolean statusMatches = status.equals("all") || status.equals("active") && active || status.equals("running") && running
                    || status.equals("finished") && finished || status.startsWith("cancel") && booking.status.equals("canceled");
            boolean future = !"future".equals(call.s("date_end")) || booking.end == null || booking.end.isAfter(now);
            if (statusMatches && future && (type.equals("all") || type.equals(booking.type))) matching.add(booking);
        }
        matching.sort(Comparator.comparing((Booking booking) -> booking.start).reversed());
        JsonArray reply = new JsonArray();
        for (Booking booking : page(matching, call.i("offset"), call.i("count"))) reply.add(bookingJson(booking, false));
        return reply;
    }

    private JsonObject getBooking(Call call) {
        return bookingJson(findBooking(call), true);
    }

    private JsonObject extendBooking(Call call) {
        Booking booking = findBooking(call);
        OffsetDateTime end = parseTime(call.s("date_end"), "date_end");
        if (!booking.type.equals("offstreet") || !booking.status.equals("active") || !booking.end.isAfter(now())) {
            throw invalid("booking_id", "Only a running or coming booking can be extended");
        }
        if (!end.isAfter(booking.end)) throw invalid("date_end", "The new end must be after the current end");
        String reason = extensionProblem(booking, end);
        if (reason != null) throw invalid("date_end", reason);
        JsonObject group = findGroup(booking.group_id)[1];
        int parkingFee = spanPrice(group.getAsJsonObject("rates"), ChronoUnit.MINUTES.between(booking.start, end), 3).intValue();
        int extra = Math.max(0, parkingFee - booking.price.get("parking_fee").getAsInt());
        Charge charge = charge(call, call.user(), extra, "extension");
        booking.end = end;
        booking.price = bookingPrice(str(group, "currency"), parkingFee, booking.price.get("transaction_fee").getAsInt(),
                booking.price.get("payment_provider_fee").getAsInt() + charge.providerFee);
        charge.commit(booking);
        return bookingJson(booking, false);
    }

    private String extensionProblem(Booking booking, OffsetDateTime end) {
        JsonObject[] found = findGroup(booking.group_id);
        String reason = notBookable(found[0], found[1], booking.start, end, false);
        if (reason == null && overlapping(booking.group_id, booking.end, end, booking).size() >= found[1].get("capacity").getAsInt()) {
            reason = "No space is free for the extension";
        }
        return reason;
    }

    private JsonObject cancelBooking(Call call) {
        Booking booking = findBooking(call);
        if (!booking.type.equals("offstreet") || !holdsSpace(booking)) throw invalid("booking_id", "This booking can't be cancelled");
        if (!booking.start.isAfter(now())) throw invalid("booking_id", "A started booking can't be cancelled");
        booking.status = "canceled";
        call.user().credit += booking.creditsUsed;
        booking.creditsUsed = 0;
        booking.charged = 0;
        couponUses.removeIf(use -> use.bookingId.equals(booking.id));
        return bookingJson(booking, false);
    }

    private Booking findBooking(Call call) {
        User user = call.user();
        for (Booking booking : bookings) {
            if (booking.id.equals(call.arg(0)) && booking.userToken.equals(user.token)) return booking;
        }
        throw notFound("Booking " + call.arg(0));
    }

    /** A booking as OffstreetBooking/OnstreetBooking read it; details add the extension slots (AvailableSlot). */
    private JsonObject bookingJson(Booking booking, boolean details) {
        JsonObject json = gson.toJsonTree(booking).getAsJsonObject();
        json.addProperty("date_start", format(booking.start));
        if (booking.end != null) json.addProperty("date_end", format(booking.end));
        if (booking.type.equals("onstreet")) {
            JsonObject zone = zoneJson(findZoneById(booking.zoneId));
            if (booking.status.equals("running")) {
                zone.addProperty("max_datetime_end", format(onstreetLimit(booking)));
                json.add("price", onstreetPrice(findZoneById(booking.zoneId), booking.start, booking.end != null ? booking.end : now()));
            }
            json.add("zone", zone);
            return json;
        }
        json.add("location", locationJson(findLocation(booking.locationId), booking.start, booking.end, null, null));
        if (details && booking.status.equals("active") && booking.end.isAfter(now())) {
            JsonArray slots = new JsonArray();
            JsonObject group = findGroup(booking.group_id)[1];
            int paid = booking.price.get("parking_fee").getAsInt();
            for (int minutes : EXTEND_MINUTES) {
                OffsetDateTime end = booking.end.plusMinutes(minutes);
                if (extensionProblem(booking, end) != null) continue;
                JsonObject slot = new JsonObject();
                slot.addProperty("date_start", format(booking.end));
                slot.addProperty("date_end", format(end));
                slot.addProperty("currency", str(group, "currency"));
                slot.addProperty("price", spanPrice(group.getAsJsonObject("rates"), ChronoUnit.MINUTES.between(booking.start, end), 3) - paid);
                slot.addProperty("minutes", minutes);
                slots.add(slot);
            }
            json.add("extend", slots);
        }
        return json;
    }
    //endregion

    //region violations, gates

    private Violation reportViolation(Call call) {
        Booking booking = findBooking(call);
        if (call.s("license_plate") == null) throw invalid("license_plate", "Please enter the license plate of the blocking car");
        Violation violation = new Violation();
        violation.license_plate = call.s("license_plate").toUpperCase();
        violation.comment = call.s("comment");
        booking.violation = violation;
        return violation;
    }

    private Violation uploadViolationImage(Call call) {
        Booking booking = findBooking(call);
        if (booking.violation == null) throw notFound("Violation report of booking " + booking.id);
        if (call.raw.length == 0) throw invalid("image", "The image is empty");
        booking.violation.image = call.raw;
        booking.violation.image_url = "violations/" + booking.id + ".jpg";
        return booking.violation;
    }

    /** PUT /sesam/{gate identifier}: opens for a user with a booking at that car park now (entry up to 15 minutes early). */
    private JsonObject openBarrier(Call call) {
        User user = call.user();
        String gateId = call.arg(0);
        JsonObject gateLocation = null;
        for (JsonElement element : seed.getAsJsonArray("locations")) {
            for (JsonElement gate : element.getAsJsonObject().getAsJsonArray("gates")) {
                if (str(gate.getAsJsonObject(), "identifier").equals(gateId)) gateLocation = element.getAsJsonObject();
            }
        }
        if (gateLocation == null) throw notFound("Gate " + gateId);
        for (Booking booking : getBookings(user)) {
            if (str(gateLocation, "id").equals(booking.locationId) && isNow(booking)) return opened(gateId, booking);
        }
        throw invalid("sesam_id", "You have no booking at this car park now");
    }

    private JsonObject openDoor(Call call) {
        Booking booking = findBooking(call);
        if (!booking.type.equals("offstreet")) throw invalid("booking_id", "This booking has no door");
        for (JsonElement gate : findLocation(booking.locationId).getAsJsonArray("gates")) {
            if (str(gate.getAsJsonObject(), "type").equals("door")) {
                if (!isNow(booking)) throw invalid("booking_id", "The booking doesn't run now");
                return opened(str(gate.getAsJsonObject(), "identifier"), booking);
            }
        }
        throw notFound("Door at this car park");
    }

    private boolean isNow(Booking booking) {
        OffsetDateTime now = now();
        return booking.status.equals("active") && !booking.start.minusMinutes(15).isAfter(now) && booking.end.isAfter(now);
    }

    private JsonObject opened(String gate, Booking booking) {
        GateOpening opening = new GateOpening();
        opening.gate = gate;
        opening.bookingId = booking.id;
        opening.userToken = booking.userToken;
        opening.at = now();
        gateOpenings.add(opening);
        return new JsonObject();
    }

    private JsonObject sesamSupport() {
        JsonObject number = new JsonObject();
        number.addProperty("phone_number", seed.get("support_phone").getAsString());
        JsonObject support = new JsonObject();
        support.add("phone_number", number);
        JsonObject reply = new JsonObject();
        reply.add("support", support);
        return reply;
    }
    //endregion

    //region on-street parking

    private JsonObject findZone(Call call) {
        double lat = toDouble(call.s("lat"), "lat"), lon = toDouble(call.s("lon"), "lon");
        for (JsonElement element : seed.getAsJsonArray("zones")) {
            if (contains(element.getAsJsonObject().getAsJsonObject("area"), lat, lon)) return zoneJson(element.getAsJsonObject());
        }
        throw notFound("Parking zone at " + lat + "," + lon);
    }

    /** Areas are a "polygon" of [lat, lon] points or a "box" with "sw" and "ne" corners. */
    private static boolean contains(JsonObject area, double lat, double lon) {
        if (area.has("box")) {
            JsonArray sw = area.getAsJsonObject("box").getAsJsonArray("sw"), ne = area.getAsJsonObject("box").getAsJsonArray("ne");
            return lat >= sw.get(0).getAsDouble() && lat <= ne.get(0).getAsDouble() && lon >= sw.get(1).getAsDouble() && lon <= ne.get(1).getAsDouble();
        }
        JsonArray points = area.getAsJsonArray("polygon");
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            double latI = points.get(i).getAsJsonArray().get(0).getAsDouble(), lonI = points.get(i).getAsJsonArray().get(1).getAsDouble();
            double latJ = points.get(j).getAsJsonArray().get(0).getAsDouble(), lonJ = points.get(j).getAsJsonArray().get(1).getAsDouble();
            if ((lonI > lon) != (lonJ > lon) && lat < (latJ - latI) * (lon - lonI) / (lonJ - lonI) + latI) inside = !inside;
        }
        return inside;
    }

    /** A zone as the app reads it (Zone): valid now within its hours, parking allowed until closing or the maximum duration. */
    private JsonObject zoneJson(JsonObject zone) {
        JsonObject json = zone.deepCopy();
        for (String key : new String[]{"area", "open", "close"}) json.remove(key);
        OffsetDateTime until = zoneOpenUntil(zone);
        json.addProperty("currently_valid", until != null);
        json.addProperty("max_datetime_end", format(until != null ? until : now()));
        return json;
    }

    /** A zone without "open" and "close" is charged around the clock. */
    private OffsetDateTime zoneOpenUntil(JsonObject zone) {
        OffsetDateTime longest = now().plusMinutes(zone.get("duration_max_minutes").getAsInt());
        if (!zone.has("close")) return longest;
        LocalDateTime now = now().atZoneSameInstant(this.zone).toLocalDateTime();
        LocalTime open = LocalTime.parse(str(zone, "open")), close = LocalTime.parse(str(zone, "close"));
        if (now.toLocalTime().isBefore(open) || !now.toLocalTime().isBefore(close)) return null;
        OffsetDateTime closing = now.toLocalDate().atTime(close).atZone(this.zone).toOffsetDateTime();
        return closing.isBefore(longest) ? closing : longest;
    }

    private JsonObject findZoneById(String id) {
        for (JsonElement element : seed.getAsJsonArray("zones")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) return element.getAsJsonObject();
        }
        return null;
    }

    private JsonObject startOnstreet(Call call) {
        User user = call.user();
        JsonObject given = call.body.has("zone") ? call.body.getAsJsonObject("zone") : new JsonObject();
        JsonObject zone = findZoneById(String.valueOf(str(given, "id")));
        if (zone == null) throw invalid("zone", "Unknown parking zone");
        OffsetDateTime until = zoneOpenUntil(zone);
        if (until == null) throw invalid("zone", "Parking in this zone is free or not allowed now");
        if (call.s("license_plate") == null) throw invalid("license_plate", "Please choose a vehicle");
        JsonObject chosen = call.body.has("payment_method") ? call.body.getAsJsonObject("payment_method") : null;
        PaymentMethod method = chosen != null && str(chosen, "id") != null ? findPaymentMethod(user, str(chosen, "id")) : primaryMethod(user);
        if (method == null) throw fail(422, NO_PRIMARY_PAYMENT_METHOD, "Please add a payment method first", "payment_method");
        Integer duration = call.i("duration_minutes");
        Booking booking = new Booking();
        booking.start = now();
        if (duration != null && duration > 0) {
            if (!zone.getAsJsonArray("available_durations").contains(gson.toJsonTree(duration))) throw invalid("duration_minutes", "This duration isn't offered here");
            booking.end = booking.start.plusMinutes(duration);
            if (booking.end.isAfter(until)) throw invalid("duration_minutes", "Parking here is allowed until " + format(until));
        }
        booking.id = String.valueOf(nextId++);
        booking.type = "onstreet";
        booking.status = "running";
        booking.reference = "OS-" + booking.id;
        booking.userToken = user.token;
        booking.zoneId = str(zone, "id");
        booking.license_plate = call.s("license_plate").toUpperCase();
        booking.phone_number = call.s("phone_number");
        booking.paymentMethodId = method.id;
        booking.paymentType = "immediate";
        bookings.add(booking);
        return bookingJson(booking, false);
    }

    private JsonObject stopBooking(Call call) {
        Booking booking = findBooking(call);
        if (!booking.type.equals("onstreet") || !booking.status.equals("running")) throw invalid("booking_id", "Only running on-street parking can be stopped");
        finish(booking, now());
        return bookingJson(booking, false);
    }

    /** On-street parking ends by itself at its chosen end, or when the zone closes or its maximum duration is reached. */
    private void settleOnstreetBookings() {
        for (Booking booking : bookings) {
            if (booking.type.equals("onstreet") && booking.status.equals("running") && !onstreetLimit(booking).isAfter(now())) {
                finish(booking, onstreetLimit(booking));
            }
        }
    }

    private OffsetDateTime onstreetLimit(Booking booking) {
        JsonObject zone = findZoneById(booking.zoneId);
        LocalDateTime localStart = booking.start.atZoneSameInstant(this.zone).toLocalDateTime();
        OffsetDateTime longest = booking.start.plusMinutes(zone.get("duration_max_minutes").getAsInt());
        OffsetDateTime limit = !zone.has("close") ? longest : localStart.toLocalDate().atTime(LocalTime.parse(str(zone, "close"))).atZone(this.zone).toOffsetDateTime();
        if (longest.isBefore(limit)) limit = longest;
        return booking.end != null && booking.end.isBefore(limit) ? booking.end : limit;
    }

    private void finish(Booking booking, OffsetDateTime end) {
        booking.end = booking.end != null && booking.end.isBefore(end) ? booking.end : end;
        booking.status = "finished";
        booking.price = onstreetPrice(findZoneById(booking.zoneId), booking.start, booking.end);
        booking.charged = booking.price.get("total").getAsInt();
    }

    /** Zone tariff for the begun minutes: free minutes, then unit_cost per begun unit_interval_minutes, plus transaction_cost when anything is due. */
    private JsonObject onstreetPrice(JsonObject zone, OffsetDateTime start, OffsetDateTime end) {
        long minutes = (ChronoUnit.SECONDS.between(start, end) + 59) / 60;
        JsonObject tariff = zone.getAsJsonObject("price");
        long billable = Math.max(0, minutes - tariff.get("free_minutes").getAsInt());
        int interval = tariff.get("unit_interval_minutes").getAsInt();
        int parkingFee = (int) ((billable + interval - 1) / interval) * tariff.get("unit_cost").getAsInt();
        int transactionFee = parkingFee > 0 ? tariff.get("transaction_cost").getAsInt() : 0;
        return bookingPrice(str(tariff, "currency"), parkingFee, transactionFee, 0);
    }
    //endregion

    //region statements

    /** One statement per month in which the user was charged for bookings; "page" carries the offset, "limit" the count. The list leaves out the transactions. */
    private JsonArray listStatements(Call call) {
        JsonArray reply = new JsonArray();
        List<JsonObject> statements = new ArrayList<>(statements(call.user()).values());
        for (JsonObject statement : page(statements, call.i("page"), call.i("limit"))) {
            statement.remove("transactions");
            reply.add(statement);
        }
        return reply;
    }

    private JsonObject getStatement(Call call) {
        JsonObject statement = statements(call.user()).get(call.arg(0));
        if (statement == null) throw notFound("Statement " + call.arg(0));
        return statement;
    }

    private Map<String, JsonObject> statements(User user) {
        Map<String, JsonObject> byMonth = new TreeMap<>(Comparator.reverseOrder());
        for (Booking booking : getBookings(user)) {
            if (booking.charged == 0 || booking.status.equals("canceled") || booking.status.equals("waiting-for-payment")) continue;
            OffsetDateTime month = booking.start.atZoneSameInstant(zone).truncatedTo(ChronoUnit.DAYS).withDayOfMonth(1).toOffsetDateTime();
            String id = month.format(DateTimeFormatter.ofPattern("yyyy-MM"));
            JsonObject statement = byMonth.get(id);
            if (statement == null) {
                JsonObject price = new JsonObject();
                price.addProperty("currency", str(booking.price, "currency"));
                price.addProperty("currency_exponent", -2);
                price.addProperty("total", 0);
                price.addProperty("payment_provider_fee", 0);
                statement = new JsonObject();
                statement.addProperty("id", id);
                statement.addProperty("date", format(month));
                statement.addProperty("code", "ST-" + id.replace("-", "") + "-" + user.code);
                statement.add("price", price);
                statement.add("transactions", new JsonArray());
                byMonth.put(id, statement);
            }
            JsonObject price = statement.getAsJsonObject("price");
            JsonObject transactionPrice = new JsonObject();
            transactionPrice.addProperty("currency", str(booking.price, "currency"));
            transactionPrice.addProperty("currency_exponent", -2);
            transactionPrice.addProperty("total", booking.charged);
            JsonObject transaction = new JsonObject();
            transaction.addProperty("id", booking.id);
            transaction.addProperty("date", format(booking.start));
            transaction.addProperty("code", booking.reference);
            transaction.add("price", transactionPrice);
            transaction.addProperty("type", booking.type);
            statement.getAsJsonArray("transactions").add(transaction);
            price.addProperty("total", price.get("total").getAsInt() + booking.charged);
            price.addProperty("payment_provider_fee", price.get("payment_provider_fee").getAsInt() + booking.price.get("payment_provider_fee").getAsInt());
        }
        return byMonth;
    }
    //endregion

    //region helpers

    private OffsetDateTime now() {
        return OffsetDateTime.now(zone).truncatedTo(ChronoUnit.SECONDS);
    }

    private String format(OffsetDateTime time) {
        return time.atZoneSameInstant(zone).format(TIME_FORMAT);
    }

    /** ISO times with an offset (Joda's DateTime.toString) or without one (the app's booking times, local time). */
    private OffsetDateTime parseTime(String value, String field) {
        if (value == null) throw invalid(field, field + " missing");
        try {
            return OffsetDateTime.parse(value);
        } catch (RuntimeException withoutOffset) {
            try {
                return LocalDateTime.parse(value).atZone(zone).toOffsetDateTime();
            } catch (RuntimeException e) {
                throw invalid(field, "Not a date: " + value);
            }
        }
    }

    private static double[] parseLatLon(String value, String field) {
        String[] parts = value == null ? new String[0] : value.split(",");
        if (parts.length != 2) throw invalid(field, field + " must be latitude,longitude");
        return new double[]{toDouble(parts[0], field), toDouble(parts[1], field)};
    }

    private static double toDouble(String value, String field) {
        try {
            return Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            throw invalid(field, field + " is not a number");
        }
    }

    private static Integer toInt(String value) {
        try {
            return value == null ? null : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        if (value == null || value.isJsonNull()) return null;
        return blankToNull(value.isJsonPrimitive() ? value.getAsString() : value.toString());
    }

    /** The app sends absent values as "null" (Gson of a null param) or leaves them empty. */
    private static String blankToNull(String value) {
        return value == null || value.isEmpty() || value.equals("null") ? null : value;
    }

    private static Set<String> csv(String value) {
        Set<String> result = new HashSet<>();
        if (value != null) for (String part : value.split(",")) if (!part.trim().isEmpty()) result.add(part.trim());
        return result;
    }

    private static <T> List<T> page(List<T> items, Integer offset, Integer count) {
        int from = Math.min(items.size(), offset == null ? 0 : Math.max(0, offset));
        int to = count == null ? items.size() : Math.min(items.size(), from + Math.max(0, count));
        return items.subList(from, to);
    }

    /**
     * Keeps the keys named in "fields" (the app's compact list), or all of them. The id and the lists stay: Group has no
     * no-arg constructor, so Gson leaves a list it doesn't find null (and Group.getRequiredFields needs required_fields).
     */
    private static JsonObject only(JsonObject object, Set<String> fields) {
        if (fields == null || fields.contains("all")) return object;
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (entry.getKey().equals("id") || entry.getValue().isJsonArray() || fields.contains(entry.getKey())) result.add(entry.getKey(), entry.getValue());
        }
        return result;
    }

    private String randomString(int length) {
        final String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) builder.append(chars.charAt(random.nextInt(chars.length())));
        return builder.toString();
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
            values.put(key, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
    //endregion
}
