/*
 * Lists the users the current user follows, fetched from MYFOCUSUSERLIST 50 rows at a time and
 * shown through PersonalInfoAdapter. getData sends the request, and the callback parses the
 * focuslist array into maps. showListView appends those maps to allitem, the list the adapter
 * reads. currentpage advances only after a full page, so load-more asks for the next page and
 * refresh returns to page 0. Tapping a row opens ProsenalDetailActivity for that user.
 */
package com.belvovik.fragment.myinfofragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.fragment.qustionfragment.ProsenalDetailActivity;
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

public class PersonalInfoActivity extends Activity implements OneListView.IXListViewListener,View.OnClickListener{
	private final String TAG=PersonalInfoActivity.class.getSimpleName();
	private OneListView lv_mysub;
	private int currentpage;
	private ProgressDialog pro;
	private Context context;
	private List<Map<String,Object>> allitem=new  ArrayList<Map<String,Object>>();
	private PersonalInfoAdapter adapter;
	private MyApplication app;
	private ImageFetcher mImageFetcher;//图片加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		context=this;
		// pro is created here, but cancelPro nulls it after the first request, so showPro builds a
		// new dialog each time.
		pro=new ProgressDialog(context);
		app=(MyApplication) getApplication();
		initView();
		getData();
	}
	private void initView() {
		((TextView)(findViewById(R.id.tv_top_title))).setText("关注");
		findViewById(R.id.iv_top_back).setOnClickListener(this);
		lv_mysub=(OneListView) findViewById(R.id.lv_mysub);
		// Load-more starts off, and showListView turns it on only after a full page of 50 rows.
		lv_mysub.setPullLoadEnable(false);
		lv_mysub.setPullRefreshEnable(true);
		lv_mysub.setXListViewListener(this);
		lv_mysub.setOnItemClickListener(itemClickListener);
		mImageFetcher=new ImageFetcher(context, 800);
		mImageFetcher.setLoadingImage(R.mipmap.user_default);
	}

	PLA_AdapterView.OnItemClickListener itemClickListener=new PLA_AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
			// Shifts the list position down by one to index allitem, so position 1 reads
			// allitem.get(0). The row's focusId must be present, or toString throws.
			int newpostion=position-1;
			Intent intent=new Intent(PersonalInfoActivity.this,ProsenalDetailActivity.class);
			intent.putExtra("postuserId", allitem.get(newpostion).get("focusId").toString());
			startActivity(intent);
		}
	};
	private void getData(){
		showPro("加载中...");
		RequestParams params=new RequestParams();
		params.put("userId", app.userbean.getUserId());
		params.put("currentPage",""+currentpage);
		params.put("pageSize", "50");
		AsyncHttpClient client=new AsyncHttpClient();
		client.get(Communication.MYFOCUSUSERLIST, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				System.out.print("content  "+content+"\n");
				try{
					JSONObject object=new JSONObject(content);
					// RtnCode 1 or 200 means success; any other code, or a missing or empty
					// focuslist, leaves the list unchanged.
					int	state=object.optInt("RtnCode");
					if(state==1||state==200){
						if(content!=null){
							JSONArray list=object.optJSONArray("focuslist");
							if(list!=null&&list.length()>0){
								List<Map<String, Object>> item=MyUtil.returnJsonList(list);
								showListView(item);
							}
						}
					}
				}catch(Exception e){
					
				}finally{
					// Parse errors are dropped without a message, and finally still closes the
					// dialog.
					cancelPro();
				}
				super.onSuccess(content);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				cancelPro();
				Toast.makeText(PersonalInfoActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				super.onFailure(error, content);
			}
		});
	}
	
	private void showListView(List<Map<String, Object>> item) {
		if(item!=null&&item.size()>0){
			// On page 0 the adapter wraps allitem itself, so later pages need only addAll plus
			// notifyDataSetChanged.
			if(currentpage==0){
				lv_mysub.setVisibility(View.VISIBLE);
				allitem.addAll(item);
				adapter=new PersonalInfoAdapter(allitem, context,mImageFetcher);
				lv_mysub.setAdapter(adapter);
			}else{
				allitem.addAll(item);
				adapter.notifyDataSetChanged();
			}
			// For example, 50 rows on page 0 enable load-more and move currentpage to 1. A next
			// page of 12 rows is appended, load-more turns off and currentpage stays at 1.
			if(item.size()<50){
				lv_mysub.setPullLoadEnable(false);
			}else{
				lv_mysub.setPullLoadEnable(true);
				currentpage++;	
			}
		}else{
			// An empty first page hides the list; an empty later page keeps the existing rows.
			if(currentpage==0){
				lv_mysub.setVisibility(View.GONE);
			}
			lv_mysub.setPullLoadEnable(false);
		}
	}
	@Override
	public void onLoadMore() {
		// Fetches at currentpage, which already points past the last full page.
		getData();	
	}
	@Override
	public void onRefresh() {
		// Clears the shared list and resets paging before refetching, so the first page is not
		// appended to the old rows.
		currentpage = 0;
		allitem.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		lv_mysub.setPullLoadEnable(false);
		getData();
		lv_mysub.stopRefresh();
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.iv_top_back:
				finish();
				break;
		
		}
	}

	private void showPro(String message) {
		if (pro == null) {
			pro = new ProgressDialog(context);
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
			// Nulled even if cancel throws, so the next showPro makes a fresh dialog.
			pro = null;
		}
	}

}
