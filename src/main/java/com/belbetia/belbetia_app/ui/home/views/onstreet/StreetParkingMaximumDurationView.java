/*
 * Shows the maximum parking duration as one text line inflated from
 * street_parking_maximum_duration_view; StreetParkingDetailsView fills it through updateViews.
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

public class StreetParkingMaximumDurationView extends BaseFrameLayout {

    /**
     * Bound by the matching binding class, which throws if duration_txt is missing from the
     * layout.
     */
    @BindView(R.id.duration_txt) public TextView duration;

    public StreetParkingMaximumDurationView(@NonNull Context context) {
        super(context);
    }

    public StreetParkingMaximumDurationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StreetParkingMaximumDurationView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StreetParkingMaximumDurationView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getLayout() {
        return R.layout.street_parking_maximum_duration_view;
    }

    /**
     * Shows the string exactly as given. No formatting happens here, so callers pass the finished
     * display text.
     */
    public void updateViews(String maxParkingTime) {
        duration.setText(maxParkingTime);
    }

}
