/*
 * Shows the payment settings screen: a PaymentFragment set up for cards and, by feature switch,
 * PayPal and post-payment, plus rows for payment methods, monthly payments and credits.
 * CreditsStatusEvent updates, delivered on the main thread, set the credits row's visibility and
 * cache the amount and currency. The credits popup is created on first tap and always shown with
 * the cached values. The monthly payments row is visible only when post-payment is enabled.
 */
package com.belbetia.belbetia_app.ui.payment.activities;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.payment.CreditsStatusEvent;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;
import com.belbetia.belbetia_app.ui.payment.fragments.PaymentFragment;
import com.belbetia.belbetia_app.ui.payment.views.CreditsStatusPopup;
import com.belbetia.belbetia_service.navigation.NavigationService;
import com.belbetia.belbetia_service.system.FeatureSwitcher;

import java.math.BigDecimal;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PaymentSettingsActivity extends BaseActivity {

    @BindView(R.id.credits_item)
    public CardView creditsView;

    @BindView(R.id.monthly_payments_item)
    public CardView monthlyPaymentsItem;

    private PaymentFragment paymentFragment;
    private CreditsStatusPopup creditsPopup;
    /**
     * Until an event arrives the popup shows zero credits with a null currency.
     */
    private BigDecimal credits = BigDecimal.ZERO;
    private String currency;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_settings_activity);
        ButterKnife.bind(this);

        // Cards and adding or deleting are on, while iDEAL, one-time PayPal, selection and
        // quick-add are off. startLifecycle attaches the fragment through the support fragment
        // manager.
        paymentFragment = new PaymentFragment();
        paymentFragment.setUseCreditCards(true)
                .setUsePayPal(FeatureSwitcher.getInstance().isPaypalPaymentMethodEnabled())
                .setUseIdeal(false)
                .setUsePayPalOneTime(false)
                .setUsePostPaymentFeature(FeatureSwitcher.getInstance().isPostPaymentEnabled())
                .forceAsPrimary(false)
                .setQuickAddMode(false)
                .setSelectionEnabled(false)
                .setAddEnabled(true)
                .setDeletionEnabled(true)
                .startLifecycle(getSupportFragmentManager());

        setupTitleActionBar(getString(R.string.settings_payment_methods_heading));
        showMonthlyPayment();
    }

    /**
     * The home item reaches the same super call as any other item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Events not meant for this activity are ignored. An existing popup is refreshed at once;
     * otherwise the values wait in the fields until it is opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreditsStatusEvent(CreditsStatusEvent event) {
        if (!isEventForMe(event)) {
            return;
        }
        creditsView.setVisibility(event.hasCredits() ? View.VISIBLE : View.GONE);
        credits = event.getCredits();
        currency = event.getCurrency();
        if (creditsPopup != null) {
            creditsPopup.setCredits(credits, currency);
        }
    }

    @OnClick(R.id.payment_methods_item)
    public void onPaymentMethodsItemClick(View view) {
        log();
        paymentFragment.showPopup();
    }

    @OnClick(R.id.monthly_payments_item)
    public void onMonthlyPaymentsItemClick(View view) {
        log();
        NavigationService.getInstance().navigateTo(PostPaymentActivity.class);
    }

    @OnClick(R.id.credits_item)
    public void onCreditsItemClick(View view) {
        log();

        // Created lazily and reused; setCredits runs on every tap so the popup reflects the latest
        // event.
        if (creditsPopup == null) {
            creditsPopup = new CreditsStatusPopup(this);
        }
        creditsPopup.setCredits(credits, currency);
        creditsPopup.show();
    }

    private void showMonthlyPayment() {
        if (FeatureSwitcher.getInstance().isPostPaymentEnabled()){
            monthlyPaymentsItem.setVisibility(View.VISIBLE);
        } else {
            monthlyPaymentsItem.setVisibility(View.GONE);
        }
    }
}
