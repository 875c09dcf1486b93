/*
 * Builds one row per FilterData: a name label and a TagCloudLayout of that entry's filter options,
 * each backed by its own TagBaseAdapter. Tapping a tag flips the checked flag on the matching
 * filter item inside listData, then pushes the same list back into the tag adapter. The selection
 * is therefore held in the model objects, not in the views.
 */
package com.belvovik.fragment.homefragment.adpaters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.tagcloud.library.TagBaseAdapter;
import com.tagcloud.library.TagCloudLayout;
import com.belvovik.R;
import com.belvovik.model.FilterData;

import java.util.List;

public class ListVIewInGridViewAdapter extends BaseAdapter {

	private Context mCcontext;

	private List<FilterData> listData;

	public ListVIewInGridViewAdapter(Context context, List<FilterData> listData) {
		this.mCcontext = context;
		this.listData = listData;
	}

	/**
	 * Replaces the backing list without refreshing, so call notifyDataSetChanged afterwards to
	 * redraw.
	 */
	public void setListData(List<FilterData> listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than throwing.
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyView myView = new MyView();
		// Every call inflates a new row and ignores convertView, so each row gets a fresh tag
		// adapter bound to the current position.
		convertView = View.inflate(mCcontext, R.layout.item_attr_list, null);
		myView.name = (TextView) convertView.findViewById(R.id.attr_list_name);
		myView.grid = (GridView) convertView.findViewById(R.id.attr_list_grid);
		myView.layout = (TagCloudLayout) convertView.findViewById(R.id.container);
		myView.grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		convertView.setTag(myView);
		myView.name.setText(listData.get(position).getProName());
		final TagBaseAdapter mAdapter = new TagBaseAdapter(mCcontext);
		myView.layout.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged(listData.get(position).getFilterList());
		myView.layout.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
			@Override
			public void itemClick(int positions) {
				// position is the outer row and positions is the tapped tag; for example, row 2
				// and tag 0 toggle listData[2].getFilterList()[0].
				listData.get(position).getFilterList().get(positions).setChecked(!listData.get(position).getFilterList().get(positions).isChecked());
				mAdapter.notifyDataSetChanged(listData.get(position).getFilterList());
			}
		});
		return convertView;
	}

	static class MyView {
		public TextView name;
		public GridView grid;
		public TagCloudLayout layout;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
