package com.belbetia.belbetia_app.event.common;

import android.graphics.Rect;

/**
 * Event class that carries the window and status bar bounds after the window size has changed.
 */
public class WindowSizeChangedEvent extends BaseEvent {

    private Rect windowRect;
    private Rect statusBarRect;

    /**
     * Both rects start null and are set separately, so receivers must handle either being absent.
     * They are stored by reference, not copied.
     */
    public WindowSizeChangedEvent(Object origin) {
        super(origin);
    }

    public Rect getWindowRect() {
        return windowRect;
    }

    public WindowSizeChangedEvent setWindowRect(Rect windowRect) {
        this.windowRect = windowRect;
        return this;
    }

    public Rect getStatusBarRect() {
        return statusBarRect;
    }

    public WindowSizeChangedEvent setStatusBarRect(Rect statusBarRect) {
        this.statusBarRect = statusBarRect;
        return this;
    }
}
