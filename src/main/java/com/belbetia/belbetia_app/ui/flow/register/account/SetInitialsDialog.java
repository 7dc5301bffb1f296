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
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog;
import com.belbetia.belbetia_service.flow.flows.register.account.steps.SetInitialsStep;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

/**
 * Display simple popup to user to enter their name
 */
public class SetInitialsDialog extends BaseAddDialog<SetInitialsStep> {

    /**
     * Country list
     */
    private List<String> countries;    // Content

    /**
     * Bind to a first name edit text and validate it
     */
    @NotEmpty
    @BindView(R.id.input_first_name)
    public MaterialEditText inputFirstName;

    /**
     * Bind to a last name edit text and validate it
     */
    @NotEmpty
    @BindView(R.id.input_last_name)
    public MaterialEditText inputLastName;


    /**
     * All four constructors only pass through to BaseAddDialog, so the dialog can be built from a
     * context alone or with attributes and styles.
     */
    public SetInitialsDialog(@NonNull Context context) {
        super(context);
    }

    public SetInitialsDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SetInitialsDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SetInitialsDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Show the dialog and fill the fields from the attached flow step
     */
    @Override
    public SetInitialsDialog show() {
        // The base show runs first. The name fields are used just below, so they must already be
        // bound when it returns.
        super.show();

            // Bind the name fields
            inputFirstName.setOnEditorActionListener(this);
            // Both fields route the keyboard action key to this dialog, so either field can
            // trigger the dialog's editor action handling.
            inputLastName.setOnEditorActionListener(this);

            // Add flow step data to the UI
            if (hasAttachedFlowStep()) {

                SetInitialsStep step = getAttachedFlowStep();

                // A null name on the step becomes an empty string, so reopening with no saved data
                // also clears text left from a previous show.
                inputFirstName.setText(step.getFirstName() != null ? step.getFirstName() : "");
                inputLastName.setText(step.getLastName() != null ? step.getLastName() : "");
            }

        // Returns itself so show can be chained with other dialog calls.
        return this;
    }

    /**
     * Add behaviours here before dialog hides
     */
    @Override
    public SetInitialsDialog hide() {
        // Returns itself so hide can be chained, the same as show.
        super.hide();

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
        inputFirstName.setError(null);
        // Both errors are cleared before the loop, so a field that now passes loses its old
        // message and only current failures are shown.
        inputLastName.setError(null);

        // Loop
        for (ValidationError error : errors) {

            // The cast below requires every validated view to be a MaterialEditText. Only the two
            // name fields carry validation annotations, so this holds while no other kind of field
            // is annotated.
            View view = error.getView();                                       // Source of error
            String message = error.getCollatedErrorMessage(getContext());

            // Show the error on the field
            ((MaterialEditText) view).setError(message);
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
    public void onSaveFlowStep(SetInitialsStep step) {
        // Names are copied exactly as typed, with no trimming, and replace whatever the step held.
        log();

        // Save local data
        step.setFirstName(inputFirstName.getText().toString())
            .setLastName(inputLastName.getText().toString());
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
        return R.layout.set_initials_dialog;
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
