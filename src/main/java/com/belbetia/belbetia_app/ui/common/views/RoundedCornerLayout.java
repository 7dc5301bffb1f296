package com.belbetia.belbetia_app.ui.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Rounds the corners of a LinearLayout.
 * As a list item (setAsListItem()) the layout is drawn normally on a hardware layer;
 * otherwise the content is drawn into an offscreen bitmap and painted as a rounded rectangle.
 */

public class RoundedCornerLayout extends LinearLayout {

    /**
     * The default radius is in dp, so at a density of 3.0 it becomes 6 px.
     */
    private static final float CORNER_RADIUS = 2.0f;

    private boolean isListItem = false;
    private Context context;        // context for applying dp values
    private float cornerRadius;     // radius of the rounded corners
    private int width, height;      // for reducing getWidth,getHeight() calls

    private Canvas offscreenCanvas;
    private Paint paint;
    private Bitmap offscreenBitmap;
    private RectF rectF;
    private BitmapShader bitmapShader;


    public RoundedCornerLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Sets the radius of all corners, in dp.
     * @param radius
     */
    public void setCornerRadius(float radius) {
        // Converts dp to pixels; for example, 2 dp at density 2.0 is 4 px. This reads the context
        // field, so that field must be set first.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, context.getResources().getDisplayMetrics());
    }

    /**
     * Draws the layout normally on a hardware layer instead of through the offscreen bitmap.
     */
    public void setAsListItem() {
        this.isListItem = true;
        // A hardware layer draws the children directly and skips the bitmap path in draw.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setWillNotDraw(true);
    }

    /**
     * Releases the offscreen bitmap unless the layout is used as a list item,
     * so that it is recreated on the next draw.
     */
    public void resetLayout() {
        if(!this.isListItem) {
            // List items never allocate the bitmap, so there is nothing to release.
            destroy();
        }
    }

    public void destroy() {
        // Nulling the bitmap makes draw rebuild the canvas, shader, paint and bounds together on
        // the next pass.
        if(offscreenBitmap != null) {
            offscreenBitmap.recycle();
            offscreenBitmap = null;
            offscreenCanvas = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if(isListItem) {
            super.draw(canvas);
        }else {
            // The bitmap is sized from the canvas drawn, and is rebuilt when that size changes.
            // ARGB_8888 uses 4 bytes per pixel, so 1080 x 300
            // costs about 1.3 MB. createBitmap throws on a zero width or height.
            if (offscreenBitmap != null && (width != canvas.getWidth() || height != canvas.getHeight())) {
                destroy();
            }
            if (offscreenBitmap == null) {
                // Initialize if they don't exist
                this.width = canvas.getWidth();
                this.height = canvas.getHeight();
                offscreenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                offscreenCanvas = new Canvas(offscreenBitmap);

                bitmapShader = new BitmapShader(offscreenBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setShader(bitmapShader);
                this.rectF = new RectF(0, 0, width, height);
                setLayerType(View.LAYER_TYPE_NONE, null);
            }
            // The children render into the bitmap, and then the shader paints that bitmap clipped
            // to the rounded rectangle.
            offscreenBitmap.eraseColor(Color.TRANSPARENT);
            super.draw(offscreenCanvas);
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        }
    }

    private void init(@NonNull Context context, AttributeSet attrs, int defStyle) {
        // This must be set before setCornerRadius runs, because that method reads it for display
        // metrics.
        this.context = context;
        // The view starts with a software layer, and the first bitmap allocation in draw switches
        // it to none.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setCornerRadius(CORNER_RADIUS);
        setWillNotDraw(false);  // to enable draw override
    }

}
