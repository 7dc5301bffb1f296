/*
 * Backs a RecyclerView list of parking locations, each drawn by a ParkingLocationCompactInfoView.
 * Callers supply the search time window through setEntries and the rows through addAll. Binding
 * passes that window to each view and applies the selected-tab highlight. Tapping a row copies the
 * window onto the location's first group and opens the parking location screen when the network is
 * usable; when it is not, a toast is shown instead.
 */
package com.belbetia.belbetia_app.ui.home.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.ui.booking.activities.ParkingLocationActivity;
import com.belbetia.belbetia_app.ui.home.views.offsteet.ParkingLocationCompactInfoView;
import com.belbetia.belbetia_service.navigation.NavigationService;
import com.belbetia.belbetia_service.network.NetworkService;
import com.belbetia.belbetia_service.notification.NotificationService;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class LocationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context context;
  /**
   * Search window set by setEntries; it is applied both to bound views and to locations opened by
   * a tap.
   */
  private DateTime startDateTime;
  private DateTime endDateTime;

  private ArrayList<ParkingLocation> parkingLocations = new ArrayList<>();
  /**
   * Passed to every bound view as its highlight option; a change shows up as rows are rebound.
   */
  private int selectedTab = 0;

  public LocationListAdapter(Context context) {
    parkingLocations = new ArrayList<>();
    this.context = context;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

    // The view-type argument is ignored; every row uses the same compact view built in code.
    ParkingLocationCompactInfoView infoView = new ParkingLocationCompactInfoView(viewGroup.getContext());
    infoView.setAsListItem();
    infoView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Reads the location back from the clicked view, so one listener serves whatever location
        // the view currently shows.
        ParkingLocationCompactInfoView infoView = (ParkingLocationCompactInfoView) view;
        ParkingLocation location = infoView.getAttachedParkingLocation();
        openParkingSpace(location, startDateTime, endDateTime);
      }
    });
    return new ParkingSpacesViewHolder(infoView);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int i) {
    if (recyclerViewHolder instanceof ParkingSpacesViewHolder) {
      ParkingLocationCompactInfoView infoView = ((ParkingSpacesViewHolder) recyclerViewHolder).infoView;

      ParkingLocation parkingLocation = parkingLocations.get(i);

      // Rebinds only when the view is uninitialized or shows a different location id, so binding
      // the same row again keeps its state; a null entry leaves the view as it was.
      if (parkingLocation != null && (!infoView.isInitialized() || !infoView.getAttachedParkingSpaceLocationId().equals(parkingLocation.getId()))) {
        infoView.setLocation(parkingLocation, startDateTime, endDateTime);
      }

      // The highlight is applied on every bind, even when the location was not reset.
      infoView.setHighlightOption(getSelectedTab());
    }
  }

  @Override
  public int getItemCount() {
    return parkingLocations.size();
  }

  public void openParkingSpace(ParkingLocation parkingLocation, DateTime start, DateTime end) {
    boolean onlineAndUsable = NetworkService.getInstance().isOnlineAndUsable();

    // While online, a null location or one without a first group does nothing; while offline,
    // every tap gives the toast.
    if (parkingLocation != null && parkingLocation.getFirstGroup() != null && onlineAndUsable) {
      parkingLocation.getFirstGroup().setStartDateTime(start);
      parkingLocation.getFirstGroup().setEndDateTime(end);
      NavigationService.getInstance().navigateTo(ParkingLocationActivity.class, parkingLocation);
    } else if(!onlineAndUsable) {
      NotificationService.showToast(context, R.string.msg_server_not_reachable);
    }
  }

  public void addAll(List<ParkingLocation> locations) {
    // A null list keeps the current rows but still triggers a refresh.
    if (locations != null) {
      parkingLocations.clear();
      parkingLocations.addAll(locations);
    }
    notifyDataSetChanged();
  }

  public void setEntries(Context context, DateTime startDateTime, DateTime endDateTime) {
    this.context = context;
    this.startDateTime = startDateTime;
    this.endDateTime = endDateTime;
  }

  public int getSelectedTab() {
    return selectedTab;
  }

  public void setSelectedTab(int selectedTab) {
    this.selectedTab = selectedTab;
  }

  @Override
  public int getItemViewType(int i) {
    // Each position is its own view type, so RecyclerView reuses a holder only for the same
    // position.
    return i;
  }

  public static class ParkingSpacesViewHolder extends RecyclerView.ViewHolder {

    public ParkingLocationCompactInfoView infoView;

    public ParkingSpacesViewHolder(ParkingLocationCompactInfoView infoView) {
      super(infoView);
      this.infoView = infoView;
    }
  }
}
