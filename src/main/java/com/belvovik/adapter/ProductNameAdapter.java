/*
 * Shows each map's productName in a type_itemone row, recycled through ViewHolder tags. myTouch is
 * a click handler: for the series-search type it opens ProductsActivity, hands the chosen map over
 * through the shared MyApplication field typeno, and closes the calling SearchListActivity.
 * getView itself attaches no listener.
 */
package com.belvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvovik.MyApplication;
import com.belvovik.ParamList;
import com.belvovik.R;
import com.belvovik.fragment.homefragment.ProductsActivity;
import com.belvovik.ui.SearchListActivity;

import java.util.List;
import java.util.Map;

/**
 * Every row uses one layout and shows productName. type is stored, but getView does not use it.
 */
public class ProductNameAdapter extends BaseAdapter{
	/**
	 * The maps come from the caller; a null list makes getCount return 0.
	 */
	private List<Map<String, Object>> listData;
	private Context mContext;
	private int type;
	
	public ProductNameAdapter(List<Map<String, Object>> listData, Context mContext,
			int type) {
		super();
		this.listData = listData;
		this.mContext = mContext;
		this.type = type;
	}
	
	
	class ViewHolder {
		TextView name;
		View divider;
		LinearLayout lay;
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

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.type_itemone,
					null);
			holder = new ViewHolder();
			// Only name is looked up. divider and lay stay null in this holder.
			holder.name = (TextView) convertView.findViewById(R.id.tv_namecesi);
			
			
			// The tag carries the holder, so a recycled row reuses its looked-up name view.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = "";
		// Each row map must hold a non-null productName, or toString() throws.
		name = listData.get(position).get("productName").toString();
		holder.name.setText(name);
		
		
		return convertView;
	}
	

	// 点击事件
		public class myTouch implements View.OnClickListener {
			/**
			 * pos is the list index of the clicked row and is used to index listData on click.
			 */
			int pos,type;
			Context con;
			ViewHolder vh;
			private List<Map<String, Object>> listData;
			MyApplication app;
			
			
			/**
			 * Keeps the caller's list reference, so pos must still be a valid index when the click
			 * happens.
			 */
			public myTouch(MyApplication app, Context con, ViewHolder vh, int pos, 
					int type, List<Map<String, Object>> listData) {
				this.vh = vh;
				this.pos = pos;
				this.con = con;
				this.listData = listData;
				this.app = app;
			}

			@Override
			public void onClick(View v) {
				// con must be a SearchListActivity. The chosen map goes through app.typeno, and
				// then the search screen closes.
				if(type == ParamList.SEARCH_SER){		//点击系列名称跳转到产品列表
					// Launches the product list, stores the chosen map in app.typeno, and then
					// finishes the search screen so that back does not return to it.
					Intent in = new Intent(con, ProductsActivity.class);
					con.startActivity(in);
					app.typeno = listData.get(pos);
					((SearchListActivity)con).finish();
				}
			}

			
		}
}
