/*
 * Shows a pull-to-refresh question list, fetched fifty rows a page, under a one-tab header, with a
 * single child fragment in a pager below. A refresh resets currentpage and the shared allitem
 * list, then getData sends the page request and hands the parsed rows to showListView. That method
 * builds an adapter on page 0, appends on later pages, and moves currentpage forward only after a
 * full page. Tapping a row copies its fields into extras for the detail screen, and each request
 * shows a progress dialog that its response dismisses.
 */
package com.belvovik.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belvovik.R;
import com.belvovik.adapter.MyFragmentAdapter;
import com.belvovik.fragment.qustionfragment.QuestionAdapter;
import com.belvovik.fragment.qustionfragment.QuestiondetailActi;
import com.belvovik.fragment.qustionfragment.QustionFragment;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.ui.AskquestionActi;
import com.belvovik.until.Communication;
import com.belvovik.until.MyUtil;
import com.belvovik.until.imagefethcher.ImageFetcher;
import com.belvovik.widget.NoScollViewpager;

import jason.lib.internal.PLA_AdapterView;
import jason.view.OneListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QustionFrag extends Fragment implements OneListView.IXListViewListener,
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private OneListView lv_question;
	/**
	 * Request code for the detail screen opened from a row tap.
	 */
	private static final int RESULT_POSITION = 1000;
	private View view;
	private ProgressDialog pro;
	private ImageFetcher mImageFetcher;
	/**
	 * Rows of every page loaded since the last refresh; the page-0 adapter wraps this list, so
	 * later pages only add to it and notify.
	 */
	private List<Map<String, Object>> allitem = new ArrayList<Map<String, Object>>();
	/**
	 * Zero-based page sent as currentPage; it moves forward by one only after a page returns a
	 * full 50 rows.
	 */
	private int currentpage;
	/**
	 * Set once load-more has been used; after that, every response also stops the list's load-more
	 * footer.
	 */
	private boolean proload;
	private QuestionAdapter questionad;
	private RadioButton radio_brand;
	private NoScollViewpager mViewPager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pro = new ProgressDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.lay_question, container, false);
		initView();
		return view;
	}

	public void initView() {
		RadioGroup radio_title_tab = (RadioGroup) view
				.findViewById(R.id.mainTabGroup);// 上面tab
		radio_brand = (RadioButton) view.findViewById(R.id.tab_brand);
		radio_brand.setText("问答");
		radio_brand.setChecked(true);
		
		radio_title_tab.setOnCheckedChangeListener(this);
		
		lv_question = (OneListView) view.findViewById(R.id.lv_question);
		lv_question.setPullRefreshEnable(true);
		lv_question.setPullLoadEnable(false);
		lv_question.setXListViewListener(this);
		mImageFetcher = new ImageFetcher(getActivity(), 800);
		mImageFetcher.setLoadingImage(R.mipmap.user_default);
		lv_question.setOnItemClickListener(itemClickListener);
		view.findViewById(R.id.lin_question).setVisibility(View.VISIBLE);
		view.findViewById(R.id.lin_question).setOnClickListener(this);
		
		mViewPager = (NoScollViewpager) view.findViewById(R.id.lay_question_viewpager);
		
		mViewPager.setPagingEnabled(false);
		
		QustionFragment qustionFragment=new QustionFragment();
		
		List<Fragment> fragmentlist = new ArrayList<Fragment>();
		fragmentlist.add(qustionFragment);
		MyFragmentAdapter adapter = new MyFragmentAdapter(getChildFragmentManager(),fragmentlist);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);
	}

	/**
	 * A dialog still on screen is cancelled before it is shown again, and a null one, as cancelPro
	 * leaves it, is made anew.
	 */
	private void showPro() {
		if (pro == null) {
			pro = new ProgressDialog(getActivity());
		}
		if (pro.isShowing()) {
			pro.cancel();
		}
		pro.setMessage("加载中...");
		pro.show();
	}

	/**
	 * The field is cleared even if cancel throws, so the next showPro always builds a fresh
	 * dialog.
	 */
	private void cancelPro() {
		try {
			if (pro != null) {
				pro.cancel();
			}
		} finally {
			pro = null;
		}
	}

	
	private int currentSearchPage;

	/**
	 * Search results keep their own page counter: page 0 replaces the adapter and later pages are
	 * added to it, while pull-to-refresh is off. A full page of 50 advances currentSearchPage and
	 * allows load-more, fewer ends it, and null or empty input only shows a toast.
	 */
	private void showSearchListView(List<Map<String, Object>> searchListData) {
		if (searchListData != null && !searchListData.isEmpty()) {
			lv_question.setPullRefreshEnable(false);
			if (currentSearchPage == 0) {
				questionad = new QuestionAdapter(getActivity(),
						searchListData, mImageFetcher);
				lv_question.setAdapter(questionad);
			} else {
				questionad.addListData(searchListData);
			}
			if (!searchListData.isEmpty()) {
				if (searchListData.size() < 50) {// 如果从服务器返回给我们的数据少于50条,说明有可能是加载完毕了,把加载更多给关闭
					lv_question.setPullLoadEnable(false);
				} else {
					currentSearchPage++;
					lv_question.setPullLoadEnable(true);
				}
			} else {
				lv_question.setPullLoadEnable(false);
			}
		} else {
			Toast.makeText(getActivity(), "没有查询到相关内容", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * With 50 rows at page 0, the list is shown, a new adapter wraps allitem, currentpage becomes
	 * 1 and load-more is on. With 37 rows, currentpage stays 0 and load-more is off. A null or
	 * empty page turns load-more off and, on page 0, hides the list.
	 */
	private void showListView(List<Map<String, Object>> item) {
		if (proload) {
			lv_question.stopLoadMore();
		}
		if (item != null && item.size() > 0) {
			if (currentpage == 0) {
				lv_question.setVisibility(View.VISIBLE);
				allitem.addAll(item);
				questionad = new QuestionAdapter(getActivity(), allitem,
						mImageFetcher);
				lv_question.setAdapter(questionad);
			} else {
				allitem.addAll(item);
				questionad.notifyDataSetChanged();
			}
			if (item.size() < 50) {// 如果从服务器返回给我们的数据少于50条,说明有可能是加载完毕了,把加载更多给关闭
				lv_question.setPullLoadEnable(false);
			} else {
				currentpage++;
				lv_question.setPullLoadEnable(true);
			}
		} else {
			if (currentpage == 0) {
				lv_question.setVisibility(View.GONE);
			}
			lv_question.setPullLoadEnable(false);
		}
	}

	public void getData() {
		showPro();
		RequestParams params = new RequestParams();
		// currentpage is read when the request is built, so the handler's later change to it
		// affects only the next request.
		params.put("currentPage", "" + currentpage);
		params.put("pageSize", "50");
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Communication.GETQUESTIONLIST, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject object = new JSONObject(content);
					int status = object.optInt("status");
					// Either 1 or 200 counts as success; any other status leaves the list
					// untouched and shows no message.
					if (1 == status || 200 == status) {
						JSONObject ja = object.optJSONObject("data");
						if (ja != null) {
							JSONArray list = ja.optJSONArray("list");
							// A missing list never reaches showListView, so the list keeps its rows
							// and load-more stays as it was; an empty one ends paging there.
							if (list != null) {
								List<Map<String, Object>> item = MyUtil
										.returnJsonList(list);
								showListView(item);
							}
						}
					}
				} catch (Exception e) {
					// Bad JSON is only logged; the finally block still dismisses the progress
					// dialog.
					e.printStackTrace();
				} finally {
					cancelPro();
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// currentpage and the list are left as they were, so a retry asks for the same
				// page.
				cancelPro();
				Toast.makeText(getActivity(), "数据加载失败!", Toast.LENGTH_SHORT)
						.show();
				super.onFailure(error, content);
			}
		});
	}

	@Override
	public void onRefresh() {
		// The page index and the list are reset before the request, so the response takes the
		// currentpage == 0 branch and rebuilds the adapter. The adapter over allitem is told at once.
		currentpage = 0;
		allitem.clear();
		if (questionad != null) {
			questionad.notifyDataSetChanged();
		}
		lv_question.setPullLoadEnable(false);
		getData();
		lv_question.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// The request asks for the current, already advanced page; proload tells the response to
		// close the load-more footer.
		getData();
		proload = true;
	}

	PLA_AdapterView.OnItemClickListener itemClickListener = new PLA_AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 of this list view is not a data row, so the index into the shown list is
			// one less than the tapped position. Tapping position 3 opens its item 2; the same
			// index is sent back as questionPosition.
			int newPosition = position - 1;
			Map<String, Object> map = (Map<String, Object>) questionad.getItem(newPosition);
			Intent in = new Intent(getActivity(), QuestiondetailActi.class);
			// Most fields go through toString, so they must be present and non-null in the row
			// map; adopt and rate are concatenated instead, which turns a missing value into the
			// text null.
			in.putExtra("qReward", map.get("qReward").toString());
			in.putExtra("adopt", map.get("adopt") + "");
			in.putExtra("userId", map.get("userId").toString());
			in.putExtra("questionId", map.get("questionId").toString());
			in.putExtra("qTitle", map.get("qTitle").toString());
			in.putExtra("solveStatus", map.get("solveStatus").toString());
			in.putExtra("label", map.get("label").toString());
			in.putExtra("answerCount", map.get("answerCount").toString());
			in.putExtra("qContent", map.get("qContent").toString());
			in.putExtra("ImgURL", map.get("ImgURL").toString());
			in.putExtra("giveStatus", map.get("giveStatus").toString());
			in.putExtra("questionPosition", newPosition);
			in.putExtra("rate", map.get("rate") + "");
			startActivityForResult(in, RESULT_POSITION);
		}

	};
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The ask-question strip is the only view given this listener; its screen is started
		// without a request code.
		case R.id.lin_question:
			startActivity(new Intent(getActivity(), AskquestionActi.class));
			break;
		}
	}
    
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		System.out.printf("checkId -->" + checkedId + "\n");
		switch (checkedId) {
		case R.id.tab_brand:
			mViewPager.setCurrentItem(0);
			break;
		}
	}
	
	/**
	 * The context is cast to Activity, so it must be one; the work is posted to that activity's UI
	 * thread.
	 */
	public void hideIputKeyboard(final Context context) {
		final Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InputMethodManager mInputKeyBoard = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The window token comes from the focused view, so nothing happens when no view
				// has focus. Otherwise the keyboard is hidden and the input mode is set to keep it
				// hidden.
				if (activity.getCurrentFocus() != null && mInputKeyBoard != null) {
					mInputKeyBoard.hideSoftInputFromWindow(activity
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					activity.getWindow()
							.setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				}
			}
		});

	}
}
