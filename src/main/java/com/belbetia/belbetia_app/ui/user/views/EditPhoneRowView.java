/*
 * A row view that shows the selected phone number, or an edit-action label when none is selected,
 * inside an inner EditRowView. A tap on the inner row is forwarded as a click on this whole view,
 * so a click listener set on this view handles it. The displayed text changes only through
 * setSelected, which stores the selection and refreshes the row.
 */
package com.belbetia.belbetia_app.ui.user.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import butterknife.BindView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.ui.common.views.BaseEditEntryView;
import com.belbetia.belbetia_app.ui.common.views.EditRowView;

import java.util.List;

public class EditPhoneRowView extends BaseEditEntryView<Phone> implements EditRowView.OnRowClickListener
{
    private static final String TRACKING_FAILURE_ACTION_PHONE = "noPhoneNo";
    @BindView(R.id.add_phone_row) public EditRowView addPhoneRow;
    private Phone selected;
    private List<Phone> phones;


    public EditPhoneRowView(@NonNull final Context context) {
        super(context);
    }

    public EditPhoneRowView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public EditPhoneRowView(@NonNull final Context context, @Nullable final AttributeSet attrs, @AttrRes final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EditPhoneRowView(@NonNull final Context context, @Nullable final AttributeSet attrs, @AttrRes final int defStyleAttr, @StyleRes final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    @Override
    public void clicked(EditRowView view) {
        // callOnClick runs this view's own OnClickListener, so outer code treats a tap on the row
        // as a tap on this view.
        this.callOnClick();
    }


    @Override
    public boolean hasSelected() {
        return selected != null;
    }


    @Override
    public Phone getSelected() {
        return selected;
    }


    @Override
    public void setClickable(boolean value) {
        // Clickability goes to the inner row, the view that actually receives taps, not to this
        // view.
        log("clickable: %s", value);
        addPhoneRow.setClickable(value);
    }


    /**
     * Same test as hasSelected: a phone counts as present whenever a selection is set.
     */
    public boolean hasPhone() {
        return selected != null;
    }


    /**
     * Shows the value in the accent colour when clickable and in black otherwise; returns this.
     */
    public EditPhoneRowView showRowAsClickable(boolean value) {
        if(value) {
            this.addPhoneRow.setValueColor(ContextCompat.getColor(this.getContext(), R.color.primary_accent));
        }else{
            this.addPhoneRow.setValueColor(ContextCompat.getColor(this.getContext(), R.color.black));
        }

        return this;
    }


    /**
     * A null selection yields the edit_action label; otherwise the selected phone's number is
     * shown.
     */
    private String getPhoneNumberText() {
        if(!hasPhone()) {
            return this.getContext().getString(R.string.edit_action);
        }

        return this.selected.getPhoneNumber();
    }


    /**
     * Passing null clears the selection and makes the row show the edit label.
     */
    @Override
    public void setSelected(Phone selection) {
        this.selected = selection;

        this.addPhoneRow.setValue(this.getPhoneNumberText());
    }


    @Override
    public void updateSelection(List<Phone> phoneList) {
        this.phones = phoneList;
    }


    @Override
    protected void init(@NonNull Context context, @Nullable final AttributeSet attrs) {
        // Registering this view as the row's listener is what makes clicked() run on a tap.
        addPhoneRow.addRowClickListener(this);
    }


    @Override
    public int getLayout() {
        return R.layout.edit_phones_view;
    }
}
