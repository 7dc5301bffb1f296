package com.belbetia.sdl_sync.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Draws a line of text centred on the canvas it is drawn into (or on its bounds, once set).
 * Used to write localized messages onto the images uploaded to the head unit.
 */
public class TextDrawable extends Drawable {

    private static final float TEXT_SIZE_SP = 20f;

    private final String text;
    private final Paint paint;

    public TextDrawable(Resources resources, String text) {
        this.text = text;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, resources.getDisplayMetrics()));
        paint.setShadowLayer(4f, 0f, 0f, Color.BLACK);
    }

    @Override
    public void draw(Canvas canvas) {
        // Without bounds the whole canvas is used, as when drawing straight onto a bitmap.
        Rect area = getBounds().isEmpty() ? canvas.getClipBounds() : getBounds();
        // The baseline is moved down by half the text height so the text is centred vertically.
        float y = area.exactCenterY() - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, area.exactCenterX(), y, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
