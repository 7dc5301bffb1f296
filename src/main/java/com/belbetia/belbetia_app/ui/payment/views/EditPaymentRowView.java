/*
 * Shows the chosen payment method in a single row, as a name with a description beneath it, or the
 * edit action text when nothing usable is selected. Taps on the row are forwarded as clicks on
 * this view. The selection is a PaymentMethodWrapper holding either a normal or a static payment
 * method, and both helper methods branch on that kind. setSelected refreshes both row texts, while
 * updateSelection only stores the options.
 */
package com.belbetia.belbetia_app.ui.payment.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;

import butterknife.BindView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.payment.PaymentMethodWrapper;
import com.belbetia.belbetia_app.ui.common.views.BaseEditEntryView;
import com.belbetia.belbetia_app.ui.common.views.EditRowView;

import java.util.List;

public class EditPaymentRowView extends BaseEditEntryView<PaymentMethodWrapper> implements
        EditRowView.OnRowClickListener {

    @BindView(R.id.payment_method_row)
    public EditRowView row;

    private List<PaymentMethodWrapper> methods;
    private PaymentMethodWrapper selected;

    public EditPaymentRowView(@NonNull Context context) {
        super(context);
    }

    public EditPaymentRowView(@NonNull Context context,
                             @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EditPaymentRowView(@NonNull Context context,
                             @Nullable AttributeSet attrs,
                             @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EditPaymentRowView(@NonNull Context context,
                             @Nullable AttributeSet attrs,
                             @AttrRes int defStyleAttr,
                             @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void clicked(EditRowView row) {
        // Forwards a tap on the inner row to this view's own click listener.
        callOnClick();
    }

    @Override
    public int getLayout() {
        return R.layout.payment_method_bar_view;
    }

    @Override
    public boolean hasSelected() {
        // A wrapper that holds no method counts as no selection, so the row shows the placeholder
        // for it even though getSelected still returns the wrapper.
        return this.selected != null && this.selected.hasAnyMethod();
    }

    @Override
    public PaymentMethodWrapper getSelected() {
        return this.selected;
    }

    @Override
    public void setSelected(PaymentMethodWrapper selected) {
        this.selected = selected;
        // Value and sub value are both recomputed from the new selection; null resets them to the
        // edit action label with no sub value.
        this.row.setValue(getSelectedText());
        this.row.setSubValue(getSelectedSubText());
    }

    @Override
    public void updateSelection(List<PaymentMethodWrapper> options) {
        // Only stores the options; the row text changes only through setSelected.
        this.methods = options;
    }

    @Override
    public void setClickable(boolean clickable) {
        log("clickable: %s", clickable);
        // Clickability goes to the inner row, which receives the taps.
        this.row.setClickable(clickable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void init(@NonNull Context context,
                        @Nullable AttributeSet attrs) {
        // row must be bound before init runs, since it is used directly.
        this.row.addRowClickListener(this);
    }

    private String getSelectedText() {

        if (!hasSelected()) {
            return getContext().getString(R.string.edit_action);
        }
        // Normal methods take their name from the PaymentItem view of the method, and static ones
        // from the static method; a wrapper of neither kind yields an empty string.
        if (this.selected.isNormalPaymentMethod()) {
            return this.selected.getPaymentMethod().getAsItem().getName();
        } else if (this.selected.isStaticPaymentMethod()) {
            return this.selected.getStaticPaymentMethod().getName();
        }

        return "";
    }

    private String getSelectedSubText() {

        // Sub value is null when nothing is selected, unlike the empty string returned for a
        // wrapper of neither kind.
        if (!hasSelected()) {
            return null;
        }
        if (this.selected.isNormalPaymentMethod()) {
            return this.selected.getPaymentMethod().getAsItem().getDescription();
        } else if (this.selected.isStaticPaymentMethod()) {
            return this.selected.getStaticPaymentMethod().getDescription();
        }

        return "";
    }
}
