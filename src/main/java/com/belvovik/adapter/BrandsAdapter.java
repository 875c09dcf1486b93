/*
 * Shows a grid of brands, each with a logo loaded through the shared ImageFetcher and a name.
 * Tapping a logo stores that Brand in the application object's brand field and then starts
 * TypeNoActivity. The chosen brand therefore reaches later code through shared application state
 * rather than the Intent, and it is always assigned before the activity starts.
 */
package com.belvovik.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.model.Brand;
import com.belvovik.ui.TypeNoActivity;
import com.belvovik.until.Communication;
import com.belvovik.until.imagefethcher.ImageFetcher;

import java.util.List;

public class BrandsAdapter extends BaseAdapter {
	private List<Brand> listData;
	private ImageFetcher mImageFetcher;
	private Context mContext;
	/**
	 * Application object whose brand field holds the most recently tapped brand.
	 */
	private MyApplication app;

	public BrandsAdapter(MyApplication app, List<Brand> listData, Context mContext, ImageFetcher mImageFetcher) {
		this.app = app;
		this.mContext = mContext;
		this.mImageFetcher = mImageFetcher;
		this.listData = listData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		Brand brand = listData.get(position);
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.brand_item, null);
			holder = new ViewHolder();
			holder.brand = (ImageView) convertView.findViewById(R.id.iv_brand);
			holder.checked = (ImageView) convertView.findViewById(R.id.iv_check);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String imgUrl = brand.getImgurl();
		String name = brand.getName();
		// Only paths longer than 3 characters count as an image; they are prefixed with
		// Communication.HOST and loaded, and shorter values skip loading entirely.
		if (imgUrl.length() > 3) {
			mImageFetcher.loadImage(Communication.HOST + imgUrl, holder.brand, false);
			// FIT_XY stretches the logo to fill the cell, ignoring its aspect ratio.
			holder.brand.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		holder.name.setText(name);
		// A new listener per bind captures this cell's current position; the Brand itself is
		// looked up from the list only when the cell is clicked.
		holder.brand.setOnClickListener(new myTouch(mContext, holder, position, listData));
		return convertView;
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

	class ViewHolder {
		ImageView brand;
		ImageView checked;
		TextView name;

	}

	/**
	 * Click handler for one cell; it keeps the position, list and context, and onClick uses only
	 * those three.
	 */
	public class myTouch implements View.OnClickListener {
		ViewHolder vh;
		int pos;
		Context con;
		List<Brand> list;

		public myTouch(Context con, ViewHolder vh, int pos, List<Brand> list) {
			this.vh = vh;
			this.pos = pos;
			this.con = con;
			this.list = list;
		}

		@Override
		public void onClick(View arg0) {
			// The assignment must come before startActivity so the chosen Brand is already in the
			// application object when the next screen starts.
			app.brand = list.get(pos);
			Intent in = new Intent(con, TypeNoActivity.class);
			con.startActivity(in);
		}
	}

}
