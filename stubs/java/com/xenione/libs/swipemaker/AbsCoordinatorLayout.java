// Stand-in for com.xenione.libs.swipemaker.AbsCoordinatorLayout (swipe-maker, which no registry
// serves). Only the members the app's DragSwipeView uses: a FrameLayout holding a background and a
// SwipeLayout foreground; it asks the subclass for the foreground's anchors once its children are
// laid out (doInitialViewsLocation) and reports each move of the foreground (onTranslateChange).
package com.xenione.libs.swipemaker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class AbsCoordinatorLayout extends FrameLayout {

    public AbsCoordinatorLayout(Context context) {
        super(context);
    }

    public AbsCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AbsCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Sets the anchors of the SwipeLayout children (SwipeLayout.anchor). Called after every layout
     * that changed this view's bounds, when the children's sizes are known.
     */
    public abstract void doInitialViewsLocation();

    /**
     * Called by a SwipeLayout child each time its horizontal offset changes.
     *
     * @param x      the new offset of the foreground, in px (0 = not swiped)
     * @param length the distance between the foreground's outermost anchors, in px
     * @param deltaX the change from the previous offset, in px
     */
    public abstract void onTranslateChange(float x, int length, float deltaX);

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            doInitialViewsLocation();
        }
    }
}
