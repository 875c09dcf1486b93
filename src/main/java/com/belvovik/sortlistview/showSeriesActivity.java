/*
 * Lets the user pick a series under the brand held in app.sortmodel, either by browsing its kinds
 * or by keyword search. The left list shows the brand's child kinds; choosing one marks it checked
 * and calls getData, which fetches that kind's series once, keeps them in listDatas at the kind's
 * index, and hands them to show to fill lv_series. The keyboard's search action runs search, which
 * either swaps in the lv_search panel or opens NoneBrandActivity for a result. Chosen series are
 * added to the shared app.prolist, and the whole activity group is then closed through
 * app.clearAllActivity1.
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

public class showSeriesActivity extends Activity implements View.OnClickListener {

    private ListView lv_type, lv_series, lv_search;

    private LinearLayout lin_type_series, lin_search;

    private ImageView backBtn;

    private TextView tv_top_right;

    private WordAdapter typeAdapter;
    private SeriesSelAdapter seriesAdapter;
    /**
     * One series list per kind, in the same order as brandList. An empty inner list means the kind
     * has not loaded yet or came back empty, so getData requests it again.
     */
    private List<List<Map<String, Object>>> listDatas = null;
    private List<Map<String, Object>> selectList;
    private ImageFetcher mImageFetcher;
    /**
     * Taken from app.sortmodel in initView. Its children supply the kinds, its id goes into every
     * request, and its name goes into every result.
     */
    private SortModel brand = null;
    /**
     * cancelPro sets this to null after each request, so showPro builds a new dialog whenever it
     * finds none.
     */
    private ProgressDialog pro;
    private MyApplication app;
    private List<Map<String, Object>> brandList;

    private ClearEditText mClearEditText;

    private InputMethodManager inputmanager;

    private SearchSeriesAdapter searchAdapter;

    /**
     * Request code used when starting NoneBrandActivity; onActivityResult acts only on results
     * that carry it.
     */
    private static final int RESULT_SEARCH = 1000;

    /**
     * 搜索输入框监听
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // Clearing the text returns from the search panel to the kind/series panels and hides the
        // cursor. Non-empty text only shows the cursor, because searching runs only on the
        // keyboard's search action.
        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                lin_search.setVisibility(View.GONE);
                lin_type_series.setVisibility(View.VISIBLE);
                mClearEditText.setCursorVisible(false);
            } else {
                mClearEditText.setCursorVisible(true);
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.type_no);

        app = (MyApplication) getApplication();

        // Registering here lets clearAllActivity1 close this screen together with the rest of its
        // group. onDestroy removes it again.
        app.addActivity1(this);
        // Created on demand so the later add and addAll calls on prolist always have a list to
        // write into.
        if (app.prolist == null) {
            app.prolist = new ArrayList<>();
        }

        pro = new ProgressDialog(this);
        // This single fetcher is passed to every SeriesSelAdapter that show builds, so all series
        // images load through one instance.
        mImageFetcher = new ImageFetcher(getApplicationContext(), 800);
        mImageFetcher.setLoadingImage(R.mipmap.loading_default);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_top_title)).setText("系列");
        backBtn = (ImageView) findViewById(R.id.iv_top_back);
        findViewById(R.id.iv_top_right).setVisibility(View.GONE);

        tv_top_right = (TextView) findViewById(R.id.tv_top_right);
        tv_top_right.setVisibility(View.INVISIBLE);
        tv_top_right.setText("完成");
        tv_top_right.setOnClickListener(this);

        backBtn.setOnClickListener(this);
        lin_search = (LinearLayout) findViewById(R.id.lin_searchList);
        lin_type_series = (LinearLayout) findViewById(R.id.lin_type_series);
        lv_search = (ListView) findViewById(R.id.lv_search);
        lv_type = (ListView) findViewById(R.id.lv_type);
        lv_series = (ListView) findViewById(R.id.lv_series);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        mClearEditText.setOnClickListener(this);
        mClearEditText.setOnEditorActionListener(searchListener);
        mClearEditText.addTextChangedListener(searchTextWatcher);

        brand = app.sortmodel;
        // Cleared on each entry; show sets it again when a series row is tapped.
        app.typeno = null;
        brandList = brand.getChild();
        if (brandList != null && !brandList.isEmpty()) {
            selectList = new ArrayList<Map<String, Object>>();
            listDatas = new ArrayList<List<Map<String, Object>>>();
            // Every kind starts unchecked and gets an empty list slot, so listDatas.get(i) is
            // valid for each kind index before any request runs.
            for (int i = 0; i < brandList.size(); i++) {
                brandList.get(i).put("check", "0");
                listDatas.add(new ArrayList<Map<String, Object>>());
            }
            // The first kind is selected by default. With three kinds the flags become "1","0","0"
            // and getData(0) loads the first kind's series.
            brandList.get(0).put("check", "1");
            typeAdapter = new WordAdapter(brandList, this, ParamList.TYPE);
            lv_type.setAdapter(typeAdapter);
            lv_type.setOnItemClickListener(typeItemClickListener);
            getData(0);
        } else {
            MyUtil.showToast(getApplicationContext(),
                    getString(R.string.nodata));
        }
    }

    /**
     * Only IME_ACTION_SEARCH is consumed and answered with true; any other action returns false
     * and keeps its default handling.
     */
    private TextView.OnEditorActionListener searchListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideInputManager();
                search();
                result = true;
            }
            return result;
        }
    };

    /**
     * 隐藏键盘
     */
    private void hideInputManager() {
        // The manager is looked up on demand and set back to null after each call, so every call
        // looks it up again.
        if (inputmanager == null) {
            inputmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (inputmanager.isActive()) {
            inputmanager.hideSoftInputFromWindow(
                    mClearEditText.getWindowToken(), 0);
        }
        inputmanager = null;
    }

    /**
     * Clearing every flag and then setting the tapped one keeps exactly one kind marked "1".
     * getData then reuses that kind's stored series if they are already present.
     */
    private AdapterView.OnItemClickListener typeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                final int position, long id) {
            hideInputManager();

            for (int i = 0; i < brandList.size(); i++) {
                brandList.get(i).put("check", "0");
            }
            brandList.get(position).put("check", "1");
            typeAdapter.notifyDataSetChanged();

            getData(position);
        }
    };

    /**
     * 显示搜索列表
     */
    private void showSearchList(final List<Map<String, Object>> searchList) {
        // Swaps the visible panels and builds a new adapter for each search. The click listener
        // closes over this searchList, so a tapped position always maps to the results that are
        // shown.
        lin_search.setVisibility(View.VISIBLE);
        lin_type_series.setVisibility(View.GONE);

        searchAdapter = new SearchSeriesAdapter(this, searchList);
        lv_search.setAdapter(searchAdapter);

        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The bundle keys match what returnResult reads. String.valueOf turns a missing
                // value into the text "null" instead of throwing.
                Map<String, Object> map = searchList.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("seriesId", String.valueOf(map.get("seriesId")));
                bundle.putString("brand", brand.getName());
                bundle.putString("series", String.valueOf(map.get("seriesName")));
                returnResult(bundle);
            }
        });
    }

    /**
     * 搜索系列
     */
    private void search() {
        hideInputManager();
        final String searchContent = mClearEditText.getText().toString();
        // An empty query shows a toast and returns before any dialog or request.
        if (TextUtils.isEmpty(searchContent)) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
            return;
        }

        showPro("正在搜索，请稍候...");
        final RequestParams param = new RequestParams();
        param.put("brandId", brand.getId());
        param.put("sName", searchContent);
        final AsyncHttpClient client = new AsyncHttpClient();
        client.get(Communication.SEARCH_SERIES, param,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        // Stays false unless a non-empty list was actually shown. A status other
                        // than 1 or 200, a missing data object (which throws inside the try and is
                        // caught), an empty list, or a parse error all reach onNoResult in the
                        // finally block.
                        boolean isSuccess = false;
                        try {
                            JSONObject object = new JSONObject(content);
                            int status = object.optInt("status");
                            if (1 == status || 200 == status) {
                                JSONArray list = object.optJSONObject("data")
                                        .optJSONArray("list");
                                if (list != null && list.length() != 0) {
                                    final List<Map<String, Object>> searchList = MyUtil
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
                            // The dialog is dismissed before NoneBrandActivity can open.
                            cancelPro();
                            if (!isSuccess) {
                                onNoResult();
                            }
                        }
                        super.onSuccess(content);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // A network failure is treated the same way as an empty search.
                        cancelPro();
                        onNoResult();
                        super.onFailure(error, content);
                    }

                    // Passes the brand name and the typed query with type "search". It starts the
                    // activity for a result under RESULT_SEARCH so that onActivityResult can turn
                    // the answer into a prolist entry.
                    private void onNoResult() {
                        Intent intent = new Intent(showSeriesActivity.this,
                                NoneBrandActivity.class);
                        intent.putExtra("brand", brand.getName());
                        intent.putExtra("series", searchContent);
                        intent.putExtra("type", "search");
                        startActivityForResult(intent, RESULT_SEARCH);
                    }
                });
    }

    @SuppressWarnings("unchecked")
    private void getData(final int pos) {
        if (brand.getChild() != null && !brand.getChild().isEmpty()) {
            final List<Map<String, Object>> oldList = listDatas.get(pos);
            if (oldList == null || oldList.isEmpty()) {
                showPro("数据加载中，请稍候...");
                final RequestParams param = new RequestParams();
                param.put("brandId", brand.getId());
                // The kind is identified by the kindId of the pos-th child, sent together with the
                // brand id.
                param.put("kindId", brand.getChild().get(pos).get("kindId")
                        .toString());
                final AsyncHttpClient client = new AsyncHttpClient();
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
                                            if (listData != null && !listData.isEmpty()) {
                                                // Every loaded series row starts with flag set to
                                                // false.
                                                for (Map<String, Object> map : listData) {
                                                    map.put("flag",
                                                            false);
                                                }
                                            }

                                            // The list is stored before it is shown, so a later
                                            // tap on this kind takes the stored branch in getData.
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
                                // Nothing stored for this kind: its empty list replaces the
                                // previous kind's.
                                if (listDatas != null && listDatas.get(pos).isEmpty()) {
                                    show(pos, null);
                                }
                                super.onSuccess(content);
                            }

                            @Override
                            public void onFailure(Throwable error,
                                                  String content) {
                                cancelPro();
                                // On failure the series list is replaced by an empty adapter with
                                // a no-data toast. The slot stays empty, so the next tap retries.
                                show(pos, null);
                                super.onFailure(error, content);
                            }
                        });
            } else {
                // Stored data is shown with no dialog and no request.
                show(pos, oldList);
            }
        }
    }

    /**
     * A non-empty list gets a fresh adapter plus a row click handler. Otherwise an adapter is
     * still built from the given list, which may be null, so the previous kind's rows disappear,
     * and a no-data toast appears.
     */
    private void show(final int typePosition, final List<Map<String, Object>> listData) {
        if (listData != null && listData.size() > 0) {
            seriesAdapter = new SeriesSelAdapter(listData, getApplicationContext(), mImageFetcher);
            lv_series.setAdapter(seriesAdapter);
            lv_series.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    hideInputManager();
                    Intent in = new Intent(showSeriesActivity.this,
                            SeriesmainActivity.class);
                    Map<String, Object> map = listData.get(position);

                    // Copies only the name, id and image URL into a new map for app.typeno, with
                    // seriesShowUrl set to an empty string. The brand id and name in the intent
                    // come from the tapped row, not from brand.
                    Map<String, Object> maps = new HashMap<String, Object>();
                    maps.put("seriesName", map.get("seriesName"));
                    maps.put("seriesId", map.get("seriesId"));
                    maps.put("imgUrl", map.get("imgUrl"));
                    maps.put("seriesShowUrl", "");
                    app.typeno = maps;

                    in.putExtra("brandId", map.get("brandId").toString());
                    in.putExtra("brandName", map.get("brandName").toString());
                    startActivity(in);
                }
            });
        } else {

            seriesAdapter = new SeriesSelAdapter(listData, getApplicationContext(),
                    mImageFetcher);
            lv_series.setAdapter(seriesAdapter);
            MyUtil.showToast(this, getString(R.string.nodata));
        }
    }

    private void showPro(String message) {
        if (pro == null) {
            pro = new ProgressDialog(this);
        }
        // Any dialog that is already showing is cancelled first, so only one message is visible at
        // a time.
        if (pro.isShowing()) {
            pro.cancel();
        }
        pro.setMessage(message);
        pro.show();
    }

    private void cancelPro() {
        // The finally block sets pro to null even if cancel throws, which makes the next showPro
        // create a new dialog.
        try {
            if (pro != null) {
                pro.cancel();
            }
        } finally {
            pro = null;
        }
    }

    @SuppressWarnings("unchecked")
    private void saveNewData() {
        if (selectList != null && !selectList.isEmpty()) {
            List<Map<String, Object>> seriesIds = new ArrayList<>();
            for (int i = 0; i < selectList.size(); i++) {
                Map<String, Object> newMap = selectList.get(i);
                if (newMap != null) {
                    String newId = newMap.get("seriesId").toString();
                    if (!TextUtils.isEmpty(newId)) {
                        Integer newSeriesId = Integer.parseInt(newId);
                        if (newSeriesId != null) {
                            boolean isNew = true;
                            for (int j = 0; j < app.prolist.size(); j++) {
                                Integer oldSeriesId = Integer.parseInt(app.prolist.get(j).get("seriesId").toString());
                                if (oldSeriesId != null && newSeriesId.equals(oldSeriesId)) {
                                    isNew = false;
                                    break;
                                }
                            }
                            if (isNew) {
                                seriesIds.add(newMap);
                            }
                        }
                    }
                }
            }

            app.prolist.addAll(seriesIds);
        }
        // The result is set before the group is closed, so the caller receives RESULT_OK.
        setResult(Activity.RESULT_OK);
        app.clearAllActivity1();
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click, including the search box, whose case below then
        // shows it again.
        hideInputManager();
        switch (v.getId()) {
            case R.id.iv_top_back:
                // Back drops the stored lists and finishes this screen alone, leaving app.prolist
                // unchanged.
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
            case R.id.filter_edit:
                if (inputmanager == null) {
                    inputmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                inputmanager.showSoftInput(mClearEditText, 0);
                mClearEditText.setCursorVisible(true);
                break;
            case R.id.tv_top_right:
                saveNewData();
                break;
            default:
                break;
        }
    }

    private void returnResult(Bundle bundle) {
        // A null bundle adds nothing but still closes the activity group. Values are stored as
        // Strings under seriesId, brandName and seriesName.
        if (bundle != null) {
            String seriesId = bundle.getString("seriesId");
            String brand = bundle.getString("brand");
            String series = bundle.getString("series");
            Map<String, Object> map = new HashMap<>();
            map.put("seriesId", seriesId);
            map.put("brandName", brand);
            map.put("seriesName", series);
            app.prolist.add(map);
        }
        app.clearAllActivity1();
    }

    @Override
    protected void onDestroy() {
        app.removeActivity1(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for RESULT_SEARCH is handled. An isCancel extra of true closes the group
        // without adding anything; otherwise the returned extras are passed to returnResult and
        // become a prolist entry.
        if (resultCode == RESULT_OK && requestCode == RESULT_SEARCH) {
            boolean isCancel = data.getBooleanExtra("isCancel", false);
            if (!isCancel) {
                Bundle bundle = data.getExtras();
                returnResult(bundle);
            } else {
                returnResult(null);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
