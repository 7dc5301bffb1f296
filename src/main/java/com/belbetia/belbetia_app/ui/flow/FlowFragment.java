/*
 * Shows an overlay layout whose background is tinted from a colour resource. The colour can be
 * given before or after the view exists: setOverlayColor stores it and tries to apply it, and
 * onCreateView applies any stored colour once the overlay is bound. The colour is applied only
 * when the overlay view exists, a colour is set and the fragment is attached.
 */
package com.belbetia.belbetia_app.ui.flow;

import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_service.system.SystemService;

public class FlowFragment extends BaseFragment {

    @ColorRes private Integer overlayColor;
    @BindView(R.id.overlay) public FrameLayout viewOverlay;

    public FlowFragment() {
        super(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        if(getContext() != null) {
            getContext();
        } else {
            SystemService.getInstance().getCurrentLocalActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View fragmentView = inflater.inflate(getFragmentLayout(), container, false);
        ButterKnife.bind(this, fragmentView);

        log("Should now be visible");
        // Applies a colour set before the view existed, now that viewOverlay is bound.
        applyOverlayColor();

        return fragmentView;
    }


    public View getViewOverlay() {
        return viewOverlay;
    }


    /**
     * Calling this before onCreateView only stores the resource id; calling it after updates the
     * overlay at once. Returns this so calls can be chained.
     */
    public FlowFragment setOverlayColor(@ColorRes int colorRes) {
        this.overlayColor = colorRes;
        applyOverlayColor();
        return this;
    }


    /**
     * Does nothing while overlayColor is unset, since the Integer is
     * unboxed for getColor.
     */
    private void applyOverlayColor() {
        // getResources needs an attached fragment, which is why isFragmentAttached is checked.
        if(viewOverlay != null && this.overlayColor != null && isFragmentAttached()) {
            viewOverlay.setBackgroundColor(getResources().getColor(this.overlayColor));
        }
    }

    // ********************************************* PROTECTED *********************************************

    @Override
    protected int getFragmentLayout() { return R.layout.flow_overlay_layout; }

}
