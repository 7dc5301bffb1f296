/*
 * A row view that shows the selected vehicle's license plate, or an edit-action label when none is
 * selected, inside an inner EditRowView with a vehicle icon. A tap on the inner row is forwarded
 * as a click on this whole view. showRowAsClickable switches both the value colour and the icon
 * between accent and black. The displayed text changes only through setSelected.
 */
package com.belbetia.belbetia_app.ui.user.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import butterknife.BindView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.user.Vehicle;
import com.belbetia.belbetia_app.ui.common.views.BaseEditEntryView;
import com.belbetia.belbetia_app.ui.common.views.EditRowView;

import java.util.List;

public class EditVehiclesRowView extends BaseEditEntryView<Vehicle> implements EditRowView.OnRowClickListener
{
    private static final String TRACKING_FAILURE_ACTION_CAR = "noCar";
    @BindView(R.id.add_car_row) public EditRowView addCarRow;
    private Vehicle selected;
    private List<Vehicle> vehicles;


    public EditVehiclesRowView(@NonNull final Context context) {
        super(context);
    }

    public EditVehiclesRowView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public EditVehiclesRowView(@NonNull final Context context, @Nullable final AttributeSet attrs, @AttrRes final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EditVehiclesRowView(@NonNull final Context context, @Nullable final AttributeSet attrs, @AttrRes final int defStyleAttr, @StyleRes final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void clicked(EditRowView view) {
        // callOnClick runs this view's own OnClickListener, so outer code handles a row tap as a
        // tap on this view.
        this.callOnClick();
    }


    @Override
    public boolean hasSelected() {
        return selected != null;
    }


    @Override
    public Vehicle getSelected() {
        return selected;
    }


    @Override
    public void setClickable(boolean value) {
        log("clickable: %s", value);
        // Clickability goes to the inner row, which receives the taps.
        this.addCarRow.setClickable(value);
    }


    /**
     * Returns whatever the row currently displays, which is the edit-action label when no vehicle
     * is selected rather than a plate.
     */
    public String getLicensePlate() {
        return this.addCarRow.getValue();
    }


    /**
     * Clickable rows get the accent value colour and the blue icon; otherwise black text and the
     * black icon. Returns this.
     */
    public EditVehiclesRowView showRowAsClickable(boolean value) {
        if(value) {
            this.addCarRow.setValueColor(ContextCompat.getColor(this.getContext(), R.color.primary_accent));
            this.addCarRow.setLeftIconSource(R.drawable.vehicle_blue_ic);
        }else{
            this.addCarRow.setValueColor(ContextCompat.getColor(this.getContext(), R.color.black));
            this.addCarRow.setLeftIconSource(R.drawable.vehicle_black_ic);
        }

        return this;
    }


    /**
     * Same test as hasSelected: any selected vehicle counts as having a plate.
     */
    public boolean hasLicensePlate() {
        return this.selected != null;
    }


    /**
     * A null selection yields the edit_action label; otherwise the vehicle's plate is shown.
     */
    private String getLicencePlateText() {
        if(!hasLicensePlate()) {
            return this.getContext().getString(R.string.edit_action);
        }

        return this.selected.getLicensePlate();
    }


    @Override
    public void setSelected(Vehicle vehicle) {
        // Passing null clears the selection and makes the row show the edit label.
        this.selected = vehicle;

        this.addCarRow.setValue(this.getLicencePlateText());
    }


    @Override
    public void updateSelection(List<Vehicle> vehicleList) {
        this.vehicles = vehicleList;
    }


    @Override
    protected void init(@NonNull Context context, @Nullable final AttributeSet attrs) {
        // The row starts with the blue icon visible until showRowAsClickable changes it;
        // registering as listener makes clicked() run on a tap.
        this.addCarRow.setLeftIconSource(R.drawable.vehicle_blue_ic);
        this.addCarRow.setLeftIconVisibility(VISIBLE);
        this.addCarRow.addRowClickListener(this);
    }


    @Override
    public int getLayout() {
        return R.layout.edit_vehicles_view;
    }
}
