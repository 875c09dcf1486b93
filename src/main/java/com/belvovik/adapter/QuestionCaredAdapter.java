/*
 * Renders question summaries into list rows: asker nickname and avatar, formatted ask time, title,
 * optional reward badge, urgent flag, solved state, and a strip of tag views built from the adopt
 * flag and a comma-separated label string. The caller supplies the ImageFetcher, so avatar loading
 * shares its cache. Each getView call rebuilds the tag strip from scratch because rows are
 * recycled.
 */
package com.belvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.until.Communication;
import com.belvovik.until.imagefethcher.ImageFetcher;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
* <p>Class: QuestionCaredAdapter</p>
* <p>Description: 问题热点（关注）</p>
*/
public class QuestionCaredAdapter extends BaseAdapter {

	private List<Map<String, Object>> listData; // 显示的数据
	private Context context; // 上下文
	private ImageFetcher imagefetcher;
	
	public QuestionCaredAdapter(Context context,List<Map<String, Object>> listData,ImageFetcher imagefetcher) {
		super();
		this.context = context;
		this.listData = listData;
		this.imagefetcher = imagefetcher;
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

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Child views are looked up only for newly inflated rows; recycled rows take them from
			// the Holder tag.
			vh = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.lay_question_item, null);
			vh.head = (ImageView) convertView.findViewById(R.id.iv_questioner_head);
			vh.name = (TextView) convertView.findViewById(R.id.tv_questioner_name);
			vh.title = (TextView) convertView.findViewById(R.id.tv_question_name);
			vh.time = (TextView) convertView.findViewById(R.id.tv_questioner_time);
			vh.urgent = (ImageView) convertView.findViewById(R.id.iv_queimport);
			vh.qreward = (TextView) convertView.findViewById(R.id.tv_shang_num);
			vh.tvsolved = (TextView) convertView.findViewById(R.id.tv_questioner_solv);
			vh.lin = (LinearLayout) convertView.findViewById(R.id.lin_questioner_mark);
			convertView.setTag(vh);
		} else {
			vh = (Holder) convertView.getTag();
		}
		Map<String, Object> map = listData.get(position);
		
		// name
		String name = String.valueOf(map.get("nickname"));
		// String.valueOf turns a missing value into the text "null", which is filtered out
		// together with empty strings.
		if(TextUtils.isEmpty(name) || "null".equals(name)){
			name = "";
		}
		vh.name.setText(name);
		
		// time
		try {
			// addTime holds a JSON object whose time field is epoch milliseconds, formatted in the
			// device's default time zone. Only JSONException is caught, so a non-numeric time
			// still throws NumberFormatException.
			JSONObject jo = new JSONObject(map.get("addTime").toString());
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			vh.time.setText(sf.format(new Date(Long.parseLong(jo.getString("time")))));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// question title
		vh.title.setText(map.get("qTitle").toString());
		
		// 奖励数
		String rewardNum = map.get("qReward").toString();
		// A reward of "0" or an empty value hides the badge, while "5" shows as 赏5.
		if(TextUtils.isEmpty(rewardNum) || "0".equals(rewardNum)){
			vh.qreward.setVisibility(View.GONE);
		}else{
			vh.qreward.setVisibility(View.VISIBLE);
			vh.qreward.setText("赏"+rewardNum);
		}
		
		// 头像
		String url = map.get("headPicUrl").toString();
		
		// 是否紧急
		int urgentStatus = Integer.parseInt(map.get("urgentStatus").toString());
		
		// 解决状态
		int solveStatus = 0;
		// A missing, empty or "null" solve status defaults to 0, which renders as unsolved.
		if (map.get("solveStatus") != null) {
			String ss = map.get("solveStatus").toString();
			if (!TextUtils.isEmpty(ss) && !"null".equals(ss)) {
				solveStatus = Integer.parseInt(ss);
			}
		}
		
		// 解决状态设置
		if (solveStatus == 1) { // 已解决
			Drawable drawableLeft = context.getResources().getDrawable(R.mipmap.iv_unsolv);
			drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
			
			vh.tvsolved.setText("已解决");
			vh.tvsolved.setCompoundDrawables(drawableLeft, null, null, null);
			vh.tvsolved.setTextColor(context.getResources().getColor(R.color.gray));
		} else { // 未解决
			Drawable drawableLeft = context.getResources().getDrawable(R.mipmap.iv_solv);
			drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
			
			vh.tvsolved.setText("未解决");
			vh.tvsolved.setCompoundDrawables(drawableLeft, null, null, null);
			vh.tvsolved.setTextColor(context.getResources().getColor(R.color.red));
		}
		
		// Empty or "null" paths reset the avatar to the default, so a recycled row never keeps a
		// previous asker's picture.
		if (!url.equals("") && !url.equals("null")) {
			imagefetcher.loadImage(Communication.HOST1 + url,vh.head, false);
		} else {
			vh.head.setImageResource(R.mipmap.user_default);
		}
		
		if (urgentStatus == 1) {
			vh.urgent.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the flag's space, so rows line up whether or not a
			// question is urgent.
			vh.urgent.setVisibility(View.INVISIBLE);
		}
		
		// 是否采纳
		String adoptStatus = String.valueOf(map.get("adopt"));
		if(TextUtils.isEmpty(adoptStatus) || "null".equals(adoptStatus)){
			adoptStatus = "0"; // 0：未采纳
		}
		
		// Recycled rows still carry the previous question's tags, so the strip is emptied before
		// new tags are added.
		if (vh.lin.getChildCount() > 0) {
			vh.lin.removeAllViews();
		}
		
		// One LayoutParams instance is shared by every tag added during this call.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// 有解
		if("1".equals(adoptStatus)){
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(13);
			tv.setTextColor(context.getResources().getColor(android.R.color.white));
			tv.setBackgroundResource(R.drawable.bg_mark_caina);
			tv.setText("有解");
			tv.setLayoutParams(params); // 设置 TextView 间距
			vh.lin.addView(tv);
		}
		
		String label = String.valueOf(map.get("label"));
		if(!TextUtils.isEmpty(label) && !"null".equals(label)){
			String[] marks = label.split(",");
			if(marks.length > 0){
				params.setMargins(5, 0, 0, 0);
				for (int i = 0; i < marks.length; i++) {
					TextView tv = new TextView(context);
					tv.setGravity(Gravity.CENTER);
					tv.setTextSize(13);
					tv.setTextColor(context.getResources().getColor(android.R.color.white));
					tv.setBackgroundResource(R.drawable.bg_mark);
					tv.setText(marks[i]);
					// A tag gets the margined params unless it is the first child. With adopt 0
					// and label "A,B", A keeps default params and B gets a 5-pixel left margin.
					// With adopt 1, the 有解 tag comes first, so A and B both get the margin.
					if(i > 0 || vh.lin.getChildCount() > 0){
						tv.setLayoutParams(params); // 设置 TextView 间距
					}
					vh.lin.addView(tv);
				}
			}
		}
		
		return convertView;
	}

	/**
	 * Holder of the row being bound, kept as a field and reassigned at the start of each getView.
	 */
	Holder vh;

	private class Holder {

		private ImageView head; // 头像
		private LinearLayout lin; // 标签
		private TextView name; // 提问者
		private TextView time; // 提问时间
		private TextView title; // 问题标题
		private ImageView urgent; // 急迫 
		private TextView qreward; // 奖励数
		private TextView tvsolved; // 是否解决
	}
}
