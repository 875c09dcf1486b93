/*
 * Binds comment rows, each a map of values, to a list, and lets the user like or unlike each
 * comment. getView fills a recycled row from its map, picks the like icon from "prasied", and
 * makes a tap on the count call prasied(). prasied() calls the like or the unlike endpoint
 * depending on the row's current state. When the reply has RtnCode 1 it posts a message to the
 * handler, which calls back into the hosting FindDetailsAct with the row position. For that path
 * to work, the context passed in has to be a FindDetailsAct.
 */
package com.belvovik.fragment.qustionfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class AnswerAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> listData;
	private ImageFetcher imagefetcher;

	public AnswerAdapter(Context context, List<Map<String, Object>> listData,
			ImageFetcher ifetcher) {
		super();
		this.context = context;
		this.listData = listData;
		imagefetcher = ifetcher;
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
		// The Holder kept in the row's tag saves repeating the findViewById lookups when a row
		// view is reused.
		Holder vh = null;
		if (convertView == null) {
			vh = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lay_comment_item, null);
			vh.head = (ImageView) convertView.findViewById(R.id.iv_com_head);
			vh.name = (TextView) convertView.findViewById(R.id.tv_comment_name);
			vh.time = (TextView) convertView.findViewById(R.id.tv_comment_time);
			vh.prisenum = (TextView) convertView
					.findViewById(R.id.tv_comment_num);
			vh.content = (TextView) convertView
					.findViewById(R.id.tv_comment_content);
			convertView.setTag(vh);
		} else
			vh = (Holder) convertView.getTag();

		Map<String, Object> map = listData.get(position);
		// Each row map must hold non-null values for "nickname", "createTime", "content",
		// "headPicUrl", "prasied", "prasiedCount" and "pcId", because each one is converted with
		// toString.
		vh.name.setText(map.get("nickname").toString());
		vh.time.setText(map.get("createTime").toString());
		vh.content.setText(map.get("content").toString());

		String url = map.get("headPicUrl").toString();
		// An empty path or the literal text "null" shows the default avatar. Any other value is a
		// path relative to HOST1.
		if (url.equals("") || url.equals("null"))
			vh.head.setImageResource(R.mipmap.user_default);
		else {
			String urlportrait = Communication.HOST1 + url;
			imagefetcher.loadImage(urlportrait, vh.head, false);
		}

		// "prasied" must parse as an integer. 0 means not liked; any other value counts as liked.
		final int status = Integer.parseInt(map.get("prasied").toString());// 是否赞过
																			// 0：未赞
																			// 1：已赞
		String prisedCount = map.get("prasiedCount").toString();
		// Normalises the shown count. "-2" becomes "0", and if the comment is liked it then
		// becomes "1". "0" on a liked comment becomes "1", so a liked comment never shows zero. An
		// empty value becomes "0".
		if (!TextUtils.isEmpty(prisedCount)) {
			if (Integer.parseInt(prisedCount) < 0)
				prisedCount = "0";
			if (Integer.parseInt(prisedCount) == 0 && status != 0) {
				prisedCount = "1";
			}
		} else {
			prisedCount = "0";
		}
		vh.prisenum.setText(prisedCount);// 点赞数更新

		// 点赞
		final String answerId = map.get("pcId").toString();

		Drawable img_off = context.getResources().getDrawable(
				R.mipmap.iv_unlike);
		Drawable img_on = context.getResources().getDrawable(R.mipmap.iv_like);
		img_off.setBounds(0, 0, img_off.getMinimumWidth(),
				img_off.getMinimumHeight());
		// setCompoundDrawables draws using the bounds set here. Both icons take the unlike icon's
		// size, so swapping them does not move the text.
		img_on.setBounds(0, 0, img_off.getMinimumWidth(),
				img_off.getMinimumHeight());

		if (status == 0) {
			vh.prisenum.setCompoundDrawables(img_off, null, null, null);
		} else {
			vh.prisenum.setCompoundDrawables(img_on, null, null, null);
		}

		// The listener captures the position and like state at bind time; each rebind of a reused
		// row sets a new listener.
		vh.prisenum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prasied(answerId, position, status);
			}
		});

		return convertView;
	}

	private class Holder {
		ImageView head;
		TextView name, time, prisenum, content;

	}

	/**
	 * The no-argument Handler uses the looper of the thread that creates the adapter, so the
	 * callbacks into the activity run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what 1 means a like succeeded and what 2 means an unlike succeeded. In both cases
			// obj is the row position as an Integer.
			case 1:
				int pos = (Integer) msg.obj;
				((FindDetailsAct) context).hotprasied(pos);
				break;

			case 2:
				int postion = (Integer) msg.obj;
				((FindDetailsAct) context).cancelPrasied(postion);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 点赞接口
	 */
	public synchronized void prasied(String commentid, final int position,
			final int status) {
		RequestParams params = new RequestParams();
		params.put("userId", UserSharePrefence.getUserID(context));
		params.put("pCommentId", commentid);
		String url;
		// The request depends on the state at bind time: status 0 sends a like, and anything else
		// removes the like.
		if (status == 0)
			url = Communication.POSTPRAISED;
		else
			url = Communication.DELPOSTPRAISED;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.print("content" + content + "\n");
				try {
					JSONObject jo = new JSONObject(content);
					int sta = jo.optInt("RtnCode");
					// Only RtnCode 1 updates the row. Any other code, a parse error or a failed
					// request leaves it unchanged.
					if (sta == 1) {
						if (status == 0) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = position;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = position;
							handler.sendMessage(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}

}
