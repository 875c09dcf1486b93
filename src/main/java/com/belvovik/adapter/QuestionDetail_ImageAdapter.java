/*
 * Supplies square ImageViews for an array of relative picture paths, each loaded by the given
 * ImageFetcher from HOST1 plus the trimmed path. The views are built in code rather than inflated,
 * and a recycled ImageView is reused as it is.
 */
package com.belvovik.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvovik.until.Communication;
import com.belvovik.until.imagefethcher.ImageFetcher;

/**
 * One thumbnail per picture of a question, loaded from HOST1 plus the relative path.
 */
public class QuestionDetail_ImageAdapter extends BaseAdapter {
	private Context context;
	private String[] images;
	private ImageFetcher imagefetcher;

	public QuestionDetail_ImageAdapter(Context context, String[] images, ImageFetcher imagefetcher) {
		this.context = context;
		this.images = images;
		this.imagefetcher = imagefetcher;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.length;
	}

	@Override
	public Object getItem(int position) {
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img = (ImageView) convertView;
		if (img == null) {
			img = new ImageView(context);
			// Converts 80 dp to pixels: at density 2.0 this gives 160, truncated toward zero by
			// the cast.
			int size = (int) (80 * context.getResources().getDisplayMetrics().density);
			img.setLayoutParams(new AbsListView.LayoutParams(size, size));
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Leading and trailing whitespace is removed from a path before it is appended to HOST1.
		imagefetcher.loadImage(Communication.HOST1 + images[position].trim(), img, false);
		return img;
	}
}
