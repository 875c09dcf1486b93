/*
 * Shows one post, with its header filled from the launching Intent's extras and its comments
 * fetched from the server into a pull-to-refresh list. onCreate fills the header and wires the
 * list to an AnswerAdapter that reads the same allitem list this class appends to. It then starts
 * the first getData. getData asks for page currentPage, appends the rows and decides whether
 * load-more stays on. onRefresh resets the page and rows before fetching again, onLoadMore just
 * fetches the next page, and the like callbacks edit a row of allitem in place and redraw.
 */
package com.belvovik.fragment.qustionfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.until.Communication;
import com.belvovik.until.MyUtil;
import com.belvovik.until.imagefethcher.ImageFetcher;

import jason.view.OneListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A post of a person's page with its comments, 50 to a page. Comment likes go through
 * AnswerAdapter, which reports back with hotprasied / cancelPrasied.
 */
public class FindDetailsAct extends Activity implements OneListView.IXListViewListener {

	private OneListView lv_comments;
	private AnswerAdapter adapter;
	/**
	 * Shared by reference with the adapter, so every change here must be followed by
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> allitem = new ArrayList<Map<String, Object>>();
	/**
	 * Zero-based index of the next page to request; it starts at 0 and moves on only after a full
	 * page arrives.
	 */
	private int currentPage;
	private String postId;
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_find_details);
		app = (MyApplication) getApplication();
		Intent intent = getIntent();
		postId = intent.getStringExtra("postId");
		findViewById(R.id.iv_top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_top_title)).setText("帖子详情");
		((TextView) findViewById(R.id.tv_find_title)).setText(intent.getStringExtra("qTitle"));
		((TextView) findViewById(R.id.tv_find_name)).setText(intent.getStringExtra("nickname"));
		((TextView) findViewById(R.id.tv_find_time)).setText(intent.getStringExtra("createTime"));
		ImageFetcher fetcher = new ImageFetcher(this, 800);
		fetcher.setLoadingImage(R.mipmap.user_default);
		String head = intent.getStringExtra("headPicUrl");
		// Skips both an empty value and the literal text "null", which keeps the loading image set
		// above.
		if (!TextUtils.isEmpty(head) && !"null".equals(head)) {
			fetcher.loadImage(Communication.HOST + head, (ImageView) findViewById(R.id.iv_find_head), false);
		}
		// plabel is a comma-separated tag list, shown as on the post rows.
		LinearLayout lin = (LinearLayout) findViewById(R.id.lin_find_mark);
		String plabel = intent.getStringExtra("plabel");
		if (!TextUtils.isEmpty(plabel) && !"null".equals(plabel)) {
			// String.split drops trailing empty pieces but keeps inner ones: "a,,b" gives three
			// tags with a blank middle one, while "a,b," gives two.
			for (String mark : plabel.split(",")) {
				TextView tv = new TextView(this);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(11);
				tv.setBackgroundResource(R.drawable.bg_mark);
				tv.setText(mark);
				lin.addView(tv);
			}
		}
		lv_comments = (OneListView) findViewById(R.id.lv_find_comments);
		lv_comments.setPullRefreshEnable(true);
		// Load-more starts off; getData turns it on only after a full page.
		lv_comments.setPullLoadEnable(false);
		lv_comments.setXListViewListener(this);
		adapter = new AnswerAdapter(this, allitem, fetcher);
		lv_comments.setAdapter(adapter);
		getData();
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.put("userId", app.userbean.getUserId());
		params.put("postId", postId);
		params.put("currentPage", currentPage + "");
		params.put("pageSize", "50");
		params.put("type", "1");
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Communication.COMMENTPOSTLIST, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject object = new JSONObject(content);
					int state = object.optInt("RtnCode");
					JSONArray list = object.optJSONArray("commentList");
					// The reply runs on the main thread, so allitem and the list are touched
					// there. Rows are added only for RtnCode 1 or 200 with a commentList array;
					// anything else is dropped silently, and JSON errors end in the catch below.
					if ((state == 1 || state == 200) && list != null) {
						List<Map<String, Object>> item = MyUtil.returnJsonList(list);
						allitem.addAll(item);
						adapter.notifyDataSetChanged();
						// A full page of 50 means there may be more.
						if (item.size() < 50) {
							lv_comments.setPullLoadEnable(false);
						} else {
							// Example: 50 rows on page 0 move currentPage to 1 and enable
							// load-more; 23 rows leave it at 0 and disable it.
							currentPage++;
							lv_comments.setPullLoadEnable(true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs whether or not parsing succeeded, so the load-more footer is released on
				// every success reply.
				lv_comments.stopLoadMore();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				lv_comments.stopLoadMore();
				Toast.makeText(FindDetailsAct.this, "网络连接错误", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onRefresh() {
		// Rows are cleared before the reply arrives, so the list stays empty until page 0 comes
		// back.
		currentPage = 0;
		allitem.clear();
		getData();
		lv_comments.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		getData();
	}

	/**
	 * 评论的点赞操作
	 */
	public synchronized void hotprasied(int pos) {
		Map<String, Object> map = allitem.get(pos);
		// The count is read through toString, so it may be stored as text or as a number but must
		// be present and integral; it is written back as an Integer.
		map.put("prasiedCount", Integer.parseInt(map.get("prasiedCount").toString()) + 1);
		map.put("prasied", 1);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 评论的取消点赞操作
	 */
	public synchronized void cancelPrasied(int pos) {
		Map<String, Object> map = allitem.get(pos);
		int prasiedCount = Integer.parseInt(map.get("prasiedCount").toString()) - 1;
		// Clamped at zero: a count of 0 would become -1 and is stored as 0.
		map.put("prasiedCount", prasiedCount < 0 ? 0 : prasiedCount);
		map.put("prasied", 0);
		adapter.notifyDataSetChanged();
	}
}
