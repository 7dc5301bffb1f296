/*
 * Builds the rows of a selectable phone list on top of BaseSelectionAdapter. getAddItem makes the
 * "add phone number" row from a shared layout. getSelectionItem inflates one row per Phone, binds
 * the Phone to the PhoneItem inside it and, when the row is a DragSwipeView, turns its right-hand
 * action on only while deletion is enabled.
 */
package com.belbetia.belbetia_app.ui.user.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.ui.common.adapters.BaseSelectionAdapter;
import com.belbetia.belbetia_app.ui.common.interfaces.OnItemActionListener;
import com.belbetia.belbetia_app.ui.common.views.DragSwipeView;
import com.belbetia.belbetia_app.ui.user.views.PhoneItem;

import java.util.List;

public class PhoneListAdapter extends BaseSelectionAdapter<Phone> {

    public PhoneListAdapter(Context context, List<Phone> phones, OnItemActionListener<Phone> onPhoneSetListener) {
        // The layout id passed to the base class is the same phone_selection_item that
        // getSelectionItem inflates for each row.
        super(context, R.layout.phone_selection_item, phones, onPhoneSetListener);
    }

    @Override
    protected View getAddItem() {
        View addPhoneItem = View.inflate(getContext(), R.layout.add_new_list_item, null);
        TextView textView = (TextView) addPhoneItem.findViewById(R.id.add_new_item_text);
        textView.setText(getContext().getString(R.string.add_phone_number_alert_title));
        return addPhoneItem;
    }

    @Override
    protected View getSelectionItem(Phone phone) {
        View phoneSelectionView = View.inflate(getContext(), R.layout.phone_selection_item, null);
        PhoneItem phoneItem = (PhoneItem) phoneSelectionView.findViewById(R.id.phone_item);
        phoneItem.setSelected(phone);
        // The swipe setting applies only when the inflated root is a DragSwipeView; any other root
        // skips it and the row still shows without a delete swipe.
        if (phoneSelectionView instanceof DragSwipeView) {
            ((DragSwipeView) phoneSelectionView).setRightActionUsed(isDeletionEnabled());
        }
        return phoneSelectionView;
    }
}
