/*
 * Binds ParkingLocationPropertiesTableView's table field to the TableLayout with id
 * parking_location_properties_table, and sets it back to null in unbind. The lookup throws if the
 * id is absent or names a different view type, so initProperties can use table once binding has
 * run.
 */
package com.belbetia.belbetia_app.ui.booking.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TableLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class ParkingLocationPropertiesTableView_ViewBinding implements Unbinder
{
	private ParkingLocationPropertiesTableView target;

	@UiThread
	public ParkingLocationPropertiesTableView_ViewBinding(ParkingLocationPropertiesTableView target)
	{
		this(target, target);
	}

	@UiThread
	public ParkingLocationPropertiesTableView_ViewBinding(ParkingLocationPropertiesTableView target, View source)
	{
		this.target = target;

		target.table = Utils.findRequiredViewAsType(source, R.id.parking_location_properties_table, "field 'table'", TableLayout.class);
	}

	@Override
	@CallSuper
	public void unbind()
	{
		ParkingLocationPropertiesTableView target = this.target;
		// Because target is nulled on the first call, a second unbind throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.table = null;
	}
}
