/*
 * Displays availability text, given as an HTML string, in a single bound TextView, and returns its
 * layout resource from getLayout.
 */
package com.belbetia.belbetia_app.ui.home.views.onstreet;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.BindView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.BaseFrameLayout;

public class StreetParkingAvailabilityView extends BaseFrameLayout {

    @BindView(R.id.availability_date_time_txt)
    public TextView availabilityTxt;

    public StreetParkingAvailabilityView(@NonNull Context context) {
        // Unlike the booking view, these constructors add no setup of their own beyond the base
        // class.
        super(context);
    }

    public StreetParkingAvailabilityView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StreetParkingAvailabilityView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public StreetParkingAvailabilityView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void updateViews(String availabilityHTMLString) {
        // Html.fromHtml turns tags in the string into styled spans, so markup shows as formatting
        // rather than as literal text. The field must already be bound when this runs.
        availabilityTxt.setText(Html.fromHtml(availabilityHTMLString));
    }

    @Override
    public int getLayout() {
        return R.layout.street_parking_availability_view;
    }
}
