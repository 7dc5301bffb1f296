/*
 * Compound view that shows a parking location's address. Each constructor inflates a layout into
 * this FrameLayout, binds five child views and sets their fonts once; setLocation then fills those
 * views from a ParkingLocation. The background circle reflects availability, the type glyph
 * appears only for bookable locations, and a provider thumbnail is added when the location's first
 * group names a non-default provider that has one.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.utils.TextHelper;

public class ParkingSpaceAddressView extends FrameLayout {

    @BindView(R.id.type_icon) public BelbetiaIconFontView typeImage;
    @BindView(R.id.provider_thumbnail) public ImageView providerImage;
    @BindView(R.id.type_background) public ImageView backgroundImage;
    @BindView(R.id.address_line) public TextView addressLineOne;
    @BindView(R.id.distance_info) public TextView addressLineTwo;

    public ParkingSpaceAddressView(Context context) {
        super(context);
        init(context);
    }


    public ParkingSpaceAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ParkingSpaceAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The location must be non-null, as both steps dereference it at once.
     */
    public void setLocation(ParkingLocation location) {
        showAddress(location);
        setupProviderImage(location);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true makes the inflated layout a child of this view. Binding must run before the
        // typeface calls below, or those fields are still null.
        View view = inflater.inflate(R.layout.parking_space_address_view, this, true);
        ButterKnife.bind(this,view);

        addressLineOne.setTypeface(TextHelper.getRegularFont());
        addressLineTwo.setTypeface(TextHelper.getRegularFont());
        typeImage.setTypeface(TextHelper.getBelbetiaIconFont());
    }

    private void showAddress(ParkingLocation location) {
        // Either availability flag gives the blue circle, so a location that is only potentially
        // available is shown the same as an available one; all others get gray.
        if (location.isAvailable() || location.isPotentiallyAvailable()) {
            backgroundImage.setImageResource(R.drawable.circle_blue);
        } else {
            backgroundImage.setImageResource(R.drawable.circle_gray);
        }
        // Non-bookable locations hide the glyph with GONE rather than INVISIBLE, so it gives up
        // its space in the layout.
        if (location.isBookable()) {
            typeImage.setText(location.getTypeImageFontId());
            typeImage.setVisibility(VISIBLE);
        } else {
            typeImage.setVisibility(GONE);
        }
        addressLineOne.setText(location.getAddressLine1());
        addressLineTwo.setText(location.getAddressLine2());
    }

    /**
     * The thumbnail is shown only when all three checks pass. Nothing here sets it back to GONE,
     * so a view reused for another location keeps the visibility an earlier call left.
     */
    private void setupProviderImage(final ParkingLocation location) {
        if (location.getFirstGroup().hasProvider()
                && !location.getFirstGroup().isDefaultProvider()
                && location.getFirstGroup().getProvider().hasThumbnail()) {
            providerImage.setImageDrawable(location.getFirstGroup().getProvider().getThumbnailDrawable());
            providerImage.setVisibility(VISIBLE);
        }
    }

}
