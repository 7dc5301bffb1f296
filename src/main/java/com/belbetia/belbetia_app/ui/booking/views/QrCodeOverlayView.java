/*
 * Overlay that is visible only while a View animation runs on it: it shows itself when the
 * animation starts and hides with GONE, giving up its layout space, when the animation ends.
 */
package com.belbetia.belbetia_app.ui.booking.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class QrCodeOverlayView extends View {
    public QrCodeOverlayView(Context context) {
        super(context);
        init();
    }

    public QrCodeOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QrCodeOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        setVisibility(VISIBLE);
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        setVisibility(GONE);
    }
}
