/*
 * Lists ErrorModel entries as plain rows that show each entry's module name, using the shared
 * type_item layout with its views cached in a ViewHolder. The inner click listener, when built
 * with the SEARCH_SER type, opens ProductsActivity, stores the chosen map on the application
 * object and closes the hosting SearchListActivity.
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
import com.belvovik.model.ErrorModel;
import com.belvovik.ui.SearchListActivity;

import java.util.List;
import java.util.Map;

public class DimensNameAdapter extends BaseAdapter{

	private List<ErrorModel> listData;
	private Context mContext;
	/**
	 * Stored from the constructor, but getView never reads it.
	 */
	private int type;
	
	public DimensNameAdapter(List<ErrorModel> listData, Context mContext, int type){
		this.mContext=mContext;
		this.listData=listData;
		this.type = type;
	}
	
	
	class  ViewHolder{
		TextView name;
		View  divider;
		LinearLayout lay;
	}

	public int getCount() {
		// A null list counts as empty.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.type_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.divider = convertView.findViewById(R.id.v_line);
			// The divider is shown once, when the row is inflated, and nothing later hides it, so
			// recycled rows keep it visible.
			holder.divider.setVisibility(View.VISIBLE);
			holder.lay = (LinearLayout) convertView.findViewById(R.id.lay_bg);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ErrorModel error = listData.get(position);
		String name= error.getModuleName();
		holder.name.setText(name);
		
		return convertView;
	}
	

	// 点击事件
		public class myTouch implements View.OnClickListener {
			int pos,type;
			Context con;
			ViewHolder vh;
			private List<Map<String, Object>> listData;
			MyApplication app;
			
			
			public myTouch(MyApplication app, Context con, ViewHolder vh, int pos, 
					int type, List<Map<String, Object>> listData) {
				this.vh = vh;
				this.pos = pos;
				this.con = con;
				this.listData = listData;
				this.app = app;
				this.type = type;
			}

			@Override
			public void onClick(View v) {
				// Only the SEARCH_SER type reacts; con must be a SearchListActivity for the finish
				// call to work, and pos must be a valid index into listData.
				if(type == ParamList.SEARCH_SER){		//点击系列名称跳转到产品列表
					Intent in = new Intent(con, ProductsActivity.class);
					con.startActivity(in);
					app.typeno = listData.get(pos);
					((SearchListActivity)con).finish();
				}
			}

			
		}
}
