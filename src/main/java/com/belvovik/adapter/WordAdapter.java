/*
 * Shows one text row per map. The constructor's type constant picks which map keys form the label
 * and how the row is styled: a highlighted category selection, search results, documents, numbered
 * solutions, dimension lines and product names. Every branch reads its keys with toString, so each
 * map must contain the keys its adapter's type uses. The type is fixed per adapter, so recycled
 * rows are always restyled by the same branch.
 */
package com.belvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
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

public class WordAdapter extends BaseAdapter{
	private int type;
	private List<Map<String, Object>> listData;
	private Context mContext;
	
	public WordAdapter(List<Map<String, Object>> listData, Context mContext, int type){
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
			holder.lay = (LinearLayout) convertView.findViewById(R.id.lay_bg);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Stays empty when type matches no branch, which gives blank rows.
		String name = "";
		if(type==ParamList.TYPE){
		name = listData.get(position).get("kindName").toString();
		String ischeck = listData.get(position).get("check").toString();
		// A check value of "1" marks the selected category with a white background and blue 18sp
		// text; any other value gets the default background and black 15sp text.
		if("1".equals(ischeck)){
			holder.lay.setBackgroundColor(Color.WHITE);
			holder.name.setTextColor(mContext.getResources().getColor(R.color.blue));
            holder.name.setTextSize(18);
		}
		else{
			holder.lay.setBackgroundColor(mContext.getResources().getColor(R.color.background));
			holder.name.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.name.setTextSize(15);
		}
		holder.divider.setVisibility(View.GONE);
		}else if (type==ParamList.SEARCH_PRO) {
			name = listData.get(position).get("productName").toString();
			holder.name.setTextColor(mContext.getResources().getColor(R.color.black));
		}else if (type==ParamList.SEARCH_SER) {
			name = listData.get(position).get("seriesName").toString();
			holder.name.setTextColor(mContext.getResources().getColor(R.color.black));
			
		}else if (type==ParamList.DOCS) {
			name = listData.get(position).get("docName").toString();
			holder.divider.setVisibility(View.VISIBLE);
			holder.name.setGravity(Gravity.CENTER_VERTICAL);
		}else if (type==ParamList.SOLUTION) {
			// Numbering starts at 1: position 0 with errorFixed "Reset" shows "1.Reset".
			name=(position+1)+"."+listData.get(position).get("errorFixed").toString();
			holder.divider.setVisibility(View.GONE);
			holder.name.setGravity(Gravity.CENTER_VERTICAL);
			holder.name.setTextColor(mContext.getResources().getColor(R.color.blue));
		}else if (type==ParamList.CATEGORY) {
			name = listData.get(position).get("typerName").toString();
			
			holder.divider.setVisibility(View.VISIBLE);
			holder.divider.setBackgroundColor(Color.GRAY);
			holder.name.setTextColor(Color.BLACK);
			// Alpha is reset to fully opaque on each bind.
			convertView.setAlpha(1f);
		}else if (type==ParamList.DIMEN) {
			// Joins name, value and unit with no space before the unit: dname "Width", dvalue "20"
			// and dunit "mm" give "Width: 20mm".
			name = listData.get(position).get("dname").toString()+": "+listData.get(position).get("dvalue").toString()+listData.get(position).get("dunit").toString();
			
			holder.divider.setVisibility(View.VISIBLE);
			holder.divider.setBackgroundColor(Color.WHITE);
			holder.name.setPadding(15,10, 10, 15);
			holder.name.setTextColor(Color.WHITE);
			convertView.setAlpha(1f);
		}else if (type==ParamList.PRODIMEN) {
			// Same format as DIMEN, but the value and unit come from the valuee and unitt keys.
			name = listData.get(position).get("dname").toString()+": "+listData.get(position).get("valuee").toString()+listData.get(position).get("unitt").toString();
			
			holder.divider.setVisibility(View.VISIBLE);
			holder.divider.setBackgroundColor(Color.WHITE);
			holder.name.setPadding(15,10, 10, 15);
			holder.name.setTextColor(Color.WHITE);
			convertView.setAlpha(1f);
		}else if (type==ParamList.SHIHEDIMEN) {
			name = listData.get(position).get("productName").toString();
			
			holder.divider.setVisibility(View.VISIBLE);
			holder.name.setTextColor(Color.BLACK);
			holder.name.setPadding(30, 30, 30, 30);
			// The whole row, not just the inner layout, gets a white background.
			convertView.setBackgroundColor(Color.WHITE);
		}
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
