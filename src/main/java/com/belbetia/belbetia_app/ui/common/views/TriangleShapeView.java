/*
 * Draws a triangle filled with colorCode that points down: two corners sit at the top edge and the
 * tip is at the bottom centre, so the view's width and height set its shape.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TriangleShapeView extends View {  //just a custom View

    /**
     * Changing colorCode does not trigger a redraw; the new colour shows the next time the view is
     * drawn.
     */
    public int colorCode = Color.WHITE;
    private Path path = new Path();
    private Paint paint = new Paint();

    public int getColorCode() {
        return colorCode;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }


    public TriangleShapeView(Context context) {
        super(context);
    }

    public TriangleShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TriangleShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Integer division drops the odd pixel: a width of 101 gives centre_x 50, so the right
        // corner sits at x=100.
        int centre_x = getWidth()/2;
        int centre_y = getHeight()/2;

        //define the drawing path
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(centre_x, centre_y*2);
        path.lineTo(centre_x*2, 0);
        path.lineTo(0, 0);
        path.close();

        //define and paint the paint
        paint.setColor(colorCode);
        paint.setAntiAlias(true);
        //and draw it
        canvas.drawPath(path, paint);
    }
}
