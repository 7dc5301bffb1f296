/*
 * Frame layout that fills itself from the current_location_icon_view layout; every constructor
 * runs the same init, so the view works when built in code or from XML.
 */
package com.belbetia.belbetia_app.ui.home.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.belbetia.belbetia_app.R;

public class CurrentLocationIconView extends FrameLayout {

    public CurrentLocationIconView(Context context) {
        super(context);
        init();
    }

    public CurrentLocationIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CurrentLocationIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflating with attachToRoot true adds the layout's views as children of this frame instead
     * of returning a separate tree.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.current_location_icon_view, this, true);
    }
}
