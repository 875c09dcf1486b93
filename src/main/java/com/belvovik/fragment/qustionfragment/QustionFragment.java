/*
 * Shows the question list in pages of 50 from GETQUESTIONLIST, with pull-to-refresh and load-more
 * on a OneListView. The search box swaps in results from SEARCH_QUESTION, and clearing the box
 * brings the browsing list back. currentpage and allitem track the browsing pages, while
 * currentSearchPage tracks the search pages and decides where onLoadMore goes. Tapping a row opens
 * QuestiondetailActi with that row's fields and its position. A receiver registered on the
 * fragment's action then either patches that row ("resetItem") or reloads from the first page
 * ("refresh").
 */
package com.belvovik.fragment.qustionfragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.until.Communication;
import com.belvovik.until.MyUtil;
import com.belvovik.until.imagefethcher.ImageFetcher;

import jason.lib.internal.PLA_AdapterView;
import jason.view.OneListView;
import jason.view.OneListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QustionFragment extends Fragment implements IXListViewListener, OnClickListener{

	private MyApplication app;
	private OneListView lv_question;
	/**
	 * All browsing pages loaded so far. The browsing adapter is built over this same list, so
	 * addAll followed by notifyDataSetChanged is enough to show a new page, and reShowListView can
	 * reattach it after a search.
	 */
	private List<Map<String, Object>> allitem = new ArrayList<Map<String,Object>>();
	private ProgressDialog pro;
	/**
	 * Zero-based index of the next page to request. Each index moves forward only after a full
	 * page of 50 arrives; currentpage counts browsing pages and currentSearchPage counts search
	 * pages.
	 */
	private int currentpage,currentSearchPage;
	private View view;
	/**
	 * Becomes true on the first load-more and is never cleared here. From then on, showListView
	 * stops the load-more footer on every browsing response.
	 */
	private boolean proload;
	private QuestionAdapter questionad;
	private ImageFetcher mImageFetcher;
	/**
	 * Request code used when the detail screen is started.
	 */
	private static final int RESULT_POSITION=1000;
	private QuestionBroadcast questionBroadcast;
	private EditText et_ques;
	private InputMethodManager inputmanager;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_qustion, null);
		app = (MyApplication) getActivity().getApplication();
		pro = new ProgressDialog(getActivity());
		questionBroadcast = new QuestionBroadcast();
		// Action the detail screen broadcasts on; the "type" extra chooses between resetItem and
		// refresh.
		IntentFilter filter = new IntentFilter("com.belvovik.fragment.Qustionfragment.BROADCAST_QUESTiON");
		getActivity().registerReceiver(questionBroadcast, filter);
		initView();
		// getData has to run after initView, because its callbacks write into lv_question.
		getData();
		return view;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The receiver registered in onCreateView goes with the view, so a new view registers one again.
		getActivity().unregisterReceiver(questionBroadcast);
	}
	private void initView() {
		lv_question = (OneListView) view.findViewById(R.id.lv_question);
		// Load-more stays off until a full page has arrived, and showListView turns it on.
		lv_question.setPullLoadEnable(false);
		lv_question.setPullRefreshEnable(true);
		lv_question.setXListViewListener(this);
		lv_question.setOnItemClickListener(itemClickListener);
		// One fetcher is shared by every adapter this fragment creates, whether for browsing or
		// for search.
		mImageFetcher = new ImageFetcher(getActivity(), 800);
		mImageFetcher.setLoadingImage(R.mipmap.user_default);
		//搜索
		et_ques = (EditText)view.findViewById(R.id.et_ques);
		view.findViewById(R.id.iv_searchqus).setOnClickListener(this);
		et_ques.addTextChangedListener(new TextWatcher(){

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
				// An empty box returns to browsing. With currentSearchPage back at 0, load-more
				// goes to getData, and reShowListView reattaches allitem.
				if(TextUtils.isEmpty(content)){
					currentSearchPage = 0;
					reShowListView();
				}
			}
			
		});
		et_ques.setOnEditorActionListener(new OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action starts a search; other actions are left to the
				// default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					hideInputManager();
					currentSearchPage = 0;
					search();
					return true;
				}
				return false;
			}
			
		});
	}
	/**
	 * Requests page currentpage. Status 1 or 200 counts as success. An empty list ends paging; a
	 * parse error changes nothing on screen, and the finally block always dismisses the dialog.
	 */
	public void getData() {
		showPro("加载中...");
		RequestParams params = new RequestParams();
		// currentpage is 0 after a refresh, which makes showListView build a new adapter instead
		// of appending.
		params.put("currentPage", ""+currentpage);
		params.put("pageSize", "50");
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Communication.GETQUESTIONLIST, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject object = new JSONObject(content);
					int status = object.optInt("status");
					if(1==status || 200==status){
						JSONObject data = object.optJSONObject("data");
						if(data != null){
							JSONArray list = data.optJSONArray("list");
							if(list != null){
								List<Map<String, Object>> item  = MyUtil.returnJsonList(list);
								showListView(item);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					cancelPro();
				}
				super.onSuccess(content);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				cancelPro();
				Toast.makeText(getActivity(), "数据加载失败!", Toast.LENGTH_SHORT).show();
				super.onFailure(error, content);
			}
		});
	}
	/**
	 * An empty result shows a toast and leaves the current list as it is. Pull-to-refresh is
	 * turned off while results are shown. Page 0 gets a fresh adapter over these results, and
	 * later pages are appended through addListData. For example, 50 results move currentSearchPage
	 * to 1 and enable load-more; a next page of 12 is appended and load-more is disabled again.
	 */
	private void showSearchListView(List<Map<String, Object>> searchListData){
		if(searchListData == null || searchListData.isEmpty()){
			Toast.makeText(getActivity(), "没有查询到相关内容", Toast.LENGTH_SHORT).show();
			return;
		}
		lv_question.setPullRefreshEnable(false);
		if(currentSearchPage == 0){
			questionad = new QuestionAdapter(getActivity(), searchListData,mImageFetcher);
			lv_question.setAdapter(questionad);
		}else{
			questionad.addListData(searchListData);
		}
		if(searchListData == null || searchListData.isEmpty()){
			lv_question.setPullLoadEnable(false);
		}else if(searchListData.size() < 50){
			lv_question.setPullLoadEnable(false);
		}else{
			currentSearchPage ++;
			lv_question.setPullLoadEnable(true);
		}
	}
	/**
	 * Requests search page currentSearchPage. A search the user starts resets it to 0 first, so a
	 * new keyword starts from its first page; load-more asks for the next one.
	 */
	private void search() {
		// An empty keyword shows a toast and sends no request.
		String searchContent = et_ques.getText().toString();
		if (TextUtils.isEmpty(searchContent)) {
			Toast.makeText(getActivity(), "请输入搜索内容", Toast.LENGTH_SHORT).show();
			return;
		}
		showPro("数据搜索中，请稍候...");
		RequestParams param = new RequestParams();
		param.put("keywords", searchContent);
		param.put("currentPage", String.valueOf(currentSearchPage));
		param.put("pageSize", String.valueOf(50));
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Communication.SEARCH_QUESTION, param, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				boolean isSuccess = false;
				try {
					JSONObject object = new JSONObject(content);
					int status = object.optInt("status");
					// Unlike getData, only status 1 counts here; any other status falls through to
					// the "no results" toast in finally.
					if(status == 1){
						JSONObject data = object.optJSONObject("data");
						if(data != null){
							JSONArray array = data.optJSONArray("list");
							if(array != null && array.length() > 0){
								List<Map<String, Object>> listData = MyUtil.returnJsonList(array);
								if(listData != null && !listData.isEmpty()){
									isSuccess = true;
									showSearchListView(listData);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					cancelPro();
					if(!isSuccess){
						// A later search page that brings nothing ends search paging.
						if(currentSearchPage > 0){
							lv_question.setPullLoadEnable(false);
						}
						Toast.makeText(getActivity(), "没有查询到相关内容", Toast.LENGTH_SHORT).show();
					}
				}
				super.onSuccess(content);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				cancelPro();
				Toast.makeText(getActivity(), "数据加载失败!", Toast.LENGTH_SHORT).show();
				super.onFailure(error, content);
			}
		});
	}
	/**
	 * At page 0 the items go into allitem under a new adapter; later pages are appended and only
	 * notified. A page under 50 items ends paging. For example, a first page of 50 sets
	 * currentpage to 1 and enables load-more, and a next page of 20 brings allitem to 70 and
	 * disables it. An empty first page hides the list entirely.
	 */
	private void showListView(List<Map<String, Object>> item) {
		if (proload) {
			lv_question.stopLoadMore();
		}
		if (item != null && item.size() > 0) {
			if (currentpage == 0) {
				lv_question.setVisibility(View.VISIBLE);
				allitem.addAll(item);
				questionad = new QuestionAdapter(getActivity(), allitem, mImageFetcher);
				lv_question.setAdapter(questionad);
			} else {
				allitem.addAll(item);
				questionad.notifyDataSetChanged();
			}
			if (item.size() < 50) {
				lv_question.setPullLoadEnable(false);
			} else {
				currentpage += 1;
				lv_question.setPullLoadEnable(true);
			}
		} else {
			if (currentpage == 0) {// currentpage==0为第一次联网，数据为空的时候
				lv_question.setVisibility(View.GONE);
			}
			lv_question.setPullLoadEnable(false);
		}
	}
	/**
	 * Builds a new adapter over the retained allitem and turns pull-to-refresh back on.
	 * currentpage is left as it is, so browsing can continue from the page it had reached.
	 */
	private void reShowListView(){
		lv_question.setPullRefreshEnable(true);
		questionad = new QuestionAdapter(getActivity(), allitem, mImageFetcher);
		lv_question.setAdapter(questionad);
	}
	@Override
	public void onRefresh() {
		// Both the page index and allitem are reset before the request, so the response rebuilds
		// the list from page 0. The notify call empties the rows that are on screen right away.
		currentpage = 0;
		allitem.clear();
		if (questionad != null) {
			questionad.notifyDataSetChanged();
		}
		lv_question.setPullLoadEnable(false);
		getData();
		// getData is asynchronous, so the refresh header is stopped as soon as the request is
		// sent, not when the response arrives.
		lv_question.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// Load-more is on for search results only after a full search page, which moved
		// currentSearchPage past 0; emptying the box sets it back to 0 with the browsing list.
		if (currentSearchPage > 0) {
			search();
		} else {
			getData();
		}
		proload = true;
	}
	
	PLA_AdapterView.OnItemClickListener itemClickListener = new PLA_AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view,
				int position, long id) {
			// List positions are one ahead of the shown list's indexes (browse or search results).
			// newPosition is sent as questionPosition so the resetItem broadcast can address the same entry.
			int newPosition = position - 1;
			Map<String, Object> map = (Map<String, Object>) questionad.getItem(newPosition);
			Intent in = new Intent(getActivity(), QuestiondetailActi.class);
			// Every key read with toString must be present in the row's map. A missing one throws
			// here, before the detail screen starts.
			in.putExtra("qReward", map.get("qReward").toString());
			in.putExtra("adopt", String.valueOf(map.get("adopt")));
			in.putExtra("userId",map.get("userId").toString());
			in.putExtra("questionId", map.get("questionId").toString());
			in.putExtra("qTitle", map.get("qTitle").toString());  
			in.putExtra("solveStatus", map.get("solveStatus").toString());  
			in.putExtra("label", map.get("label").toString());
			in.putExtra("answerCount", map.get("answerCount").toString());
			in.putExtra("qContent", map.get("qContent").toString());
			in.putExtra("ImgURL", map.get("ImgURL").toString());
			in.putExtra("giveStatus", map.get("giveStatus").toString());
			in.putExtra("questionPosition", newPosition);
			in.putExtra("rate", String.valueOf(map.get("rate")));
			in.putExtra("alipayNo", String.valueOf(map.get("alipayNo")));
			startActivityForResult(in, RESULT_POSITION);
		}
		
	};
	
	public class QuestionBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent==null){ return;}
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				String type = bundle.getString("type");
				if("resetItem".equals(type)){
					int position = bundle.getInt("questionPosition");
					String adoptStatus = bundle.getString("adoptStatus");
					String answerCount = bundle.getString("answerCount");
					String solveStatus = bundle.getString("solveStatus");
					// The position is in the list that is shown (search results or allitem). Out-of-range
					// positions are ignored, since it may have been refreshed while the detail screen was open.
					if(position >= 0 && position < questionad.getCount()){
						Map<String, Object> map = (Map<String, Object>) questionad.getItem(position);
						// Old and new values are compared as strings, and only the fields that
						// differ are written into the shared map. For example, answerCount "3"
						// becoming "4" updates the map and triggers one notify.
						String oldAnswerCount = map.get("answerCount").toString();
						String oldSolveStatus = map.get("solveStatus").toString();
						String oldAdoptStatus = String.valueOf(map.get("adopt"));
						boolean hasChanged = false;
						if(oldAnswerCount!=null && answerCount!=null && !oldAnswerCount.equals(answerCount)){
							hasChanged = true;
							map.put("answerCount", answerCount);
						}
						if(oldSolveStatus!=null && solveStatus!=null && !oldSolveStatus.equals(solveStatus)){
							hasChanged = true;
							map.put("solveStatus", solveStatus);
						}
						if(oldAdoptStatus!=null && adoptStatus!=null && !oldAdoptStatus.equals(adoptStatus)){
							hasChanged = true;
							map.put("adopt", adoptStatus);
						}
						if(hasChanged){
							questionad.notifyDataSetChanged();
						}
					}
				}else if("refresh".equals(type)){
					// Behaves like a pull-to-refresh: it clears the list and reloads page 0.
					onRefresh();
				}
			}
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_searchqus:
			currentSearchPage = 0;
			search();
			break;
		}
	}

	/**
	 * cancelPro sets pro to null, so the dialog is created again when needed. A dialog that is
	 * already showing is cancelled first, so the new message replaces it.
	 */
	private void showPro(String message){
		if(pro == null){
			pro = new ProgressDialog(getActivity());
		}
		if(pro.isShowing()){
			pro.cancel();
		}
		pro.setMessage(message);
		pro.show();
	}
	private void cancelPro(){
		try{
			if(pro != null){
				pro.cancel();
			}
		}finally{
			// pro is set to null even if cancel throws, so the next showPro always starts with a
			// new dialog.
			pro = null;
		}
	}
	/**
	 * Gets the input manager, hides the keyboard attached to et_ques's window, then drops the
	 * reference, so the manager is fetched again on each call.
	 */
	private void hideInputManager() {
		if(inputmanager == null){
			inputmanager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		if (inputmanager.isActive()) {
			inputmanager.hideSoftInputFromWindow(et_ques.getWindowToken(), 0);
		}
		inputmanager = null;
	}
}
