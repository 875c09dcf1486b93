/*
 * Lists the installation guides of one series and opens the chosen guide in InstallActivity.
 * onCreate takes the series and the selected product from the application object. initData then
 * fetches the guides and stores them on the application through setInstallList, where they stay
 * until onDestroy clears them. When a product is selected, showListView keeps only the guides that
 * name it. Whatever list the adapter shows is kept in shownData, so taps index the same rows.
 */
package com.belvovik.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.adapter.InstallAdapter;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.until.Communication;
import com.belvovik.until.MyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeriesInstallActi extends Activity implements View.OnClickListener {

    private ImageView backBtn;
    MyApplication app = null;

    ListView lv;
    /**
     * Series map taken from the application; its seriesId is sent with the request.
     */
    Map<String, Object> typeno;
    List<Map<String, Object>> listData;
    // the list currently bound to the adapter
    List<Map<String, Object>> shownData;
    InstallAdapter ap;
    SeriesInstallActi content;
    private ProgressDialog pro;

    public Map<String, Object> proInfo;// 当前选中的产品信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_seires_install);
        app = (MyApplication) getApplication();
        backBtn = (ImageView) findViewById(R.id.iv_top_back1);
        ((ImageView) findViewById(R.id.iv_top_right1)).setVisibility(View.INVISIBLE);
        backBtn.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_top_title1)).setText(
                getIntent().getStringExtra("brandname") + "\n" + app.typeno.get("seriesName").toString());
        typeno = app.typeno;
        proInfo = app.prodetail;
        lv = (ListView) findViewById(R.id.lv_seriesinstall);
        initData();
    }

    private void showPro(String message) {
        if (pro == null)
            pro = new ProgressDialog(this);
        if (pro.isShowing())
            pro.cancel();
        pro.setMessage(message);
        pro.show();
    }

    private void cancelPro() {
        try {
            if (pro != null)
                pro.cancel();
        } finally {
            pro = null;
        }
    }

    private void initData() {
        showPro("正在加载数据...");
        RequestParams params = new RequestParams();
        // typeno must hold seriesId; a missing key throws here, after the dialog is already shown.
        params.put("seriesId", typeno.get("seriesId").toString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Communication.SERIESINSTALLS, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                JSONObject object;
                try {
                    object = new JSONObject(content);
                    int status = object.optInt("status");
                    if (1 == status || 200 == status) {
                        JSONArray array = object.optJSONArray("data");
                        // A missing or empty data array leaves the list without an adapter; the
                        // dialog is still closed in finally.
                        if (array != null && array.length() > 0) {
                            listData = MyUtil.returnJsonList(array);
                            // The full, unfiltered list is stored, even when a product filter
                            // applies below.
                            app.setInstallList(listData);
                            showListView();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cancelPro();
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                cancelPro();
                super.onFailure(error, content);
            }

        });
    }

    private void showListView() {
        // When proInfo is non-null it must hold a productName key; an empty name shows every
        // guide.
        if (proInfo != null && !proInfo.get("productName").equals("")) {// 有产品型号时，按productName筛选
            List<Map<String, Object>> mlist = new ArrayList<>();
            for (int position = 0; position < listData.size(); position++) {
                // Each guide's productName must be a JSONArray of product names; the cast fails
                // for any other type.
                JSONArray array = (JSONArray) listData.get(position).get("productName");
                for (int i = 0; i < array.length(); i++) {
                    try {
                        String str = (String) array.get(i);
                        if (str.equals(proInfo.get("productName").toString())) {
                            mlist.add(listData.get(position));
                            // Stopping at the first match adds each guide at most once. For
                            // product A1 and names [A0, A1, A1], the guide is kept once.
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            shownData = mlist;
            // The adapter gets the application context here, not the activity.
            ap = new InstallAdapter(mlist, this.getApplicationContext(), 0);
        } else {
            shownData = listData;
            ap = new InstallAdapter(listData, this.getApplicationContext(), 0);
        }
        lv.setAdapter(ap);
        lv.setOnItemClickListener(item);

    }

    AdapterView.OnItemClickListener item = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent in = new Intent(getApplicationContext(), InstallActivity.class);
            // No header view is added to this ListView, so position indexes the list directly.
            in.putExtra("modeName", shownData.get(position).get("modeName").toString());
            in.putExtra("installSteps", shownData.get(position).get("installSteps").toString());
            // productName is a JSONArray, so this sends the array's JSON text, not a single name.
            in.putExtra("productName", shownData.get(position).get("productName").toString());
            in.putExtra("brandname", getIntent().getStringExtra("brandname"));
            startActivity(in);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back1:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the list stored on the application, so it lives only as long as this screen.
        app.setInstallList(null);
        super.onDestroy();
    }

}
