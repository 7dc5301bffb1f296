/*
 * A dialog that collects a vehicle's license plate and make and model, either passing them to a
 * save callback as a Vehicle or writing them into a SetVehicleStep. The plate is required in two
 * ways: a Saripaar @NotEmpty annotation on its input, and validate(), which marks the plate layout
 * and scrolls to it when the text is empty. The dialog listens on the event bus only between
 * show() and hide(). A VEHICLE event whose caller class equals this dialog's class ends the
 * progress dialog and then either shows an error on the plate layout or closes the dialog. The
 * setters and prefill methods return this for chaining.
 */
package com.belbetia.belbetia_app.ui.user.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.belbetia.belbetia_api.ApiErrorHelper;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.user.Vehicle;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog;
import com.belbetia.belbetia_app.utils.ProgressDialogUtil;
import com.belbetia.belbetia_service.event.UserEvent;
import com.belbetia.belbetia_service.flow.flows.register.finalize.steps.SetVehicleStep;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddVehicleDialog extends BaseAddDialog<SetVehicleStep>
{
    @NotEmpty @BindView(R.id.input_license_plate) public AppCompatEditText licensePlateInput;
    @BindView(R.id.input_license_plate_layout) public TextInputLayout licensePlateInputLayout;
    @BindView(R.id.input_mark_and_model) public EditText modelInput;
    @BindView(R.id.input_mark_and_model_layout) public TextInputLayout modelInputLayout;
    /**
     * Bound as optional, so it is null when the chosen layout has no subtitle; the subtitle
     * methods check for that.
     */
    @Nullable @BindView(R.id.add_vehicle_subtitle) public TextView subtitle;
    /**
     * Optional layout override; while null, getLayout uses add_vehicle_dialog.
     */
    private Integer layout;


    public AddVehicleDialog(@NonNull final Context context) {
        super(context);
    }

    public AddVehicleDialog(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public AddVehicleDialog(@NonNull final Context context, @Nullable final AttributeSet attrs, @AttrRes final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AddVehicleDialog(@NonNull final Context context, @Nullable final AttributeSet attrs, @AttrRes final int defStyleAttr, @StyleRes final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public int getLayout() {
        return layout != null ? layout : R.layout.add_vehicle_dialog;
    }


    public AddVehicleDialog setLayout(Integer value) {
        this.layout = value;

        return this;
    }


    @Override
    public AddVehicleDialog show() {
        super.show();

        // Guards against registering twice when show() is called again.
        if(!getEventBus().isRegistered(this)) {
            getEventBus().register(this);
        }

        return this;
    }


    @Override
    public AddVehicleDialog hide() {
        // Unregisters before hiding; the check makes a second hide() harmless.
        if(getEventBus().isRegistered(this)) {
            getEventBus().unregister(this);
        }

        super.hide();

        return this;
    }


    @Override
    public void onValidationFailed(List<ValidationError> errorList) {
        super.onValidationFailed(errorList);

        for(ValidationError error : errorList) {
            final View view = error.getView();
            final String errorMessage = error.getCollatedErrorMessage(getContext());
            log(errorMessage);

            // Only an error whose view is the plate input is shown on screen, on its layout; every
            // other error is only logged.
            if(view.equals(licensePlateInput)) {
                licensePlateInputLayout.setErrorEnabled(true);
                // The text shown comes from ApiErrorHelper for this error rather than the collated
                // message logged above.
                final String message = ApiErrorHelper.getMessage(error, getContext());
                licensePlateInputLayout.setError(message != null ? message : getContext().getString(R.string.msg_server_error));

            }
        }
    }

    @Override
    public AddVehicleDialog prepare() {
        super.prepare();

        return this;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        // Only VEHICLE events from exactly this dialog's class are handled, on the main thread.
        if(event.getEvent() == UserEvent.Event.VEHICLE && this.getClass().equals(event.getCallerClass())) {
            log(event.getEvent());
            ProgressDialogUtil.hide();

            if(event.hasError()) {
                // Any failed response is reported on the plate layout, whichever field the server
                // error concerns.
                licensePlateInputLayout.setErrorEnabled(true);

                String error = ApiErrorHelper.getMessage(R.string.error, getContext());
                licensePlateInputLayout.setError(error != null ? error : getContext().getString(R.string.msg_server_error));
            } else {
                // Success closes the dialog, which also unregisters it from the event bus.
                this.hide();
            }
        }
    }


    /**
     * Does nothing when the layout has no subtitle; returns this either way.
     */
    public AddVehicleDialog showSubtitle(boolean visible) {
        if(subtitle != null) {
            subtitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        return this;
    }


    /**
     * Takes a string resource id; ignored when there is no subtitle view.
     */
    public AddVehicleDialog setSubtitle(int res) {
        if(subtitle != null) {
            subtitle.setText(res);
        }

        return this;
    }


    public AddVehicleDialog preFillMarkAndModel(String markAndModel) {
        modelInput.setText(markAndModel);

        return this;
    }


    /**
     * Reads the input's current text, including any user edits after a prefill.
     */
    public String getMarkAndModel() {
        return modelInput.getText().toString();
    }


    public AddVehicleDialog preFillLicensePlate(String licensePlate) {
        licensePlateInput.setText(licensePlate);

        return this;
    }


    public String getLicensePlate() {
        return licensePlateInput.getText().toString();
    }


    @Override
    public AddVehicleDialog setContainerLayout(int layout) {
        super.setContainerLayout(layout);

        return this;
    }

    /**
     * Passes only when the plate text is non-empty; the make and model are not checked. For
     * example, an empty plate returns false, enables the layout error with msg_input_errors, and
     * scrolls to the layout. A non-empty plate returns true and clears the error with an empty
     * string.
     */
    protected boolean validate() {
        boolean value = !licensePlateInput.getText().toString().isEmpty();
        licensePlateInputLayout.setErrorEnabled(!value);
        licensePlateInputLayout.setError(value ? "" : getContext().getString(R.string.msg_input_errors));

        if(!value) {
            scrollToView(licensePlateInputLayout);
        }

        log(value);

        return value;
    }

    @Override
    protected void onSave(BaseAddDialog<SetVehicleStep>.InternalSave internalSave) {
        log();

        // Both raw texts are saved as typed, and the model may be empty.
        final Vehicle vehicle = new Vehicle()
                .setLicensePlate(licensePlateInput.getText().toString())
                .setModel(modelInput.getText().toString());

        internalSave.onSave(vehicle);
    }

    @Override
    public void onSaveFlowStep(SetVehicleStep step) {
        // Flow-step path: the same two raw texts go into the step, with no emptiness check here.
        step.setLicencePlate(licensePlateInput.getText().toString()).setModel(modelInput.getText().toString());
    }
}
