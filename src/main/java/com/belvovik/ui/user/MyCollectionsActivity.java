/*
 * Loads the signed-in user's product and series favourites in one request and shows one of two
 * lists. collectflag from the intent picks the list: "1" for series, "2" for products. Tapping the
 * tab selectors only switches which list is visible and the selector background. The delete
 * callbacks remove an entry and rebind a fresh adapter to that list.
 */
package com.belvovik.ui.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.adapter.CollectAdapter;
import com.belvovik.adapter.CollectserAdapter;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.until.Communication;
import com.belvovik.until.MyUtil;
import com.belvovik.until.imagefethcher.ImageFetcher;

import jason.view.OneListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏：产品 系列
 */

public class MyCollectionsActivity extends Activity implements View.OnClickListener,
        OneListView.IXListViewListener {
    private ImageView backBtn;
    private ListView olv, olv_ser;
    private ProgressDialog pro;
    private LinearLayout lay_select;
    private TextView tv_pro_collect, tv_ser_collect;
    private List<Map<String, Object>> list;
    private MyApplication app;
    private CollectAdapter adapter;
    private CollectserAdapter serAdapter;

    /**
     * The page index sent as currentPage; it starts at 0.
     */
    private int currentpage;//当前页数
    private String collectflag = "";// 1-系列，2-产品
    /**
     * Screen width in pixels, passed to both adapters.
     */
    private int scrwidth;
    private ImageFetcher mImageFetcher;
    private boolean isfrash = false;

    // 产品、系列收藏列表
    private List<Map<String, Object>> lipro = new ArrayList<>();
    private List<Map<String, Object>> liser = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_collections);
        app = (MyApplication) getApplication();
        pro = new ProgressDialog(this);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        scrwidth = metric.widthPixels;
        mImageFetcher = new ImageFetcher(getApplicationContext(), 800);
        mImageFetcher.setLoadingImage(R.mipmap.loading_default);
        collectflag = getIntent().getStringExtra("collectflag");

        initView();
        getData();
    }

    private void initView() {
        backBtn = (ImageView) findViewById(R.id.iv_top_back);
        backBtn.setOnClickListener(this);

        lay_select = (LinearLayout) findViewById(R.id.lay_select_collect);

        tv_pro_collect = (TextView) findViewById(R.id.tv_pro_collect);
        tv_pro_collect.setOnClickListener(this);
        tv_ser_collect = (TextView) findViewById(R.id.tv_ser_collect);
        tv_ser_collect.setOnClickListener(this);
        TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setText("");

        olv = (ListView) findViewById(R.id.olv);

        olv_ser = (ListView) findViewById(R.id.olv_ser);
    }

    private void getData() {
        showPro();
        RequestParams params = new RequestParams();
        params.put("userId", app.userbean.getUserId());
        params.put("currentPage", currentpage + "");
        // The page size of 50 matches the divisor used in onLoadMore.
        params.put("pageSize", "50");

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Communication.LIST_COLLECTIONS, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        boolean isSuccess = false;
                        try {
                            JSONObject resultJson = new JSONObject(response);
                            int status = resultJson.optInt("status");
                            // Both 1 and 200 are accepted as success codes.
                            if (1 == status || 200 == status) {
                                JSONObject jodata = resultJson.optJSONObject("data");
                                JSONArray ja = jodata.getJSONArray("productlist");
                                // A list is replaced only when its array is non-empty, so an empty
                                // array leaves the previous contents in place.
                                if (ja.length() > 0) {
                                    lipro = MyUtil.returnJsonList(ja);

                                }
                                JSONArray jaser = jodata
                                        .getJSONArray("serieslist");

                                if (jaser.length() > 0) {
                                    liser = MyUtil.returnJsonList(jaser);
                                }
                                isSuccess = true;
                                show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // A missing data object or array throws here, and that path ends in
                            // returnEmpty, which hides only the product list.
                            cancelPro();
                            if (!isSuccess) {
                                returnEmpty();
                            }
                        }

                        super.onSuccess(response);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        cancelPro();
                        returnEmpty();
                        super.onFailure(error, content);
                    }

                    private void returnEmpty() {
                        olv.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * A new adapter is built on every call. A flag other than "1" or "2" changes nothing.
     */
    private void show() {
        if (collectflag.equals("1")) {// 系列
            TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
            tv_top_title.setText("收藏系列");
            olv_ser.setVisibility(View.VISIBLE);
            olv.setVisibility(View.GONE);
            serAdapter = new CollectserAdapter(app, liser, this, scrwidth, mImageFetcher);
            olv_ser.setAdapter(serAdapter);

        } else if (collectflag.equals("2")) {// 产品

            TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
            tv_top_title.setText("产品型号");

            olv_ser.setVisibility(View.GONE);
            olv.setVisibility(View.VISIBLE);
            adapter = new CollectAdapter(app, lipro, this, scrwidth, mImageFetcher);
            olv.setAdapter(adapter);
        }
    }

    public void showPro() {
        if (pro == null) {
            pro = new ProgressDialog(this);
        }

        // A dialog that is already showing is cancelled before being shown again with the new
        // message.
        if (pro.isShowing()) {
            pro.cancel();
        }
        pro.setMessage(getString(R.string.pro_submit));
        pro.show();
    }

    public void cancelPro() {
        try {
            if (pro != null) {
                pro.cancel();
            }
        } finally {
            // Set to null even if cancel throws, so showPro always builds a new dialog next time.
            pro = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_back:
                finish();
                break;

            case R.id.tv_pro_collect:
                // Switching tabs changes visibility and background only; no data is fetched again.
                olv.setVisibility(View.VISIBLE);
                olv_ser.setVisibility(View.GONE);
                lay_select.setBackgroundResource(R.mipmap.right);
                break;

            case R.id.tv_ser_collect:
                olv.setVisibility(View.GONE);
                olv_ser.setVisibility(View.VISIBLE);
                lay_select.setBackgroundResource(R.mipmap.left);
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        isfrash = true;
        currentpage = 0;
        getData();
    }

    @Override
    public void onLoadMore() {
        // The next page comes from the number of loaded items, e.g. 100 items / 50 = page 2.
        currentpage = list.size() / 50;
        getData();
    }

    /**
     * pos must be an index into lipro. The product list is rebound with a new adapter over the
     * shortened list.
     */
    public void DelRefrash(int pos) {
        lipro.remove(pos);
        adapter = new CollectAdapter(app, lipro, this, scrwidth, mImageFetcher);
        olv.setAdapter(adapter);
    }

    /**
     * Same as DelRefrash, for the series list.
     */
    public void DelRefrashser(int pos) {
        liser.remove(pos);
        serAdapter = new CollectserAdapter(app, liser, this, scrwidth, mImageFetcher);
        olv_ser.setAdapter(serAdapter);
    }
}
