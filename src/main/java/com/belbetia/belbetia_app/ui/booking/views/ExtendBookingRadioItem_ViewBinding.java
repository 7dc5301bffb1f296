/*
 * Wires an ExtendBookingRadioItem to its layout. It assigns the radioButton and slotItemText
 * fields, forwards the radio button's checked changes to onCheckedChanged, and forwards clicks on
 * the row container to onRowClick. unbind undoes all of this. The two views that carry listeners
 * are kept in fields so that unbind can detach the listeners after the target's fields are
 * cleared.
 */
package com.belbetia.belbetia_app.ui.booking.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class ExtendBookingRadioItem_ViewBinding implements Unbinder
{
	private ExtendBookingRadioItem target;

	/**
	 * Kept so that unbind can remove the checked-change listener.
	 */
	private View radioButtonView;
	/**
	 * Kept so that unbind can remove the click listener.
	 */
	private View rowView;

	@UiThread
	public ExtendBookingRadioItem_ViewBinding(ExtendBookingRadioItem target)
	{
		this(target, target);
	}

	@UiThread
	public ExtendBookingRadioItem_ViewBinding(final ExtendBookingRadioItem target, View source)
	{
		this.target = target;

		View view;
		// The description names both the field and the method, so the error for a missing id lists
		// everything that needed it.
		view = Utils.findRequiredView(source, R.id.slot_item_radio_button, "field 'radioButton' and method 'onCheckedChanged'");
		// castView throws if the view found is not an AppCompatRadioButton.
		target.radioButton = Utils.castView(view, R.id.slot_item_radio_button, "field 'radioButton'", AppCompatRadioButton.class);
		radioButtonView = view;
		((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton p0, boolean p1)
			{
				target.onCheckedChanged(p0, p1);
			}
		});
		target.slotItemText = Utils.findRequiredViewAsType(source, R.id.slot_item_text, "field 'slotItemText'", TextView.class);
		view = Utils.findRequiredView(source, R.id.slot_item_container, "method 'onRowClick'");
		rowView = view;
		// DebouncingOnClickListener ignores further clicks until it re-enables itself on a later
		// main-thread pass, so a fast double tap calls onRowClick once.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onRowClick(p0);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind()
	{
		ExtendBookingRadioItem target = this.target;
		// Because target is nulled on the first call, a second unbind throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.radioButton = null;
		target.slotItemText = null;

		((CompoundButton) radioButtonView).setOnCheckedChangeListener(null);
		radioButtonView = null;
		rowView.setOnClickListener(null);
		rowView = null;
	}
}
