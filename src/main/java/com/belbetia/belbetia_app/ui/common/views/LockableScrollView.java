/*
 * A NestedScrollView whose scrolling can be switched off, from code with setScrollLock or from a
 * boolean XML attribute read at construction. While locked it skips the superclass's
 * onOverScrolled, where the scroll view applies the new offset from drags and flings, so the
 * content stays where it is.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.R;

public class LockableScrollView extends NestedScrollView {

    /**
     * False by default, so a view built without the attribute scrolls normally.
     */
    private boolean locked;

    public LockableScrollView(Context context) {
        super(context);
        init(context, null, null);
    }

    public LockableScrollView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context, attr, null);
    }

    public LockableScrollView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        init(context, attributeSet, defaultStyle);
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Returns this for chaining; onOverScrolled checks the flag on every call, so the change
     * applies from the next scroll step.
     */
    public LockableScrollView setScrollLock(boolean locked) {
        this.locked = locked;
        Log.d(LockableScrollView.class, locked);
        return this;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (!isLocked()) {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    /**
     * Constructors without attributes pass null and skip parsing; defaultStyle is not read.
     */
    private void init(@NonNull Context context, @Nullable AttributeSet attributeSet, Integer defaultStyle) {
        if (attributeSet == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.LockableScrollView);

        int N = typedArray.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0:
                    setScrollLock(typedArray.getBoolean(attr, false));
                    break;
            }
        }

        typedArray.recycle();
    }
}
