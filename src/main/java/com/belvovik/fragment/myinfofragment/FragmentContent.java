/*
 * Shows a paged list of question entries whose source is chosen by the "title" argument, loading
 * 50 rows per request. getData builds the request, and its callback parses the array named by
 * jsonkey into maps. showListView then appends those maps to allitem, which QuestionAdapter reads
 * directly. currentpage, allitem and the adapter are shared by refresh, load-more and the
 * callbacks. Tapping a row opens QuestiondetailActi with that row's fields as extras.
 */
package com.belvovik.fragment.myinfofragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belvovik.MyApplication;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentContent extends Fragment implements OneListView.IXListViewListener {
	private int currentpage;
	private int pagesize = 10;
	private QuestionAdapter questionad;
	private OneListView mOneListView;
	private ImageFetcher mImageFetcher;
	private MyApplication app;
	private List<Map<String, Object>> allitem = new ArrayList<Map<String, Object>>();
	/**
	 * Callers must put a "title" string in the bundle, because getData reads it on every request.
	 */
	public static Fragment getInstance(Bundle bundle) {
		FragmentContent fragment = new FragmentContent();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragmnet_layout, container, false);
	}

	private ProgressDialog pro;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		app=(MyApplication) getActivity().getApplication();
		pro = new ProgressDialog(getActivity());
		initView(view);
		getData();
	}

	private void initView(View view) {
		mOneListView = (OneListView) view.findViewById(R.id.lv_myqu);
		mOneListView.setPullLoadEnable(false);
		mOneListView.setXListViewListener(this);
		mOneListView.setOnItemClickListener(itemClickListener);
		mImageFetcher=new ImageFetcher(getActivity(), 800);
		mImageFetcher.setLoadingImage(R.mipmap.user_default);
	}
	private final static int RESULT_POSITION = 1000;
	PLA_AdapterView.OnItemClickListener itemClickListener = new PLA_AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
			// The list position is one ahead of the allitem index, so position 1 maps to
			// allitem.get(0). Every key read with toString must be in the map, or this throws.
			// adopt goes through String.valueOf instead, so a missing value becomes the text
			// "null".
			int newpostion=position-1;
			Map<String,Object> map=allitem.get(newpostion);
			Intent in = new Intent(getActivity(),QuestiondetailActi.class);
			in.putExtra("userId", map.get("userId").toString());
			in.putExtra("questionId", map.get("questionId").toString());
			in.putExtra("qTitle", map.get("qTitle").toString());
			in.putExtra("solveStatus", map.get("solveStatus").toString());
			in.putExtra("qContent", map.get("qContent").toString());
			in.putExtra("ImgURL", map.get("ImgURL").toString());
			in.putExtra("answerCount", map.get("answerCount").toString());
			in.putExtra("adopt", String.valueOf(map.get("adopt")));
			in.putExtra("label", map.get("label").toString());
			in.putExtra("giveStatus", map.get("giveStatus").toString());
			in.putExtra("qReward", map.get("qReward").toString());
			in.putExtra("questionPosition", newpostion);
			startActivityForResult(in, RESULT_POSITION);
		}
	};
  /**
   * Set in getData and read later in onSuccess, so the array key follows the title that issued the
   * request.
   */
  private String jsonkey;
	public void getData() {
		showPro("加载中...");
		System.out.print("zzzzzzzzzz"+getArguments().getString("title")+"\n");
		RequestParams params=new RequestParams();
		String url=new String();
		params.put("userId",app.userbean.getUserId());
		params.put("currentPage",currentpage+"");
		params.put("pageSize","50");
		// The title picks the endpoint and the array key: 我问 and 我答 share MYQUESTIONLIST with type
		// 1 and 0, 关注 uses listfocus, and 邀我回答 uses ASKMELIST.
		if(getArguments().getString("title").equals("我问")){
			params.put("type","1");
			url=Communication.MYQUESTIONLIST;
			jsonkey="questionList";
		}else if(getArguments().getString("title").equals("我答")){
			params.put("type","0");
			url=Communication.MYQUESTIONLIST;
			jsonkey="questionList";
		}else if(getArguments().getString("title").equals("关注")){
			url=Communication.listfocus;
			jsonkey="focuslist";
		}else if(getArguments().getString("title").equals("邀我回答")){
			url=Communication.ASKMELIST;
			jsonkey="askList";
		}
		AsyncHttpClient client=new AsyncHttpClient();
		client.get(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				System.out.print("content"+content+"\n");
				try{
					JSONObject object=new JSONObject(content);
					int	status=object.optInt("RtnCode");
					// RtnCode 1 and 200 both count as success; any other code, or a missing or
					// empty array, leaves the list untouched.
					if(1==status||200==status){
						JSONArray list=object.optJSONArray(jsonkey);
						if(list!=null&&list.length()>0){
							List<Map<String, Object>> item=MyUtil.returnJsonList(list);
							showListView(item);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					// The dialog is closed in finally, so a JSON parse error does not leave it
					// showing.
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

	private void showListView(List<Map<String, Object>> item) {
		if(item!=null&&item.size()>0){
			// On page 0 the adapter is created over allitem itself, so later pages only need
			// addAll plus notifyDataSetChanged.
			if(currentpage==0){
				mOneListView.setVisibility(View.VISIBLE);
				allitem.addAll(item);
				questionad=new QuestionAdapter(getActivity(), allitem,mImageFetcher);
				mOneListView.setAdapter(questionad);
			}else{
				allitem.addAll(item);
				questionad.notifyDataSetChanged();
			}
			// A short page means there is no more data. For example, 50 rows on page 0 set
			// currentpage to 1 and enable load-more. A following page of 20 rows is appended,
			// disables load-more and leaves currentpage at 1.
			if(item.size()<50){
				mOneListView.setPullLoadEnable(false);
			}else{
				currentpage++;
				mOneListView.setPullLoadEnable(true);
			}
		}else{
			// Only an empty first page hides the list; an empty later page keeps the earlier rows
			// visible.
			if(currentpage==0){
				mOneListView.setVisibility(View.GONE);
			}
			mOneListView.setPullLoadEnable(false);
		}
	}
	@Override
	public void onRefresh() {
		// Resets paging and empties the shared list before refetching, so the new first page
		// replaces the old rows instead of being appended to them.
		currentpage=0;
		allitem.clear();
		if(questionad!=null){
			questionad.notifyDataSetChanged();
		}
		mOneListView.setPullLoadEnable(false);
		getData();
		mOneListView.stopRefresh();
	}
	@Override
	public void onLoadMore() {
		// Requests the page that currentpage already points at, since showListView advanced it
		// after the last full page.
		mOneListView.setPullRefreshEnable(true);
		getData();
	}
	private void showPro(String message) {
		if (pro == null) {
			pro = new ProgressDialog(getActivity());
		}
		if(pro.isShowing()){
			pro.cancel();
		}
		pro.setMessage(message);
		pro.show();		
	}
	private void cancelPro() {
		try {
			if (pro != null) {
				pro.cancel();
			}
		} finally {
			// pro is nulled even if cancel throws, so the next showPro creates a new dialog.
			pro = null;
		}
	}
}
