/*
 * Edit fragment for a Phone value, built on BaseEditFragment. Any click opens the selection popup
 * whose class getPopupClass returns. setupEditRow places an EditPhoneRowView as the visible entry
 * and returns this so setup calls can be chained.
 */
package com.belbetia.belbetia_app.ui.user.fragments;

import android.view.View;

import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.ui.common.fragments.BaseEditFragment;
import com.belbetia.belbetia_app.ui.common.views.BaseSelectionPopup;
import com.belbetia.belbetia_app.ui.user.views.EditPhoneRowView;
import com.belbetia.belbetia_app.ui.user.views.PhoneSelectionPopup;

public class PhoneFragment extends BaseEditFragment<Phone> {

    public PhoneFragment() {
        super(Phone.class);
    }

    @Override
    public void onClick(View view) {
        log();
        showPopup();
    }

    public PhoneFragment setupEditRow() {
        // The row view is built from getContext(), so the fragment has to be attached before this
        // is called.
        setupVisibleEntry(new EditPhoneRowView(getContext(), null));
        return this;
    }

    @Override
    protected Class<? extends BaseSelectionPopup<Phone>> getPopupClass() {
        return PhoneSelectionPopup.class;
    }
}
