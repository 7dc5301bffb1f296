/*
 * Presents a two-tab dialog for choosing a start and an end date-time, holding the pair in fields
 * that are clamped through DateTimeManager and showing the span in a duration label. Construction
 * reads saved preferences or defaults, then fills both DateTimePicker widgets and sets their
 * change listeners; each picker change recomputes start or end, reapplies bounds and refreshes the
 * duration text. onLaunchDateRangePicker has to run before cancel or approve, because it snapshots
 * the pair that cancel restores and approve compares against. Approving on the end tab posts a
 * VisibleTimePickerUpdateEvent and saves to AppSettings only when the pair differs from that
 * snapshot.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.picker.VisibleTimePickerUpdateEvent;
import com.belbetia.belbetia_app.utils.CrashlyticsHelper;
import com.belbetia.belbetia_app.utils.time.DateTimeManager;
import com.belbetia.belbetia_app.utils.time.DurationFormatter;
import com.belbetia.belbetia_app.utils.time.TimeUtils;
import com.belbetia.belbetia_service.event.EventService;
import com.belbetia.belbetia_service.notification.NotificationService;
import com.belbetia.belbetia_service.system.AppSettings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Minutes;

public class DateRangePickerView extends BaseDialogFrameLayout {

    /**
     * Limits tab arguments to START or END for lint checks; source retention leaves nothing at
     * runtime.
     */
    @IntDef({START, END})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TabOption {
    }

    /**
     * These values are tab indices and match the order in which setupDateRangeTabs adds the tabs,
     * so START is the first tab and END the second.
     */
    public static final int START = 0;
    public static final int END = 1;

    @BindView(R.id.tabHost)
    public TabHost tabHost;
    @BindView(R.id.duration_value)
    public TextView durationValue;
    @BindView(R.id.start_time_picker)
    public DateTimePicker startTimePicker;
    @BindView(R.id.end_time_picker)
    public DateTimePicker endTimePicker;
    @BindView(R.id.approve_button)
    public Button approveButton;
    @BindView(R.id.date_range_picker_container)
    public RelativeLayout dateRangePickerContainer;

    /**
     * Holds the clamping rules used everywhere below; created once in initiateDateTimeManager and
     * finished in finish.
     */
    private DateTimeManager dateTimeManager;

    /**
     * The live selection, changed by picker listeners, cancel and automatic adjustment, and read
     * by callers through the getters.
     */
    private DateTime startDateTime;

    private DateTime endDateTime;

    /**
     * This field and oldEndDateTime form the snapshot taken on launch; cancel restores it and
     * approve compares against it to skip posting and saving when nothing changed.
     */
    private DateTime oldStartDateTime;

    private DateTime oldEndDateTime;

    /**
     * Set only by checkAndAdjustTimes when the start had to move; checkAutoAdjusted shows one
     * toast and clears it.
     */
    private boolean timesAutoAdjusted;

    /**
     * Every constructor ends in init, which dereferences the picker and tab fields, so those views
     * have to be bound by the time super returns.
     */
    public DateRangePickerView(@NonNull final Context context) {
        super(context);
        init();
    }

    public DateRangePickerView(@NonNull final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DateRangePickerView(@NonNull final Context context, final AttributeSet attrs,
                               final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DateRangePickerView(@NonNull final Context context, final AttributeSet attrs,
                               final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    public int getLayout() {
        return R.layout.date_range_picker_view;
    }

    /**
     * Back is consumed even while the dialog is hidden, since true is returned either way; when
     * visible it acts exactly like cancel.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDialogVisible()) {
                onCancelUpdatesAndClosePicker();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Approve works as Next on the start tab, switching to END and relabelling itself; on the end
     * tab it commits. The dialog closes whether or not the pair changed.
     */
    @OnClick({R.id.approve_button, R.id.cancel_button})
    public void onPickerButtonsClick(final View button) {
        switch (button.getId()) {
            case R.id.cancel_button:
                onCancelUpdatesAndClosePicker();
                break;
            case R.id.approve_button:
                if (tabHost.getCurrentTab() == START) {
                    tabHost.setCurrentTab(END);
                    updateButtonText(END);
                } else {
                    // Posting, saving and the adjustment toast are skipped when both times equal
                    // the launch snapshot.
                    if (!isOldDateTimes()) {
                        updateShownTimes();
                        trackDuration();
                        checkAutoAdjusted();
                    }
                    closeDateTimeRangePicker();
                }
                break;
        }
    }

    /**
     * Tapping outside the picker discards edits the same way the cancel button does.
     */
    @OnClick(R.id.picker_background)
    public void onBackgroundClick() {
        onCancelUpdatesAndClosePicker();
    }

    /**
     * Any exception from either step goes to CrashlyticsHelper and is swallowed; if unregister
     * throws, dateTimeManager.finish is not reached.
     */
    public void finish(){
        try {
            EventService.getInstance().getEventBus().unregister(this);
            dateTimeManager.finish();
        } catch (Exception e) {
            CrashlyticsHelper.logException(e);
        }
    }

    /**
     * Public facade
     */

    public void setStartDateTime(DateTime startDateTime) {
        // Stores the value as given with no clamping; updatePickerFromHome is the path that also
        // applies bounds and updates the pickers.
        this.startDateTime = startDateTime;
    }

    public void setEndDateTime(DateTime endDateTime) {
        this.endDateTime = endDateTime;
    }

    public DateTime getStartDateTime() {
        return startDateTime;
    }

    public DateTime getEndDateTime() {
        return endDateTime;
    }

    /**
     * The dialog is shown and the tab chosen before the snapshot is taken, and that snapshot is
     * what cancel later restores.
     */
    public void onLaunchDateRangePicker(@TabOption final int tabOption) {
        show();
        setTabsSelection(tabOption);
        setOldDateTimes();
    }

    /**
     * Restores the snapshot, reapplies start-visible bounds to both pickers, refreshes the
     * duration for the restored pair, then hides.
     */
    public void onCancelUpdatesAndClosePicker() {
        resetDateTimes();
        updatePicker(true);
        onUpdateDuration(startDateTime, endDateTime);
        closeDateTimeRangePicker();
    }

    public void setDefaultDateTimes() {
        // Each stored value is applied only when present, the start through getStartTime and the
        // end through getEndTime relative to that start.
        getDateTimesFromPreferences();

        // Preferences are read first. If either stored time is missing, both are replaced by the
        // defaults, so a stored start is never paired with a default end.
        AppSettings.DateTimeSettings dateTimesPrefs =
                AppSettings.getInstance().getDateTimeSettings();
        if(dateTimesPrefs.getStartDateTime() == null || dateTimesPrefs.getEndDateTime() == null) {
            initDateTimes();
        }

        onUpdateDuration(startDateTime, endDateTime);
    }

    /**
     * The default start is now rounded up and passed through getStartTime; the end is the default
     * bookable end for that start.
     */
    public void initDateTimes() {
        //Start with default values
        startDateTime = dateTimeManager.getStartTime(TimeUtils.roundUp(TimeUtils.belbetiaNow()));
        endDateTime = dateTimeManager.getDefaultBookableEndTime(startDateTime);
    }

    /**
     * Keeps the current span when the start is moved: the end is shifted by the same milliseconds
     * before getEndTime clamps it. Example: 10:00 to 12:00 with the start moved to 10:30 gives a
     * candidate end of 12:30. Nothing happens if either time is null or getStartTime returns the
     * same instant.
     */
    public void checkAndAdjustTimes() {
        if (startDateTime != null && endDateTime != null) {
            long durationMs = endDateTime.getMillis() - startDateTime.getMillis();
            DateTime adjustedStart = dateTimeManager.getStartTime(startDateTime);
            if (adjustedStart.getMillis() != startDateTime.getMillis()) {
                timesAutoAdjusted = true;
                startDateTime = adjustedStart;
                DateTime adjustedEnd = adjustedStart.plus(durationMs);

                endDateTime =
                        dateTimeManager.getEndTime(this.startDateTime, adjustedEnd);

                // The flag was set just above, so the toast shows here and the flag is cleared
                // before the times are published.
                checkAutoAdjusted();

                // Replaces an end at or before the start with the rounded default bookable end.
                ensureEndIsAfterStart();

                updateShownTimes();
            }
        }
    }

    /**
     * Posts a {@link VisibleTimePickerUpdateEvent} with the current times
     * and saves them to the preferences
     */
    public void updateShownTimes() {
        EventService.getInstance().getEventBus()
                .post(new VisibleTimePickerUpdateEvent(startDateTime, endDateTime));

        setStartDateTime(startDateTime);
        setEndDateTime(endDateTime);

        savePreferences();
    }

    public void savePreferences() {
        // Stored as Joda ISO text from toString, which getDateTimesFromPreferences reads back with
        // DateTime.parse; both fields have to be non-null here.
        AppSettings.getInstance().getDateTimeSettings().save(getStartDateTime().toString(),
                getEndDateTime().toString());
    }

    /**
     * Fields are set raw, then initDateTimePicker clamps them through initTimes, reapplies bounds
     * and sets both picker listeners again; the duration is then shown for the arguments as
     * passed, before clamping.
     */
    public void updatePickerFromHome(DateTime startDateTime, DateTime endDateTime) {
        setStartDateTime(startDateTime);
        setEndDateTime(endDateTime);
        initDateTimePicker(true);
        onUpdateDuration(startDateTime, endDateTime);
    }

    /**
     * The order is required: views are configured first, the manager has to exist before
     * setDefaultDateTimes reads preferences through it, and the pickers are filled only once the
     * fields hold a pair.
     */
    private void init() {
        saveInstanceOfPickers();
        setupDateRangeTabs();
        initiateDateTimeManager();
        setDefaultDateTimes();
        initDateTimePicker(true);
    }

    /**
     * Make sure we save/restore the state of the individual pickers.
     */
    private void saveInstanceOfPickers() {
        startTimePicker.setSaveFromParentEnabled(false);
        startTimePicker.setSaveEnabled(true);
        endTimePicker.setSaveFromParentEnabled(false);
        endTimePicker.setSaveEnabled(true);
    }

    private void setupDateRangeTabs() {
        // setup is required before adding tabs to a TabHost that is not hosted by a TabActivity.
        tabHost.setup();
        TabHost.TabSpec startTab = tabHost.newTabSpec(getResources().getString(R.string.set_start_date));
        startTab.setContent(R.id.start_date_group);
        startTab.setIndicator(getResources().getString(R.string.picker_arrive_caps));

        TabHost.TabSpec endTab = tabHost.newTabSpec(getResources().getString(R.string.set_end_date));
        endTab.setContent(R.id.end_date_group);
        endTab.setIndicator(getResources().getString(R.string.until_caps));

        tabHost.addTab(startTab);
        tabHost.addTab(endTab);
        tabHost.setOnTabChangedListener(OnTabChangeListener());
    }

    /**
     * Keeps the approve label in step when the user switches tabs by tapping the tab indicators
     * rather than the approve button.
     */
    private TabHost.OnTabChangeListener OnTabChangeListener() {
        return new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                switch (tabHost.getCurrentTab()) {
                    case START:
                        updateButtonText(START);
                        break;
                    case END:
                        updateButtonText(END);
                        break;
                }
            }
        };
    }

    private void updateButtonText(@TabOption final int tabOption) {
        switch (tabOption) {
            case START:
                approveButton.setText(getResources().getString(R.string.picker_next));
                break;
            case END:
                approveButton.setText(getResources().getString(R.string.picker_ok));
                break;
        }
    }

    /**
     * Runs only once; the minute-truncated now values give the fields a non-null pair before
     * preferences are read.
     */
    private void initiateDateTimeManager() {
        if (dateTimeManager == null) {
            dateTimeManager = new DateTimeManager();
            startDateTime = TimeUtils.removeLessThanMinute(TimeUtils.belbetiaNow());
            endDateTime = TimeUtils.removeLessThanMinute(TimeUtils.belbetiaNow());
        }
    }

    /**
     * The start is parsed and clamped first so the end can be clamped relative to it; if only the
     * end is stored, it is clamped against whatever start the field already holds.
     */
    private void getDateTimesFromPreferences() {
        AppSettings.DateTimeSettings dateTimesPrefs =
                AppSettings.getInstance().getDateTimeSettings();
        if (dateTimesPrefs.getStartDateTime() != null)
            startDateTime = dateTimeManager.getStartTime(DateTime.parse(dateTimesPrefs.getStartDateTime()));
        if (dateTimesPrefs.getEndDateTime() != null)
            endDateTime = dateTimeManager.getEndTime(startDateTime, DateTime.parse(dateTimesPrefs.getEndDateTime()));
    }

    /**
     * isStartTime is captured by both listeners; both callers pass true, so every later change
     * applies start-visible bounds.
     */
    private void initDateTimePicker(final boolean isStartTime) {

        initTimes(this.startDateTime, this.endDateTime);

        updatePicker(isStartTime);

        // A start change clamps the raw value, repairs the end, reapplies bounds, and repeats
        // updatePicker when clamping moved the start by a whole minute or more.
        startTimePicker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
            @Override
            public void onDateTimeChanged(final DateTime dateTime) {
                startDateTime = dateTimeManager.getStartTime(dateTime);
                ensureEndIsAfterStart();
                updatePicker(isStartTime);
                boolean autoAdjusted = checkForAutoAdjust(dateTime, startDateTime);
                Log.d("Start date to: %s", startDateTime.toString());
                if (autoAdjusted)
                    updatePicker(isStartTime);

                onUpdateDuration(startDateTime, endDateTime);
            }
        });

        // An end change is clamped against the current start and does not go through
        // ensureEndIsAfterStart; bounds are reapplied only when clamping moved the end by at least
        // one minute.
        endTimePicker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
            @Override
            public void onDateTimeChanged(DateTime dateTime) {
                endDateTime = dateTimeManager.getEndTime(startDateTime, dateTime);
                boolean autoAdjusted = checkForAutoAdjust(dateTime, endDateTime);
                Log.d("End date to: %s", endDateTime.toString());
                if (autoAdjusted)
                    updatePicker(isStartTime);

                onUpdateDuration(startDateTime, endDateTime);
            }
        });
    }

    /**
     * Null inputs fall back to now before clamping.
     */
    private void initTimes(final DateTime startTime, final DateTime endTime) {
        DateTime startDate = startTime == null ? TimeUtils.belbetiaNow() : startTime;
        DateTime endDate = endTime == null ? TimeUtils.belbetiaNow() : endTime;
        startDateTime = dateTimeManager.getStartTime(startDate);
        endDateTime = dateTimeManager.getEndTime(startDateTime, endDate);

        // Configure start first, because end relies on it
        checkAndUpdateDateTime(true);
        checkAndUpdateDateTime(false);
    }

    /**
     * Both pickers get the same min and max, computed for the start or for the end depending on
     * isStartTimeVisible, and only that visible field is pulled into the range before the pickers
     * are updated.
     */
    private void updatePicker(final boolean isStartTimeVisible) {

        if (startTimePicker != null && endTimePicker != null) {
            DateTime min = getMin(isStartTimeVisible);
            DateTime max = getMax(isStartTimeVisible);

            checkAndUpdateDateTime(isStartTimeVisible, min, max);

            startTimePicker.update(startDateTime);
            endTimePicker.update(endDateTime);

            // Min/Max DateTime as entered
            startTimePicker.setBoundaries(min, max);
            endTimePicker.setBoundaries(min, max);

        }
    }

    /**
     * Start bounds come from getMinStart and getMaxStart; end bounds depend on the current start.
     */
    private DateTime getMin(final boolean isStartTimeVisible) {
        return isStartTimeVisible ?
                dateTimeManager.getMinStart(isStartTimeVisible) :
                dateTimeManager.getMinEnd(startDateTime, true);
    }

    private DateTime getMax(final boolean isStartTimeVisible) {
        return isStartTimeVisible ?
                dateTimeManager.getMaxStart(true) :
                dateTimeManager.getMaxEnd(startDateTime, true);
    }

    /**
     * Above max becomes max, below min becomes min, otherwise the field is left unchanged; max is
     * tested first.
     */
    private void checkAndUpdateDateTime(final boolean isStartTime, final DateTime minDateTIme,
                                        final DateTime maxDateTime) {
        DateTime currentDateTime = isStartTime ? startDateTime : endDateTime;
        if (currentDateTime.isAfter(maxDateTime)) {
            updateDateTime(isStartTime, maxDateTime);

        } else if (currentDateTime.isBefore(minDateTIme)) {
            updateDateTime(isStartTime, minDateTIme);
        }
    }

    private void checkAndUpdateDateTime(boolean startTime) {
        checkAndUpdateDateTime(startTime, getMin(startTime), getMax(startTime));
    }

    private void updateDateTime(final boolean isStartTimeBoundary, final DateTime dateTime) {
        if (isStartTimeBoundary) {
            startDateTime = dateTime;
        } else {
            endDateTime = dateTime;
        }
    }

    /**
     * minutesBetween truncates toward zero, so a 59-second difference counts as no adjustment
     * while 61 seconds counts as one.
     */
    private boolean checkForAutoAdjust(DateTime changedTime, DateTime newTime) {
        int diff = Minutes.minutesBetween(changedTime, newTime).getMinutes();
        Integer minutesAdjusted = diff;
        return minutesAdjusted != 0;
    }

    /**
     * Update Duration TextView with formatted text
     *
     * @param startDateTime new start time
     * @param endDateTime   new end time
     */
    private void onUpdateDuration(final DateTime startDateTime, final DateTime endDateTime) {
        Duration currentDuration = null;
        Duration minimumDuration = null;

        if (startDateTime != null && endDateTime != null) {
            currentDuration = Duration.millis(endDateTime.getMillis() - startDateTime.getMillis());
        }
        Integer minBookableDurationMinutes = dateTimeManager.getMinBookableDuration();

        if (minBookableDurationMinutes != null) {
            minimumDuration = Duration.standardMinutes(minBookableDurationMinutes);
        }

        // Comparison is in whole minutes. Example: a 20-minute span against a 30-minute minimum
        // shows 30 minutes; when either time is null, the null current duration goes to the
        // formatter.
        if (currentDuration == null
                || minimumDuration == null
                || currentDuration.getStandardMinutes()
                >= minimumDuration.getStandardMinutes()) {

            /*
             * Show currentDuration unless both durations are known
             * and currentDuration is shorter than minimumDuration
             */
            final String duration =
                    DurationFormatter.printForTimePicker(getContext(), currentDuration);
            durationValue.setText(duration);

        } else {
            final String duration =
                    DurationFormatter.printForTimePicker(getContext(), minimumDuration);
            durationValue.setText(duration);
        }
    }

    /**
     * Reset original values when dismissing Date range Picker
     */
    private void resetDateTimes() {
        startDateTime = oldStartDateTime;
        // The end is restored after the start so ensureEndIsAfterStart checks against the restored
        // start.
        resetEndDateTime();
    }

    private void resetEndDateTime() {
        endDateTime = oldEndDateTime;
        ensureEndIsAfterStart();
    }

    private void ensureEndIsAfterStart() {
        // Equal times count as invalid, so a zero-length span is also replaced; rounding is
        // applied to the computed default end.
        if (endDateTime.isBefore(startDateTime) || endDateTime.isEqual(startDateTime))
            endDateTime = TimeUtils.roundUp(dateTimeManager.getDefaultBookableEndTime(startDateTime));
    }

    private void setOldDateTimes() {
        oldStartDateTime = startDateTime;
        oldEndDateTime = endDateTime;
    }

    private boolean isOldDateTimes() {
        // isEqual compares instants, so the same moment expressed in another time zone still
        // counts as unchanged.
        return startDateTime.isEqual(oldStartDateTime) && endDateTime
                .isEqual(oldEndDateTime);
    }

    private void checkAutoAdjusted() {
        if (timesAutoAdjusted) {
            NotificationService.showToast(getContext().getString(R.string.auto_adjusted_time_notification));
            timesAutoAdjusted = false;
        }
    }

    private void trackDuration() {
        long start = startDateTime.getMillis();
        long end = endDateTime.getMillis();

        long diff = end - start;
        TimeUnit.MILLISECONDS.toMinutes(diff);
    }

    /**
     * Values other than START or END leave the current tab as it is.
     */
    private void setTabsSelection(int tabOption) {
        switch (tabOption) {
            case START:
                tabHost.setCurrentTab(START);
                break;
            case END:
                tabHost.setCurrentTab(END);
                break;
        }
    }

    private void closeDateTimeRangePicker() {
        hide();
    }
}
