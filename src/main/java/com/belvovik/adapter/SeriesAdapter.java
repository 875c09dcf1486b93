/*
 * Binds series maps to series_item rows: the seriesName text, a picture loaded from HOST plus
 * imgUrl when one is given, and a tick view that this class always hides. The fields are protected
 * so that SeriesSelAdapter can reuse this binding and then show the tick.
 */
package com.belvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.until.Communication;
import com.belvovik.until.imagefethcher.ImageFetcher;

import java.util.List;
import java.util.Map;

/**
 * The series of a kind: picture (imgUrl) and seriesName.
 */
public class SeriesAdapter extends BaseAdapter {
	protected List<Map<String, Object>> listData;
	protected Context context;
	private ImageFetcher mImageFetcher;

	public SeriesAdapter(List<Map<String, Object>> listData, Context context, ImageFetcher mImageFetcher) {
		this.listData = listData;
		this.context = context;
		this.mImageFetcher = mImageFetcher;
	}

	@Override
	public int getCount() {
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.series_item, null);
		}
		Map<String, Object> map = listData.get(position);
		((TextView) convertView.findViewById(R.id.tv_series)).setText(String.valueOf(map.get("seriesName")));
		// With no imgUrl, nothing is loaded into the picture view.
		if (map.get("imgUrl") != null) {
			mImageFetcher.loadImage(Communication.HOST + map.get("imgUrl"),
					(ImageView) convertView.findViewById(R.id.iv_series), false);
		}
		// The tick is hidden on every bind, so a subclass that shows it must do so after calling
		// this method.
		convertView.findViewById(R.id.iv_check).setVisibility(View.GONE);
		return convertView;
	}
}
