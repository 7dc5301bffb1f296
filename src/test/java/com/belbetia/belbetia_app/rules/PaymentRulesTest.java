/*
 * Checks, without any screen, the rules behind the payment screens. It covers how
 * CouponErrorResponse and ApiErrorHelper turn Volley errors wrapped in ApiError into text. It also
 * covers how PaymentHelper maps method ids to item types and recalls the last third-party method,
 * and checks that a Fee comes back whole from a Parcel. Error cases are built from NetworkResponse
 * objects that carry only a status and a JSON body, so each mapping is checked by status and error
 * code.
 */
package com.belbetia.belbetia_app.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_api.ApiErrorHelper;
import com.belbetia.belbetia_api.coupon.CouponErrorResponse;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.host.AppTestRunner;
import com.belbetia.belbetia_app.model.payment.Fee;
import com.belbetia.belbetia_app.model.payment.items.IdealItem;
import com.belbetia.belbetia_app.model.payment.items.PayPalOneTimeItem;
import com.belbetia.belbetia_app.model.payment.items.PaymentItem.ItemType;
import com.belbetia.belbetia_app.utils.AppHelper;
import com.belbetia.belbetia_app.utils.PaymentHelper;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Rules the payment jobs (31 to 34) rest on: how API errors become messages, which payment method is chosen. */
@RunWith(AppTestRunner.class)
public class PaymentRulesTest {

    /**
     * The application context whose string resources supply the expected messages, so the asserts
     * hold in any translation.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void couponErrorsMapByCodeAndStatus() {
        // Status 404 with codes 21 and 22, and 422 with codes 10 and 32, each map to their own
        // message.
        assertEquals(context.getString(R.string.coupon_error_inactive), couponMessage(404, 21));
        assertEquals(context.getString(R.string.coupon_error_expired), couponMessage(404, 22));
        assertEquals(context.getString(R.string.coupon_error_faulty_amount), couponMessage(422, 10));
        assertEquals(context.getString(R.string.coupon_error_user_used_group_too_often), couponMessage(422, 32));
        // Code and status must both match; anything else reads as not found.
        assertEquals(context.getString(R.string.coupon_error_not_found), couponMessage(422, 21));
        // A timeout carries no response body and so no code, and it falls to not found.
        assertEquals(context.getString(R.string.coupon_error_not_found),
                new CouponErrorResponse(new ApiError(new TimeoutError())).getTranslatedMessage());
    }

    @Test
    public void apiErrorMessagesFollowTheOriginalError() {
        // As the requests hand errors on: Volley's error wrapped in an ApiError.
        ApiError invalid = new ApiError(new ClientError(response(422,
                "{\"errors\":[{\"code\":422,\"message\":\"Please enter a license plate\",\"field\":\"license_plate\"}]}")));
        // For this 422 the text of the entry in errors is shown as it came.
        assertEquals("Please enter a license plate", ApiErrorHelper.getMessage(invalid, context));
        // The wrapped error's response can still be reached through the ApiError.
        assertEquals(422, invalid.networkResponse.statusCode);
        // No connection and a timeout get different general messages.
        assertEquals(context.getString(R.string.msg_server_not_reachable), ApiErrorHelper.getMessage(new ApiError(new NoConnectionError()), context));
        assertEquals(context.getString(R.string.msg_server_error), ApiErrorHelper.getMessage(new ApiError(new TimeoutError()), context));
        // No message for a 401, so callers take their unauthorized path.
        ApiError unauthorized = new ApiError(new AuthFailureError(response(401, "{\"error\":{\"code\":401,\"message\":\"Login required\"}}")));
        assertNull(ApiErrorHelper.getMessage(unauthorized, context));
        // The 401 is still recognised as unauthorized.
        assertTrue(unauthorized.isUnauthorized());
    }

    @Test
    public void paymentMethodChoices() {
        assertEquals(ItemType.PAYPAL_ONE_TIME, PaymentHelper.getItemType(PaymentHelper.PAYPAL_ONE_TIME_ID));
        assertEquals(ItemType.IDEAL, PaymentHelper.getItemType(PaymentHelper.IDEAL_ID));
        // An id that matches neither constant, such as pm_1000, is read as a credit card, and null
        // is read as PayPal.
        assertEquals(ItemType.CREDIT_CARD, PaymentHelper.getItemType("pm_1000"));
        assertEquals(ItemType.PAYPAL, PaymentHelper.getItemType((String) null));

        // The last used method comes back; a saved card the user no longer has falls back to one-time PayPal.
        assertTrue(PaymentHelper.getLastOrDefaultThirdPartyMethod() instanceof PayPalOneTimeItem);
        // Saving iDEAL makes it the method returned next.
        PaymentHelper.saveLastThirdPartyPaymentMethod(PaymentHelper.IDEAL_ID);
        assertTrue(PaymentHelper.getLastOrDefaultThirdPartyMethod() instanceof IdealItem);
        PaymentHelper.saveLastThirdPartyPaymentMethod("pm_1000");
        // A saved card id gives no last-used third-party method, so the default comes back.
        assertNull(PaymentHelper.getLastUsedThirdPartyMethod());
        assertTrue(PaymentHelper.getLastOrDefaultThirdPartyMethod() instanceof PayPalOneTimeItem);
    }

    /** A payment method's fee without fixed or minimum amounts goes through a parcel (as screens pass it) unchanged. */
    @Test
    public void feeWithoutAmountsIsParcelled() {
        // Only percent and fixed are set, so the minimum total is absent.
        Fee fee = AppHelper.getGson().fromJson("{\"percent\":1.9,\"fixed\":35}", Fee.class);
        Parcel parcel = Parcel.obtain();
        fee.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts where writing did.
        parcel.setDataPosition(0);
        Fee read = Fee.CREATOR.createFromParcel(parcel);
        // A zero delta means the float must come back exactly.
        assertEquals(1.9f, read.getPercent(), 0f);
        assertEquals(Integer.valueOf(35), read.getFixed());
        // The absent minimum stays null after the round trip instead of becoming 0.
        assertNull(read.getMinimumTotal());
        // Returns the parcel to the pool once it has been read.
        parcel.recycle();
    }

    private String couponMessage(int status, int code) {
        // The code sits both in the error object and in the errors array, so the mapping finds it
        // whichever part it reads.
        String body = "{\"error\":{\"code\":" + code + ",\"message\":\"m\"},\"errors\":[{\"code\":" + code + ",\"message\":\"m\",\"field\":\"code\"}]}";
        return new CouponErrorResponse(new ApiError(new ClientError(response(status, body)))).getTranslatedMessage();
    }

    private static NetworkResponse response(int status, String body) {
        // A response with the given status and UTF-8 body, not-modified set to false, a network
        // time of 0 and no headers.
        return new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8), false, 0, Collections.emptyList());
    }
}
