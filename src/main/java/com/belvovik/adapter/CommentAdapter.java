/*
 * Binds each comment map (nickname, time, content, avatar path, like count and like status) to a
 * recycled list row, and lets the user toggle a like by tapping the count. A tap posts the userId
 * and commentId to the like endpoint. When the JSON reply has status 1, the response callback
 * sends a Message to the adapter's Handler. The Handler then calls prasied or cancelPrasied on the
 * hosting SeriesmainActivity with the row position, chosen by the like status the row had when it
 * was drawn. The context must therefore be a SeriesmainActivity for those callbacks to run.
 */
package com.belvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovik.R;
import com.belvovik.SeriesmainActivity;
import com.belvovik.common.UserSharePrefence;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.until.Communication;
import com.belvovik.until.imagefethcher.ImageFetcher;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论Adapter
 */
public class CommentAdapter extends BaseAdapter {

	/**
	 * Rows read these maps by key, and each value is dereferenced with toString, so every key used
	 * in getView must be present.
	 */
	private List<Map<String, Object>> listData;
	private Context context;
	private ImageFetcher imagefetcher;
	
	
	
	public CommentAdapter(Context context,
			List<Map<String, Object>> listData) {
		super();
		this.context = context;
		this.listData = listData;
		// One fetcher per adapter loads avatars and shows the bundled default picture until a
		// download finishes.
		imagefetcher = new ImageFetcher(context, 800);
		imagefetcher.setLoadingImage(R.mipmap.user_default);
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the adapter can be attached before any data arrives.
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
		
		// A row is inflated only when no recycled view is offered, and its child views are cached
		// in a Holder tag for reuse.
		if(convertView == null){
			vh = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.lay_comment_item, null);
			vh.head = (ImageView) convertView.findViewById(R.id.iv_com_head);
			vh.name = (TextView) convertView.findViewById(R.id.tv_comment_name);
			vh.time = (TextView) convertView.findViewById(R.id.tv_comment_time);
			vh.prisenum = (TextView) convertView.findViewById(R.id.tv_comment_num);
			vh.content = (TextView) convertView.findViewById(R.id.tv_comment_content);
			convertView.setTag(vh);
		}else{
			vh = (Holder) convertView.getTag();
		}
		final Map<String, Object> map =listData.get(position);
		
		vh.name.setText(map.get("nickname").toString());
		vh.time.setText(map.get("addTime").toString());
		vh.content.setText(map.get("content").toString());
		
		String url = map.get("headPicUrl").toString();
		// An empty path or the literal text "null" falls back to the bundled default avatar rather
		// than requesting HOST1 alone.
		if(!url.equals("") && !url.equals("null")){
			imagefetcher.loadImage(Communication.HOST1 + url, vh.head,false);
		}else{
			vh.head.setImageResource(R.mipmap.user_default);
		}
		
		// An empty count is read as 0 below.
		if (!TextUtils.isEmpty(map.get("prasiedCount").toString())) {
			Integer.parseInt(map.get("prasiedCount").toString());
		}
		
		// 是否点赞
		final int status = Integer.parseInt(map.get("parisedStatus").toString());
		
		// 赞数
		String prisednum =  map.get("prasiedCount").toString();
		
		// Normalises the shown count: "-3" becomes "0", "0" with a non-zero status becomes "1" so
		// a liked comment never shows zero, an empty string becomes "0", and positive values pass
		// through unchanged.
		if(!TextUtils.isEmpty(prisednum)){
			if(Integer.parseInt(prisednum) < 0){
				prisednum = "0";
			}
			if(Integer.parseInt(prisednum) == 0 && status != 0){
				prisednum = "1";
			}
		}else{
			prisednum = "0";
		}
		
		vh.prisenum.setText(prisednum);
		
		final String commentId = map.get("commentId").toString();
		
		// 图标（空心/实心）
		Drawable img_off = context.getResources().getDrawable(R.mipmap.iv_unlike);
		Drawable img_on = context.getResources().getDrawable(R.mipmap.iv_like);
		// 这一步必须要做,否则不会显示.
		img_off.setBounds(0, 0, img_off.getMinimumWidth(),
				img_off.getMinimumHeight());
		// The liked icon is given the unliked icon's minimum size, so both drawables take the same
		// box and switching between them does not shift the text.
		img_on.setBounds(0, 0, img_off.getMinimumWidth(),
				img_off.getMinimumHeight());
		
		// 判断是否点赞，来切换点赞图标
		if(status == 0){
			vh.prisenum.setCompoundDrawables(img_off, null, null, null);
		}else{
			vh.prisenum.setCompoundDrawables(img_on, null, null, null);
		}
		
		// The listener captures this row's commentId, position and status at bind time, and each
		// rebind installs a fresh listener, so a tap acts on the data last drawn.
		vh.prisenum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				prasied(commentId, position, status);
				
			}
		});
		
		return convertView;
	}
	/**
	 * Holder of the row currently being bound, reassigned at the start of every getView.
	 */
	Holder vh;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// what 1 follows a successful like and what 2 a successful unlike, and obj carries the
			// row position as an Integer.
			case 1:
				int pos = (Integer) msg.obj;
				((SeriesmainActivity)context).prasied(pos);
				break;
			case 2:
				int postion = (Integer) msg.obj;
				((SeriesmainActivity) context).cancelPrasied(postion);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 点赞或取消点赞
	 */
	public void prasied(String commentid, final int position, final int status){
		
		// The request body is the same for liking and unliking; status only chooses which activity
		// callback runs afterwards.
		RequestParams param = new RequestParams();
		
		param.put("userId", UserSharePrefence.getUserID(context));
		param.put("commentId", commentid);
		
		AsyncHttpClient client = new AsyncHttpClient();
		
		client.post(Communication.ISPRASIED, param, new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jo = new JSONObject(content);
					String sta = jo.getString("status");
					// Only a reply whose status parses to 1 updates the activity; any other value,
					// or malformed JSON caught below, leaves the row unchanged.
					if(Integer.parseInt(sta) == 1){
						
						if(status == 0){
							Message msg = new Message();
							msg.what = 1;
							msg.obj = position;
							handler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 2;
							msg.obj = position;
							handler.sendMessage(msg);
						}
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				try {
					// The body is parsed only to check that it is JSON before it is logged; a
					// JSONException skips the log.
					new JSONObject(content);
					Log.e("denglu", content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onFailure(error, content);
			}
			
		});
		
	}
	
	/**
	 * Caches the row's child views so that findViewById runs only when a row is inflated.
	 */
	private class Holder{
		private ImageView head;
		private TextView name;
		private TextView time;
		private TextView prisenum;
		private TextView content;
	}

}
