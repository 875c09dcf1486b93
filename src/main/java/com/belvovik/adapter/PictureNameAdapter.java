/*
 * Base for lists of pictures with captions. getView inflates item_picture_name rows, keeps their
 * views in a ViewHolder, and asks the subclass's name and imageUrl methods for each item's caption
 * and relative picture path. Each adapter owns its own ImageFetcher, which shows loading_default
 * until the picture arrives from HOST plus the path.
 */
package com.belvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.until.Communication;
import com.belvovik.until.imagefethcher.ImageFetcher;

import java.util.List;

/**
 * A list of pictures, each with its name (item_picture_name); a subclass says where its model
 * keeps the two.
 */
abstract class PictureNameAdapter<T> extends BaseAdapter {

	private List<T> listData;
	private Context mContext;
	private ImageFetcher imagefetcher;

	PictureNameAdapter(List<T> listData, Context mContext) {
		this.listData = listData;
		this.mContext = mContext;
		// The fetcher is created per adapter instance rather than shared, with the value 800
		// passed as given.
		imagefetcher = new ImageFetcher(mContext, 800);
		imagefetcher.setLoadingImage(R.mipmap.loading_default);
	}

	/**
	 * The caption for the item, which a subclass maps from its own model.
	 */
	abstract String name(T item);

	/**
	 * The relative path that getView appends to HOST when loading the picture.
	 */
	abstract String imageUrl(T item);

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
		T item = listData.get(position);
		holder.name.setText(name(item));
		imagefetcher.loadImage(Communication.HOST + imageUrl(item), holder.img, false);
		return convertView;
	}
}
