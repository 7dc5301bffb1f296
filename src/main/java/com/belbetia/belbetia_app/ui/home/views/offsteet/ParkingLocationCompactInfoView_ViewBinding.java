/*
 * Looks up seventeen child views by resource id under a root view, stores each one in a field of a
 * ParkingLocationCompactInfoView, and on unbind sets all seventeen back to null. The lookups all
 * happen in the constructor. Unbind can succeed only once afterwards, because the held target is
 * the only marker of whether the bindings are live.
 */
package com.belbetia.belbetia_app.ui.home.views.offsteet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.shamanland.fonticon.FontIconTextView;

public class ParkingLocationCompactInfoView_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null means the bindings were already cleared and
     * any further unbind is rejected.
     */
    private ParkingLocationCompactInfoView target;

    @UiThread
    public ParkingLocationCompactInfoView_ViewBinding(ParkingLocationCompactInfoView target) {
        // Uses the target itself as the search root, so every id must be found in the target's own
        // view hierarchy.
        this(target, target);
    }

    @UiThread
    public ParkingLocationCompactInfoView_ViewBinding(ParkingLocationCompactInfoView target, View source) {
        // Every lookup below searches under source. Each assignment is independent of the others,
        // so their order does not matter.
        this.target = target;

        // ButterKnife's required lookup throws an IllegalStateException naming the quoted field if
        // the id is missing or the view has the wrong type. A layout that lacks any of these ids
        // therefore fails here, at bind time, rather than later.
        target.listItemBackground = Utils.findRequiredViewAsType(source, R.id.rounded_corners_overlay, "field 'listItemBackground'", ImageView.class);
        target.contentWrapper = Utils.findRequiredViewAsType(source, R.id.content_wrapper, "field 'contentWrapper'", LinearLayout.class);
        // This lookup has no type check: any view carrying this id is accepted as a plain View.
        target.typeContainer = Utils.findRequiredView(source, R.id.type_icon_container, "field 'typeContainer'");
        target.typeImage = Utils.findRequiredViewAsType(source, R.id.type_icon, "field 'typeImage'", FontIconTextView.class);
        target.addressLine = Utils.findRequiredViewAsType(source, R.id.address_line, "field 'addressLine'", TextView.class);
        target.distanceInfo = Utils.findRequiredViewAsType(source, R.id.distance_info, "field 'distanceInfo'", TextView.class);
        target.pricingInfo = Utils.findRequiredViewAsType(source, R.id.pricing_info, "field 'pricingInfo'", TextView.class);
        target.availabilityInfo = Utils.findRequiredViewAsType(source, R.id.availability_info, "field 'availabilityInfo'", TextView.class);
        target.nextAvailabilityInfo = Utils.findRequiredViewAsType(source, R.id.next_available_info_text, "field 'nextAvailabilityInfo'", TextView.class);
        target.timeRestrictionInfo = Utils.findRequiredViewAsType(source, R.id.time_restriction_info_text, "field 'timeRestrictionInfo'", TextView.class);
        target.bookableInfo = Utils.findRequiredViewAsType(source, R.id.bookable_info, "field 'bookableInfo'", TextView.class);
        target.bookableInfoIcon = Utils.findRequiredViewAsType(source, R.id.bookable_info_icon, "field 'bookableInfoIcon'", ImageView.class);
        target.bookableInfoRow = Utils.findRequiredViewAsType(source, R.id.bookable_info_row, "field 'bookableInfoRow'", LinearLayout.class);
        target.bookableInfoLine = Utils.findRequiredView(source, R.id.bookable_info_line, "field 'bookableInfoLine'");
        target.timeRestrictionInfoRow = Utils.findRequiredViewAsType(source, R.id.time_restriction_info_row, "field 'timeRestrictionInfoRow'", LinearLayout.class);
        target.nextAvailableInfoRow = Utils.findRequiredViewAsType(source, R.id.next_available_info_row, "field 'nextAvailableInfoRow'", LinearLayout.class);
        target.notBookableDescriptionRow = Utils.findRequiredViewAsType(source, R.id.not_bookable_description_row, "field 'notBookableDescriptionRow'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ParkingLocationCompactInfoView target = this.target;
        // Guards against a second unbind; only the first call after construction passes.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After these assignments the target's fields read as null, so any code in the view that
        // runs after unbind must expect null.
        target.listItemBackground = null;
        target.contentWrapper = null;
        target.typeContainer = null;
        target.typeImage = null;
        target.addressLine = null;
        target.distanceInfo = null;
        target.pricingInfo = null;
        target.availabilityInfo = null;
        target.nextAvailabilityInfo = null;
        target.timeRestrictionInfo = null;
        target.bookableInfo = null;
        target.bookableInfoIcon = null;
        target.bookableInfoRow = null;
        target.bookableInfoLine = null;
        target.timeRestrictionInfoRow = null;
        target.nextAvailableInfoRow = null;
        target.notBookableDescriptionRow = null;
    }
}
