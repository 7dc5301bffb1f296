/*
 * Shows the base adapter's PaymentMethodWrapper rows and appends up to two built-in entries, a
 * PayPalOneTimeItem and an IdealItem, each switched on by its own flag. getCount adds one position
 * per enabled flag, and getItem resolves positions the base adapter has no item for to the
 * matching built-in wrapper. getItemView builds a selection view for any selection item and the
 * add view for the add position; the two setters change a flag, rebuild the built-in wrappers and
 * refresh the list.
 */
package com.belbetia.belbetia_app.ui.payment.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;
import com.belbetia.belbetia_app.model.payment.PaymentMethodWrapper;
import com.belbetia.belbetia_app.model.payment.items.IdealItem;
import com.belbetia.belbetia_app.model.payment.items.PayPalOneTimeItem;
import com.belbetia.belbetia_app.model.payment.items.PaymentItem;
import com.belbetia.belbetia_app.ui.common.adapters.BaseSelectionAdapter;
import com.belbetia.belbetia_app.ui.common.interfaces.OnItemActionListener;
import com.belbetia.belbetia_app.ui.common.views.DragSwipeView;
import com.belbetia.belbetia_app.ui.payment.views.PaymentMethodItem;

import java.util.List;

/**
 * Adapter class for payment methods with help of {@link PaymentMethodWrapper} wrapper
 */
public class PaymentMethodAdapter extends BaseSelectionAdapter<PaymentMethodWrapper> {

    private boolean useIdeal;
    private boolean usePayPalOneTime;
    /**
     * Built-in wrappers that getItem returns for the positions after the base items;
     * setupStaticItems creates them.
     */
    private PaymentMethodWrapper paypalOneTimeItem;
    private PaymentMethodWrapper idealItem;


    public PaymentMethodAdapter(Context context, List<PaymentMethodWrapper> items, OnItemActionListener<PaymentMethodWrapper> listener, boolean useIdeal, boolean usePayPalOneTime) {
        super(context, R.layout.payment_method_selection_item, items, listener);
        this.useIdeal = useIdeal;
        this.usePayPalOneTime = usePayPalOneTime;
        // Runs after both flags are assigned, since it reads them to decide which wrappers to
        // create.
        setupStaticItems();
    }

    public boolean isUsePayPalOneTime() {
        return usePayPalOneTime;
    }

    /**
     * Returns the adapter so setter calls can be chained.
     */
    public PaymentMethodAdapter setUsePayPalOneTime(boolean usePayPalOneTime) {
        this.usePayPalOneTime = usePayPalOneTime;
        Log.d(PaymentMethodAdapter.class, usePayPalOneTime);
        setupStaticItems();
        synchronized (this) {
            notifyDataSetChanged();
            Log.d("notifying");
        }
        return this;
    }

    public boolean isUseIdeal() {
        return useIdeal;
    }

    public PaymentMethodAdapter setUseIdeal(boolean useIdeal) {
        this.useIdeal = useIdeal;
        Log.d(PaymentMethodAdapter.class, useIdeal);
        setupStaticItems();
        synchronized (this) {
            notifyDataSetChanged();
            Log.d("notifying");
        }
        return this;
    }

    @Override
    public int getCount() {
        // For example, with super.getCount() of 3 and both flags on, the count is 5.
        return super.getCount() + (useIdeal ? 1 : 0) + (usePayPalOneTime ? 1 : 0);
    }

    @Override
    public PaymentMethodWrapper getItem(int position) {
        PaymentMethodWrapper item = super.getItem(position);
        // Falls back to the built-in wrappers only when the base adapter yields null for the
        // position; the paypalOneTimeItem position is tested before the idealItem one.
        if (item == null) {
            if (usePayPalOneTime && position == getPaypalOneTimePos()) {
                item = paypalOneTimeItem;
            } else if (useIdeal && position == getIdealPos()) {
                item = idealItem;
            }
        }
        return item;
    }

    @Override
    protected View getItemView(int position) {
        PaymentMethodWrapper item = getItem(position);

        // Selection items come first; the add view is returned only for the add position when
        // adding is enabled, and any other position yields null.
        if (item != null && isSelectionItem(item))
            return getSelectionItem(item);
        else if (isAddEnabled() && position == getAddItemPos()) {
            return getAddItem();
        }
        return null;
    }

    @Override
    protected View getAddItem() {
        log();
        View view = View.inflate(getContext(), R.layout.add_new_list_item, null);
        ((TextView) view.findViewById(R.id.add_new_item_text)).setText(getContext().getString(R.string.credit_card));
        return view;
    }

    @Override
    protected View getSelectionItem(PaymentMethodWrapper item) {
        View view;
        // A wrapper holds either a PaymentMethod, drawn by PaymentMethodItem, or a static
        // PaymentItem drawn field by field.
        if (item.isNormalPaymentMethod()) {
            view = getNormalPaymentItem(item.getPaymentMethod());
        } else {
            view = getStaticPaymentItem(item.getStaticPaymentMethod());
        }
        return view;
    }

    private int getAddItemPos() {
        // The add row is taken to be the last base position, and the built-in positions are
        // counted on from it.
        return super.getCount() - 1;
    }

    /**
     * With super.getCount() of 3: add at 2, paypalOneTimeItem at 3 if its flag is on, and
     * idealItem at 4 if both flags are on or at 3 if only useIdeal is on.
     */
    private int getPaypalOneTimePos() {
        return getAddItemPos() + (usePayPalOneTime ? 1 : 0);
    }

    private int getIdealPos() {
        return getPaypalOneTimePos() + (useIdeal ? 1 : 0);
    }

    private View getNormalPaymentItem(PaymentMethod method) {
        View paymentMethod = View.inflate(getContext(), R.layout.payment_method_selection_item, null);
        PaymentMethodItem item = (PaymentMethodItem) paymentMethod.findViewById(R.id.payment_method);
        item.setPaymentMethod(method);
        // Only a DragSwipeView root gets the right swipe action, and it is turned on only when the
        // base adapter reports deletion enabled.
        if (paymentMethod instanceof DragSwipeView) {
            ((DragSwipeView) paymentMethod).setRightActionUsed(isDeletionEnabled());
        }
        return paymentMethod;
    }

    @NonNull
    private DragSwipeView getStaticPaymentItem(PaymentItem paymentMethodItem) {
        DragSwipeView paymentMethod = (DragSwipeView) View.inflate(getContext(), R.layout.payment_method_selection_item, null);
        // Neither swipe action is offered for built-in entries.
        paymentMethod.setRightActionUsed(false);
        paymentMethod.setLeftActionUsed(false);
        ImageView debitImage = (ImageView) paymentMethod.findViewById(R.id.icon);
        TextView paymentMethodType = (TextView) paymentMethod.findViewById(R.id.payment_method_type);
        TextView paymentStatusDescription = (TextView) paymentMethod.findViewById(R.id.payment_method_description);
        TextView paymentMethodStatus = (TextView) paymentMethod.findViewById(R.id.payment_method_status);
        // The status line is hidden; only the icon, the name and an optional description are
        // shown.
        paymentMethodStatus.setVisibility(View.GONE);
        debitImage.setImageResource(paymentMethodItem.getImage());
        paymentMethodType.setText(paymentMethodItem.getName());

        // The description shows only when it is non-null and non-empty; otherwise GONE removes it.
        if (paymentMethodItem.getDescription() != null && !paymentMethodItem.getDescription().isEmpty()) {
            paymentStatusDescription.setVisibility(View.VISIBLE);
            paymentStatusDescription.setText(paymentMethodItem.getDescription());
        } else {
            paymentStatusDescription.setVisibility(View.GONE);
        }
        return paymentMethod;
    }

    private void setupStaticItems() {
        // The paypalOneTimeItem wrapper is created once and kept, even if the flag is later turned
        // off.
        if (usePayPalOneTime && paypalOneTimeItem == null) {
            paypalOneTimeItem = new PaymentMethodWrapper(new PayPalOneTimeItem());
        }
        // The idealItem wrapper is replaced with a new one every time this runs while useIdeal is
        // true.
        if (useIdeal) {
            idealItem = new PaymentMethodWrapper(new IdealItem());
        }
    }
}
