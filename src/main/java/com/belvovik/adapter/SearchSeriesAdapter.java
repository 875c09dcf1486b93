/*
 * Lists series maps in type_item rows, showing each map's seriesName. The view is found on every
 * bind rather than cached.
 */
package com.belvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvovik.R;

import java.util.List;
import java.util.Map;

/**
 * The series found by a series search, by seriesName.
 */
public class SearchSeriesAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> listData;

	public SearchSeriesAdapter(Context context, List<Map<String, Object>> listData) {
		this.context = context;
		this.listData = listData;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.type_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(String.valueOf(listData.get(position).get("seriesName")));
		return convertView;
	}
}
