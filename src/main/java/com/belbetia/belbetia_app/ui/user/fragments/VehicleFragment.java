/*
 * Edit fragment for a Vehicle value, built on BaseEditFragment. Any click opens the
 * VehicleSelectionPopup that getPopupClass returns. setupEditRow places an EditVehiclesRowView as
 * the visible entry and returns this so setup calls can be chained.
 */
package com.belbetia.belbetia_app.ui.user.fragments;

import android.view.View;

import com.belbetia.belbetia_app.model.user.Vehicle;
import com.belbetia.belbetia_app.ui.common.fragments.BaseEditFragment;
import com.belbetia.belbetia_app.ui.common.views.BaseSelectionPopup;
import com.belbetia.belbetia_app.ui.user.views.EditVehiclesRowView;
import com.belbetia.belbetia_app.ui.user.views.VehicleSelectionPopup;

public class VehicleFragment extends BaseEditFragment<Vehicle> {

    public VehicleFragment() {
        super(Vehicle.class);
    }

    @Override
    public void onClick(View view) {
        log();
        showPopup();
    }

    public VehicleFragment setupEditRow() {
        // The fragment has to be attached first, because the row view is built from getContext().
        setupVisibleEntry(new EditVehiclesRowView(getContext(), null));
        return this;
    }

    @Override
    protected Class<? extends BaseSelectionPopup<Vehicle>> getPopupClass() {
        return VehicleSelectionPopup.class;
    }

}
