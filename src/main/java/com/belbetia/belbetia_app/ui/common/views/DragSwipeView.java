/*
 * A swipeable row: it inflates a foreground SwipeLayout over a background that holds left and
 * right action buttons, and sets up the buttons from XML attributes. Children added after
 * inflation are placed inside the foreground. doInitialViewsLocation anchors the foreground
 * according to which actions are used. Click listeners set through this view go to the foreground
 * or to either button.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.R;
import com.xenione.libs.swipemaker.AbsCoordinatorLayout;
import com.xenione.libs.swipemaker.SwipeLayout;

public class DragSwipeView extends AbsCoordinatorLayout {

    @BindView(R.id.foregroundView)
    public SwipeLayout foregroundView;

    @BindView(R.id.backgroundView)
    public View backgroundView;

    @BindView(R.id.left_action)
    public ImageButton leftAction;

    @BindView(R.id.right_action)
    public ImageButton rightAction;

    /**
     * Both flags default to false and change only through the XML attributes or the setters; they
     * choose the anchors in doInitialViewsLocation.
     */
    private boolean leftActionUsed;
    private boolean rightActionUsed;

    public DragSwipeView(Context context) {
        super(context);
        init(context, null);
    }

    public DragSwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DragSwipeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public DragSwipeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    /**
     * foregroundView is still null while init inflates this view's own layout, so those views land
     * directly in this view. After binding, every later child, such as children declared in XML
     * under this view, goes into the foreground.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (foregroundView == null) {
            super.addView(child, index, params);
        } else {
            foregroundView.addView(child, index, params);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this as root attaches the layout here, and binding must come before any
        // attribute touches the buttons.
        View view = LayoutInflater.from(context).inflate(R.layout.drag_swipe_view, this);
        ButterKnife.bind(this, view);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.DragSwipeView);
            final int N = a.getIndexCount();
            for (int i = 0; i < N; ++i) {
                int attr = a.getIndex(i);
                // Cases are raw indexes into the DragSwipeView styleable and must follow its
                // attribute order.
                switch (attr) {
                    // left action color
                    case 0:
                        leftAction.setBackgroundColor(a.getColor(attr, 0));
                        break;

                    // left action icon
                    case 1:
                        leftAction.setImageResource(a.getResourceId(attr, 0));
                        break;

                    // right action color
                    case 2:
                        rightAction.setBackgroundColor(a.getColor(attr, 0));
                        break;

                    // right action icon
                    case 3:
                        rightAction.setImageResource(a.getResourceId(attr, 0));
                        break;

                    // left action used
                    case 4:
                        // Only this path changes a button's visibility. Without the attribute the
                        // flag stays false and the button keeps the visibility set in the layout.
                        leftActionUsed = a.getBoolean(attr, true);
                        leftAction.setVisibility(leftActionUsed ? View.VISIBLE : View.GONE);
                        Log.d("Use left action: %s", leftActionUsed);
                        break;

                    // right action used
                    case 5:
                        rightActionUsed = a.getBoolean(attr, true);
                        rightAction.setVisibility(rightActionUsed ? View.VISIBLE : View.GONE);
                        Log.d("Use right action: %s", rightActionUsed);
                        break;

                    default:
                        break;
                }
            }
            // The TypedArray goes back to the shared pool and must not be read afterwards.
            a.recycle();
        }
    }

    @Override
    public void doInitialViewsLocation() {
        Log.functionCall(DragSwipeView.class);
        // The anchor offsets always include 0. A used right action adds minus the right button's
        // width, and a used left action adds the left button's right edge.
        if (leftActionUsed && rightActionUsed) {
            foregroundView.anchor(-rightAction.getWidth(), 0, leftAction.getRight());
        } else if (leftActionUsed) {
            foregroundView.anchor(0, leftAction.getRight());
        } else if (rightActionUsed) {
            foregroundView.anchor(-rightAction.getWidth(), 0);
        } else {
            foregroundView.anchor(0, 0);
        }
    }


    @Override
    public void onTranslateChange(float x, int length, float deltaX) {
    }

    /**
     * Only logs. A listener passed to setOnLeftActionClickListener replaces this bound handler,
     * because a view holds a single click listener.
     */
    @OnClick({R.id.left_action})
    public void onLeftActionClick(View view) {
        Log.functionCall(this.getClass());
    }

    @OnClick({R.id.right_action})
    public void onRightActionClick(View view) {
        Log.functionCall(this.getClass());
    }

    /**
     * Routes plain clicks to the sliding foreground instead of to this container.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        foregroundView.setOnClickListener(listener);
    }

    public DragSwipeView setOnLeftActionClickListener(OnClickListener listener) {
        leftAction.setOnClickListener(listener);
        return this;
    }

    public DragSwipeView setOnRightActionClickListener(OnClickListener listener) {
        rightAction.setOnClickListener(listener);
        return this;
    }

    public boolean isLeftActionUsed() {
        return leftActionUsed;
    }

    /**
     * Re-anchors at once but leaves the button's visibility unchanged.
     */
    public DragSwipeView setLeftActionUsed(boolean leftActionUsed) {
        Log.d("Left action in use: %s", leftActionUsed);
        this.leftActionUsed = leftActionUsed;
        doInitialViewsLocation();
        return this;
    }

    public boolean isRightActionUsed() {
        return rightActionUsed;
    }

    public DragSwipeView setRightActionUsed(boolean rightActionUsed) {
        Log.d("Right action in use: %s", rightActionUsed);
        this.rightActionUsed = rightActionUsed;
        doInitialViewsLocation();
        return this;
    }
}
