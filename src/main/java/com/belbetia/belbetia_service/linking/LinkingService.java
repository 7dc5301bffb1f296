/*
 * Translates between Link values, URI strings and activity intents. Each Link name selects, by
 * reflection, a private template field LINK_<NAME> and optionally a regex field
 * LINK_<NAME>_PATTERN. A missing template falls back to LINK_HOME, and a missing pattern falls
 * back to the template itself. createDeepLinkIntent builds an intent for the activity that
 * getActivityClassByLink picks, storing the link name and the formatted URI. hasDeepLink and
 * getDeepLink later read those extras or the intent data back into a DeepLink.
 */
package com.belbetia.belbetia_service.linking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.belbetia.belbetia_app.BelbetiaApplication;
import com.belbetia.belbetia_app.model.DeepLink;
import com.belbetia.belbetia_app.ui.barrier.activities.ScanQRActivity;
import com.belbetia.belbetia_app.ui.booking.activities.BookingDetailsActivity;
import com.belbetia.belbetia_app.ui.booking.activities.BookingsActivity;
import com.belbetia.belbetia_app.ui.booking.activities.ParkingLocationActivity;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.ui.home.activities.HomeActivity;
import com.belbetia.belbetia_app.ui.payment.activities.PaymentSettingsActivity;
import com.belbetia.belbetia_app.ui.settings.SettingsActivity;
import com.belbetia.belbetia_app.ui.user.activities.AccountActivity;
import com.belbetia.belbetia_app.ui.user.activities.LoginActivity;
import com.belbetia.belbetia_app.ui.user.activities.OldRegisterActivity;
import com.belbetia.belbetia_app.ui.web.WebActivity;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkingService {

    /**
     * Holds Link.name(); its presence alone makes hasDeepLink true, even when no URI was attached.
     */
    public static final String LINK_EXTRA = "LINK_ID";
    /**
     * Copy of the formatted URI, read by getUriFromIntent only when the intent has no data string.
     */
    public static final String LINK_URI = "LINK_URI";

    /**
     * Holds the URI written by setDeepLink; getDeepLink prefers it over the intent's own data.
     */
    public static final String DEEP_LINK_EXTRA = "DEEPLINK";

    // Link constants are looked up by name ("LINK_<LINK>" and "LINK_<LINK>_PATTERN") via reflection
    private static final String LINK_HOME = "belbetia://h";
    private static final String LINK_LOGIN = "belbetia://l";
    private static final String LINK_REGISTER = "belbetia://r";
    private static final String LINK_SEARCH = "belbetia://s/%s";
    private static final String LINK_SEARCH_PATTERN = "^(?:belbetia|parku)://s/(.*)$";
    private static final String LINK_CITY = "belbetia://c/%s";
    private static final String LINK_CITY_PATTERN = "^(?:belbetia|parku)://c/(.*)$";
    private static final String LINK_BOOKINGS = "belbetia://b";
    private static final String LINK_CREDIT = "belbetia://cr";
    private static final String LINK_PROFILE = "belbetia://a";
    private static final String LINK_SETTINGS = "belbetia://st";
    private static final String LINK_FAQ = "belbetia://f";
    private static final String LINK_QR = "belbetia://qr";
    private static final String LINK_HOME_ONSTREET = "belbetia://hon";
    private static final String LINK_HOME_OFFSTREET = "belbetia://hoff";

    private static final String LINK_LOCATION = "belbetia://p/%s";
    private static final String LINK_LOCATION_PATTERN = "^(?:belbetia|parku)://p/(.*)$";
    private static final String LINK_LOCATION_VER2 = "belbetia://ps/%s";
    private static final String LINK_LOCATION_VER2_PATTERN = "^(?:belbetia|parku)://ps/(.*)$";
    private static final String LINK_LOCATION_VER3 = "belbetia://book/%s";
    private static final String LINK_LOCATION_VER3_PATTERN = "^(?:belbetia|parku)://book/(.*)$";

    /**
     * The four booking links share the bd/<id>/ prefix and differ only in the final segment, which
     * decides the link; the greedy group also takes any slashes inside the id.
     */
    private static final String LINK_BOOKING_QR = "belbetia://bd/%s/qr";
    private static final String LINK_BOOKING_QR_PATTERN = "^(?:belbetia|parku)://bd/(.*)/qr$";

    private static final String LINK_BOOKING_NAV = "belbetia://bd/%s/nav";
    private static final String LINK_BOOKING_NAV_PATTERN = "^(?:belbetia|parku)://bd/(.*)/nav$";

    private static final String LINK_BOOKING_EXT = "belbetia://bd/%s/ext";
    private static final String LINK_BOOKING_EXT_PATTERN = "^(?:belbetia|parku)://bd/(.*)/ext";

    private static final String LINK_BOOKING = "belbetia://bd/%s/def";
    private static final String LINK_BOOKING_PATTERN = "^(?:belbetia|parku)://bd/(.*)/def$";

    /**
     * Constant names must equal the field suffixes above; a constant with no LINK_<NAME> field
     * formats as LINK_HOME.
     */
    public enum Link {
        HOME,
        HOME_OFFSTREET,
        HOME_ONSTREET,
        LOGIN,
        REGISTER,
        SEARCH,
        CITY,
        BOOKINGS,
        CREDIT,
        PROFILE,
        SETTINGS,
        FAQ,
        QR,
        LOCATION,
        LOCATION_VER2,
        LOCATION_VER3,
        BOOKING_QR,
        BOOKING_NAV,
        BOOKING_EXT,
        BOOKING
    }

    public boolean hasDeepLink(Activity activity) {
        return hasDeepLink(activity.getIntent());
    }

    /**
     * The short-circuit order keeps getActivity from being used when it is null; a fragment that
     * is not a BaseFragment always yields false.
     */
    public boolean hasDeepLink(Fragment fragment) {
        return ((fragment != null) && (fragment.getActivity() != null) && (fragment instanceof BaseFragment))
                && (hasDeepLink(fragment.getActivity()));
    }

    /**
     * The intent must be non-null. The last check builds a DeepLink from getUriFromIntent, which
     * may pass it a null URI.
     */
    public boolean hasDeepLink(Intent intent) {
        //custom intent, intent from Notifications
        return intent.hasExtra(LINK_EXTRA)
                //deeplink intent
                || intent.hasExtra(DEEP_LINK_EXTRA)
                //any other system deeplink
                || this.getMatchingLinkDetails(intent).isDeepLink();
    }

    public Intent createDeepLinkIntent(Link link, String id) {
        Class<?> clazz = this.getActivityClassByLink(link);
        Intent intent = new Intent(getContext(), clazz);
        intent.putExtra(LINK_EXTRA, link.name());
        if (id != null) {
            String link_url = this.getDeepLinkString(link, id);
            intent.setData(Uri.parse(link_url));
            // Uri.parse then toString stores the same text; this extra lets getUriFromIntent
            // recover the URI when the data string is null.
            intent.putExtra(LINK_URI, Uri.parse(link_url).toString());
        }
        return intent;
    }

    /**
     * Returns the data string first, then the LINK_URI extra, and null for a null intent or when
     * neither is present.
     */
    public String getUriFromIntent(Intent intent) {
        if (intent != null && intent.getDataString() != null) {
            return intent.getDataString();
        }
        else if (intent != null && intent.hasExtra(LINK_URI)) {
            return intent.getExtras().getString(LINK_URI, null);
        }
        return null;
    }

    public String getDeepLinkString(Link link) {
        String fieldName = String.format("LINK_%s", link.name().toUpperCase());
        String link_usable = getFieldString(fieldName);
        if (link_usable != null) {
            return link_usable;
        }

        return LINK_HOME;
    }

    public String getDeepLinkString(Link link, String id) {
        return String.format(getDeepLinkString(link), id);
    }

    public String getPatternString(Link link) {
        String fieldName = String.format("LINK_%s_PATTERN", link.name().toUpperCase());
        String pattern_usable = getFieldString(fieldName);
        if (pattern_usable != null) {
            return pattern_usable;
        }

        return getDeepLinkString(link);
    }

    /**
     * Compiles anew on every call; nothing is cached.
     */
    public Pattern getUriPattern(Link pattern) {
        return Pattern.compile(getPatternString(pattern));
    }

    /**
     * The caller must run matches() or find() before reading groups; group 1 holds the id for the
     * patterned links.
     */
    public Matcher getMatcher(String uri, Link pattern) {
        return getUriPattern(pattern).matcher(uri);
    }

    public DeepLink getMatchingLinkDetails(Intent intent) {
        return this.getMatchingLinkDetails(this.getUriFromIntent(intent));
    }

    /**
     * Parsing is left entirely to the DeepLink constructor; uri may be null here.
     */
    public DeepLink getMatchingLinkDetails(String uri) {
        DeepLink deepLink = new DeepLink(uri);
        return deepLink;
    }

    public void setDeepLink(Intent intent, DeepLink deepLink) {
        // Only the URI string is stored; getDeepLink rebuilds the DeepLink from it.
        intent.putExtra(DEEP_LINK_EXTRA, deepLink.getUri());
    }

    public DeepLink getDeepLink(Intent intent) {
        // Returns null when hasDeepLink is false. An intent carrying only LINK_EXTRA reaches the
        // else branch and is parsed from a null URI.
        if (this.hasDeepLink(intent)) {
            DeepLink result;
            if (intent.hasExtra(DEEP_LINK_EXTRA)) {
                // belbetia uri
                result = this.getMatchingLinkDetails(intent.getStringExtra(DEEP_LINK_EXTRA));
            } else {
                // android uri
                result = this.getMatchingLinkDetails(intent);
            }
            return result;
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    public Class<?> getActivityClassByLink(Link link) {
        Class clazz;

        // Links without a case here, such as SEARCH, CITY and both HOME_ variants, open
        // HomeActivity through default.
        switch (link) {
            case LOGIN:
                clazz = LoginActivity.class;
                break;
            case REGISTER:
                clazz = OldRegisterActivity.class;
                break;
            case LOCATION:
            case LOCATION_VER2:
            case LOCATION_VER3:
                clazz = ParkingLocationActivity.class;
                break;
            case BOOKINGS:
                clazz = BookingsActivity.class;
                break;
            case PROFILE:
                clazz = AccountActivity.class;
                break;
            case SETTINGS:
                clazz = SettingsActivity.class;
                break;
            case CREDIT:
                clazz = PaymentSettingsActivity.class;
                break;
            case FAQ:
                clazz = WebActivity.class;
                break;
            case QR:
                clazz = ScanQRActivity.class;
                break;
            case BOOKING_QR:
            case BOOKING_NAV:
            case BOOKING_EXT:
            case BOOKING:
                clazz = BookingDetailsActivity.class;
                break;
            case HOME:
            default:
                clazz = HomeActivity.class;
                break;
        }

        return clazz;
    }

    //region Private methods
    private String getFieldString(String fieldName) {
        try {
            // getDeclaredField on the runtime class finds the private constants; setAccessible is
            // needed to read them, and get(null) works because they are static.
            Field field = this.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            if (field.isAccessible()) {
                return (String) field.get(null);
            }
        }
        catch (Exception e) {
            // Any lookup or cast failure, such as a missing field, becomes null so callers can
            // fall back.
            return null;
        }

        return null;
    }

    private Context getContext() {
        // Uses the application-wide context from BelbetiaApplication, so no activity is needed to
        // build intents.
        return BelbetiaApplication.getContext();
    }

    //endregion
}
