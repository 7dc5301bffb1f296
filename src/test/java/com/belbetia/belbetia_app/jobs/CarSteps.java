package com.belbetia.belbetia_app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbetia.belbetia_app.host.AppRun;
import com.belbetia.belbetia_app.host.HeadUnit;
import com.belbetia.belbetia_service.user.PaymentService;
import com.belbetia.belbetia_service.user.UserService;
import com.google.gson.JsonObject;
import com.smartdevicelink.proxy.rpc.ListFiles;
import com.smartdevicelink.proxy.rpc.ListFilesResponse;
import com.smartdevicelink.proxy.rpc.PutFile;
import com.smartdevicelink.proxy.rpc.PutFileResponse;
import com.smartdevicelink.proxy.rpc.Show;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;

import parkingapi.ParkingApiServer;

/** Steps the car job and rule tests share: a driver on the stand-in, logging in, the car connecting. */
public class CarSteps {

    public static final ZoneId BERLIN = ZoneId.of("Europe/Berlin");

    private final AppRun run;
    private final HeadUnit car;

    /**
     * A phone in Germany, as the app's times assume (it reads the device clock's fields as Belbetia
     * time), with the app's SDL feature switched on in the parking API's settings.
     */
    public CarSteps(AppRun run, HeadUnit car) {
        this.run = run;
        this.car = car;
        TimeZone.setDefault(TimeZone.getTimeZone(BERLIN));
        DateTimeZone.setDefault(DateTimeZone.forID(BERLIN.getId()));
        sdlFeature(true);
    }

    /** Disconnects the car (AppTestRunner gives the JVM its time zone back). */
    public void finish() {
        car.disconnect();
    }

    public void sdlFeature(boolean enabled) {
        run.api.getSeed().getAsJsonObject("settings").getAsJsonObject("features")
                .getAsJsonObject("smart_device_link_enabled").addProperty("enabled", enabled);
    }

    /** A driver registered on the parking API with two vehicles, two phone numbers and, if asked, a card. */
    public ParkingApiServer.User driver(boolean withCard) {
        ParkingApiServer.User user = new ParkingApiServer.User();
        user.token = "token-car-driver";
        user.code = "CARDRIVE";
        user.email = "driver@example.com";
        user.password = "secret-drive";
        user.firstname = "Dana";
        user.lastname = "Driver";
        user.country = "DE";
        user.currency = "EUR";
        user.cars.add(vehicle(501, "B-CA 123", "Golf"));
        user.cars.add(vehicle(502, "B-CA 456", "Zoe"));
        user.phone_numbers.add(phone(503, "+4915112345678"));
        user.phone_numbers.add(phone(504, "+4915187654321"));
        if (withCard) {
            ParkingApiServer.PaymentMethod card = new ParkingApiServer.PaymentMethod();
            card.id = "pm_505";
            card.provider_type = "stripe";
            card.primary = true;
            card.post_payment = true;
            card.provider = new JsonObject();
            card.provider.addProperty("customer_id", "cus_" + user.code);
            card.provider.addProperty("source_id", "tok_visa_4242");
            card.provider.addProperty("instrument_type", "credit_card");
            JsonObject instrument = new JsonObject();
            instrument.addProperty("number", "4242");
            instrument.addProperty("type", "card");
            instrument.addProperty("country", "DE");
            card.provider.add("instrument", instrument);
            card.fee = run.api.getSeed().getAsJsonObject("payment_fees").getAsJsonObject("stripe");
            user.paymentMethods.add(card);
        }
        run.api.getUsers().add(user);
        return user;
    }

    /** Logs the driver in through the app's UserService, which then loads the payment methods. */
    public void logIn(ParkingApiServer.User user) {
        UserService.getInstance().login(user.email, user.password, this);
        assertTrue(run.waitFor(() -> UserService.getInstance().isLoggedIn()
                && PaymentService.getInstance().getCreditCards().size() == user.paymentMethods.size()
                && PaymentService.getInstance().areMethodsReceivedOnce()));
    }

    /** The app opened on the phone, the car's head unit connecting and taking the app to its screen. */
    public void connect() throws Exception {
        run.launch(null);
        run.next();
        // With the SDL feature on, the app asks the system to start its SdlService.
        assertTrue(run.waitFor(() -> car.startRequestedService() != null));
        car.hmi(HMILevel.HMI_NONE, true);
        car.listener().onListFilesResponse(car.answer(car.last(ListFiles.class), new ListFilesResponse(), true));
        car.listener().onPutFileResponse(car.answer(car.last(PutFile.class), new PutFileResponse(), true));
        car.hmi(HMILevel.HMI_FULL, true);
    }

    /** The car reports its position beside the station car park; the app shows the nearest car park. */
    public Show parkNearTheStation() {
        int from = car.mark();
        car.vehicleData(52.5250, 13.3690);
        assertTrue(run.waitFor(() -> shownSince(from) != null));
        Show details = car.last(Show.class);
        assertEquals("Bahnhofstraße 12, Berlin", details.getMainField1());
        return details;
    }

    /** The first car park or booking details (a Show with text) the app sent from request index {@code from} on. */
    public Show shownSince(int from) {
        for (Show show : car.sent(Show.class, from)) {
            if (show.getMainField2() != null) {
                return show;
            }
        }
        return null;
    }

    /** An active booking of the user in a group from 10:00 to 12:00 (Berlin), the given number of days ahead. */
    public ParkingApiServer.Booking booking(String userToken, String locationId, String groupId, int daysAhead) {
        ParkingApiServer.Booking booking = new ParkingApiServer.Booking();
        booking.id = userToken + "-" + groupId + "-" + daysAhead;
        booking.type = "offstreet";
        booking.status = "active";
        booking.reference = "BK-" + booking.id;
        booking.userToken = userToken;
        booking.locationId = locationId;
        booking.group_id = groupId;
        booking.start = LocalDate.now(BERLIN).plusDays(daysAhead).atTime(10, 0).atZone(BERLIN).toOffsetDateTime();
        booking.end = booking.start.plusHours(2);
        booking.license_plate = "B-CA 123";
        booking.phone_number = "+4915112345678";
        booking.requiredFields = new JsonObject();
        booking.price = new JsonObject();
        booking.price.addProperty("currency", "EUR");
        booking.price.addProperty("currency_exponent", -2);
        booking.price.addProperty("total", 649);
        booking.price.addProperty("parking_fee", 600);
        booking.price.addProperty("transaction_fee", 49);
        booking.price.addProperty("payment_provider_fee", 0);
        run.api.getBookings().add(booking);
        return booking;
    }

    private static ParkingApiServer.Car vehicle(int id, String plate, String model) {
        ParkingApiServer.Car car = new ParkingApiServer.Car();
        car.id = id;
        car.license_plate = plate;
        car.vehicle = model;
        car.country = "DE";
        return car;
    }

    private static ParkingApiServer.Phone phone(int id, String number) {
        ParkingApiServer.Phone phone = new ParkingApiServer.Phone();
        phone.id = id;
        phone.phone_number = number;
        return phone;
    }
}
