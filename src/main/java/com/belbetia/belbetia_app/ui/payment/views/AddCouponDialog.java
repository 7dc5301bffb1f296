/*
 * Shows a coupon-entry panel that validates a typed code over an event bus and hands the validated
 * Coupon to a listener. show() registers for ValidateCouponEvent and restores state. Each edit
 * clears the coupon; once the text reaches TEXT_THRESHOLD_BEFORE_REQUEST characters, it restarts a
 * VALIDATION_TIMEOUT_MS countdown whose end posts a ValidateCouponEvent with amountToRequest and
 * the current code. onCouponValidationEvent stores the outcome and calls setMode, which updates
 * icons, message and colours. setup() must run before a request is posted so the amount is set;
 * hide() unregisters from the bus.
 */
package com.belbetia.belbetia_app.ui.payment.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.payment.ValidateCouponEvent;
import com.belbetia.belbetia_app.interfaces.OnItemSelected;
import com.belbetia.belbetia_app.model.bookings.transactions.Coupon;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.ui.common.views.BaseDialogFrameLayout;
import com.belbetia.belbetia_app.utils.APIChecker;
import com.belbetia.belbetia_app.utils.AppHelper;
import com.belbetia.belbetia_app.utils.PriceFormatter;
import com.belbetia.belbetia_app.utils.ProgressDialogUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddCouponDialog extends BaseDialogFrameLayout {

    /**
     * These are the states allowed by Mode; setMode handles NOT_REQUESTED and REQUESTING alike in
     * its default branch.
     */
    public static final int COUPON_VALID = 0;
    public static final int COUPON_NOT_VALID = 1;
    public static final int NOT_REQUESTED = 2;
    public static final int REQUESTING = 3;
    /**
     * Text shorter than this schedules no request and cancels any pending one.
     */
    public static final int TEXT_THRESHOLD_BEFORE_REQUEST = 3;
    /**
     * Quiet time after the last edit before a request is posted, so typing "SUMMER" fires one
     * request 600 ms after the final letter instead of one per keystroke.
     */
    private static Long VALIDATION_TIMEOUT_MS = 600L;

    @BindView(R.id.validation_icon_success)
    public ImageView success;

    @BindView(R.id.validation_icon_error)
    public ImageButton error;

    @BindView(R.id.validation_result)
    public TextView result;

    @BindView(R.id.coupon_use_button)
    public Button button;

    @BindView(R.id.coupon_code_border)
    public LinearLayout codeBottomBorder;

    @BindView(R.id.coupon_validation_edit_title)
    public TextView editTitle;

    @BindView(R.id.coupon_code)
    public EditText couponCode;

    @BindView(R.id.tool_bar)
    public Toolbar toolbar;

    private BigDecimal amountToRequest;

    private String currency;

    /**
     * Pending debounce timer, replaced on each qualifying edit.
     */
    private CountDownTimer validationTimeout;

    /**
     * Result of the last successful validation of the current text; reset to null on every edit or
     * failed validation, which makes the use button do nothing.
     */
    private Coupon coupon;

    private OnItemSelected<Coupon> onCouponSelectedListener;

    private boolean initialized = false;

    @IntDef({COUPON_VALID, COUPON_NOT_VALID, NOT_REQUESTED, REQUESTING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {

    }

    public AddCouponDialog(@NonNull Context context) {
        super(context);
    }

    public AddCouponDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AddCouponDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AddCouponDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs on the main thread; events whose sender name equals this class's name are ignored. A
     * success is dropped if its code no longer matches the input (case-insensitive), as when
     * typing continued after the request. An error with text present shows the translated message;
     * an error on an empty field returns to the initial state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCouponValidationEvent(ValidateCouponEvent event) {
        if (event.getSenderName().equalsIgnoreCase(this.getClass().getName())) {
            return;
        }

        ProgressDialogUtil.hide();

        if (!event.hasError()) {
            if (!couponCode.getText().toString().equalsIgnoreCase(event.getCouponCode())) {
                return;
            }
            coupon = event.getCoupon();
            setMode(COUPON_VALID);
        } else {
            if (couponCode.getText().length() > 0) {
                coupon = null;
                setMode(COUPON_NOT_VALID, event.getError().getTranslatedMessage());
            } else {
                coupon = null;
                setMode(NOT_REQUESTED);
            }
        }
    }

    /**
     * Registration is checked first so repeated show() calls subscribe once; the keyboard opens
     * 200 ms after focus is requested.
     */
    @Override
    public AddCouponDialog show() {
        super.show();

        if (!getEventBus().isRegistered(this)) {
            getEventBus().register(this);
        }

        initViews();

        this.couponCode.requestFocus();
        new Handler().postDelayed(() -> AppHelper.showKeyboard(AddCouponDialog.this.couponCode), 200L);

        return this;
    }

    /**
     * Unregistering before hiding stops later results from changing the views.
     */
    @Override
    public AddCouponDialog hide() {
        if (getEventBus().isRegistered(this)) {
            getEventBus().unregister(this);
        }

        super.hide();

        return this;
    }

    /**
     * Does nothing until a coupon is validated; the listener is optional and the panel closes
     * after notifying it.
     */
    @OnClick(R.id.coupon_use_button)
    public void onUseCouponClick(View view) {
        if (this.coupon != null) {

            if (getOnCouponSelectedListener() != null) {
                getOnCouponSelectedListener().onSelected(this.coupon);
            }

            hide();
        }
    }

    /**
     * The error icon doubles as a clear button. Clearing the text first triggers the watcher,
     * which cancels any pending request because the length drops to 0, then the initial state is
     * set.
     */
    @OnClick(R.id.validation_icon_error)
    public void onEraseClick(View view) {
        if (coupon == null) {
            couponCode.setText("");
            setMode(NOT_REQUESTED);
        }
    }

    public OnItemSelected<Coupon> getOnCouponSelectedListener() {
        return onCouponSelectedListener;
    }

    public AddCouponDialog setOnCouponSelectedListener(OnItemSelected<Coupon> onCouponSelectedListener) {
        this.onCouponSelectedListener = onCouponSelectedListener;
        return this;
    }

    /**
     * A null group leaves amount and currency unchanged.
     */
    public AddCouponDialog setup(Group group) {
        if (group != null) {
            setup(group.getTotalPriceDecimal(), group.getPricing().getCurrency());
        }

        return this;
    }

    /**
     * The amount travels with each validation request; the currency formats the coupon value in
     * the success text.
     */
    public AddCouponDialog setup(BigDecimal amount, String currency) {
        setAmountToRequest(amount);
        setCurrency(currency);

        return this;
    }

    public BigDecimal getAmountToRequest() {
        return amountToRequest;
    }

    public AddCouponDialog setAmountToRequest(BigDecimal amountToRequest) {
        this.amountToRequest = amountToRequest;

        return this;
    }

    public String getCurrency() {
        return currency;
    }

    public AddCouponDialog setCurrency(String currency) {
        this.currency = currency;

        return this;
    }

    @Override
    protected void inflateView() {
        super.inflateView();

        customiseToolbar();
    }

    private void setMode(@Mode int mode) {
        setMode(mode, null);
    }

    /**
     * Title and bottom border share one colour. Valid: success icon, accent colour, coupon value,
     * accent button. Not valid: error icon, red, the given message or the not-found text, grey
     * button. Any other mode, including REQUESTING: no icons, primary colour, initial text, grey
     * button. Html.fromHtml is needed because the success text embeds a font tag.
     */
    private void setMode(@Mode int mode, String errorMessage) {
        String infoText;
        Integer textColor;
        Integer bottomBorderColor = ContextCompat.getColor(getContext(), R.color.primary_accent);
        Integer grey = ContextCompat.getColor(getContext(), R.color.light_grey);
        Integer error = ContextCompat.getColor(getContext(), R.color.accent_red);
        Integer initialColour = ContextCompat.getColor(getContext(), R.color.primary);

        switch (mode) {
            case COUPON_VALID:
                this.success.setVisibility(VISIBLE);
                this.error.setVisibility(GONE);
                textColor = bottomBorderColor;
                infoText = getValidText();
                this.button.setBackgroundColor(bottomBorderColor);
                break;
            case COUPON_NOT_VALID:
                this.success.setVisibility(GONE);
                this.error.setVisibility(VISIBLE);
                textColor = error;
                infoText = errorMessage != null ? errorMessage : getContext().getString(R.string.coupon_error_not_found);
                this.button.setBackgroundColor(grey);
                break;
            default:
                this.success.setVisibility(GONE);
                this.error.setVisibility(GONE);
                textColor = initialColour;
                infoText = getContext().getString(R.string.coupon_validation_initial_text);
                this.button.setBackgroundColor(grey);
                break;
        }

        this.result.setText(Html.fromHtml(infoText));

        this.editTitle.setTextColor(textColor);
        this.codeBottomBorder.setBackgroundColor(textColor);
    }

    /**
     * A previously validated coupon has its code written back and starts in the valid state;
     * otherwise NOT_REQUESTED.
     */
    private void initViews() {
        if (coupon != null) {
            this.couponCode.setText(coupon.getCode());
        }
        this.couponCode.addTextChangedListener(new CouponTextWatcher());

        initUserDetails();

        if (coupon != null) {
            setMode(COUPON_VALID);
        } else {
            setMode(NOT_REQUESTED);
        }
    }

    private void initUserDetails() {
        showOptions();
    }

    private void showOptions() {
        this.button.setVisibility(VISIBLE);
    }

    @Override
    public int getLayout() {
        return R.layout.add_coupon_dialog;
    }

    /**
     * Cancels the old timer and returns a new, unstarted one; the caller must call start(). Ticks
     * come every duration / 2, so every 300 ms for the 600 ms timeout.
     */
    private CountDownTimer resetCountDownTimer(CountDownTimer countDownTimer, long duration, TimeoutInterface callback) {

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        return new CountDownTimer(duration, duration / 2) {
            @Override
            public void onTick(long l) {
                callback.onTick(l);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        };
    }

    /**
     * Requires a non-null coupon. The mask drops alpha: a colour whose hex form has eight digits,
     * such as 0xFF3F51B5, formats as "#003F51B5"; shorter forms use "#%06X".
     */
    private String getValidText() {
        Integer rawColour = getResources().getColor(R.color.primary);
        String hexColor = String.format(Integer.toHexString(rawColour).length() > 6 ? "#%08X" : "#%06X", (0xFFFFFF & rawColour));
        String value = "<font color=\"%s\">%s</font>";
        String price = String.format(value, hexColor, PriceFormatter.print(coupon.getValueDecimal().doubleValue(), getCurrency()));

        return getContext().getString(R.string.coupon_validation_success_text, price);
    }

    private void customiseToolbar() {
        if (this.toolbar == null) {
            return;
        }

        this.toolbar.setTitle(getContext().getResources().getString(R.string.coupon_entry_text));
        this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        this.toolbar.setFitsSystemWindows(true);
        this.toolbar.setNavigationOnClickListener(v -> AddCouponDialog.this.hide());
        setShadowForToolbar(8);
    }

    /**
     * Elevation is set only when APIChecker.isAPI21() is true.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setShadowForToolbar(float elevation) {
        if (APIChecker.isAPI21()) {
            this.toolbar.setElevation(elevation);
        }
    }

    private interface TimeoutInterface {

        void onTick(long l);

        void onFinish();

    }

    private class CouponTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        /**
         * Every edit shows the neutral state and clears the coupon. At three or more characters
         * the timer restarts, so only the last edit in a 600 ms burst posts, and the code is read
         * when the timer ends. Example: "AB" posts nothing, "ABC" schedules a request, and
         * deleting back to "AB" within 600 ms cancels it.
         */
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            setMode(REQUESTING);
            coupon = null;

            if (charSequence.length() >= TEXT_THRESHOLD_BEFORE_REQUEST) {
                validationTimeout = resetCountDownTimer(validationTimeout, VALIDATION_TIMEOUT_MS, new TimeoutInterface() {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        postEvent(
                                new ValidateCouponEvent(AddCouponDialog.this)
                                        .setAmount(amountToRequest)
                                        .setCouponCode(couponCode.getText().toString())
                        );
                    }
                });

                validationTimeout.start();
            } else if (validationTimeout != null) {
                validationTimeout.cancel();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

    }

}
