/*
 * Lists answers with a checkbox each, so the asker can choose which to adopt and split the
 * question's reward among them. Selection is stored in each row map under the Boolean key "flag",
 * and a selectSize counter tracks taps. Each toggle recomputes the even share avgReward and
 * redraws all rows, and every checked row shows that share to one decimal place. The other fields
 * are bound the same way as in the answer list: avatar, name, time, text and adopted badge.
 */
package com.belvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.fragment.qustionfragment.QuestiondetailActi;
import com.belvovik.until.Communication;
import com.belvovik.until.imagefethcher.ImageFetcher;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class AnswersCainaAdapter extends BaseAdapter {
	private List<Map<String, Object>> listData;
	private Context context;
	private ImageFetcher imagefetcher;
	/**
	 * Parsed once in the constructor: empty text counts as 0 and a negative value is clamped to 0;
	 * non-numeric text makes parseFloat throw NumberFormatException.
	 */
	private float totalReward = 0F;
	/**
	 * Stays 0 until the first toggle, so rows already flagged in the incoming data show no reward
	 * until then.
	 */
	private float avgReward;
	/**
	 * Counts only toggles made in this adapter and starts at 0 whatever flags the data already
	 * carries.
	 */
	private int selectSize = 0;

	public AnswersCainaAdapter(Context context, List<Map<String, Object>> listData, String qReward, ImageFetcher imagefetcher) {
		this.context = context;
		this.listData = listData;
		this.imagefetcher = imagefetcher;

		totalReward = Float.parseFloat(TextUtils.isEmpty(qReward) ? "0" : qReward);
		if (totalReward < 0) {
			totalReward = 0;
		}

	}

	/**
	 * Flips the row's flag, moves the count by one and recomputes the share. Example: a reward of
	 * 10 with three rows checked gives 3.333…, shown as 3.3. Unchecking every row sets avgReward
	 * back to the full total, which no unchecked row displays.
	 */
	private synchronized void changeChecked(int position) {
		Map<String, Object> map = listData.get(position);
		Boolean flag = (Boolean) map.get("flag");
		map.put("flag", !flag);

		if (flag) {
			selectSize--;
		} else {
			selectSize++;

		}
		if (selectSize <= 0) {
			avgReward = totalReward;
		} else {
			avgReward = totalReward / selectSize;
		}
		
		// A full refresh is needed because every checked row's share changes, not just the tapped
		// row.
		notifyDataSetChanged();
		
	}

	/**
	 * Resets only the counter; the flags in the maps stay as they are, so the count matches only
	 * if the caller clears them as well.
	 */
	public int reSetSelectSize() {
		selectSize = 0;
		return selectSize;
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

	private class Holder {
		private TextView name;
		private TextView rewardnum;
		private TextView content;
		private TextView time;
		private ImageView head;
		private ImageView iv_sel;
		private ImageView accept;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {

		Holder vh;
		if (convertView == null) {
			vh = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.lay_caina_item, null);
			vh.head = (ImageView) convertView.findViewById(R.id.iv_com_head);
			vh.name = (TextView) convertView.findViewById(R.id.tv_caina_name);
			vh.time = (TextView) convertView.findViewById(R.id.tv_comment_time);
			vh.rewardnum = (TextView) convertView.findViewById(R.id.tv_caina_reward);
			vh.content = (TextView) convertView.findViewById(R.id.tv_comment_content);
			vh.iv_sel = (ImageView) convertView.findViewById(R.id.iv_selcaina);

			vh.accept = (ImageView) convertView.findViewById(R.id.iv_accept);
			convertView.setTag(vh);
		} else {
			vh = (Holder) convertView.getTag();
		}

		// 填充数据
		Map<String, Object> map = listData.get(position);
		vh.name.setText(map.get("nickname").toString());
		vh.time.setText(map.get("answerTime").toString());
		vh.content.setText(map.get("answerContent").toString());
		String url = map.get("headPicUrl").toString();
		if (!url.equals("") && !url.equals("null")) {
			imagefetcher.loadImage(Communication.HOST1 + url, vh.head, false);
		} else {
			vh.head.setImageResource(R.mipmap.user_default);
		}

		final int adoptStatus = Integer.parseInt(map.get("adoptStatus").toString().equals("null") ? "0" : map.get("adoptStatus").toString());

		Boolean flag = (Boolean) map.get("flag");
		// The unboxing throws if a map has no "flag" entry, so every row must carry one.
		if (flag) {
			vh.iv_sel.setImageResource(R.mipmap.gousel);
			if (avgReward == 0) {
				vh.rewardnum.setVisibility(View.GONE);
			} else {
				vh.rewardnum.setVisibility(View.VISIBLE);
				// The pattern ".0" keeps one decimal and no required integer digit, so 0.5 prints
				// as ".5" and 3.333 as "3.3".
				DecimalFormat decimalFormat = new DecimalFormat(".0");
				String reward = decimalFormat.format(avgReward);
				vh.rewardnum.setText(reward);
			}

		} else {
			vh.iv_sel.setImageResource(R.mipmap.gounosel);
			vh.rewardnum.setVisibility(View.GONE);
		}
		if (adoptStatus == 0) {
			vh.accept.setVisibility(View.GONE);
		} else {
			vh.accept.setVisibility(View.VISIBLE);
		}

		vh.iv_sel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the position captured at bind time, which is correct as long as rows are
				// rebound after the list changes.
				changeChecked(position);
			}
		});

		return convertView;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				int post = (Integer) msg.obj;
				((QuestiondetailActi) context).checkcaina(post);
				break;

			default:
				break;
			}
		}
	};

}
