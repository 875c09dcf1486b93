/*
 * Lets the user pick series for the brand held in app.sortmodel. The brand's children fill a kind
 * list, and choosing a kind loads that kind's series from the SERIES endpoint into a second list,
 * caching each result by kind index in listDatas. Tapping a series toggles it in selectList, and
 * the done button merges selectList into the shared app.prolist, skipping seriesIds already there.
 * A name search queries SEARCH_SERIES instead; a picked hit, or a series sent back by
 * NoneBrandActivity when nothing matched, is appended to app.prolist directly, and
 * clearAllActivity1 is then called.
 */
package com.belvovik.sortlistview;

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
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.belvovik.MyApplication;
import com.belvovik.ParamList;
import com.belvovik.R;
import com.belvovik.SeriesmainActivity;
import com.belvovik.adapter.SearchSeriesAdapter;
import com.belvovik.adapter.SeriesSelAdapter;
import com.belvovik.adapter.WordAdapter;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.ui.NoneBrandActivity;
import com.belvovik.until.Communication;
import com.belvovik.until.MyUtil;
import com.belvovik.until.imagefethcher.ImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckSeriesActivity extends Activity implements OnClickListener {
	private LinearLayout lin_search, lin_type_series;
	private ListView lv_search, lv_type, lv_series;
	private WordAdapter typeAdapter;
	private SeriesSelAdapter seriesAdapter;
	private ClearEditText mClearEditText;
	private ProgressDialog pro;
	private ImageFetcher mImageFetcher;
	/**
	 * selectList holds the very map objects of the series currently ticked across all kinds, told
	 * apart by seriesId.
	 */
	private List<Map<String, Object>> brandList, selectList;
	/**
	 * Holds one slot per kind, parallel to brandList by index. An empty slot means that kind has
	 * not been loaded or returned nothing, so getData will fetch it.
	 */
	private List<List<Map<String, Object>>> listDatas = null;
	private SearchSeriesAdapter searchAdapter;
	private InputMethodManager inputmanager;
	private MyApplication app;
	private ImageView backBtn;
	private TextView tv_top_right;
	/**
	 * Request code for NoneBrandActivity, checked again in onActivityResult.
	 */
	private static final int RESULT_SEARCH = 1000;
	private SortModel brand = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.type_no);
		app = (MyApplication) getApplication();
		app.addActivity1(this);// 存放activity，以便销毁
		// app.prolist is appended to by saveNewData and returnResult, so it is created here only
		// when it does not exist yet.
		if (app.prolist == null) {
			app.prolist = new ArrayList<Map<String, Object>>();
		}
		pro = new ProgressDialog(this);
		mImageFetcher = new ImageFetcher(getApplicationContext(), 800);// 网络图片设置
		mImageFetcher.setLoadingImage(R.mipmap.loading_default);// 设置默认加载图片
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_top_title)).setText("选择系列");
		backBtn = (ImageView) findViewById(R.id.iv_top_back);
		findViewById(R.id.iv_top_right).setVisibility(View.GONE);
		tv_top_right = (TextView) findViewById(R.id.tv_top_right);
		tv_top_right.setVisibility(View.VISIBLE);
		tv_top_right.setText("完成");
		tv_top_right.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		lin_search = (LinearLayout) this.findViewById(R.id.lin_searchList);
		lin_type_series = (LinearLayout) this.findViewById(R.id.lin_type_series);
		lv_search = (ListView) this.findViewById(R.id.lv_search);
		lv_type = (ListView) this.findViewById(R.id.lv_type);
		lv_series = (ListView) this.findViewById(R.id.lv_series);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.setOnClickListener(this);
		// 根据输入内容过滤
		mClearEditText.setOnEditorActionListener(searchListener);
		mClearEditText.addTextChangedListener(searchTextWatcher);
		brand = app.sortmodel;
		// Clears any series chosen earlier; a tap in the series list sets it again.
		app.typeno = null;
		brandList = brand.getChild();
		// With no kinds the method stops here, so listDatas and selectList stay null and the kind
		// list gets no adapter or click handler.
		if (brandList == null || brandList.isEmpty()) {
			MyUtil.showToast(getApplicationContext(),
					getString(R.string.nodata));
			return;
		}
		selectList = new ArrayList<Map<String, Object>>();
		listDatas = new ArrayList<List<Map<String, Object>>>();
		// Every kind starts unchecked with an empty cache slot. Then the first kind is checked and
		// loaded, so index 0 is shown first.
		for (int i = 0; i < brandList.size(); i++) {
			brandList.get(i).put("check", "0");
			listDatas.add(new ArrayList<Map<String, Object>>());
		}
		brandList.get(0).put("check", "1");
		typeAdapter = new WordAdapter(brandList, this, ParamList.TYPE);
		lv_type.setAdapter(typeAdapter);
		lv_type.setOnItemClickListener(typeItemClickListener);
		getData(0);
	}

	private TextWatcher searchTextWatcher = new TextWatcher() {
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
			// Clearing the box switches back from search results to the kind and series panes.
			if (TextUtils.isEmpty(s.toString())) {
				lin_search.setVisibility(View.GONE);
				lin_type_series.setVisibility(View.VISIBLE);

				mClearEditText.setCursorVisible(false);// 隐藏光标
			} else {
				mClearEditText.setCursorVisible(true);// 显示光标
			}
		}
	};
	private OnEditorActionListener searchListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean isFlag = false;
			// Only the keyboard's search action is handled and consumed; other actions return
			// false so the default handling runs.
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH:
				hideInputManager();
				search();
				isFlag = true;
				break;
			}
			return isFlag;
		}
	};
	private OnItemClickListener typeItemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			hideInputManager();
			// Resets every kind's check to "0" and marks only the tapped one, then shows that
			// kind's series from the cache or the network.
			for (int i = 0; i < brandList.size(); i++) {
				brandList.get(i).put("check", "0");
			}
			brandList.get(position).put("check", "1");
			typeAdapter.notifyDataSetChanged();
			getData(position);
		}
	};

	private void hideInputManager() {
		if (inputmanager == null) {
			inputmanager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		if (inputmanager.isActive()) {
			// 如果开启
			inputmanager.hideSoftInputFromWindow(mClearEditText.getWindowToken(),
					0);
			// 关闭软键盘
		}
		// The manager is dropped after each use, so the next call fetches it again.
		inputmanager = null;
	}

	private void showSearchList(final List<Map<String, Object>> searchList) {
		lin_search.setVisibility(View.VISIBLE);
		lin_type_series.setVisibility(View.GONE);
		searchAdapter = new SearchSeriesAdapter(this, searchList);
		lv_search.setAdapter(searchAdapter);
		// A search hit counts as the final choice and goes straight to returnResult instead of
		// into the multi-select list.
		lv_search.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> map = searchList.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("seriesId", String.valueOf(map.get("seriesId")));
				bundle.putString("brand", brand.getName());
				bundle.putString("series",
						String.valueOf(map.get("seriesName")));
				returnResult(bundle);
			}
		});
	}

	/**
	 * 搜索
	 */
	private void search() {
		hideInputManager();
		final String searchContent = mClearEditText.getText().toString();
		if (TextUtils.isEmpty(searchContent)) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
		} else {
			showPro("正在搜索，请稍候...");
			RequestParams param = new RequestParams();
			param.put("brandId", brand.getId());
			param.put("sName", searchContent);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(Communication.SEARCH_SERIES, param,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							boolean isSuccess = false;
							try {
								JSONObject object = new JSONObject(content);
								int status = object.optInt("status");
								// Status 1 and 200 both count as success. A missing data object or
								// an empty list leaves isSuccess false, and a parse exception is
								// caught, so each of these ends in onNoResult from the finally
								// block.
								if (1 == status || 200 == status) {
									JSONArray list = object
											.optJSONObject("data").optJSONArray(
													"list");
									if (list != null && list.length() != 0) {
										List<Map<String, Object>> searchList = MyUtil
												.returnJsonList(list);
										if (searchList != null
												&& !searchList.isEmpty()) {
											isSuccess = true;
											showSearchList(searchList);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								cancelPro();
								if (!isSuccess) {
									onNoResult();
								}
							}

							super.onSuccess(content);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							cancelPro();
							onNoResult();
							super.onFailure(error, content);
						}

						// Opens NoneBrandActivity with the typed text as the series name. Its
						// reply comes back through onActivityResult under RESULT_SEARCH.
						private void onNoResult() {
							Intent intent = new Intent(CheckSeriesActivity.this,
									NoneBrandActivity.class);
							intent.putExtra("brand", brand.getName());
							intent.putExtra("series", searchContent);
							intent.putExtra("type", "search");
							startActivityForResult(intent, RESULT_SEARCH);
						}
					});
		}
	}

	private void getData(final int pos) {
		if (brand.getChild() == null || brand.getChild().isEmpty()) {
			return;
		}
		// A kind whose cache slot is non-empty is shown without a request. An empty slot,
		// including one whose last request returned no data, triggers a fresh fetch.
		final List<Map<String, Object>> oldList = listDatas.get(pos);
		if (oldList == null || oldList.isEmpty()) {
			showPro("数据加载中，请稍候...");
			RequestParams param = new RequestParams();
			param.put("brandId", brand.getId());
			param.put("kindId", brand.getChild().get(pos).get("kindId")
					.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(Communication.SERIES, param,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String content) {
							try {
								JSONObject object = new JSONObject(content);
								int status = object.optInt("status");
								if (1 == status || 200 == status) {
									JSONArray array = object
											.optJSONArray("data");
									if (array != null && array.length() > 0) {
										List<Map<String, Object>> listData = MyUtil
												.returnJsonList(array);
										if (listData != null
												&& !listData.isEmpty()) {
											// Every fetched series starts unticked; the click
											// handler in show reads and flips this Boolean.
											for (Map<String, Object> map : listData) {
												map.put("flag", false);
											}
										}
										listDatas.set(pos, listData);
										show(pos, listData);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								cancelPro();
							}
							// Nothing stored for this kind: its empty list replaces the previous kind's.
							if (listDatas != null && listDatas.get(pos).isEmpty()) {
								show(pos, null);
							}
							super.onSuccess(content);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							// On failure the series list is cleared and the no-data toast shown.
							// The cache slot stays empty, so the next tap on this kind retries.
							cancelPro();
							show(pos, null);
							super.onFailure(error, content);
						}
					});
		} else {
			show(pos, oldList);
		}

	}

	private void show(final int typePosition,
			final List<Map<String, Object>> listData) {
		if (listData != null && listData.size() > 0) {
			seriesAdapter = new SeriesSelAdapter(listData, this
					.getApplicationContext(), mImageFetcher);
			lv_series.setAdapter(seriesAdapter);
			lv_series.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					hideInputManager();
					Intent in = new Intent(CheckSeriesActivity.this,
							SeriesmainActivity.class);
					// Records the tapped series in app.typeno. seriesId is cast, so it must be
					// stored as an Integer in the fetched map.
					Map<String, Object> map = listData.get(position);
					Map<String, Object> maps = new HashMap<String, Object>();
					maps.put("seriesName", map.get("seriesName"));
					maps.put("seriesId", map.get("seriesId"));
					maps.put("imgUrl", map.get("imgUrl"));
					maps.put("seriesShowUrl", "");
					app.typeno = maps;
					in.putExtra("brandId", map.get("brandId").toString());
					in.putExtra("brandName", map.get("brandName").toString());
					boolean flag = (Boolean) map.get("flag");
					Integer seriesId = (Integer) map.get("seriesId");
					// Flips the flag before the list is updated, so the map already carries its
					// new state when it is added or removed.
					map.put("flag", !flag);
					listDatas.set(typePosition, listData);
					// Collects the ids already ticked, parsed from their text, so a series is
					// never added twice, even if it was ticked under another kind.
					List<Integer> seriesIds = new ArrayList<Integer>();
					for (int i = 0; i < selectList.size(); i++) {
						Map<String, Object> oldMap = selectList.get(i);
						if (oldMap != null) {
							String oldId = oldMap.get("seriesId").toString();
							if (!TextUtils.isEmpty(oldId)) {
								Integer oldSeriesId = Integer.parseInt(oldId);
								if (oldSeriesId != null) {
									seriesIds.add(oldSeriesId);
								}
							}
						}
					}
					// Worked case: the first tap on series 12 reads flag false and adds the map
					// because 12 is absent. A second tap reads true and removes it because 12 is
					// now present.
					if (!flag) {
						// 之前状态为未选中

						if (seriesId != null) {
							// data中的seriesId不为null，当selectList中无此id时添加
							if (!seriesIds.contains(seriesId)) {
								selectList.add(map);
							}

						}
					} else {
						// 之前状态为选中

						if (seriesId != null && seriesIds.contains(seriesId)) {
							// 状态修改成取消选中时，当selectList中有此id则移除
							selectList.remove(map);
						}
					}

					seriesAdapter.notifyDataSetChanged();
				}
			});
		} else {
			// Null or empty data still gets a fresh adapter, so the previous kind's series no
			// longer show.
			seriesAdapter = new SeriesSelAdapter(listData, this
					.getApplicationContext(), mImageFetcher);
			lv_series.setAdapter(seriesAdapter);// 更新数据

			MyUtil.showToast(this, getString(R.string.nodata));
		}
	}

	/**
	 * cancelPro nulls the dialog, so a new one is built here when needed. One already showing is
	 * cancelled first so only one message is up.
	 */
	private void showPro(String message) {
		if (pro == null) {
			pro = new ProgressDialog(this);
		}
		if (pro.isShowing()) {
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
			// Setting null in finally means the dialog is rebuilt on the next showPro even if
			// cancel throws.
			pro = null;
		}
	}

	/**
	 * 保存形成新list
	 */
	private void saveNewData() {
		if (selectList != null && !selectList.isEmpty()) {
			List<Map<String, Object>> seriesIds = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < selectList.size(); i++) {
				Map<String, Object> newMap = selectList.get(i);
				if (newMap != null) {
					String newId = newMap.get("seriesId").toString();
					if (!TextUtils.isEmpty(newId)) {
						Integer newSeriesId = Integer.parseInt(newId);
						if (newSeriesId != null) {
							boolean isNew = true;
							// Each candidate is compared by integer seriesId with every prolist
							// entry, so "12" and 12 match. Every seriesId in both lists must
							// therefore parse as an integer.
							for (int j = 0; j < app.prolist.size(); j++) {
								Integer oldSeriesId = Integer.parseInt(app.prolist
										.get(j).get("seriesId").toString());
								if (oldSeriesId != null
										&& newSeriesId.equals(oldSeriesId)) {
									isNew = false;
									break;
								}
							}
							if (isNew) {
								// prolist中没有此seriesId时添加
								seriesIds.add(newMap);
							}
						}
					}
				}
			}
			// New entries are gathered first and added after the scan, so each candidate is
			// checked only against prolist as it was before this save.
			app.prolist.addAll(seriesIds);
		}
		// RESULT_OK is set even when nothing was selected.
		setResult(RESULT_OK);
		app.clearAllActivity1();
	}

	@Override
	public void onClick(View v) {
		hideInputManager();
		switch (v.getId()) {
		case R.id.iv_top_back:
			// Back discards the selection without touching app.prolist and finishes with no result
			// set.
			if (listDatas != null) {
				listDatas.clear();
			}
			if (selectList != null) {
				selectList.clear();
			}
			listDatas = null;
			selectList = null;
			finish();
			break;
		case R.id.tv_top_right:
			saveNewData();
			break;
		case R.id.filter_edit:
			// Tapping the box brings back the keyboard and the cursor that afterTextChanged hides
			// when the text is empty.
			if (inputmanager == null) {
				inputmanager = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			inputmanager.showSoftInput(mClearEditText, 0);
			mClearEditText.setCursorVisible(true);// 显示光标
			break;
		default:
			break;
		}
	}

	private void returnResult(Bundle bundle) {
		// A null bundle, from a cancelled NoneBrandActivity, adds nothing but still calls
		// clearAllActivity1. Values are stored as strings under seriesId, brandName and
		// seriesName.
		if (bundle != null) {
			String seriesId = bundle.getString("seriesId");
			String brand = bundle.getString("brand");
			String series = bundle.getString("series");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("seriesId", seriesId);
			map.put("brandName", brand);
			map.put("seriesName", series);
			app.prolist.add(map);
		}
		app.clearAllActivity1();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the activity that onCreate registered with addActivity1.
		app.removeActivity1(this);// 清除activity
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to the search request is handled; any other result leaves this
		// activity open.
		if (resultCode == RESULT_OK) {
			if (requestCode == RESULT_SEARCH) {
				// 搜索无数据，添加新的系列
				boolean isCancel = data.getBooleanExtra("isCancel", false);
				// A cancelled reply takes the null path, so nothing is added to prolist.
				if (isCancel) {
					returnResult(null);
				} else {
					Bundle bundle = data.getExtras();
					returnResult(bundle);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
