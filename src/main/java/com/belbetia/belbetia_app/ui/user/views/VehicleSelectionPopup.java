/*
 * Shows the user's vehicles in a selection popup built on BaseSelectionPopup, which this class
 * supplies with a list view, a VehicleListAdapter, an add-vehicle dialog, delete-confirmation text
 * and a styled toolbar. The title defaults to the license-plate string, and init fills in that
 * default before super.init and customiseToolbar run. When the add dialog closes, the dismiss
 * listener reports a newly added vehicle as the selection, re-runs init, and hides the popup only
 * if something was added.
 */
package com.belbetia.belbetia_app.ui.user.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.ListView;

import butterknife.BindView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.user.Vehicle;
import com.belbetia.belbetia_app.ui.common.adapters.BaseSelectionAdapter;
import com.belbetia.belbetia_app.ui.common.interfaces.OnAddDialogDismissListener;
import com.belbetia.belbetia_app.ui.common.interfaces.OnItemActionListener;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog;
import com.belbetia.belbetia_app.ui.common.views.BaseSelectionPopup;
import com.belbetia.belbetia_app.ui.user.adapters.VehicleListAdapter;
import com.belbetia.belbetia_app.utils.APIChecker;

import java.util.List;

public class VehicleSelectionPopup extends BaseSelectionPopup<com.belbetia.belbetia_app.model.user.Vehicle> {

    /**
     * Filled in from R.id.vehicle_list by the binding class and returned by getListView; null
     * until binding has run.
     */
    @BindView(R.id.vehicle_list)
    public ListView vehicleList;

    private List<com.belbetia.belbetia_app.model.user.Vehicle> vehicles;
    /**
     * Created in setupAdapter and handed out by getAdapter, so it stays null until setupAdapter
     * has been called.
     */
    private VehicleListAdapter adapter;

    @BindView(R.id.tool_bar)
    public Toolbar toolbar;

    /**
     * Boxed so that null can mean "not set"; init replaces null with R.string.license_plate.
     */
    private Integer title;

    public VehicleSelectionPopup(@NonNull Context context) {
        super(context);
    }

    public VehicleSelectionPopup(Context context, Fragment fragment) {
        super(context, fragment);
    }

    public VehicleSelectionPopup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VehicleSelectionPopup(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VehicleSelectionPopup(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Stores the title so that later init calls and the add dialog's action title use it, and
     * applies it to the toolbar at once; the toolbar must already be bound or this line throws a
     * NullPointerException. Returns this so calls can be chained.
     */
    public VehicleSelectionPopup setTitle(@StringRes int title) {
        this.title = title;
        toolbar.setTitle(title);
        return this;
    }

    @Override
    protected VehicleSelectionPopup init() {
        if (title == null) {
            title = R.string.license_plate;
        }
        super.init();
        customiseToolbar();
        return this;
    }

    @Override
    protected void setupAdapter(List<com.belbetia.belbetia_app.model.user.Vehicle> vehicles, OnItemActionListener<com.belbetia.belbetia_app.model.user.Vehicle> callback) {
        // The callback goes straight into the adapter, so item actions in the list reach the base
        // popup's listener.
        adapter = new VehicleListAdapter(getContext(), vehicles, callback);
    }

    @Override
    protected BaseSelectionAdapter<com.belbetia.belbetia_app.model.user.Vehicle> getAdapter() {
        return adapter;
    }

    @Override
    protected ListView getListView() {
        return vehicleList;
    }

    @Override
    protected BaseAddDialog getAddDialog() {
        // In quick-add mode the dialog gets a compact item layout, a pale grey background and a
        // cancel icon; otherwise it keeps its own defaults.
        AddVehicleDialog dialog = new AddVehicleDialog(getContext());
        if(isQuickAddMode()) {
            dialog.setLayout(R.layout.add_vehicle_item)
                    .setDialogBackgroundColor(R.color.pale_grey)
                    .setCancelIcon(R.drawable.ic_cancel);
        }
        // The action title reuses the popup's title, so with no setTitle call it reads as the
        // license-plate string.
        return dialog.prepare()
                .showSubtitle(false)
                .setForwardActionString(R.string.done)
                .setActionTitleString(title);
    }

    @Override
    protected String getDeleteDialogMessage() {
        return getContext().getString(R.string.delete_car_confirmation);
    }

    @Override
    protected boolean useDeleteDialog() {
        return true;
    }

    @Override
    protected OnAddDialogDismissListener getDismissListener() {
        // Order matters: the selection is reported first, init then refreshes the popup, and hide
        // runs only for a real addition, so cancelling the dialog leaves the popup open. The
        // returned flag passes the dialog's added result back.
        return (added, item) -> {
                if(added && item != null) {
                    fireOnSelected((Vehicle) item);
                }
            init();
            if(added && item != null) {
                hide();
            }
            return added;
        };
    }

    @Override
    public int getLayout() {
        return R.layout.car_selection_view;
    }

    /**
     * Returns quietly when the toolbar is not bound, so init can run before binding.
     */
    private void customiseToolbar() {
        if(toolbar == null) {
            return;
        }
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setFitsSystemWindows(true);
        final VehicleSelectionPopup view = this;
        // The back arrow closes the popup instead of navigating anywhere.
        toolbar.setNavigationOnClickListener((v) -> {view.hide();});
        setShadowForToolbar(8);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setShadowForToolbar(float elevation) {
        if(APIChecker.isAPI21()) {
            toolbar.setElevation(elevation);
        }
    }

    private void resetList() {
        vehicleList.setAdapter(null);
    }
}
