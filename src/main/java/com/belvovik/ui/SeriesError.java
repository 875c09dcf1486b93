/*
 * Shows a paged, searchable list of errors and fixes for one series, whose id comes from the
 * launching intent. initData sends the series id, page number and search text. Its callback passes
 * the first result entry to showListView, which either replaces the list (page 0) or appends to
 * it, and then decides whether more pages remain. Paging state lives in currrentPage and listData:
 * refresh and search reset the page to 0, and load-more reuses the page that showListView already
 * advanced. A tapped row reaches ErrorDtailActivity through fields on the application object, not
 * through intent extras.
 */
package com.belvovik.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovik.MyApplication;
import com.belvovik.ParamList;
import com.belvovik.R;
import com.belvovik.adapter.ErrorAdapter;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.model.ErrorModel;
import com.belvovik.until.Communication;
import com.belvovik.until.MyUtil;

import jason.lib.internal.PLA_AdapterView;
import jason.view.OneListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeriesError extends Activity implements OneListView.IXListViewListener,
        PLA_AdapterView.OnItemClickListener, View.OnClickListener {
    private OneListView olv;
    private ErrorAdapter adapter;
    private EditText keyword;
    private ImageView backBtn;
    /**
     * Set only by onRefresh, so endRefresh stops the pull-to-refresh header only when a refresh
     * started the request.
     */
    private boolean isfrash = false;
    private ProgressDialog pro;
    private MyApplication app;
    private List<Map<String, Object>> listData;
    /**
     * Next page to request; 0 means the next response replaces the list instead of appending to
     * it.
     */
    private int currrentPage = 0;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_errors);
        app = (MyApplication) this.getApplication();
        Intent it = this.getIntent();
        id = it.getStringExtra("id");
        initView();
        showPro();
        initData(0);
    }

    private void initView() {
        findViewById(R.id.lay_title).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_top_right1)).setVisibility(View.INVISIBLE);
        backBtn = (ImageView) findViewById(R.id.iv_top_back1);
        backBtn.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_top_title1)).setText(
                getIntent().getStringExtra("brandname") + "\n" + app.typeno.get("seriesName").toString());

        olv = (OneListView) findViewById(R.id.olv_errors);
        olv.setXListViewListener(this);
        olv.setOnItemClickListener(this);

        keyword = (EditText) findViewById(R.id.et_key);
        ((ImageView) findViewById(R.id.iv_search)).setOnClickListener(this);

    }

    private void initData(int page) {
        RequestParams param = new RequestParams();
        param.put("seriesId", id);
        param.put("productId", "0");
        param.put("currentPage", page + "");
        param.put("pageSize", "50");
        // The search text is read when the request is sent, so refresh, load-more and search all
        // filter by whatever is typed at that moment.
        param.put("keyword", keyword.getText().toString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Communication.ERRORES, param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                JSONObject object;
                try {
                    object = new JSONObject(content);
                    int status = object.optInt("status");
                    // Both 1 and 200 count as success; any other status leaves the list as it is.
                    if (1 == status || 200 == status) {
                        app.status = 1;
                        // data arrives as a string holding a JSON array, and only its first
                        // element is read; an empty array skips showListView, so the rows already
                        // shown stay.
                        String stores = object.optString("data");
                        JSONArray array = new JSONArray(stores);
                        if (array != null && array.length() > 0) {
                            ErrorModel error = new ErrorModel();
                            JSONObject child = (JSONObject) array.get(0);
                            error.setData(MyUtil.returnJsonList(child.getJSONArray("errorsAndFixList")));

                            JSONObject info = child.getJSONObject("information");
                            error.setNums(info.getInt("total"));
                            error.setCurrentPage(info.getInt("currentPage"));
                            showListView(error);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This runs in finally so the dialog closes, and a pull-to-refresh ends, even
                    // when a field is missing and parsing throws.
                    cancelPro();
                    endRefresh();
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                cancelPro();
                endRefresh();
                super.onFailure(error, content);
            }

        });
    }

    /**
     * Used when a response has no rows: hides the list and the search bar together and turns off
     * load-more.
     */
    private void hideSearch() {
        olv.setPullLoadEnable(false);
        olv.setVisibility(View.GONE);
        findViewById(R.id.lay_search).setVisibility(View.GONE);
    }

    private void endRefresh() {
        if (isfrash) {
            isfrash = false;
            olv.stopRefresh();
        }
    }

    /**
     * Adds rows and keeps load-more on while fewer rows are held than the server total. With a
     * total of 120 and 50 per page, page 0 leaves 50 < 120, so currrentPage becomes 1. Page 1
     * gives 100 < 120, so it becomes 2. Page 2 gives 120, which is not below 120, so load-more is
     * turned off.
     */
    private void showListView(ErrorModel error) {
        endRefresh();
        if (error == null) {
            hideSearch();
        } else {
            List<Map<String, Object>> errorData = error.getData();
            if (errorData == null || errorData.isEmpty()) {
                hideSearch();
            } else {
                findViewById(R.id.lay_search).setVisibility(View.VISIBLE);
                if (listData == null) {
                    listData = new ArrayList<Map<String, Object>>();
                }
                if (currrentPage == 0) {
                    // the first page replaces whatever was shown before
                    listData.clear();
                    listData.addAll(error.getData());
                    // Page 0 builds a new adapter over listData; later pages only notify it, so a
                    // page-0 response must have created the adapter first.
                    adapter = new ErrorAdapter(listData, this, ParamList.ERROR);
                    olv.setAdapter(adapter);
                } else {
                    listData.addAll(error.getData());
                    adapter.notifyDataSetChanged();
                }
                if (listData.size() < error.getNums()) {
                    currrentPage++;
                    olv.setPullLoadEnable(true);
                } else
                    olv.setPullLoadEnable(false);
            }
        }
    }

    /**
     * Reuses the existing dialog if there is one, cancelling it first when it is already showing,
     * then shows it again with the submit message.
     */
    public void showPro() {
        if (pro == null)
            pro = new ProgressDialog(this);
        if (pro.isShowing())
            pro.cancel();
        pro.setMessage(getString(R.string.pro_submit));
        pro.show();
    }

    public void cancelPro() {
        try {
            if (pro != null)
                pro.cancel();
        } finally {
            // Dropping the reference makes the next showPro create a new dialog.
            pro = null;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to page 0 makes showListView replace the rows instead of appending them.
        isfrash = true;
        currrentPage = 0;
        initData(currrentPage);
    }

    @Override
    public void onLoadMore() {
        // showListView has already advanced currrentPage, so this fetches the next page; the
        // footer is stopped at once, not when the response arrives.
        initData(currrentPage);
        olv.stopLoadMore();
    }

    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
        Intent it = new Intent(this, ErrorDtailActivity.class);
        // the list has a header row, so positions start at 1
        app.error = listData.get(position - 1);
        // The intent carries no extras; the row map, with productId and seriesName added, goes
        // through app.error. It is the same map held in listData, so the added keys also stay on
        // the list row.
        app.error.put("productId", 0);
        app.error.put("seriesName", app.typeno.get("seriesName"));
        startActivity(it);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                // Search starts over from page 0 with the text now in the keyword box.
                if (listData != null)
                    listData.clear();
                currrentPage = 0;
                showPro();
                initData(0);
                break;
            case R.id.iv_top_back1:
                finish();
                break;
            default:
                break;
        }
    }

}
