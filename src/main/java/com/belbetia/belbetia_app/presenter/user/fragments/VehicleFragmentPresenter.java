/*
 * Keeps a vehicle list view in step with UserManager through ItemsRefreshEvent, but vehicles are
 * also fetched from the user service: a fetch is requested on fragment start and again after each
 * service-originated ItemCreatedEvent, while resume, UserEvent and item actions republish the
 * locally held list. Creates from this presenter or a child show a loading indicator before
 * addVehicle is called, and ItemCreatedEvent or UserEvent hides it. Every subscriber runs on an
 * EventBus background thread.
 */
package com.belbetia.belbetia_app.presenter.user.fragments;

import com.belbetia.belbetia_app.event.common.ItemActionEvent;
import com.belbetia.belbetia_app.event.common.ItemCreateEvent;
import com.belbetia.belbetia_app.event.common.ItemCreatedEvent;
import com.belbetia.belbetia_app.event.common.ItemsRefreshEvent;
import com.belbetia.belbetia_app.model.user.Vehicle;
import com.belbetia.belbetia_app.presenter.common.BaseFragmentPresenter;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.utils.UserManager;
import com.belbetia.belbetia_service.event.UserEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VehicleFragmentPresenter extends BaseFragmentPresenter {

    public VehicleFragmentPresenter(BaseFragment view) {
        super(view);
    }

    @Override
    public void onFragmentStart() {
        // Unlike resume, start does not publish the cached list; it only asks the service for
        // vehicles.
        super.onFragmentStart();

        // make sure we got list
        getUserService().requestVehicles(this);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        updateList();
    }



    /*------------------------------------
      EventBus Event Listeners
     -------------------------------------*/
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUserUpdate(UserEvent event) {
        hideUiLoadingIndicator();
        updateList();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onItemCreateEventCreate(ItemCreateEvent<Vehicle> event) {
        // Requests must come from this presenter or a child and carry Vehicle data; anything else
        // returns before the indicator appears.
        if (isEventForMeOrChild(event)) {

            // do I have data / is it what I need
            if (!event.hasData() || !event.isAssignableFrom(Vehicle.class))
                return;

            showUiLoadingIndicator(); // show UI loading indicator
            log(event.getData());

            getUserService().addVehicle(event.getData(), this);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onItemCreatedEventCreate(ItemCreatedEvent<Vehicle> event) {
        // is it from the service and of expected type?
        if (event.isFromService() && event.hasItem() && event.isAssignableFrom(Vehicle.class)) {
            // After a confirmed create the vehicle list is fetched again from the service rather
            // than rebuilt locally.
            hideUiLoadingIndicator();
            log(event.getItem());

            // make sure we got list
            getUserService().requestVehicles(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onItemActionEvent(ItemActionEvent<Vehicle> event) {
        // is it my event? also, is this the right type?
        if (isEventForMe(event) && event.isAssignableFrom(Vehicle.class)) {

            // The local variable is named after its type and shadows the Vehicle class inside this
            // block.
            Vehicle Vehicle = event.getItem();

            log("action: %s, method: %s", event.getItemAction(), Vehicle);

            // what action has the user taken
            switch (event.getItemAction()) {
                // Codes 1 and 2 both make this vehicle the default; codes other than 1, 2 and 3 do
                // nothing.
                case 1:
                case 2:
                    getUserManager().setDefaultVehicle(Vehicle);
                    updateList();
                    break;
                case 3:
                    // remove Vehicle through the user service
                    getUserService().removeVehicle(Vehicle, this);
                    updateList();
                    break;
            }
        }
    }


    /*------------------------------------
      Class Methods
     -------------------------------------*/
    // Update Item list
    private void updateList() {
        log();

        // A null vehicle list becomes an empty list, so subscribers get a list object; the default
        // vehicle is sent as the single item.
        UserManager um = getUserManager();

        // post item update event
        postEvent(new ItemsRefreshEvent<Vehicle>(this, Vehicle.class)
                .setItems(um.getVehicles() !=null ? um.getVehicles() : new ArrayList<Vehicle>())
                .setItem(um.getDefaultVehicle()));
    }
}
