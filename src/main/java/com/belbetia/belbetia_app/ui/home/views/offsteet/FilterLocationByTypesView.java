/*
 * Shows four mutually exclusive parking-type filter buttons (all, normal plus garage, park and
 * ride, airport plus harbour) and keeps a set of type strings that matches the chosen button. On
 * construction the set is loaded from AppSettings, the button matching its contents is
 * highlighted, and then click listeners are attached. A click, like any call to selectGroup,
 * recolors all four buttons and then rewrites the set so it holds just the strings of the chosen
 * group. Callers read the set through getFilterTypeList, and nothing in this class writes it back
 * to AppSettings.
 */
package com.belbetia.belbetia_app.ui.home.views.offsteet;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.utils.TextHelper;
import com.belbetia.belbetia_service.system.AppSettings;
import com.shamanland.fonticon.FontIconTextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;

public class FilterLocationByTypesView extends FrameLayout {

    /**
     * Group codes checked by TypeGroup; the switches below send any code they do not list, ALL
     * included, through their default branch.
     */
    public static final int ALL = 0;
    public static final int NORMAL_AND_GARAGE = 1;
    public static final int PARK_AND_RIDE = 2;
    public static final int AIRPORT_AND_HARBOUR = 3;

    @BindView(R.id.type_all_filter)
    public RelativeLayout allFiltersContainer;
    @BindView(R.id.type_all_filter_text)
    public TextView allFiltersText;
    @BindView(R.id.type_normal_and_garage_filter)
    public RelativeLayout normalAndGagageFiltersContainer;
    @BindView(R.id.type_parkandride_filter)
    public RelativeLayout parkAndRideFiltersContainer;
    @BindView(R.id.type_airport_and_harbour_filter)
    public RelativeLayout airportAndHarbourFiltersContainer;
    @BindView(R.id.filter_icon_normalparking)
    public FontIconTextView iconNormal;
    @BindView(R.id.filter_icon_garageparking)
    public FontIconTextView iconGarage;
    @BindView(R.id.filter_icon_parkandrideparking)
    public FontIconTextView iconParkAndRide;
    @BindView(R.id.filter_icon_airportparking)
    public FontIconTextView iconAirport;
    @BindView(R.id.filter_icon_harbourparking)
    public FontIconTextView iconHarbour;

    /**
     * Holds the raw type strings of the current selection. reset refills this same instance in
     * place, so a reference returned by getFilterTypeList keeps following later changes.
     */
    private HashSet<String> savedTypeOptions = new HashSet<>();

    public FilterLocationByTypesView(Context context) {
        super(context);
        init();
    }

    public FilterLocationByTypesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilterLocationByTypesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Besides recoloring, selecting ALL removes all five group type strings from savedTypeOptions.
     */
    public void resetSelectionColors() {
        selectGroup(ALL);
    }

    /**
     * Reloads the set from preferences and highlights one button for it. The checks run in a fixed
     * order and each match calls selectGroup, which also rewrites the set, so earlier groups win:
     * with saved {off-street, park-and-ride}, the airport and harbor checks miss, park-and-ride
     * matches and removes off-street, so the later off-street check misses and PARK_AND_RIDE stays
     * selected. A non-empty set holding none of the five strings leaves the colors unchanged.
     */
    public void updateSelection() {
        reset();

        if (savedTypeOptions == null || savedTypeOptions.isEmpty()) {
            resetSelectionColors();
        } else {
            checkAndSelect(AIRPORT_AND_HARBOUR, savedTypeOptions, "airport-parking");
            checkAndSelect(AIRPORT_AND_HARBOUR, savedTypeOptions, "harbor-parking");
            checkAndSelect(PARK_AND_RIDE, savedTypeOptions, "park-and-ride");
            checkAndSelect(NORMAL_AND_GARAGE, savedTypeOptions, "professional-garage");
            checkAndSelect(NORMAL_AND_GARAGE, savedTypeOptions, "off-street");
        }
    }

    /**
     * Copies the saved types from AppSettings into the existing set; a null result from
     * preferences leaves it empty. Only the data changes here, not the colors.
     */
    public void reset() {
        HashSet<String> fromPrefs = AppSettings.getInstance().getSavedFilterType();
        if (fromPrefs != null) {
            savedTypeOptions.clear();
            savedTypeOptions.addAll(fromPrefs);
        } else {
            savedTypeOptions.clear();
        }
    }

    /**
     * Returns the live set, not a copy, so later clicks change what a caller already holds.
     */
    public HashSet<String> getFilterTypeList() {
        if (savedTypeOptions == null) {
            return new HashSet<>();
        }
        return savedTypeOptions;
    }

    /**
     * Selected buttons get the primary background with white text or icons, unselected ones a
     * white background with grey; the default branch is the ALL button.
     */
    private void setSelectionColor(@TypeGroup int group, boolean isSelected) {
        int backgroundColor = ContextCompat.getColor(getContext(), isSelected ? R.color.primary : R.color.white);
        int textColor = ContextCompat.getColor(getContext(), isSelected ? R.color.white : R.color.grey);

        switch(group) {
            default:
                allFiltersContainer.setBackgroundColor(backgroundColor);
                allFiltersText.setTextColor(textColor);
                break;
            case NORMAL_AND_GARAGE:
                normalAndGagageFiltersContainer.setBackgroundColor(backgroundColor);
                iconNormal.setTextColor(textColor);
                iconGarage.setTextColor(textColor);
                break;
            case PARK_AND_RIDE:
                parkAndRideFiltersContainer.setBackgroundColor(backgroundColor);
                iconParkAndRide.setTextColor(textColor);
                break;
            case AIRPORT_AND_HARBOUR:
                airportAndHarbourFiltersContainer.setBackgroundColor(backgroundColor);
                iconAirport.setTextColor(textColor);
                iconHarbour.setTextColor(textColor);
        }
    }

    /**
     * Highlights exactly one of the four buttons and dims the other three, then makes the type set
     * match the group.
     */
    private void selectGroup(@TypeGroup int group) {
        switch(group) {
            default:
                setSelectionColor(ALL, true);
                setSelectionColor(NORMAL_AND_GARAGE, false);
                setSelectionColor(PARK_AND_RIDE, false);
                setSelectionColor(AIRPORT_AND_HARBOUR, false);
                break;
            case NORMAL_AND_GARAGE:
                setSelectionColor(ALL, false);
                setSelectionColor(NORMAL_AND_GARAGE, true);
                setSelectionColor(PARK_AND_RIDE, false);
                setSelectionColor(AIRPORT_AND_HARBOUR, false);
                break;
            case PARK_AND_RIDE:
                setSelectionColor(ALL, false);
                setSelectionColor(NORMAL_AND_GARAGE, false);
                setSelectionColor(PARK_AND_RIDE, true);
                setSelectionColor(AIRPORT_AND_HARBOUR, false);
                break;
            case AIRPORT_AND_HARBOUR:
                setSelectionColor(ALL, false);
                setSelectionColor(NORMAL_AND_GARAGE, false);
                setSelectionColor(PARK_AND_RIDE, false);
                setSelectionColor(AIRPORT_AND_HARBOUR, true);
                break;
        }

        updateFiltersByGroup(group);
    }

    /**
     * Selects the group only when the saved set holds the given type string; otherwise nothing
     * changes.
     */
    private void checkAndSelect(@TypeGroup int group, HashSet<String> savedOptions, String type) {
        if (savedOptions.contains(type)) {
            selectGroup(group);
        }
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout into this view and binds the annotated fields; this has to run
        // before bindViews, which dereferences them.
        ButterKnife.bind(this, inflater.inflate(R.layout.filter_location_by_types_view, this, true));
        bindViews();
    }

    /**
     * Applies fonts, loads the saved types and highlights the matching button before listeners are
     * attached, so the initial state is not driven by a click.
     */
    private void bindViews() {
        allFiltersText.setTypeface(TextHelper.getRegularFont());
        iconNormal.setTypeface(TextHelper.getBelbetiaIconFont());
        iconParkAndRide.setTypeface(TextHelper.getBelbetiaIconFont());
        iconGarage.setTypeface(TextHelper.getBelbetiaIconFont());
        iconAirport.setTypeface(TextHelper.getBelbetiaIconFont());
        iconHarbour.setTypeface(TextHelper.getBelbetiaIconFont());

        reset();
        updateSelection();
        setFilterButtonOnClickListener();
    }

    private void setFilterButtonOnClickListener() {
        allFiltersContainer.setOnClickListener(onFilterLocationByTypeGroup());
        normalAndGagageFiltersContainer.setOnClickListener(onFilterLocationByTypeGroup());
        parkAndRideFiltersContainer.setOnClickListener(onFilterLocationByTypeGroup());
        airportAndHarbourFiltersContainer.setOnClickListener(onFilterLocationByTypeGroup());
    }

    /**
     * Each call builds a new listener; none holds state, and each finds the group from the clicked
     * view.
     */
    private View.OnClickListener onFilterLocationByTypeGroup() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (savedTypeOptions == null) {
                    savedTypeOptions = new HashSet<>();
                }

                selectGroup(getTypeGroupByView(v));
            }
        };
    }

    /**
     * Matches with equals against the bound containers; the ALL container and any other view fall
     * through to ALL.
     */
    @TypeGroup
    private int getTypeGroupByView(View v) {
        if (v.equals(normalAndGagageFiltersContainer)) {
            return NORMAL_AND_GARAGE;
        } else if (v.equals(parkAndRideFiltersContainer)) {
            return PARK_AND_RIDE;
        } else if (v.equals(airportAndHarbourFiltersContainer)) {
            return AIRPORT_AND_HARBOUR;
        }

        return ALL;
    }

    /**
     * Adds the chosen group's strings and removes the other groups' strings; ALL removes all five,
     * leaving a set that updateSelection treats as ALL. Strings outside these five are left in
     * place.
     */
    private void updateFiltersByGroup(@TypeGroup int group) {
        switch(group) {
            default:
                savedTypeOptions.remove("off-street");
                savedTypeOptions.remove("professional-garage");
                savedTypeOptions.remove("park-and-ride");
                savedTypeOptions.remove("airport-parking");
                savedTypeOptions.remove("harbor-parking");
                break;
            case NORMAL_AND_GARAGE:
                savedTypeOptions.add("off-street");
                savedTypeOptions.add("professional-garage");
                savedTypeOptions.remove("park-and-ride");
                savedTypeOptions.remove("airport-parking");
                savedTypeOptions.remove("harbor-parking");
                break;
            case PARK_AND_RIDE:
                savedTypeOptions.add("park-and-ride");
                savedTypeOptions.remove("professional-garage");
                savedTypeOptions.remove("off-street");
                savedTypeOptions.remove("airport-parking");
                savedTypeOptions.remove("harbor-parking");
                break;
            case AIRPORT_AND_HARBOUR:
                savedTypeOptions.add("airport-parking");
                savedTypeOptions.add("harbor-parking");
                savedTypeOptions.remove("park-and-ride");
                savedTypeOptions.remove("off-street");
                savedTypeOptions.remove("professional-garage");
                break;
        }
    }

    /**
     * Source-only IntDef, so lint limits group arguments to the four constants; it has no runtime
     * effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ALL, NORMAL_AND_GARAGE, PARK_AND_RIDE, AIRPORT_AND_HARBOUR})
    public @interface TypeGroup {}
}
