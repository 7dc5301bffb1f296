/*
 * Builds the rows of a selectable vehicle list on top of BaseSelectionAdapter. getAddItem makes
 * the "add vehicle" entry. getSelectionItem inflates car_selection_item for each Vehicle, binds
 * the Vehicle to the VehicleItem inside, and lets a DragSwipeView root show its right-hand action
 * only when deletion is enabled.
 */
package com.belbetia.belbetia_app.ui.user.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.user.Vehicle;
import com.belbetia.belbetia_app.ui.common.adapters.BaseSelectionAdapter;
import com.belbetia.belbetia_app.ui.common.interfaces.OnItemActionListener;
import com.belbetia.belbetia_app.ui.common.views.DragSwipeView;
import com.belbetia.belbetia_app.ui.user.views.VehicleItem;

import java.util.List;

public class VehicleListAdapter extends BaseSelectionAdapter<Vehicle> {

    public VehicleListAdapter(Context context, List<Vehicle> vehicles, OnItemActionListener<Vehicle> onCarSetListener) {
        super(context, R.layout.car_selection_item, vehicles, onCarSetListener);
    }

    @Override
    protected View getAddItem() {
        View addCarItem = View.inflate(getContext(), R.layout.add_new_list_item, null);
        TextView textView = (TextView) addCarItem.findViewById(R.id.add_new_item_text);
        textView.setText(getContext().getString(R.string.add_vehicle_button_text));
        return addCarItem;
    }

    @Override
    protected View getSelectionItem(Vehicle vehicle) {
        // Logs every vehicle each time its row is built.
        log(vehicle);
        View carSelectionView = View.inflate(getContext(), R.layout.car_selection_item, null);
        VehicleItem carItem = (VehicleItem) carSelectionView.findViewById(R.id.car_item);
        carItem.setSelected(vehicle);
        // When the layout root is not a DragSwipeView, the swipe setting is skipped and the row
        // still shows.
        if (carSelectionView instanceof DragSwipeView) {
            ((DragSwipeView) carSelectionView).setRightActionUsed(isDeletionEnabled());
        }
        return carSelectionView;
    }

}
