/*
 * Dialog that edits the email address of a SetEmailStep. show() preloads the step's address, and
 * validation requires a non-empty, well-formed address. Saving copies the field text into the step
 * and into the base save callback.
 */
package com.belbetia.belbetia_app.ui.flow.register.account;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog;
import com.belbetia.belbetia_service.flow.flows.register.account.steps.SetEmailStep;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

public class SetEmailDialog extends BaseAddDialog<SetEmailStep> {

    /**
     * Both checks run on this field; when both fail, getCollatedErrorMessage combines their
     * messages.
     */
    @Email
    @NotEmpty
    @BindView(R.id.input_email)
    public MaterialEditText inputEmail;

    public SetEmailDialog(@NonNull Context context) {
        super(context);
    }

    public SetEmailDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SetEmailDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SetEmailDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public SetEmailDialog show() {
        super.show();

        // Keyboard editor actions from the field are delivered to this dialog.
        inputEmail.setOnEditorActionListener(this);

        if(hasAttachedFlowStep()) {
            String emailAddress = getAttachedFlowStep().getEmail();

            // A null address becomes an empty string, so text left from an earlier show is
            // cleared.
            if(emailAddress == null)
                emailAddress = "";

            inputEmail.setText(emailAddress);
        }

        return this;
    }

    @Override
    public SetEmailDialog hide() {
        super.hide();
        return this;
    }

    @Override
    public void onForwardActionClicked(View view) {
        super.onForwardActionClicked(view);
    }

    @Override
    protected void onSave(InternalSave internalSave) {
        log();
        internalSave.onSave(inputEmail.getText().toString());
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        super.onValidationFailed(errors);

        // Clears the previous error first, so a field that now passes does not keep a stale
        // message.
        inputEmail.setError(null);

        for(ValidationError err: errors) {
            View view = err.getView();
            String errStr = err.getCollatedErrorMessage(getContext());

            // Every failing view is treated as a MaterialEditText; inputEmail is the only
            // annotated field here.
            MaterialEditText input = (MaterialEditText) view;

            input.setError(errStr);
        }
    }

    @Override
    public void onSaveFlowStep(SetEmailStep flowStep) {
        log();
        // Stores the field text as typed, without trimming.
        flowStep.setEmail(inputEmail.getText().toString());
    }

    @Override
    public int getLayout() {
        return R.layout.set_email_dialog;
    }

    /**
     * false selects the base class's popup presentation.
     */
    @Override
    public boolean useDialogInsteadOfPopup() {
        return false;
    }
}
