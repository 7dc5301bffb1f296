/*
 * Lays out a list of property keys as icon-and-text entries in a two-column table. initProperties
 * clears the table, then for each key builds an IconTextRowEntryView from the string id and icon
 * id that Group maps the key to. It starts a new row at every odd-numbered entry and gives every
 * row after the first a top margin of spacing_normal.
 */
package com.belbetia.belbetia_app.ui.booking.views;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import butterknife.BindView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.ui.common.views.BaseFrameLayout;
import com.belbetia.belbetia_app.ui.common.views.IconTextRowEntryView;

import java.util.List;

public class ParkingLocationPropertiesTableView extends BaseFrameLayout
{
	@BindView(R.id.parking_location_properties_table)
	public TableLayout table;

	public ParkingLocationPropertiesTableView(Context context)
	{
		super(context);
	}

	public ParkingLocationPropertiesTableView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ParkingLocationPropertiesTableView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public void initProperties(List<String> propertiesList)
	{
		// Clearing first lets this method be called again with a new list without keeping old
		// rows.
		table.removeAllViews();

		// Holds the 1-based column the next entry takes: 1 for the left cell, 2 for the right.
		int column = 1;
		TableRow tableRow = new TableRow(getContext());
		int count = 0;
		for (String property : propertiesList) {
			View view = getOptionView(property, column - 1);

			// An entry that gets no view takes no cell and does not advance count.
			if (view == null) {
				continue;
			}
			count ++;

			// With three keys, the first goes to cell 0, and count 1 makes column 2, which adds a
			// row; the second goes to cell 1 of that row; the third gets cell 0, and column 2
			// opens a second row, which count 3 gives the top margin.
			column = count % 2 + 1;

			if (column == 2) {
				tableRow = new TableRow(getContext());
				table.addView(tableRow);
			}

			// Entries three and four both reach this point with the same row, so the margin is set
			// on that row twice with the same value.
			if (count > 2) {
				TableRow.LayoutParams params = new TableRow.LayoutParams();
				params.topMargin = (int) getResources().getDimension(R.dimen.spacing_normal);
				tableRow.setLayoutParams(params);
			}

			tableRow.addView(view);
		}
	}

	/**
	 * The int is passed to TableRow.LayoutParams(int), which uses it as the cell's column index.
	 */
	public View getOptionView(String propertyName, int width)
	{
		return generateOptionView(Group.getPropertyName(propertyName),
				Group.getPropertyFontIconId(propertyName), width);
	}

	private View generateOptionView(int stringId, int iconId, int width)
	{
		IconTextRowEntryView parkingLocationProperty = new IconTextRowEntryView(getContext());
		parkingLocationProperty.setup(iconId, stringId);
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(width);
		// START gravity places each entry at the layout-direction start of its cell, so
		// right-to-left layouts mirror it.
		layoutParams.gravity = GravityCompat.START;
		parkingLocationProperty.setLayoutParams(layoutParams);

		return parkingLocationProperty;
	}

	@Override
	public int getLayout()
	{
		return R.layout.parking_location_properties_table_view;
	}
}
