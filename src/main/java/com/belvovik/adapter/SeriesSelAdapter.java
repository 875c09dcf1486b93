/*
 * Reuses SeriesAdapter's row binding, then makes the tick visible and picks the selected or
 * unselected image from each map's flag.
 */
package com.belvovik.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvovik.R;
import com.belvovik.until.imagefethcher.ImageFetcher;

import java.util.List;
import java.util.Map;

/**
 * The series of a kind for picking: a tick shows the rows whose "flag" is true.
 */
public class SeriesSelAdapter extends SeriesAdapter {

	public SeriesSelAdapter(List<Map<String, Object>> listData, Context context, ImageFetcher mImageFetcher) {
		super(listData, context, mImageFetcher);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		ImageView check = (ImageView) convertView.findViewById(R.id.iv_check);
		check.setVisibility(View.VISIBLE);
		// Only a Boolean true selects. A missing flag, false, or a value of another type shows
		// gounosel.
		check.setImageResource(Boolean.TRUE.equals(listData.get(position).get("flag")) ? R.mipmap.gousel : R.mipmap.gounosel);
		return convertView;
	}
}
