/*
 * Shows product maps as item_product_show rows, with the name above the parameter line and views
 * recycled through ViewHolder tags.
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
 * 产品列表: one row per product, its name and the parameter line ("Power: 5W; Color: Red; ").
 */
public class ProductShowAdapter extends BaseAdapter {

	private List<Map<String, Object>> listData;
	private Context mContext;

	public ProductShowAdapter(List<Map<String, Object>> listData, Context mContext) {
		this.listData = listData;
		this.mContext = mContext;
	}

	class ViewHolder {
		TextView name;
		TextView param;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_product_show, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_product_name);
			holder.param = (TextView) convertView.findViewById(R.id.tv_product_param);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = listData.get(position);
		// productName must be present and non-null. param is optional; a missing one clears the
		// text so that a recycled row does not keep the previous product's line.
		holder.name.setText(map.get("productName").toString());
		holder.param.setText(map.get("param") == null ? "" : map.get("param").toString());
		return convertView;
	}
}
