/*
 * A VehicleItem that always shows its arrow and also acts as an OnItemActionListener for vehicles.
 * A select first updates the shown vehicle and then forwards; delete and add events are logged and
 * forwarded. An outer listener set through attachOnItemActionListener receives each forwarded
 * event, and with none attached the events stop here.
 */
package com.belbetia.belbetia_app.ui.user.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;

import com.belbetia.belbetia_app.model.user.Vehicle;
import com.belbetia.belbetia_app.ui.common.interfaces.OnItemActionListener;

public class SetDefaultVehicleView extends VehicleItem implements OnItemActionListener<Vehicle> {

    private OnItemActionListener<Vehicle> vehicleOnItemActionListener;

    public SetDefaultVehicleView(@NonNull Context context) {
        super(context);
        // Each constructor calls init after super, so the arrow is shown whichever constructor
        // builds the view.
        init();
    }

    public SetDefaultVehicleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SetDefaultVehicleView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SetDefaultVehicleView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onSelect(Vehicle item) {

        // The row updates before the outer listener is told, so that listener already sees
        // getSelected return item.
        setSelected(item);

        if (vehicleOnItemActionListener != null){
            vehicleOnItemActionListener.onSelect(item);
        }
    }

    @Override
    public void onDelete(Vehicle item) {

        // Logs the formatted car text, which needs a non-null item.
        log(item.getFormattedCar());

        if (vehicleOnItemActionListener != null){
            vehicleOnItemActionListener.onDelete(item);
        }
    }

    @Override
    public void onAdd(Vehicle item) {
        log();

        // Null adds are not forwarded, unlike selects.
        if (vehicleOnItemActionListener != null && item != null){
            vehicleOnItemActionListener.onAdd(item);
        }
    }


    /**
     * Replaces any earlier listener; passing null stops forwarding. Returns this for chaining.
     */
    public SetDefaultVehicleView attachOnItemActionListener(OnItemActionListener<Vehicle> listener){
        this.vehicleOnItemActionListener = listener;
        return SetDefaultVehicleView.this;
    }

    private void init(){
        showArrow(true);
    }

}
