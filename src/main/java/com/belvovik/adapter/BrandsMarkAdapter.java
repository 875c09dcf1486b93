/*
 * Lists the chosen brand and series pairs as tags, each shown as the brand name and series name
 * joined by "|". Each tag has a delete icon that passes the row's position to
 * BrandsMarkActivity.delitem. The adapter reads the caller's list by reference and does not remove
 * anything itself.
 */
package com.belvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.ui.BrandsMarkActivity;

import java.util.List;
import java.util.Map;

public class BrandsMarkAdapter extends BaseAdapter {
	private List<Map<String, Object>> listData;
	private Context context;

	/**
	 * The context must be a BrandsMarkActivity because the delete click casts it to that type; the
	 * app argument is not kept.
	 */
	public BrandsMarkAdapter(MyApplication app, Context context, List<Map<String, Object>> listData) {

		this.context = context;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list instead of throwing.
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

	private class Holder {
		private TextView tv;
		private ImageView imgdel;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {

		Holder vh;
		if (convertView == null) {
			vh = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.lay_mark_item, null);
			vh.tv = (TextView) convertView.findViewById(R.id.tv_itemmark);
			vh.imgdel = (ImageView) convertView.findViewById(R.id.iv_itemdel);
			convertView.setTag(vh);
		} else {
			vh = (Holder) convertView.getTag();
		}
		Map<String, Object> map = listData.get(position);
		// A null entry is skipped and its row gets no new text or listener. A non-null map needs
		// both brandName and seriesName, so brand "A" with series "S1" shows "A|S1".
		if (map != null) {
			String brandName = map.get("brandName").toString();
			String seriesName = map.get("seriesName").toString();
			vh.tv.setText(brandName+"|"+seriesName);
			// The listener is replaced on each bind so a recycled row deletes the position it now
			// shows.
			vh.imgdel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					((BrandsMarkActivity) context).delitem(position);

				}
			});
		}

		return convertView;
	}

}
