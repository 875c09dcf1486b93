/*
 * Shows the signed-in user's module list, paged from the server, and lets a tap subscribe or
 * unsubscribe a module. getData requests a page with the user's id and appends the parsed Module
 * objects to moduleList, which ModuleAdapter displays. Every callback then notifies the adapter
 * and ends the pull-to-refresh animation. Pulling down resets to page 0 and clears the list, while
 * pulling up requests the next page and appends it. Subscribing marks the row only after the
 * server answers RtnCode 1, but unsubscribing clears the flag at tap time.
 */
package com.belvovik.ui.module;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.adapter.ModuleAdapter;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.model.Module;
import com.belvovik.sortlistview.CheckBrandActivity;
import com.belvovik.until.Communication;
import com.belvovik.until.imagefethcher.ImageFetcher;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleListActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "ModuleListActivity";
	/**
	 * Page index sent as currentPage; a pull-down resets it to 0 and each pull-up adds one.
	 */
	private int				nextPage	= 0;						// 当前页
	private Context			context;
	private PullToRefreshListView	lv_modluelist;
	private ModuleAdapter	adapter;
	/**
	 * Rows shared by the adapter and every network callback; pages are appended in arrival order
	 * and only a pull-down clears it.
	 */
	private List<Module>		moduleList;							// 数据源
	private ProgressDialog pro;
	private MyApplication	app;
	private ImageView		iv_back;
	private ImageFetcher	mImageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_modulelist);
		app = (MyApplication) getApplication();

		context = getApplicationContext();
		pro = new ProgressDialog(this);
		initView();// 绑定控件
		// getData runs before setAdapter, yet its callbacks use adapter, so they depend on the
		// response being handled after onCreate has assigned it.
		getData(nextPage, "50", false);// 获取数据
		setAdapter();// 设置适配器
		addDelModule();// 添加删除
		setListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_top_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		findViewById(R.id.iv_search).setOnClickListener(this);
		findViewById(R.id.et_key).setOnClickListener(this);
		moduleList = new ArrayList<Module>();
		lv_modluelist = (PullToRefreshListView) findViewById(R.id.modluelist);
		// BOTH enables pull-down to refresh and pull-up for the next page; the proxies below label
		// the footer (false, true) and the header (true, false) separately.
		lv_modluelist.setMode(PullToRefreshBase.Mode.BOTH);// 设置支持上拉下拉操作
		lv_modluelist.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");// 刚上拉时，显示的提示
		lv_modluelist.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");// 刷新时
		lv_modluelist.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示
		lv_modluelist.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		lv_modluelist.getLoadingLayoutProxy(true, false).setRefreshingLabel("更新中...");// 刷新时
		lv_modluelist.getLoadingLayoutProxy(true, false).setReleaseLabel("松开更新");// 下拉达到一定距离时，显示的提示
		mImageFetcher = new ImageFetcher(context, 800);

	}

	/** 获取数据 */
	private void getData(int page, String pageSize, final boolean isLastPage) {
		// The dialog stays up until the success or failure callback calls cancelPro.
		showPro("数据加载中，请稍候...");
		RequestParams params = new RequestParams();
		params.put("userId", app.userbean.getUserId());
		params.put("currentPage", "" + page);
		params.put("pageSize", pageSize);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Communication.SUBSCRIBELIST, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject object = new JSONObject(content);
					int state = object.optInt("RtnCode");
					// RtnCode 1 and 200 are both accepted here, while the add and delete calls
					// accept only 1; any other code leaves the list unchanged with no message.
					if (state == 1 || state == 200) {
						JSONArray moduleArray = object.getJSONArray("moduleList");
						if (moduleArray.length() > 0) {
							for (int i = 0; i < moduleArray.length(); i++) {
								JSONObject jsonModule = (JSONObject) moduleArray.opt(i);
								Module module = new Module();
								module.setModuleId(jsonModule.optInt("moduleId"));
								module.setMname(jsonModule.optString("mname"));
								module.setModuleUrl(jsonModule.optString("moduleUrl"));
								module.setCreateTime(jsonModule.optString("createTime"));
								module.setUserId(jsonModule.optInt("userId"));
								module.setSubscribed(jsonModule.optInt("subscribed"));
								moduleList.add(module);
							}
						} else {
							// Only pull-up passes isLastPage true, so an empty first page or
							// refresh stays silent, while an empty later page shows the toast.
							if (isLastPage) {
								Toast.makeText(ModuleListActivity.this, "最后一页", Toast.LENGTH_SHORT).show();
							}
						}
						System.out.println("moduleList.size() == " + moduleList.size());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs even when parsing throws, so the spinner and dialog are cleared and any
					// rows added before the error are shown.
					adapter.notifyDataSetChanged();
					lv_modluelist.onRefreshComplete();
					cancelPro();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Same cleanup as the success path, so a failed request still ends the refresh
				// animation.
				adapter.notifyDataSetChanged();
				lv_modluelist.onRefreshComplete();
				cancelPro();
				Log.i(TAG, String.valueOf(content));
				Toast.makeText(ModuleListActivity.this, "加载网络数据失败", Toast.LENGTH_SHORT).show();
			}

		});

	}

	/**
	 * 设置ListView适配器
	 */
	private void setAdapter() {

		adapter = new ModuleAdapter(context, moduleList,mImageFetcher);
		lv_modluelist.setAdapter(adapter);
		lv_modluelist.onRefreshComplete();
	}

	/**
	 * 添加删除模块
	 */
	public void addDelModule() {
		lv_modluelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				System.out.println("点击了" + position + "条");
				// List positions are one above moduleList indices, so position - 1 maps a tap back
				// to its module; a tap reported as position 3 acts on moduleList.get(2).
				if (moduleList.get(position - 1).getSubscribed() == 0) {
					addModule(moduleList.get(position - 1).getModuleId(), position - 1);
				} else {
					// The flag is cleared before the request; the success handler clears it again,
					// and a rejected request leaves it cleared.
					moduleList.get(position - 1).setSubscribed(0);
					delModule(moduleList.get(position - 1).getModuleId(), position - 1);
				}
			}
		});
	}

	/**
	 * 添加模块
	 */
	private void addModule(int ModuleId, final int position) {
		JSONArray array = new JSONArray();
		// The id is sent as a JSON array string; module 7 becomes IdArray "[7]".
		array.put(ModuleId);

		RequestParams params = new RequestParams();
		params.put("userId", app.userbean.getUserId());
		params.put("IdArray", "" + array);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Communication.ADDMODULE, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {

					JSONObject object = new JSONObject(content);
					int state = object.optInt("RtnCode");
					// Only RtnCode 1 marks the row subscribed; any other code shows the server's
					// RtnMsg and leaves the row as it was.
					if (state == 1) {
						moduleList.get(position).setSubscribed(1);
						adapter.notifyDataSetChanged();
						lv_modluelist.onRefreshComplete();
					} else {
						String errorMessage = object.optString("RtnMsg");
						Toast.makeText(ModuleListActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				System.out.println("content-->" + content);
				Toast.makeText(ModuleListActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				super.onFailure(error, content);
			}

		});

	}

	/**
	 * 删除模块
	 */
	public void deleModule(int postion) {
		// For callers that hold only an index: looks up that module's id and removes its
		// subscription the same way a tap does.
		delModule(moduleList.get(postion).getModuleId(), postion);
	}

	/**
	 * 删除模块
	 */
	public void delModule(int ModuleId, final int position) {
		RequestParams params = new RequestParams();
		params.put("userId", app.userbean.getUserId());
		// Unlike addModule, a single plain id is sent as moduleId.
		params.put("moduleId", "" + ModuleId);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Communication.DELSUBSCRIBE, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject object = new JSONObject(content);
					int state = object.optInt("RtnCode");
					if (state == 1) {
						moduleList.get(position).setSubscribed(0);
						adapter.notifyDataSetChanged();
						lv_modluelist.onRefreshComplete();
					} else {
						String errorMessage = object.optString("RtnMsg");
						Toast.makeText(ModuleListActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				System.out.println("content-->" + content);
				Toast.makeText(ModuleListActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				super.onFailure(error, content);
			}

		});
	}

	private void setListener() {
		// 配置监听事件
		lv_modluelist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 设置ListView刷新时候的显示的内容
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 更新显示的label
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A refresh starts over from page 0 and drops the old rows before the request, so
				// the list is empty until the response arrives.
				nextPage = 0;
				moduleList.clear();
				getData(nextPage, "50", false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The counter advances before the request, from 0 to 1 on the first pull-up, and
				// it advances even when that page comes back empty.
				nextPage = nextPage + 1;
				getData(nextPage, "50", true);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_top_back:
				// onBackPressed sets the same result code, so the caller gets 1000 whether the
				// back icon or the back key is used.
				setResult(1000);
				finish();
				break;
			case R.id.iv_search:
			case R.id.et_key:
				// Both the search icon and the key field open CheckBrandActivity rather than
				// filtering this list.
				startActivity(new Intent(ModuleListActivity.this, CheckBrandActivity.class));
				break;
		}
	}

	private void showPro(String message) {
		if (pro == null) {
			pro = new ProgressDialog(this);
		}
		// A null or empty message falls back to a default loading text.
		message = TextUtils.isEmpty(message) ? "加载中，请稍候..." : message;
		pro.setMessage(message);
		pro.show();
	}

	private void cancelPro() {
		// The isShowing check lets every callback call this even when the dialog is already gone.
		if (pro != null && pro.isShowing()) {
			pro.cancel();
		}
	}
	@Override
	public void onBackPressed() {
		setResult(1000);
		finish();
	}

}
