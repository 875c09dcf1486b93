/*
 * Binds question maps to list rows. getView inflates lay_question_item only when no row is
 * recycled, keeps its child views in a Holder stored as the view's tag, and fills them from the
 * map at the given position. Each row shows the name, time and title, a strip of badges, an avatar
 * loaded through the shared ImageFetcher, and an urgent icon. The badges are an adopted badge when
 * "adopt" is "1", followed by one badge per comma-separated "label" entry. addListData appends a
 * further page to the list held here and notifies the view.
 */
package com.belvovik.fragment.qustionfragment;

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
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.until.Communication;
import com.belvovik.until.imagefethcher.ImageFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestionAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> listData;
	/**
	 * Holder of the row being bound; it is reassigned on every getView call and only means
	 * something during that call.
	 */
	Holder vh;
	private ImageFetcher imagefetcher;
	public QuestionAdapter(Context context, List<Map<String,Object>> listData, ImageFetcher imagefetcher) {
		super();
		this.context = context;
		this.listData = listData;
		this.imagefetcher=imagefetcher;
	}
	/**
	 * A null or empty page returns early, so no redundant notifyDataSetChanged is fired. Otherwise
	 * the items are added to the list this adapter already holds, which is created first if it was
	 * null.
	 */
	public void addListData(List<Map<String, Object>> data) {
		if(data==null || data.isEmpty()){
			return;
		}
		if(listData == null){
			listData = new ArrayList<Map<String,Object>>();
		}
		listData.addAll(data);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return listData==null?0:listData.size();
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
	public View getView(int position, View view, ViewGroup parent) {
		if(view==null){
			vh = new Holder();
			view = LayoutInflater.from(context).inflate(R.layout.lay_question_item, null);
			vh.head = (ImageView) view.findViewById(R.id.iv_questioner_head);
			vh.name = (TextView) view.findViewById(R.id.tv_questioner_name);
			vh.title = (TextView) view.findViewById(R.id.tv_question_name);
			vh.time = (TextView) view.findViewById(R.id.tv_questioner_time);
			vh.urgent = (ImageView) view.findViewById(R.id.iv_queimport);
			vh.qreward = (TextView) view.findViewById(R.id.tv_shang_num);
			vh.tvsolved = (TextView)view.findViewById(R.id.tv_questioner_solv);
			vh.lin = (LinearLayout)view.findViewById(R.id.lin_questioner_mark);
			view.setTag(vh);
		}else{
			vh = (Holder) view.getTag();
		}
		Map<String, Object> map = listData.get(position);
		String adoptStatus = String.valueOf(map.get("adopt"));
		// String.valueOf turns a missing or null value into the text "null", so that case is
		// caught here as well. For example, a map with no "adopt" key gives "null", which becomes
		// "0", so no adopted badge is shown.
		adoptStatus = TextUtils.isEmpty(adoptStatus)||"null".equals(adoptStatus)?"0":adoptStatus;
		String name = String.valueOf(map.get("nickname"));
		name = TextUtils.isEmpty(name)||"null".equals(name)?"":name;
		vh.name.setText(name);
		// Every map must carry addTime, qTitle, headPicUrl and urgentStatus. These values are
		// dereferenced without a null check, and urgentStatus must parse as an int.
		vh.time.setText(map.get("addTime").toString());
		vh.title.setText(map.get("qTitle").toString());
		vh.qreward.setVisibility(View.GONE);
		// A recycled row still holds the badges of the item it showed before, so they are removed
		// before this item's badges are added.
		if(vh.lin.getChildCount() > 0){
        	vh.lin.removeAllViews();
        }
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		if("1".equals(adoptStatus)){
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(13);
			tv.setTextColor(context.getResources().getColor(android.R.color.white));
			tv.setBackgroundResource(R.drawable.bg_mark_caina);
			tv.setText("有解");
			tv.setLayoutParams(params);
			vh.lin.addView(tv);
		}
		String label = String.valueOf(map.get("label"));
        if(!TextUtils.isEmpty(label) && !"null".equals(label)){
        	String labelArr[] = label.split(",");
            if(labelArr != null && labelArr.length > 0){
                params.setMargins(5, 0, 0, 0);
                for(int i=0;i<labelArr.length;i++){
                	String lab = labelArr[i];
                	if(!TextUtils.isEmpty(lab)&&!"null".equals(lab)){
                		TextView tv = new TextView(context);
                		tv.setGravity(Gravity.CENTER);
                    	tv.setTextSize(13);
                    	tv.setTextColor(context.getResources().getColor(android.R.color.white));
            			tv.setBackgroundResource(R.drawable.bg_mark);
                    	tv.setText(lab);
                    	// The left margin of 5 goes on every label after the first array entry.
                    	// The first entry also gets it when the adopted badge already sits in the
                    	// strip. With label "a,b" and adopt "1", both a and b get the margin.
                    	if(i > 0 || vh.lin.getChildCount() > 0){
                    		tv.setLayoutParams(params);
                    	}
                    	vh.lin.addView(tv);
                	}
                }
            }
        }
        
		String url = map.get("headPicUrl").toString();
		int urgentStatus = Integer.parseInt(map.get("urgentStatus").toString());
		int solveStatus = 0;
		if(map.get("solveStatus") != null){
			String ss = map.get("solveStatus").toString();
			// A missing, empty or "null" solveStatus counts as 0, which selects the unsolved
			// branch below.
			solveStatus = !TextUtils.isEmpty(ss)&&!"null".equals(ss)?Integer.parseInt(ss):0;
		}
		if(solveStatus==1){
			Drawable drawableLeft = context.getResources().getDrawable(R.mipmap.iv_unsolv);
			drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),drawableLeft.getMinimumHeight());
			vh.tvsolved.setText("已解决");
			vh.tvsolved.setCompoundDrawables(drawableLeft, null, null, null);
			vh.tvsolved.setTextColor(context.getResources().getColor(R.color.gray));
		}else{
			Drawable drawableLeft = context.getResources().getDrawable(R.mipmap.iv_solv);
			drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),drawableLeft.getMinimumHeight());
			vh.tvsolved.setText("未解决");
			vh.tvsolved.setCompoundDrawables(drawableLeft, null, null, null);
			vh.tvsolved.setTextColor(context.getResources().getColor(R.color.red));
		}
		vh.tvsolved.setVisibility(View.GONE);
		// An empty or "null" path shows the default avatar. Any other value is treated as relative
		// to Communication.HOST; for example, "/u/1.png" is loaded from HOST + "/u/1.png".
		if(url.equals("") || url.equals("null")){
			vh.head.setImageResource(R.mipmap.user_default);
		}else{
			imagefetcher.loadImage(Communication.HOST+url, vh.head, false);
		}
		if(urgentStatus == 1){
			vh.urgent.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the icon's space, so rows with and without the
			// urgent flag line up the same way.
			vh.urgent.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}
	private class Holder {
		private TextView name,title,time,qreward,tvsolved;
		private ImageView head,urgent;
		private LinearLayout lin;
	}

}
