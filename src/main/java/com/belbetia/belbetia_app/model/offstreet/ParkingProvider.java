/*
 * Models an off-street parking provider that can be passed between Android components as a
 * Parcelable and can supply its logo images and legal texts. Images are resolved by a chain: an
 * in-memory cache in AppHelper keyed by URL, then a file in internal storage, then a bundled
 * resource, with an asynchronous download that refreshes storage and cache when no stored file was
 * found. The display name is resolved lazily from a string resource derived from the key. Legal
 * entries are grouped by category key and returned as lists for the "accept" and "show"
 * categories.
 */
package com.belbetia.belbetia_app.model.offstreet;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.connection.DownloadImageAsyncTask;
import com.belbetia.belbetia_app.model.BaseModel;
import com.belbetia.belbetia_app.utils.AppHelper;
import com.belbetia.belbetia_app.utils.CrashlyticsHelper;
import com.belbetia.belbetia_app.utils.image.ImageUtil;
import com.belbetia.belbetia_service.network.NetworkService;
import com.belbetia.belbetia_service.system.SystemService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParkingProvider extends BaseModel implements Parcelable {
    /**
     * Compared case-insensitively with key; the provider holding it gets no images, so the image
     * getters return null or false and no loading or download starts.
     */
    private static final String BELBETIA_PROVIDER_KEY = "belbetia";

    private static final String THUMBNAIL_FILE_KEY = "thumbnail";
    private static final String IMAGE_FILE_KEY = "image";

    /**
     * Thirty days in milliseconds: 30 * 24 * 60 * 60 gives the int 2,592,000, then the long 1000L
     * makes 2,592,000,000, which would not fit in an int. It is passed along with the storage file
     * name when reading stored images.
     */
    private static final long VALID_IMAGE_MS = 30 * 24 * 60 * 60 * 1000L;

    private String key;
    private String name;
    private String image;
    private String thumbnail;
    private String header;

    /**
     * Legal entries by category, such as "accept" or "show"; the parcel constructor fills it and
     * leaves out categories with no entries.
     */
    private Map<String, List<ProviderLegal>> legals = new HashMap<>();

    /**
     * Reads fields in the exact order writeToParcel writes them, then starts image loading at
     * once, so a recreated provider fills the image cache as it arrives.
     */
    private ParkingProvider(Parcel in) {
        key = in.readString();
        name = in.readString();
        image = in.readString();
        thumbnail = in.readString();
        readLegalFromParcel(in);

        fetchImages();
    }

    public static final Creator<ParkingProvider> CREATOR = new Creator<ParkingProvider>() {
        @Override
        public ParkingProvider createFromParcel(Parcel in) {
            return new ParkingProvider(in);
        }

        @Override
        public ParkingProvider[] newArray(int size) {
            return new ParkingProvider[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        // Goes through getName so the lazily resolved name, not a possibly null field, is written.
        dest.writeString(this.getName());
        dest.writeString(this.image);
        dest.writeString(this.thumbnail);
        writeLegalToParcel(dest);
    }

    public boolean isDefaultProvider() {
        // Requires key to be non-null.
        return key.equalsIgnoreCase(BELBETIA_PROVIDER_KEY);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        // The first call fills name from resources; later calls reuse it.
        if (name == null) {
            setupName();
        }
        return name;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public boolean hasImage() {
        return !isDefaultProvider() && getImage() != null;
    }

    public Drawable getImageDrawable() {
        if (isDefaultProvider()) {
            return null;
        }
        // A cached drawable for the URL wins; otherwise loadImage returns whatever storage or
        // resources give now, possibly null, while any download finishes later and only updates
        // cache and storage.
        if (AppHelper.containsImage(image)) {
            return AppHelper.getImageDrawable(SystemService.getInstance().getContext(), image);
        } else {
            return loadImage(image, IMAGE_FILE_KEY);
        }
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Drawable getThumbnailDrawable() {
        if (isDefaultProvider()) {
            return null;
        }
        if (AppHelper.containsImage(thumbnail)) {
            return AppHelper.getImageDrawable(SystemService.getInstance().getContext(), thumbnail);
        } else {
            return loadImage(thumbnail, THUMBNAIL_FILE_KEY);
        }
    }

    public boolean hasThumbnail() {
        return !isDefaultProvider() && getThumbnail() != null;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public List<ProviderLegal> getLegalAccept() {
        return getLegalList("accept");
    }

    public List<ProviderLegal> getLegalShow() {
        return getLegalList("show");
    }

    public void fetchImages() {
        // Both loads run for their side effects; the returned drawables are dropped, but they land
        // in the AppHelper cache.
        if (!isDefaultProvider()) {
            loadImage(thumbnail, THUMBNAIL_FILE_KEY);
            loadImage(image, IMAGE_FILE_KEY);
        }
    }

    private void writeLegalToParcel(Parcel parcel) {
        // The layout is a count followed by key and array pairs; readLegalFromParcel must read the
        // same layout.
        parcel.writeInt(legals.size());
        for (Map.Entry<String, List<ProviderLegal>> entry : legals.entrySet()) {
            parcel.writeString(entry.getKey());
            parcel.writeArray(entry.getValue().toArray());
        }
    }

    private void readLegalFromParcel(Parcel parcel) {
        int size = parcel.readInt();
        for (int i = 0; i < size; i++) {
            String key = parcel.readString();

            Object[] legals = parcel.readArray(ProviderLegal.class.getClassLoader());
            // Null or empty arrays are skipped, so an empty category does not survive a round
            // trip, though getLegalList still answers it with an empty list.
            if (legals != null && legals.length > 0) {
                List<ProviderLegal> legalList = new ArrayList<>();
                for (Object obj : legals) {
                    legalList.add((ProviderLegal) obj);
                }

                this.legals.put(key, legalList);
            }
        }
    }

    private List<ProviderLegal> getLegalList(String key) {
        final List<ProviderLegal> legalList;
        // Returns the stored list itself, so changes by the caller modify this provider's data; a
        // missing category yields a fresh empty list instead.
        if (legals != null && legals.containsKey(key)) {
            legalList = legals.get(key);
        } else {
            legalList = new ArrayList<>();
        }
        return legalList;
    }

    private Drawable loadImage(final String url, final String file) {
        Log.d("url: %s, file: %s", url, file);

        // try first to load a valid file image
        Drawable drawable = loadImageFromStorage(file);
        // Only a storage hit counts as success; an image found in resources still triggers a
        // download so a fresh copy gets stored.
        final boolean success = drawable != null;

        // if failed, load an image stored in resources
        if (!success) {
            drawable = loadFromResources(file);
        }

        if (drawable != null) {
            // Caching under the URL lets getImageDrawable find it next time without touching
            // storage.
            AppHelper.putImage(url, drawable);
        }

        // download the image if it wasn't in storage and a connection is available
        if (NetworkService.getInstance().isOnlineAndUsable() && url != null && !url.isEmpty() && !success) {
            Log.d("Downloading image async: %s", url);
            new DownloadImageAsyncTask(SystemService.getInstance().getContext(), (bitmap, url1) -> {
                // Runs when the download completes, after loadImage has returned; its result
                // reaches callers only through storage and the AppHelper cache.
                boolean downloadSuccess = bitmap != null;
                Log.d(ParkingProvider.class, "%s => %s", url1, bitmap);
                if (downloadSuccess) {
                    // save image to storage for future loading
                    saveImageToStorage(bitmap, file);
                    AppHelper.putImage(url, bitmap);
                }
            }).execute(url);
        }
        return drawable;
    }

    private Drawable loadFromResources(final String file) {
        Drawable drawable = null;
        try {
            drawable = ImageUtil.getResourceImage(
                    SystemService.getInstance().getContext(),
                    getImageFileNameBody(file)
            );
        } catch (Exception e) {
            // Any failure is reported and leaves the result null, so loadImage can go on to the
            // download.
            CrashlyticsHelper.logException(e);
        }
        return drawable;
    }

    private Drawable loadImageFromStorage(final String file) {
        return ImageUtil.getStorageDrawable(SystemService.getInstance().getContext(), getImageFileName(file), VALID_IMAGE_MS);
    }

    private boolean saveImageToStorage(Bitmap image, String file) {
        return ImageUtil.saveToInternalStorage(
                SystemService.getInstance().getContext(),
                image,
                getImageFileName(file)
        );
    }

    private String getImageFileName(String file) {
        // For key "garage" and file "thumbnail" the stored file is "garage_thumbnail.img";
        // resources are looked up by the body without the extension.
        return String.format("%s.img", getImageFileNameBody(file));
    }

    private String getImageFileNameBody(String file) {
        return String.format("%s_%s", key, file);
    }

    private String getProviderNameKey() {
        return String.format("provider_name_%s", getKey());
    }

    private void setupName() {
        // Looks up a string resource named "provider_name_" plus the key; an id of -1 means no
        // such resource, and the raw key is used as the name.
        int stringId = SystemService.getInstance().getId(getProviderNameKey(), R.string.class);
        name = stringId == -1
                ? getKey()
                : SystemService.getInstance().getString(stringId);
    }
}
