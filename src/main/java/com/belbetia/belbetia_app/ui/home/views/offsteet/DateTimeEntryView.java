/*
 * Shows a from and until pair of date and time and opens a shared date range picker when either
 * pair is tapped. The constructors inflate date_time_menu_view into this view, bind the six text
 * fields and the click handler, then set the regular font on every label. A caller must hand over
 * the picker with setPicker before any row can be tapped, and pushes new values in through
 * updateShownTimes. Tapping the from row asks the picker for entry 0, tapping the until row for
 * entry 1.
 */
package com.belbetia.belbetia_app.ui.home.views.offsteet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.DateRangePickerView;
import com.belbetia.belbetia_app.utils.TextHelper;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeEntryView
        extends FrameLayout {
    @BindView(R.id.from_date)
    public TextView fromDate;
    @BindView(R.id.from_time)
    public TextView fromTime;
    @BindView(R.id.until_date)
    public TextView untilDate;
    @BindView(R.id.until_time)
    public TextView untilTime;
    @BindView(R.id.from)
    public TextView from;
    @BindView(R.id.until)
    public TextView until;

    /**
     * Joda pattern giving day, month and year separated by dots, always two digits for day and
     * month.
     */
    private final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("dd.MM.YYYY");
    /**
     * 24-hour clock with two-digit hours and minutes, so 9:05 pm prints as "21:05".
     */
    private final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm");
    /**
     * Stays null until setPicker runs; pickTimeListener dereferences it without a check.
     */
    private DateRangePickerView rangePickerView = null;

    public DateTimeEntryView(Context context) {
        super(context);
        init();
    }

    public DateTimeEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DateTimeEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Both row layouts share this handler, which tells them apart by view id; taps on any other id
     * do nothing.
     */
    @OnClick(value = {
            R.id.from_layout,
            R.id.until_layout,
    })
    public void onClick(final View view) {
        Log.d("onClick :: %s", view.getId());
        switch (view.getId()) {
            case R.id.from_layout:
                pickTimeListener(0);
                break;
            case R.id.until_layout:
                pickTimeListener(1);
                break;
        }
    }

    public void setPicker(DateRangePickerView rangePickerView) {
        this.rangePickerView = rangePickerView;
    }

    /**
     * Only formats and displays; it keeps no copy of the values and does not check that until is
     * after from.
     */
    public void updateShownTimes(DateTime from, DateTime until) {
        fromTime.setText(timeFormatter.print(from));
        fromDate.setText(dateFormatter.print(from));

        untilTime.setText(timeFormatter.print(until));
        untilDate.setText(dateFormatter.print(until));
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root with attach true puts the layout's views inside this FrameLayout,
        // so binding must follow inflation.
        View view = inflater.inflate(R.layout.date_time_menu_view, this, true);

        ButterKnife.bind(this, view);

        setTypeface();
    }

    private void setTypeface() {
        from.setTypeface(TextHelper.getRegularFont());
        fromTime.setTypeface(TextHelper.getRegularFont());
        fromDate.setTypeface(TextHelper.getRegularFont());
        until.setTypeface(TextHelper.getRegularFont());
        untilTime.setTypeface(TextHelper.getRegularFont());
        untilDate.setTypeface(TextHelper.getRegularFont());
    }

    /**
     * entryId 0 means the from entry and 1 the until entry, as chosen in onClick; the picker is
     * shown before it is told which entry to edit.
     */
    private void pickTimeListener(int entryId) {
        rangePickerView.show();
        rangePickerView.onLaunchDateRangePicker(entryId);
    }
}
