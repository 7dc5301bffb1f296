/*
 * Shows one vehicle as a model line and a licence-plate line in the BaseEditEntryView framework,
 * with an empty-state message when none is chosen. setSelected stores the vehicle, fills both text
 * views and then hides whichever ended up empty, so the row never shows a blank line. showArrow
 * toggles the trailing arrow and returns this for chaining.
 */
package com.belbetia.belbetia_app.ui.user.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.user.Vehicle;
import com.belbetia.belbetia_app.ui.common.views.BaseEditEntryView;

import java.util.List;

public class VehicleItem extends BaseEditEntryView<Vehicle> {

    @BindView(R.id.model)
    public TextView model;

    @BindView(R.id.licence_plate)
    public TextView licencePlate;

    @BindView(R.id.item_arrow)
    public ImageView arrow;

    /**
     * Currently chosen vehicle; null means none, and hasSelected then reports false.
     */
    private Vehicle vehicle;

    public VehicleItem(@NonNull Context context) {
        super(context);
    }

    public VehicleItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VehicleItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VehicleItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        log();
    }

    @Override
    public boolean hasSelected() {
        return vehicle != null;
    }

    @Override
    public Vehicle getSelected() {
        return vehicle;
    }

    @Override
    public void setSelected(Vehicle selected) {
        this.vehicle = selected;
        if ( vehicle != null ){
            model.setText(vehicle.getModel());
            licencePlate.setText(vehicle.getLicensePlate());
        } else {
            // With no vehicle the model line carries the select_default_vehicle_empty_state
            // message instead.
            model.setText(getResources().getString(R.string.select_default_vehicle_empty_state));
            // Clearing the plate lets the visibility check below hide it, leaving only the
            // empty-state message.
            licencePlate.setText(null);
        }

        // Visibility follows the final text: a vehicle with a model but an empty plate string
        // shows only the model line.
        model.setVisibility(model.getText().toString().isEmpty() ? GONE : VISIBLE);
        licencePlate.setVisibility(licencePlate.getText().toString().isEmpty() ? GONE : VISIBLE);
    }

    public VehicleItem showArrow(boolean state){
         // GONE rather than INVISIBLE, so a hidden arrow also gives up its space in the row.
         arrow.setVisibility( state ? VISIBLE : GONE );
         return VehicleItem.this;
    }

    @Override
    public void updateSelection(List<Vehicle> items) {}

    @Override
    public int getLayout() {
        return R.layout.car_item;
    }
}
