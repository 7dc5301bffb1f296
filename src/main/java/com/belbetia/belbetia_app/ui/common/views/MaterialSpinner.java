/*
 * A MaterialBetterSpinner that logs, rather than propagates, exceptions thrown by the base focus
 * and filtering handlers, and that also reports dropdown taps to the OnItemSelectedListener.
 * setOnItemSelectedListener keeps its own reference besides handing it to the superclass, and
 * onItemClick forwards each tap to it after the base handling.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.belbetia.logger.Log;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

public class MaterialSpinner extends MaterialBetterSpinner {

    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        try {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        } catch (Exception e) {
            Log.e(e);
        }
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        try {
            super.performFiltering(text, keyCode);
        } catch (Exception e) {
            Log.e(e);
        }
    }

    private AdapterView.OnItemSelectedListener listener;

    /**
     * The item-selected listener of an AutoCompleteTextView follows highlight changes in the
     * dropdown, not taps, so taps are passed to it here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        if(listener != null) {
            listener.onItemSelected(parent, view, position, id);
        }
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener selectedListener) {
        super.setOnItemSelectedListener(selectedListener);
        listener = selectedListener;
    }

    /**
     * Only sets the displayed text; it neither checks the item against the adapter nor calls the
     * listener.
     */
    public void setSelection(final String item) {
        super.setText(item);
    }
}
