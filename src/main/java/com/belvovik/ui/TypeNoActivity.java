/*
 * Lets the user browse one brand's series by type, or search the brand's series by name, and open
 * a chosen series. onCreate takes the brand from the application object, clears app.typeno, marks
 * the first type as selected and requests that type's series. A tap on a type requests its series.
 * A search request replaces the type and series panes with a result list, and clearing the box
 * brings the panes back. Both request paths share one progress dialog through showPro and
 * cancelPro, and accept a response only when its status is 1 or 200. Tapping a row stores that
 * row's map in app.typeno before opening SeriesmainActivity.
 */
package com.belvovik.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.MyApplication;
import com.belvovik.ParamList;
import com.belvovik.R;
import com.belvovik.SeriesmainActivity;
import com.belvovik.adapter.SearchSeriesAdapter;
import com.belvovik.adapter.SeriesAdapter;
import com.belvovik.adapter.WordAdapter;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.model.Brand;
import com.belvovik.sortlistview.ClearEditText;
import com.belvovik.until.Communication;
import com.belvovik.until.MyUtil;
import com.belvovik.until.imagefethcher.ImageFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TypeNoActivity extends Activity implements View.OnClickListener {

	/**
	 * Read from app.brand in onCreate, and initView calls brand.getName() without a null check, so
	 * the application must already hold a brand when this screen starts.
	 */
	private Brand brand = null;
	private WordAdapter adapter1;
	private ClearEditText mClearEditText;							//搜索框
	private InputMethodManager inputmanager;						//输入法管理
	private MyApplication app;
	private ListView lv_type;
	private ListView lv_series;
	private ListView lv_search;
	private LinearLayout lin_search;
	private LinearLayout lin_type_series;
	private SearchSeriesAdapter searchAdapter;
	/**
	 * Holds the series rows of the latest successful series response. show() replaces it with an
	 * empty list when there are no rows, and the series click listener indexes into it at tap
	 * time.
	 */
	private List<Map<String, Object>> listData;
	/**
	 * Type rows of the brand. Each map gets a "check" value of "1" or "0", and after setup and
	 * after every type tap exactly one row holds "1".
	 */
	private List<Map<String, Object>> childList;
	private ImageFetcher mImageFetcher;
	private SeriesAdapter adapter2;
	/**
	 * Shared by both requests. cancelPro sets it to null, so showPro builds a new dialog on the
	 * next call.
	 */
	private ProgressDialog pro;
	private ImageView backBtn;//返回按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type_no);
		app=(MyApplication)getApplication();
		pro = new ProgressDialog(this);
		mImageFetcher = new ImageFetcher(getApplicationContext(), 800);
		mImageFetcher.setLoadingImage(R.mipmap.loading_default);//加载默认图片
		brand = app.brand;//拿品牌
		// Cleared on entry. Only the row click listeners in showSearchList and show set it again,
		// just before opening SeriesmainActivity.
		app.typeno = null;
		initView();
	}
	private void initView() {
		//顶部
		((TextView)findViewById(R.id.tv_top_title)).setText(brand.getName());//顶部标题
		backBtn=(ImageView)findViewById(R.id.iv_top_back);
		backBtn.setOnClickListener(this);

		lin_search = (LinearLayout) findViewById(R.id.lin_searchList);
		lin_type_series = (LinearLayout) findViewById(R.id.lin_type_series);
		lv_search = (ListView) findViewById(R.id.lv_search);		//搜索列表
		lv_type = (ListView) findViewById(R.id.lv_type);			//类型列表
		lv_series = (ListView) findViewById(R.id.lv_series);		//系列列表
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);//搜索文本框
		mClearEditText.setOnClickListener(this);//搜索文本框监听
		mClearEditText.setOnEditorActionListener(searchListener);//键盘监听
		mClearEditText.addTextChangedListener(searchTextWatcher);//文字变动监听
		childList = brand.getChild();
		// With no types, no adapter, listener or request is set up, so the type and series lists
		// stay empty.
		if(childList!=null && !childList.isEmpty()){
			for(int i=0;i<brand.getChild().size();i++){
				// The first type is preselected so that the flags match the getData(0) call below.
				if(i==0){
					childList.get(i).put("check", "1");
				}else{
					childList.get(i).put("check", "0");
				}
			}
			adapter1 = new WordAdapter(childList, getApplicationContext(),ParamList.TYPE);//类型列表适配器
			lv_type.setAdapter(adapter1);//赋值
			lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int pos, long id) {
					//类型列表的监听
					for(int i=0;i<childList.size();i++){
						childList.get(i).put("check", "0");
					}
					childList.get(pos).put("check", "1");
					adapter1.notifyDataSetChanged();
					// The previous series list stays on screen until this response arrives and
					// show() replaces it.
					getData(pos);
				}
			});
			getData(0);//获取系列数据
		}
	}
	private void showPro(String msg){
		// A dialog that is already showing is cancelled before the message is changed, so only the
		// newest message is displayed.
		if(pro ==null){
			pro = new ProgressDialog(this);
		}
		if(pro.isShowing()){
			pro.cancel();
		}
		pro.setMessage(msg);
		pro.show();
	}
	private void cancelPro(){
		try {
			if(pro !=null){
				pro.cancel();
			}
		} finally{
			pro=null;
		}
	}
	//隐藏输入法
	private void hideInputManager(){
		if(inputmanager == null){//输入法管理器为空
			inputmanager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);//获取输入法管理器
		}
		if(inputmanager.isActive()){//如果激活了输入法管理器
			inputmanager.hideSoftInputFromWindow(mClearEditText.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);//隐藏输入法
		}
		// The manager is dropped after each use, so the next call fetches it again from
		// getSystemService.
		inputmanager =null;
	}
	//显示搜索列表
	private void showSearchList(final List<Map<String, Object>> searchList){
		lin_search.setVisibility(View.VISIBLE);//显示搜索列表
		lin_type_series.setVisibility(View.GONE);//隐藏系列列表
		searchAdapter = new SearchSeriesAdapter(TypeNoActivity.this, searchList);
		lv_search.setAdapter(searchAdapter);//赋值
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				app.typeno = searchList.get(position);//存储型号
				Intent in = new Intent(TypeNoActivity.this, SeriesmainActivity.class);
				startActivity(in);
			}
		});
	}
	//搜索型号
	private void search() {
		// Runs on the keyboard search action. Empty text only shows a toast. Otherwise the request
		// sends the brand id and the typed name to the series search endpoint.
		hideInputManager();//隐藏输入法
		String searchContent = mClearEditText.getText().toString();//型号名字
		if(TextUtils.isEmpty(searchContent)){
			Toast.makeText(TypeNoActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();//提示输入内容
		}else{//型号名字不为空
			showPro("正在搜索，请稍候...");//进度条
			RequestParams param = new RequestParams();//请求参数
			param.put("brandId", brand.getId());//品牌id
			param.put("sName", searchContent);//型号名字
			AsyncHttpClient client = new AsyncHttpClient();//网络请求类
			client.get(Communication.SEARCH_SERIES, param, new AsyncHttpResponseHandler(){
				@SuppressWarnings({ "unchecked", "rawtypes" })
				@Override
				public void onSuccess(String content) {
					boolean isSuccess = false;//是否成功
					try {
						JSONObject object = new JSONObject(content);//解析返回的json数据
						int status = object.optInt("status");//返回的标识，1或200为成功
						if(1==status || 200==status){
							// If "data" is missing, optJSONObject returns null and the chained
							// call throws. The catch logs the error, and finally still closes the
							// dialog.
							JSONArray list = object.optJSONObject("data").optJSONArray("list");//获取list数据
							if(list ==null || list.length()==0){//list为空或长度为0
								Toast.makeText(TypeNoActivity.this, "暂无相关数据", Toast.LENGTH_SHORT).show();//提示暂无相关数据
							}else{
								// The result list is shown only when parsing yields at least one
								// row. An empty array only shows a toast, and other statuses leave
								// the screen unchanged.
								List<Map<String, Object>> searchList = MyUtil.returnJsonList(list);//解析数据
								if(searchList !=null && !searchList.isEmpty()){//数据不为空
									isSuccess = true;//操作是否成功置为true
									showSearchList(searchList);//显示搜索列表
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						cancelPro();//去除进度条显示
					}
					super.onSuccess(content);
				}
				@Override
				public void onFailure(Throwable error, String content) {
					cancelPro();//去除进度条显示
					super.onFailure(error, content);
				}
			});
		}
	}
	//搜索框改变时监听
	private TextWatcher searchTextWatcher =new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Clearing the box returns to the type and series panes. Non-empty text alone never
			// shows the search list, because only a successful search response does that.
			if(TextUtils.isEmpty(s.toString())){//搜索框没内容
				lin_search.setVisibility(View.GONE);//隐藏搜索列表
				lin_type_series.setVisibility(View.VISIBLE);//显示系列列表
				mClearEditText.setCursorVisible(false);//隐藏搜索框光标
			}else{
				mClearEditText.setCursorVisible(true);//显示搜索框光标
			}
		}
	};
	//搜索键盘监听
	private TextView.OnEditorActionListener searchListener =new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean isSearch = false;//是否点击了搜索按钮，初始值为否
			// Only the keyboard search action starts a search. Returning true consumes it, and any
			// other action returns false so default handling continues.
			if(actionId==EditorInfo.IME_ACTION_SEARCH){//点击了搜索按钮
				hideInputManager();//隐藏输入法
				isSearch = true;//点击了搜索按钮，置为true
				search();//搜索
			}
			return isSearch;
		}
	};
	//根据类型获取系列数据
	private void getData(final int pos) {
		// pos must be a valid index into childList. The request carries the brand id and that
		// row's "kindId".
		if(childList !=null && !childList.isEmpty()){
			showPro(getString(R.string.pro_submit));//显示进度条
			RequestParams params = new RequestParams();//请求参数
			params.put("brandId", brand.getId());//品牌id
			params.put("kindId", childList.get(pos).get("kindId").toString());//类型id
			AsyncHttpClient client = new AsyncHttpClient();//网络请求类
			client.get(Communication.SERIES, params, new AsyncHttpResponseHandler(){
				@SuppressWarnings({ "unchecked", "rawtypes" })
				@Override
				public void onSuccess(String content) {
					try {
						JSONObject object = new JSONObject(content);//解析返回的json数据
						int status = object.optInt("status");//返回的标识，1或200为成功
						// listData changes only for status 1 or 200. On any other status the
						// previous series list stays on screen.
						if(1 == status || 200==status){
							JSONArray array = object.optJSONArray("data");//获取data数据
							listData = MyUtil.returnJsonList(array);//解析数据
							show();//系列列表赋值
						}
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						cancelPro();//去除进度条
					}
					super.onSuccess(content);
				}
				@Override
				public void onFailure(Throwable error, String content) {
					cancelPro();//去除进度条
					super.onFailure(error, content);
				}
			});
		}
	}
	//显示系列列表数据
	private void show() {
		// A non-empty list gets a new adapter and a click listener. An empty or null list is
		// replaced by an empty one, so the previous series disappear and a no-data toast is shown.
		if(listData !=null && listData.size()>0){
			adapter2 = new SeriesAdapter(listData, getApplicationContext(), mImageFetcher);
			lv_series.setAdapter(adapter2);
			lv_series.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int pos, long id) {
					// Reads the listData field when the tap happens, and it matches the list the
					// adapter was built from.
					app.typeno=listData.get(pos);
					Intent in = new Intent(getApplicationContext(), SeriesmainActivity.class);//跳转界面
					startActivity(in);
				}
			});
		}else{
			listData = new ArrayList<Map<String,Object>>();
			adapter2 = new SeriesAdapter(listData, getApplicationContext(), mImageFetcher);
			lv_series.setAdapter(adapter2);
			MyUtil.showToast(getApplicationContext(), getString(R.string.nodata));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.filter_edit://编辑框的点击
				// The cursor appears when the box is tapped. afterTextChanged hides it again once
				// the text is empty.
				mClearEditText.setCursorVisible(true);//显示搜索框光标
				break;
			case R.id.iv_top_back:
				finish();
				break;
			default:
				break;
		}
	}
}
