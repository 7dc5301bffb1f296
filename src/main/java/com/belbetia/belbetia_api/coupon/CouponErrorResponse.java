/*
 * Turns a failed coupon API call into a typed error. The constructor reads the HTTP body as JSON,
 * keeps the first entry of its errors list, and maps that entry's code together with the HTTP
 * status to an ErrorType. The getters expose the raw entry's code, field and message, and
 * getTranslatedMessage picks a localized string for the ErrorType through SystemService. All state
 * is set once, in the constructor.
 */
package com.belbetia.belbetia_api.coupon;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_service.system.SystemService;

import java.util.List;

public class CouponErrorResponse {

    public enum  ErrorType {
        FAULTY_AMOUNT,
        NOT_FOUND,
        INACTIVE,
        EXPIRED,
        DATE_PROHIBITED,
        ALL_USED,
        USER_USED_TOO_OFTEN,
        USER_USED_GROUP_TOO_OFTEN
    }

    private VolleyError volleyError;
    private CouponError error;
    /**
     * Starts as NOT_FOUND and stays so when there is no body, the body can't be read, or no code
     * and status pair matches.
     */
    private ErrorType errorType = ErrorType.NOT_FOUND;

    public CouponErrorResponse(ApiError error) {

        // ApiError can be assigned to a VolleyError field, so it is a VolleyError subtype. The
        // original error stays reachable through getVolleyError.
        volleyError = error;
        NetworkResponse networkResponse = volleyError.networkResponse;

        if(networkResponse != null) {

            try {

                // The body bytes are decoded with the platform's default charset.
                String result = new String(networkResponse.data);
                Gson gson = new Gson();
                ErrorResponse errorResponse = gson.fromJson(result, ErrorResponse.class);

                if(errorResponse != null && errorResponse.getErrors() != null) {
                    // Only the first error is kept. An empty list makes get(0) throw, and the
                    // catch below absorbs that, leaving the defaults in place.
                    this.error = errorResponse.getErrors().get(0);
                    // error is stored before the mapping runs, so the getters still return the
                    // entry if setupErrorType throws.
                    setupErrorType(this.error.getCode(), networkResponse.statusCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Integer getCode() {

        // Null when no error entry was parsed, so callers must check before unboxing.
        return this.error != null ? this.error.getCode() : null;
    }

    public String getField() {

        return this.error != null ? this.error.getField() : null;
    }

    public String getOriginalMessage() {

        return this.error != null ? this.error.getMessage() : null;
    }

    public VolleyError getVolleyError() {

        return volleyError;
    }

    public String getTranslatedMessage() {

        String result;

        switch (errorType) {
            case FAULTY_AMOUNT:
                result = SystemService.getInstance().getString(R.string.coupon_error_faulty_amount);
                break;
            case INACTIVE:
                result = SystemService.getInstance().getString(R.string.coupon_error_inactive);
                break;
            case EXPIRED:
                result = SystemService.getInstance().getString(R.string.coupon_error_expired);
                break;
            case DATE_PROHIBITED:
                result = SystemService.getInstance().getString(R.string.coupon_error_date_prohibited);
                break;
            case ALL_USED:
                result = SystemService.getInstance().getString(R.string.coupon_error_all_used);
                break;
            case USER_USED_TOO_OFTEN:
                result = SystemService.getInstance().getString(R.string.coupon_error_user_used_too_often);
                break;
            case USER_USED_GROUP_TOO_OFTEN:
                result = SystemService.getInstance().getString(R.string.coupon_error_user_used_group_too_often);
                break;
            default:
                // The default branch also covers NOT_FOUND, the starting value.
                result = SystemService.getInstance().getString(R.string.coupon_error_not_found);
                break;
        }

        return result;
    }

    private void setupErrorType(Integer code, Integer statusCode) {

        // Both numbers must match. For example, code 21 with status 404 gives INACTIVE, while code
        // 21 with 422 leaves NOT_FOUND. A null code fails to unbox in the comparison, and the
        // constructor's catch absorbs that exception.
        if(code == 10 && statusCode == 422) {
            this.errorType = ErrorType.FAULTY_AMOUNT;
        } else if(code == 20 && statusCode == 404) {
            this.errorType = ErrorType.NOT_FOUND;
        } else if(code == 21 && statusCode == 404) {
            this.errorType = ErrorType.INACTIVE;
        } else if(code == 22 && statusCode == 404) {
            this.errorType = ErrorType.EXPIRED;
        } else if(code == 23 && statusCode == 404) {
            this.errorType = ErrorType.DATE_PROHIBITED;
        } else if(code == 30 && statusCode == 422) {
            this.errorType = ErrorType.ALL_USED;
        } else if(code == 31 && statusCode == 422) {
            this.errorType = ErrorType.USER_USED_TOO_OFTEN;
        } else if(code == 32 && statusCode == 422) {
            this.errorType = ErrorType.USER_USED_GROUP_TOO_OFTEN;
        }
    }

    /**
     * Gson fills these fields by name from the body's errors array, whose entries carry code,
     * field and message keys.
     */
    private class ErrorResponse {

        private List<CouponError> errors;

        public List<CouponError> getErrors() { return errors; }
    }

    private class CouponError {

        private Integer code;
        private String field;
        private String message;

        public Integer getCode() { return code; }
        public String getField() { return field; }
        public String getMessage() { return message; }
    }
}
