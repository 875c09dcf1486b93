/*
 * Renders parameter maps as item_product_param rows with a name column and a value column. Rows
 * are inflated from the owning ProductTabActivity and recycled through ViewHolder tags.
 */
package com.belvovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.ui.ProductTabActivity;

import java.util.List;
import java.util.Map;

/**
 * 产品参数表: one row per parameter, the name fixed on the left and the value in a CHScrollView
 * that scrolls together with every other row of the activity.
 */
public class ParamsAdapter extends BaseAdapter {

	private List<Map<String, Object>> listData;
	/**
	 * Typed as the activity, but here it serves only as the context for inflation.
	 */
	private ProductTabActivity context;
	private int type;

	public ParamsAdapter(List<Map<String, Object>> listData, ProductTabActivity context, int type) {
		this.listData = listData;
		this.context = context;
		this.type = type;
	}

	class ViewHolder {
		TextView name;
		TextView value;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product_param, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_param_name);
			holder.value = (TextView) convertView.findViewById(R.id.tv_param_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = listData.get(position);
		// The unit is optional: valuee 5 with unitt "W" shows "5W", and with no unitt just "5".
		// paramName and valuee must be non-null.
		Object unit = map.get("unitt");
		holder.name.setText(map.get("paramName").toString());
		holder.value.setText(map.get("valuee").toString() + (unit == null ? "" : unit.toString()));
		return convertView;
	}
}
