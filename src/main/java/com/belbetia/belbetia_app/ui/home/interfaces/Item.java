/*
 * Contract for list items that give a view type, build or reuse their view, and report selection.
 */
package com.belbetia.belbetia_app.ui.home.interfaces;

import android.view.LayoutInflater;
import android.view.View;

public interface Item {
    int getViewType();

    View getView(LayoutInflater inflater, View convertView);

    interface OnSelectListener {
        void OnSelected(Item item);
    }
}
