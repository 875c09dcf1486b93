/*
 * Lists the appearance pictures of one series and opens the chosen picture in WaiguanDetailActi.
 * initData requests the pictures for the seriesId held in the application's typeno map. Each
 * response entry becomes a ClickablePic with its width, name, products, image URL and marked
 * points. It then calls showList, which binds the list and sets the tap handler. The brand name
 * extra is carried from this screen's intent to the detail screen.
 */
package com.belvovik.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.adapter.waiguanadapter;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.model.ClickablePic;
import com.belvovik.until.Communication;
import com.belvovik.until.MapAreaView;
import com.belvovik.until.MyUtil;
import com.belvovik.until.imagefethcher.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Serieswaiguang extends Activity implements View.OnClickListener {

    private ListView lv_listwaiguan;
    ImageFetcher mImageFetcher;
    int Martop;
    ImageView backBtn;
    List<MapAreaView> imageViews;
    private waiguanadapter waiguan;
    MapAreaView img;
    /**
     * Replaced as a whole by each successful response that has at least one picture; read by the
     * adapter and by the tap handler.
     */
    private List<ClickablePic> looks;
    private ProgressDialog pro;
    private MyApplication app;

    private void showList() {
        // A new adapter is made for each response; taps index looks directly, since no header row
        // is added.
        waiguan = new waiguanadapter(looks, this);

        lv_listwaiguan.setAdapter(waiguan);
        lv_listwaiguan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                Intent in = new Intent(Serieswaiguang.this, WaiguanDetailActi.class);
                // ClickablePic is Serializable, so the picture travels whole as an extra.
                in.putExtra("bean", looks.get(pos));
                in.putExtra("brandname", getIntent().getStringExtra("brandname"));
                startActivity(in);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_series_waiguan);
        app = (MyApplication) getApplication();
        lv_listwaiguan = (ListView) findViewById(R.id.lv_listwaiguan);
        backBtn = (ImageView) findViewById(R.id.iv_top_back1);
        backBtn.setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_top_right1)).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_top_title1)).setText(
                getIntent().getStringExtra("brandname") + "\n" + app.typeno.get("seriesName").toString());
        // The request is asynchronous, so the list fills in later from its callback.
        initData();
        mImageFetcher = new ImageFetcher(this, 800);
        mImageFetcher.setLoadingImage(R.mipmap.loading_default);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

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
        showPro("正在加载...");
        // typeno must hold seriesId; a missing key throws here, after the dialog is already shown.
        String id = app.typeno.get("seriesId").toString();
        RequestParams params = new RequestParams();
        params.put("seriesId", id);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Communication.SERIESWAIGUAN, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                JSONObject object;
                try {
                    object = new JSONObject(content);
                    int status = object.optInt("status");
                    ClickablePic cp;
                    if (1 == status || 200 == status) {
                        JSONArray pics = object.optJSONArray("data");

                        // No pictures, or a missing data array, leaves looks and the shown list
                        // unchanged.
                        if (pics != null && pics.length() > 0) {
                            looks = new ArrayList<>();

                            // getDouble, getString and getJSONArray throw when a field is missing,
                            // so one bad entry stops the whole parse and showList is never called;
                            // finally still closes the dialog.
                            for (int i = 0; i < pics.length(); i++) {
                                JSONObject pic = (JSONObject) pics.get(i);
                                cp = new ClickablePic();
                                cp.setSideSize(pic.getDouble("pictureWidth"));
                                cp.setName(pic.getString("view"));
                                cp.setProductshihe(pic.getString("products"));
                                cp.setUrl(pic.getString("imgUrl"));
                                // mark holds the clickable points, turned into a list of maps for
                                // the picture.
                                JSONArray array = pic.getJSONArray("mark");
                                cp.setPoints(MyUtil.returnJsonList(array));
                                looks.add(cp);
                            }
                            showList();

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

}
