/*
 * Keeps a sheet view's top edge on one of the offsets worked out at layout (minOffset expanded,
 * anchorPoint, maxOffset collapsed, parentHeight hidden) and reports each state change and
 * movement to the registered callbacks. Direct drags go through a ViewDragHelper whose callback
 * clamps the top and, on release, picks a target state from velocity and position. Nested scrolls
 * from the first nested-scrolling view in the sheet move it in onNestedPreScroll, and
 * onStopNestedScroll picks the target. settle slides toward the target's top, and SettleRunnable
 * reposts itself each frame until the helper stops, then records the final state. onLayoutChild
 * must run first: it creates the drag helper and the view references, and setState before it only
 * stores the state.
 */
package com.belbetia.bottomsheetbehavior;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet behaviour with a third resting point between collapsed and expanded, as in Google
 * Maps. The sheet rests collapsed (peek height showing), at the anchor point, expanded (its top at
 * the parent's height minus its own height) or hidden. It is moved by dragging the sheet or by the
 * nested scrolling of the scrolling view inside it, and settles on release.
 *
 * Set it on a direct child of a CoordinatorLayout with
 * app:layout_behavior="com.belbetia.bottomsheetbehavior.BottomSheetBehaviorLikeGoogleMap";
 * app:behavior_peekHeight and app:behavior_hideable are read.
 */
public class BottomSheetBehaviorLikeGoogleMap<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * Callback for the sheet's state changes and movement.
     */
    public abstract static class BottomSheetCallback {

        /**
         * Receives one of the STATE_ constants; dispatchOnStateChanged calls it only while the
         * laid-out sheet view is still reachable.
         */
        public abstract void onStateChanged(@NonNull View bottomSheet, int newState);

        /**
         * 0 collapsed, 1 expanded; negative between collapsed and hidden (-1 hidden).
         */
        public abstract void onSlide(@NonNull View bottomSheet, float slideOffset);
    }

    /**
     * DRAGGING and SETTLING are transient: layout keeps the sheet's current top for them, and
     * getTopForState maps them, like any state it has no case for, to the collapsed offset.
     */
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_ANCHOR_POINT = 3;
    public static final int STATE_EXPANDED = 4;
    public static final int STATE_COLLAPSED = 5;
    public static final int STATE_HIDDEN = 6;

    /**
     * Used when behavior_peekHeight is missing or negative; converted from dp to pixels in the
     * constructor.
     */
    private static final int DEFAULT_PEEK_HEIGHT_DP = 64;
    /**
     * Both feed shouldHide. With peekHeight 200, maxOffset 1000, top 1020 and a velocity of 1000
     * px/s, the projected top is 1020 + 100 = 1120, which is 120 / 200 = 0.6 peek heights below
     * collapsed, above 0.5, so the sheet hides; at 500 px/s it projects to 1070, 0.35, and does
     * not.
     */
    private static final float HIDE_THRESHOLD = 0.5f;
    private static final float HIDE_FRICTION = 0.1f;

    private int peekHeight;
    private boolean hideable;
    /**
     * Starts collapsed, so the first layout places the sheet at maxOffset unless setState stored
     * another resting state before.
     */
    private int state = STATE_COLLAPSED;

    /**
     * All four are tops of the sheet in the parent's pixels, set in onLayoutChild and zero until
     * then; layout keeps minOffset <= anchorPoint <= maxOffset.
     */
    private int parentHeight;
    private int minOffset;
    private int maxOffset;
    private int anchorPoint;

    private float minimumVelocity;
    /**
     * Positive downwards; written on drag release, on nested pre-fling (sign flipped) and by
     * getYVelocity.
     */
    private float scrollVelocity;

    private ViewDragHelper viewDragHelper;
    /**
     * True for a gesture that began outside both the sheet and its scrolling child, or while the
     * sheet is not shown; cleared on the next UP or CANCEL.
     */
    private boolean ignoreEvents;
    private boolean touchingScrollingChild;
    /**
     * Sign of the last nested pre-scroll step (positive upwards) and whether the sheet saw any
     * step; onStopNestedScroll uses both to pick a target.
     */
    private int lastNestedScrollDy;
    private boolean nestedScrolled;
    /**
     * Set only when a DOWN lands on the scrolling child; otherwise stays INVALID_POINTER_ID, which
     * marks a touch on the sheet itself.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Y of the last DOWN seen by onInterceptTouchEvent; moves are measured from it against the
     * touch slop.
     */
    private int initialY;
    private VelocityTracker velocityTracker;

    /**
     * Weak so the behaviour does not keep views alive; both are replaced on every layout.
     */
    private WeakReference<V> viewRef;
    private WeakReference<View> nestedScrollingChildRef;

    /**
     * Iterated over a copy when dispatching, so a callback may add callbacks while being notified.
     */
    private List<BottomSheetCallback> callbacks = new ArrayList<>();

    /**
     * Fields keep their defaults here: peek height 0, not hideable, minimum fling velocity 0.
     */
    public BottomSheetBehaviorLikeGoogleMap() {
    }

    public BottomSheetBehaviorLikeGoogleMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At a display density of 3, the 64 dp default comes to 192 px.
        int defaultPeekHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_PEEK_HEIGHT_DP, context.getResources().getDisplayMetrics());
        // Reads the design library's BottomSheetBehavior attributes, so the same XML attributes as
        // the stock bottom sheet apply.
        TypedArray a = context.obtainStyledAttributes(attrs, android.support.design.R.styleable.BottomSheetBehavior_Layout);
        peekHeight = a.getDimensionPixelSize(android.support.design.R.styleable.BottomSheetBehavior_Layout_behavior_peekHeight, defaultPeekHeight);
        // "auto" comes back as a negative value.
        if (peekHeight < 0) {
            peekHeight = defaultPeekHeight;
        }
        hideable = a.getBoolean(android.support.design.R.styleable.BottomSheetBehavior_Layout_behavior_hideable, false);
        a.recycle();
        // Flings slower than this, in px/s, count as a plain release in onViewReleased.
        minimumVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * The cast is unchecked because the view type parameter is erased; the instanceof check before
     * it guarantees the behaviour class.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehaviorLikeGoogleMap<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof BottomSheetBehaviorLikeGoogleMap)) {
            throw new IllegalArgumentException("The view is not associated with BottomSheetBehaviorLikeGoogleMap");
        }
        return (BottomSheetBehaviorLikeGoogleMap<V>) behavior;
    }

    //region Layout

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // Gives the sheet the window insets when its parent takes them.
        if (ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child)) {
            child.setFitsSystemWindows(true);
        }
        // Saved before the parent lays the child out, which moves the child back to its normal
        // position.
        int savedTop = child.getTop();
        parent.onLayoutChild(child, layoutDirection);
        parentHeight = parent.getHeight();
        // With parentHeight 1800, a child 1200 high and peekHeight 200: minOffset 600, maxOffset
        // 1600, anchorPoint clamp(900, 600, 1600) = 900. A child taller than the parent gives
        // minOffset 0, and a peek larger than the child keeps maxOffset at minOffset, so collapsed
        // is never above expanded.
        minOffset = Math.max(0, parentHeight - child.getHeight());
        maxOffset = Math.max(parentHeight - peekHeight, minOffset);
        // The anchor point is the middle of the parent, kept between expanded and collapsed.
        anchorPoint = Math.min(Math.max(parentHeight / 2, minOffset), maxOffset);

        // A drag or slide in progress keeps its position through a relayout; any other state snaps
        // the sheet to that state's top.
        if (state == STATE_DRAGGING || state == STATE_SETTLING) {
            ViewCompat.offsetTopAndBottom(child, savedTop - child.getTop());
        } else {
            ViewCompat.offsetTopAndBottom(child, getTopForState(state) - child.getTop());
        }

        // Created once; touch and settle code check it for null because events may arrive before
        // the first layout.
        if (viewDragHelper == null) {
            viewDragHelper = ViewDragHelper.create(parent, dragCallback);
        }
        viewRef = new WeakReference<>(child);
        // Found again on each layout, since the sheet's content may have changed.
        nestedScrollingChildRef = new WeakReference<>(findScrollingChild(child));
        return true;
    }

    //endregion

    //region Touch

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // Ignoring here lasts until the next UP or CANCEL, and onTouchEvent gives up the events
        // too.
        if (!child.isShown()) {
            ignoreEvents = true;
            return false;
        }
        int action = event.getActionMasked();
        // A DOWN starts a new gesture: reset clears the pointer id and drops the old velocity
        // samples.
        if (action == MotionEvent.ACTION_DOWN) {
            reset();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (action) {
            // End of gesture; an ignored gesture is dropped here and the flag cleared for the next
            // one.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchingScrollingChild = false;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (ignoreEvents) {
                    ignoreEvents = false;
                    return false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                int initialX = (int) event.getX();
                initialY = (int) event.getY();
                View scroll = getNestedScrollingChild();
                if (scroll != null && parent.isPointInChildBounds(scroll, initialX, initialY)) {
                    activePointerId = event.getPointerId(event.getActionIndex());
                    touchingScrollingChild = true;
                }
                // Because reset cleared activePointerId just before, this is true only when the
                // DOWN hit neither the scrolling child nor the sheet.
                ignoreEvents = activePointerId == MotionEvent.INVALID_POINTER_ID
                        && !parent.isPointInChildBounds(child, initialX, initialY);
                break;
        }
        // Returning true makes the CoordinatorLayout send the rest of the gesture to onTouchEvent.
        if (!ignoreEvents && viewDragHelper != null && viewDragHelper.shouldInterceptTouchEvent(event)) {
            return true;
        }
        // A drag that starts outside the scrolling child moves the sheet.
        View scroll = getNestedScrollingChild();
        // Measured from the DOWN point: with a touch slop of 16 px, a move 20 px away qualifies
        // and one 10 px away does not. The current point, not the DOWN point, must be outside the
        // scrolling child.
        return action == MotionEvent.ACTION_MOVE
                && scroll != null
                && !ignoreEvents
                && state != STATE_DRAGGING
                && !parent.isPointInChildBounds(scroll, (int) event.getX(), (int) event.getY())
                && viewDragHelper != null
                && Math.abs(initialY - event.getY()) > viewDragHelper.getTouchSlop();
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (!child.isShown()) {
            return false;
        }
        int action = event.getActionMasked();
        // A new DOWN during a drag is consumed without reaching the helper, so the drag in
        // progress is not restarted.
        if (state == STATE_DRAGGING && action == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (viewDragHelper != null) {
            // The helper sees the DOWN before reset clears this behaviour's own tracker and
            // pointer.
            viewDragHelper.processTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_DOWN) {
            reset();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        // captureChildView bypasses tryCaptureView, so past the touch slop the sheet is captured
        // even where tryCaptureView would refuse.
        if (action == MotionEvent.ACTION_MOVE && !ignoreEvents && viewDragHelper != null
                && Math.abs(initialY - event.getY()) > viewDragHelper.getTouchSlop()) {
            viewDragHelper.captureChildView(child, event.getPointerId(event.getActionIndex()));
        }
        // Consumes every event of a gesture that is not ignored.
        return !ignoreEvents;
    }

    //endregion

    //region Nested scrolling

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Clears the per-scroll record; only vertical nested scrolls are taken.
        lastNestedScrollDy = 0;
        nestedScrolled = false;
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target,
                                  int dx, int dy, @NonNull int[] consumed, int type) {
        // Fling-driven scrolls and scrolls from any other view are left to the content.
        if (type == ViewCompat.TYPE_NON_TOUCH || target != getNestedScrollingChild()) {
            return;
        }
        int currentTop = child.getTop();
        int newTop = currentTop - dy;
        // Upwards, e.g. currentTop 700, minOffset 600, dy 150: newTop 550 is past expanded, so 100
        // is consumed, the sheet stops at 600 as EXPANDED and the content scrolls the remaining
        // 50.
        if (dy > 0) {
            // Upward: the sheet moves up until it is expanded, then the content scrolls.
            if (newTop < minOffset) {
                consumed[1] = currentTop - minOffset;
                ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                setStateInternal(STATE_EXPANDED);
            } else {
                consumed[1] = dy;
                ViewCompat.offsetTopAndBottom(child, -dy);
                setStateInternal(STATE_DRAGGING);
            }
        } else if (dy < 0 && !target.canScrollVertically(-1)) {
            // Downward: the content scrolls back to its top first, then the sheet moves down.
            if (newTop <= maxOffset || hideable) {
                consumed[1] = dy;
                ViewCompat.offsetTopAndBottom(child, -dy);
                setStateInternal(STATE_DRAGGING);
            } else {
                consumed[1] = currentTop - maxOffset;
                ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                setStateInternal(STATE_COLLAPSED);
            }
        }
        // Reported after every step, including steps where the content scrolled and the sheet did
        // not move.
        dispatchOnSlide(child.getTop());
        lastNestedScrollDy = dy;
        nestedScrolled = true;
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                   @NonNull View target, int type) {
        // Reaching the expanded top always ends as EXPANDED, whatever view scrolled.
        if (child.getTop() == minOffset) {
            setStateInternal(STATE_EXPANDED);
            return;
        }
        if (target != getNestedScrollingChild() || !nestedScrolled) {
            return;
        }
        int top = child.getTop();
        int targetState;
        // Last step upwards goes to the next resting point above; downwards it may hide on the
        // tracked touch velocity, else goes to the next point below; a last step of 0 picks the
        // nearest point.
        if (lastNestedScrollDy > 0) {
            targetState = getStateAbove(top);
        } else if (hideable && shouldHide(child, getYVelocity())) {
            targetState = STATE_HIDDEN;
        } else if (lastNestedScrollDy == 0) {
            targetState = getNearestState(top);
        } else {
            targetState = getStateBelow(top);
        }
        settle(child, targetState, false);
        // Cleared so a later stop without pre-scroll steps settles nothing.
        nestedScrolled = false;
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                    @NonNull View target, float velocityX, float velocityY) {
        // Fling velocity is in scroll direction; kept in screen direction like the drag velocity.
        scrollVelocity = -velocityY;
        // While the sheet is not expanded the fling is consumed, so the content does not fling
        // under a half-open sheet; once expanded the base behaviour decides.
        return target == getNestedScrollingChild()
                && (state != STATE_EXPANDED
                || super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY));
    }

    //endregion

    //region Public API

    public void addBottomSheetCallback(BottomSheetCallback callback) {
        // Null and an already registered callback are ignored.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Before the first layout the state is only stored and applied by the layout. Afterwards the
     * sheet settles to it, and the state is reported even if the sheet is already there.
     */
    public void setState(final int state) {
        // HIDDEN is dropped silently unless the sheet is hideable.
        if (state == STATE_HIDDEN && !hideable) {
            return;
        }
        if (viewRef == null || viewRef.get() == null) {
            // Before layout only the four resting states are stored; the transient ones are
            // dropped.
            if (state == STATE_COLLAPSED || state == STATE_ANCHOR_POINT
                    || state == STATE_EXPANDED || state == STATE_HIDDEN) {
                this.state = state;
            }
            return;
        }
        final V child = viewRef.get();
        ViewParent parent = child.getParent();
        // With a layout pending, settling waits for a post so it uses the offsets of the new
        // layout.
        if (parent != null && parent.isLayoutRequested() && ViewCompat.isAttachedToWindow(child)) {
            child.post(() -> settle(child, state, true));
        } else {
            settle(child, state, true);
        }
    }

    /**
     * Does not move the sheet; it takes effect on the next clamp, release or setState.
     */
    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }

    /**
     * Top of the sheet at the anchor point.
     */
    public int getAnchorPoint() {
        return anchorPoint;
    }

    /**
     * Top of the sheet when collapsed.
     */
    public int getMaxOffset() {
        return maxOffset;
    }

    /**
     * Top of the sheet when expanded.
     */
    public int getMinOffset() {
        return minOffset;
    }

    public int getPeekHeight() {
        return peekHeight;
    }

    /**
     * Last release or fling velocity in pixels per second, positive downwards.
     */
    public float getScrollVelocity() {
        return scrollVelocity;
    }

    //endregion

    //region Internal

    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // No capture while already dragging or when the gesture began on the scrolling child.
            if (state == STATE_DRAGGING || touchingScrollingChild) {
                return false;
            }
            // When expanded, a pointer on content that can still scroll up is left to the content.
            if (state == STATE_EXPANDED && activePointerId == pointerId) {
                View scroll = getNestedScrollingChild();
                if (scroll != null && scroll.canScrollVertically(-1)) {
                    return false;
                }
            }
            // Only the sheet from the last layout can be captured.
            return viewRef != null && viewRef.get() == child;
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            dispatchOnSlide(top);
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            // Only the start of a drag changes the state here; release and settle set the states
            // after it.
            if (dragState == ViewDragHelper.STATE_DRAGGING) {
                setStateInternal(STATE_DRAGGING);
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // From the helper, px/s positive downwards. With anchorPoint 900, a release at top
            // 1000 and yvel -2000 goes to ANCHOR_POINT; a slow release picks the nearest point.
            scrollVelocity = yvel;
            int top = releasedChild.getTop();
            int targetState;
            if (yvel < -minimumVelocity) {
                targetState = getStateAbove(top);
            } else if (hideable && shouldHide(releasedChild, yvel)) {
                targetState = STATE_HIDDEN;
            } else if (yvel > minimumVelocity) {
                targetState = getStateBelow(top);
            } else {
                targetState = getNearestState(top);
            }
            settle(releasedChild, targetState, false);
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // A hideable sheet can be dragged down until its top reaches parentHeight, fully below
            // the parent.
            return Math.min(Math.max(top, minOffset), hideable ? parentHeight : maxOffset);
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Keeps the sheet's left edge, so it never moves sideways.
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // Matches the clamp range, from expanded down to hidden or to collapsed.
            return hideable ? parentHeight - minOffset : maxOffset - minOffset;
        }
    };

    /**
     * When the helper starts a slide, the state is SETTLING until SettleRunnable finishes. When
     * the sheet is already there, a setState call re-reports an unchanged state so the caller
     * still gets a callback; otherwise setStateInternal reports only a change.
     */
    private void settle(View child, int targetState, boolean report) {
        int top = getTopForState(targetState);
        if (viewDragHelper != null && viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
            setStateInternal(STATE_SETTLING);
            ViewCompat.postOnAnimation(child, new SettleRunnable(child, targetState));
        } else if (report && state == targetState) {
            dispatchOnStateChanged(targetState);
        } else {
            setStateInternal(targetState);
        }
    }

    private int getTopForState(int state) {
        switch (state) {
            case STATE_EXPANDED:
                return minOffset;
            case STATE_ANCHOR_POINT:
                return anchorPoint;
            case STATE_HIDDEN:
                return parentHeight;
            default:
                return maxOffset;
        }
    }

    /**
     * The next resting point above the given top: anchor below it, expanded above it.
     */
    private int getStateAbove(int top) {
        return top > anchorPoint ? STATE_ANCHOR_POINT : STATE_EXPANDED;
    }

    /**
     * With anchorPoint 900: top 700 goes to ANCHOR_POINT, 950 to COLLAPSED. A top exactly at the
     * anchor goes to EXPANDED upwards and COLLAPSED downwards.
     */
    private int getStateBelow(int top) {
        return top < anchorPoint ? STATE_ANCHOR_POINT : STATE_COLLAPSED;
    }

    private int getNearestState(int top) {
        int toExpanded = Math.abs(top - minOffset);
        int toAnchor = Math.abs(top - anchorPoint);
        int toCollapsed = Math.abs(top - maxOffset);
        // Ties favour the anchor: with offsets 600, 900 and 1600, top 1250 is 350 from both anchor
        // and collapsed and settles at the anchor. A tie between expanded and collapsed picks
        // collapsed.
        if (toAnchor <= toExpanded && toAnchor <= toCollapsed) {
            return STATE_ANCHOR_POINT;
        }
        return toExpanded < toCollapsed ? STATE_EXPANDED : STATE_COLLAPSED;
    }

    /**
     * Hidden once the sheet, thrown on by its velocity, would be more than half its peek height
     * below collapsed.
     */
    private boolean shouldHide(View child, float yvel) {
        // A sheet above the collapsed top never hides, however fast it moves down.
        if (child.getTop() < maxOffset) {
            return false;
        }
        float newTop = child.getTop() + yvel * HIDE_FRICTION;
        return Math.abs(newTop - maxOffset) / (float) peekHeight > HIDE_THRESHOLD;
    }

    private void setStateInternal(int state) {
        // Repeating the current state reports nothing.
        if (this.state == state) {
            return;
        }
        this.state = state;
        dispatchOnStateChanged(state);
    }

    private void dispatchOnStateChanged(int state) {
        View bottomSheet = viewRef != null ? viewRef.get() : null;
        // Nothing is reported before the first layout or after the sheet view is gone.
        if (bottomSheet == null) {
            return;
        }
        for (BottomSheetCallback callback : new ArrayList<>(callbacks)) {
            callback.onStateChanged(bottomSheet, state);
        }
    }

    private void dispatchOnSlide(int top) {
        View bottomSheet = viewRef != null ? viewRef.get() : null;
        if (bottomSheet == null || callbacks.isEmpty()) {
            return;
        }
        float slideOffset;
        // With parentHeight 1800 and offsets 600 and 1600: top 1700 gives -100 / 200 = -0.5, top
        // 900 gives 700 / 1000 = 0.7. Math.max keeps a zero range from dividing by zero.
        if (top > maxOffset) {
            slideOffset = (float) (maxOffset - top) / Math.max(1, parentHeight - maxOffset);
        } else {
            slideOffset = (float) (maxOffset - top) / Math.max(1, maxOffset - minOffset);
        }
        for (BottomSheetCallback callback : new ArrayList<>(callbacks)) {
            callback.onSlide(bottomSheet, slideOffset);
        }
    }

    private View getNestedScrollingChild() {
        return nestedScrollingChildRef != null ? nestedScrollingChildRef.get() : null;
    }

    /**
     * Depth-first, returning the first match; the sheet itself counts.
     */
    private View findScrollingChild(View view) {
        if (ViewCompat.isNestedScrollingEnabled(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                View scrollingChild = findScrollingChild(group.getChildAt(i));
                if (scrollingChild != null) {
                    return scrollingChild;
                }
            }
        }
        return null;
    }

    private float getYVelocity() {
        if (velocityTracker == null) {
            return 0;
        }
        // 1000 gives px/s; the result is also kept as scrollVelocity.
        velocityTracker.computeCurrentVelocity(1000);
        scrollVelocity = velocityTracker.getYVelocity();
        return scrollVelocity;
    }

    /**
     * Leaves ignoreEvents and touchingScrollingChild alone; UP, CANCEL and DOWN handling set
     * those.
     */
    private void reset() {
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private class SettleRunnable implements Runnable {

        private final View view;
        private final int targetState;

        SettleRunnable(View view, int targetState) {
            this.view = view;
            this.targetState = targetState;
        }

        @Override
        public void run() {
            // continueSettling returns true while the slide goes on, so the runnable reposts
            // itself each frame; when it stops, the target becomes the state.
            if (viewDragHelper != null && viewDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(view, this);
            } else {
                setStateInternal(targetState);
            }
        }
    }

    //endregion
}
