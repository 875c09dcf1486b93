/*
 * Shows the series list of one module, fetched from a server in pages of 50, with pull-to-refresh,
 * load-more and a keyword search inside the same module. onCreate reads the module id and name
 * from the starting Intent, builds the views, then calls getData. The reply is parsed into row
 * maps and passed to showItem, which grows allitem and turns load-more on or off. The search
 * button posts the keyword through getSearchData, and showSearchList swaps the hits in as the
 * list's adapter. Both requests share one progress dialog through showPro and cancelPro, and a
 * tapped row opens SeriesmainActivity with the chosen series stored on the application object.
 */
package com.belvovik.fragment.homefragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.SeriesmainActivity;
import com.belvovik.adapter.ByModuleldAdapter;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.until.Communication;
import com.belvovik.until.MyUtil;
import com.belvovik.until.imagefethcher.ImageFetcher;

import jason.lib.internal.PLA_AdapterView;
import jason.view.OneListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ByModuleldListActivity extends Activity implements View.OnClickListener,OneListView.IXListViewListener {

	/**
	 * Title text; it becomes null if the Intent carries no "moduleName" extra.
	 */
	private String moduleName="";
	private static final String TAG="ByModuleldListActivity";
	private OneListView lv_module;
	private int moduleId=0;
	/**
	 * Zero-based page that getData asks for; showItem advances it only after a full page of 50
	 * rows arrives.
	 */
	private int currentPage=0;
	private int currentSearchpage;
	/**
	 * Every module row loaded so far, across pages; the module adapter is built over this same
	 * list, so rows appended to it show once notifyDataSetChanged is called.
	 */
	private List<Map<String, Object>> allitem=new ArrayList<Map<String,Object>>();
	private boolean proload;
	private InputMethodManager imm;
	private EditText et_ques;
	private ProgressDialog pro;
	private ByModuleldAdapter adapter;
	private MyApplication app;
	private ImageFetcher mImageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_questions);
		// The module id comes from the "moduleld" extra and falls back to 0 when the extra is
		// absent.
		moduleId=getIntent().getIntExtra("moduleld", 0);
		moduleName=getIntent().getStringExtra("moduleName");
		pro=new ProgressDialog(this);
		app=(MyApplication) getApplication();
		initView();
		getData();
	}

	private void initView() {
		// The left label is hidden and a back arrow is shown in its place; onClick finishes the
		// activity when it is tapped.
		findViewById(R.id.tv_top_left).setVisibility(View.GONE);
		ImageView back=(ImageView) findViewById(R.id.iv_top_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView tv_top_title=(TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(moduleName);
		
		et_ques=(EditText) findViewById(R.id.et_ques);
		et_ques.setHint("请输入产品型号或系列");
		findViewById(R.id.iv_searchqus).setOnClickListener(this);
		et_ques.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		
		// Load-more starts off; showItem turns it on once a page comes back full.
		lv_module=(OneListView) findViewById(R.id.lv_question);
		lv_module.setPullRefreshEnable(true);
		lv_module.setPullLoadEnable(false);
		lv_module.setXListViewListener(this);
		
		lv_module.setOnItemClickListener(itemClickListener);
		
		// One fetcher is handed to every adapter built here, so list images load through it and
		// show the user_default placeholder while loading.
		mImageFetcher = new ImageFetcher(this, 800);
		mImageFetcher.setLoadingImage(R.mipmap.user_default);
	}
	
	PLA_AdapterView.OnItemClickListener itemClickListener=new PLA_AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
			System.out.print("position"+position);
			// Position 0 is not a data row, so list position N maps to row index N-1.
			int newpostion=position-1;
			// The row is read from the adapter shown: the module's list, or the search hits.
			Map<String, Object> row=(Map<String, Object>) adapter.getItem(newpostion);
			// The chosen series reaches the next screen through app.typeno rather than the Intent,
			// with the image and show URLs left empty; each row must carry seriesName, seriesId
			// and kindName keys.
			Intent i=new Intent(ByModuleldListActivity.this,SeriesmainActivity.class);
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("seriesName", row.get("seriesName").toString());
			map.put("seriesId",row.get("seriesId").toString());
			map.put("imgUrl", "");
			map.put("seriesShowUrl", "");
			app.typeno=map;
			i.putExtra("brandName", row.get("kindName").toString());
			startActivity(i);
		}
		
	};
	
	
	
	/**
	 * 搜索数据
	 */
	private void getSearchData() {
		String key=et_ques.getText().toString();
		if(TextUtils.isEmpty(key)){
			Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
		}else{
			hideInputManager();
			showPro("正在搜索数据...");
			RequestParams params=new RequestParams();
			params.put("moduleId", moduleId+"");
			params.put("keywords", key);
			params.put("currentPage", currentSearchpage+"");
			params.put("pageSize", "50");
			AsyncHttpClient client=new AsyncHttpClient();
			client.post(Communication.GETSEARCHLISTBYKEYWORDS, params, new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(String content) {
					System.out.print("content"+content+"\n");
					boolean isSuccess=false;
					JSONObject object;
					try {
						object = new JSONObject(content);
						int state=object.optInt("RtnCode");
						// A search reply counts as a success only with RtnCode 1 or 200 and a
						// non-empty seriesList. Anything else, including a parse error, falls
						// through to the "no data" toast in the finally block, which also closes
						// the dialog.
						if(state==1||state==200){
							JSONArray list=object.optJSONArray("seriesList");
							if(list!=null&&list.length()>0){
								isSuccess=true;
								List<Map<String, Object>> item=MyUtil.returnJsonList(list);
								showSearchList(item);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}finally{
						cancelPro();
						if(!isSuccess){
							Toast.makeText(ByModuleldListActivity.this, "无相关数据", Toast.LENGTH_SHORT).show();
						}
					}
					super.onSuccess(content);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					cancelPro();
					Toast.makeText(ByModuleldListActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
					super.onFailure(error, content);
				}
				
			});
		}
		
	}

	private void showSearchList(List<Map<String, Object>> item) {
		if(item!=null&&item.size()>0){
			// When currentSearchpage is 0, the hits replace the shown adapter; allitem keeps the
			// module rows and is left untouched.
			if(currentSearchpage==0){
				adapter=new ByModuleldAdapter(this, item,mImageFetcher);
				lv_module.setAdapter(adapter);
			}
		}else{
			Toast.makeText(this, "无相关数据", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取系列列表
	 */
	private void getData() {
		showPro("加载中...");
		RequestParams params=new RequestParams();
		params.put("moduleId", moduleId+"");
		params.put("currentPage", currentPage+"");
		params.put("pageSize", "50");
		AsyncHttpClient client=new AsyncHttpClient();
		client.get(Communication.GETSERIESLIST, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				System.out.println("content"+content);
				JSONObject object;
					try {
						object = new JSONObject(content);
						int state=object.optInt("RtnCode");
						// Only RtnCode 1 is accepted here; any other code just closes the dialog
						// and shows no message.
						if(state==1){
							JSONArray array=object.optJSONArray("seriesList");
							if(array!=null&&array.length()>=0){
								List<Map<String, Object>> item=MyUtil.returnJsonList(array);
								showItem(item);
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
				System.out.println("error -->" + content);
				Toast.makeText(ByModuleldListActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				cancelPro();
				super.onFailure(error, content);
			}
			
		});
		
	}

	private void showItem(List<Map<String, Object>> item) {
		if (item!=null&&item.size()>=0) {
			
			// The first page builds a new adapter over allitem; later pages append to allitem and
			// only notify the existing adapter.
			if(currentPage==0){
				lv_module.setVisibility(View.VISIBLE);
				allitem.addAll(item);
				adapter=new ByModuleldAdapter(this, allitem,mImageFetcher);
				lv_module.setAdapter(adapter);
			}else{
				allitem.addAll(item);
				adapter.notifyDataSetChanged();
			}
			
			// A short page marks the end of the list. For example, a first page of 50 rows sets
			// currentPage to 1 and enables load-more; a next page of 20 rows leaves allitem at 70,
			// currentPage at 1 and load-more off.
			if(item.size()<50){
				lv_module.setPullLoadEnable(false);
			}else{
				lv_module.setPullLoadEnable(true);
				currentPage++;
			}
		}else{
			if(currentPage==0){
				allitem.clear();
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_back:
			finish();
			break;
		case R.id.iv_searchqus:
			getSearchData();
			break;
		}
		
	}
	
	private void showPro(String str){
		// cancelPro drops the dialog, so a new one is made for each request.
		if(pro==null){
			pro=new ProgressDialog(this);
		}
		// A dialog still showing from an earlier request is cancelled first, so only one is on
		// screen at a time.
		if(pro.isShowing()){
			pro.cancel();
		}
		pro.setMessage(str);
		pro.show();
	}
	
	private void cancelPro(){
		try {
			if(pro!=null){
				pro.cancel();
			}
		} finally{
			// The field is cleared even if cancel throws, so showPro always starts from a fresh
			// dialog.
			pro=null;
		}
	}
	
	/**
	 * 隐藏键盘
	 */
	private void hideInputManager() {
		if (imm == null) {
			imm = (InputMethodManager) this.getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		}
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(et_ques.getApplicationWindowToken(),0);
		}
		// The manager is looked up again on each call.
		imm = null;
	}

	@Override
	public void onRefresh() {
		// Refresh starts over from page 0 with an empty allitem, and load-more stays off until a
		// full first page arrives.
		currentPage=0;
		allitem.clear();
		lv_module.setPullLoadEnable(false);
		getData();
		// getData only starts the request, so the pull indicator is stopped at once while the
		// progress dialog covers the wait.
		lv_module.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// getData asks for currentPage, which showItem has already moved past the last full page.
		getData();
		proload=true;
	}
}
