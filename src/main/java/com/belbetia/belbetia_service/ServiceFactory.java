/*
 * Maps each Service constant to a service object, and separately to that service's ServiceTask,
 * through two switch statements. Most entries return a class-level singleton via getInstance or
 * getServiceTask. LINKING builds a new LinkingService on every call. Any constant without a case
 * in a switch yields null: PAYMENT in get, and PAYMENT, LINKING, EVENT, WAKEUP and VOICE in
 * getServiceTask. Base classes call get and cast the result to the type they expect.
 */
package com.belbetia.belbetia_service;

import com.belbetia.belbetia_service.barrier.BarrierService;
import com.belbetia.belbetia_service.booking.BookingService;
import com.belbetia.belbetia_service.event.EventService;
import com.belbetia.belbetia_service.geo.GeolocationService;
import com.belbetia.belbetia_service.linking.LinkingService;
import com.belbetia.belbetia_service.navigation.NavigationService;
import com.belbetia.belbetia_service.network.NetworkService;
import com.belbetia.belbetia_service.notification.NotificationService;
import com.belbetia.belbetia_service.parking.OffstreetParkingService;
import com.belbetia.belbetia_service.parking.OnstreetParkingService;
import com.belbetia.belbetia_service.schedule.WakeupService;
import com.belbetia.belbetia_service.system.BluetoothService;
import com.belbetia.belbetia_service.system.DatabaseService;
import com.belbetia.belbetia_service.system.FeatureSwitcher;
import com.belbetia.belbetia_service.system.SystemService;
import com.belbetia.belbetia_service.user.UserService;
import com.belbetia.belbetia_service.voice.VoiceService;

public class ServiceFactory {

    /**
     * T is inferred from the call site, and the casts are unchecked under erasure. A caller that
     * expects the wrong type only fails when the result is used as that type; for example,
     * assigning get(Service.USER) to a BookingService variable throws ClassCastException at that
     * assignment. A null argument makes the enum switch throw NullPointerException.
     */
    public static <T> T get(Service service) {

        // Stays null for any constant the switch does not handle.
        T t = null;

        switch (service) {
            case BOOKING :
                t = (T)getBookingService();
                break;
            case GEOLOCATION :
                t = (T)getGeolocationService();
                break;
            case NOTIFICATION :
                t = (T)getNotificationService();
                break;
            case USER :
                t = (T)getUserService();
                break;
            case SYSTEM:
                t = (T)getSystemService();
                break;
            case LINKING :
                // Creates a fresh object on every call, so callers never share LinkingService
                // state through this factory.
                t = (T) getLinkingService();
                break;
            case EVENT:
                // EventService is resolved inline rather than through a private helper like the
                // other entries.
                t = (T) EventService.getInstance();
                break;
            case WAKEUP:
                t = (T) getWakeupService();
                break;
            case NETWORK :
                t = (T)getNetworkService();
                break;
            case FEATURE_SWITCHER :
                t = (T)getFeatureSwitcher();
                break;
            case BARRIER:
                t = (T) getBarrierService();
                break;
            case BLUETOOTH :
                t = (T) getBluetoothService();
                break;
            case APP_NAVIGATION :
                t = (T) getAppNavigationService();
                break;
            case OFFSTREET_PARKING :
                t = (T) getOffstreetParkingService();
                break;
            case ONSTREET_PARKING:
                t = (T) getOnstreetParkingService();
                break;
            case DATABASE :
                t = (T) getDatabaseService();
                break;
            case VOICE:
                t = (T)getVoiceService();
                break;
        }

        // Returns either the matched service or null; it does not throw for unhandled constants.
        return t;
    }

    /**
     * Works like get but returns the class-level ServiceTask of each service, with no cast needed.
     * A null argument throws NullPointerException from the enum switch.
     */
    public static ServiceTask getServiceTask(Service service) {

        // Returned as null for PAYMENT, LINKING, EVENT, WAKEUP and VOICE, which have no case
        // below.
        ServiceTask task = null;

        switch (service) {
            case BOOKING :
                task = getBookingServiceTask();
                break;
            case GEOLOCATION :
                task = getGeolocationServiceTask();
                break;
            case NOTIFICATION :
                task = getNotificationServiceTask();
                break;
            case USER :
                task = getUserServiceTask();
                break;
            case SYSTEM:
                task = getSystemServiceTask();
                break;
            case NETWORK :
                task = getNetworkServiceTask();
                break;
            case FEATURE_SWITCHER :
                task = getFeatureSwitcherTask();
                break;
            case BARRIER:
                task = getBarrierServiceTask();
                break;
            case BLUETOOTH :
                task = getBluetoothServiceTask();
                break;
            case APP_NAVIGATION:
                task = getAppNavigationServiceTask();
                break;
            case OFFSTREET_PARKING:
                task = getOffstreetParkingServiceTask();
                break;
            case ONSTREET_PARKING:
                task = getOnstreetParkingServiceTask();
                break;
            case DATABASE:
                task = getDatabaseServiceTask();
                break;
        }

        return task;
    }

    // shouldn't be called from outside

    private static BarrierService getBarrierService() {
        return BarrierService.getInstance();
    }
    private static BookingService getBookingService() { return BookingService.getInstance(); }
    private static SystemService getSystemService() {
        return SystemService.getInstance();
    }
    private static GeolocationService getGeolocationService() {
        return GeolocationService.getInstance();
    }
    private static NotificationService getNotificationService() {
        return NotificationService.getInstance();
    }
    private static UserService getUserService() {
        return UserService.getInstance();
    }
    private static LinkingService getLinkingService() {
        // The only helper that constructs an object instead of returning a shared instance.
        return new LinkingService();
    }
    private static WakeupService getWakeupService() {
        return WakeupService.getInstance();
    }
    private static NetworkService getNetworkService() {return NetworkService.getInstance(); }
    private static FeatureSwitcher getFeatureSwitcher() {return FeatureSwitcher.getInstance(); }
    private static BluetoothService getBluetoothService() {
        return BluetoothService.getInstance();
    }
    private static NavigationService getAppNavigationService() { return NavigationService.getInstance(); }
    private static OffstreetParkingService getOffstreetParkingService() {
        return OffstreetParkingService.getInstance();
    }
    private static OnstreetParkingService getOnstreetParkingService() {
        return OnstreetParkingService.getInstance();
    }
    private static DatabaseService getDatabaseService() {
        return DatabaseService.getInstance();
    }
    private static VoiceService getVoiceService() {
        return VoiceService.getInstance();
    }

    private static ServiceTask getBarrierServiceTask() {
        return BarrierService.getServiceTask();
    }
    private static ServiceTask getBookingServiceTask() {
        return BookingService.getServiceTask();
    }
    private static ServiceTask getSystemServiceTask() {
        return SystemService.getServiceTask();
    }
    private static ServiceTask getGeolocationServiceTask() {
        return GeolocationService.getServiceTask();
    }
    private static ServiceTask getNotificationServiceTask() { return NotificationService.getServiceTask(); }
    private static ServiceTask getUserServiceTask() {
        return UserService.getServiceTask();
    }
    private static ServiceTask getNetworkServiceTask() {return NetworkService.getServiceTask(); }
    private static ServiceTask getFeatureSwitcherTask() {return FeatureSwitcher.getServiceTask(); }
    private static ServiceTask getBluetoothServiceTask() {
        return BluetoothService.getServiceTask();
    }
    private static ServiceTask getAppNavigationServiceTask() {
        return NavigationService.getServiceTask();
    }
    private static ServiceTask getOffstreetParkingServiceTask() {
        return OffstreetParkingService.getServiceTask();
    }
    private static ServiceTask getOnstreetParkingServiceTask() {
        return OnstreetParkingService.getServiceTask();
    }
    private static ServiceTask getDatabaseServiceTask() {
        return DatabaseService.getServiceTask();
    }
    private static ServiceTask getScheduleServiceTask() {
        // Named for schedule but returns WakeupService's task; WAKEUP has no case in
        // getServiceTask, so this is not reached through that switch.
        return WakeupService.getServiceTask();
    }


    /**
     * Adding a constant needs a case in get and, where a task exists, in getServiceTask; otherwise
     * both lookups return null for it. Switch matching is by constant, so reordering the constants
     * does not change the lookups.
     */
    public enum Service {
        SYSTEM,
        BARRIER,
        BOOKING,
        PAYMENT,
        LINKING,
        APP_NAVIGATION,
        NOTIFICATION,
        GEOLOCATION,
        EVENT,
        OFFSTREET_PARKING,
        ONSTREET_PARKING,
        WAKEUP,
        USER,
        NETWORK,
        FEATURE_SWITCHER,
        BLUETOOTH,
        DATABASE,
        VOICE
    }
}
