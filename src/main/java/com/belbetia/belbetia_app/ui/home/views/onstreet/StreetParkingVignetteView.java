/*
 * The banner adds only its layout id, returned by getLayout, to BaseFrameLayout. Each of the four
 * constructors passes its arguments through unchanged, so the view can be built from code or from
 * XML, with or without a style attribute or style resource.
 */
package com.belbetia.belbetia_app.ui.home.views.onstreet;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.BaseFrameLayout;

/**
 * Banner in the street parking details. Its content comes from the layout; OnstreetFragment only
 * shows it while no booking is ongoing.
 */
public class StreetParkingVignetteView extends BaseFrameLayout {

    public StreetParkingVignetteView(@NonNull Context context) {
        super(context);
    }

    public StreetParkingVignetteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StreetParkingVignetteView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This constructor also passes a default style resource, on top of the style attribute.
     */
    public StreetParkingVignetteView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Change this id to give the banner different content; no other code here needs to change.
     */
    @Override
    public int getLayout() {
        return R.layout.street_parking_vignette_view;
    }
}
