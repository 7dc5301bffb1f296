/*
 * Renders a mixed list of SelectionPaymentItem rows and picks a layout from each item's runtime
 * type: PaymentItem rows become swipeable payment-method views, PaymentItemDivider rows a divider
 * and PaymentItemTitle rows a subtitle. Only payment rows take clicks; a click stores its
 * position, refreshes the list and passes the item to the OnSelectListener. getDropDownView builds
 * titles and payment rows the same way and sends every other type through getView. Views are
 * inflated fresh on each call and convertView is not reused.
 */
package com.belbetia.belbetia_app.ui.payment.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.interfaces.SelectionPaymentItem;
import com.belbetia.belbetia_app.interfaces.ThirdPartyPaymentItem;
import com.belbetia.belbetia_app.model.payment.items.PaymentItem;
import com.belbetia.belbetia_app.model.payment.items.PaymentItemDivider;
import com.belbetia.belbetia_app.model.payment.items.PaymentItemTitle;
import com.belbetia.belbetia_app.ui.common.views.DragSwipeView;
import com.belbetia.belbetia_app.utils.TextHelper;

import java.util.List;

public class PaymentItemAdapter extends ArrayAdapter<SelectionPaymentItem> {

    /**
     * Last position chosen by a click or by setSelected; it starts at the first row.
     */
    private int selectedPosition = 0;
    /**
     * Size of the list when the adapter was built; nothing in this class updates it, and
     * setSelected checks against this value.
     */
    private int itemCount = 0;
    private OnSelectListener selectListener;
    protected Context context;
    /**
     * When true, payment rows get a right swipe action whose click only logs.
     */
    private boolean enableDeletion;

    public PaymentItemAdapter(Context context, List<SelectionPaymentItem> objects, OnSelectListener selectListener) {
        super(context, R.layout.payment_method_selection_item, objects);
        itemCount = objects.size();
        this.context = context;
        this.selectListener = selectListener;
    }

    public void setSelected(int selectedPosition) {
        // Positions greater than itemCount are ignored, but the list is refreshed either way.
        if (selectedPosition <= itemCount) {
            this.selectedPosition = selectedPosition;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        SelectionPaymentItem item = getItem(position);

        // Stays null when the item matches none of the three types, and that null is what getView
        // returns.
        View view = null;
        boolean selectable = false;

        // Only payment items can be selected.
        if (isPaymentItem(item)) {
            selectable = true;
            view = showPaymentMethod(item);
        } else if (isDivider(item)) {
            view = showDivider();
        } else if (isTitle(item)) {
            view = showTitle(item);
        }

        // Only payment rows get a click listener, so dividers and titles cannot change the
        // selection.
        if (view != null && selectable) {
            if (view != null) {
                view.setOnClickListener(v -> {
                    // position is captured per row, so tapping row 3 sets selectedPosition to 3
                    // and reports getItem(3).
                    selectedPosition = position;
                    notifyDataSetChanged();
                    // The cast to PaymentItem holds because listeners are attached only to rows
                    // that passed isPaymentItem.
                    if (selectListener != null)
                        selectListener.onSelected((PaymentItem) getItem(selectedPosition));
                });
            }
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        SelectionPaymentItem item = getItem(position);

        View view;

        // Titles and payment items are built directly. Any other type falls back to getView for
        // this position.
        if (isTitle(item)) {
            view = showTitle(item);
        } else if (isPaymentItem(item))
            view = showPaymentMethod(item);
        else {
            // Dividers and unknown types are built by getView here, which gives a divider view or
            // null.
            view = showFirstPayment(position, convertView, parent);
        }
        return view;
    }

    private View showFirstPayment(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    private View showFirstPayment(View convertView, ViewGroup parent) {
        return showFirstPayment(1, convertView, parent);
    }

    private boolean isDivider(SelectionPaymentItem selectionPaymentItem) {
        return selectionPaymentItem instanceof PaymentItemDivider;
    }

    private boolean isTitle(SelectionPaymentItem selectionPaymentItem) {
        return selectionPaymentItem instanceof PaymentItemTitle;
    }

    private boolean isOtherPaymentItem(SelectionPaymentItem selectionPaymentItem) {
        return selectionPaymentItem instanceof ThirdPartyPaymentItem;
    }

    private boolean isPaymentItem(SelectionPaymentItem selectionPaymentItem) {
        return selectionPaymentItem instanceof PaymentItem;
    }

    private View showDivider() {
        // Inflated without a parent, so layout params from the layout's root are not applied
        // during inflation.
        return View.inflate(context, R.layout.divider_item, null);
    }

    private View showTitle(SelectionPaymentItem selectionPaymentItem) {
        View layout = View.inflate(context, R.layout.subtitle_item, null);
        TextView textView = (TextView) layout.findViewById(R.id.spinner);
        textView.setText(((PaymentItemTitle) selectionPaymentItem).getTitle());
        textView.setTypeface(TextHelper.getRegularFont());
        // A clickable root consumes its own taps, so a title row does not reach the list's item
        // click handling.
        layout.setClickable(true);
        return layout;
    }

    private View showPaymentMethod(SelectionPaymentItem selectionPaymentItem) {
        // The payment_method_selection_item root must be a DragSwipeView or this cast throws
        // ClassCastException.
        DragSwipeView paymentMethod = (DragSwipeView) View.inflate(context, R.layout.payment_method_selection_item, null);
        if (enableDeletion) {
            paymentMethod.setOnRightActionClickListener(v -> Log.d("Deletion clicked"));
            paymentMethod.setRightActionUsed(true);
        } else
            paymentMethod.setRightActionUsed(false);
        ImageView debitImage = (ImageView) paymentMethod.findViewById(R.id.icon);
        TextView paymentMethodType = (TextView) paymentMethod.findViewById(R.id.payment_method_type);
        paymentMethodType.setTypeface(TextHelper.getRegularFont());
        TextView paymentStatusDescription = (TextView) paymentMethod.findViewById(R.id.payment_method_description);
        paymentStatusDescription.setTypeface(TextHelper.getRegularFont());
        TextView paymentMethodStatus = (TextView) paymentMethod.findViewById(R.id.payment_method_status);
        paymentMethodStatus.setTypeface(TextHelper.getRegularFont());
        // The status line is always hidden for these rows.
        paymentMethodStatus.setVisibility(View.GONE);
        PaymentItem item = (PaymentItem) selectionPaymentItem;
        debitImage.setImageResource(item.getImage());
        paymentMethodType.setText(item.getName());

        // The description shows only when it is non-null and non-empty; otherwise GONE removes it
        // so it takes no space.
        if (item.getDescription() != null && !item.getDescription().isEmpty()) {
            paymentStatusDescription.setVisibility(View.VISIBLE);
            paymentStatusDescription.setText(item.getDescription());
        } else {
            paymentStatusDescription.setVisibility(View.GONE);
        }

        return paymentMethod;
    }

    /**
     * Maps status codes 0, 1 and 2 to green, red and orange color resources; any other code falls
     * back to green, e.g. 5 gives R.color.green.
     */
    private int getStateColor(int status) {
        switch (status) {
            case 0:
                return R.color.green;
            case 1:
                return R.color.accent_red;
            case 2:
                return R.color.orange;
        }
        return R.color.green;
    }

    /**
     * Same mapping for text: 0 verified, 1 not verified, 2 pending, and any other code verified.
     */
    private int getStateText(int status) {
        switch (status) {
            case 0:
                return R.string.onstreet_payment_method_status_verified;
            case 1:
                return R.string.onstreet_payment_method_status_not_verified;
            case 2:
                return R.string.onstreet_payment_method_status_pending;
        }
        return R.string.onstreet_payment_method_status_verified;
    }

    /**
     * Receives the PaymentItem of a clicked payment row after the selection is stored and the list
     * refreshed.
     */
    public interface OnSelectListener {
        void onSelected(PaymentItem item);
    }
}
