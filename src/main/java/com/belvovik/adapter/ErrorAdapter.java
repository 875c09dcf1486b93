/*
 * Turns a list of maps into rows of the item_error layout, one row per map, showing its errorCode
 * and errorName values. Views are recycled through ViewHolder tags, and a null list counts as
 * empty.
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
 * 故障代码列表: one row per error, its code and its name.
 */
public class ErrorAdapter extends BaseAdapter {

	private List<Map<String, Object>> listData;
	private Context mContext;
	private int type;

	public ErrorAdapter(List<Map<String, Object>> listData, Context mContext, int type) {
		this.listData = listData;
		this.mContext = mContext;
		this.type = type;
	}

	/**
	 * Caches the two text views of a row so that a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView code;
		TextView name;
	}

	public int getCount() {
		return (listData == null) ? 0 : listData.size();
	}

	public Object getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and tagged with its holder; a recycled row only has its tag read
		// back.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_error, null);
			holder = new ViewHolder();
			holder.code = (TextView) convertView.findViewById(R.id.tv_error_code);
			holder.name = (TextView) convertView.findViewById(R.id.tv_error_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = listData.get(position);
		// Both keys must be present with non-null values, since toString() is called on each of
		// them.
		holder.code.setText(map.get("errorCode").toString());
		holder.name.setText(map.get("errorName").toString());
		return convertView;
	}
}
