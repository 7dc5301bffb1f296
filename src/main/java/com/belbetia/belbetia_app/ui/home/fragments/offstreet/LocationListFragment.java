/*
 * Shows parking locations in a RecyclerView inside a bottom-sheet dialog, with a sort menu and a
 * toolbar. Opening the sheet, or tapping a sort option, posts a sticky ParkingLocationRequestEvent
 * carrying the selected sort option. Results come back as ParkingLocationEvent on the main thread;
 * depending on their type, they refresh the adapter entries, send the request again, or replace
 * the list. Time picker events store the start and end used when entries are refreshed.
 * onCreateView builds the dialog and onViewCreated creates the adapter; parking events that arrive
 * before the adapter exists are ignored.
 */
package com.belbetia.belbetia_app.ui.home.fragments.offstreet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.picker.VisibleTimePickerUpdateEvent;
import com.belbetia.belbetia_app.model.offstreet.Cluster;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.ui.common.views.CustomBottomSheetDialog;
import com.belbetia.belbetia_app.ui.home.adapters.LocationListAdapter;
import com.belbetia.belbetia_app.ui.home.views.offsteet.SortParkingSpaceListMenuView;
import com.belbetia.belbetia_app.utils.APIChecker;
import com.belbetia.belbetia_service.event.ParkingLocationEvent;
import com.belbetia.belbetia_service.event.ParkingLocationRequestEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class LocationListFragment extends BaseFragment {

    /**
     * The public bound fields are assigned by the ButterKnife binder and are null before
     * onCreateView runs.
     */
    @BindView(R.id.locationList)
    public RecyclerView locationList;

    // Linear Layout which is displayed if the list is empty
    @BindView(R.id.empty_list_container)
    public LinearLayout emptyListContainer;

    @BindView(R.id.sort_parking_spacing_list_menu)
    public SortParkingSpaceListMenuView sortParkingSpaceListMenuView;

    @BindView(R.id.tool_bar)
    public Toolbar toolbar;

    /**
     * Kept so the list can be scrolled back to the top after a new result set arrives.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Replaced by the reference carried in each type-4 event; the list is not copied.
     */
    private List<ParkingLocation> parkingLocations = new ArrayList<>();

    private List<Cluster> clusters = new ArrayList<>();


    private LocationListAdapter adapter;

    /**
     * Created only in onCreateView, so show() and hide() do nothing until then.
     */
    private CustomBottomSheetDialog bottomSheetDialog;


    /**
     * Both stay null until the first VisibleTimePickerUpdateEvent and are passed unchanged to
     * adapter.setEntries.
     */
    private DateTime startDateTime;
    private DateTime endDateTime;

    public LocationListFragment() {
        super(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(getFragmentLayout(), parent, false);
        ButterKnife.bind(this, view);

        log("onCreateView");

        // The toolbar is styled before the view is handed to the dialog.
        setupToolbar();

        setupBottomSheetDialog(view);

        sortParkingSpaceListMenuView.setSortSelectedListener(new SortParkingSpaceListMenuView.SortingTapInterface() {
            @Override
            public void onSortingTapped(int selectedTabId) {
                // Inside this anonymous listener, this is the listener instance, not the fragment;
                // the tapped option id is passed as the sort value.
                postStickyEvent(new ParkingLocationRequestEvent(this, 0, selectedTabId));
            }
        });


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is created here, after onCreateView, so onParkingSpaceEvent drops events
        // until this has run.
        setUpLocationList();
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.location_list;
    }


    @Override
    public void onDestroy() {
        // Removes the status callbacks so the inner StatusCallback, which holds a reference to the
        // fragment, stops receiving sheet updates.
        if (this.bottomSheetDialog != null) {
            this.bottomSheetDialog.clearStatusCallbacks();
        }
        super.onDestroy();
    }


    public void show() {
        if (this.bottomSheetDialog == null) {
            return;
        }

        log("show");

        // The sticky request is posted before the sheet opens, so results may arrive while it
        // animates in, and a subscriber that registers later still receives the last request.
        postStickyEvent(new ParkingLocationRequestEvent(this, 0, sortParkingSpaceListMenuView.getSelectedOption()));

        this.bottomSheetDialog.show();
    }

    public void hide() {
        if (this.bottomSheetDialog == null) {
            return;
        }

        this.bottomSheetDialog.hide();
    }

    public boolean isShowing() {
        return (this.bottomSheetDialog != null) && (this.bottomSheetDialog.isShowing());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVisibleTimePickerUpdateEvent(VisibleTimePickerUpdateEvent event) {
        startDateTime = event.getStart();
        endDateTime = event.getEnd();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParkingSpaceEvent(ParkingLocationEvent parkingLocationEvent) {

        // Events that arrive before onViewCreated has created the adapter are discarded.
        if (adapter == null) {
            return;
        }

        switch (parkingLocationEvent.getType()) {
            // Type 3 rebuilds the entries for the stored time window, which may still be null.
            case 3:
                adapter.setEntries(getContext(), startDateTime, endDateTime);
                break;
            case 1:
                // If this is the first request and user opens the list view
                // Show all parking locations
                // Will only happen in cluster mode
                // We generate a new request with the sticky event
                // If this is not the first request update the adapter

                postStickyEvent(new ParkingLocationRequestEvent(this, 0, sortParkingSpaceListMenuView.getSelectedOption()));
                break;

            case 4:
                // Type 4 takes the new locations and clusters, shows the locations and scrolls to
                // the top; for example, an empty location list reveals emptyListContainer.
                parkingLocations = parkingLocationEvent.getParkingLocations();

                clusters = parkingLocationEvent.getClusters();

                setUpListView(parkingLocations);
                layoutManager.scrollToPosition(0);

                break;
            // Any other type is ignored.
            default:
        }
    }


    /**
     * Requires the adapter to exist, because it is used without a check. An empty list shows
     * emptyListContainer and a non-empty one hides it; both steps are skipped if the container is
     * null.
     */
    public void setUpListView(List<ParkingLocation> parkingLocations) {

        if (parkingLocations.isEmpty() && emptyListContainer != null) {
            emptyListContainer.setVisibility(View.VISIBLE);
        } else if (emptyListContainer != null) {
            emptyListContainer.setVisibility(View.GONE);
        }

        // The current sort option is passed to the adapter before the entries are added.
        adapter.setSelectedTab(sortParkingSpaceListMenuView.getSelectedOption());

        adapter.addAll(parkingLocations);


    }

    private void setUpLocationList() {


        layoutManager = new LinearLayoutManager(getContext());
        locationList.setLayoutManager(layoutManager);

        adapter = new LocationListAdapter(getContext());

        locationList.setAdapter(adapter);

    }


    // group the leaf clusters by their cluster group
    private void setHeaders(
            List<Cluster> cluster,
            Map<String, List<Cluster>> output) {

        // Recursion flattens any depth of nesting into leaves grouped by cluster group, keeping
        // input order within each group. For example, [P including [A(north), B(south)], C(north)]
        // gives {north: [A, C], south: [B]}.
        for (Cluster c : cluster) {

            //If the cluster contains other clusters, iterate through and populate the headers with recursion
            if (c.hasIncludes()) {
                setHeaders(c.getIncludes(), output);

            } else {
                // If the header doesn't exist in the HashMap create a new entry in the HashMap
                if (!output.containsKey(c.getClusterGroup())) {

                    // Creates a new hashmap entry with the headers name as a key and a list containing the location as value
                    output.put(c.getClusterGroup(), new ArrayList<>(Collections.singletonList(c)));
                } else {
                    // if the header exists in the hashmap add the current location to its list
                    output.get(c.getClusterGroup()).add(c);
                }
            }
        }
    }

    private void setupToolbar() {
        toolbar.setTitle(R.string.parking_space_list_toolbar_title);
        toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.white));
        // The toolbar shadow is 8 px high, and it is set only on devices where
        // APIChecker.isAPI21() returns true.
        setShadowForToolbar(8);
    }

    private void setShadowForToolbar(float shadowHeight) {
        if (APIChecker.isAPI21()) {
            toolbar.setElevation(shadowHeight);
        }
    }

    private void setupBottomSheetDialog(View contentView) {
        this.bottomSheetDialog = new CustomBottomSheetDialog(getActivity());
        this.bottomSheetDialog.setContentView(contentView);
        this.bottomSheetDialog.setOnDismissListener(new DismissListener());
        this.bottomSheetDialog.setCancelable(true);
        // The status callback only logs sheet state changes and slide offsets.
        this.bottomSheetDialog.addStatusCallback(new StatusCallback());
    }

    private class DismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            log("onDismiss");
            // Runs whenever the sheet closes by cancel or dismiss, but not after hide().
            bottomSheetDialog.cancel();
        }
    }

    private class StatusCallback implements CustomBottomSheetDialog.StatusCallback {

        @Override
        public void onStateChanged(int state) {
            log("onStateChanged :: %s", state);
        }

        @Override
        public void onSlide(float offset) {
            log("onSlide :: %s", offset);
        }
    }

}
