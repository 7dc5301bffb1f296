/*
 * Fixed view that inflates R.layout.call_support_view into itself from every constructor and adds
 * no behaviour of its own.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.belbetia.belbetia_app.R;

public class CallSupportView extends FrameLayout {

    public CallSupportView(Context context) {
        super(context);
        init();
    }

    public CallSupportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CallSupportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CallSupportView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's root becomes a child of this FrameLayout. Each
        // constructor calls init once, so the content is added once per instance.
        inflater.inflate(R.layout.call_support_view, this, true);
    }
}
