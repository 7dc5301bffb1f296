/*
 * Presents one bookable extension slot as a row with a radio button and a duration label, and
 * tells its listeners when it becomes checked. setAvailableSlot fills the label from the slot's
 * minutes and checks the button when the slot is the default. A click anywhere on the row also
 * checks it. Each change to checked, whether from a click or from setChecked, reaches
 * onCheckedChanged and is passed to every registered listener; this is how ExtendBookingItemGroup
 * unchecks the other rows.
 */
package com.belbetia.belbetia_app.ui.booking.views;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.AvailableSlot;
import com.belbetia.belbetia_app.ui.common.views.BaseFrameLayout;
import com.belbetia.belbetia_app.utils.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

public class ExtendBookingRadioItem extends BaseFrameLayout implements CompoundButton.OnCheckedChangeListener
{
	/**
	 * Called with the item that has just become checked.
	 */
	public interface OnExtendItemSelectedListener
	{
		void onProlongBookingItemSelected(ExtendBookingRadioItem prolongBookingRadioItem);
	}

	private AvailableSlot availableSlot;

	@BindView(R.id.slot_item_radio_button)
	public AppCompatRadioButton radioButton;

	@BindView(R.id.slot_item_text)
	public TextView slotItemText;

	/**
	 * addOnExtendItemSelectedListener skips listeners that are already present, so each one is
	 * notified at most once per change.
	 */
	private List<OnExtendItemSelectedListener> listeners = new ArrayList<>();

	public ExtendBookingRadioItem(Context context)
	{
		super(context);
	}

	public ExtendBookingRadioItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ExtendBookingRadioItem(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@OnClick(R.id.slot_item_container)
	public void onRowClick(View v)
	{
		// Checking an already-checked button fires no change, so repeated row clicks notify
		// nobody.
		radioButton.setChecked(true);
	}

	@Override
	@OnCheckedChanged(R.id.slot_item_radio_button)
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
	{
		// Only changes to checked are sent; unchecking is silent.
		if (checked && !listeners.isEmpty()) {
			for (OnExtendItemSelectedListener listener : listeners) {
				listener.onProlongBookingItemSelected(this);
			}
		}
	}

	public ExtendBookingRadioItem addOnExtendItemSelectedListener(OnExtendItemSelectedListener listener)
	{
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		// Returns this so calls can be chained.
		return this;
	}

	public void setChecked(boolean selected)
	{
		radioButton.setChecked(selected);
	}

	public boolean isChecked()
	{
		return radioButton.isChecked();
	}

	public AvailableSlot getAvailableSlot()
	{
		return availableSlot;
	}

	public void setAvailableSlot(AvailableSlot availableSlot)
	{
		this.availableSlot = availableSlot;
		slotItemText.setText(getSlotName(this.availableSlot.getMinutes()));
		// If the slot is the default, this check runs the listeners, so a group that is already
		// listening takes it as the selection.
		setChecked(this.availableSlot.isDefaultSelection());
		setEnabled(true);
	}

	@Override
	protected void inflateView()
	{
		super.inflateView();

		// A CompoundButton keeps only one checked-change listener; this one and the one set during
		// binding both end in onCheckedChanged.
		radioButton.setOnCheckedChangeListener(this);
	}

	private String getSlotName(int totalMinutes)
	{
		// For example, 45 gives n_minutes with 45, 60 gives one_hour, and 150 gives n_hours with
		// 2 followed by n_minutes with 30.
		if (totalMinutes <  60) {
			return getContext().getString(R.string.n_minutes, totalMinutes);
		}
		else if (totalMinutes == 60) {
			return getContext().getString(R.string.one_hour);
		}
		else {
			int hours = totalMinutes / 60;
			int minutes = totalMinutes % 60;
			// Only totalMinutes above 60 reach this branch, so hours is at least 1; for 120,
			// minutes is 0 and only the hours text is returned.
			String hoursText = hours == 1
					? getContext().getString(R.string.one_hour)
					: getContext().getString(R.string.n_hours, hours);
			if (minutes == 0) {
				return hoursText;
			}
			return hoursText + " " + getContext().getString(R.string.n_minutes, minutes);
		}
	}

	public String getFormattedPrice()
	{
		// availableSlot starts as null, so setAvailableSlot must run before this method.
		return PriceFormatter.print(availableSlot.getPriceDecimal().doubleValue(), availableSlot.getCurrency());
	}

	@Override
	public int getLayout()
	{
		return R.layout.extend_slot_item;
	}
}
