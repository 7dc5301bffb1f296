/*
 * Dialog that lets the user pick a country from a string-array resource and copies the choice into
 * a CountrySelectionStep. show() fills the spinner and restores the step's earlier country.
 * Validation requires a non-empty selection. On save, both onSave and onSaveFlowStep read the
 * spinner's current text.
 */
package com.belbetia.belbetia_app.ui.flow.register.account;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;

import butterknife.BindView;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog;
import com.belbetia.belbetia_app.ui.common.views.MaterialSpinner;
import com.belbetia.belbetia_service.flow.flows.register.account.steps.CountrySelectionStep;
import com.belbetia.belbetia_service.notification.NotificationService;

import java.util.Arrays;
import java.util.List;

public class AddCountryDialog extends BaseAddDialog<CountrySelectionStep> {

    /**
     * Rebuilt on each show() from R.array.registration_countries; the list is a fixed-size view
     * over the resource array.
     */
    private ArrayAdapter<String> arrayAdapter;
    private List<String> countries;

    /**
     * Validation fails when the spinner text is empty and reports the choose_country_text string.
     */
    @NotEmpty(messageResId = R.string.choose_country_text)
    @BindView(R.id.input_country)
    public MaterialSpinner input;

    public AddCountryDialog(@NonNull Context context) {
        super(context);
    }

    public AddCountryDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AddCountryDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AddCountryDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public AddCountryDialog show() {
        // prepare() runs before the input is touched, and the spinner stays disabled until its
        // adapter is attached below.
        prepare();
        input.setEnabled(false);
        super.show();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The adapter uses the inflater's context for its row views.
        Context dialogContext = inflater.getContext();

        input.setOnEditorActionListener(this);

        // The list and adapter are replaced on every call, so repeated show() calls do not pile up
        // entries.
        countries = Arrays.asList(getResources().getStringArray(R.array.registration_countries));

        arrayAdapter = new ArrayAdapter<>(dialogContext, android.R.layout.simple_dropdown_item_1line, countries);
        log(countries);
        input.setAdapter(arrayAdapter);
        input.setEnabled(true);
        arrayAdapter.notifyDataSetChanged();

        // A country already stored in the step is restored; a null country leaves whatever text
        // the spinner already holds.
        if(hasAttachedFlowStep()) {
            String country = getAttachedFlowStep().getCountry();

            if(country != null)
                input.setText(country);
        }
        return this;
    }

    @Override
    public AddCountryDialog hide() {
        super.hide();
        return this;
    }

    @Override
    public void onForwardActionClicked(View view) {
        super.onForwardActionClicked(view);
    }

    /**
     * Passes the spinner's current text to the base class's save callback.
     */
    @Override
    protected void onSave(InternalSave internalSave) {
        log();
        internalSave.onSave(input.getText().toString());
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        super.onValidationFailed(errors);

        // Errors on the spinner are shown inline; any other failing view clears the spinner error
        // and is reported as a toast instead.
        for(ValidationError err: errors) {
            View view = err.getView();
            String errStr = err.getCollatedErrorMessage(getContext());
            log(errStr);

            if(view.equals(input)) {
                input.setError(errStr);
            } else {
                input.setError(null);
                NotificationService.showToast(errStr);
            }
        }
    }

    @Override
    public void onSaveFlowStep(CountrySelectionStep step) {
        log();
        // Copies the text as shown, with no check that it matches an entry of the country list.
        step.setCountry(input.getText().toString());
    }

    @Override
    public int getLayout() {
        return R.layout.select_country_dialog;
    }

    /**
     * true selects the base class's dialog presentation rather than its popup.
     */
    @Override
    public boolean useDialogInsteadOfPopup() {
        return true;
    }
}
