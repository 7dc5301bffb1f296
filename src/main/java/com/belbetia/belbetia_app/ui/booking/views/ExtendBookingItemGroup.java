/*
 * Keeps at most one ExtendBookingRadioItem checked among this layout's direct children, like a
 * radio group for rows that are not plain RadioButtons. The hierarchy listener set in init
 * registers this group as the selection listener of each such child when it is added. When a child
 * reports that it was checked, the previously selected item is unchecked and the new one is
 * remembered for getSelectedItem.
 */
package com.belbetia.belbetia_app.ui.booking.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ExtendBookingItemGroup extends LinearLayout implements ExtendBookingRadioItem.OnExtendItemSelectedListener, ViewGroup.OnHierarchyChangeListener
{
    private ExtendBookingRadioItem selectedItem;

    public ExtendBookingItemGroup(Context context) {
        super(context);
        init();
    }

    public ExtendBookingItemGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExtendBookingItemGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init()
    {
        setOnHierarchyChangeListener(this);
    }

    /**
     * Returns null until some child has been checked.
     */
    public ExtendBookingRadioItem getSelectedItem(){
        return selectedItem;
    }

    @Override
    public void onChildViewAdded(View parent, View child)
    {
        // Check the child component type and register this group as its selection listener
        if (parent == this && (child instanceof ExtendBookingRadioItem)) {
            ExtendBookingRadioItem radioItem = (ExtendBookingRadioItem) child;
            radioItem.addOnExtendItemSelectedListener(this);

            // An item that is already checked when it is added counts as selected straight away,
            // because no checked event reaches this group for it afterwards.
            if (radioItem.isChecked()) {
                onProlongBookingItemSelected(radioItem);
            }
        }
    }

    @Override
    public void onProlongBookingItemSelected(ExtendBookingRadioItem prolongBookingRadioItem)
    {
        // The item reports only changes to checked, so unchecking the old one does not call back
        // into this method.
        if (selectedItem != null) {
            selectedItem.setChecked(false);
        }
        selectedItem = prolongBookingRadioItem;
    }

    @Override
    public void onChildViewRemoved(View parent, View child)
    {

    }
}
