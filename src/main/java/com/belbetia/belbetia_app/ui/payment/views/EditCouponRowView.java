/*
 * Shows a single editable row whose value is the selected Phone's number, or the edit action text
 * when none is selected, and turns taps on the row into clicks on this view. init() registers the
 * view as the row's click listener. setSelected updates the stored phone and the row text
 * together, while updateSelection only stores the option list.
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
import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.ui.common.views.BaseEditEntryView;
import com.belbetia.belbetia_app.ui.common.views.EditRowView;

import java.util.List;

public class EditCouponRowView extends BaseEditEntryView<Phone> implements EditRowView.OnRowClickListener {

    private static final String TRACKING_FAILURE_ACTION_PHONE = "noPhoneNo";

    @BindView(R.id.add_phone_row)
    public EditRowView addPhoneRow;

    private List<Phone> phones;
    private Phone selected;

    public EditCouponRowView(@NonNull Context context) {
        super(context);
    }

    public EditCouponRowView(@NonNull Context context,
                             @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EditCouponRowView(@NonNull Context context,
                             @Nullable AttributeSet attrs,
                             @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EditCouponRowView(@NonNull Context context,
                             @Nullable AttributeSet attrs,
                             @AttrRes int defStyleAttr,
                             @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void clicked(EditRowView row) {
        // Forwards a tap on the inner row to this view's own click listener, so callers attach
        // their listener to this view rather than to the row.
        callOnClick();
    }

    @Override
    public int getLayout() {
        return R.layout.edit_phones_view;
    }

    @Override
    public boolean hasSelected() {
        return this.selected != null;
    }

    @Override
    public Phone getSelected() {
        return this.selected;
    }

    @Override
    public void setClickable(boolean clickable) {
        // Clickability is applied to the inner row, which receives the taps; this view's own
        // clickable flag is not changed.
        log("clickable: %s", clickable);
        this.addPhoneRow.setClickable(clickable);
    }

    public boolean hasPhone() {
        return this.selected != null;
    }

    /**
     * Falls back to the edit action string when no phone is selected.
     */
    private String getPhoneNumberText() {
        if (!hasPhone()) {
            return getContext().getString(R.string.edit_action);
        }
        return this.selected.getPhoneNumber();
    }

    @Override
    public void setSelected(Phone selected) {
        this.selected = selected;
        // The text is refreshed here, so setSelected(null) resets the row to the edit action
        // label.
        this.addPhoneRow.setValue(getPhoneNumberText());
    }

    @Override
    public void updateSelection(List<Phone> options) {
        this.phones = options;
    }

    @Override
    protected void init(@NonNull Context context,
                        @Nullable AttributeSet attrs) {
        // addPhoneRow must already be bound when init runs, otherwise this throws
        // NullPointerException.
        this.addPhoneRow.addRowClickListener(this);
    }
}
