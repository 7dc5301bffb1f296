/*
 * Shows bitmaps as zoomable TouchImageView pages, one per list entry, each filling the pager.
 */
package com.belbetia.belbetia_app.ui.booking.adapters;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.belbetia.belbetia_app.ui.booking.views.TouchImageView;

import java.util.List;

public class TouchImageAdapter extends PagerAdapter {

	private List<Bitmap> images;

	/**
	 * Stores the given list without copying it. It must be set before the pager calls getCount,
	 * since images starts as null.
	 */
	public void setImages(List<Bitmap> images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		TouchImageView img = new TouchImageView(container.getContext());
		img.setImageBitmap(images.get(position));
		// Added with match-parent width and height so each page fills the pager.
		container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
