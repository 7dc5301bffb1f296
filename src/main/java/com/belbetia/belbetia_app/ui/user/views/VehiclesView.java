/*
 * Shows the user's vehicles as rows, each with a car icon, the model and license plate, and a
 * minus button, with a horizontal line after each row, plus an add button. show rebuilds every row
 * from getUserManager().getVehicles(). Adding opens an AddVehicleDialog. Deleting asks for
 * confirmation and then calls getUserService().removeVehicle. Both paths first call
 * checkAndShowOfflineWarning and stop when it returns false.
 */
package com.belbetia.belbetia_app.ui.user.views;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.user.Vehicle;
import com.belbetia.belbetia_app.ui.common.views.BaseFrameLayout;
import com.belbetia.belbetia_app.utils.TextHelper;

import java.util.List;

public class VehiclesView extends BaseFrameLayout {

    /**
     * The container that show empties and refills; bound from R.id.cars.
     */
    @BindView(R.id.cars)
    public LinearLayout carsLayout;

    public VehiclesView(Context context) {
        super(context);
    }

    public VehiclesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VehiclesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayout() {
        return R.layout.cars_view;
    }

    @OnClick(R.id.add_car)
    public void onAddCarClick(View view) {
        openAddCarDialog();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    
    /**
     * Clears old rows first so that repeated calls do not duplicate them; a null list leaves the
     * container empty. Positions start at 1, not 0, because RelativeLayout treats an anchor id of
     * 0 as no anchor, which would break the RIGHT_OF rule in createCarInfo; for three vehicles the
     * icon ids are 1, 2 and 3.
     */
    public void show() {
        carsLayout.removeAllViews();
        List<com.belbetia.belbetia_app.model.user.Vehicle> cars = getUserManager().getVehicles();
        if(cars != null) {
            int carsCount = cars.size();
            for (int i = 0; i < carsCount; i++) {
                initCar(cars.get(i), i + 1);
            }
        }
    }

    private void openAddCarDialog() {
        // When the network check fails, no dialog opens.
        if(!getNetworkService().checkAndShowOfflineWarning()) {
            return;
        }

        // Unlike the popup's add dialog, this one uses the single-dialog container layout.
        new AddVehicleDialog(getContext())
                .setContainerLayout(R.layout.base_single_dialog_container)
                .prepare()
                .showSubtitle(false)
                .setActionTitleString(R.string.add_number_button_text)
                .setForwardActionString(R.string.done)
                .show();
    }

    /**
     * Each vehicle adds two children to carsLayout, the row and a divider, so n vehicles give 2n
     * children.
     */
    private void initCar(com.belbetia.belbetia_app.model.user.Vehicle car, int i) {
            RelativeLayout carPanel = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams carPanelLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The padding values are in pixels, not dp.
            carPanel.setPadding(0, 10, 0, 10);
            carPanel.setLayoutParams(carPanelLayoutParams);

            ImageView car_icon = createCarIcon(car, i);
            LinearLayout carInfo = createCarInfo(car, i);
            View deleteButton = createDeleteButton(car);

            carPanel.addView(car_icon);
            carPanel.addView(carInfo);
            carPanel.addView(deleteButton);

            carsLayout.addView(carPanel);
            carsLayout.addView(createHorizontalLine());
    }

    private View createHorizontalLine() {
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The line is inflated against this view so its XML layout params resolve, but it is not
        // attached here because initCar adds it to carsLayout.
        View line = vi.inflate(R.layout.horizontal_line_view, this, false);
        return line;
    }

    private ImageView createCarIcon(com.belbetia.belbetia_app.model.user.Vehicle car, int i) {
        ImageView icon = new ImageView(getContext());
        // The id is the row position so that the info block in the same row can be placed to its
        // right; the id only has to be unique within its own row panel.
        icon.setId(i);
        icon.setPadding(0, 0, 30, 0);
        icon.setImageResource(R.drawable.car_black);
        return icon;
    }

    private LinearLayout createCarInfo(com.belbetia.belbetia_app.model.user.Vehicle car, int i) {
        LinearLayout carInfo = new LinearLayout(getContext());
        carInfo.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams carInfoLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        carInfoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // Anchors the text block to the icon whose id was set to the same i in createCarInfo's
        // caller.
        carInfoLayoutParams.addRule(RelativeLayout.RIGHT_OF, i);
        carInfo.setLayoutParams(carInfoLayoutParams);

        TextView carName = new TextView(getContext());
        carName.setLayoutParams(carInfoLayoutParams);
        TextViewCompat.setTextAppearance(carName, android.R.style.TextAppearance_Small);
        carName.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
        carName.setTypeface(TextHelper.getRegularFont());
        // The model is added first, so it appears above the license plate in the vertical layout.
        carName.setText(car.getModel());

        TextView carNumber = new TextView(getContext());
        carNumber.setLayoutParams(carInfoLayoutParams);
        TextViewCompat.setTextAppearance(carNumber, R.style.medium_text);
        carNumber.setTypeface(TextHelper.getRegularFont());
        carNumber.setText(car.getLicensePlate());

        carInfo.addView(carName);
        carInfo.addView(carNumber);

        return carInfo;
    }

    private View createDeleteButton(com.belbetia.belbetia_app.model.user.Vehicle car) {
        ImageView deleteCarButton = new ImageView(getContext());
        RelativeLayout.LayoutParams deleteCarButtonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the minus button to the right edge of the row and centers it vertically.
        deleteCarButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        deleteCarButtonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        deleteCarButton.setLayoutParams(deleteCarButtonLayoutParams);
        deleteCarButton.setImageResource(R.drawable.icon_minus);
        final VehiclesView view = this;
        // The vehicle is captured per row, so each button deletes its own vehicle after
        // confirmation.
        deleteCarButton.setOnClickListener((v) -> {
            view.showDeleteCarDialog(car);
        });
        return deleteCarButton;
    }

    private void showDeleteCarDialog(com.belbetia.belbetia_app.model.user.Vehicle car) {
        // Offline: the confirmation dialog is never shown.
        if(!getNetworkService().checkAndShowOfflineWarning()) {
            return;
        }

        final VehiclesView view = this;
        new AlertDialog.Builder(getContext())
         .setMessage(R.string.delete_car_confirmation)
         .setPositiveButton(android.R.string.yes, (dialog, which) -> {
             // Removal goes through the user service; show does not run here, so the rows refresh
             // only when show is called again.
             view.getUserService().removeVehicle(car, view.getContext());
         })
         .setNegativeButton(android.R.string.no, (dialog, which) -> {
             dialog.cancel();
         })
         .create()
         .show();
    }
}
