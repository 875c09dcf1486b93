/*
 * Feeds a list view with one row per map, each row showing two remote images and two labels, and
 * more rows can be appended later through addListData. getView reuses row views through a Holder
 * stored as the view tag. It reads the keys seriesUrl, brandUrl, kindName and seriesName from the
 * row's map. Image loading goes to the shared ImageFetcher, with each relative path prefixed by
 * Communication.HOST.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ByModuleldAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String,Object>> listData;
	/**
	 * Holds the holder most recently bound; every getView call replaces it, so it carries no row
	 * state from one call to the next.
	 */
	private Holder holder=null;
	private ImageFetcher mImageFetcher;
	public ByModuleldAdapter(Context context,List<Map<String,Object>> allitem,ImageFetcher mImageFetcher)
	{
		this.context=context;
		this.listData=allitem;
		this.mImageFetcher = mImageFetcher;
	}
	/**
	 * Appends rather than replaces, and creates the backing list if the constructor was given
	 * null; null or empty input is ignored and triggers no redraw.
	 */
	public void addListData(List<Map<String,Object>> data){
		if(data != null && !data.isEmpty()) {
			if(listData==null){
				listData = new ArrayList<Map<String,Object>>();
			}
			listData.addAll(data);
			notifyDataSetChanged();  
		}
	}
	@Override
	public int getCount() {
		
		// A null list counts as empty, so the adapter can be built before any data arrives.
		return listData==null?0:listData.size();
	}
	@Override
	public Object getItem(int position) {
		
		return listData.get(position);
	}
	@Override
	public long getItemId(int position) {
		
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null)
		{
			holder=new Holder();
			// Inflated with no parent, so the layout params on the layout's root are not applied.
			convertView=LayoutInflater.from(context).inflate(R.layout.adapter_bymodule_item, null);
			holder.iv_pro=(ImageView) convertView.findViewById(R.id.img_head);
			holder.iv_module=(ImageView) convertView.findViewById(R.id.img_yingwenshangbiao);
			holder.tv_modelId=(TextView) convertView.findViewById(R.id.tv_xinghao);
			holder.tv_modelName=(TextView) convertView.findViewById(R.id.tv_liebie);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		Map<String, Object> map=listData.get(position);
		if(map.size()>0 && map!=null){
			// The value's string form is compared with the text "null", so a path stored as that
			// word falls back to the default image; the key must be present because toString is
			// called on the value directly.
			String  headurl=map.get("seriesUrl").toString();
			if(headurl!=null && !headurl.equals("null")){
				mImageFetcher.loadImage(Communication.HOST+headurl, holder.iv_pro,false);
	    	}else{
	    		// Sets the fetcher's placeholder as well as this view, so later loads through the
	    		// same fetcher show this default while they are pending.
	    		mImageFetcher.setLoadingImage(R.mipmap.user_default);
	    		holder.iv_pro.setImageResource(R.mipmap.user_default);
	    	}
			
			String nameUrl = map.get("brandUrl").toString();
	    	if(nameUrl != null && !nameUrl.equals("null")){
	    		mImageFetcher.loadImage(Communication.HOST+nameUrl, holder.iv_module,false);
	    	}else{
	    		mImageFetcher.setLoadingImage(R.mipmap.user_default);
	    		holder.iv_module.setImageResource(R.mipmap.user_default);
	    	}
			String kindName=map.get("kindName").toString();
			if(kindName!=null){
				holder.tv_modelName.setText(kindName);
			}
			String seriesName=map.get("seriesName").toString();
			if(seriesName!=null){
				holder.tv_modelId.setText(seriesName);
			}
			
		}
		return convertView;
	}
	
	
	
	/**
	 * Child views of one row, looked up once and kept as the row's tag.
	 */
	private class Holder{
		private ImageView iv_pro;
		private ImageView iv_module;
		private TextView tv_modelName;
		private TextView tv_modelId;
	}

}
