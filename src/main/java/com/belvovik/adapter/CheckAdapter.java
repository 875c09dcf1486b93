/*
 * Flattens a list of monthly groups into one scrolling list, where the first element of each group
 * is a month header and the rest are entries. getCount, getItem, getItemViewType and isEnabled all
 * walk the groups in order and subtract the sizes of earlier groups from the position. getView
 * uses the row type to choose the header or entry layout, and only entry rows are enabled for
 * clicks.
 */
package com.belvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.model.MonthItem;
import com.belvovik.model.UserIncomeList;

import java.util.List;

/**包括日期标题和日期列表的一个adapter
 */
public class CheckAdapter extends BaseAdapter{
	
	// Adapter要展示的数据
	private List<UserIncomeList> mList;// 外层List（各月）
	private LayoutInflater inflater;
	
	public CheckAdapter(Context context,List<UserIncomeList> arrayList){
		super();
		this.mList = arrayList;
		inflater = LayoutInflater.from(context);
		System.out.println(arrayList.size());
	}

	@Override
	public int getCount() {
		// Sums the group sizes, and each size includes the group's header row because index 0 of a
		// group is the header; for groups of sizes 3 and 4 the list has 7 rows.
		int count = 0;
		if (mList != null) {
			for (UserIncomeList itemList : mList) {
				count = count + itemList.size();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int previousListSize = 0;
		for (UserIncomeList itemList : mList) {
			int size = itemList.size();
			// With groups of sizes 3 and 4, position 5 gives index 5 in the first group, which is
			// too large, and then 5-3=2 in the second group; a position past the end returns null.
			int index = position - previousListSize;
			if (index < size) {
				return itemList.getItem(index);
			}
			previousListSize = size + previousListSize;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		
		switch (type) {
		case TYPE_HEADER:
			ViewHolder header;
			if (convertView == null) {
				header = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_header, parent, false);
				header.title = (TextView) convertView.findViewById(R.id.tv_title_month);
				convertView.setTag(header);
			} else {
				header = (ViewHolder) convertView.getTag();
			}
			// The header text is element 0 of the group, which must be a CharSequence for this
			// cast to succeed.
			header.title.setText((CharSequence) getItem(position));
			break;
			
		case TYPE_ITEM:
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_check, parent, false);
				//获取需要使用到的TextView
				holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
				holder.balance = (TextView) convertView.findViewById(R.id.tv_type);
				holder.weekday = (TextView) convertView.findViewById(R.id.tv_weekday);
				holder.addTime = (TextView) convertView.findViewById(R.id.tv_addTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			//设置holder中的各内容
			MonthItem item = (MonthItem) getItem(position);
			// Every element after index 0 must be a MonthItem, or the cast above throws.
			holder.amount.setText(item.getAmount());
			holder.balance.setText(item.getBalance());
			holder.weekday.setText(item.getWeekday());
			holder.addTime.setText(item.getAddTime());
			
			break;
			
		default:
			break;
		}
		
		return convertView;
	}
	

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int previousListSize = 0;
		for (UserIncomeList itemList : mList) {
			int size = itemList.size();
			int index = position - previousListSize;
			// Only index 0 of a group is a header, so with groups of sizes 3 and 4 positions 0 and
			// 3 are headers; every other position falls through to TYPE_ITEM.
			if (index == 0) {
				// For section header
				return TYPE_HEADER;
			}
			previousListSize = size + previousListSize;
		}

		// For all other rows
		return TYPE_ITEM;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Reports that some rows, the headers, can't be selected, so the list asks isEnabled about
		// each row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		boolean enabled = false;
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_HEADER:
			break;
		case TYPE_ITEM:

			enabled = true;
			break;
		}
		return enabled;
	}
	
	//存放每个item的对象
	private class ViewHolder{
		TextView amount; // 总金额
		TextView balance; // 结余
		TextView addTime; // 添加时间
		TextView weekday; // 星期
		TextView title; // 标题（月份）
	}
}
