/*
 * Describes a bottom sheet's state and geometry: state code, slide and hide offsets, direction,
 * anchor, peek, top positions and scroll velocity. Only the source is set at construction. Each
 * other value is attached through a chained setter that returns this.
 */
package com.belbetia.belbetia_app.event.home.onstreet;

import com.belbetia.belbetia_app.event.common.BaseEvent;

public class BottomSheetEvent extends BaseEvent {
    /**
     * The boxed fields stay null until their setter runs, so receivers can tell an unset value
     * from zero.
     */
    private Integer state;
    private Float slideOffset;
    private Double hideOffset;
    /**
     * This field is a primitive, so it defaults to false, and an unset value looks the same as an
     * explicit false.
     */
    private boolean directionUp;
    private Integer anchorPoint;
    private Integer peek;
    private Integer currentTop;
    private Integer collapsedTop;
    private Integer expandedTop;
    private Float scrollVelocity;

    public BottomSheetEvent(Object source) {
        super(source);
    }

    /**
     * Passes the action string to BaseEvent's constructor in place of a source object.
     */
    public BottomSheetEvent(String action) {
        super(action);
    }

    public Integer getState() {
        return state;
    }

    /**
     * Every setter returns this, so an event can be built in one chain, for example new
     * BottomSheetEvent(src).setState(s).setSlideOffset(0.5f).
     */
    public BottomSheetEvent setState(Integer state) {
        this.state = state;
        return this;
    }

    public Float getSlideOffset() {
        return slideOffset;
    }

    public BottomSheetEvent setSlideOffset(Float slideOffset) {
        this.slideOffset = slideOffset;
        return this;
    }

    public Double getHideOffset() {
        return hideOffset;
    }

    public BottomSheetEvent setHideOffset(Double hideOffset) {
        this.hideOffset = hideOffset;
        return this;
    }

    public boolean isDirectionUp() {
        return directionUp;
    }

    public BottomSheetEvent setDirectionUp(boolean directionUp) {
        this.directionUp = directionUp;
        return this;
    }

    public Integer getAnchorPoint() {
        return anchorPoint;
    }

    public BottomSheetEvent setAnchorPoint(Integer anchorPoint) {
        this.anchorPoint = anchorPoint;
        return this;
    }

    public Integer getPeek() {
        return peek;
    }

    public BottomSheetEvent setPeek(Integer peek) {
        this.peek = peek;
        return this;
    }

    public Integer getCurrentTop() {
        return currentTop;
    }

    public BottomSheetEvent setCurrentTop(Integer currentTop) {
        this.currentTop = currentTop;
        return this;
    }

    public Integer getCollapsedTop() {
        return collapsedTop;
    }

    public BottomSheetEvent setCollapsedTop(Integer collapsedTop) {
        this.collapsedTop = collapsedTop;
        return this;
    }

    public Integer getExpandedTop() {
        return expandedTop;
    }

    public BottomSheetEvent setExpandedTop(Integer expandedTop) {
        this.expandedTop = expandedTop;
        return this;
    }

    public Float getScrollVelocity() {
        return scrollVelocity;
    }

    public BottomSheetEvent setScrollVelocity(Float scrollVelocity) {
        this.scrollVelocity = scrollVelocity;
        return this;
    }
}
