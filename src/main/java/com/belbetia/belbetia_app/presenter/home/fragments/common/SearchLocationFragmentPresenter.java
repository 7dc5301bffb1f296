/*
 * Keeps a short history of the user's location searches. A map move caused by a search location,
 * arriving while the fragment is visible, is turned into a record and stored through the database
 * service. The record holds the searched and selected address, coordinates geocoded from the
 * address line, the user's current position and the map bounds. After a store, when the fragment
 * becomes visible, or on a request event, all records are read back, reversed, cut to five search
 * locations and posted in a latest-searches event. Both subscribers run on background threads and
 * do nothing while the fragment is hidden.
 */
package com.belbetia.belbetia_app.presenter.home.fragments.common;

import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.database.tables.UserSearchRecord;
import com.belbetia.belbetia_app.event.home.common.LatestUserSearchesEvent;
import com.belbetia.belbetia_app.event.home.common.RequestLatestSearchesEvent;
import com.belbetia.belbetia_app.model.Geolocation;
import com.belbetia.belbetia_app.model.SearchLocation;
import com.belbetia.belbetia_app.presenter.common.BaseFragmentPresenter;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.utils.CrashlyticsHelper;
import com.belbetia.belbetia_app.utils.map.MapHelper;
import com.belbetia.belbetia_service.ServiceFactory;
import com.belbetia.belbetia_service.event.MapMovedBySearchLocationEvent;
import com.belbetia.belbetia_service.geo.GeolocationService;
import com.belbetia.belbetia_service.system.DatabaseService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class SearchLocationFragmentPresenter extends BaseFragmentPresenter {

    /**
     * Caps how many stored records become results; with 8 stored records, only 5 are posted.
     */
    private static final int MAX_USER_SEARCH_SHOW = 5;
    private DatabaseService databaseService;

    public SearchLocationFragmentPresenter(BaseFragment fragment) {
        super(fragment);
        // Looked up once per presenter; both reading and saving the history go through this
        // service.
        databaseService = (DatabaseService) ServiceFactory.get(ServiceFactory.Service.DATABASE);
    }

    @Override
    public void onFragmentVisibilityChanged(boolean visible) {
        super.onFragmentVisibilityChanged(visible);
        if (visible) {
            // Becoming visible republishes the list, so the view is filled without waiting for a
            // request event.
            postLatestUserSearches(getLatestUserSearchLocations());
        }
    }

    /*
    * @Subscribe
    */

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMapMovedBySearchLocationEvent(MapMovedBySearchLocationEvent event) {
        // Map moves that happen while the fragment is hidden are not recorded.
        if(!isFragmentVisible()) {
            return;
        }
        log("onMapMovedBySearchLocationEvent");
        saveUserSearch(event);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRequestLatestSearchesEvent(RequestLatestSearchesEvent event){
        // Requests that arrive while hidden get no reply.
        if(!isFragmentVisible()) {
            return;
        }
        log("onRequestLatestSearchesEvent");
        postLatestUserSearches(getLatestUserSearchLocations());
    }

    /*
    * private methods
    */

    @NonNull
    private List<SearchLocation> getLatestUserSearchLocations() {
        List<SearchLocation> latestUserSearchLocations = new ArrayList<SearchLocation>();
        try {
            List<UserSearchRecord> userSearches = databaseService.getAll(UserSearchRecord.class);
            // Reversed in place so the loop starts from the end of the stored list; for records A
            // to G it yields G, F, E, D, C.
            Collections.reverse(userSearches);
            log("Found %s existing user searches", userSearches.size());
            int searchCount = 0;
            for (UserSearchRecord userSearch : userSearches) {
                // Fewer than five records simply give a shorter list, and an empty store gives an
                // empty list.
                if (searchCount >= MAX_USER_SEARCH_SHOW) break;

                // Each record becomes a geocode-type search location carrying only the selected
                // address and an empty second text; the next line adds the stored coordinates.
                SearchLocation searchLocation = new SearchLocation(userSearch.getSelectedAddress(), "", SearchLocation.ResultType.GEOCODE, null);
                searchLocation.setLatLng(new LatLng(userSearch.getSelectedLatitude(), userSearch.getSelectedLongitude()));
                latestUserSearchLocations.add(searchLocation);
                searchCount++;
            }
        } catch (Exception e) {
            // Any failure while reading is only logged, and the entries added so far are returned,
            // so callers always get a non-null list.
            Log.e(e);
        }
        return latestUserSearchLocations;
    }

    private void saveUserSearch(MapMovedBySearchLocationEvent event) {
        SearchLocation searchLocation = event.getSearchLocation();
        LatLng selectedLatLng = MapHelper.geoCodeSearchLocation(event.getSearchLocation().getAddressLine1());
        Geolocation userGeolocation = GeolocationService.getInstance().getCurrentGeolocation();
        // Any exception while filling or storing the record, including a null coordinate, position
        // or bounds, goes to the crash logger, and then no list is posted.
        try {
            UserSearchRecord userSearch = new UserSearchRecord();

            userSearch.setSearchedLocation(searchLocation.getSearchedAddress());
            userSearch.setSelectedAddress(searchLocation.getSelectedAddress());
            userSearch.setSearchedAt(DateTime.now().toString());

            userSearch.setSelectedLatitude(selectedLatLng.latitude);
            userSearch.setSelectedLongitude(selectedLatLng.longitude);

            userSearch.setUserPositionLatitude(userGeolocation.getLatitude());
            userSearch.setUserPositionLongitude(userGeolocation.getLongitude());

            // Bounds carried by the event take priority; the search location's own bounds are the
            // fallback.
            LatLngBounds bounds = event.getBounds()!=null? event.getBounds():searchLocation.getBounds();
            userSearch.setBoundsNeLatitude(bounds.northeast.latitude);
            userSearch.setBoundsNeLongitude(bounds.northeast.longitude);
            userSearch.setBoundsSwLatitude(bounds.southwest.latitude);
            userSearch.setBoundsSwLongitude(bounds.southwest.longitude);

            databaseService.addOrUpdate(userSearch);
            // Posting only after a successful store means the new search already heads the list.
            postLatestUserSearches(getLatestUserSearchLocations());
        } catch (Exception e) {
            CrashlyticsHelper.logException(e);
        }
    }

    private void postLatestUserSearches(List<SearchLocation> latestUserSearchLocations) {
        postEvent(new LatestUserSearchesEvent(this, latestUserSearchLocations));
    }
}
