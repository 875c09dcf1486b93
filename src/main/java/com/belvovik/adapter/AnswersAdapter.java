/*
 * Renders answers to a question, one row per map of server fields: avatar, name, time, text, like
 * count with a like/unlike icon, and an adopted badge. A tap on the like count posts the user id
 * and answer id to the like endpoint. A response with status 1 is routed through a Handler as
 * message 1 (was unliked, calls hotprasied) or 2 (was liked, calls cancelPrasied) on the hosting
 * QuestiondetailActi. The adapter never edits its own rows, so the activity is expected to update
 * the data and refresh after those calls.
 */
package com.belvovik.adapter;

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
import com.belvovik.fragment.qustionfragment.QuestiondetailActi;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.until.Communication;
import com.belvovik.until.imagefethcher.ImageFetcher;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AnswersAdapter extends BaseAdapter {
	/**
	 * Each map needs nickname, answerTime, answerContent, headPicUrl, parisedStatus, adoptStatus,
	 * aPrasiedCount and answerId; a missing key throws NullPointerException on toString.
	 */
	private List<Map<String, Object>> listData;
	private Context context;
	private ImageFetcher imagefetcher;

	public interface AcceptCallback {

		public void accept(Boolean arg);

	}

	public AnswersAdapter(Context context, List<Map<String, Object>> listData, ImageFetcher imagefetcher, AcceptCallback callback) {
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

	private class Holder {
		private TextView name;
		private TextView prisenum;
		private TextView content;
		private TextView time;
		private ImageView head;
		private ImageView accept;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {

		Holder vh;
		if (convertView == null) {
			vh = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.lay_comment_item, null);
			vh.head = (ImageView) convertView.findViewById(R.id.iv_com_head);
			vh.name = (TextView) convertView.findViewById(R.id.tv_comment_name);
			vh.time = (TextView) convertView.findViewById(R.id.tv_comment_time);
			vh.prisenum = (TextView) convertView.findViewById(R.id.tv_comment_num);
			vh.content = (TextView) convertView.findViewById(R.id.tv_comment_content);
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
		// An empty path or the literal string "null" gets the default avatar; otherwise the path
		// is appended to Communication.HOST1. Setting the default explicitly stops a recycled row
		// from keeping another user's avatar.
		if (!url.equals("") && !url.equals("null")) {
			imagefetcher.loadImage(Communication.HOST1 + url, vh.head, false);
		} else {
			vh.head.setImageResource(R.mipmap.user_default);
		}
		// 0 means the current user has not liked this answer; any other value counts as liked,
		// both for the icon and for which message a successful click sends.
		final int status = Integer.parseInt(map.get("parisedStatus").toString());
		// A literal "null" adoptStatus is read as 0, which hides the adopted badge.
		final int adoptStatus = Integer.parseInt(map.get("adoptStatus").toString().equals("null") ? "0" : map.get("adoptStatus").toString());
		String prisedCount = map.get("aPrasiedCount").toString();
		// The shown count is normalised: empty or negative becomes 0, and a count of 0 on a liked
		// answer shows 1 so it agrees with the liked icon. Example: "-2" with status 1 becomes
		// "0", then "1".
		if (!TextUtils.isEmpty(prisedCount)) {
			if (Integer.parseInt(prisedCount) < 0) {
				prisedCount = "0";
			}
			if (Integer.parseInt(prisedCount) == 0) {
				if (status != 0) {
					prisedCount = "1";
				}
			}
		} else {
			prisedCount = "0";
		}

		vh.prisenum.setText(prisedCount);
		final String answerId = map.get("answerId").toString();
		if (adoptStatus == 0) {
			vh.accept.setVisibility(View.GONE);
		} else {
			vh.accept.setVisibility(View.VISIBLE);
		}

		// setCompoundDrawables draws nothing without bounds; both icons take the unliked icon's
		// size so the text does not shift when the icon switches.
		Drawable img_off = context.getResources().getDrawable(R.mipmap.iv_unlike);
		Drawable img_on = context.getResources().getDrawable(R.mipmap.iv_like);
		img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
		img_on.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
		if (status == 0) {
			vh.prisenum.setCompoundDrawables(img_off, null, null, null);
		} else {
			vh.prisenum.setCompoundDrawables(img_on, null, null, null);
		}
		// status and answerId are captured at bind time, so the click acts on the state shown
		// then; it stays current only if the row is rebound after each change.
		vh.prisenum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				prasied(answerId, position, status);

			}
		});

		return convertView;
	}

	/**
	 * The request carries no like or unlike flag; the status passed in only decides which message
	 * is sent after a reply with status 1. synchronized covers only building and sending the
	 * request, since the reply arrives later in the handler callback.
	 */
	public synchronized void prasied(String commentid, final int position, final int status) {
		RequestParams param = new RequestParams();
		param.put("userId", UserSharePrefence.getUserID(context));
		param.put("answerId", commentid);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Communication.qIsPrasied, param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject obj = new JSONObject(content);
					String sta = obj.getString("status");
					// Only status 1 updates the UI; any other status, or a JSON or number parse
					// error, leaves the row as it is and the error is only printed.
					if (Integer.parseInt(sta) == 1) {
						
						if(status==0) {
							Message msg=new  Message();
							msg.what=1;
							// The position travels as a boxed Integer in msg.obj, so the activity
							// call runs on the thread that owns the handler.
							msg.obj=position;
							handler.sendMessage(msg);
						}else{
							Message msg=new  Message();
							msg.what=2;
							msg.obj=position;
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Failure only defers to the base handler, so a failed request changes nothing on
				// screen.
				super.onFailure(error, content);
			}

		});
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:  //点赞成功
				int pos=(Integer) msg.obj;
				((QuestiondetailActi) context).hotprasied(pos);
				break;
			case 2:     //取消点赞
				int postion=(Integer) msg.obj;
				((QuestiondetailActi) context).cancelPrasied(postion);
				break;
			default:
				break;
			}
		}
	};

}
