/*
 * Shows a list of text tags, each with a delete icon whose tap passes the row's position to
 * MarktextActi.delitem. The type argument picks the display mode for the whole list: type 1 hides
 * the delete icon and applies the ask-style tag background, and any other value leaves the
 * layout's default look.
 */
package com.belvovik.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.ui.MarktextActi;

import java.util.List;

public class AddMarkAdapter extends BaseAdapter {
	private List<String> listData;
	private Context context;
	Holder vh;
	/**
	 * Fixed at construction, so every row has the same mode and a hidden icon never needs to be
	 * shown again on a recycled row.
	 */
	private int type;

	/**
	 * The context must be a MarktextActi for delete clicks, which can only happen when type is not
	 * 1.
	 */
	public AddMarkAdapter(MyApplication app, Context context, List<String> list, int type) {

		this.context = context;
		this.listData = list;
		this.type = type;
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
		final int pos=position;
		if (convertView == null) {
			vh = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.lay_mark_item, null);
			vh.tv = (TextView) convertView.findViewById(R.id.tv_itemmark);
			vh.imgdel=(ImageView) convertView.findViewById(R.id.iv_itemdel);
			convertView.setTag(vh);
		} else {
			vh = (Holder) convertView.getTag();
		}
		Log.e("1111", listData.get(position).toString());
		vh.tv.setText(listData.get(position).toString());
		// Type 1 is display-only: with the delete icon gone, the click listener set below cannot
		// fire.
		if (type == 1) {
			vh.imgdel.setVisibility(View.GONE);
			vh.tv.setBackgroundResource(R.drawable.bg_ask_mark);
		}
		// The listener is replaced on each bind so a recycled row deletes its current position.
		vh.imgdel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((MarktextActi)context).delitem(pos);
				
			}
		});
		return convertView;
	}

}
