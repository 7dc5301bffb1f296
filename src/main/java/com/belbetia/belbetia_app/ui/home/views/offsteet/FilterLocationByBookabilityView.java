/*
 * Two switches that edit a working set of bookability filters, "not_available" and "not_bookable".
 * reset refills the working set from the copy saved in AppSettings, the switch listeners add or
 * remove each switch's key as it is toggled, and getFilterBookabilityList hands the working set to
 * the caller. updateSwitchBtnSate reloads from settings and sets each switch to match. Setup
 * inflates the layout, hides the not-bookable row unless the feature switch enables it, loads the
 * saved set, registers the listeners and then syncs the switches.
 */
package com.belbetia.belbetia_app.ui.home.views.offsteet;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_service.system.AppSettings;
import com.belbetia.belbetia_service.system.FeatureSwitcher;
import com.rey.material.widget.Switch;

import java.util.HashSet;

public class FilterLocationByBookabilityView
        extends FrameLayout
{
    @BindView(R.id.not_available_parking_spaces_switch)
    public Switch notAvailableSwitch;
    @BindView(R.id.not_bookable_parking_spaces_switch)
    public Switch notBookableSwitch;
    @BindView(R.id.not_available_entry)
    public RelativeLayout notAvailableEntry;
    @BindView(R.id.not_bookable_entry)
    public RelativeLayout notBookableEntry;

    /**
     * Working copy of the selected filters; switch changes land here, not in AppSettings.
     */
    private HashSet<String> bookabilityFilterList = new HashSet<>();

    public FilterLocationByBookabilityView(Context context)
    {
        super(context);
        init();
    }

    public FilterLocationByBookabilityView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public FilterLocationByBookabilityView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Reloads the saved set first, so any unsaved switch changes are discarded; each switch is
     * then checked only if its key is in the set.
     */
    public void updateSwitchBtnSate()
    {
        reset();
        if (bookabilityFilterList != null && !bookabilityFilterList.isEmpty())
        {
            setCheckRateSwitch(notAvailableSwitch, "not_available");
            setCheckRateSwitch(notBookableSwitch, "not_bookable");
        }
        else
        {
            // An empty or null set unchecks both switches.
            resetBookabilitySwitchBtn();
        }
    }

    public void resetBookabilitySwitchBtn()
    {
        notAvailableSwitch.setChecked(false);
        notBookableSwitch.setChecked(false);
    }

    /**
     * Clears and refills the same set object instead of replacing it, so a set already returned by
     * getFilterBookabilityList sees the new contents; a null saved set leaves it empty.
     */
    public void reset()
    {
        HashSet<String> filterList = AppSettings.getInstance().getSavedFilterBookability();
        if (filterList != null)
        {
            bookabilityFilterList.clear();
            bookabilityFilterList.addAll(filterList);
        }
        else
        {
            bookabilityFilterList.clear();
        }
    }

    /**
     * Returns the live working set, so later switch toggles keep changing what the caller holds.
     */
    public HashSet<String> getFilterBookabilityList()
    {
        if (bookabilityFilterList == null)
        {
            return new HashSet<String>();
        }
        return bookabilityFilterList;
    }

    private void init()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.filter_location_by_bookability_view, this, true);

        ButterKnife.bind(this, view);

        bindViews();
    }

    /**
     * Loading the saved set must come before updateSwitchBtnSate, which sets the switches from it.
     */
    private void bindViews()
    {
        // The row stays in the layout when hidden, but its switch is still bound and listened to.
        notBookableEntry.setVisibility(FeatureSwitcher.getInstance()
                .areNonBookableParkingSpacesEnabled() ? View.VISIBLE : GONE);

        reset();

        // set switch listeners
        setRateSwitchListener();

        // update switch state
        updateSwitchBtnSate();
    }

    private void setRateSwitchListener()
    {
        notAvailableSwitch.setOnCheckedChangeListener(onCheckRateSwitchListener());
        notBookableSwitch.setOnCheckedChangeListener(onCheckRateSwitchListener());
    }

    /**
     * Each call builds a new listener; both switches get their own instance with the same
     * behaviour.
     */
    private Switch.OnCheckedChangeListener onCheckRateSwitchListener()
    {
        return new Switch.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(Switch view, boolean checked)
            {
                if (bookabilityFilterList == null)
                {
                    bookabilityFilterList = new HashSet<>();
                }
                // Reads the switch's current state rather than the checked argument, and maps the
                // switch to its key with getFilter.
                if (view.isChecked())
                {
                    bookabilityFilterList.add(getFilter(view));
                }
                else
                {
                    bookabilityFilterList.remove(getFilter(view));
                }
            }
        };
    }

    /**
     * Compares against the bound switch fields; a switch other than these two gives null.
     */
    @Nullable
    private String getFilter(Switch rateSwitch)
    {
        if (rateSwitch.equals(notAvailableSwitch))
        {
            return "not_available";
        }
        else if (rateSwitch.equals(notBookableSwitch))
        {
            return "not_bookable";
        }
        return null;
    }

    /**
     * Sets the switch to whether the working set contains the key.
     */
    private void setCheckRateSwitch(Switch switchBtn, String filter)
    {
        switchBtn.setChecked(bookabilityFilterList.contains(filter));
    }
}
