/*
 * Shows one phone, or an empty-state message when none is set, as a row in the BaseEditEntryView
 * framework, and keeps the chosen Phone so callers can read it through hasSelected and
 * getSelected. setSelected both stores the value and refreshes the phoneNumber text, so the stored
 * field and the shown text stay in step. showArrow toggles the trailing arrow and returns this for
 * chaining.
 */
package com.belbetia.belbetia_app.ui.user.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.ui.common.views.BaseEditEntryView;

import java.util.List;

public class PhoneItem extends BaseEditEntryView<Phone> {

    @BindView(R.id.phone_number)
    public TextView phoneNumber;

    @BindView(R.id.item_arrow)
    public ImageView arrow;

    /**
     * Currently chosen phone; null means nothing is chosen, and hasSelected then reports false.
     */
    private Phone phone;

    public PhoneItem(@NonNull Context context) {
        super(context);
    }

    public PhoneItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PhoneItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        log();
    }

    @Override
    public boolean hasSelected() {
        return phone != null;
    }

    @Override
    public Phone getSelected() {
        return phone;
    }

    @Override
    public void setSelected(Phone selected) {
        this.phone = selected;
        // A null phone falls back to the select_default_phone_empty_state string, so a cleared row
        // never shows blank text. phoneNumber must already be bound when this runs.
        phoneNumber.setText(phone != null ? phone.getPhoneNumber() : getResources().getString(R.string.select_default_phone_empty_state));
    }

    public PhoneItem showArrow(boolean state){
        // GONE rather than INVISIBLE, so a hidden arrow also gives up its space in the row.
        arrow.setVisibility( state ? VISIBLE : GONE );
        return PhoneItem.this;
    }

    /**
     * Left empty: this row shows only the value passed to setSelected, not a list.
     */
    @Override
    public void updateSelection(List<Phone> items) {

    }

    @Override
    public int getLayout() {
        return R.layout.phone_item;
    }
}
