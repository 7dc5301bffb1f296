/*
 * Shows a list popup for picking how many credits to apply. The list is capped by the lower of the
 * user's available credits and the remaining fee. The caller sets the available credits, remaining
 * fee, current credit value and currency through the chained setters, then calls show(). show()
 * writes the cap into numbers[0], fills the following slots with the fixed steps below the cap in
 * descending order, hands that list to the base selection popup and preselects a row. init()
 * supplies a default title and styles the toolbar, and setupAdapter builds the adapter that
 * getAdapter() later returns.
 */
package com.belbetia.belbetia_app.ui.payment.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.ListView;

import butterknife.BindView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.adapters.BaseSelectionAdapter;
import com.belbetia.belbetia_app.ui.common.interfaces.OnAddDialogDismissListener;
import com.belbetia.belbetia_app.ui.common.interfaces.OnItemActionListener;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog;
import com.belbetia.belbetia_app.ui.common.views.BaseSelectionPopup;
import com.belbetia.belbetia_app.ui.payment.adapters.CreditsListAdapter;
import com.belbetia.belbetia_app.utils.APIChecker;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class CreditsSelectionPopup extends BaseSelectionPopup<BigDecimal> {

    @BindView(R.id.credits_list)
    public ListView listView;
    @BindView(R.id.tool_bar)
    public Toolbar toolbar;

    /**
     * Created in setupAdapter with whatever currency is set at that moment, so setCurrency must
     * come before the adapter is built.
     */
    private CreditsListAdapter adapter;
    /**
     * Resource id of the toolbar title; it stays null until setTitle is called, and in that case
     * init() falls back to R.string.credit.
     */
    private Integer title;
    private BigDecimal creditsValue;
    private BigDecimal availableCredits;
    private BigDecimal remainingFee;
    private String currency;

    /**
     * Fixed ascending candidate amounts. show() offers only the steps below the first one that
     * reaches the cap, so a cap above 500 offers none of them and a cap of exactly 10 offers 7.5
     * down to 0.
     */
    private BigDecimal[] steps = new BigDecimal[] {
            new BigDecimal(0), new BigDecimal(1), new BigDecimal(2), new BigDecimal(3),
            new BigDecimal(4), new BigDecimal(5), new BigDecimal(7.5), new BigDecimal(10),
            new BigDecimal(15), new BigDecimal(20), new BigDecimal(25), new BigDecimal(50),
            new BigDecimal(75), new BigDecimal(100), new BigDecimal(150), new BigDecimal(200),
            new BigDecimal(250), new BigDecimal(300), new BigDecimal(400), new BigDecimal(500),
    };
    /**
     * Reused buffer for the options: slot 0 holds the cap and slots 1 onward hold the chosen steps
     * in descending order. show() copies only the filled prefix, so entries left over from an
     * earlier show() are ignored.
     */
    private BigDecimal[] numbers = new BigDecimal[20];

    public CreditsSelectionPopup(@NonNull Context context) {
        super(context);
    }

    public CreditsSelectionPopup(Context context, Fragment fragment) {
        super(context, fragment);
    }

    public CreditsSelectionPopup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CreditsSelectionPopup(@NonNull Context context, @Nullable AttributeSet attrs,
                                 @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CreditsSelectionPopup(@NonNull Context context, @Nullable AttributeSet attrs,
                                 @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public BaseSelectionPopup show() {
        // Example: available 12 and remaining fee 8 give a cap of 8 in numbers[0]; the first step
        // reaching 8 is 10 at index 7, so steps is 7. availableCredits and remainingFee must both
        // be set before this call, because BigDecimal.compareTo on or with null throws
        // NullPointerException.
        int steps = getNumberOfSteps(numbers);
        // Continuing the example, numbers becomes [8, 7.5, 5, 4, 3, 2, 1, 0], and for a credit
        // value of 3 currentPosition becomes 4.
        setupCreditsRange(steps);
        // steps + 1 covers the cap plus the step entries written after it.
        updateOptions(Arrays.asList(Arrays.copyOf(numbers, steps + 1)));
        // getAdapter() returns the field assigned in setupAdapter, so the options must have been
        // applied before the selection is set.
        getAdapter().setSelected(currentPosition);
        super.show();
        return this;
    }

    public BigDecimal getCreditsValue() {
        return creditsValue;
    }

    public CreditsSelectionPopup setCreditsValue(BigDecimal creditsValue) {
        this.creditsValue = creditsValue;
        return this;
    }

    public BigDecimal getAvailableCredits() {
        return availableCredits;
    }

    public CreditsSelectionPopup setAvailableCredits(BigDecimal availableCredits) {
        this.availableCredits = availableCredits;
        return this;
    }

    public BigDecimal getRemainingFee() {
        return remainingFee;
    }

    public CreditsSelectionPopup setRemainingFee(BigDecimal remaining) {
        this.remainingFee = remaining;
        return this;
    }

    /**
     * The toolbar must already be bound because it is used directly here; customiseToolbar
     * reapplies the stored id during init().
     */
    public CreditsSelectionPopup setTitle(int title) {
        this.title = title;
        this.toolbar.setTitle(title);
        return this;
    }

    public String getCurrency() {
        return currency;
    }

    public CreditsSelectionPopup setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    @Override
    protected CreditsSelectionPopup init() {

        // Default title only when none was set, assigned before customiseToolbar applies it.
        if (this.title == null) {
            this.title = R.string.credit;
        }

        super.init();
        customiseToolbar();
        return this;
    }

    @Override
    protected void setupAdapter(List<BigDecimal> bigDecimals,
                                OnItemActionListener<BigDecimal> listener) {
        this.adapter = new CreditsListAdapter(getContext(), bigDecimals, listener, this.currency);
    }

    /**
     * This popup offers no add or delete actions: getAddDialog and getDeleteDialogMessage return
     * null and useDeleteDialog returns false.
     */
    @Override
    protected BaseAddDialog getAddDialog() {
        return null;
    }

    @Override
    protected String getDeleteDialogMessage() {
        return null;
    }

    @Override
    public int getLayout() {
        return R.layout.credits_selection_view;
    }

    @Override
    protected boolean useDeleteDialog() {
        return false;
    }

    @Override
    protected BaseSelectionAdapter<BigDecimal> getAdapter() {
        return this.adapter;
    }

    @Override
    protected ListView getListView() {
        return this.listView;
    }

    @Override
    protected OnAddDialogDismissListener getDismissListener() {
        // The listener returns its dismiss argument unchanged and ignores the data.
        return (dismiss, data) -> dismiss;
    }

    private void customiseToolbar() {

        // Skips all styling when the toolbar binding is absent.
        if (this.toolbar == null) {
            return;
        }
        this.toolbar.setTitle(title);
        this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        this.toolbar.setFitsSystemWindows(true);
        // Back navigation hides the popup.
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

    private void resetList() {
        this.listView.setAdapter(null);
    }

    /**
     * Index into the shown option list of the row to preselect; 0 is the cap row.
     */
    private int currentPosition = 0;

    private void setupCreditsRange(int numberOfSteps) {

        // Reset so that a previous show() cannot leave a stale selection; if no step reaches
        // creditsValue, the cap row stays selected.
        this.currentPosition = 0;
        int position = 1;

        // Walks the steps from the one just below the cap down to index 0, so the list after slot
        // 0 is in descending order.
        for (int i = numberOfSteps - 1; i >= 0; i--) {

            if (numbers.length < position) {
                return;
            }

            this.numbers[position] = steps[i];
            // Because the values descend, the last match is the smallest step still at or above
            // creditsValue. creditsValue must be non-null whenever at least one step is written.
            if (this.numbers[position].compareTo(creditsValue) >= 0) {
                this.currentPosition = position;
            }
            position++;
        }
    }

    /**
     * Puts the lower of availableCredits and remainingFee into numbers[0] (remainingFee when they
     * are equal). Returns the index of the first step at or above that cap, which also equals the
     * number of steps below it. Returns 0 when no step reaches the cap, e.g. a cap of 600, and for
     * a cap of 0 or less; in both cases only the cap is offered.
     */
    private int getNumberOfSteps(BigDecimal[] numbers) {

        if (availableCredits.compareTo(remainingFee) >= 0) {
            numbers[0] = remainingFee;
            for (int i = 0; i < this.steps.length; i++) {
                if (this.steps[i].compareTo(numbers[0]) >= 0) {
                    return i;
                }
            }
            return 0;
        } else {
            numbers[0] = availableCredits;
            for (int i = 0; i < this.steps.length; i++) {
                if (this.steps[i].compareTo(numbers[0]) >= 0) {
                    return i;
                }
            }
            return 0;
        }
    }
}
