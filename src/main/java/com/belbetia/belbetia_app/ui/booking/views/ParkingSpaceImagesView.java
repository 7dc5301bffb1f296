/*
 * Shows a group's images in a swipeable pager, with a placeholder image while none are available
 * and a dot indicator once there are two or more. setGroup clears the previous state, then takes
 * each URL either from the AppHelper image cache or from a DownloadImageAsyncTask, whose result
 * comes back through onDownloadImageFinished. Both paths share the images map, which keeps each
 * URL's bitmap once, and the requestedUrls set, which drops late downloads from an earlier group.
 * inflateView must run before setGroup, since it creates the map and the adapter.
 */
package com.belbetia.belbetia_app.ui.booking.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.connection.DownloadImageAsyncTask;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.ui.booking.adapters.ImageAdapter;
import com.belbetia.belbetia_app.ui.common.views.BaseFrameLayout;
import com.belbetia.belbetia_app.utils.AppHelper;
import com.belbetia.belbetia_service.network.NetworkService;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ParkingSpaceImagesView extends BaseFrameLayout implements
        DownloadImageAsyncTask.OnDownloadImageListener {
    @BindView(R.id.indicator)
    public CirclePageIndicator indicator;
    @BindView(R.id.view_pager)
    public ViewPager viewPager;
    @BindView(R.id.placeholder)
    public ImageView placeHolder;
    /**
     * Bitmaps already handed to the adapter, keyed by URL; created in initViewPager, so null until
     * the view is inflated.
     */
    private Map<String, Bitmap> images;
    /**
     * URLs of the group currently shown; downloads for any other URL are not added.
     */
    private final Set<String> requestedUrls = new HashSet<>();
    private ImageAdapter imageAdapter;
    private int imagesCount = 0;

    public ParkingSpaceImagesView(Context context) {
        super(context);
    }

    public ParkingSpaceImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParkingSpaceImagesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayout() {
        return R.layout.parking_space_images_view;
    }

    public ParkingSpaceImagesView setGroup(final Group group) {
        loadImages(group);
        return this;
    }

    public ParkingSpaceImagesView overrideImageClickEvent(View.OnClickListener listener) {
        this.imageAdapter.overrideListener(listener);
        return this;
    }

    public boolean hasImages() {
        return imageAdapter.getCount() > 0;
    }

    /**
     * Clears both the shown images and the URL filter, so downloads still running for the previous
     * group are cached but not shown. Since the map was just emptied, this always ends showing the
     * placeholder with the pager hidden.
     */
    public ParkingSpaceImagesView reset() {
        log();
        images.clear();
        requestedUrls.clear();
        imageAdapter.reset();
        if (indicator != null) {
            indicator.setVisibility(View.GONE);
        }
        showPlaceHolderImage(images.isEmpty());
        return this;
    }

    @Override
    public void onDownloadImageFinished(final Bitmap bitmap, final String url) {
        if (bitmap != null) {
            if (requestedUrls.contains(url)) {
                addImage(url, bitmap);
            }
            AppHelper.putImage(url, bitmap);
            log(url);
        }
        showImages();
    }

    @Override
    protected void inflateView() {
        super.inflateView();
        initViewPager();
    }

    private void initViewPager() {
        imageAdapter = new ImageAdapter(getContext());

        viewPager.setAdapter(imageAdapter);

        images = new HashMap<>();
        imageAdapter.reset();
    }

    private void showImages() {
        log(images.size());
        showPlaceHolderImage(images.isEmpty());
        if (images.size() > 1) {
            if (indicator != null) {
                indicator.setViewPager(viewPager);
                indicator.setVisibility(View.VISIBLE);
            }
        }
    }

    private void addImage(final String url, final Bitmap bitmap) {
        if (bitmap != null) {
            // Keyed by URL, so a URL listed twice, or one found in the cache and then downloaded
            // too, reaches the adapter once.
            if (!images.containsKey(url)) {
                images.put(url, bitmap);
                imageAdapter.addImage(bitmap);
            }
        }
    }

    private void loadImages(final Group group) {
        log();
        reset();
        if (group != null && group.getImageUrls() != null && !group.getImageUrls().isEmpty()) {
            // When the network is not usable nothing is requested, not even cached images, and the
            // placeholder stays. With three URLs of which one is cached, that one is added at once
            // and two downloads start; the indicator appears when the second bitmap arrives.
            if (images.isEmpty() && NetworkService.getInstance().isOnlineAndUsable()) {
                for (String url : group.getImageUrls()) {
                    imagesCount = group.getImageUrls().size();
                    requestedUrls.add(url);
                    if (!AppHelper.containsImage(url)) {
                        showPlaceHolderImage(images.isEmpty());
                        new DownloadImageAsyncTask(getContext(), this).execute(url);
                    } else {
                        // The cache may report a URL yet return null, in which case it is
                        // downloaded like an uncached one.
                        Bitmap bitmap = AppHelper.getImage(url);
                        if (bitmap != null) {
                            addImage(url, bitmap);
                        } else {
                            showPlaceHolderImage(images.isEmpty());
                            new DownloadImageAsyncTask(getContext(), this).execute(url);
                        }
                    }
                }
            }
        }
        showImages();
    }

    private void showPlaceHolderImage(final boolean showPlaceholder) {
        log(showPlaceholder);
        placeHolder.setVisibility(showPlaceholder ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(showPlaceholder ? View.GONE : View.VISIBLE);
    }
}
