/*
 * Row whose two TextViews are bound from its layout by StreetParkingZoneInfoView_ViewBinding.
 * updateViews writes the zone name and its details into them. The constructors only forward to
 * BaseFrameLayout, and getLayout names the layout that holds both text ids.
 */
package com.belbetia.belbetia_app.ui.home.views.onstreet;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.BindView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.BaseFrameLayout;

/**
 * Row that shows the zone's name and its details text.
 */
public class StreetParkingZoneInfoView extends BaseFrameLayout {

    /**
     * These fields stay null until the binding fills them, and unbind sets them back to null.
     * updateViews needs them bound, or it fails on a null field.
     */
    @BindView(R.id.zone_name_txt) public TextView zoneName;
    @BindView(R.id.zone_details_txt) public TextView zoneDetails;

    public StreetParkingZoneInfoView(@NonNull Context context) {
        super(context);
    }

    public StreetParkingZoneInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StreetParkingZoneInfoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StreetParkingZoneInfoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The returned layout must contain zone_name_txt and zone_details_txt, because the binding
     * requires both ids.
     */
    @Override
    public int getLayout() {
        return R.layout.street_parking_zone_info_view;
    }

    /**
     * Both texts are shown as given; each call replaces them.
     */
    public void updateViews(String zone, String details) {
        // The name is set before the details. A null argument clears that text view.
        zoneName.setText(zone);
        zoneDetails.setText(details);
    }
}
