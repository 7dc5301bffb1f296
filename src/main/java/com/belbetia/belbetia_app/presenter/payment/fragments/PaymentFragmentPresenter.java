/*
 * Presents the user's stored payment methods, narrowed by restriction rules, and handles the
 * user's actions on them by calling the shared PaymentService. Lists are read from the service,
 * filtered through canBeUsed, and posted as PaymentMethodsUpdateEvent with this presenter as
 * source, together with one selected method. The restriction flags, whitelist and selection are
 * fields shared by EventBus handlers, which run on background threads, and by the service
 * callbacks. Service calls return through callbacks that hide the loading indicator and either
 * post a result event or show a default error.
 */
package com.belbetia.belbetia_app.presenter.payment.fragments;

import android.content.Intent;

import com.braintreepayments.api.models.PaymentMethodNonce;
import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.common.ItemCreateEvent;
import com.belbetia.belbetia_app.event.payment.PaymentMethodActionEvent;
import com.belbetia.belbetia_app.event.payment.PaymentMethodCreatedEvent;
import com.belbetia.belbetia_app.event.payment.PaymentMethodsRestrictionEvent;
import com.belbetia.belbetia_app.event.payment.PaymentMethodsUpdateEvent;
import com.belbetia.belbetia_app.event.payment.PaymentTokenEvent;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;
import com.belbetia.belbetia_app.model.payment.PaymentMethodWrapper;
import com.belbetia.belbetia_app.model.payment.PaymentToken;
import com.belbetia.belbetia_app.model.payment.items.PaymentItem;
import com.belbetia.belbetia_app.presenter.common.BaseFragmentPresenter;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.utils.PaymentHelper;
import com.belbetia.belbetia_service.interfaces.OnPaymentMethodAddedCallback;
import com.belbetia.belbetia_service.interfaces.OnPaymentMethodDeletedCallback;
import com.belbetia.belbetia_service.interfaces.OnPaymentTokenCallback;
import com.belbetia.belbetia_service.interfaces.OnPrimaryPaymentMethodChangedCallback;
import com.belbetia.belbetia_service.user.PaymentService;
import com.stripe.android.model.Card;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PaymentFragmentPresenter extends BaseFragmentPresenter {

    /**
     * Tags the card.io scan started in scanCreditCard so that onFragmentResult can tell its result
     * apart from other activity results.
     */
    private static final int SCAN_REQUEST_CODE = 100;

    /**
     * Current choice. updatePaymentMethods replaces it when it no longer passes canBeUsed, and it
     * is only posted to the view if it passes.
     */
    private PaymentMethodWrapper selected;
    /**
     * Ids of permitted methods; null means every id is allowed, not that none are.
     */
    private List<String> whiteList;

    /**
     * All type flags start true, so until a restriction event arrives every method of a known type
     * passes canBeUsed.
     */
    private boolean useCreditCards = true;
    private boolean usePayPal = true;
    private boolean usePayPalOnetime = true;
    private boolean useIdeal = true;
    private boolean usePostPayment = true;
    private boolean isRestricted = false;

    private boolean hideLoadingIndicatorOnUpdate;
    private boolean paypalTokenRequested;

    public PaymentFragmentPresenter(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onFragmentStart() {
        super.onFragmentStart();
        getPaymentService().requestPaymentMethods();
        updatePaymentMethods();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        updatePaymentMethods();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only a card.io result for SCAN_REQUEST_CODE carrying a scan extra gets this far; cards
        // that fail isValidCreditCard are dropped without any message.
        if (hasScanResults(requestCode, resultCode, data)) {
            CreditCard scannedResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
            if (isValidCreditCard(scannedResult)) {
                log("is valid credit card");
                getPaymentService().addCreditCard(scannedResult, new OnPaymentMethodAddedCallback() {
                    @Override public void onSuccess(PaymentMethod paymentMethod) {
                        log(paymentMethod.getId());
                        // The newly added card becomes the selection before the refresh, so
                        // updatePaymentMethods keeps it if it passes the filters.
                        selected = new PaymentMethodWrapper(paymentMethod);
                        PaymentHelper.saveLastThirdPartyPaymentMethod(paymentMethod.getId());
                        updatePaymentMethods();
                    }

                    @Override public void onError(ApiError error) {
                        log(error);
                        // Refreshes on failure too, so the view is reposted from the service's
                        // current list.
                        updatePaymentMethods();
                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPaymentTokenEvent(PaymentTokenEvent event) {
        if (!isEventForMe(event)) return;

        // Only instrument 0 starts the token request, and only while recurring PayPal is allowed.
        if (usePayPal && event.getInstrument() == 0) {
            setupPayPal();
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPaymentMethodsRestrictionEvent(PaymentMethodsRestrictionEvent event) {
        if (!isEventForMeOrChild(event)) return;

        // A flag that is missing from the event counts as false, so a partial event switches off
        // every type it does not mention.
        useCreditCards = event.useCreditCards() != null ? event.useCreditCards() : false;
        usePayPal = event.usePayPal() != null ? event.usePayPal() : false;
        // The ternary binds last, so the condition is (!usePayPal && value present): one-time
        // PayPal can only be on when recurring PayPal is off. For example usePayPal true and
        // one-time true gives false.
        usePayPalOnetime = !usePayPal && event.usePayPaPalOneTime() != null ? event.usePayPaPalOneTime() : false;
        useIdeal = event.useIdeal() != null ? event.useIdeal() : false;
        usePostPayment = event.usePostPaymentFeature() != null ? event.usePostPaymentFeature() : false;

        // The list is copied, so later changes to the event's list do not affect filtering.
        whiteList = event.getRestrictedMethods() != null
                ?new ArrayList<>(event.getRestrictedMethods()) : null;

        // Restricted when any type flag is false or a whitelist is set; only restricted presenters
        // filter service updates in onPaymentMethodsUpdateEvent.
        isRestricted = !(useCreditCards && usePayPal && usePayPalOnetime && useIdeal && usePostPayment) || whiteList != null;

        log("restricted: %s (useCreditCards: %s, usePayPal: %s, usePayPalOneTime: %s, useIdeal: %s, usePostPayment: %s, whiteList: %s)",
                isRestricted, useCreditCards, usePayPal, usePayPalOnetime, useIdeal, usePostPayment, whiteList);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPaymentMethodsUpdateEvent(PaymentMethodsUpdateEvent event) {
        // Events posted by this presenter carry it as source, not the service, so this check keeps
        // the handler from reacting to its own reposts.
        if (!event.isFromService()) return;

        log("received: %s, selected: %s", event.getPaymentMethods().size(), event.getSelected());
        // An incoming selection that fails canBeUsed, including null, leaves the previous
        // selection in place.
        selected = canBeUsed(event.getSelected()) ? event.getSelected() : selected;
        List<PaymentMethodWrapper> paymentMethods = isRestricted
                ? filter(event.getPaymentMethods())
                : event.getPaymentMethods();

        postEvent(new PaymentMethodsUpdateEvent(this)
                .setSelected(selected)
                .setPaymentMethods(paymentMethods));

        if (hideLoadingIndicatorOnUpdate) {
            hideUiLoadingIndicator();
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onItemCreateEventCreate(ItemCreateEvent<Object> event) {
        if (!isEventForMeOrChild(event) || !event.hasData()) return;

        log(event.getData());
        // Read before the add, so the first method a user adds becomes primary. Example: no
        // primary and isAsDefault false gives (!false || false) = true.
        boolean hadPrimary = getPaymentService().hasPrimaryMethod();
        if (event.isAssignableFrom(Card.class)) {
            showUiLoadingIndicator();
            getPaymentService().addCreditCard((Card) event.getData(), (!hadPrimary || event.isAsDefault()), new PaymentMethodAddedCallback());

        } else if (event.isAssignableFrom(PaymentMethodNonce.class)) {
            showUiLoadingIndicator();
            getPaymentService().addPayPal((PaymentMethodNonce) event.getData(), (!hadPrimary || event.isAsDefault()), new PaymentMethodAddedCallback());
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPaymentMethodActionEvent(PaymentMethodActionEvent event) {
        // Static items, such as iDEAL or one-time PayPal entries, have no stored PaymentMethod and
        // go to their own handler.
        if (!isEventForMe(event)) return;

        if (event.getItem().isStaticPaymentMethod()) {
            handleStaticPaymentMehtodActionEvent(event);
        } else {
            handleNormalPaymentMethodActionEvent(event);
        }
    }

    private void handleStaticPaymentMehtodActionEvent(PaymentMethodActionEvent event) {
        log("action: %s, method: %s", event.getItemAction(), event.getItem().getStaticPaymentMethod());
        // Action 2 is the only code handled for static items; any other code is only logged.
        switch (event.getItemAction()) {
            case 2:
                PaymentHelper.saveLastThirdPartyPaymentMethod(event.getItem().getStaticPaymentMethod());
                break;
        }
    }

    private void handleNormalPaymentMethodActionEvent(PaymentMethodActionEvent event) {
        log("action: %s, method: %s, useAsPrimary: %s", event.getItemAction(), event.getItem().getPaymentMethod(), event.useAsPrimary());
        switch (event.getItemAction()) {
            // Actions 1 and 2 both select the item and record it as the last third-party method.
            case 1:
            case 2:
                selected = event.getItem();
                PaymentHelper.saveLastThirdPartyPaymentMethod(event.getItem().getPaymentMethod().getId());
                if (event.useAsPrimary()) {
                    showUiLoadingIndicator();
                    getPaymentService().setPrimaryMethod(event.getItem().getPaymentMethod(), new PrimaryPaymentMethodChangedCallback());
                    // Posts the list at once, without waiting for the primary-change callback.
                    updatePaymentMethods();
                }
                break;

            case 3:
                showUiLoadingIndicator();
                // The list is reposted at once, before the deletion callback returns, so the
                // deleted item can still appear until the service sends its next update.
                getPaymentService().deletePaymentMethod(event.getItem().getPaymentMethod(), new PaymentMethodDeletedCallback());
                updatePaymentMethods();
                break;
        }
    }

    /**
     * Returns a new list and keeps the input order; an empty input gives an empty list.
     */
    private List<PaymentMethodWrapper> filter(List<PaymentMethodWrapper> list) {
        List<PaymentMethodWrapper> filtered = new ArrayList<>();
        for (PaymentMethodWrapper w : list) {
            if (canBeUsed(w)) {
                filtered.add(w);
            }
        }
        return filtered;
    }

    private boolean canBeUsed(PaymentMethod method) {
        return canBeUsed(new PaymentMethodWrapper(method));
    }

    /**
     * A method must be whitelisted and also match an enabled type. A wrapper matching none of the
     * four type checks is always rejected, even with every flag true.
     */
    private boolean canBeUsed(PaymentMethodWrapper w) {
        return w != null && (
            isWhiteListed(w) && (
                    (isIdeal(w) && useIdeal) ||
                            (isPayPalOneTime(w) && usePayPalOnetime) ||
                            (isPayPal(w) && usePayPal) ||
                            (isCreditCard(w) && useCreditCards)
            )
        );
    }

    private boolean isCreditCard(PaymentMethodWrapper w) {
        return w != null && w.isNormalPaymentMethod() && w.getPaymentMethod().isCreditCard();
    }

    private boolean isPayPal(PaymentMethodWrapper w) {
        return w != null && w.isNormalPaymentMethod() && w.getPaymentMethod().isPayPal();
    }

    private boolean isIdeal(PaymentMethodWrapper w) {
        return w != null && w.isStaticPaymentMethod() && w.getStaticPaymentMethod().getItemType() == PaymentItem.ItemType.IDEAL;
    }

    private boolean isPayPalOneTime(PaymentMethodWrapper w) {
        return w != null && w.isStaticPaymentMethod() && w.getStaticPaymentMethod().getItemType() == PaymentItem.ItemType.PAYPAL_ONE_TIME;
    }

    private boolean isWhiteListed(PaymentMethodWrapper w) {
        // w is non-null here because canBeUsed checks it first. Whitelist entries are matched
        // against the wrapper id with equals.
        return whiteList == null || whiteList.contains(w.getId());
    }

    private void scanCreditCard() {
        // Opens card.io requiring expiry and CVV but not postal code; the result comes back
        // through onFragmentResult under SCAN_REQUEST_CODE.
        Intent intent = new Intent(getActivity(), CardIOActivity.class);
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        getNavigationService().navigateToExternal(getActivity(), intent, SCAN_REQUEST_CODE);
    }

    private boolean hasScanResults(int request, int result, Intent data) {
        return request == SCAN_REQUEST_CODE &&  data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT);
    }

    private boolean isValidCreditCard(CreditCard card) {
        // Requires a non-blank number, a CVV of at least three characters after trimming, and an
        // expiry that card.io accepts.
        return card.cardNumber.trim().length() != 0 && card.cvv != null && card.cvv.trim().length() >= 3 && card.isExpiryValid();
    }

    private void updatePaymentMethods() {
        // Unlike onPaymentMethodsUpdateEvent, this always filters, whether or not a restriction
        // event has arrived.
        List<PaymentMethodWrapper> list = filter(getPaymentService().getAllPaymentMethodWrappers());

        // Fallback order: keep the current selection if usable, else the primary method if usable,
        // else a wrapper of the last used third-party method.
        if (selected == null || !canBeUsed(selected)) {
            PaymentMethod m = getPaymentService().getPrimaryMethod();
            if (m != null && canBeUsed(m)) {
                selected = new PaymentMethodWrapper(m);
            } else {
                // This fallback is not checked here; the check below sends null instead when it
                // does not pass canBeUsed.
                selected = new PaymentMethodWrapper(PaymentHelper.getLastUsedThirdPartyMethod());
            }
        }

        log("Filtered methods found: %s, selected: %s", list.size(), selected != null ? selected.getAsPaymentItem() : false);
        postEvent(new PaymentMethodsUpdateEvent(this)
                .setSelected(canBeUsed(selected) ? selected : null)
                .setPaymentMethods(list));
    }

    private void setupPayPal() {
        log();
        // The flag stops repeated token requests. It is cleared only on error, so after a
        // successful token later PaymentTokenEvents do not request again.
        if (usePayPal && !paypalTokenRequested) {
            paypalTokenRequested = true;
            showUiLoadingIndicator();
            getPaymentService().getPaymentToken("braintree", new OnPaymentTokenCallback() {
                @Override public void onSuccess(PaymentToken paymentToken) {
                    log(paymentToken);
                    if (paymentToken.getBillingAgreement() == null) {
                        // Fills a missing billing agreement with the app's default sign-up text
                        // before the token is posted.
                        paymentToken.setBillingAgreement(getString(R.string.paypal_signup_message));
                    }
                    // The reply reuses instrument 0 with this presenter as source, so subscribers
                    // can pair it with the request.
                    postEvent(new PaymentTokenEvent(PaymentFragmentPresenter.this)
                            .setInstrument(0)
                            .setPaymentToken(paymentToken));
                }

                @Override public void onError(ApiError error) {
                    log(error);
                    paypalTokenRequested = false;
                    hideUiLoadingIndicator();
                    postEvent(new PaymentTokenEvent(PaymentFragmentPresenter.this)
                            .setInstrument(0)
                            .setError(error));
                }
            });
        }
    }

    private PaymentService getPaymentService() {
        return PaymentService.getInstance();
    }

    /**
     * Shared by card and PayPal additions from onItemCreateEventCreate; each outcome posts a
     * PaymentMethodCreatedEvent carrying either the method or the error.
     */
    private class PaymentMethodAddedCallback implements OnPaymentMethodAddedCallback {
        @Override public void onSuccess(PaymentMethod paymentMethod) {
            log(paymentMethod.getId());
            postEvent(new PaymentMethodCreatedEvent(PaymentFragmentPresenter.this)
                    .setMethod(paymentMethod));
            hideUiLoadingIndicator();
        }

        @Override public void onError(ApiError error) {
            log(error);
            hideUiLoadingIndicator();
            postEvent(new PaymentMethodCreatedEvent(PaymentFragmentPresenter.this)
                    .setError(error));
        }
    }

    /**
     * Callbacks for primary changes and for deletions post no event; success only hides the
     * indicator, and failure also shows the default error.
     */
    private class PrimaryPaymentMethodChangedCallback implements OnPrimaryPaymentMethodChangedCallback {
        @Override public void onSuccess(PaymentMethod paymentMethod) {
            log();
            hideUiLoadingIndicator();
        }

        @Override
        public void onError(ApiError error) {
            log(error);
            hideUiLoadingIndicator();
            showDefaultError(error);
        }
    }

    private class PaymentMethodDeletedCallback implements OnPaymentMethodDeletedCallback {
        @Override public void onSuccess(PaymentMethod paymentMethod) {
            log();
            hideUiLoadingIndicator();
        }

        @Override public void onError(ApiError error) {
            log(error);
            hideUiLoadingIndicator();
            showDefaultError(error);
        }
    }
}
