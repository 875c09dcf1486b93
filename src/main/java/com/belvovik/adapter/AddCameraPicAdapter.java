/*
 * Backs a grid of captured photos held as Bitmaps. Each cell shows the image, a caption numbered
 * from one and a delete icon, and a tap on that icon passes the cell's position to
 * QuestiondetailActi.delitem. The adapter keeps the caller's list by reference and never notifies
 * on its own, so a deletion made by the activity shows only after the activity refreshes the
 * adapter.
 */
package com.belvovik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.fragment.qustionfragment.QuestiondetailActi;

import java.io.File;
import java.util.List;

public class AddCameraPicAdapter extends BaseAdapter {
	private List<Bitmap> listData;// 填充内容的数据
	private List<File> listFile;
	private Context context;
	/**
	 * Shared holder slot that each getView call overwrites; it refers to the row being bound only
	 * during that call.
	 */
	Holder vh;

	/**
	 * The context must be a QuestiondetailActi because the delete click casts it to that type; the
	 * app argument is not kept.
	 */
	public AddCameraPicAdapter(MyApplication app, Context context, List<Bitmap> list) {
		
		this.context = context;
		this.listData = list;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid instead of throwing.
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
		private ImageView img;
		private ImageView imgdel;
		private TextView tv;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final int pos=position;
		if (convertView == null) {
			vh = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.lay_gv_item, null);
			vh.img = (ImageView) convertView.findViewById(R.id.img);
			vh.imgdel = (ImageView) convertView.findViewById(R.id.img_del);
			vh.tv=(TextView) convertView.findViewById(R.id.tv_photonum);
			convertView.setTag(vh);
		} else {
			vh = (Holder) convertView.getTag();
		}
		Bitmap bitmap = listData.get(position);
		// Captions start at one: position 0 shows 图1 and position 2 shows 图3.
		vh.tv.setText("图"+(pos+1));
		vh.img.setImageBitmap(bitmap);
		// A new listener is set on every bind, so a recycled cell deletes the position it now
		// shows, not the one it was created for.
		vh.imgdel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((QuestiondetailActi)context).delitem(pos);
				
			}
		});
		return convertView;
	}

}
