/*
 * Base for the app's events. It records who sent an event, a connection id saying where the event
 * belongs, and whether it travels toward a presenter. setSender, called by the object constructor,
 * derives connectionId and direction from the sender's type and flags senders that extend the
 * service base classes. Receivers then filter with isSender, isListedAsReceiver and
 * isSenderIgnored, and the setters return this so calls can be chained.
 */
package com.belbetia.belbetia_app.event.common;

import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;
import com.belbetia.belbetia_app.presenter.common.BaseFragmentPresenter;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.ui.common.fragments.BaseMapFragment;
import com.belbetia.belbetia_app.utils.AppHelper;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.BaseFirebaseService;
import com.belbetia.belbetia_service.BaseIntentService;
import com.belbetia.belbetia_service.BaseService;

import java.util.Arrays;

public abstract class BaseEvent {
    /**
     * Defaults to true; setSender changes it only for presenter, activity and fragment senders.
     */
    private boolean directionToPresenter = true;
    private boolean senderIgnored = false;
    private boolean fromService = false;
    private String connectionId;
    private Class<?>[] receivers;
    private String senderName;

    public BaseEvent(Object sender) {
        setSender(sender);
    }


    /**
     * Skips setSender, so senderName stays null and fromService stays false.
     */
    public BaseEvent(String connectionId) {
        this.connectionId = connectionId;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public BaseEvent setConnectionId(String connectionId) {
        this.connectionId = connectionId;
        return this;
    }

    public BaseEvent setDirectionToPresenter(boolean directionToPresenter) {
        this.directionToPresenter = directionToPresenter;
        return this;
    }

    public boolean isDirectionToPresenter() {
        return directionToPresenter;
    }

    /**
     * Presenter senders are checked first and mark the event as leaving a presenter, while
     * activity and fragment senders mark it as heading to one. Any other sender uses its class
     * name as connectionId and keeps the current direction. A null sender throws on getClass.
     */
    public BaseEvent setSender(Object sender) {
        if (sender instanceof BaseActivityPresenter) {
            this.connectionId = ((BaseActivityPresenter) sender).getActivityConnectionId();
            this.directionToPresenter = false;
        } else if (sender instanceof BaseFragmentPresenter) {
            this.connectionId = ((BaseFragmentPresenter) sender).getFragmentConnectionId();
            this.directionToPresenter = false;
        } else if (sender instanceof BaseActivity) {
            this.connectionId = ((BaseActivity) sender).getConnectionId();
            this.directionToPresenter = true;
        } else if (sender instanceof BaseFragment) {
            this.connectionId = ((BaseFragment) sender).getConnectionId();
            this.directionToPresenter = true;
        } else if (sender instanceof BaseMapFragment) {
            this.connectionId = ((BaseMapFragment) sender).getConnectionId();
            this.directionToPresenter = true;
        } else {
            this.connectionId = sender.getClass().getName();
        }

        this.fromService = sender instanceof BaseService
                || sender instanceof BaseIntentService
                || sender instanceof Base
                || sender instanceof BaseFirebaseService;
        this.senderName = sender.getClass().getName();

        return this;
    }

    public String getSenderName() {
        return senderName;
    }

    /**
     * With noServiceBypass true, both connectionId and senderName must equal name; otherwise
     * either match is enough. Example: an event from a plain object has both values set to its
     * class name, so that name matches in either mode. Throws if connectionId is null.
     */
    public boolean isSender(final String name, final boolean noServiceBypass) {
        return noServiceBypass ? (connectionId.equals(name) && senderName != null && senderName.equals(name)) : (connectionId.equals(name) || (senderName != null && senderName.equals(name)));
    }

    public boolean isSenderIgnored() {
        return senderIgnored;
    }

    public BaseEvent setSenderIgnored(boolean senderIgnored) {
        this.senderIgnored = senderIgnored;
        return this;
    }

    public boolean isFromService() {
        return this.fromService;
    }

    /**
     * Matches by equality in a list view, so subclasses of a listed class do not match; returns
     * false when no receivers are set.
     */
    public boolean isListedAsReceiver(Class type) {
        return this.receivers != null && Arrays.asList(this.receivers).contains(type);
    }

    public BaseEvent setReceivers(Class<?>... classes) {
        this.receivers = classes;
        return this;

    }

    /**
     * Copying is left to AppHelper.clone, and the result is cast unchecked to whatever type the
     * caller expects.
     */
    public <T> T cloneMe() {
        return (T)AppHelper.clone(this);
    }
}
