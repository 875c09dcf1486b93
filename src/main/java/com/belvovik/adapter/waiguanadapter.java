package com.belvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.model.ClickablePic;
import com.belvovik.until.Communication;
import com.belvovik.until.imagefethcher.ImageFetcher;

import java.util.List;

/**
 * 系列外观列表: one row per appearance picture, the picture and its view name.
 */
public class waiguanadapter extends BaseAdapter {

	private List<ClickablePic> listData;
	private Context mContext;
	private ImageFetcher imagefetcher;

	public waiguanadapter(List<ClickablePic> listData, Context mContext) {
		this.listData = listData;
		this.mContext = mContext;
		imagefetcher = new ImageFetcher(mContext, 800);
		imagefetcher.setLoadingImage(R.mipmap.loading_default);
	}

	class ViewHolder {
		ImageView img;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_picture_name, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.iv_picture);
			holder.name = (TextView) convertView.findViewById(R.id.tv_picture_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClickablePic cp = listData.get(position);
		holder.name.setText(cp.getName());
		imagefetcher.loadImage(Communication.HOST + cp.getUrl(), holder.img, false);
		return convertView;
	}
}
