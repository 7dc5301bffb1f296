package com.belbetia.belbetia_app.ui.flow.register.account;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog;
import com.belbetia.belbetia_service.flow.flows.register.account.steps.SetPasswordStep;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

/**
 * Display simple popup to user
 */
public class SetPasswordDialog extends BaseAddDialog<SetPasswordStep> {

    /**
     * Bind to a password edit text and validate it
     */
    @Password(min = 6)
    @NotEmpty
    @BindView(R.id.input_password)
    public TextInputEditText inputPassword;

    /**
     * Cover the password text field
     */
    @BindView(R.id.input_password_layout)
    public TextInputLayout inputPasswordLayout;


    /**
     * Bind to a confirm edit text and validate it
     */
    @ConfirmPassword
    @NotEmpty
    @BindView(R.id.input_confirm)
    public MaterialEditText inputConfirm;



    /**
     * All four constructors only pass through to BaseAddDialog, so the dialog can be built from a
     * context alone or with attributes and styles.
     */
    public SetPasswordDialog(@NonNull Context context) {
        super(context);
    }

    public SetPasswordDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SetPasswordDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SetPasswordDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Show the dialog and fill the fields from the attached flow step
     */
    @Override
    public SetPasswordDialog show() {
        // The base show runs first. The password fields are used just below, so they must already
        // be bound when it returns.
        super.show();

            // Bind the password fields
            inputPassword.setOnEditorActionListener(this);
            // Both fields route the keyboard action key to this dialog's editor action handling.
            inputConfirm.setOnEditorActionListener(this);

            // Add flow step data to the UI
            if (hasAttachedFlowStep()) {

                SetPasswordStep step = getAttachedFlowStep();

                // Only the password is refilled from the step, with null becoming an empty string.
                // The confirm field is not set here.
                inputPassword.setText(step.getPassword() != null ? step.getPassword() : "");
            }

        return this;
    }

    /**
     * Add behaviours here before dialog hides
     */
    @Override
    public SetPasswordDialog hide() {
        super.hide();

        // Returns itself so hide can be chained, the same as show.
        return this;
    }


    /**
     * --------------------------------------------------
     *
     * Events
     */
    @Override
    public void onForwardActionClicked(View view) {
        super.onForwardActionClicked(view);
    }

    /**
     * Failed validation
     * @param errors
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        super.onValidationFailed(errors);

        // Reset
        inputPasswordLayout.setErrorEnabled(false);
            // Password errors are shown on the wrapping TextInputLayout and confirm errors on the
            // field itself, so the reset turns off the layout error as well as clearing both
            // fields.
            inputPassword.setError(null);
            inputConfirm.setError(null);

        // Loop
        for (ValidationError error : errors) {

            // Message to show
            String message = error.getCollatedErrorMessage(getContext());
            // Errors from any view other than these two fields are ignored. A password error goes
            // to the layout, which has error display turned back on before the message is set.
            View view = error.getView();

            // Show the message accordingly
            if (view.equals(inputPassword)) {
                inputPasswordLayout.setErrorEnabled(true);
                inputPasswordLayout.setError(message);
            } else if (view.equals(inputConfirm)) {
                inputConfirm.setError(message);
            }
        }
    }


    /**
     * --------------------------------------------------
     *
     * Data
     */

    /**
     * Apply local save and call the outrigger save
     * @param save
     */
    @Override
    protected void onSave(InternalSave save) {
        log();

        // Save progress to the shared object and start the api request
        save.onSave(null);
    }


    /**
     * Save progress
     * @param step
     */
    @Override
    public void onSaveFlowStep(SetPasswordStep step) {
        // The password and its confirmation are both stored as typed, with no trimming.
        log();

        // Save local data
        step.setPassword(inputPassword.getText().toString())
            .setConfirmation(inputConfirm.getText().toString());
    }



    /**
     * --------------------------------------------------
     *
     * UI
     */

    /**
     * Use a custom view
     * @return
     */
    @Override
    public int getLayout() {
        return R.layout.set_password_dialog;
    }


    /**
     * Show as a popup rather than a dialog
     * @return
     */
    @Override
    public boolean useDialogInsteadOfPopup() {
        return false;
    }

}
