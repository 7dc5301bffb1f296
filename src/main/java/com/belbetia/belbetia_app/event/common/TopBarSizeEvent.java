package com.belbetia.belbetia_app.event.common;

import android.support.annotation.Nullable;

/**
 * Each value is a boxed Integer, so null can mean "not reported" as distinct from a real 0.
 * Unboxing a null getter result into an int throws NullPointerException.
 */
public class TopBarSizeEvent extends BaseEvent {

    private Integer height;
    private Integer width;
    private Integer top;
    private Integer bottom;

    public TopBarSizeEvent(Object origin) {
        super(origin);
    }

    /**
     * Returns the height value in pixel.
     *
     * @return Height value, if there is any, otherwise null
     */
    public @Nullable
    Integer getHeight() {
        return height;
    }

    /**
     * Sets the height of the top bar in pixel.
     *
     * @param height Height value in px, null for no value
     */
    public TopBarSizeEvent setHeight(@Nullable Integer height) {
        // Setters return this so one event can be built in a chain. Values never set stay null.
        this.height = height;
        return this;
    }

    /**
     * Returns the width value in pixel.
     *
     * @return Width value, if there is any, otherwise null
     */
    public @Nullable Integer getWidth() {
        return width;
    }

    /**
     * Sets the width of the top bar in pixel.
     *
     * @param width Width value in px, null for no value
     */
    public TopBarSizeEvent setWidth(@Nullable Integer width) {
        this.width = width;
        return this;
    }

    /**
     * Returns the top value in pixel.
     *
     * @return Top position value of the Toolbar, if there is any, otherwise null
     */
    public @Nullable Integer getTop() {
        // Top and bottom are positions, set independently of height; nothing here checks that
        // bottom minus top equals height.
        return top;
    }

    /**
     * Sets the top position of the top bar in pixel.
     *
     * @param top Top position value in px, null for no value
     */
    public TopBarSizeEvent setTop(@Nullable Integer top) {
        this.top = top;
        return this;
    }

    /**
     * Returns the bottom value in pixel.
     *
     * @return Bottom position value of the Toolbar, if there is any, otherwise null
     */
    public @Nullable Integer getBottom() {
        return bottom;
    }

    /**
     * Sets the bottom position of the top bar in pixel.
     *
     * @param bottom Bottom position value in px, null for no value
     */
    public TopBarSizeEvent setBottom(@Nullable Integer bottom) {
        this.bottom = bottom;
        return this;
    }

}
