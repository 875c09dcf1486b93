/*
 * Backs the A-Z ListView with a list of SortModel rows, showing each brand's name and logo. The
 * first row of each letter gets a visible letter header. The two section methods link rows and
 * letters: getSectionForPosition gives a row's letter, and getPositionForSection gives the first
 * row with that letter. getView and the side bar's jump both use them.
 */
package com.belvovik.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.until.Communication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The A-Z brand list: the first brand of each letter shows the letter above it.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<SortModel> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/** 当ListView数据发生变化时,调用此方法来更新ListView */
	public void updateListView(List<SortModel> list) {
		// The given list is held as is, not copied, so later changes to it show on the next
		// refresh.
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.sort_item, null);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		SortModel model = list.get(position);
		// A row shows the header only if it is the first with its letter. For letters A, A, B,
		// rows 0 and 2 show it and row 1 hides it.
		if (position == getPositionForSection(getSectionForPosition(position))) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(model.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(model.getName());
		// Logo paths are joined onto Communication.HOST.
		ImageLoader.getInstance().displayImage(Communication.HOST + model.getImgurl(), viewHolder.ivLogo);
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		ImageView ivLogo;
	}

	/** The letter of the brand at this position, as a char. */
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/** The position of the first brand under this letter, or -1 when there is none. */
	public int getPositionForSection(int section) {
		// Scans from the top on every call, and getView repeats this for each row it shows.
		for (int i = 0; i < getCount(); i++) {
			char firstChar = list.get(i).getSortLetters().toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
