/*
 * Shows the monthly post-payment settings: a switch turns the feature on or off, and a row shows
 * the primary payment method. Switch changes post a PostPaymentEvent. The matching response from
 * the event bus sets both the switch and isEnabled, and the switch handler compares against
 * isEnabled to tell a user's change from confirmed state. A PaymentFragment, started in onCreate
 * in forced-primary mode, reports the chosen method through setPrimaryMethod and opens its popup
 * when the row is tapped.
 */
package com.belbetia.belbetia_app.ui.payment.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.belbetia.belbetia_api.ApiErrorHelper;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.payment.PaymentMethodsUpdateEvent;
import com.belbetia.belbetia_app.event.user.PostPaymentEvent;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;
import com.belbetia.belbetia_app.model.payment.PaymentMethodWrapper;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;
import com.belbetia.belbetia_app.ui.common.interfaces.OnItemActionListener;
import com.belbetia.belbetia_app.ui.payment.fragments.PaymentFragment;
import com.belbetia.belbetia_app.ui.payment.views.PaymentMethodItem;
import com.belbetia.belbetia_service.system.FeatureSwitcher;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PostPaymentActivity extends BaseActivity
        implements OnItemActionListener<PaymentMethodWrapper> {

    @BindView(R.id.post_payment_switch)
    public Switch postPaymentSwitch;

    @BindView(R.id.default_payment_item)
    public PaymentMethodItem paymentMethodItem;

    /**
     * Last method reported by the fragment; null means none has been chosen yet.
     */
    private PaymentMethod primaryMethod;

    private PaymentFragment paymentFragment;
    /**
     * State confirmed by the last PostPaymentEvent response, kept apart from the switch's visual
     * state.
     */
    private boolean isEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthly_payments_layout);
        ButterKnife.bind(this);

        // Created and started here on the support fragment manager. Its primary-method callback
        // drives the default payment row.
        paymentFragment = new PaymentFragment();
        paymentFragment
                .setUseCreditCards(true)
                .setUseIdeal(false)
                .setUsePayPalOneTime(false)
                .setUsePayPal(FeatureSwitcher.getInstance().isPaypalPaymentMethodEnabled())
                .setUsePostPaymentFeature(FeatureSwitcher.getInstance().isPostPaymentEnabled())
                .forceAsPrimary(true)
                .setPrimaryMethodListener(this::setPrimaryMethod)
                .addOnItemActionListener(this)
                .setDeletionEnabled(false)
                .setAddEnabled(true)
                .setSelectionEnabled(true)
                .setQuickAddMode(false)
                .startLifecycle(getSupportFragmentManager())
        ;

        setupTitleActionBar(getString(R.string.settings_monthly_payments_title));
        // Starts with no method and the switch off. isEnabled is still false, so unchecking at
        // this point posts nothing.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including home, is passed on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentMethodsUpdateEvent(PaymentMethodsUpdateEvent event) {
        // Ignores update events not addressed to this activity.
        if (!isEventForMe(event)) return;
        hideProgressDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostPaymentEvent(PostPaymentEvent event) {
        if (!isEventForMe(event)) return;

        log("Post payment enabled: %s ", event.isEnabled());
        // Applied before the error check, so the switch shows the event's value even when the
        // request failed.
        setPostPaymentEnabled(event.isEnabled());
        hideProgressDialog();

        // Error code 8001 gets its own alert dialog; any other error goes to ApiErrorHelper.
        if (event.hasError() && event.getError().getCode().intValue() == 8001) {
            new AlertDialog.Builder(PostPaymentActivity.this)
                    .setTitle(R.string.alert_title_please_select_a_payment_method)
                    .setMessage(R.string.payment_method_first_alert_description)
                    .setCancelable(true)
                    .setPositiveButton(R.string.cancel_okay, (dialog, which) -> log())
                    .create()
                    .show();
        } else if (event.hasError()) {
            ApiErrorHelper.showErrorMessage(event.getError(), this);
        }

    }

    // OnItemActionListener

    @Override
    public void onAdd(PaymentMethodWrapper wrapper) {
        log(wrapper);
    }

    @Override
    public void onSelect(PaymentMethodWrapper wrapper) {
        log(wrapper);
    }

    @Override
    public void onDelete(PaymentMethodWrapper wrapper) {
        log(wrapper);
    }

    @OnClick(R.id.default_payment_item)
    public void onDefaultPaymentItemClicked(View view) {
        // Opens the fragment's popup in forced-primary mode.
        paymentFragment
                .forceAsPrimary(true)
                .showPopup();
    }

    @OnCheckedChanged(R.id.post_payment_switch)
    public void onPostPaymentSwitchChecked(CompoundButton switchButton, boolean isChecked) {
        log(isChecked);
        // Turning off a confirmed-enabled feature first asks for confirmation: only the confirm
        // button posts the disable request, and cancel checks the switch again. Turning it on
        // posts right away. When the switch only mirrors isEnabled, as after
        // setPostPaymentEnabled, neither branch runs.
        if (!isChecked && isEnabled) {
            new AlertDialog.Builder(PostPaymentActivity.this)
                    .setTitle(R.string.alert_title_turning_off_monthly_payments)
                    .setMessage(R.string.alert_description_turning_off_monthly_payments)
                    .setCancelable(true)
                    .setPositiveButton(R.string.alert_button_i_understand, (dialog, which) -> {
                        postEvent(new PostPaymentEvent(this).setEnabled(false));
                    })
                    .setNeutralButton(R.string.txt_cancel, (dialog, which) -> {
                        // Checking the switch again calls this handler with isChecked true while
                        // isEnabled is true, which matches neither branch.
                        postPaymentSwitch.setChecked(true);
                    })
                    .create()
                    .show();
        } else if (isChecked && !isEnabled) {
            postEvent(new PostPaymentEvent(this).setEnabled(true));
        }
    }

    public void updateOptions(List<PaymentMethod> methods) {
        log("showing cards: %s", methods.size());
    }

    /**
     * Reads the switch, which can differ from isEnabled while a dialog or a request is pending.
     */
    public boolean isMonthlyPaymentsEnabled() {
        return postPaymentSwitch.isChecked();
    }

    /**
     * isEnabled is set before the switch, so the change callback that follows sees matching values
     * and posts nothing.
     */
    public void setPostPaymentEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
        postPaymentSwitch.setChecked(isEnabled);
    }

    public void setPrimaryMethod(PaymentMethod method) {
        this.primaryMethod = method;
        log(primaryMethod);
        paymentMethodItem.setPaymentMethod(primaryMethod);

        // The action icon is shown with or without a method. With null, the description shows the
        // empty-state text instead.
        paymentMethodItem.getActionIconImageView().setVisibility(View.VISIBLE);
        if (method == null) {
            paymentMethodItem.getMethodDescriptionTextView().setText(R.string.select_default_payment_method_empty_state);
        }
    }

    private void init() {
        setPrimaryMethod(null);
        postPaymentSwitch.setChecked(false);
    }

}
