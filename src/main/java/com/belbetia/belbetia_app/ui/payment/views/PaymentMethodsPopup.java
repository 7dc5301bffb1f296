/*
 * Shows the user's saved payment methods in a list, and routes adding a new one to a credit card
 * dialog, a method type chooser or a PayPal billing agreement through Braintree. show() registers
 * the popup on the event bus and hide() unregisters it, so token and creation events only arrive
 * in between. PayPal needs a client token: showPayPal() first posts a PaymentTokenEvent, the
 * answer comes back through onPaymentTokenEvent, and the cached token then starts the Braintree
 * fragment. The fragment's nonce is posted as an ItemCreateEvent. The use* flags are read when
 * show() and openAddDialog() run, and they decide which route opens.
 */
package com.belbetia.belbetia_app.ui.payment.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.ListView;

import butterknife.BindView;

import com.braintreepayments.api.BraintreeBrowserSwitchActivity;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.belbetia.belbetia_api.ApiErrorHelper;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.common.ItemCreateEvent;
import com.belbetia.belbetia_app.event.payment.PaymentMethodCreatedEvent;
import com.belbetia.belbetia_app.event.payment.PaymentTokenEvent;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;
import com.belbetia.belbetia_app.model.payment.PaymentMethodWrapper;
import com.belbetia.belbetia_app.model.payment.PaymentToken;
import com.belbetia.belbetia_app.ui.common.adapters.BaseSelectionAdapter;
import com.belbetia.belbetia_app.ui.common.interfaces.OnAddDialogDismissListener;
import com.belbetia.belbetia_app.ui.common.interfaces.OnItemActionListener;
import com.belbetia.belbetia_app.ui.common.views.BaseSelectionPopup;
import com.belbetia.belbetia_app.ui.payment.adapters.PaymentMethodAdapter;
import com.belbetia.belbetia_app.utils.APIChecker;
import com.belbetia.belbetia_service.navigation.NavigationService;
import com.belbetia.belbetia_service.user.UserService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PaymentMethodsPopup extends BaseSelectionPopup<PaymentMethodWrapper> {

    @BindView(R.id.tool_bar)
    public Toolbar toolbar;

    @BindView(R.id.paying_method_list)
    public ListView paymentMethodList;

    private PaymentMethodAdapter adapter;

    /**
     * Created lazily on the first type choice and reused after that; onPaymentMethodCreated only
     * acts while this is non-null.
     */
    private SelectPaymentMethodTypePopup paymentMethodTypePopup;

    private BraintreeFragment braintreeFragment;
    /**
     * Cached after the first successful token event, so later PayPal starts skip the token
     * request.
     */
    private PaymentToken paymentToken;
    /**
     * Set when a billing agreement request starts and cleared by either Braintree listener; while
     * true, further PayPal starts are ignored.
     */
    private boolean braintreeFragmentShowing;
    /**
     * Passed to ItemCreateEvent.setAsDefault when the PayPal nonce is posted.
     */
    private boolean forceAsPrimary;

    /**
     * Set when an add flow is opened while selection is disabled, so the list is shown once the
     * new method exists.
     */
    private boolean openSelectionAfterAdd;

    /**
     * With the defaults, useIdeal is true, so useStaticMethods() is true and show() goes straight
     * to the list. The add dialog only opens after setUseIdeal(false), with usePayPalOneTime left
     * false.
     */
    private boolean useCreditCards = true;
    private boolean useIdeal = true;
    private boolean usePayPal = true;
    private boolean usePayPalOneTime = false;

    public PaymentMethodsPopup(Context context) {
        super(context);
    }

    public PaymentMethodsPopup(Context context, Fragment parentFragment) {
        super(context, parentFragment);
    }

    public PaymentMethodsPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaymentMethodsPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public PaymentMethodsPopup updateOptions(List<PaymentMethodWrapper> paymentMethods) {
        log(paymentMethods.size());
        // Detaches the current adapter from the ListView before the base class rebuilds the
        // options; it needs paymentMethodList already bound.
        resetList();
        super.updateOptions(paymentMethods);
        return this;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentTokenEvent(PaymentTokenEvent event) {
        // Returns early unless isEventForMe accepts the event, so events meant for other screens
        // sharing the bus are ignored.
        if (!isEventForMe(event)) {
            return;
        }

        log();
        if (!event.hasError()) {
            paymentToken = event.getPaymentToken();
            // Now that paymentToken is set, this second showPayPal() call skips the token request
            // and starts Braintree directly.
            showPayPal();
        } else {
            ApiErrorHelper.showErrorMessage(event.getError(), getContext());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentMethodCreated(PaymentMethodCreatedEvent event) {
        if (!isEventForMe(event)) {
            return;
        }

        if (paymentMethodTypePopup != null) {
            log("Hiding payment method type popup");
            paymentMethodTypePopup.hide();

            // The flag is reset before the result is checked, so a failed creation does not reopen
            // the list on a later event.
            if (openSelectionAfterAdd) {
                openSelectionAfterAdd = false;
                // Let's make sure method is successfully added
                if (!event.hasError()) {
                    List<PaymentMethodWrapper> wrappers = new ArrayList<>();
                    wrappers.add(new PaymentMethodWrapper(event.getMethod()));
                    // The list is rebuilt with only the newly created method. super.show() is used
                    // so the add dialog check in this class's show() cannot reopen the add flow.
                    updateOptions(wrappers);
                    super.show();
                }
            }
        }
    }

    public boolean isUseCreditCards() {
        return useCreditCards;
    }

    public PaymentMethodsPopup setUseCreditCards(boolean useCreditCards) {
        this.useCreditCards = useCreditCards;
        return this;
    }

    public boolean isUsePayPal() {
        return usePayPal;
    }

    public PaymentMethodsPopup setUsePayPal(boolean usePayPal) {
        this.usePayPal = usePayPal;
        return this;
    }

    public boolean isUsePayPalOneTime() {
        return usePayPalOneTime;
    }

    public PaymentMethodsPopup setUsePayPalOneTime(boolean usePayPalOneTime) {
        this.usePayPalOneTime = usePayPalOneTime;
        // The adapter received this flag in its constructor in setupAdapter, so an existing
        // adapter has to be updated as well.
        if (getAdapter() != null) {
            ((PaymentMethodAdapter) getAdapter()).setUsePayPalOneTime(usePayPalOneTime);
        }
        return this;
    }

    public boolean isUseIdeal() {
        return useIdeal;
    }

    public PaymentMethodsPopup setUseIdeal(boolean useIdeal) {
        this.useIdeal = useIdeal;
        // Same reason as setUsePayPalOneTime: the adapter copied useIdeal when it was built.
        if (getAdapter() != null) {
            ((PaymentMethodAdapter) getAdapter()).setUseIdeal(useIdeal);
        }
        return this;
    }

    @Override
    protected PaymentMethodsPopup init() {
        super.init();
        // Runs after super.init(), which is expected to bind the toolbar field; customiseToolbar()
        // skips the work when it is still null.
        customiseToolbar();
        return this;
    }

    @Override
    protected void setupAdapter(List<PaymentMethodWrapper> paymentMethods, OnItemActionListener<PaymentMethodWrapper> actionListener) {
        // The adapter takes the current useIdeal and usePayPalOneTime values, which is why their
        // setters forward later changes.
        adapter = new PaymentMethodAdapter(getContext(), paymentMethods, actionListener, useIdeal, usePayPalOneTime);
    }

    @Override
    protected BaseSelectionAdapter<PaymentMethodWrapper> getAdapter() {
        return adapter;
    }

    @Override
    protected ListView getListView() {
        return paymentMethodList;
    }

    @Override
    public BaseSelectionPopup show() {
        // The check keeps repeated show() calls from registering the same subscriber twice.
        if (!getEventBus().isRegistered(this)) {
            getEventBus().register(this);
        }

        if (shouldShowAddDialog()) {
            if (!isSelectionEnabled()) {
                // When the popup has no selection, there is nothing to pick from after adding, so
                // the list is opened later from onPaymentMethodCreated.
                openSelectionAfterAdd = true;
            }

            openAddDialog();
        } else {
            super.show();
        }

        return this;
    }

    @Override
    public BaseSelectionPopup hide() {
        if (getEventBus().isRegistered(this)) {
            getEventBus().unregister(this);
        }

        super.hide();
        return this;
    }

    @Override
    protected boolean shouldShowAddDialog() {
        // An add dialog is offered only when the base class allows it and neither iDEAL nor
        // one-time PayPal is enabled.
        return super.shouldShowAddDialog() && !useStaticMethods();
    }

    @Override
    protected void openAddDialog() {
        log();

        // Both cards and PayPal: the type chooser calls back into openAddDialog(int) with the
        // user's pick.
        if (isUseCreditCards() && isUsePayPal()) {
            log("Show method type selection");
            showAddNewTypeSelection();
        } else if (isUsePayPal()) {
            showPayPal();
        } else {
            // Neither flag, or only credit cards: the base class opens the dialog built by
            // getAddDialog().
            super.openAddDialog();
        }
    }

    @Override
    protected AddCreditCardDialog getAddDialog() {
        AddCreditCardDialog addDialog = new AddCreditCardDialog(getContext());
        // Quick add mode swaps in a compact input layout, a grey background and a cancel icon
        // before the common setup.
        if (isQuickAddMode()) {
            addDialog
                    .setLayout(R.layout.add_payment_method_input)
                    .setDialogBackgroundColor(R.color.pale_grey)
                    .setCancelIcon(R.drawable.ic_cancel);
        }

        // The event connection id is copied so that the dialog's events are matched to this popup.
        // prepare() sits in the middle of the chain, with the layout settings before it and the
        // title and skip action after it.
        addDialog
                .setQuickAddMode(isQuickAddMode())
                .setUseIdeal(isUseIdeal())
                .setUsePayPal(isUsePayPal())
                .setUseCreditCards(isUseCreditCards())
                .setEventConnectionId(getEventConnectionId())
                .setContainerLayout(R.layout.base_single_dialog_container)
                .prepare()
                .showSkipAction(false)
                .setActionTitleString(R.string.credit_card)
                .showActionTitle(true);
        return addDialog;
    }

    @Override
    protected String getDeleteDialogMessage() {
        return getContext().getString(R.string.delete_credit_card_confirmation);
    }

    @Override
    protected OnAddDialogDismissListener getDismissListener() {
        return (added, result) -> {
            log(added);

            if (added && result != null) {
                // A result that is a PaymentMethodWrapper is passed through unchanged; a
                // PaymentMethod is wrapped first. For any other type the cast would throw.
                fireOnSelected(result instanceof PaymentMethodWrapper ? (PaymentMethodWrapper) result : new PaymentMethodWrapper((PaymentMethod) result));
            }

            // After a successful add in selection mode, the new method has already been reported
            // as selected, so the list closes.
            if(added && result != null && isSelectionEnabled()) {
                hide();
            }

            return added;
        };
    }

    @Override
    protected boolean useDeleteDialog() {
        return true;
    }

    // 1 opens the credit card dialog, 0 starts PayPal
    private void openAddDialog(int method) {
        log(method);

        if (method == 1) {
            super.openAddDialog();
        } else if (method == 0) {
            showPayPal();
        }
    }

    private void customiseToolbar() {
        // The toolbar is a bound view and may be null when the layout lacks R.id.tool_bar.
        if (toolbar == null) {
            return;
        }

        toolbar.setTitle(getContext().getString(R.string.onstreet_payment_method_dialog_title));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setFitsSystemWindows(true);

        // The back arrow closes the popup through hide(), which also unregisters from the event
        // bus.
        toolbar.setNavigationOnClickListener(arg0 -> hide());

        setShadowForToolbar(8f);
    }

    @TargetApi(17)
    private void setShadowForToolbar(float shadow) {
        // setElevation exists only from API 21, so older devices get no shadow.
        if (APIChecker.isAPI21()) {
            toolbar.setElevation(shadow);
        }
    }

    public PaymentMethodsPopup forceAsPrimary(boolean forceAsPrimary) {
        this.forceAsPrimary = forceAsPrimary;
        return this;
    }

    private PaymentMethodsPopup showAddNewTypeSelection() {
        log();

        if (paymentMethodTypePopup == null) {
            paymentMethodTypePopup = new SelectPaymentMethodTypePopup(getContext());
            // The chooser's callback is the private openAddDialog(int), not the overridden
            // openAddDialog().
            paymentMethodTypePopup.setListener(this::openAddDialog);
        }

        paymentMethodTypePopup.show();
        return this;
    }

    private void showPayPal() {
        // Without a token, the request is sent with instrument 0 and directed to the presenter.
        // The reply arrives in onPaymentTokenEvent, which calls this method again.
        if (paymentToken == null) {
            postEvent(new PaymentTokenEvent(getEventConnectionId())
                    .setInstrument(0)
                    .setDirectionToPresenter(true));
        } else {
            showPayPal(paymentToken.getToken(), paymentToken.getBillingAgreement());
        }

        log();
    }

    private void showPayPal(String token, String billingAgreementDescription) {
        // Stops a second fragment from starting while a billing agreement is still in progress.
        if (braintreeFragmentShowing) {
            return;
        }

        log();
        try {
            // The context is cast to Activity, so this popup has to be created with an Activity
            // context.
            braintreeFragment = BraintreeFragment.newInstance((Activity) getContext(), token);
            braintreeFragment.addListener((PaymentMethodNonceCreatedListener) nonce -> {
                log(nonce.getNonce());
                braintreeFragmentShowing = false;
                // On success, the nonce is handed on through the event bus under this popup's
                // connection id rather than stored here.
                postEvent(new ItemCreateEvent<PaymentMethodNonce>(getEventConnectionId(), PaymentMethodNonce.class)
                        .setData(nonce)
                        .setAsDefault(forceAsPrimary));
                stopBraintreeFragment();
            });
            // On error, only the flag and the fragment are cleared; nothing is posted.
            braintreeFragment.addListener((BraintreeErrorListener) error -> {
                log(error);
                braintreeFragmentShowing = false;
                stopBraintreeFragment();
            });

            // newInstance throws InvalidArgumentException for a token it rejects; that case is
            // only logged and the flag stays false.
            startPaypalBillingAgreement(braintreeFragment, billingAgreementDescription);
        } catch (InvalidArgumentException invalidArgument) {
            log(invalidArgument);
        }
    }

    public void startPaypalBillingAgreement(BraintreeFragment braintreeFragment, String billingAgreementDescription) {
        // The flag is set before the request, so a repeat call from showPayPal returns early even
        // while the browser switch is still open.
        braintreeFragmentShowing = true;
        // The billing agreement uses the user's country as the locale code, and the description
        // comes from the payment token.
        PayPal.requestBillingAgreement(braintreeFragment, new PayPalRequest()
                .localeCode(UserService.getInstance().getUserManager().getCountry())
                .billingAgreementDescription(billingAgreementDescription));
    }

    /**
     * Runs from both Braintree listeners: it removes the fragment from the activity, then closes
     * the browser switch activity if it is still on top.
     */
    private void stopBraintreeFragment() {
        log();

        ((Activity) getContext()).getFragmentManager()
                .beginTransaction()
                .remove(braintreeFragment)
                .commit();

        // The check uses the last created activity as tracked by NavigationService, not the
        // context of this popup.
        if (NavigationService.getInstance().getLastCreatedActivity() instanceof BraintreeBrowserSwitchActivity) {
            log("Finishing BraintreeBrowserSwitchActivity");
            NavigationService.getInstance().getLastCreatedActivity().finish();
        }

        braintreeFragment = null;
    }

    /**
     * True when either one-time PayPal or iDEAL is enabled; shouldShowAddDialog() then returns
     * false.
     */
    private boolean useStaticMethods() {
        return usePayPalOneTime || useIdeal;
    }

    private void resetList() {
        paymentMethodList.setAdapter(null);
    }

    @Override
    public int getLayout() {
        return R.layout.payment_method_selection_view;
    }
}
