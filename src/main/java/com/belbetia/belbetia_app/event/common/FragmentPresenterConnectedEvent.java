package com.belbetia.belbetia_app.event.common;

/**
 * An Event indicating that a fragment has loaded and found a compatible Presenter.
 */
public class FragmentPresenterConnectedEvent extends BaseEvent {

    /**
     * Carries nothing but the origin passed to BaseEvent.
     */
    public FragmentPresenterConnectedEvent(Object origin) {
        super(origin);
    }
}
