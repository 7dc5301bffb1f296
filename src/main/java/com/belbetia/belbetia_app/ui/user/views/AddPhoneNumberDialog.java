/*
 * A dialog that collects one phone number, validates it with a Saripaar rule, and either passes it
 * to a save callback as a Phone or writes it into a SetPhoneNumberStep. show() registers the
 * dialog on the event bus and focuses the input, and hide() unregisters it before hiding, so phone
 * events reach the dialog only while it is open. A PHONE user event whose caller class equals this
 * dialog's runtime class closes the progress dialog. It then either puts an error on the input or
 * hides the dialog. prepare() adds the phone rule only on its first call, guarded by a flag.
 */
package com.belbetia.belbetia_app.ui.user.views;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;
import butterknife.OnFocusChange;

import com.mobsandgeeks.saripaar.QuickRule;
import com.mobsandgeeks.saripaar.ValidationError;
import com.belbetia.belbetia_api.ApiErrorHelper;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog;
import com.belbetia.belbetia_app.utils.AppHelper;
import com.belbetia.belbetia_app.utils.PhoneValidator;
import com.belbetia.belbetia_app.utils.ProgressDialogUtil;
import com.belbetia.belbetia_service.event.UserEvent;
import com.belbetia.belbetia_service.flow.flows.register.finalize.steps.SetPhoneNumberStep;
import com.belbetia.belbetia_service.notification.NotificationService;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddPhoneNumberDialog extends BaseAddDialog<SetPhoneNumberStep>
{
    @BindView(R.id.input_phone) public MaterialEditText input;
    /**
     * Optional layout override; while null, getLayout falls back to add_phone_dialog.
     */
    private Integer layout;
    /**
     * Set once prepare() has put the phone rule on the input, so later prepare() calls don't add a
     * second rule for the same view.
     */
    private boolean initialized = false;


    public AddPhoneNumberDialog(@NonNull final Context context) {
        super(context);
    }

    public AddPhoneNumberDialog(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public AddPhoneNumberDialog(@NonNull final Context context, @Nullable final AttributeSet attrs, @AttrRes final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AddPhoneNumberDialog(@NonNull final Context context, @Nullable final AttributeSet attrs, @AttrRes final int defStyleAttr, @StyleRes final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Delivered on the main thread. Events of another kind, or whose caller class is not exactly
     * this dialog's class, are ignored, so a request made by a different dialog cannot close this
     * one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        if(event.getEvent() == UserEvent.Event.PHONE && this.getClass().equals(event.getCallerClass())) {
            log(event.getEvent());
            ProgressDialogUtil.hide();

            if(event.hasError()) {

                // The message comes from ApiErrorHelper for the error string resource; the generic
                // server message covers a null result.
                String error = ApiErrorHelper.getMessage(R.string.error, getContext());
                input.setError(error != null ? error : getContext().getString(R.string.msg_server_error));
            } else {
                // On success the dialog closes, and hide() also unregisters it from the event bus.
                this.hide();
            }
        }
    }

    @Override
    public int getLayout() {
        return layout != null ? layout : R.layout.add_phone_dialog;
    }


    /**
     * Returns this for chaining; passing null restores the default layout.
     */
    public AddPhoneNumberDialog setLayout(Integer value) {
        this.layout = value;

        return this;
    }


    @Override
    public AddPhoneNumberDialog show() {
        super.show();

        // The check keeps a repeated show() from registering twice, which EventBus refuses with an
        // exception.
        if(!getEventBus().isRegistered(this)) {
            getEventBus().register(this);
        }

        final AddPhoneNumberDialog dialog = this;

        input.setOnEditorActionListener(this);
        input.requestFocus();
        // Focus is requested first, and the keyboard is raised 200 ms later through a Handler on
        // the current thread's looper.
        new Handler().postDelayed(() -> AppHelper.showKeyboard(dialog.input), 200);

        return this;
    }


    @Override
    public AddPhoneNumberDialog hide() {
        // Unregistering happens before hiding so no event is handled mid-hide; the check makes a
        // repeated hide() harmless.
        if(getEventBus().isRegistered(this)) {
            getEventBus().unregister(this);
        }

        super.hide();

        return this;
    }


    @Override
    public AddPhoneNumberDialog prepare() {
        super.prepare();

        if(!initialized) {
            getValidator().put(input, new QuickRule<MaterialEditText>() {
                @Override
                public boolean isValid(@NonNull MaterialEditText view) {
                    // Validity rests entirely on PhoneValidator applied to the current raw text of
                    // the input.
                    return PhoneValidator.validate(view.getText().toString());
                }

                @Override
                public String getMessage(Context context) {
                    return context.getString(R.string.msg_invalid_phone_number);
                }
            });

            this.initialized = true;
        }
        return this;
    }


    @OnFocusChange(R.id.input_phone)
    public void onFocusChanged(final View view, final boolean hasFocus) {
        // While the field has focus the phone hint is shown and the keyboard opened; on losing
        // focus the hint is blanked and the keyboard closed.
        log("hasFocus: %s", hasFocus);
        input.setHint(hasFocus ? getContext().getString(R.string.phone_hint) : "");
        AppHelper.keyboard(input, hasFocus);
    }


    @Override
    public void onForwardActionClicked(View view) {
        super.onForwardActionClicked(view);
    }


    /**
     * Each error is logged, then shown on the input if it belongs to the input, or as a toast
     * otherwise. The input's error is reset on every pass, so only the last error decides what it
     * shows. For example, errors [input:"A", other:"B"] leave the input with no error and toast
     * "B".
     */
    @Override
    public void onValidationFailed(List<ValidationError> errorList) {
        super.onValidationFailed(errorList);
        log(errorList.size());

        for(ValidationError error : errorList) {
            final View view = error.getView();
            final String message = error.getCollatedErrorMessage(getContext());

            log(message);

            input.setError(null);

            if(view.equals(input)) {
                input.setError(message);
            } else {
                input.setError(null);
                NotificationService.showToast(message);
            }
        }
    }


    @Override
    public AddPhoneNumberDialog setContainerLayout(int layout) {
        super.setContainerLayout(layout);

        return this;
    }

    @Override
    protected void onSave(BaseAddDialog<SetPhoneNumberStep>.InternalSave internalSave) {
        log();

        // The raw input text is saved unchanged, with no formatting applied.
        final Phone phone = new Phone().setPhoneNumber(input.getText().toString());
        internalSave.onSave(phone);
    }

    @Override
    public void onSaveFlowStep(SetPhoneNumberStep step) {
        // Flow-step path: the same raw text goes into the step instead of into a new Phone.
        step.setPhoneNumber(input.getText().toString());
    }
}
