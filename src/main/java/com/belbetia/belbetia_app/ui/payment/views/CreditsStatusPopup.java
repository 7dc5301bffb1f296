/*
 * Dialog view that shows a credit amount, formatted with a currency, under a styled toolbar with a
 * back arrow. The toolbar is set up right after the base class inflates the view. After that,
 * setCredits writes the formatted text into the bound status view.
 */
package com.belbetia.belbetia_app.ui.payment.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.BindView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.BaseDialogFrameLayout;
import com.belbetia.belbetia_app.utils.APIChecker;
import com.belbetia.belbetia_app.utils.PriceFormatter;

import java.math.BigDecimal;

public class CreditsStatusPopup extends BaseDialogFrameLayout {

    @BindView(R.id.tool_bar)
    public Toolbar toolbar;
    @BindView(R.id.credits_status)
    public TextView creditsStatus;

    private BigDecimal credits;

    public CreditsStatusPopup(@NonNull Context context) {
        super(context);
    }

    public CreditsStatusPopup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CreditsStatusPopup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CreditsStatusPopup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BigDecimal getCredits() {
        return credits;
    }

    /**
     * Needs the view inflated, so that creditsStatus is bound, and a non-null credits value; the
     * amount is converted to double before PriceFormatter formats it with the currency.
     */
    public CreditsStatusPopup setCredits(BigDecimal credits, String currency) {
        this.credits = credits;
        this.creditsStatus.setText(PriceFormatter.print(credits.doubleValue(), currency));
        return this;
    }

    @Override
    public int getLayout() {
        return R.layout.credits_status_view;
    }

    @Override
    protected void inflateView() {
        // Base inflation runs first so the toolbar field can be bound before customiseToolbar
        // reads it; customiseToolbar returns early if it is still null.
        super.inflateView();
        customiseToolbar();
    }

    private void customiseToolbar() {

        if (this.toolbar == null) {
            return;
        }
        this.toolbar.setTitle(R.string.view_credits_header);
        this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        this.toolbar.setFitsSystemWindows(true);
        // The back arrow hides the dialog.
        this.toolbar.setNavigationOnClickListener(view -> hide());
        setShadowForToolbar(8);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setShadowForToolbar(float elevation) {
        // setElevation exists on View only from API level 21, so it is applied only when the check
        // passes.
        if (APIChecker.isAPI21()) {
            this.toolbar.setElevation(elevation);
        }
    }
}
