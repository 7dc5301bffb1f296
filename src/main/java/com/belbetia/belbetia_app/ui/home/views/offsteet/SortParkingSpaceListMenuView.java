/*
 * Shows a three-tab sort menu inside a FrameLayout and reports which tab the user picks. Every
 * constructor inflates the layout, binds the tab fields, attaches a touch listener to each tab and
 * paints tab 0 as active. A touch released inside a tab resolves the tab index from the view id,
 * records it, recolors all three tabs so exactly one looks active, and then passes the index to
 * the registered SortingTapInterface, if there is one.
 */
package com.belbetia.belbetia_app.ui.home.views.offsteet;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbetia.belbetia_app.R;

public class SortParkingSpaceListMenuView extends FrameLayout {

    @BindView(R.id.distance_tab)
    public RelativeLayout distanceTab;
    @BindView(R.id.price_tab)
    public RelativeLayout priceTab;
    @BindView(R.id.availability_tab)
    public RelativeLayout availabilityTab;
    @BindView(R.id.distance_txt)
    public TextView distanceTxt;
    @BindView(R.id.price_txt)
    public TextView priceTxt;
    @BindView(R.id.availability_txt)
    public TextView availabilityTxt;

    private SortingTapInterface sortSelectedListener;
    /**
     * Value returned by getSelectedOption. It starts at 0 and changes only in getSortTabByView,
     * which runs before the listener is called, so the callback already sees the new value.
     */
    private int selectedTab;

    public SortParkingSpaceListMenuView(Context context) {
        super(context);
        init();
    }

    public SortParkingSpaceListMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SortParkingSpaceListMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public SortParkingSpaceListMenuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public int getSelectedOption() {
        return selectedTab;
    }

    public SortingTapInterface getSortSelectedListener() {
        return sortSelectedListener;
    }

    public void setSortSelectedListener(SortingTapInterface sortSelectedListener) {
        this.sortSelectedListener = sortSelectedListener;
    }

    private void init() {
        // Must come first: binding fills the tab fields that the listener setup and the coloring
        // read, and those fields are null until it runs.
        inflate(getContext());
        setSortTabOnClickListener();
        // Paints distance as active; selectedTab is not written here and keeps its default of 0.
        selectTab(0);
    }

    private View inflate(Context context) {
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing true attaches the inflated content as children of this FrameLayout, and the
        // returned view is then this view itself, which ButterKnife binds against.
        View view = layoutInflater.inflate(R.layout.sort_parking_space_list_menu_view, this, true);

        ButterKnife.bind(this, view);

        return view;
    }

    private void setSelectedTab(int tab){
        selectedTab = tab;
    }

    // 0 = distance, 1 = price, 2 = availability
    private void selectTab(int tab){
        // Any index other than 0, 1 or 2 matches no case and leaves the colors unchanged.
        switch (tab){
            case 0:
                setSelectionColor(0, true);
                setSelectionColor(1, false);
                setSelectionColor(2, false);
                break;
            case 1:
                setSelectionColor(0, false);
                setSelectionColor(1, true);
                setSelectionColor(2, false);
                break;
            case 2:
                setSelectionColor(0, false);
                setSelectionColor(1, false);
                setSelectionColor(2, true);
                break;
        }
    }

    private void setSelectionColor(int tabIndex, boolean active){
        // An active tab gets the primary background with white text; an inactive tab gets a white
        // background with black text.
        int backgroundColor = ContextCompat.getColor(getContext(), active ? R.color.primary : R.color.white);
        int textColor = ContextCompat.getColor(getContext(), active ? R.color.white : R.color.black);

        switch (tabIndex){
            case 0:
                distanceTab.setBackgroundColor(backgroundColor);
                distanceTxt.setTextColor(textColor);
                break;
            case 1:
                priceTab.setBackgroundColor(backgroundColor);
                priceTxt.setTextColor(textColor);
                break;
            case 2:
                availabilityTab.setBackgroundColor(backgroundColor);
                availabilityTxt.setTextColor(textColor);
                break;
        }
    }

    private void setSortTabOnClickListener() {
        distanceTab.setOnTouchListener(onSortParkingSpaceListListener());
        priceTab.setOnTouchListener(onSortParkingSpaceListListener());
        availabilityTab.setOnTouchListener(onSortParkingSpaceListListener());
    }

    /**
     * This listener runs for each touch event delivered to the tab, but the tab is selected and
     * reported only when a touch is released inside it. Apart from the start of a gesture on a
     * non-clickable tab, the event is left unconsumed.
     */
    private OnTouchListener onSortParkingSpaceListListener() {
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                // The coordinates are relative to the touched tab, so a finger lifted outside it
                // selects nothing; for example, a release at x = 120 on a tab 100 pixels wide is
                // ignored.
                if (action == MotionEvent.ACTION_UP
                        && event.getX() >= 0 && event.getX() < v.getWidth()
                        && event.getY() >= 0 && event.getY() < v.getHeight()) {
                    // For a release on the price tab, this yields 1 and sets selectedTab to 1. The
                    // price tab is then painted active and the other two inactive, and finally
                    // onSortingTapped(1) is called.
                    int tab = getSortTabByView(v);
                    selectTab(tab);
                    if (sortSelectedListener != null) {
                        sortSelectedListener.onSortingTapped(tab);
                    }
                }
                // A non-clickable tab must take the gesture start so that its release arrives.
                return action == MotionEvent.ACTION_DOWN && !v.isClickable();
            }
        };
    }

    private int getSortTabByView(View v){
        int tab;
        // Tabs are matched by view id; any view that is neither the price tab nor the availability
        // tab is treated as distance, index 0.
        if(v.getId() == priceTab.getId()){
            setSelectedTab(1);
            tab = 1;
        }else if (v.getId() == availabilityTab.getId()){
            setSelectedTab(2);
            tab = 2;
        }else{
            setSelectedTab(0);
            tab = 0;
        }

        return tab;
    }

    /**
     * Called on each release inside a tab, after the menu has already recolored itself; tapping
     * the selected tab again reports the same index again.
     */
    public interface SortingTapInterface {
        void onSortingTapped(int tab);
    }
}
