/*
 * Every load goes through the shared ImageLoader singleton, which must be set up before first use.
 * This class only holds the display options and a target size.
 */
package com.belvovik.until.imagefethcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * Loads pictures from the network into ImageViews, showing the loading image meanwhile; hands
 * on to the Universal Image Loader that MyApplication sets up.
 */
public class ImageFetcher {

	private final int imageSize;
	private DisplayImageOptions options;

	public ImageFetcher(Context context, int imageSize) {
		this.imageSize = imageSize;
		setLoadingImage(0);
	}

	public void setLoadingImage(int resId) {
		// One picture is used for loading, for an empty URL and for failure, and results are
		// cached in memory and on disk. Calling this again replaces the options for later loads
		// only.
		options = new DisplayImageOptions.Builder().showImageOnLoading(resId)
				.showImageForEmptyUri(resId).showImageOnFail(resId)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	public void loadImage(String url, ImageView imageView, boolean unused) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/** Loads the picture on the calling thread. */
	public Bitmap loadBitmap(String url, ImageView imageView, boolean unused) {
		// imageSize is used only here, as a square target size for decoding.
		return ImageLoader.getInstance().loadImageSync(url,
				new ImageSize(imageSize, imageSize), options);
	}
}
