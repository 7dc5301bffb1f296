/*
 * Lists BigDecimal credit amounts as selectable rows, each showing the amount formatted with the
 * adapter's currency and a radio button that is checked only on the base adapter's selected
 * position. The add row is switched off in the constructor and getAddItem returns null, so only
 * amount rows are built.
 */
package com.belbetia.belbetia_app.ui.payment.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.TextView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.adapters.BaseSelectionAdapter;
import com.belbetia.belbetia_app.ui.common.interfaces.OnItemActionListener;
import com.belbetia.belbetia_app.utils.PriceFormatter;

import java.math.BigDecimal;
import java.util.List;

/**
 * Adapter for selectable credit amounts, without an add item.
 */
public class CreditsListAdapter extends BaseSelectionAdapter<BigDecimal> {

    /**
     * Currency passed to PriceFormatter for every amount row; it is set once in the constructor.
     */
    private String currency;

    public CreditsListAdapter(Context context, List<BigDecimal> items, OnItemActionListener<BigDecimal> listener, String currency) {
        super(context, R.layout.credits_item, items, listener);
        this.currency = currency;
        setAddEnabled(false);
    }

    @Override
    protected View setupView(int position, View convertView) {
        View view = super.setupView(position, convertView);
        // The check state is set on every bind, to true or false, so each row's radio button
        // follows getSelectedPosition.
        log("selected: %s => %s", position, position == getSelectedPosition());
        ((AppCompatRadioButton)view.findViewById(R.id.radioButton)).setChecked(position == getSelectedPosition());
        return view;
    }

    @Override
    protected View getSelectionItem(BigDecimal item) {
        log(item);
        View view = View.inflate(getContext(), R.layout.credits_item, null);
        ((TextView)view.findViewById(R.id.textView_credits)).setText(PriceFormatter.print(item.doubleValue(), currency, true));
        return view;
    }

    @Override
    protected View getAddItem() {
        return null;
    }
}
