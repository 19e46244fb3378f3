/*
 * Supplies the drawables shown for person and thumbnail pictures while they load and when they
 * have no address. Every drawable is read through the application context. The person drawables
 * are also bundled into Universal Image Loader display options.
 */
package net.lanranor.util;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;

/**
 * Images shown while a picture loads, or when it has none.
 */
public class Placeholder {

    public static Drawable loadingPersonImage() {
        return drawable(R.drawable.placeholder_loading);
    }

    public static Drawable emptyPersonImage() {
        return drawable(R.drawable.placeholder_person);
    }

    public static Drawable loadingThumbnailImage() {
        // People and thumbnails share the same loading image; only their empty images differ.
        return drawable(R.drawable.placeholder_loading);
    }

    public static Drawable emptyThumbnailImage() {
        return drawable(R.drawable.placeholder_thumbnail);
    }

    /**
     * How a person's picture loads: cached, with the person placeholders.
     */
    public static DisplayImageOptions personImageOptions() {
        // A failed load shows the same image as a missing address, and results are kept in memory
        // and on disk.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingPersonImage())
                .showImageForEmptyUri(emptyPersonImage())
                .showImageOnFail(emptyPersonImage())
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    private static Drawable drawable(int resId) {
        return ContextCompat.getDrawable(AppgradeApplication.getContext(), resId);
    }
}
