/*
 * Shows a dialog with a wheel of duration choices taken from a list of integers supplied by the
 * caller, each labelled through the onstreet_duration_picker_minutes format string. show(List)
 * first runs updateMinutes, which stores the list, preselects its first entry and rebuilds
 * minuteValues (a map from wheel index to the value's text), then sets the wheel's range and
 * labels; only after that does the dialog open. Scrolling the wheel parses the entry at the new
 * index back into selectedDuration and notifies the optional OnDurationChangedListener. OK posts a
 * DurationPickerEvent carrying selectedDuration on the shared event bus, so the listener relies on
 * minuteValues keys matching wheel indices.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.ViewGroup;

import butterknife.BindView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.picker.DurationPickerEvent;
import com.belbetia.belbetia_service.event.EventService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.simonvt.numberpicker.NumberPicker;

public class DurationPicker extends BaseDialogFrameLayout {

    public interface OnDurationChangedListener {
        void onDurationChanged(long selectedDuration);
    }

    /**
     * Wheel index bounds; updateMinutes sets minPicker to 0 and maxPicker to the last index of the
     * supplied list, so a list of three gives 0 and 2.
     */
    private int minPicker, maxPicker;
    /**
     * Holds the first list entry after updateMinutes, then whatever the wheel lands on; this is
     * the value OK posts, and it stays 0 if no list was ever loaded.
     */
    private long selectedDuration;

    /**
     * Replaced by a TreeMap in setupMinutesValues so that values() comes out in index order for
     * getDisplayedValues.
     */
    private Map<Integer, String> minuteValues = new HashMap<>();

    private OnDurationChangedListener durationChangedListener;

    @BindView(R.id.durationPicker)
    public NumberPicker durationPicker;

    private List<Integer> possibleDurations;

    /**
     * Every constructor calls init after super, and init touches durationPicker, so the binding
     * must be in place by the time the superclass constructor returns.
     */
    public DurationPicker(@NonNull Context context) {
        super(context);
        init();
    }

    public DurationPicker(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DurationPicker(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DurationPicker(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setOnDurationChangedListener(OnDurationChangedListener durationChangedListener) {
        this.durationChangedListener = durationChangedListener;
    }

    @Override
    public int getLayout() {
        return R.layout.duration_picker;
    }

    public long getSelectedDuration() {
        return selectedDuration;
    }

    /**
     * The list must hold at least one value, because updateMinutes reads its first element.
     */
    public void show(List<Integer> durations) {
        updateMinutes(durations);
        show();
    }

    /**
     * Builds a new dialog around getView() on each call; called directly it shows the wheel as
     * last configured, so show(List) is the way to load a fresh list.
     */
    @Override
    public DurationPicker show() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setView(getView())
                .setTitle(R.string.onstreet_booking_duration_picker_title)
                .setCancelable(true)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Reads selectedDuration at the moment OK is pressed: the last scrolled
                        // value, or the preselected first entry if the wheel never moved.
                        EventService.getInstance().getEventBus().post(new DurationPickerEvent(this, selectedDuration));
                        dialogInterface.dismiss();
                    }
                });
        alert.create().show();
        return this;
    }

    private void init() {
        disableKeyboard();
    }

    private void initMinutes() {
        /* Listens for changes and preselects the lowest possible duration */
        durationPicker.setOnValueChangedListener(timeListener);
        // Set directly because the change listener fires only when the wheel moves; an empty list
        // throws IndexOutOfBoundsException here.
        selectedDuration = possibleDurations.get(minPicker);
    }

    /**
     * Blocking descendant focus keeps the wheel's inner text field from taking focus, so values
     * are picked by scrolling rather than typing.
     */
    private void disableKeyboard() {
        durationPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Order matters: initMinutes needs possibleDurations and minPicker, and setupMinutesValues
     * reads maxPicker inside its second loop.
     */
    public void updateMinutes(List<Integer> possibleDurations) {
        this.possibleDurations = possibleDurations;
        this.minPicker = 0;
        this.maxPicker = possibleDurations.size() - 1;
        initMinutes();
        setupMinutesValues(minPicker, maxPicker);
    }

    private void setupMinutesValues(int baseValue, int displayAmount) {
        // Dropping the old labels first keeps the range changes below from indexing a label array
        // sized for a previous list.
        durationPicker.setDisplayedValues(null);
        minuteValues.clear();
        int key = 0;
        // With base 0 and the last index as bound, this copies every duration, e.g. [15, 30, 60]
        // gives 0 to "15", 1 to "30" and 2 to "60".
        for (int i = baseValue; i <= displayAmount; i++) {
            minuteValues.put(key, possibleDurations.get(i).toString());
            key += 1;
        }

        int size = minuteValues.size();
        // Runs only for two or more durations; since size - 1 equals maxPicker the loop body runs
        // once and adds key size with the first duration, so [15, 30, 60] also gains 3 to "15",
        // beyond the wheel's maximum of 2.
        if (size - 1 > 0) {
            int t = 0;
            for (int i = size - 1; i <= maxPicker; i++) {
                if (t >= size - 1) {
                    t = 0;
                }
                minuteValues.put(key, possibleDurations.get(t).toString());
                key += 1;
                t += 1;
            }
        }

        minuteValues = new TreeMap<>(minuteValues);

        /* Sets the lowest value of the NumberPicker */
        durationPicker.setMinValue(minPicker);

        /* Sets the highest value of the NumberPicker */
        durationPicker.setMaxValue(size - 1);

        /* Setting the corresponding string for the values displayed */
        durationPicker.setDisplayedValues(getDisplayedValues().toArray(new String[size - 1]));
        // Wrapping is off for a single duration, where the wheel's range is just index 0.
        durationPicker.setWrapSelectorWheel(size - 1 > 0);
    }

    /**
     * Formats each stored value with the minutes string resource in the default locale, in index
     * order once setupMinutesValues has run; the wheel reads these labels starting at index 0.
     */
    public List<String> getDisplayedValues() {
        List<String> displayList = new ArrayList<>();
        List<String> ls = new ArrayList<>(minuteValues.values());
        for (int i = 0; i < ls.size(); i++) {
            displayList.add(String.format(Locale.getDefault(), getContext().getString(R.string.onstreet_duration_picker_minutes), ls.get(i)));
        }
        return displayList;
    }

    private NumberPicker.OnValueChangeListener timeListener = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
            // The wheel index is used as the map key because setupMinutesValues numbers entries
            // from 0 and the wheel's minimum is 0.
            selectedDuration = Integer.parseInt(minuteValues.get(newValue));
            log(selectedDuration);
            if(durationChangedListener != null) {
                durationChangedListener.onDurationChanged(selectedDuration);
            }
        }
    };
}
