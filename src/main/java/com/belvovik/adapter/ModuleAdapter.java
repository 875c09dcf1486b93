/*
 * Binds Module objects to module_item rows: the name, a subscription label and a picture fetched
 * by the shared ImageFetcher from HOST plus the module's relative URL. Each bind looks the views
 * up again instead of caching them.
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
import com.belvovik.model.Module;
import com.belvovik.until.Communication;
import com.belvovik.until.imagefethcher.ImageFetcher;

import java.util.List;

/**
 * The modules to subscribe to: picture, name and whether the user subscribed.
 */
public class ModuleAdapter extends BaseAdapter {
	private Context context;
	private List<Module> list;
	private ImageFetcher mImageFetcher;

	public ModuleAdapter(Context context, List<Module> list, ImageFetcher mImageFetcher) {
		this.context = context;
		this.list = list;
		this.mImageFetcher = mImageFetcher;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.module_item, null);
		}
		Module module = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_mname)).setText(module.getMname());
		TextView state = (TextView) convertView.findViewById(R.id.tv_subscribe);
		// Only the value 1 counts as subscribed; 0 or any other value shows the 订阅 label in the
		// second colour.
		boolean subscribed = module.getSubscribed() == 1;
		state.setText(subscribed ? "已订阅" : "订阅");
		// Both colours are ARGB ints with full alpha. The colour is set on every bind so that a
		// recycled row does not keep the previous row's colour.
		state.setTextColor(subscribed ? 0xff999999 : 0xff3399ff);
		// The path is appended to HOST as it is, so getModuleUrl() is expected to be relative to
		// that host.
		mImageFetcher.loadImage(Communication.HOST + module.getModuleUrl(),
				(ImageView) convertView.findViewById(R.id.iv_module), false);
		return convertView;
	}
}
