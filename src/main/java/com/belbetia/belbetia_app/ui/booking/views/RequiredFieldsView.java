/*
 * Builds one AdditionalFieldView per required field of a group inside an inflated list, fills in
 * pickup and drop-off times from the group, and then lets the caller read or validate those field
 * views. init must have inflated the list before setup adds to it, and the other methods only look
 * at children of that list that are AdditionalFieldViews.
 */
package com.belbetia.belbetia_app.ui.booking.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.offstreet.AdditionalField;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.user.Vehicle;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;
import com.belbetia.belbetia_app.utils.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class RequiredFieldsView extends FrameLayout {
    private LinearLayout layout;
    private LayoutInflater layoutInflater;
    private Context context;
    private BaseActivity baseActivity;

    public RequiredFieldsView(Context context) {
        super(context);
        this.context = context;
        // The context has to be a BaseActivity, otherwise the cast throws and the view cannot be
        // built.
        this.baseActivity = (BaseActivity) context;
        init();
    }

    public RequiredFieldsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.baseActivity = (BaseActivity) context;
        init();
    }

    public RequiredFieldsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.baseActivity = (BaseActivity) context;
        init();
    }

    /**
     * Appends without clearing, so calling it twice shows each field twice. Each view gets a
     * generated ID that getAdditionalFieldViewById can later find.
     */
    public void setup(Group group, Vehicle vehicle) {
        for (AdditionalField field : group.getRequiredFields()) {
            AdditionalFieldView view = new AdditionalFieldView(context);
            view.setup(field);
            view.setId(AppHelper.generateViewId());
            prePopulate(field.getKey(), view, group, vehicle);
            layout.addView(view);
        }
    }

    public List<AdditionalFieldView> getFieldViews() {
        List<AdditionalFieldView> additionalFieldViewList = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); ++i) {
            View view = layout.getChildAt(i);
            if (view instanceof AdditionalFieldView) {
                additionalFieldViewList.add((AdditionalFieldView) view);
            }
        }
        return additionalFieldViewList;
    }

    public boolean validate() {
        boolean valid = true;
        // Once a field fails, later fields are not asked to validate. With A valid, B invalid and
        // C after them, A and B run their checks, C is skipped, and the result is false.
        for (int i = 0; i < layout.getChildCount(); ++i) {
            View view = layout.getChildAt(i);
            if (view instanceof AdditionalFieldView) {
                if (valid) {
                    valid = ((AdditionalFieldView) view).validate();
                } else {
                    valid = false;
                }
            }
        }
        return valid;
    }

    public AdditionalFieldView getAdditionalFieldViewById(final int id) {
        return (AdditionalFieldView) layout.findViewById(id);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void init() {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout to this frame so that findViewById below can see the list.
        layoutInflater.inflate(R.layout.additional_fields, this, true);
        layout = (LinearLayout) findViewById(R.id.fields);
    }


    private void prePopulate(final String key, final AdditionalFieldView view, final Group group,
                             final Vehicle vehicle) {
        // Keys match ignoring case; pickup is set from the group's end time and drop-off from its
        // start time, and any other key keeps what setup gave it.
        if (key.equalsIgnoreCase("car_pickup_time")) {
            view.setValue(group.getEndDateTime());
        } else if (key.equalsIgnoreCase("car_dropoff_time")) {
            view.setValue(group.getStartDateTime());
        }
    }
}
