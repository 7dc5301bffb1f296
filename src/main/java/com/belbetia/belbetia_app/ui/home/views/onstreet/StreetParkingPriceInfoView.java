/*
 * Displays a parking price string in one text view from street_parking_price_info_view;
 * StreetParkingDetailsView sets it from a zone's price description.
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

public class StreetParkingPriceInfoView extends BaseFrameLayout {

    /**
     * Bound by id through the matching binding class and null after unbind.
     */
    @BindView(R.id.parking_price) public TextView priceValue;

    public StreetParkingPriceInfoView(@NonNull Context context) {
        super(context);
    }

    public StreetParkingPriceInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StreetParkingPriceInfoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StreetParkingPriceInfoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getLayout() {
        return R.layout.street_parking_price_info_view;
    }

    /**
     * Shows the string unchanged; the caller decides its content and format.
     */
    public void setPrice(String price) {
        priceValue.setText(price);
    }
}
