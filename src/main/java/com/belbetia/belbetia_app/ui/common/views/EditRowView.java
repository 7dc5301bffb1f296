/*
 * A settings-style row with a title, value, optional sub-value and left and right icons, whose
 * texts, colours and icons come from setters or from XML attributes read in init. Taps land on the
 * content view, and RowClicked passes them to every registered OnRowClickListener, but only while
 * the clickable flag is true. setClickable stores that flag and also toggles the container's
 * enabled, focus and click state, so a disabled row both looks inactive and ignores taps. Each
 * setter redraws and requests layout, since new text or icons can change the row's size.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.R;

import java.util.ArrayList;
import java.util.List;

public class EditRowView extends BaseFrameLayout {

    public interface OnRowClickListener {
        void clicked(EditRowView editRowView);
    }

    @BindView(R.id.edit_row_title)
    public TextView title;
    @BindView(R.id.edit_row_content)
    public LinearLayout content;
    @BindView(R.id.edit_row_value)
    public TextView value;
    @BindView(R.id.edit_row_sub_value)
    public TextView subValue;
    @BindView(R.id.edit_row_container)
    public RelativeLayout container;
    @BindView(R.id.edit_row_icon_left)
    public ImageView editRowIconLeft;
    @BindView(R.id.edit_row_icon_right)
    public ImageView editRowIconRight;

    /**
     * Checked by RowClicked on every tap; this flag, not the container's state, decides whether
     * listeners run, because the click listener sits on content.
     */
    private boolean clickable = true;

    /**
     * Called in insertion order; setRowClickListener replaces all of them with one, and
     * addRowClickListener skips a listener already present.
     */
    private List<OnRowClickListener> listeners = new ArrayList<>();

    @Override
    public int getLayout() {
        return R.layout.edit_row_view;
    }

    /**
     * The one-argument constructor passes no attributes, so init only wires the click listener;
     * init uses bound views, so they must exist once super returns.
     */
    public EditRowView(Context context) {
        super(context);
        init(null);
    }

    public EditRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EditRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * setPressed(false) drops any pressed highlight, so a row disabled mid-press doesn't stay
     * highlighted.
     */
    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
        container.setEnabled(clickable);
        container.setClickable(clickable);
        container.setFocusable(clickable);
        container.setFocusableInTouchMode(clickable);
        container.setLongClickable(clickable);
        container.setPressed(false);
    }

    /**
     * Reports the container's state, which setClickable keeps in step with the clickable field.
     */
    @Override
    public boolean isClickable() {
        return container.isClickable();
    }

    public void setRowClickListener(OnRowClickListener listener) {
        listeners.clear();
        listeners.add(listener);
    }

    public void addRowClickListener(OnRowClickListener listener) {
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeRowClickListener(OnRowClickListener listener) {
        if(listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void clearRowClickListeners() {
        listeners.clear();
    }

    public void setTitle(@StringRes int resId) {
        title.setText(resId);
        invalidate();
        requestLayout();
    }

    public void setTitle(String string) {
        title.setText(string);
        invalidate();
        requestLayout();
    }

    public String getTitle() {
        return this.title.getText().toString();
    }

    public void setValue(@StringRes int resId) {
        value.setText(resId);
        invalidate();
        requestLayout();
    }

    public void setValue(String string) {
        value.setText(string);
        invalidate();
        requestLayout();
    }

    public void setValueColor(int color) {
        value.setTextColor(color);
        invalidate();
        requestLayout();
    }

    public String getValue() {
        return this.value.getText().toString();
    }

    public void setSubValue(@StringRes int resId) {
        subValue.setText(resId);
        // Empty text hides the sub-value line with GONE, so a row without one takes no space.
        subValue.setVisibility(getSubValue().isEmpty() ? View.GONE : View.VISIBLE);
        invalidate();
        requestLayout();
    }

    public void setSubValue(String string) {
        subValue.setText(string);
        subValue.setVisibility(getSubValue().isEmpty() ? View.GONE : View.VISIBLE);
        invalidate();
        requestLayout();
    }

    public void setSubValueColor(int color) {
        subValue.setTextColor(color);
        invalidate();
        requestLayout();
    }

    public String getSubValue() {
        return this.subValue.getText().toString();
    }

    public void setLeftIconSource(@DrawableRes int sourceId) {
        editRowIconLeft.setImageResource(sourceId);
        invalidate();
        requestLayout();
    }

    public void setLeftIconVisibility(int visibility) {
        editRowIconLeft.setVisibility(visibility);
        invalidate();
        requestLayout();
    }

    public void setRightIconSource(@DrawableRes int sourceId) {
        editRowIconRight.setImageResource(sourceId);
        invalidate();
        requestLayout();
    }

    public void setRightIconVisibility(int visibility) {
        editRowIconRight.setVisibility(visibility);
        invalidate();
        requestLayout();
    }

    private void init(AttributeSet attributeSet) {
        // Registered before the attribute check so rows built in code, which have no attributes,
        // still report taps.
        content.setOnClickListener(new RowClicked());

        if (attributeSet == null) {
            return;
        }

        // Only attributes given a value in XML are returned by getIndex, so unset ones keep the
        // layout's defaults.
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.EditRowView);

        int N = typedArray.getIndexCount();
        for (int i = 0; i < N; ++i) {
            // attribute index within R.styleable.EditRowView
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 6:
                    setTitle(typedArray.getString(attr));
                    break;
                case 7:
                    setValue(typedArray.getString(attr));
                    break;
                case 8:
                    // Colours fall back to grey when the attribute holds no colour; icon resources
                    // fall back to 0 and icon visibility to View.GONE.
                    setValueColor(typedArray.getColor(attr,
                            ContextCompat.getColor(getContext(), R.color.grey)));
                    break;
                case 5:
                    setSubValueColor(typedArray.getColor(attr,
                            ContextCompat.getColor(getContext(), R.color.grey)));
                    break;
                case 4:
                    setSubValue(typedArray.getString(attr));
                    break;
                case 2:
                    setRightIconSource(typedArray.getResourceId(attr, 0));
                    break;
                case 3:
                    setRightIconVisibility(typedArray.getInteger(attr, View.GONE));
                    break;
                case 0:
                    setLeftIconSource(typedArray.getResourceId(attr, 0));
                    break;
                case 1:
                    setLeftIconVisibility(typedArray.getInteger(attr, View.GONE));
                    break;
            }
        }

        // Returns the TypedArray to the framework's pool; it must not be read after this.
        typedArray.recycle();
    }

    private class RowClicked implements OnClickListener {

        @Override
        public void onClick(View view) {
            Log.d("Clicked - is clickable: %s", clickable);
            if(clickable) {
                // Iterates the live list, so a listener that adds or removes listeners from inside
                // clicked throws ConcurrentModificationException.
                for (OnRowClickListener listener : listeners) {
                    listener.clicked(EditRowView.this);
                }
            }
        }
    }
}
