// Stand-in for com.xenione.libs.swipemaker.SwipeLayout (swipe-maker, which no registry serves).
// Only the members the app uses: a FrameLayout foreground that the user drags horizontally between
// its anchors (anchor(...)); on release it settles on the nearest anchor. Each move is reported to
// the enclosing AbsCoordinatorLayout.
package com.xenione.libs.swipemaker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.Arrays;

public class SwipeLayout extends FrameLayout {

    private static final long SETTLE_DURATION_MS = 200;

    private final int touchSlop;

    private int[] anchors = {0};

    private float downX;
    private float downY;
    private float startTranslation;
    private boolean dragging;
    private ValueAnimator settleAnimator;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Sets the horizontal offsets (px) the foreground may rest at; it can be dragged between the
     * smallest and the largest. The foreground moves to the anchor nearest its current offset.
     */
    public void anchor(int... points) {
        anchors = points.length == 0 ? new int[]{0} : points.clone();
        Arrays.sort(anchors);
        cancelSettle();
        translateTo(nearestAnchor(getTranslationX()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isHorizontalDrag(ev)) {
                    startDrag();
                }
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                super.onTouchEvent(ev);
                // Kept even when not clickable, so the moves of a drag arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isHorizontalDrag(ev)) {
                    // Ends the press, so a drag is not taken as a click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    startDrag();
                }
                if (dragging) {
                    translateTo(clamp(startTranslation + ev.getRawX() - downX));
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle();
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startTouch(MotionEvent ev) {
        cancelSettle();
        downX = ev.getRawX();
        downY = ev.getRawY();
        startTranslation = getTranslationX();
        dragging = false;
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getRawX() - downX);
        float dy = Math.abs(ev.getRawY() - downY);
        return anchors[0] != anchors[anchors.length - 1] && dx > touchSlop && dx > dy;
    }

    private void startDrag() {
        dragging = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void settle() {
        float target = nearestAnchor(getTranslationX());
        settleAnimator = ValueAnimator.ofFloat(getTranslationX(), target);
        settleAnimator.setDuration(SETTLE_DURATION_MS);
        settleAnimator.addUpdateListener(animation -> translateTo((Float) animation.getAnimatedValue()));
        settleAnimator.start();
    }

    private void cancelSettle() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    private float clamp(float x) {
        return Math.max(anchors[0], Math.min(anchors[anchors.length - 1], x));
    }

    private int nearestAnchor(float x) {
        int nearest = anchors[0];
        for (int anchor : anchors) {
            if (Math.abs(anchor - x) < Math.abs(nearest - x)) {
                nearest = anchor;
            }
        }
        return nearest;
    }

    private void translateTo(float x) {
        float old = getTranslationX();
        if (x == old) {
            return;
        }
        setTranslationX(x);
        AbsCoordinatorLayout coordinator = findCoordinator();
        if (coordinator != null) {
            coordinator.onTranslateChange(x, anchors[anchors.length - 1] - anchors[0], x - old);
        }
    }

    private AbsCoordinatorLayout findCoordinator() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof AbsCoordinatorLayout)) {
            parent = parent.getParent();
        }
        return (AbsCoordinatorLayout) parent;
    }
}
