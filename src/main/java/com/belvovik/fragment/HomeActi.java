/*
 * Home screen fragment that loads brand and advert data from one endpoint, stores it on the
 * application object, then builds a two-page ViewPager (subscribe page 0, brand page 1) kept in
 * step with a two-button radio tab. onCreateView inflates the layout, reads login state, wires the
 * tabs and calls getData; only a parsed response with status 200 reaches showView, so the pager
 * exists only after that. Checking a tab button moves the pager, and selecting a page checks the
 * matching button. A nested Handler turns message 1000 into a delete-subscription request for the
 * entry at that index in the static subscription list.
 */
package com.belvovik.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.MainActivity;
import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.adapter.MyFragmentAdapter;
import com.belvovik.fragment.homefragment.BrandFragment;
import com.belvovik.fragment.homefragment.SubFragment;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.model.ADInfo;
import com.belvovik.model.Brand;
import com.belvovik.model.Subscribe;
import com.belvovik.ui.AskquestionActi;
import com.belvovik.ui.module.ModuleListActivity;
import com.belvovik.ui.user.LoginActivity;
import com.belvovik.until.Communication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包含品牌和订阅
 */
public class HomeActi extends Fragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, AbsListView.OnScrollListener {

	/**
	 * Static, so every instance shares them; context is set in onCreate and app in onCreateView,
	 * and the network callbacks use them for dialogs and toasts.
	 */
	private static MainActivity context;
	private static MyApplication app;// 全局变量
	private View view;// 主页

	private RadioGroup radio_title_tab;// tab
	private RadioButton radio_subscribe;
	private RadioButton radio_brand;
	private ViewPager viewPager_home;
	private TextView tv_question; // 提问
	private BrandFragment brandFragment; // 品牌
	private SubFragment subFragment;
	private ArrayList<ADInfo> advertisementList; // 订阅广告
	private ProgressDialog pro;
	private boolean isLogin;

	List<Brand> listData = null;

	/**
	 * Shared by every instance; HomeHandler reads it by the index in msg.arg1, so that index must
	 * be in range.
	 */
	static List<Subscribe> listSubscribe = new ArrayList<Subscribe>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (MainActivity) getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		app = (MyApplication) getActivity().getApplication();
		view = inflater.inflate(R.layout.main, container, false);
		// The dialog must exist before getData calls showPro.
		pro = new ProgressDialog(context);
		// Login state is read when the view is created and again at each tap on 提问, so a later
		// login is seen.
		if (app.userbean != null) {
			isLogin = app.userbean.isLogin();
		}

		// initView must run before getData, because the success path calls showView, which checks
		// radio_subscribe.
		initView();
		getData();
		return view;
	}

	private void initView() {
		radio_title_tab = (RadioGroup) view.findViewById(R.id.mainTabGroup);
		radio_subscribe = (RadioButton) view.findViewById(R.id.tab_subscribe);
		radio_subscribe.setText("订阅");
		radio_brand = (RadioButton) view.findViewById(R.id.tab_brand);
		radio_brand.setText("品牌");
		radio_title_tab.setOnCheckedChangeListener(this);

		tv_question = (TextView) view.findViewById(R.id.tv_top_right_with_img);
		tv_question.setOnClickListener(this);
		view.findViewById(R.id.tv_top_left).setOnClickListener(this);
	}

	/**
	 * A null or empty message falls back to the default loading text.
	 */
	private void showPro(String message) {
		if (pro == null) {
			pro = new ProgressDialog(context);
		}
		
		String s = TextUtils.isEmpty(message) ? "加载中，请稍候..." : message;
		
		pro.setMessage(s);
		pro.show();

	}

	/**
	 * Dismisses only a visible dialog, so both network callbacks can call it without checking
	 * first.
	 */
	private void cancelPro() {
		if (pro != null && pro.isShowing()) {
			pro.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 显示数据
	 */
	private void showView() {

		viewPager_home = (ViewPager) view.findViewById(R.id.viewpager_home);
		// With only two pages, a limit of 1 keeps both fragments alive while either one is shown.
		viewPager_home.setOffscreenPageLimit(1);
		viewPager_home.addOnPageChangeListener(new TabOnPageChangeListeners());

		List<Fragment> fragmentlist = new ArrayList<Fragment>();
		brandFragment = new BrandFragment();
		subFragment = new SubFragment();
		// The list order fixes the page indices that onCheckedChanged and onPageSelected rely on:
		// subscribe is 0, brand is 1.
		fragmentlist.add(subFragment);
		fragmentlist.add(brandFragment);
		MyFragmentAdapter adapter = new MyFragmentAdapter(getFragmentManager(),
				fragmentlist);
		viewPager_home.setAdapter(adapter);
		// Checking this button fires onCheckedChanged, which now finds the pager set and moves to
		// page 0.
		radio_subscribe.setChecked(true);
	}

	/**
	 * 从网上获取数据
	 */
	private void getData() {
		// Both callbacks close this dialog, so it never stays open after a reply or a failure.
		showPro("数据加载中，请稍候...");
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Communication.BRANDANDAD, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				boolean isSuccess = false;
				try {
					// The expected shape is status plus data holding brandList and adlist.
					JSONObject jodata = new JSONObject(content);
					int status = jodata.optInt("status");
					// isSuccess is set before parsing starts, so once status is 200 no failure
					// toast is shown, even if a later step throws.
					if (status == 200) {
						isSuccess = true;
						JSONObject jsbrand = jodata.optJSONObject("data");
						JSONArray array = jsbrand.optJSONArray("brandList");
						int i;
						listData = new ArrayList<Brand>();
						for (i = 0; i < array.length(); i++) {
							JSONObject bd = (JSONObject) array.get(i);

							Brand bi = new Brand();

							bi.setId(bd.optString("brandId"));
							bi.setName(bd.optString("brandName"));
							bi.setImgurl(bd.optString("imgUrl"));

							List<Map<String, Object>> child;
							child = new ArrayList<Map<String, Object>>();

							JSONArray ks = bd.optJSONArray("kindList");
							if (ks != null && ks.length() > 0) {
								for (int j = 0; j < ks.length(); j++) {
									JSONObject kd = (JSONObject) ks.get(j);
									Map<String, Object> ki = new HashMap<String, Object>();
									// For a kindId that holds JSON null, org.json's optString
									// returns the text "null", so those kinds are skipped.
									if (kd.optString("kindId") == null
											|| kd.optString("kindId")
													.equals("null"))
										continue;
									// optInt gives 0 when kindId is not numeric.
									ki.put("kindId", kd.optInt("kindId"));
									ki.put("kindName", kd.optString("kindName"));
									child.add(ki);
								}
							}

							bi.setChild(child);
							listData.add(bi);
						}
						app.librand = listData;

						// Unlike the opt calls, getJSONArray throws if adlist is missing; the
						// catch then skips showView.
						JSONArray ad = jsbrand.getJSONArray("adlist");

						advertisementList = null;
						advertisementList = new ArrayList<ADInfo>();
						for (i = 0; i < ad.length(); i++) {
							JSONObject kd = (JSONObject) ad.get(i);

							ADInfo adinfo = new ADInfo();
							adinfo.setBrandId(kd.optString("brandId"));
							adinfo.setBrandName(kd.optString("brandName"));
							adinfo.setUrl(kd.optString("imgUrl"));
							adinfo.setKindName(kd.optString("kindName"));
							adinfo.setSeriesId(kd.optString("seriesId"));
							adinfo.setSeriesName(kd.optString("seriesName"));
							advertisementList.add(adinfo);
							// Set inside the loop, so an empty adlist (length 0) leaves the
							// previous app.advertisementList in place.
							app.advertisementList = advertisementList;
						}

						// Runs only after the brand list is stored; each refresh builds new
						// fragments and a new adapter.
						showView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					if (!isSuccess)
						Toast.makeText(context, "数据加载失败，请刷新重试", Toast.LENGTH_SHORT)
								.show();
					cancelPro();
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				cancelPro();
				Toast.makeText(context, "获取数据失败！", Toast.LENGTH_SHORT).show();
				super.onFailure(error, content);
			}

		});

	}

	/**
	 * Created with the fragment (see handlers below), so it uses the looper of the thread that
	 * constructed the fragment. Only message 1000 does anything; 1001 from onClick falls to
	 * default.
	 */
	public class HomeHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1000:
				int postion = msg.arg1;
				// arg1 is a position in listSubscribe; its moduleId is what gets deleted.
				deleModuleId(app.userbean.getUserId(),
						listSubscribe.get(postion).getModuleId(), postion);

				break;
			default:
				break;
			}
		}

		private void deleModuleId(final String userId, int moduleId,
				final int postion) {

			RequestParams params = new RequestParams();
			params.put("userId", app.userbean.getUserId());
			params.put("moduleId", moduleId + "");

			AsyncHttpClient client = new AsyncHttpClient();

			client.get(Communication.DELSUBSCRIBE, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String content) {
							try {
								JSONObject object = new JSONObject(content);

								int RtnCode = object.optInt("RtnCode");
								// Only the parsed code is checked; neither branch changes
								// listSubscribe or any view.
								if (RtnCode == 1) {

								} else {
									object.optString("RtnMsg");
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

							super.onSuccess(content);
						}

						@Override
						public void onFailure(Throwable error, String content) {

							super.onFailure(error, content);
						}

					});
		}

	}

	@Override
	public void onClick(View v) {
		// initView registers this listener only on tv_top_left and tv_top_right_with_img.
		switch (v.getId()) {
		case R.id.filter_edit:
			break;
		case R.id.tv_edit_add:
			System.out.println("add a item");

			// Request code 1000 identifies this launch in any result callback.
			startActivityForResult(new Intent(context,
					ModuleListActivity.class), 1000);

			break;
		case R.id.tv_edit_exit:
			handlers.sendEmptyMessage(1001);
			System.out.println("exit");
			break;
		case R.id.tv_top_left:// 刷新主页
			getData();
			break;
		case R.id.tv_top_right_with_img:
			// Re-read on each tap; if userbean is null, the last known value (false by default) is
			// used.
			if (app.userbean != null) {
				isLogin = app.userbean.isLogin();
			}
			if (isLogin) {
				Intent intent = new Intent(context, AskquestionActi.class);

				startActivity(intent);
			} else {
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;

		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		System.out.println("checkedId === " + checkedId);
		// 数据加载成功前 ViewPager 尚未创建
		if (viewPager_home == null) {
			return;
		}
		// These indices must match the fragment order set in showView.
		switch (checkedId) {
		case R.id.tab_brand: // 切換到品牌
			viewPager_home.setCurrentItem(1);

			break;
		case R.id.tab_subscribe:// 切换到订阅
			viewPager_home.setCurrentItem(0);
			break;
		}

	}

	public class TabOnPageChangeListeners implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int postion) {
			// When the user swipes, checking the button fires onCheckedChanged, whose
			// setCurrentItem targets the page already shown, so the two listeners do not keep
			// calling each other.
			switch (postion) {
			case 0:
				radio_subscribe.setChecked(true);

				break;
			case 1:
				radio_brand.setChecked(true);
				break;
			}
		}

	}

	/**
	 * Built at field initialisation, before onCreate runs.
	 */
	HomeHandler handlers = new HomeHandler();


	/**
	 * Required by AbsListView.OnScrollListener; both scroll callbacks do nothing here.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

}
