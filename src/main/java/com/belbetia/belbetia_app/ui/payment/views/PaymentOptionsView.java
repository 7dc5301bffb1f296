/*
 * Builds a selectable list of payment options: saved credit cards, an entry for a new card, iDEAL
 * when allowed, then one-time PayPal, with a divider before each of the last two. init() inflates
 * the layout once, fills the list and preselects the last used or default method by id. It keeps
 * the chosen PaymentItem and reports changes to an OnMethodChangedListener. setEnabled and
 * notifyChanges use the list and adapter, so init() has to run first.
 */
package com.belbetia.belbetia_app.ui.payment.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.interfaces.SelectionPaymentItem;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;
import com.belbetia.belbetia_app.model.payment.items.CreditCardItem;
import com.belbetia.belbetia_app.model.payment.items.IdealItem;
import com.belbetia.belbetia_app.model.payment.items.NewCreditCardItem;
import com.belbetia.belbetia_app.model.payment.items.PayPalOneTimeItem;
import com.belbetia.belbetia_app.model.payment.items.PaymentItem;
import com.belbetia.belbetia_app.model.payment.items.PaymentItemDivider;
import com.belbetia.belbetia_app.ui.payment.adapters.PaymentItemAdapter;
import com.belbetia.belbetia_app.utils.PaymentHelper;
import com.belbetia.belbetia_service.user.PaymentService;

import java.util.ArrayList;
import java.util.List;

public class PaymentOptionsView extends FrameLayout {
    private ListView paymentMethodList;
    private PaymentItemAdapter adapter;
    private boolean canPayWithIdeal = true;
    private PaymentItem paymentItem;
    private Context context;
    private List<SelectionPaymentItem> paymentItems = new ArrayList<>();
    private OnMethodChangedListener methodChangedListener;

    public PaymentOptionsView(Context context) {
        super(context);
        this.context = context;
    }

    public PaymentOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PaymentOptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void init() {
        // Inflation happens only when the list view is not already present, so init() can run
        // again to rebuild the items.
        if (findViewById(R.id.paying_method_list) == null) {
            initLayout();
        }
        initList(PaymentService.getInstance().getCreditCards());
    }

    public void init(boolean canPayWithIdeal, String country) {
        this.canPayWithIdeal = canPayWithIdeal;
        init(country);
    }

    public void init(String country) {
        // The flag stays true only for country "NL" and only if it was already true. For example,
        // init("DE") leaves it false, and a later init("NL") does not restore it; init(true, "NL")
        // does.
        this.canPayWithIdeal = country != null && country.equals("NL") && this.canPayWithIdeal;
        init();
    }

    public void setMethodChangedListener(OnMethodChangedListener listener) {
        this.methodChangedListener = listener;
    }

    public PaymentItem.ItemType getMethodType() {
        // This reads the chosen item kept by the view, set through the adapter's selection.
        return PaymentHelper.getItemType(paymentItem);
    }

    @Override
    public void setEnabled(boolean enabled) {
        paymentMethodList.setEnabled(enabled);
    }

    public PaymentItem getPaymentItem() {
        return paymentItem;
    }

    public void notifyChanges(PaymentItem paymentItem) {
        String id = paymentItem != null ? paymentItem.getId() : null;
        // A null item or an unknown id selects the default position from getItemPositionById.
        adapter.setSelected(getItemPositionById(id));
        paymentMethodList.invalidate();
    }

    private void initLayout() {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.payment_options_view, this, true);
    }

    private void initList(List<PaymentMethod> creditCards) {
        // Clears the ListView adapter and the items, so repeated calls do not duplicate entries.
        resetList();
        addCreditCards(creditCards);
        addIdealWhenPossible();
        addOtherPaymentMethods();
        // Example order with two saved cards and iDEAL: card, card, new card, divider, iDEAL,
        // divider, PayPal one-time, so seven items.
        adapter = new PaymentItemAdapter(getContext(), paymentItems, new selectListener());
        paymentMethodList.setAdapter(adapter);
        paymentMethodList.setDivider(null);

        selectDefaultPayment();

        paymentMethodList.setVisibility(VISIBLE);
    }

    private void addDivider() {
        paymentItems.add(new PaymentItemDivider());
    }

    private boolean hasCreditCards(List<PaymentMethod> creditCards) {
        if (creditCards != null) {
            return creditCards.size() > 0;
        } else {
            return false;
        }
    }

    private void addIdealWhenPossible() {
        if (canPayWithIdeal) {
            addDivider();
            paymentItems.add(new IdealItem());
        }
    }

    private void addCreditCards(List<PaymentMethod> creditCards) {
        if (creditCards != null) {
            for (PaymentMethod creditCard : creditCards) {
                // Each saved method is cast to CreditCardItem, so getAsItem() must return one for
                // every card.
                paymentItems.add((CreditCardItem) creditCard.getAsItem());
            }
        }

        paymentItems.add(new NewCreditCardItem());
    }

    private void addOtherPaymentMethods() {
        addDivider();
        paymentItems.add(new PayPalOneTimeItem());
    }

    private void resetList() {
        paymentMethodList = (ListView) findViewById(R.id.paying_method_list);
        paymentMethodList.setAdapter(null);

        if (paymentItems != null) {
            paymentItems.clear();
        }
    }

    private void selectDefaultPayment() {
        // In the seven item example, a method whose id matches no item selects index 6, the PayPal
        // one-time entry.
        paymentItem = PaymentHelper.getLastOrDefaultThirdPartyMethod();
        String id = paymentItem != null ? paymentItem.getId() : null;
        adapter.setSelected(getItemPositionById(id));
    }

    private int getItemPositionById(String id) {
        // Falls back to the last item in the list
        int defaultSelection = paymentItems != null ? paymentItems.size() - 1 : 0;

        if (id == null) {
            return defaultSelection;
        }

        for (int i = 0; i < paymentItems.size(); i++) {
            if (foundPaymentMethod(id, paymentItems.get(i))) {
                return i;
            }
        }

        return defaultSelection;
    }

    private boolean foundPaymentMethod(String id, SelectionPaymentItem item) {
        // Only PaymentItem entries with a non-null id can match; dividers and other selection
        // items are skipped. Ids are compared case-insensitively.
        return item instanceof PaymentItem && ((PaymentItem) item).getId() != null && ((PaymentItem) item).getId().equalsIgnoreCase(id);
    }

    private class selectListener implements PaymentItemAdapter.OnSelectListener {
        @Override
        public void onSelected(PaymentItem paymentItem) {
            // The selection is stored before the listener is called, so getPaymentItem() already
            // returns the new item inside onMethodChanged.
            PaymentOptionsView.this.paymentItem = paymentItem;
            if (PaymentOptionsView.this.methodChangedListener != null) {
                PaymentOptionsView.this.methodChangedListener.onMethodChanged(PaymentOptionsView.this.paymentItem);
            }
        }
    }

    public interface OnMethodChangedListener {
        void onMethodChanged(PaymentItem paymentItem);
    }
}
