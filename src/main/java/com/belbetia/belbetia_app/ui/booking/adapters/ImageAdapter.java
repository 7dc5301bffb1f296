/*
 * Shows a list of bitmaps as pager pages, each one a center-cropped ImageView. The adapter keeps
 * its own list, changed through setImages, addImage and reset, and each of these notifies the
 * pager. Tapping a page runs the listener set through overrideListener if there is one; otherwise
 * it opens the full-screen image activity at that page.
 */
package com.belbetia.belbetia_app.ui.booking.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.ui.booking.activities.TouchImageViewActivity;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends PagerAdapter {

	private Context context;
	private List<Bitmap> images;
	private View.OnClickListener interceptListener;

	public ImageAdapter(Context context) {
		this.context = context;
		this.images = new ArrayList<>();
	}

	public synchronized void setImages(List<Bitmap> aImages) {
		this.images.clear();
		// A null or empty input leaves no pages; otherwise the bitmaps are copied into the
		// adapter's own list.
		if (aImages != null && !aImages.isEmpty()) {
			images.addAll(aImages);
		}
		notifyDataSetChanged();
		Log.d("notifying: %s", images.size());
	}

	public synchronized void addImage(Bitmap bitmap) {
		if (this.images != null) {
			this.images.add(bitmap);
		}
		notifyDataSetChanged();
		Log.d("notifying: %s", images.size());
	}

	public synchronized void reset() {
		this.images.clear();
		notifyDataSetChanged();
	}

	public View.OnClickListener getInterceptListener() {
		return interceptListener;
	}

	public void overrideListener(View.OnClickListener l) {
		this.interceptListener = l;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// The object passed here is the ImageView from instantiateItem, which is never in the
		// bitmap list. So indexOf returns -1, every page is reported as POSITION_NONE, and the
		// pager rebuilds all pages on each notifyDataSetChanged.
		int index = images != null ? images.indexOf(object) : POSITION_NONE;
		return index == -1 ? POSITION_NONE : index;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.d(position);
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageBitmap(images.get(position));
		container.addView(imageView,0);
		container.invalidate();
		// The listener is read when the page is built, so overrideListener affects only pages
		// created after the call.
		if (interceptListener != null) {
			imageView.setOnClickListener(interceptListener);
		} else {
			imageView.setOnClickListener(v -> TouchImageViewActivity.start(
					ImageAdapter.this.context,
					ImageAdapter.this.images,
					position));
		}
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((ImageView) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}
}
