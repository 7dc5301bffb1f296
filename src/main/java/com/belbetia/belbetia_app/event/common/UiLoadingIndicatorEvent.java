package com.belbetia.belbetia_app.event.common;

/**
 * Event that switches the UI loading indicator on or off.
 */
public class UiLoadingIndicatorEvent extends BaseEvent {

    private boolean enabled;
    private boolean modal;

    /**
     * Both flags start false, so a fresh event means the indicator is hidden and non-modal until
     * setEnabled(true) is called.
     */
    public UiLoadingIndicatorEvent(Object origin) {
        super(origin);
    }

    /**
     * Returns if the loading indicator should be shown.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public UiLoadingIndicatorEvent setEnabled(boolean startLoading) {
        this.enabled = startLoading;
        return this;
    }

    /**
     * Returns if it is needed to prevent all user interaction.
     * @return Blocking flag
     */
    public boolean isModal() {
        return modal;
    }

    /**
     * modal is stored regardless of enabled.
     */
    public UiLoadingIndicatorEvent setModal(boolean modal) {
        this.modal = modal;
        return this;
    }

}
