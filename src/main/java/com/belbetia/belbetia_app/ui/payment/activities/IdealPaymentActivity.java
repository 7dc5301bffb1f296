/*
 * Hosts a web payment flow in a WebView and turns the page the flow lands on into an activity
 * result. initView reads either a booking, whose payment URLs are used, or bare payment URLs from
 * the intent extras. It hands five URLs to the view client and loads the entrance URL. After each
 * page finishes loading, the client matches its URL against those five and reports a Mode through
 * a listener, which stores it in currentMode and finishes once the flow has left ENTRANCE and
 * UNKNOWN. For booking payments, coming back to the activity re-fetches the booking and maps its
 * status to a mode; finish then picks the result code from currentMode.
 */
package com.belbetia.belbetia_app.ui.payment.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.bookings.GetBookingRequest;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.PaymentUrls;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;

public class IdealPaymentActivity extends BaseActivity {

    /**
     * Each code is one above the previous, starting at RESULT_FIRST_USER + 1, so none clashes with
     * RESULT_OK or RESULT_CANCELED; RESULT_FAILURE_ON_RESUME is RESULT_FIRST_USER + 4.
     */
    public final static int RESULT_FLOW_CANCELLED = RESULT_FIRST_USER + 1;
    public final static int RESULT_FAILURE = RESULT_FLOW_CANCELLED + 1;
    public final static int RESULT_CANCELLED_ON_RESUME = RESULT_FAILURE + 1;
    public final static int RESULT_FAILURE_ON_RESUME = RESULT_CANCELLED_ON_RESUME + 1;

    public final static String EXTRA_PAYMENT = "payment";
    public final static String EXTRA_BOOKING = "offstreetBooking";

    /**
     * These keys are passed to PaymentUrls.getUrl in initView to pick each URL, not read from the
     * intent extras.
     */
    public final static String EXTRA_URL_ENTRANCE = "entrance";
    public final static String EXTRA_URL_CANCEL = "cancel";
    public final static String EXTRA_URL_FAILURE = "failure";
    public final static String EXTRA_URL_SUCCESS = "success";
    public final static String EXTRA_URL_PENDING = "pending";
    public final static String EXTRA_AMOUNT = "amount";

    private OffstreetBooking offstreetBooking;
    private PaymentUrls payment;
    /**
     * Starting at UNKNOWN means finishing before any page has been classified counts as an
     * unfinished flow and returns RESULT_FLOW_CANCELLED.
     */
    private Mode currentMode = Mode.UNKNOWN;
    private boolean isBookingPayment;

    // View
    private FrameLayout webContainer;
    private WebView webView;
    private IdealWebViewClient client;
    private IdealWebChromeClient chromeClient;

    /**
     * Yes resets the mode to UNKNOWN through the client before finishing, so finish reports
     * RESULT_FLOW_CANCELLED even if a page had already set another mode; the listener does not
     * finish itself because UNKNOWN is not a finished flow.
     */
    @Override
    public void onBackPressed() {
        final IdealPaymentActivity activity = this;
        new AlertDialog.Builder(this)
                .setTitle(R.string.payment_cancel_confirm)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_yes, (dialog, which) -> {
                    client.changeMode(Mode.UNKNOWN);
                    activity.finish();
                })
                .setNegativeButton(R.string.btn_no, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * The order of checks matters: success, which includes PENDING, wins first; then ENTRANCE or
     * UNKNOWN gives RESULT_FLOW_CANCELLED; a plain CANCEL reaches the final RESULT_CANCELED
     * branch. The launching intent is returned as the result data.
     */
    @Override
    public void finish() {
        if (isSuccess()) {
            setResult(RESULT_OK, getIntent());
        } else if (!isFlowFinished()) {
            setResult(RESULT_FLOW_CANCELLED, getIntent());
        } else if (currentMode == Mode.FAILURE) {
            setResult(RESULT_FAILURE, getIntent());
        } else if (currentMode == Mode.CANCEL_ON_RESUME) {
            setResult(RESULT_CANCELLED_ON_RESUME, getIntent());
        } else if (currentMode == Mode.FAILURE_ON_RESUME) {
            setResult(RESULT_FAILURE_ON_RESUME, getIntent());
        } else {
            setResult(RESULT_CANCELED, getIntent());
        }
        super.finish();
    }

    /**
     * Used when the booking fetch in onRestart fails: it records FAILURE_ON_RESUME and finishes,
     * so the caller gets RESULT_FAILURE_ON_RESUME.
     */
    public ApiErrorListener onRequestResumeErrorListener() {
        final IdealPaymentActivity activity = this;
        return error -> {
            activity.changeMode(Mode.FAILURE_ON_RESUME);
            activity.finish();
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ideal_payment_activity);
        initView();
    }

    /**
     * Runs when the activity returns from being stopped. Only booking payments re-check the
     * booking by id; onBookingResume and onRequestResumeErrorListener decide whether to finish.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (isBookingPayment && offstreetBooking != null) {
            GetBookingRequest bookingRequest = new GetBookingRequest(onBookingResume(), onRequestResumeErrorListener());
            bookingRequest.addParam("booking_id", offstreetBooking.getId());
            getRequestQueue().add(bookingRequest.init());
        }
    }

    /**
     * The clients are detached first, then the WebView is removed from its container and
     * destroyed; webContainer is set together with webView in initView, so it is non-null here
     * too.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        log("Cleaning up clients");
        cleanupClients();
        if (webView != null) {
            webView.removeAllViews();
            webContainer.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Without extras the activity finishes at once with mode UNKNOWN, giving
     * RESULT_FLOW_CANCELLED. A booking extra takes precedence over EXTRA_PAYMENT.
     */
    private void initView() {
        Intent intent = getIntent();
        Bundle extras = (intent != null) ? intent.getExtras() : null;

        if (extras != null) {
            webContainer = (FrameLayout) findViewById(R.id.webviewFrameLayout);
            // Both overrides only forward to WebView.
            webView = new WebView(this) {
                @Override
                public void loadUrl(String url) {
                    super.loadUrl(url);
                }

                @Override
                public void postUrl(String url, byte[] postData) {
                    super.postUrl(url, postData);
                }
            };

            chromeClient = new IdealWebChromeClient(this);
            // Every mode the client reports is stored; the activity finishes as soon as the mode
            // is neither ENTRANCE nor UNKNOWN. For example, a page matching the success URL sets
            // SUCCESS and finishes with RESULT_OK.
            client = new IdealWebViewClient(this, mode-> {
                changeMode(mode);
                if (isFlowFinished()) {
                    finish();
                }
            });

            // Arguments
            offstreetBooking = extras.getParcelable(EXTRA_BOOKING);
            // A booking supplies its own payment URLs; otherwise the PaymentUrls parcel under
            // EXTRA_PAYMENT is used.
            payment = (offstreetBooking != null)
                    ? offstreetBooking.getPayment()
                    : (PaymentUrls) extras.getParcelable(EXTRA_PAYMENT);
            isBookingPayment = (offstreetBooking != null);

            // The URLs must be in place before the first load, because onPageFinished compares
            // each finished URL against them.
            client.entranceUrl = payment.getUrl(EXTRA_URL_ENTRANCE);
            client.successUrl = payment.getUrl(EXTRA_URL_SUCCESS);
            client.cancelUrl = payment.getUrl(EXTRA_URL_CANCEL);
            client.failureUrl = payment.getUrl(EXTRA_URL_FAILURE);
            client.pendingUrl = payment.getUrl(EXTRA_URL_PENDING);

            // Settings and clients are attached before the view is added and the entrance URL is
            // loaded, so the first page already reports to the client.
            resetClients();
            webContainer.addView(webView);
            webView.loadUrl(client.entranceUrl);
        } else {
            finish();
        }
    }

    /**
     * Turns off JavaScript and DOM storage, stops loading, clears cache, form data and history,
     * and detaches both clients so no further callbacks reach the activity.
     */
    private void cleanupClients() {
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(false);
            webView.getSettings().setDomStorageEnabled(false);
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            webView.destroyDrawingCache();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
        }
    }

    /**
     * Starts from a full cleanup so it can be called again. It then re-enables JavaScript, DOM
     * storage, script-opened windows, zoom and wide viewport before reattaching the clients.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void resetClients() {
        cleanupClients();
        if (webView != null) {
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);

            webView.setWebChromeClient(chromeClient);
            webView.setWebViewClient(client);
        }
    }

    /**
     * All updates to currentMode go through here, from the client listener, the resume listeners
     * and the back confirmation; the log line is the only per-mode difference.
     */
    private void changeMode(Mode mode) {
        switch (mode) {
            case ENTRANCE:
                log("Entrance");
                break;
            case SUCCESS:
                log("Success");
                break;
            case PENDING:
                log("Pending");
                break;
            case CANCEL:
                log("Cancel");
                break;
            case CANCEL_ON_RESUME:
                log("Cancelled when resumed");
                break;
            case FAILURE_ON_RESUME:
                log("Failed to get booking when resumed");
                break;
            case FAILURE:
                log("Failure");
                break;
            default:
                log("Unknown");
                break;
        }
        currentMode = mode;
    }

    /**
     * PENDING counts as success, so a pending payment also returns RESULT_OK.
     */
    private boolean isSuccess() {
        return (currentMode == Mode.SUCCESS || currentMode == Mode.PENDING);
    }

    /**
     * Any mode other than ENTRANCE and UNKNOWN ends the flow, including the failure and resume
     * modes.
     */
    private boolean isFlowFinished() {
        return (currentMode != Mode.ENTRANCE && currentMode != Mode.UNKNOWN);
    }

    /**
     * CANCELED maps to CANCEL_ON_RESUME and ACTIVE to SUCCESS, and both finish. Any other status
     * leaves the mode unchanged and the activity open.
     */
    private Response.Listener<OffstreetBooking> onBookingResume() {
        final IdealPaymentActivity activity = this;
        return booking -> {
            if (booking.getBookingStatus() == OffstreetBooking.BookingStatus.CANCELED) {
                activity.changeMode(Mode.CANCEL_ON_RESUME);
                activity.finish();
            } else if (booking.getBookingStatus() == OffstreetBooking.BookingStatus.ACTIVE) {
                activity.changeMode(Mode.SUCCESS);
                activity.finish();
            }
        };
    }

    /**
     * Starts from the generic message and swaps in a specific one for four primary errors;
     * SSL_INVALID and unknown codes keep the generic one. The primary-error text is always
     * appended, so SSL_EXPIRED yields the expired message followed by that suffix.
     */
    private String idealErrorMessage(SslError error) {
        String message = getResources().getString(R.string.ideal_error_message);
        switch (error.getPrimaryError()) {
            case SslError.SSL_IDMISMATCH:
                message = getResources().getString(R.string.ideal_ssl_id_mismatch_error_message);
                break;
            case SslError.SSL_EXPIRED:
                message = getResources().getString(R.string.ideal_ssl_expired_error_message);
                break;
            case SslError.SSL_NOTYETVALID:
                message = getResources().getString(R.string.ideal_ssl_not_yet_valid_error_message);
                break;
            case SslError.SSL_UNTRUSTED:
                message = getResources().getString(R.string.ideal_ssl_untrusted_error_message);
                break;
            case SslError.SSL_INVALID:
            default:
                break;
        }
        message += getResources().getString(R.string.ideal_primary_error_message);
        return message;
    }

    /**
     * Classification of the page the flow is on; the order of the checks in changeModeByUrl, not
     * the order here, decides which mode wins.
     */
    private enum Mode {
        ENTRANCE, SUCCESS, CANCEL, CANCEL_ON_RESUME, FAILURE_ON_RESUME, PENDING, FAILURE, UNKNOWN
    }

    /**
     * Implemented by the lambda in initView; it is the only way the client passes a mode to the
     * activity.
     */
    public interface OnModeChangedListener {
        void onModeChanged(Mode mode);
    }

    /**
     * Holds the five flow URLs, which initView sets directly. Only onPageFinished and
     * onReceivedSslError change behaviour; the other overrides forward to WebViewClient.
     */
    private class IdealWebViewClient extends WebViewClient {

        private Context context;
        private OnModeChangedListener onModeChangedListener;
        private String entranceUrl;
        private String successUrl;
        private String cancelUrl;
        private String failureUrl;
        private String pendingUrl;

        public IdealWebViewClient(@NonNull Context context, @NonNull OnModeChangedListener onModeChangedListener) {
            this.context = context;
            this.onModeChangedListener = onModeChangedListener;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        /**
         * Classification happens once each page has finished, so every page in a redirect chain
         * that finishes loading reports a mode.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            changeModeByUrl(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            super.onReceivedClientCertRequest(view, request);
        }

        /**
         * Cancelling the handler aborts the load instead of proceeding past the certificate error.
         * The dialog only explains the error; dismissing it leaves the activity open with its
         * current mode.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            handler.cancel();
            final AlertDialog alert = new AlertDialog.Builder(IdealPaymentActivity.this).create();
            alert.setTitle(getResources().getString(R.string.ideal_error_message));
            alert.setMessage(idealErrorMessage(error));

            alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.txt_cancel),
                    (dialog, which) -> dialog.dismiss());
            alert.show();
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, @Nullable String account, String args) {
            super.onReceivedLoginRequest(view, realm, account, args);
        }

        /**
         * Also called from the back-press confirmation to force UNKNOWN.
         */
        public void changeMode(Mode mode) {
            onModeChangedListener.onModeChanged(mode);
        }

        /**
         * Uses case-insensitive substring checks in the order entrance, success, cancel, pending,
         * failure, and the first match wins. A success URL followed by a query string still
         * matches SUCCESS, but a URL that also contains the entrance URL is classed as ENTRANCE.
         * No match gives UNKNOWN, which keeps the activity open.
         */
        private void changeModeByUrl(String url) {
            Mode mode = Mode.UNKNOWN;
            if (url.toLowerCase().contains(entranceUrl.toLowerCase())) {
                mode = Mode.ENTRANCE;
            } else if (url.toLowerCase().contains(successUrl.toLowerCase())) {
                mode = Mode.SUCCESS;
            } else if (url.toLowerCase().contains(cancelUrl.toLowerCase())) {
                mode = Mode.CANCEL;
            } else if (url.toLowerCase().contains(pendingUrl.toLowerCase())) {
                mode = Mode.PENDING;
            } else if (url.toLowerCase().contains(failureUrl.toLowerCase())) {
                mode = Mode.FAILURE;
            }
            changeMode(mode);
        }
    }

    /**
     * Only onJsConfirm differs from the default WebChromeClient behaviour; the other overrides
     * forward to it.
     */
    private class IdealWebChromeClient extends WebChromeClient {
        private Context context;

        public IdealWebChromeClient(@NonNull Context context) {
            this.context = context;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        /**
         * Shows the page's confirm() text in a native dialog. Yes, No and cancelling the dialog
         * each resolve the JsResult, so the page always gets an answer; returning true tells the
         * WebView the app handles the prompt.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.ideal)
                    .setMessage(message)
                    .setPositiveButton(R.string.btn_yes, (dialog, which) -> result.confirm())
                    .setNegativeButton(R.string.btn_no, (dialog, which) -> result.cancel())
                    .setOnCancelListener(dialog -> result.cancel())
                    .create().show();
            return true;
        }
    }
}
