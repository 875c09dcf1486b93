/*
 * Shows one row per map with its modeName. The root view of the item_install_name layout is itself
 * the TextView that gets the text, so no holder is needed.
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
 * 产品安装方式列表: one row per installation mode name.
 */
public class InstallNameAdapter extends BaseAdapter {

	private List<Map<String, Object>> listData;
	private Context mContext;

	public InstallNameAdapter(List<Map<String, Object>> listData, Context mContext) {
		this.listData = listData;
		this.mContext = mContext;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_install_name, null);
		}
		((TextView) convertView).setText(listData.get(position).get("modeName").toString());
		return convertView;
	}
}
