/*
 * Builds a filter panel shown in a bottom-sheet dialog, with four filter views (bookability, type,
 * properties, price) and a toolbar that carries Reset and Apply actions. Apply gathers each view's
 * selections, saves every category and their union to AppSettings, drives the attached map
 * listener to hide the panel and search again, and posts FiltersUpdateEvent(true). Reset clears
 * the saved filters and the views, drives the same listener steps, and posts
 * FiltersUpdateEvent(false). The getter methods read the saved sets back as lists. onCreateView
 * must bind the views, build the toolbar action view, and only then create the dialog; a listener
 * must be attached before either action is tapped.
 */
package com.belbetia.belbetia_app.ui.home.fragments.offstreet;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.home.offstreet.FiltersUpdateEvent;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.ui.common.views.CustomBottomSheetDialog;
import com.belbetia.belbetia_app.ui.home.interfaces.MapFilterLocationInterface;
import com.belbetia.belbetia_app.ui.home.views.offsteet.FilterLocationByBookabilityView;
import com.belbetia.belbetia_app.ui.home.views.offsteet.FilterLocationByPriceView;
import com.belbetia.belbetia_app.ui.home.views.offsteet.FilterLocationByPropertiesView;
import com.belbetia.belbetia_app.ui.home.views.offsteet.FilterLocationByTypesView;
import com.belbetia.belbetia_app.utils.APIChecker;
import com.belbetia.belbetia_app.utils.FilterHelper;
import com.belbetia.belbetia_service.event.EventService;
import com.belbetia.belbetia_service.system.AppSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The bound view fields are public so the ButterKnife binder can assign them; they are null before
 * onCreateView runs and after the binding is cleared.
 */
public class FiltersFragment extends BaseFragment {
    @BindView(R.id.filter_location_by_bookability)
    public FilterLocationByBookabilityView filterLocationByBookabilityView;

    @BindView(R.id.filter_location_by_properties)
    public FilterLocationByPropertiesView filterLocationByPropertiesView;

    @BindView(R.id.filter_location_by_type)
    public FilterLocationByTypesView filterLocationByTypeView;

    @BindView(R.id.filter_location_price)
    public FilterLocationByPriceView filterLocationByPriceView;

    @BindView(R.id.tool_bar)
    public Toolbar toolbar;

    @BindView(R.id.separator)
    public View separator;

    /**
     * Created only at the end of onCreateView, so show(), hide() and isShowing() do nothing, or
     * return false, until the view exists.
     */
    private BottomSheetDialog bottomSheetDialog;
    private View applyAndResetFilterView;
    private TextView resetTxt;
    private TextView applyTxt;
    /**
     * Changed only through setIsFilterApplied, which also broadcasts the new value.
     */
    private boolean isFilterApplied;
    private boolean isInitialized;

    /**
     * Rebuilt from scratch on every apply; being a set, a value that appears in more than one
     * category is stored once.
     */
    private HashSet<String> filterLocationList = new HashSet<>();
    private MapFilterLocationInterface mapFilterLocationListener;
    private RelativeLayout.LayoutParams contentViewParams;

    public FiltersFragment() {
        super(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false; the same view is later handed to the bottom-sheet dialog as its
        // content.
        View view = inflater.inflate(getFragmentLayout(), parent, false);
        ButterKnife.bind(this, view);

        log("onCreateView");
        isInitialized = true;
        // bindViews must run before initViews, because initViews colours resetTxt and applyTxt,
        // which only exist once bindViews has inflated the action view; in the other order they
        // are null.
        bindViews();
        initViews();

        // Done last so the dialog receives a fully configured view; until this line runs, show()
        // returns early.
        setupBottomSheetDialog(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        if (this.bottomSheetDialog != null) {
            // The listener is cleared so that a late dismiss callback cannot reach a newer dialog.
            this.bottomSheetDialog.setOnDismissListener(null);
            this.bottomSheetDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.filter_locations_view;
    }

    /**
     * Returns this so it can be chained after construction. Apply and Reset both call the listener
     * directly without checking it, so it has to be attached before the panel is used.
     */
    public FiltersFragment attachMapFilterLocationListener(
            MapFilterLocationInterface mapFilterLocationListener) {
        this.mapFilterLocationListener = mapFilterLocationListener;
        return this;
    }

    public boolean isFilterApplied() {
        return isFilterApplied;
    }

    /**
     * Stores the flag and posts it on the shared event bus, so subscribers see true after Apply
     * and false after Reset.
     */
    public void setIsFilterApplied(boolean isFilterApplied) {
        this.isFilterApplied = isFilterApplied;
        EventService.getInstance().getEventBus().post(new FiltersUpdateEvent(isFilterApplied));
    }

    /**
     * Copies the saved combined set into a new list, so callers can change the list without
     * touching the stored set. A null saved set gives an empty list, and the order follows set
     * iteration, not selection order. The four getters below work the same way for their own
     * category.
     */
    public List<String> getFilterOptions() {
        List<String> filterOptionsList = new ArrayList<>();
        HashSet<String> set = AppSettings.getInstance().getSavedFilterOptions();
        if (set != null) {
            filterOptionsList.clear();
            filterOptionsList.addAll(set);
        }
        return filterOptionsList;
    }

    public List<String> getFilterType() {
        List<String> savedFilterType = new ArrayList<>();
        HashSet<String> set = AppSettings.getInstance().getSavedFilterType();
        if (set != null) {
            savedFilterType.clear();
            savedFilterType.addAll(set);
        }
        return savedFilterType;
    }

    public List<String> getFilterProp() {
        List<String> savedFilterProp = new ArrayList<>();
        HashSet<String> set = AppSettings.getInstance().getSavedFilterProp();
        if (set != null) {
            savedFilterProp.clear();
            savedFilterProp.addAll(set);
        }
        return savedFilterProp;
    }

    public List<String> getFilterPrice() {
        List<String> savedFilterPrice = new ArrayList<>();
        HashSet<String> set = AppSettings.getInstance().getSavedFilterPrice();
        if (set != null) {
            savedFilterPrice.clear();
            savedFilterPrice.addAll(set);
        }
        return savedFilterPrice;
    }

    public List<String> getFilterBookability() {
        List<String> savedFilterBookability = new ArrayList<>();
        HashSet<String> set = AppSettings.getInstance().getSavedFilterBookability();
        if (set != null) {
            savedFilterBookability.clear();
            savedFilterBookability.addAll(set);
        }
        return savedFilterBookability;
    }

    /**
     * Builds the union of the price list from FilterHelper and the type, property and bookability
     * lists, then also saves each category on its own. For example, types ["a"] and properties
     * ["a","b"] give the combined set {a, b}, while each separate entry keeps its own full list.
     * The price category is taken from FilterHelper rather than from filterLocationByPriceView.
     */
    public void setFilterOptions() {
        filterLocationList.clear();
        filterLocationList.addAll(FilterHelper.getFilterList());
        filterLocationList.addAll(filterLocationByTypeView.getFilterTypeList());
        filterLocationList.addAll(filterLocationByPropertiesView.getFilterPropList());
        filterLocationList.addAll(filterLocationByBookabilityView.getFilterBookabilityList());
        AppSettings.getInstance().saveFilterPrice(FilterHelper.getFilterList());
        AppSettings.getInstance().saveFilterBookability(
                filterLocationByBookabilityView.getFilterBookabilityList());
        AppSettings.getInstance().saveFilterType(filterLocationByTypeView.getFilterTypeList());
        AppSettings.getInstance().saveFilterProp(filterLocationByPropertiesView.getFilterPropList());
        AppSettings.getInstance().saveFilterOptions(filterLocationList);
    }

    /**
     * Resets only the four views; saved settings are left as they are.
     */
    public void initFilter() {
        filterLocationByBookabilityView.reset();
        filterLocationByTypeView.reset();
        filterLocationByPropertiesView.reset();
        filterLocationByPriceView.reset();
    }

    /**
     * Runs from onCreateView and again on every show(), so the click listeners are set again and
     * the action view is re-added each time.
     */
    public void initViews() {
        setToolbar();
        resetTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        applyTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
        toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * Asks each filter view to redraw from its own state; this class never calls it itself.
     */
    public void updateSelectedViews() {
        // Bookability View
        filterLocationByBookabilityView.updateSwitchBtnSate();
        // Parking Type View
        filterLocationByTypeView.updateSelection();
        // Parking Properties View
        filterLocationByPropertiesView.updateBackgroundButton();
        // Price Range View
        filterLocationByPriceView.updateSwitchBtnSate();
    }

    /**
     * The toolbar is passed as the parent only so the layout params resolve; attachToRoot is
     * false, and customiseToolbar adds the view itself.
     */
    private void bindViews() {
        // Inflate the custom menu item of the filter
        applyAndResetFilterView = ((LayoutInflater)getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.filter_toolbar_actions, toolbar, false);
        resetTxt = (TextView) applyAndResetFilterView.findViewById(R.id.resetTxt);
        applyTxt = (TextView) applyAndResetFilterView.findViewById(R.id.applyTxt);
    }

    private void setToolbar() {
        customiseToolbar();
        resetTxt.setOnClickListener(onResetFilters());
        applyTxt.setOnClickListener(onApplyFilters());
    }

    private void customiseToolbar() {
        toolbar.setTitle(R.string.filter_locations_filter);
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Right gravity places the Reset and Apply actions at the end of the toolbar.
        lp.gravity = Gravity.RIGHT;
        // customiseToolbar runs on every show(), and adding a view that already has a parent
        // throws IllegalStateException; removing it first makes the re-add valid, and on the first
        // call the removal does nothing.
        toolbar.removeView(applyAndResetFilterView);
        toolbar.addView(applyAndResetFilterView, lp);
        toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
        resetTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        applyTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.white));
        // setElevation takes pixels, so the shadow is 8 px high whatever the screen density.
        setShadowForToolbar(8);
        separator.setVisibility(View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setShadowForToolbar(float shadowHeight) {
        // The elevation is set only when APIChecker.isAPI21() returns true; on other devices the
        // toolbar has no shadow.
        if (APIChecker.isAPI21()) {
            toolbar.setElevation(shadowHeight);
        }
    }

    /**
     * Clears storage first, then the views, then makes the same listener calls as Apply, ending
     * with the applied flag set to false.
     */
    private void resetAllFilters() {
        // Reset Saved filters
        AppSettings.getInstance().resetAllSavedFilters();
        // Reset the values
        initFilter();
        // These second reset calls restore each view's visual state after initFilter has reset its
        // values.
        filterLocationByBookabilityView.resetBookabilitySwitchBtn();
        filterLocationByTypeView.resetSelectionColors();
        filterLocationByPropertiesView.resetPropButton();
        filterLocationByPriceView.resetPriceSwitchBtn();
        mapFilterLocationListener.showFilterNotificationView();
        mapFilterLocationListener.showFilterView(false);
        mapFilterLocationListener.executeSearch();
        setIsFilterApplied(false);
    }

    private View.OnClickListener onApplyFilters() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selections are saved before the listener runs the search, so a search that
                // reads AppSettings sees the new filters.
                setFilterOptions();
                mapFilterLocationListener.showFilterNotificationView();
                mapFilterLocationListener.showFilterView(false);
                mapFilterLocationListener.executeSearch();
                setIsFilterApplied(true);
            }
        };
    }

    private View.OnClickListener onResetFilters() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAllFilters();
            }
        };
    }

    /**
     * Does nothing before onCreateView. Each call refreshes the toolbar through initViews before
     * showing the sheet.
     */
    public void show() {
        if (this.bottomSheetDialog == null) {
            return;
        }
        log("show");

        initViews();

        this.bottomSheetDialog.show();
    }

    public void hide() {
        if (this.bottomSheetDialog == null) {
            return;
        }
        log("hide");

        // hide() keeps the dialog instance so a later show() reuses it; unlike a dismissal, it
        // does not trigger DismissListener.
        this.bottomSheetDialog.hide();
    }

    public boolean isShowing() {
        // Gives false both before the dialog exists and while it is hidden.
        return (this.bottomSheetDialog != null) && (this.bottomSheetDialog.isShowing());
    }

    private void setupBottomSheetDialog(View contentView) {
        // Uses the host activity as the dialog context, so the fragment must be attached when
        // onCreateView runs.
        this.bottomSheetDialog = new CustomBottomSheetDialog(getActivity());
        this.bottomSheetDialog.setContentView(contentView);
        this.bottomSheetDialog.setOnDismissListener(new DismissListener());
        // Being cancelable, the sheet closes on back press or an outside tap, and that close
        // reaches DismissListener.
        this.bottomSheetDialog.setCancelable(true);
    }

    private class DismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Runs whenever the sheet is closed by cancel or dismiss, but not after hide().
            log("onDismiss");
            bottomSheetDialog.cancel();
        }
    }
}
