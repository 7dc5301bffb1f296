/*
 * Keeps a cache of the logged-in user's payment methods and sends list, add, update, delete and
 * token requests through a Volley request queue. Server responses arrive in lambdas that fill
 * allMethods, sort each entry into cardList or paypalList via setupPaymentMethod, track the
 * primary method, and post update or delete events on the event bus. Cards go through Stripe to
 * get a token before the add request; PayPal arrives as a Braintree nonce. Every request is stored
 * in lastRequest before it is queued, and a logout event empties the cache.
 */
package com.belbetia.belbetia_service.user;

import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_api.user.payment.AddPaymentMethodRequest;
import com.belbetia.belbetia_api.user.payment.DeletePaymentMethodRequest;
import com.belbetia.belbetia_api.user.payment.GetPaymentMethodsRequest;
import com.belbetia.belbetia_api.user.payment.GetPaymentTokenRequest;
import com.belbetia.belbetia_api.user.payment.UpdatePaymentMethodRequest;
import com.belbetia.belbetia_app.event.payment.PaymentMethodDeletedEvent;
import com.belbetia.belbetia_app.event.payment.PaymentMethodsUpdateEvent;
import com.belbetia.belbetia_app.model.NoResponse;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;
import com.belbetia.belbetia_app.model.payment.PaymentMethodWrapper;
import com.belbetia.belbetia_app.model.payment.PaymentToken;
import com.belbetia.belbetia_app.utils.PaymentHelper;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.ServiceTask;
import com.belbetia.belbetia_service.event.UserEvent;
import com.belbetia.belbetia_service.interfaces.OnPaymentMethodAddedCallback;
import com.belbetia.belbetia_service.interfaces.OnPaymentMethodDeletedCallback;
import com.belbetia.belbetia_service.interfaces.OnPaymentTokenCallback;
import com.belbetia.belbetia_service.interfaces.OnPrimaryPaymentMethodChangedCallback;
import com.belbetia.belbetia_service.system.AppSettings;
import com.belbetia.belbetia_service.system.FeatureSwitcher;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * Payment service
 */
public class PaymentService extends Base {

    /**
     * Master cache keyed by method id. cardList and paypalList hold the same objects split by type
     * and are filled only through setupPaymentMethod, so anything put here without that call is
     * missing from the typed maps.
     */
    private Map<String, PaymentMethod> allMethods = new HashMap<>();
    private Map<String, PaymentMethod> cardList = new HashMap<>();
    private Map<String, PaymentMethod> paypalList = new HashMap<>();
    /**
     * The last method that setupPaymentMethod saw flagged primary; null when none is known, after
     * a reset, or after the primary is deleted.
     */
    private PaymentMethod primaryMethod;
    /**
     * Most recent request handed to requestQueue; each request-building method overwrites it, so
     * only the newest one is tracked.
     */
    private Request lastRequest;
    /**
     * Turns true on the first successful list response and nothing in this class sets it back to
     * false.
     */
    private boolean methodsReceivedOnce;

    // Matches only the most recently queued request
    private RequestQueue.RequestFilter lastRequestFilter = new RequestQueue.RequestFilter() {
        @Override
        public boolean apply(Request<?> request) {
            // Compares references, not equals, so only the exact request object stored in
            // lastRequest matches.
            return request == lastRequest;
        }
    };

    // Payment Service fields
    private RequestQueue requestQueue;

    /**
     * Private so instances come only through the CREATOR holder; registering on the event bus is
     * what lets onUserEvent receive logout events.
     */
    private PaymentService() {
        log("Service created");

        // Setup
        requestQueue = getSystemService().getRequestQueue(false);

        // Register events
        getEventBus().register(this);
    }

    /**
     * The cast is needed because the ServiceTask's get result is not typed to PaymentService.
     */
    public static PaymentService getInstance() {
        return (PaymentService) (PaymentService.CREATOR.INSTANCE.get());
    }

    public static ServiceTask getServiceTask() {
        return CREATOR.INSTANCE;
    }

    /**
     * Base shutdown runs first, then the shared ServiceTask is cancelled.
     */
    @Override
    public void shutdown() {
        log();
        super.shutdown();

        // Stop service
        getServiceTask().cancel();
    }

    /**
     * Runs on the main thread; only LOGOUT is handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(
            UserEvent event) {
        log("User event received");

        // Logout empties the cached methods so the next user starts without the previous user's
        // cards.
        if (event.getEvent() == UserEvent.Event.LOGOUT) {
            reset();
        }
    }

    /**
     * Reads the app-wide feature switch, whereas isPostPaymentMethodEnabled reads the user's own
     * setting from the user service.
     */
    public boolean isPostPaymentFeatureEnabled() {
        return FeatureSwitcher.getInstance().isPostPaymentEnabled();
    }

    public boolean isPostPaymentMethodEnabled() {
        return getUserService().isPostPaymentEnabled();
    }

    /**
     * Delegates to the user service and returns this so calls can be chained.
     */
    public PaymentService setPostPaymentMethodEnabled(
            boolean enabled, Object options) {

        // Set option
        getUserService().setPostPayment(enabled, options);

        // OK
        return this;
    }

    public boolean hasPrimaryMethod() {
        boolean has = primaryMethod != null;

        return has;
    }

    public PaymentMethod getPrimaryMethod() {
        return primaryMethod;
    }

    /**
     * A method already flagged primary skips the network and gets an immediate onSuccess.
     * Otherwise an update request marks it primary; on success the returned object is classified
     * (becoming primaryMethod if the server flags it), all other cached methods lose the primary
     * flag, the optional callback fires, and a full list refresh follows. paymentMethod must not
     * be null.
     */
    public PaymentService setPrimaryMethod(
            PaymentMethod paymentMethod,
            OnPrimaryPaymentMethodChangedCallback callback) {

        // Check it is already primary
        if (!paymentMethod.isPrimary()) {
            // Service
            PaymentService service = this;

            // Create new primary replacement
            UpdatePaymentMethodRequest updateRequest = new UpdatePaymentMethodRequest(
                    (PaymentMethod newPrimary) -> {
                // Setup change
                service.setupPaymentMethod(newPrimary);

                // Reset
                service.resetOldPrimary();

                // Callback
                if (callback != null) callback.onSuccess(newPrimary);

                // Update cache
                service.requestPaymentMethods();
            },
                    (ApiError error) -> {
                service.log(error);

                // Callback
                if (callback != null) callback.onError(error);
            });

            // Init
            updateRequest.setup(paymentMethod, true);
            lastRequest = updateRequest.init();

            // Add to queue
            requestQueue.add(lastRequest);
        }
        else {
            // Already set - OK
            if (callback != null) callback.onSuccess(paymentMethod);
        }

        // Return - OK
        return this;
    }

    /**
     * Makes the primary flag agree with primaryMethod. Example: cache {A primary, B}, then B
     * becomes primaryMethod, so the loop leaves A false and B true. With primaryMethod null
     * nothing changes.
     */
    public void resetOldPrimary() {
        // Check
        if (primaryMethod != null) {
            // Find the rest
            for (PaymentMethod pm : allMethods.values()) {
                // Only the current primary stays primary
                pm.setPrimary(pm.getId().equals(primaryMethod.getId()));
            }
        }
    }

    public boolean areMethodsReceivedOnce() {
        return methodsReceivedOnce;
    }

    /**
     * Does nothing when no user is logged in. On success the whole cache is rebuilt from the
     * response, so the list from the server replaces the local state and is not merged into it.
     */
    public PaymentService requestPaymentMethods() {
        // Logged
        if (!canBeUsed()) return this;

        log();

        // Request payment methods
        PaymentService service = this;

        lastRequest = (new GetPaymentMethodsRequest(
                (JSONArray response) -> {
            // Mark service as received
            service.methodsReceivedOnce = true;

            // Retrieve methods
            List<PaymentMethod> paymentMethods =
                    GetPaymentMethodsRequest.getList(response);

            // Logs only the count of methods received.
            service.log("Payment methods received: %s", paymentMethods.size());

            // Clear to pick them again
            service.clearAllMethods();

            // Setup every method
            for (PaymentMethod method : paymentMethods) {
                service.allMethods.put(method.getId(), method);
                service.setupPaymentMethod(method);
            }

            // Send event
            PaymentMethodsUpdateEvent payEvent = new PaymentMethodsUpdateEvent(service);
            // Selection falls back from the primary to the last-used method from AppSettings. If
            // neither is found, the wrapper is built around null.
            payEvent.setPaymentMethods(service.getAllPaymentMethodWrappers())
                    .setSelected(new PaymentMethodWrapper(
                            service.hasPrimaryMethod() ?
                                    service.getPrimaryMethod() :
                                    service.getLastUsedMethod()));
            service.postEvent(payEvent);
        },
                (ApiError error) -> {
            service.log(error);
        })).init();

        // Add to queue
        requestQueue.add(lastRequest);

        // Return
        return this;
    }

    /**
     * Returns null when no last-used id is saved or when that id is not in the cache, for example
     * before the first list response.
     */
    public PaymentMethod getLastUsedMethod() {
        PaymentMethod method = null;
        AppSettings settings = AppSettings.getInstance();
        String lastUsedId = settings.getLastPaymentMethod();

        if (lastUsedId != null) {
            method = getMethodById(lastUsedId);
        }

        return method;
    }

    /**
     * Returns a new list, so callers can change it without touching the cache.
     */
    public List<PaymentMethod> getCreditCards() {
        return new ArrayList<>(cardList.values());
    }

    /**
     * Returns the live map; callers see later cache changes, and any change they make goes
     * straight into the cache.
     */
    public Map<String, PaymentMethod> getCreditCardsMappedById() {
        return cardList;
    }

    /**
     * Linear scan over a copy of the PayPal values; null when no id matches.
     */
    public PaymentMethod getPayPalById(String payPalMethodId) {
        PaymentMethod method = null;

        // Iterate over PayPal methods
        for (PaymentMethod pm : new ArrayList<>(paypalList.values())) {
            if (pm.getId().equals(payPalMethodId)) {
                method = pm;
                break;
            }
        }

        // Method
        return method;
    }

    /**
     * Same lookup over credit cards only; returns null for an id that belongs to a PayPal entry or
     * is not cached.
     */
    public PaymentMethod getCreditCardById(String creditCardId) {
        PaymentMethod method = null;

        // Iterate over credit cards
        for (PaymentMethod pm : getCreditCards()) {
            if (pm.getId().equals(creditCardId)) {
                method = pm;
                break;
            }
        }

        // Method
        return method;
    }

    /**
     * Null for any id not cached, including ids already deleted locally.
     */
    public PaymentMethod getMethodById(String methodId) {
        return allMethods.containsKey(methodId) ?
                allMethods.get(methodId) :
                null;
    }

    /**
     * Ids missing from the cache are skipped, so the result can be shorter than the input; order
     * follows methodIds.
     */
    public List<PaymentMethod> getMethodsByIds(List<String> methodIds) {
        List<PaymentMethod> methods = new ArrayList<>();

        for (String methodId : methodIds) {
            PaymentMethod method = getMethodById(methodId);

            if (method != null) {
                methods.add(method);
            }
        }

        return methods;
    }

    public List<PaymentMethod> getAllPaymentMethods() {
        return new ArrayList<>(allMethods.values());
    }

    public List<PaymentMethodWrapper> getAllPaymentMethodWrappers() {
        return transformMethodToWrapper(getAllPaymentMethods());
    }

    /**
     * Filters on each method's own validated flag.
     */
    public List<PaymentMethod> getValidatedPaymentMethods() {
        List<PaymentMethod> pms = new ArrayList<>();

        for (PaymentMethod pm : allMethods.values()) {
            if (pm.isValidated()) pms.add(pm);
        }

        return pms;
    }

    /**
     * Converts a card.io card into a Stripe card and adds it as a non-primary method.
     */
    public PaymentService addCreditCard(
            CreditCard cardData,
            OnPaymentMethodAddedCallback callback) {

        return addCreditCard(PaymentHelper.getAsStripeCard(cardData), callback);
    }

    public PaymentService addCreditCard(
            Card card,
            OnPaymentMethodAddedCallback callback) {

        return addCreditCard(card, false, callback);
    }

    /**
     * Checks the card locally, then asks Stripe for a token asynchronously; only a token leads to
     * the server add request. Errors from building Stripe or from createToken are caught here and
     * passed to the callback, which is called without a null check and so must be supplied.
     */
    public PaymentService addCreditCard(
            final Card card,
            final boolean asPrimary,
            final OnPaymentMethodAddedCallback callback) {

        // Logged
        if (!canBeUsed()) return this;

        // Validate card
        if (!card.validateCard()) {
            callback.onError(new ApiError("Card not valid"));

            return this;
        }

        try {
            // Create stripe entity
            Stripe stripe = new Stripe(
                    getSystemService().getContext(),
                    PaymentHelper.getStripeToken());

            // Create token
            stripe.createToken(card, new TokenCallback() {
                @Override
                public void onSuccess(Token token) {
                    // Only the token type is logged, not its contents.
                    log("Token received: %s", token.getType());

                    addPaymentMethod(token, asPrimary, callback);
                }

                @Override
                public void onError(Exception error) {
                    log(error);

                    callback.onError(new ApiError(error));
                }
            });
        }
        catch (Exception ex) {
            log(ex);

            callback.onError(new ApiError(ex));
        }

        // Return
        return this;
    }

    /**
     * A null nonce is reported through the callback without any request being sent; as with cards,
     * the callback must not be null.
     */
    public PaymentService addPayPal(
            PaymentMethodNonce nonce,
            boolean asPrimary,
            OnPaymentMethodAddedCallback callback) {

        // Logged
        if (!canBeUsed()) return this;

        // Validate nonce
        if (nonce == null) {
            callback.onError(new ApiError("Nonce is null"));

            return this;
        }

        // Add
        addPaymentMethod(nonce, asPrimary, callback);

        // Return
        return this;
    }

    /**
     * Deletes without a callback; the deleted event is still posted.
     */
    public PaymentService deletePaymentMethod(
            final PaymentMethod method) {

        return deletePaymentMethod(method, null);
    }

    /**
     * The last-used id is read now, before the request, and compared later in the success handler.
     * On success the last-used setting and primaryMethod are cleared if they name this method. It
     * is removed from allMethods, the optional callback and a deleted event fire, and the list is
     * refreshed to rebuild the typed maps.
     */
    public PaymentService deletePaymentMethod(
            final PaymentMethod method,
            final OnPaymentMethodDeletedCallback callback) {

        // Validate
        if (!canBeUsed()) return this;

        // Services
        String lastUsedId = AppSettings.getInstance().getLastPaymentMethod();
        String deleteId = method.getId();
        PaymentService service = this;

        // Delete request with callbacks
        DeletePaymentMethodRequest dpmr = new DeletePaymentMethodRequest(
                (NoResponse result) -> {
            // Log
            service.log("Payment methods deleted");

            // Last used
            if (lastUsedId != null &&
                    lastUsedId.equalsIgnoreCase(deleteId)) {

                AppSettings.getInstance().resetLastPaymentMethod();
            }

            // Reset primary
            if (service.primaryMethod != null &&
                    service.primaryMethod.getId().equalsIgnoreCase(deleteId)) {

                service.primaryMethod = null;
            }

            // Remove from list
            if (service.allMethods.containsKey(deleteId)) {
                service.allMethods.remove(deleteId);
            }

            // Callback
            if (callback != null) callback.onSuccess(method);

            // Send event
            PaymentMethodDeletedEvent pmde = new PaymentMethodDeletedEvent(service);
            pmde.setMethod(method);
            service.postEvent(pmde);

            // Retrieve new records
            service.requestPaymentMethods();
        },
                (ApiError error) -> {
            service.log(error);

            // Callback
            if (callback != null) callback.onError(error);

            // Send event
            PaymentMethodDeletedEvent pmde = new PaymentMethodDeletedEvent(service);
            // Failures also produce a deleted event, carrying the error instead of a method, so
            // listeners must check which one is set.
            pmde.setError(error);
            service.postEvent(pmde);
        });

        // The server identifies the method by this request parameter.
        dpmr.addParam("payment_method_id", method.getId());

        // Init
        lastRequest = dpmr.init();

        // Send
        requestQueue.add(lastRequest);

        // Return
        return this;
    }

    /**
     * Unlike the other requests this one has no logged-in check. On success the token is labelled
     * with the provider name it was requested for, then passed to the optional callback.
     */
    public PaymentService getPaymentToken(
            String provider,
            OnPaymentTokenCallback callback) {

        // Services
        PaymentService service = this;

        // Request
        lastRequest = new GetPaymentTokenRequest(
                (PaymentToken token) -> {
            // Setup provider name
            token.setProviderName(provider);

            // Callback
            if (callback != null) callback.onSuccess(token);
        },
                (ApiError error) -> {
            service.log(error);

            if (callback != null) callback.onError(error);
        })
                // Setup
                .setProvider(provider)

                // Init
                .init();

        // Add
        requestQueue.add(lastRequest);

        // Return
        return this;
    }

    /**
     * Every cache-changing request except getPaymentToken returns early when this is false.
     */
    public boolean canBeUsed() {
        return getUserService().isLoggedIn();
    }

    /**
     * Clears the maps and primaryMethod; methodsReceivedOnce keeps its value, unlike
     * clearAllMethods.
     */
    public void reset() {
        log();

        allMethods.clear();
        cardList.clear();
        paypalList.clear();
        primaryMethod = null;
    }

    private PaymentService addPaymentMethod(
            Token token,
            OnPaymentMethodAddedCallback callback) {

        return addPaymentMethod(token, false, callback);
    }

    /**
     * Only a Stripe token of type card is mapped to setupCreditCard; for any other type the
     * request is still initialized and queued, without that setup.
     */
    private PaymentService addPaymentMethod(
            Token token,
            boolean asPrimary,
            OnPaymentMethodAddedCallback callback) {

        // Init add request
        AddPaymentMethodRequest addRequest = getAddPaymentMethodRequest(callback);
        int selector = -1;

        switch (token.getType()) {
            case Token.TYPE_CARD:
                selector = 0;
                break;
        }

        switch (selector) {
            case 0:
                // Setup credit card
                addRequest.setupCreditCard(token, asPrimary);
                break;
            default:
                break;
        }

        // Log
        log("Creating payment method - primary: %s", asPrimary);

        // Init
        lastRequest = addRequest.init();

        // Add
        requestQueue.add(lastRequest);

        // OK
        return this;
    }

    /**
     * Same flow as the token version, but the request is set up from the Braintree nonce.
     */
    private PaymentService addPaymentMethod(
            PaymentMethodNonce nonce,
            boolean asPrimary,
            OnPaymentMethodAddedCallback callback) {

        // Init add request
        AddPaymentMethodRequest addRequest =
                getAddPaymentMethodRequest(callback)
                        .setupPayPal(nonce, asPrimary);

        // Log
        log("Creating payment method - primary: %s", asPrimary);

        // Init
        lastRequest = addRequest.init();

        // Send
        requestQueue.add(lastRequest);

        // OK
        return this;
    }

    /**
     * Shared by card and PayPal adds. On success the new method is cached and classified, the
     * primary flags are made consistent, an update event selects the new method, the callback
     * runs, and a full refresh follows. The callback is used without a null check.
     */
    @NonNull
    private AddPaymentMethodRequest getAddPaymentMethodRequest(
            final OnPaymentMethodAddedCallback callback) {

        // Request
        PaymentService service = this;
        AddPaymentMethodRequest addRequest = new AddPaymentMethodRequest(
                (PaymentMethod paymentMethod) -> {
            service.log("Payment method added: %s, primary: %s", paymentMethod.getId(), paymentMethod.isPrimary());

            // Add to list
            service.allMethods.put(paymentMethod.getId(), paymentMethod);

            // Setup payment method
            service.setupPaymentMethod(paymentMethod);

            // Reset old primary
            service.resetOldPrimary();

            // Send events
            PaymentMethodsUpdateEvent payEvent = new PaymentMethodsUpdateEvent(service);
            payEvent.setPaymentMethods(service.getAllPaymentMethodWrappers())
                    .setSelected(new PaymentMethodWrapper(paymentMethod));
            service.postEvent(payEvent);

            // Callback
            callback.onSuccess(paymentMethod);

            // Update cache
            service.requestPaymentMethods();
        },
                (ApiError error) -> {
            service.log(error);

            callback.onError(error);
        });

        return addRequest;
    }

    /**
     * A method that is neither card nor PayPal is left out of both typed maps. When several
     * methods are flagged primary during a rebuild, the last one processed wins.
     */
    private void setupPaymentMethod(PaymentMethod paymentMethod) {
        if (paymentMethod.isCreditCard()) {
            cardList.put(paymentMethod.getId(), paymentMethod);

            log("credit card (%s) %s, primary: %s",
                    paymentMethod.getCreditCardMethod().getType(),
                    paymentMethod.getId(),
                    paymentMethod.isPrimary());
        }
        else if (paymentMethod.isPayPal()) {
            paypalList.put(paymentMethod.getId(), paymentMethod);
        }

        if (paymentMethod.isPrimary()) {
            primaryMethod = paymentMethod;
        }
    }

    /**
     * Empties the same four fields as reset but without logging; only the list response calls it.
     */
    private void clearAllMethods() {
        // Clear lists
        allMethods.clear();
        cardList.clear();
        paypalList.clear();

        // Reset primary
        primaryMethod = null;
    }

    /**
     * Keeps the order of the input list, one wrapper per method.
     */
    private List<PaymentMethodWrapper> transformMethodToWrapper(List<PaymentMethod> methods) {
        List<PaymentMethodWrapper> pmwList = new ArrayList<>();

        for (PaymentMethod pm : methods) {
            pmwList.add(transformMethodToWrapper(pm));
        }

        return pmwList;
    }

    private PaymentMethodWrapper transformMethodToWrapper(PaymentMethod method) {
        return new PaymentMethodWrapper(method);
    }

    /**
     * Holder class: CREATOR is initialized on first access, so the ServiceTask is created when
     * getInstance or getServiceTask first runs.
     */
    private static final class CREATOR {
        private static final ServiceTask INSTANCE = new ServiceTask(PaymentService.class);
    }
}
