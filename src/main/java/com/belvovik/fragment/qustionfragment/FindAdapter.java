/*
 * Binds question rows to a list, showing the title, the asker's nickname, the time and a strip of
 * label chips built from the comma-separated "plabel" value. addListData appends a further page to
 * the held list and refreshes. A tap on a nickname reports the row position through
 * OnchangeActivityListener, which must be set with setOnchangeListener before any tap.
 */
package com.belvovik.fragment.qustionfragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.until.imagefethcher.ImageFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FindAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> listData;
	/**
	 * A single holder field is reassigned on every getView call; it refers to the current row only
	 * while that row is being bound.
	 */
	private Holder holder;
	OnchangeActivityListener mLietener;

	public FindAdapter(Context mContext, List<Map<String, Object>> listData,
			ImageFetcher mImagefetcher) {
		super();
		this.mContext = mContext;
		this.listData = listData;
	}

	public void addListData(List<Map<String, Object>> listData) {
		// A null or empty page is ignored and does not trigger a refresh.
		if (listData == null || listData.isEmpty()) {
			return;
		}
		// Creates the list when the constructor was given null, so the first page can still be
		// appended.
		if (this.listData == null) {
			this.listData = new ArrayList<>();
		}
		this.listData.addAll(listData);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listData == null ? 0 : listData.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.lay_question_item_two, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_question_name);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.tv_questioner_name);
			holder.createTime = (TextView) convertView
					.findViewById(R.id.tv_questioner_time);
			holder.lin = (LinearLayout) convertView
					.findViewById(R.id.lin_questioner_mark);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Map<String, Object> map = listData.get(position);
		holder.title.setText(map.get("title").toString());

		holder.nickname.setText(map.get("nickname").toString());
		holder.createTime.setText(map.get("createTime").toString());

		// Recycled rows still hold the previous row's chips, so they are cleared before the new
		// chips are added.
		if (holder.lin.getChildCount() > 0) {
			holder.lin.removeAllViews();
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// String.valueOf turns a missing or null "plabel" into the text "null", and the next check
		// filters that out.
		String mark = String.valueOf(map.get("plabel"));
		if (!TextUtils.isEmpty(mark) && !"null".equals(mark)) {
			String mLabelAry[] = mark.split(",");
			if (mLabelAry != null && mLabelAry.length > 0) {
				params.setMargins(5, 0, 0, 0);
				// Example: "a,,b" splits into "a", "" and "b". The empty entry is skipped, "a"
				// gets no margin, and "b" gets a 5-pixel left margin. With ",b", the only chip "b"
				// still gets the margin because its index is 1.
				for (int i = 0; i < mLabelAry.length; i++) {
					String label = mLabelAry[i];
					if (!TextUtils.isEmpty(label) && !"null".equals(label)) {

						TextView marker = new TextView(mContext);
						marker.setGravity(Gravity.CENTER);
						marker.setTextSize(11);
						marker.setTextColor(mContext.getResources().getColor(
								android.R.color.white));
						marker.setBackgroundResource(R.drawable.bg_mark);
						marker.setText(label);
						if (i > 0 || holder.lin.getChildCount() > 0) {
							marker.setLayoutParams(params);
						}
						holder.lin.addView(marker);
					}

				}
			}
		}

		// The listener must already be set; the callback receives the position captured when the
		// row was bound.
		holder.nickname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLietener.changeAct(position);
			}
		});

		return convertView;
	}

	private class Holder {
		TextView title, nickname, createTime;
		LinearLayout lin;
	}
	//点击昵称时切换界面的回调接口
	public static interface OnchangeActivityListener {
		/**
		 * Receives the adapter position of the row whose nickname was tapped.
		 */
		void changeAct(int position);
	}

	public void setOnchangeListener(OnchangeActivityListener listener) {
		mLietener = listener;
	}

}
