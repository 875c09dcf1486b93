/*
 * Searches questions within one series by keyword and shows them in a paged OneListView. The
 * series id, name and type come from intent extras, and onCreate sends a first request right away.
 * getData sends seriesId, keywords, currentPage and a page size of 50, and the success handler
 * passes data.list to showListView. currentPage is the shared cursor: search and clearing the box
 * reset it to 0, and showListView advances it only after a full page. Tapping a row opens the
 * question detail screen, with the row's fields passed as string extras.
 */
package com.belvovik.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.R;
import com.belvovik.fragment.qustionfragment.QuestionAdapter;
import com.belvovik.fragment.qustionfragment.QuestiondetailActi;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.until.Communication;
import com.belvovik.until.MyUtil;
import com.belvovik.until.imagefethcher.ImageFetcher;

import jason.lib.internal.PLA_AdapterView;
import jason.view.OneListView;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchQuestionActivity extends Activity implements
		View.OnClickListener, OneListView.IXListViewListener {

	private EditText et_ques;
	private OneListView listView;
	private QuestionAdapter adapter;
	private ProgressDialog pro;
	/**
	 * Zero-based page sent to the server; showListView also reads it to decide between replacing
	 * the list (0) and appending to it.
	 */
	private int currentPage;
	/** 打开问题详情页的请求码 */
	private static final int RESULT_POSITION = 1000;
	/** 系列的id、系列的名称、系列类别 */
	private String seriesId, seriesName, seriesType;
	/** 隐藏输入框 */
	private InputMethodManager inputmanager;
	/** 图片加载类 */
	private ImageFetcher imagefetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_question);
		getIntentData();
		initViews();
		getData();
	}

	private void getIntentData() {
		Intent intent = this.getIntent();
		if (intent != null) {

			seriesId = intent.getStringExtra("seriesId");
			seriesName = intent.getStringExtra("seriesName");
			seriesType = intent.getStringExtra("seriesType");

			// The text "null" is treated like a missing extra; seriesId falls back to "-1", which
			// getData sends as is.
			if (TextUtils.isEmpty(seriesId) || "null".equals(seriesId)) {
				seriesId = "-1";
			}

			// Blank defaults keep the title from printing "null"; a name "A" and type "B" give the
			// two-line title "A\nB".
			if (TextUtils.isEmpty(seriesName) || "null".equals(seriesName)) {
				seriesName = "";
			}
			if (TextUtils.isEmpty(seriesType) || "null".equals(seriesType)) {
				seriesType = "";
			}

		}

	}

	/**
	 * 初始化view
	 */
	private void initViews() {

		findViewById(R.id.iv_top_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_top_title)).setText(String.format(
				"%s\n%s", seriesName, seriesType));

		findViewById(R.id.iv_searchqus).setOnClickListener(this);
		et_ques = (EditText) findViewById(R.id.et_ques);
		listView = (OneListView) findViewById(R.id.lv_question);

		listView.setVisibility(View.VISIBLE);
		// Both pull gestures start disabled; showListView turns load-more on only after a full
		// page arrives.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		imagefetcher = new ImageFetcher(this, 800);
		imagefetcher.setLoadingImage(R.mipmap.user_default);

		et_ques.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				String content = s.toString();
				// Emptying the box resets paging, so the next request asks for page 0 and replaces
				// the list.
				if (TextUtils.isEmpty(content)) {
					currentPage = 0;
				}
			}
		});
		// 监听搜索按钮
		et_ques.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean returnValue = false;

				// Only the keyboard's search action is consumed; returning false for other actions
				// leaves them to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideInputManager();
					search();
					returnValue = true;
				} else {
					returnValue = false;
				}

				return returnValue;
			}
		});
	}

	/**
	 * 展示加载数据
	 * 
	 * @param listData
	 *            数据集合
	 */
	private void showListView(final List<Map<String, Object>> listData) {
		// An empty page leaves the current adapter, currentPage and load-more state as they were.
		if (listData == null || listData.isEmpty()) {
			return;
		}
		// Page 0 builds a new adapter over the data, while later pages append to the existing one,
		// so a page-0 load must come first.
		if (currentPage == 0) {
			adapter = new QuestionAdapter(this, listData, imagefetcher);
			listView.setAdapter(adapter);
		} else {
			adapter.addListData(listData);
		}

		
		if (listData !=null&&!listData.isEmpty() ) {
			// Fewer than 50 rows means the last page. For example, 50 rows on page 0 move
			// currentPage to 1 and enable load-more, while 37 rows leave it at 0 and disable it.
			if (listData.size() < 50) {
				listView.setPullLoadEnable(false);
			} else {
				currentPage++;
				listView.setPullLoadEnable(true);
			}
		}else {
			listView.setPullLoadEnable(false);
		}

		listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				
				// The list position is one more than the index into the adapter's whole list.
				int newPosition = position-1;
				Map<String, Object> map = (Map<String, Object>) adapter
						.getItem(newPosition);
				Intent in = new Intent(SearchQuestionActivity.this,
						QuestiondetailActi.class);
				// Every key except adopt must be present with a non-null value, since toString is
				// called on it; String.valueOf turns a missing adopt into the text "null".
				in.putExtra("qReward", map.get("qReward").toString());
				in.putExtra("adopt", String.valueOf(map.get("adopt")));
				in.putExtra("userId", map.get("userId").toString());
				in.putExtra("questionId", map.get("questionId").toString());
				in.putExtra("qTitle", map.get("qTitle").toString());
				in.putExtra("solveStatus", map.get("solveStatus").toString());
				in.putExtra("label", map.get("label").toString());
				in.putExtra("answerCount", map.get("answerCount").toString());
				in.putExtra("qContent", map.get("qContent").toString());
				in.putExtra("ImgURL", map.get("ImgURL").toString());
				in.putExtra("giveStatus", map.get("giveStatus").toString());
				// The adapter index, not the raw list position, is what the detail screen
				// receives.
				in.putExtra("questionPosition", newPosition);
				startActivityForResult(in, RESULT_POSITION);
			}
		});

	}

	/**
	 * 获取数据
	 */
	private void getData() {

		// showPro first cancels any dialog already showing, so repeated loads show a single
		// dialog.
		showPro("数据搜索中，请稍候...");
		RequestParams param = new RequestParams();
		param.put("seriesId", seriesId);
		param.put("keywords", et_ques.getText().toString());
		param.put("currentPage", String.valueOf(currentPage));
		// This page size must match the 50 threshold in showListView that decides whether more
		// pages exist.
		param.put("pageSize", String.valueOf(50));

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Communication.SEARCH_QUESTION, param,
				new AsyncHttpResponseHandler() {
					public void onSuccess(String content) {
						try {

							JSONObject object = new JSONObject(content);
							// A status other than 1, a missing data object or an empty list leaves
							// the screen unchanged, with no message; only the dialog is closed.
							int status = object.optInt("status");
							if (1 == status) {

								JSONObject data = object.optJSONObject("data");
								if (data != null) {
									JSONArray array = data.optJSONArray("list");
									if (array != null && array.length() > 0) {
										List<Map<String, Object>> item = MyUtil
												.returnJsonList(array);
										showListView(item);
									}
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// The dialog closes whether parsing succeeds or throws.
							cancelPro();
						}
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// A network failure closes the dialog and tells the user loading failed.
						cancelPro();
						showToast("数据加载失败");
						super.onFailure(error, content);
					}

				});
	}

	@Override
	public void onClick(View v) {

		int viewId = v.getId();

		switch (viewId) {
		case R.id.iv_top_back:

			finish();

			break;

		case R.id.iv_searchqus:

			search();

			break;

		default:
			break;

		}
	}

	/**
	 * 搜索问题
	 */
	private void search() {

		String content = et_ques.getText().toString();
		if (TextUtils.isEmpty(content)) {
			showToast("请输入要搜索的内容");
			return;
		}

		// A new search starts from the first page and replaces the list.
		currentPage = 0;
		getData();
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideInputManager() {

		if (null == inputmanager) {
			inputmanager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		}

		// The keyboard is hidden only while an input method is active for this window.
		if (inputmanager.isActive()) {
			inputmanager.hideSoftInputFromWindow(et_ques.getWindowToken(), 0); // 隐藏键盘
		}

		// The manager is dropped after each use, so the next call looks it up again.
		inputmanager = null;

	}

	/**
	 * 展示旋转框
	 * 
	 * @param message
	 *            旋转框内部的文字信息
	 */
	private void showPro(String message) {

		if (pro == null) {
			pro = new ProgressDialog(this);
		}
		if (pro.isShowing())
			pro.cancel();
		pro.setMessage(message);
		pro.show();
	}

	/**
	 * 隐藏旋转框
	 */
	private void cancelPro() {
		// The reference is set to null even if cancel throws, so the next showPro always builds a
		// fresh dialog.
		try {
			if (pro != null) {
				pro.cancel();
			}
		} finally {
			pro = null;
		}
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Requests the page currentPage already points to, as advanced by showListView, and stops
		// the footer at once without waiting for the response.
		getData();
		listView.stopLoadMore();
	}
}
