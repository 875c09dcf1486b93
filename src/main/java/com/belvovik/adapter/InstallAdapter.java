/*
 * Shows one item_install row per map: modeName on one line and, on the other, a label followed by
 * the names from the productName JSONArray joined with "、". If productName is missing or is not a
 * JSONArray, the label is shown with no names. Rows are recycled through ViewHolder tags.
 */
package com.belvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvovik.R;

import org.json.JSONArray;

import java.util.List;
import java.util.Map;

/**
 * 安装指南列表: one row per installation mode, with the products it fits (productName is a
 * JSONArray of names).
 */
public class InstallAdapter extends BaseAdapter {

	private List<Map<String, Object>> listData;
	private Context mContext;
	private int type;

	public InstallAdapter(List<Map<String, Object>> listData, Context mContext, int type) {
		this.listData = listData;
		this.mContext = mContext;
		this.type = type;
	}

	class ViewHolder {
		TextView mode;
		TextView products;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_install, null);
			holder = new ViewHolder();
			holder.mode = (TextView) convertView.findViewById(R.id.tv_install_mode);
			holder.products = (TextView) convertView.findViewById(R.id.tv_install_products);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = listData.get(position);
		holder.mode.setText(map.get("modeName").toString());
		// The text is built by concatenation: ["A","B","C"] gives "A、B、C", with the separator
		// placed only before each name after the first.
		String names = "";
		Object pro = map.get("productName");
		if (pro instanceof JSONArray) {
			JSONArray array = (JSONArray) pro;
			for (int i = 0; i < array.length(); i++) {
				// optString converts each entry to text, so entries that are not strings are still
				// joined.
				names += (i == 0 ? "" : "、") + array.optString(i);
			}
		}
		holder.products.setText("适用型号：" + names);
		return convertView;
	}
}
