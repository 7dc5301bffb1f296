/*
 * Shows a selectable payment method, opens a popup to pick, add or delete methods, and talks to
 * the rest of the app only through posted events. Popup actions go out through the two inner
 * listeners as action and create events; results come back through the subscribed handlers, which
 * ignore events that fail isEventForMeOrChild. Those handlers update the selection, the primary
 * method and the stored tokens, and they complete any pending create callback. Which payment kinds
 * are enabled comes from a layout attribute or the builder setters. The setters only send a
 * restriction event once the first update event has marked the fragment initialized, or when init
 * forces one.
 */
package com.belbetia.belbetia_app.ui.payment.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.common.ItemCreateEvent;
import com.belbetia.belbetia_app.event.payment.PaymentMethodActionEvent;
import com.belbetia.belbetia_app.event.payment.PaymentMethodCreatedEvent;
import com.belbetia.belbetia_app.event.payment.PaymentMethodsRestrictionEvent;
import com.belbetia.belbetia_app.event.payment.PaymentMethodsUpdateEvent;
import com.belbetia.belbetia_app.event.payment.PaymentTokenEvent;
import com.belbetia.belbetia_app.interfaces.OnInitializedListener;
import com.belbetia.belbetia_app.model.onstreet.Zone;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;
import com.belbetia.belbetia_app.model.payment.PaymentMethodWrapper;
import com.belbetia.belbetia_app.model.payment.PaymentToken;
import com.belbetia.belbetia_app.model.payment.items.PaymentItem;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;
import com.belbetia.belbetia_app.ui.common.fragments.BaseEditFragment;
import com.belbetia.belbetia_app.ui.common.interfaces.OnAddDialogSaveFinishedCallback;
import com.belbetia.belbetia_app.ui.common.interfaces.OnAddDialogSaveListener;
import com.belbetia.belbetia_app.ui.common.interfaces.OnItemActionListener;
import com.belbetia.belbetia_app.ui.common.views.BaseSelectionPopup;
import com.belbetia.belbetia_app.ui.payment.views.EditPaymentRowView;
import com.belbetia.belbetia_app.ui.payment.views.PaymentMethodsPopup;
import com.stripe.android.model.Card;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PaymentFragment extends BaseEditFragment<PaymentMethodWrapper> {

  /**
   * Each enabled method is one decimal digit of the layout attribute value, from credit card in
   * the units place up to post payment in the ten-thousands place.
   */
  private static final int USE_MEHTOD_ALL = 0;
  private static final int USE_METHOD_CREDIT_CARD = 1;
  private static final int USE_METHOD_PAYPAL = 10;
  private static final int USE_METHOD_PAYPAL_ONE_TIME = 100;
  private static final int USE_METHOD_IDEAL = 1000;
  private static final int USE_METHOD_POST_PAYMENT = 10000;
  public static final int PAYPAL_REQUEST_CODE = 222;
  public static final int IDEAL_REQUEST_CODE = 111;

  public PaymentFragment() {
    super(PaymentMethodWrapper.class);
  }

  /**
   * Called with the current primary method, which an update event may pass as null when no primary
   * has been seen yet.
   */
  public interface PrimaryMethodListener {
    void onPrimaryMethodSet(PaymentMethod primary);
  }

  /**
   * Listener for item actions to handle dialog-Popup events
   */
  public class InternalListener implements OnItemActionListener<PaymentMethodWrapper> {

    /**
     * The popup reports add, select and delete through these methods, and each one becomes a
     * PaymentMethodActionEvent whose integer code gives the action kind.
     */
    @Override
    public void onAdd(PaymentMethodWrapper newObject) {
      log(newObject);
      // action type 1: add
      postEvent(new PaymentMethodActionEvent(PaymentFragment.this, 1).setAsPrimary(
          forceAsPrimary).setItem(newObject));
    }

    @Override
    public void onSelect(PaymentMethodWrapper selected) {
      log(selected);
      // action type 2: select
      postEvent(
          new PaymentMethodActionEvent(PaymentFragment.this, 2).setAsPrimary(
              forceAsPrimary).setItem(selected));
    }

    @Override
    public void onDelete(PaymentMethodWrapper delete) {
      log(delete);
      // action type 3: delete
      postEvent(new PaymentMethodActionEvent(PaymentFragment.this, 3).setItem(
          delete));
    }
  }

  public class InternalSaveListener implements OnAddDialogSaveListener {

    /**
     * Only Stripe Card items are forwarded for creation; any other item fails at once with false.
     * For a card, the callback stays in createCallback until onPaymentMethodCreated completes it.
     */
    @Override
    public void onItemCreate(Object item, OnAddDialogSaveFinishedCallback callback) {
      log("data: %s", item);
      createCallback = callback;
      if (item instanceof Card) {
        postEvent(new ItemCreateEvent<>(PaymentFragment.this, Card.class).setData((Card) item)
                                                                         .setAsDefault(
                                                                             forceAsPrimary));
      }
      else {
        createCallback.onSaveFinished(false, item);
        createCallback = null;
      }
    }
  }

  /**
   * Holds the last method seen as primary, from an update or a successful create, and keeps its
   * old value when a later update contains no primary.
   */
  private PrimaryMethodListener primaryMethodListener;
  private InternalListener internalListener;
  private InternalSaveListener internalSaveListener;
  private PaymentMethod primary;
  /**
   * Set by the first update event and never cleared; until then, setter changes send no
   * restriction event.
   */
  private boolean initialized;
  private OnInitializedListener onInitializedListener;
  private boolean forceAsPrimary;
  private boolean waitingForActivity;
  private boolean useSubValues = false;
  private boolean useCreditCards = true;
  private boolean useIdeal = true;
  private boolean usePayPal = true;
  private boolean usePayPalOneTime = false;
  private boolean usePostPayment = false;
  /**
   * Payment tokens keyed by provider name; a later token for the same provider replaces the
   * earlier one.
   */
  private Map<String, PaymentToken> tokens = new HashMap<>();
  private boolean clickable = true;

  // BaseEditFragment methods

  @Override
  protected void init() {
    ((BaseActivity) getActivity()).attachFragment(this);
    super.init();
    log("initialized");
    setSelected(null);
    // Forced because initialized is still false here, so the flags set during inflation are sent
    // once now.
    recheckRestrictions(true);
  }

  @Override
  protected Class<? extends BaseSelectionPopup<PaymentMethodWrapper>> getPopupClass() {
    return PaymentMethodsPopup.class;
  }

  @Override
  protected void setupPopup() {

    super.setupPopup();
    // The listeners are created once and reused, so repeated popup setup registers the same
    // instances.
    if (internalListener == null) {
      internalListener = new InternalListener();
    }
    if (internalSaveListener == null) {
      internalSaveListener = new InternalSaveListener();
    }
    // The popup gets the enabled flags as they stand at the time of this call.
    if (getPopup() != null) {
      ((PaymentMethodsPopup) getPopup()).setUseIdeal(useIdeal)
                                        .setUsePayPal(usePayPal)
                                        .setUsePayPalOneTime(usePayPalOneTime)
                                        .setUseCreditCards(useCreditCards)
                                        .addMethodChangedListener(internalListener)
                                        .setOnAddDialogSaveListener(internalSaveListener)
                                        .setEventConnectionId(getConnectionId());
    }
  }

  @Override
  public void onClick(View v) {
    log();
    // When setClickable(false) was called, a click only logs and does not open the popup.
    if (clickable) {
      showPopup();
    }
  }

  @Override
  public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
    super.onInflate(context, attrs, savedInstanceState);
    // Attributes are read in onInflate, before init runs, so the setters called here send no
    // events because initialized is still false.
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PaymentFragment);
    if (ta != null) {
      try {
        // index 1: show sub values
        useSubValues =
            ta.getBoolean(1, useSubValues);
        log("Sub values shown: %s", useSubValues);

        // index 0: used payment methods
        checkMethodRestrictions(ta.getInteger(0, 0));
      }

      finally {
        ta.recycle();
      }
    }
    log("Payment methods used: (credit card: %s, paypal: %s, paypal one time: %s, ideal: %s, postPayment %s)", useCreditCards,
        usePayPal, usePayPalOneTime, useIdeal, usePostPayment);
  }

  @Override
  public boolean onBackPressed() {
    // Returns true while the popup is showing, which tells the caller to stop back handling; this
    // method itself does not close the popup.
    boolean stopPropagation = getPopup() != null && getPopup().isShowing();
    log("onBackPressed :: stop propagation: %s", stopPropagation);
    return stopPropagation;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only logs whether the request code matches; the result is otherwise left to the superclass.
    log(isResultForMe(requestCode));
  }


  //region Event subscribers

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPaymentMethodsUpdateEvent(final PaymentMethodsUpdateEvent event) {
    if (!isEventForMeOrChild(event)) {
      return;
    }
    log("received: %s, selected: %s", event.getPaymentMethods().size(), event.getSelected());
    // The selection list is refreshed first, and an explicit selection from the event is applied
    // only when present.
    updateSelection(event.getPaymentMethods());
    if (event.getSelected() != null) {
      setSelected(event.getSelected());
    }

    // If several wrappers are primary, the last one in list order wins; static methods are skipped
    // because only normal ones carry a PaymentMethod.
    for (PaymentMethodWrapper wrapper : event.getPaymentMethods()) {
      if (wrapper.isNormalPaymentMethod() && wrapper.getPaymentMethod().isPrimary()) {
        primary = wrapper.getPaymentMethod();
        log("primary: %s", primary);
      }
    }

    // Unlike the create handler, this notifies even when primary is still null.
    if (primaryMethodListener != null) {
      primaryMethodListener.onPrimaryMethodSet(primary);
    }

    // The initialized listener fires only on the first update event.
    if (!initialized) {
      if (onInitializedListener != null) {
        onInitializedListener.onInitialized(this);
      }
    }
    initialized = true;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPaymentMethodCreated(final PaymentMethodCreatedEvent event) {
    if (!isEventForMeOrChild(event)) {
      return;
    }
    log(event.getMethod());
    // On error, primary is left as it was, but the listener below is still told the existing
    // primary if there is one.
    if (event.hasError()) {
      showErrorMessage(event.getError());
    }
    else {
      if (event.getMethod().isPrimary()) {
        primary = event.getMethod();
        log("primary: %s", primary);
      }
    }
    if (primaryMethodListener != null && primary != null) {
      primaryMethodListener.onPrimaryMethodSet(primary);
    }
    // The first argument reports success; on error the error object is passed in place of the
    // created method.
    if (createCallback != null) {
      createCallback.onSaveFinished(!event.hasError(), event.hasError() ? event.getError() : event.getMethod());
      createCallback = null;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPaymentTokenEvent(final PaymentTokenEvent event) {
    if (!isEventForMeOrChild(event)) {
      return;
    }
    log();
    // Failed token events are ignored and leave any stored token in place.
    if (!event.hasError()) {
      tokens.put(event.getPaymentToken().getProviderName(), event.getPaymentToken());
    }
  }

  //endregion

  //region Getters and setters

  public PaymentItem getSelectedAsPaymentItem() {
    // Returns null when nothing is selected; otherwise it returns the item of a normal method, or
    // the static method, which is already a PaymentItem.
    if (!hasSelected()) {
      return null;
    }
    if (getSelected().isNormalPaymentMethod()) {
      return getSelected().getPaymentMethod().getAsItem();
    }
    else {
      return getSelected().getStaticPaymentMethod();
    }
  }

  public boolean isInitialized() {
    return initialized;
  }

  public boolean isResultForMe(int resultCode) {
    // Matches only while waitingForActivity is true and the code is one of the two request codes.
    return waitingForActivity && (resultCode == PAYPAL_REQUEST_CODE || resultCode == IDEAL_REQUEST_CODE);
  }

  public PaymentFragment setClickable(boolean clickable) {
    // The flag is stored even without a root view, so onClick honors it once the view exists.
    if (getRootView() != null) {
      getRootView().setClickable(clickable);
    }
    this.clickable = clickable;
    return this;
  }

  public PaymentFragment setupEditRow() {
    // Replaces the visible entry with an edit row built from the current context.
    setupVisibleEntry(new EditPaymentRowView(getContext(), null));
    return this;
  }

  public OnInitializedListener getOnInitializedListener() {
    return onInitializedListener;
  }

  public PaymentFragment setOnInitializedListener(OnInitializedListener wrappedListener) {
    this.onInitializedListener = wrappedListener;
    return this;
  }

  public PrimaryMethodListener getPrimaryMethodListener() {
    return primaryMethodListener;
  }

  public PaymentFragment setPrimaryMethodListener(PrimaryMethodListener primaryMethodListener) {
    this.primaryMethodListener = primaryMethodListener;
    return this;
  }

  public PaymentFragment forceAsPrimary(boolean enabled) {
    // Read when add and select events and card create events are built, so it must be set before
    // the user acts in the popup.
    forceAsPrimary = enabled;
    return this;
  }

  public boolean isUsePostPayment() {
    return usePostPayment;
  }

  public boolean isUseCreditCards() {
    return useCreditCards;
  }

  /**
   * Set to true if credit cards should be used as payment methods (default: true).
   *
   * @param allowed should be set as payment method
   * @return PaymentFragment (builder pattern)
   * @see PaymentFragment#setUseIdeal(boolean)
   * @see PaymentFragment#setUsePayPal(boolean)
   * @see PaymentFragment#setUsePayPalOneTime(boolean)
   * @see PaymentFragment#setUsePostPaymentFeature(boolean)
   */
  public PaymentFragment setUseCreditCards(boolean allowed) {
    useCreditCards = allowed;
    // Posts a restriction event only after initialization; earlier calls only change the flag.
    recheckRestrictions(false);
    return this;
  }

  public boolean isUsePayPal() {
    return usePayPal;
  }

  /**
   * Set to true if PayPal should be used as payment method (default: true).
   *
   * @param allowed should be set as payment method
   * @return PaymentFragment (builder pattern)
   * @see PaymentFragment#setUseCreditCards(boolean)
   * @see PaymentFragment#setUseIdeal(boolean)
   * @see PaymentFragment#setUsePayPalOneTime(boolean)
   * @see PaymentFragment#setUsePostPaymentFeature(boolean)
   */
  public PaymentFragment setUsePayPal(boolean allowed) {
    usePayPal = allowed;
    // Enabling regular PayPal clears one-time, so the setters never leave both flags true.
    if (usePayPal) {
      // can't use onetime payment if we use regular payment
      usePayPalOneTime = false;
    }
    recheckRestrictions(false);
    return this;
  }

  public boolean isUsePayPalOneTime() {
    return usePayPalOneTime;
  }

  /**
   * Set to true if PayPal one time payments should be used as payment method (default: false).<br> This can't be true
   * if regular PayPal usage is enabled.
   *
   * @param allowed should be set as payment method
   * @return PaymentFragment (builder pattern)
   * @see PaymentFragment#setUseCreditCards(boolean)
   * @see PaymentFragment#setUseIdeal(boolean)
   * @see PaymentFragment#setUsePayPal(boolean)
   * @see PaymentFragment#setUsePostPaymentFeature(boolean)
   */
  public PaymentFragment setUsePayPalOneTime(boolean allowed) {
    // While regular PayPal is on, this call is ignored and one-time stays false.
    if (!usePayPal) {
      usePayPalOneTime = allowed;
      recheckRestrictions(false);
    }
    return this;
  }

  public boolean isUseIdeal() {
    return useIdeal;
  }

  /**
   * Set to true if Ideal should be used as payment method (default: true).
   *
   * @param allowed should be set as payment method
   * @return PaymentFragment (builder pattern)
   * @see PaymentFragment#setUseCreditCards(boolean)
   * @see PaymentFragment#setUsePayPal(boolean)
   * @see PaymentFragment#setUsePayPalOneTime(boolean)
   * @see PaymentFragment#setUsePostPaymentFeature(boolean)
   */
  public PaymentFragment setUseIdeal(boolean allowed) {
    useIdeal = allowed;
    recheckRestrictions(false);
    return this;
  }

  /**
   * Should be set true if the postPayment feature should be used (default: false).
   *
   * @param useFeature if the "post payment" feature should be used
   * @return PaymentFragment (builder pattern)
   * @see PaymentFragment#setRestrictions(Zone)
   */
  public PaymentFragment setUsePostPaymentFeature(boolean useFeature) {
    usePostPayment = useFeature;
    recheckRestrictions(false);
    return this;
  }

  /**
   * Creates {@link com.belbetia.belbetia_app.event.payment.PaymentMethodsRestrictionEvent} with this zone's allowed payment
   * methods
   *
   * @return PaymentFragment (builder pattern)
   */
  public PaymentFragment setRestrictions(Zone zone) {
    // Requires a non-null zone and forwards its available methods.
    return setRestrictions(zone.getAvailablePaymentMethods());
  }

  /**
   * Creates {@link com.belbetia.belbetia_app.event.payment.PaymentMethodsRestrictionEvent} with the given payment methods
   *
   * @return PaymentFragment (builder pattern)
   */
  public PaymentFragment setRestrictions(List<String> paymentMethods) {
    // Unlike recheckRestrictions, this posts right away, even before initialization, and adds the
    // allowed method list to the current flags.
    postEvent(new PaymentMethodsRestrictionEvent(this).setRestrictedMethods(paymentMethods)
                                                      .setUseCreditCards(useCreditCards)
                                                      .setUseIdeal(useIdeal)
                                                      .setUsePayPal(usePayPal)
                                                      .setUsePayPalOnetime(usePayPalOneTime)
                                                      .setUsePostPaymentFeature(usePostPayment));
    return this;
  }

  //endregion

  //region Helper methods

  private void recheckRestrictions(boolean force) {
    // Before the first update event only a forced call posts, which keeps setters used during
    // inflation from sending events.
    if (force || initialized) {
      log();
      if (!useCreditCards || !usePayPal || !useIdeal || !usePayPalOneTime || !usePostPayment) {
        postEvent(new PaymentMethodsRestrictionEvent(this).setUseCreditCards(useCreditCards)
                                                          .setUseIdeal(useIdeal)
                                                          .setUsePayPal(usePayPal)
                                                          .setUsePayPalOnetime(usePayPalOneTime)
                                                          .setUsePostPaymentFeature(usePostPayment));
      }
    }
  }

  /**
   * Decodes the digit flags of the given value (post payment, ideal, paypal one time, paypal, credit card).
   */
  private void checkMethodRestrictions(Integer restrict) {
    // Each place is tested from the highest down, and its value is subtracted when set. For 11011:
    // post payment on, leaving 1011; iDEAL on, leaving 11; one-time off; PayPal on, leaving 1;
    // credit card on.
    if (restrict > 0) {
      if ((restrict - USE_METHOD_POST_PAYMENT) >= 0) {
        setUsePostPaymentFeature(true);
        restrict -= USE_METHOD_POST_PAYMENT;
      }
      else {
        setUsePostPaymentFeature(false);
      }

      if ((restrict - USE_METHOD_IDEAL) >= 0) {
        setUseIdeal(true);
        restrict -= USE_METHOD_IDEAL;
      }
      else {
        setUseIdeal(false);
      }

      // Regular PayPal is turned off first, because setUsePayPalOneTime ignores the request while
      // regular PayPal is enabled; the PayPal place below may turn it on again.
      if ((restrict - USE_METHOD_PAYPAL_ONE_TIME) >= 0) {
        setUsePayPal(false);
        setUsePayPalOneTime(true);
        restrict -= USE_METHOD_PAYPAL_ONE_TIME;
      }
      else {
        setUsePayPalOneTime(false);
      }

      // With 110, the one-time branch turns one-time on and regular PayPal off, then this branch
      // turns PayPal on, which clears one-time again.
      if ((restrict - USE_METHOD_PAYPAL) >= 0) {
        setUsePayPal(true);
        restrict -= USE_METHOD_PAYPAL;
      }
      else {
        setUsePayPal(false);
      }

      // The units digit is the remainder after the higher places are taken off, so it is not
      // reduced further.
      if ((restrict - USE_METHOD_CREDIT_CARD) >= 0) {
        setUseCreditCards(true);
      }
      else {
        setUseCreditCards(false);
      }
    }
  }

  //endregion
}
