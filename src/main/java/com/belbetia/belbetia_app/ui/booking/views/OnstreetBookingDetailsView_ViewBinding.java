/*
 * Assigns OnstreetBookingDetailsView's eight bound fields, seven TextViews and the Toolbar, from
 * the views with matching ids, and sets them back to null in unbind. Every lookup is required, so
 * a layout that lacks one of these ids, or holds a view of another type there, throws while
 * binding instead of leaving a field null. The toolbar null check in customiseToolbar therefore
 * matters only before binding or after unbind.
 */
package com.belbetia.belbetia_app.ui.booking.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class OnstreetBookingDetailsView_ViewBinding implements Unbinder
{
	private OnstreetBookingDetailsView target;

	@UiThread
	public OnstreetBookingDetailsView_ViewBinding(OnstreetBookingDetailsView target)
	{
		// Uses the target view itself as the root to search for the ids.
		this(target, target);
	}

	@UiThread
	public OnstreetBookingDetailsView_ViewBinding(OnstreetBookingDetailsView target, View source)
	{
		this.target = target;

		target.address = Utils.findRequiredViewAsType(source, R.id.booking_address, "field 'address'", TextView.class);
		target.period = Utils.findRequiredViewAsType(source, R.id.booking_period, "field 'period'", TextView.class);
		target.duration = Utils.findRequiredViewAsType(source, R.id.booking_duration, "field 'duration'", TextView.class);
		// The field named code is filled from the view with id booking_key.
		target.code = Utils.findRequiredViewAsType(source, R.id.booking_key, "field 'code'", TextView.class);
		target.serviceFee = Utils.findRequiredViewAsType(source, R.id.service_fee, "field 'serviceFee'", TextView.class);
		target.parkingFee = Utils.findRequiredViewAsType(source, R.id.parking_fee, "field 'parkingFee'", TextView.class);
		target.totalAmount = Utils.findRequiredViewAsType(source, R.id.booking_total_amount, "field 'totalAmount'", TextView.class);
		target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
	}

	@Override
	@CallSuper
	public void unbind()
	{
		OnstreetBookingDetailsView target = this.target;
		// Because target is nulled on the first call, a second unbind throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.address = null;
		target.period = null;
		target.duration = null;
		target.code = null;
		target.serviceFee = null;
		target.parkingFee = null;
		target.totalAmount = null;
		// After this, customiseToolbar returns early, while the other fields would be read as null
		// by initViews.
		target.toolbar = null;
	}
}
