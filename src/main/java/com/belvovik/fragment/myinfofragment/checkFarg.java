/*
 * Shows a user's income records, grouped by month, in a pull-to-refresh list that is fetched from
 * the server one page at a time. onCreateView sets up the list and its listeners, asks for page 0,
 * then binds a CheckAdapter to UILList, the list each reply appends to. Pulling down resets
 * nextPage to 0 and clears the list; pulling up moves nextPage on by one and loads that page. A
 * month can span two pages, so a month equal to the last entry held is merged into that entry
 * instead of being listed twice.
 */
package com.belvovik.fragment.myinfofragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.adapter.CheckAdapter;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.model.MonthItem;
import com.belvovik.model.UserIncomeList;
import com.belvovik.until.Communication;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type filter comes in through a constructor argument rather than fragment arguments, which
 * lint's ValidFragment check reports; the annotation suppresses that check.
 */
@SuppressLint("ValidFragment")
public class checkFarg extends Fragment {

	private View view;
	private CheckAdapter adapter;
	
	private List<UserIncomeList> UILList = null;
	private PullToRefreshListView law_lv;
	/**
	 * Zero-based index of the page most recently requested; getData sends it as currentPage.
	 */
	private int nextPage = 0;
	private String pageSize = "20";
	/**
	 * Month entry being built while a reply is parsed; it is replaced for each month in the reply.
	 */
	UserIncomeList itom = null;
	private MyApplication app;
	private String type=null;

	public checkFarg(String type){
		this.type=type;
	}
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.frag_all_checklist, null);
		app = (MyApplication) getActivity().getApplication();
		initView();
		setEventListener();
		getData(nextPage+"", pageSize, false);
		adapter = new CheckAdapter(getActivity(), UILList);
		law_lv.setAdapter(adapter);

		return view;
	}

	private void initView() {
		UILList = new ArrayList<UserIncomeList>();
		law_lv = (PullToRefreshListView) view.findViewById(R.id.law_lv);
		// BOTH turns on the pull-down refresh and the pull-up load-more gestures that
		// setEventListener handles.
		law_lv.setMode(PullToRefreshBase.Mode.BOTH);

		getResources().getDrawable(R.mipmap.ic_launcher);

		// The (false, true) proxy changes only the pull-up footer labels; the (true, false) proxy
		// below changes only the pull-down header.
		law_lv.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
		law_lv.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
		law_lv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");

		law_lv.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		law_lv.getLoadingLayoutProxy(true, false).setRefreshingLabel("更新中...");
		law_lv.getLoadingLayoutProxy(true, false).setReleaseLabel("松开更新");
	}

	/**
	 * flag true marks a load-more request. Only then does an empty page show "没有数据了". Responses
	 * with an RtnCode other than 1 or 200 are ignored. Every reply, and a failure, ends the refresh.
	 */
	public void getData(String currentPage, String pageSize,
			final Boolean flag) {

		RequestParams params = new RequestParams();
		params.put("userId", app.userbean.getUserId());
		params.put("currentPage", currentPage);
		params.put("pageSize", pageSize);
		// A type of "-1" means no filter, so the type parameter is left out of the request.
		if(!"-1".equals(type)){
			params.put("type", type);
		}
		AsyncHttpClient client = new AsyncHttpClient();

		client.get(Communication.USERINCOME, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {

						try {
							JSONObject json = new JSONObject(content);
							int statusCode = json.optInt("RtnCode");

							if (statusCode == 1 || statusCode == 200) {
								JSONArray arr = json
										.getJSONArray("userIncomeList");

								if (arr.length() > 0) {
									for (int j = 0; j < arr.length(); j++) {
										JSONObject objArr = (JSONObject) arr
												.opt(j);
										// 日期
										itom = new UserIncomeList(
												objArr.optString("monthDate"));
										// 与上一页最后一个月份相同时合并
										if(UILList.size()>0){
											// Example: the held list ends with month M holding 3
											// items, and this page starts with M holding 2. The
											// new entry takes those 3 items first, the old entry
											// is removed, then the 2 parsed items are added, which
											// leaves one M entry with 5 items in date order.
											if(itom.getMonthDate().equals(UILList.get(UILList.size() - 1).getMonthDate())){
												List<MonthItem> listItem = UILList.get(UILList.size() - 1).getmMonthList();
												for(int i = 0;i<listItem.size();i++){
													MonthItem monItem = listItem.get(i);
													itom.addItem(monItem);
												}
												UILList.remove(UILList.size() - 1);//移除重复项
											}
										}
										
										// If "monthList" is missing, getJSONArray throws and
										// parsing stops in the catch block. Months already added
										// stay in the list.
										JSONArray marr = objArr
												.getJSONArray("monthList");
										for (int u = 0; u < marr.length(); u++) {

											JSONObject mobjArr = (JSONObject) marr
													.opt(u);

											MonthItem items = new MonthItem(
													mobjArr.optString("addTime"),
													mobjArr.optString("weekday"),
													mobjArr.optString("balance"),
													mobjArr.optString("amount"));

											itom.addItem(items);
										}

										UILList.add(itom);

										// The list is refreshed after each month rather than once
										// per reply. The finally block ends the refresh again in
										// every case.
										adapter.notifyDataSetChanged();
										law_lv.onRefreshComplete();
										System.out.println("UILList.size"
												+ UILList.size());

									}
								} else {

									if (flag) {
										Toast.makeText(getActivity(), "没有数据了",
												Toast.LENGTH_SHORT).show();
										adapter.notifyDataSetChanged();
										law_lv.onRefreshComplete();
									}
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							law_lv.onRefreshComplete();
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {

						System.out.println(content);
						// The page was not received, so the next pull up asks for it again.
						if (flag) {
							nextPage = nextPage - 1;
						}
						law_lv.onRefreshComplete();
						// The Toast takes its context from the inflated view rather than from
						// getActivity().
						Toast.makeText(view.getContext(), "数据加载失败!", Toast.LENGTH_SHORT).show();
					}
				});

	}
	
	/**
	 * 设置监听事件
	 */
	private void setEventListener() {

		law_lv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The last-updated label shows the current date and time in abbreviated
						// form.
						String label = DateUtils.formatDateTime(
								getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A pull-down always restarts from page 0. The list is cleared and the
						// adapter notified before the request, so old rows disappear at once.
						nextPage = 0;
						UILList.clear();
						adapter.notifyDataSetChanged();
						getData(nextPage+"", pageSize, false);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// The page number moves forward before the request; onFailure moves it
						// back if a load-more fails.
						nextPage = nextPage + 1;
						getData(nextPage + "", pageSize, true);

					}
				});

	}

}
