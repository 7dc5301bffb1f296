/*
 * Dialog for choosing a gender from a radio group and storing it in a SetGenderStep. The value
 * passes only through onSaveFlowStep, which reads the checked button's tag; onSave hands the base
 * class null.
 */
package com.belbetia.belbetia_app.ui.flow.register.account;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog;
import com.belbetia.belbetia_service.flow.flows.register.account.steps.SetGenderStep;

public class SetGenderDialog extends BaseAddDialog<SetGenderStep> {

    @BindView(R.id.gender)
    public RadioGroup gender;

    public SetGenderDialog(@NonNull Context context) {
        super(context);
    }

    public SetGenderDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SetGenderDialog(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SetGenderDialog(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public SetGenderDialog show() {
        super.show();
        return this;
    }

    @Override
    public SetGenderDialog hide() {
        super.hide();
        return this;
    }

    @Override
    public void onForwardActionClicked(View view) {
        super.onForwardActionClicked(view);
    }

    @Override
    public void onSaveFlowStep(SetGenderStep flowStep) {
        log();
        flowStep.setGender(getSelectedGender());
    }

    @Override
    protected void onSave(InternalSave internalSave) {
        log();
        // Nothing is passed here; the gender reaches the step through onSaveFlowStep.
        internalSave.onSave(null);
    }

    /**
     * Returns the checked button's tag in lower case; for example, a tag of "Female" gives
     * "female". With nothing checked, getCheckedRadioButtonId() returns -1, findViewById finds no
     * view, and null is returned.
     */
    private String getSelectedGender() {
        String gendr = null;

        RadioButton radioButton = (RadioButton) gender.findViewById(gender.getCheckedRadioButtonId());
        if(radioButton != null) {
            // Each radio button in the group must carry a tag for toString() to have a value to
            // read.
            gendr = radioButton.getTag().toString().toLowerCase();
        }

        return gendr;
    }

    @Override
    public int getLayout() {
        return R.layout.set_gender_dialog;
    }

    /**
     * false selects the base class's popup presentation.
     */
    @Override
    public boolean useDialogInsteadOfPopup() {
        return false;
    }
}
