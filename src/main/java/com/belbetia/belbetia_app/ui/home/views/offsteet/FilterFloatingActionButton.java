/*
 * Floating action button whose icon carries a badge with the number of saved filter options. The
 * constructors inflate filter_notification_view without attaching it anywhere and bind the badge
 * text field from it, so that view is only turned into a bitmap. updateNotificationNumber reads
 * the saved filter set from AppSettings, counts it, writes the count into the badge text, then
 * rebuilds the icon. updateIcon draws the filter icon and, when the count is above zero, the badge
 * over its top right corner onto a larger bitmap.
 */
package com.belbetia.belbetia_app.ui.home.views.offsteet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.utils.image.ImageUtil;
import com.belbetia.belbetia_service.system.AppSettings;

import java.util.HashSet;

public class FilterFloatingActionButton
        extends FloatingActionButton
{
    @BindView(R.id.notification_number_txt)
    public TextView notificationNumberField;
    private View notificationView;
    /**
     * Recomputed from the saved filters on every updateNotificationNumber call; 0 means no badge
     * is drawn.
     */
    private int notificationNumber = 0;
    /**
     * Filter icon decoded once and cached, then reused for each rebuild.
     */
    private Bitmap original;

    public FilterFloatingActionButton(Context context)
    {
        super(context);
        init(context, null);
    }

    public FilterFloatingActionButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public FilterFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * A null or empty saved set leaves the count at 0; otherwise it is the set size, minus one
     * when canReduceNumberOfFilters matches, so a set of 3 holding both "off-street" and
     * "professional-garage" shows 2.
     */
    public void updateNotificationNumber()
    {
        notificationNumber = 0;
        if (AppSettings.getInstance().getSavedFilterOptions() == null ||
                AppSettings.getInstance().getSavedFilterOptions().isEmpty())
        {
            // nothing to do
        }
        else
        {
            HashSet<String> filterList = AppSettings.getInstance().getSavedFilterOptions();
            notificationNumber = filterList.size();
            if (canReduceNumberOfFilters(filterList))
            {
                notificationNumber--;
            }
        }
        // The text is set before updateIcon because the overlay bitmap is made from
        // notificationView, which holds this field.
        notificationNumberField.setText(String.valueOf(notificationNumber));
        updateIcon();
    }

    private void updateIcon()
    {
        if (original == null)
        {
            original = BitmapFactory.decodeResource(getResources(), R.drawable.filters_ic);
        }

        // Zero filters take the else branch and show the plain icon with no badge.
        if (notificationNumber > 0)
        {
            Bitmap overlay = ImageUtil.viewToBitmap(notificationView);
            float oWidth = Integer.valueOf(overlay.getWidth())
                    .floatValue();
            float oHeight = Integer.valueOf(overlay.getHeight())
                    .floatValue();

            float ow = Integer.valueOf(original.getWidth())
                    .floatValue();
            float oh = Integer.valueOf(original.getHeight())
                    .floatValue();

            // The canvas is as wide and high as icon plus badge, leaving room for the badge to
            // stick out past the icon's edge.
            Bitmap comboImage = Bitmap.createBitmap(
                    original.getWidth() + overlay.getWidth(), original.getHeight() + overlay.getHeight(),
                    Bitmap.Config.ARGB_8888);

            float w = Integer.valueOf(comboImage.getWidth())
                    .floatValue();
            float h = Integer.valueOf(comboImage.getHeight())
                    .floatValue();

            Canvas canvas = new Canvas(comboImage);
            float moveLeft = oWidth / 2;
            float moveDown = oHeight / 2;
            // Puts the icon's left and top at half the badge width and height; for a 48x48 icon
            // and a 20x20 badge the canvas is 68x68, the icon sits at (10,10) and the badge at
            // (48,0), overlapping the icon by 10 pixels on each side.
            canvas.drawBitmap(original, w - moveLeft - ow, h - moveDown - oh, null);
            canvas.drawBitmap(overlay, w - oWidth, 0f, null);

            setImageBitmap(comboImage);
            // CENTER draws the bitmap at its own size, centered, without scaling it to fit.
            setScaleType(ScaleType.CENTER);
        }
        else
        {
            setImageBitmap(original);
            setScaleType(ScaleType.CENTER);
        }
    }

    private void init(Context context, AttributeSet attrs)
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null parent leaves the badge view detached from any layout.
        notificationView = inflater.inflate(R.layout.filter_notification_view, null);

        ButterKnife.bind(this, notificationView);
    }

    /**
     * Returns true when either pair is fully present; with both pairs present it is still true
     * once, so the count drops by only one.
     */
    private boolean canReduceNumberOfFilters(HashSet<String> filters)
    {
        return (filters.contains("off-street") && (filters.contains("professional-garage"))) ||
                (filters.contains("airport-parking") && (filters.contains("harbor-parking")));
    }
}
