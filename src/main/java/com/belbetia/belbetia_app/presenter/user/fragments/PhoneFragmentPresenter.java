/*
 * Keeps a phone list view in step with the phones held by UserManager by posting
 * ItemsRefreshEvent, and forwards add, default and remove requests to the user service. The list
 * is republished on fragment start and resume, on every UserEvent, and right after each handled
 * item action. A create request shows the loading indicator, which is hidden again by a
 * service-originated ItemCreatedEvent or by a UserEvent. Every subscriber runs on an EventBus
 * background thread.
 */
package com.belbetia.belbetia_app.presenter.user.fragments;

import com.belbetia.belbetia_app.event.common.ItemActionEvent;
import com.belbetia.belbetia_app.event.common.ItemCreateEvent;
import com.belbetia.belbetia_app.event.common.ItemCreatedEvent;
import com.belbetia.belbetia_app.event.common.ItemsRefreshEvent;
import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.presenter.common.BaseFragmentPresenter;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.utils.UserManager;
import com.belbetia.belbetia_service.event.UserEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhoneFragmentPresenter extends BaseFragmentPresenter {

    public PhoneFragmentPresenter(BaseFragment view) {
        super(view);
    }

    @Override
    public void onFragmentStart() {
        super.onFragmentStart();
        // Republishes from local state only; nothing is requested from the service here.
        updateList();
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
        // Any UserEvent, whatever its origin, clears the indicator and rebuilds the list from
        // UserManager.
        hideUiLoadingIndicator();
        updateList();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onItemCreateEventCreate(ItemCreateEvent<Phone> event) {
        // Accepts create requests from this presenter or a child; data of another type is dropped
        // without showing the indicator.
        if (isEventForMeOrChild(event)) {

            // do I have data / is it what I need
            if (!event.hasData() || !event.isAssignableFrom(Phone.class))
                return;

            showUiLoadingIndicator(); // show UI loading indicator
            log(event.getData());

            getUserService().addPhone(event.getData(), this);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onItemCreatedEventCreate(ItemCreatedEvent<Phone> event) {
        // is it from the service and of expected type?
        if (event.isFromService() && event.hasItem() && event.isAssignableFrom(Phone.class)) {
            // No list refresh happens here; the list is rebuilt on a UserEvent or on the next
            // start or resume.
            hideUiLoadingIndicator();
            log(event.getItem());
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onItemActionEvent(ItemActionEvent<Phone> event) {
        // is it my event? also, is this the right type?
        if (isEventForMe(event) && event.isAssignableFrom(Phone.class)) {

            Phone phone = event.getItem();

            log("action: %s, method: %s", event.getItemAction(), phone);

            // what action has the user taken
            switch (event.getItemAction()) {
                // Codes 1 and 2 are handled alike, making the phone the default; any code other
                // than 1, 2 and 3 is ignored.
                case 1:
                case 2:
                    getUserManager().setDefaultPhone(phone);
                    updateList();
                    break;
                case 3:
                    // remove phone through the user service
                    getUserService().removePhone(phone, this);
                    // The list is rebuilt right after the remove request is sent, so it shows
                    // UserManager's state at that moment.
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

        UserManager um = getUserManager();

        // post item update event
        postEvent(new ItemsRefreshEvent<Phone>(this, Phone.class)
                .setItems(um.getPhones() !=null ? um.getPhones() : new ArrayList<Phone>())
                .setItem(um.getDefaultPhone()));
    }
}
