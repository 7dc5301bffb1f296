/*
 * Shows a list of bitmaps in a swipeable pager, opened at a given page. start stores the images
 * and position in static fields and launches the activity without a transition; onCreate reads
 * those fields into a TouchImageAdapter and the pager.
 */
package com.belbetia.belbetia_app.ui.booking.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.booking.adapters.TouchImageAdapter;
import com.belbetia.belbetia_app.ui.booking.views.ExtendedViewPager;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;

import java.util.List;

public class TouchImageViewActivity extends BaseActivity
{
    private static List<Bitmap> images;
    private static int position;

    public static void start(Context context, List<Bitmap> bitmaps, int pos)
    {
        images = bitmaps;
        position = pos;

        // The context must be an Activity, since it is cast to one to switch off the transition
        // animation.
        context.startActivity(new Intent(context, TouchImageViewActivity.class));
        ((Activity) context).overridePendingTransition(0,0);
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_view_activity);

        TouchImageAdapter adapter = new TouchImageAdapter();
        adapter.setImages(images);
        ExtendedViewPager viewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        // The stored position picks the first page shown.
        viewPager.setCurrentItem(position);

        setContentView(viewPager);
    }
}
