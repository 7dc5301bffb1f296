/*
 * Collects card details for a new payment method through a Stripe CardMultilineWidget on top of
 * BaseAddDialog. show() registers a validator rule for the widget and then runs the base show.
 * When the base class saves, onSave passes it the widget's card. onSaveFlowStep then writes the
 * dismiss data, as a PaymentMethod, into a SetPaymentMethodStep. Validation errors are logged and
 * shown as toasts. Setters return this for chaining.
 */
package com.belbetia.belbetia_app.ui.payment.views;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;

import com.mobsandgeeks.saripaar.QuickRule;
import com.mobsandgeeks.saripaar.ValidationError;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog;
import com.belbetia.belbetia_app.utils.AppHelper;
import com.belbetia.belbetia_service.flow.flows.register.finalize.steps.SetPaymentMethodStep;
import com.belbetia.belbetia_service.notification.NotificationService;
import com.stripe.android.view.CardMultilineWidget;

import java.util.List;

public class AddCreditCardDialog extends BaseAddDialog<SetPaymentMethodStep> {

    @BindView(R.id.input_credit_card_widget)
    public CardMultilineWidget inputCreditCardWidget;

    private boolean useCreditCards = true;

    private boolean usePayPal = true;

    private boolean useIdeal = true;

    /**
     * Optional layout override; null selects add_payment_method_dialog.
     */
    private Integer layout;

    private boolean quickAddMode;

    public AddCreditCardDialog(@NonNull Context context) {
        super(context);
    }

    public AddCreditCardDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AddCreditCardDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AddCreditCardDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getLayout() {
        return this.layout != null ? this.layout : R.layout.add_payment_method_dialog;
    }

    @Override
    public boolean useDialogInsteadOfPopup() {
        return false;
    }

    public boolean isUseCreditCards() {
        return useCreditCards;
    }

    public AddCreditCardDialog setUseCreditCards(boolean useCreditCards) {
        this.useCreditCards = useCreditCards;
        return this;
    }

    public boolean isUsePayPal() {
        return usePayPal;
    }

    public AddCreditCardDialog setUsePayPal(boolean usePayPal) {
        this.usePayPal = usePayPal;
        return this;
    }

    public boolean isUseIdeal() {
        return useIdeal;
    }

    public AddCreditCardDialog setUseIdeal(boolean useIdeal) {
        this.useIdeal = useIdeal;
        return this;
    }

    public AddCreditCardDialog setLayout(Integer layout) {
        this.layout = layout;
        return this;
    }

    public boolean isQuickAddMode() {
        return quickAddMode;
    }

    /**
     * Only enabling changes styling (pale grey background and cancel icon); setting false keeps
     * whatever was applied before.
     */
    public AddCreditCardDialog setQuickAddMode(boolean quickAddMode) {
        this.quickAddMode = quickAddMode;

        if (isQuickAddMode()) {
            setDialogBackgroundColor(R.color.pale_grey);
            setCancelIcon(R.drawable.ic_cancel);
        }

        return this;
    }

    /**
     * The rule passes only when every widget field validates and the widget yields a non-null
     * card. prepare() runs before the rule is registered and super.show() runs after it.
     */
    @Override
    public AddCreditCardDialog show() {
        prepare();

        getValidator().put(this.inputCreditCardWidget, new QuickRule<View>() {
            @Override
            public boolean isValid(View value) {
                return AddCreditCardDialog.this.inputCreditCardWidget.validateAllFields() && AddCreditCardDialog.this.inputCreditCardWidget.getCard() != null;
            }

            @Override
            public String getMessage(Context context) {
                return "Something went wrong";
            }
        });

        super.show();

        return this;
    }

    @Override
    public AddCreditCardDialog hide() {
        super.hide();

        return this;
    }

    @Override
    public void onForwardActionClicked(View view) {
        super.onForwardActionClicked(view);
    }

    /**
     * Logs, hides the keyboard and passes the widget's current card to the base callback.
     */
    @Override
    protected void onSave(BaseAddDialog<SetPaymentMethodStep>.InternalSave callback) {
        log();
        AppHelper.hideKeyboard();
        callback.onSave(this.inputCreditCardWidget.getCard());
    }

    /**
     * Keyboard is hidden before the base class handles the outcome.
     */
    @Override
    public void onSaveFinished(boolean success, Object result) {
        AppHelper.hideKeyboard();
        super.onSaveFinished(success, result);
    }

    /**
     * After base handling, each error's collated message is logged and shown as its own toast.
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        super.onValidationFailed(errors);

        for (ValidationError error : errors) {
            error.getView();
            String message = error.getCollatedErrorMessage(getContext());
            log(message);
            NotificationService.showToast(message);
        }
    }

    /**
     * The dismiss data must be a PaymentMethod or null; any other type throws ClassCastException
     * here.
     */
    @Override
    public void onSaveFlowStep(SetPaymentMethodStep access) {
        access.setCreditCard((PaymentMethod) getDismissData());
    }

}
