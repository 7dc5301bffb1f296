/*
 * Shows the minimum transaction fee for a payment method in a zone's currency. Tapping the details
 * action opens an alert that explains the minimum fee and its percent. setupTransactionInfoEntries
 * stores the payment method and zone that both the fee text and the popup read, so it must run
 * before the details action is tapped; StreetParkingDetailsView calls it only with non-null
 * values. Clicks on action_show_details reach onCheckTransactionDetails through the @OnClick
 * binding.
 */
package com.belbetia.belbetia_app.ui.home.views.onstreet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.onstreet.Zone;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;
import com.belbetia.belbetia_app.ui.common.views.BaseFrameLayout;

import java.util.Locale;

public class StreetParkingTransactionInfoView extends BaseFrameLayout {

    @BindView(R.id.transaction_info_container) public CoordinatorLayout transactionInfoContainer;
    @BindView(R.id.transaction_fee) public TextView transactionFee;

    /**
     * Set by setupTransactionInfoEntries and read again when the popup opens; null before that
     * call.
     */
    private PaymentMethod paymentMethod;
    private Zone zone;

    public StreetParkingTransactionInfoView(@NonNull Context context) {
        super(context);
    }

    public StreetParkingTransactionInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StreetParkingTransactionInfoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StreetParkingTransactionInfoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getLayout() {
        return R.layout.street_parking_transaction_info_view;
    }

    /**
     * Runs when action_show_details is tapped and relies on the stored payment method and zone.
     */
    @OnClick(R.id.action_show_details)
    public void onCheckTransactionDetails() {
        showTransactionDetailsPopup();
    }


    /**
     * The fee text is the payment method's minimum total shown in the currency of the zone's
     * price; both arguments must be non-null.
     */
    public void setupTransactionInfoEntries(PaymentMethod paymentMethod, Zone zone) {
        this.paymentMethod = paymentMethod;
        this.zone = zone;

        transactionFee.setText(
                getPaymentMethod()
                        .getFee()
                        .getMinimumTotalWithCurrency(
                                getZone().getPrice().getCurrency()
                        )
        );
    }

    /**
     * Fills the dialog body format with the minimum total and the fee percent, both passed as
     * strings and formatted with the default locale. The only button is the positive one, which
     * just dismisses the dialog.
     */
    private void showTransactionDetailsPopup() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder
                .setTitle(R.string.onstreet_booking_min_transaction_fee_dialog_title)
                .setMessage(String.format(
                        Locale.getDefault(),
                        getContext().getString(R.string.onstreet_booking_min_transaction_fee_dialog_body),
                        getPaymentMethod()
                                .getFee()
                                .getMinimumTotalWithCurrency(
                                        getZone().getPrice().getCurrency()
                                ),
                        String.valueOf(
                                getPaymentMethod()
                                        .getFee()
                                        .getPercent()
                        )
                ))
                .setCancelable(true)
                .setPositiveButton(getContext().getString(R.string.onstreet_booking_min_transaction_fee_dialog_ok_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = dialogBuilder.create();
        alert.show();
        // No negative button is added, so getButton can return null; the check skips the colour
        // change in that case.
        Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if(negativeButton != null) {
            negativeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }

    }

    private PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    private Zone getZone() {
        return zone;
    }
}
