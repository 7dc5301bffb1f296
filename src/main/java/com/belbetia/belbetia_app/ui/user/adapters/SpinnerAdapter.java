/*
 * Array adapter for string spinners that draws both the closed spinner and its drop-down rows in
 * the app's regular font. getView restyles the TextView the base adapter builds. getDropDownView
 * takes the text from that view and copies it into a newly inflated spinner_drop_down_item row.
 */
package com.belbetia.belbetia_app.ui.user.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.utils.TextHelper;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<String> {

    /**
     * Kept so getDropDownView can build its LayoutInflater.
     */
    private Context context;

    public SpinnerAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
    }

    public SpinnerAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The cast assumes the resource given to the constructor has a TextView as its root.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(TextHelper.getRegularFont());
        return view;
    }


    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The returned row is always newly inflated instead of reused from convertView. Passing
        // parent with attachToRoot false gives the row layout params that fit the drop-down list.
        View row = inflater.inflate(R.layout.spinner_drop_down_item, parent, false);
        TextView spinnerItem = (TextView) row.findViewById(R.id.spinner);

        spinnerItem.setText(view.getText());
        spinnerItem.setTypeface(TextHelper.getRegularFont());
        return row;
    }
}
