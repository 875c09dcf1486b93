/*
 * Shows the HTML introduction of one series in a WebView and lets the user report a problem about
 * it with a screenshot. getData requests the text for the intent's "id" extra and passes it to
 * show, which loads it, or shows a toast when it is empty. The report button first checks read and
 * write storage permissions through EasyPermissions. The capture then runs either at once or from
 * onPermissionsGranted after the system prompt. checkError1 writes the window image to a PNG file
 * and opens CheckErrorActi with that file path.
 */
package com.belvovik.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.R;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.until.Communication;
import com.belvovik.until.Constant;
import com.belvovik.until.HtmlFormat;
import com.belvovik.until.JavascriptInterface;
import com.belvovik.until.MyUtil;
import com.belvovik.until.MyWebViewClient;
import com.belvovik.until.easypermissions.EasyPermissions;

import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;

/**
 * 系列介绍界面
 */
public class SeriesInfoActivity extends AppCompatActivity implements View.OnClickListener, EasyPermissions
        .PermissionCallbacks {

    /**
     * Series id from the intent, sent as seriesId and passed on to the report screen.
     */
    private String id;
    private WebView webView;
    private ProgressDialog pro;
    private ImageView new_check_intro;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pro_picinfo);
        Intent myIntent = getIntent();
        id = myIntent.getStringExtra("id");
        String brandname = myIntent.getStringExtra("brandname");
        String name = myIntent.getStringExtra("name");
        ((ImageView) findViewById(R.id.iv_top_back1)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_top_title1)).setText(brandname + "\n" + name);
        ((ImageView) findViewById(R.id.iv_top_right1)).setVisibility(View.INVISIBLE);

        webView = (WebView) findViewById(R.id.wv_info);

        new_check_intro = (ImageView) findViewById(R.id.new_check_intro);
        new_check_intro.setOnClickListener(this);


        getData();
    }

    private void getData() {
        showPro();
        RequestParams params = new RequestParams();
        params.put("seriesId", id);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Communication.SER_INFO, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                JSONObject object;
                try {
                    object = new JSONObject(content);
                    // getInt throws when status is missing; the catch below swallows the error and
                    // finally still closes the dialog.
                    int status = object.getInt("status");
                    if (1 == status || 200 == status) {
                        // If data is absent, optJSONObject returns null and this call throws,
                        // which is caught like any parse error.
                        String html = object.optJSONObject("data").optString("seriesShow");
                        show(html);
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

    private void show(String html) {
        if (TextUtils.isEmpty(html)) {
            MyUtil.showToast(getApplicationContext(), "暂无该系列的说明介绍");
        } else {
            // The HTML is rewritten by HtmlFormat.getNewContent and then loaded as UTF-8
            // text/html.
            webView.loadDataWithBaseURL(null, HtmlFormat.getNewContent(html), "text/html", "utf-8", null);
            // Page scripts reach the JavascriptInterface under the name imagelistner.
            webView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
            webView.setWebViewClient(new MyWebViewClient(webView));
        }
    }

    /**
     * Reuses the dialog if one exists, cancelling it first when it is already showing, then shows
     * it with the submit message.
     */
    private void showPro() {
        if (pro == null)
            pro = new ProgressDialog(this);
        if (pro.isShowing())
            pro.cancel();
        pro.setMessage(getString(R.string.pro_submit));
        pro.show();
    }

    private void cancelPro() {
        try {
            if (pro != null)
                pro.cancel();
        } finally {
            // Dropping the reference makes the next showPro create a new dialog.
            pro = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back1:
                finish();
                break;
            case R.id.new_check_intro:
                easyPermissions();
                break;

            default:
                break;
        }
    }


    /**
     * Request code 0 comes back through onRequestPermissionsResult, which EasyPermissions turns
     * into onPermissionsGranted or onPermissionsDenied.
     */
    private void easyPermissions() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            checkError1(this);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "获取读取文件的权限",
                    0, perms);
        }
    }

    /**
     * 截图
     *
     * @param acti 当前activity
     */
    @SuppressLint("SdCardPath")
    private void checkError1(Activity acti) {

        // A local dialog with no message, separate from the pro field used while loading.
        final ProgressDialog pro = new ProgressDialog(this);
        pro.show();

        String fname = Constant.SDCARD + "screenshot.png";

        // The decor view covers the whole window of this activity, title bar included, so the
        // capture holds everything shown on this screen.
        View view = acti.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null) {
            System.out.println("");
        }
        try {
            FileOutputStream fo = new FileOutputStream(fname);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo);
            Log.e("123", "bitmap got!");

            // CheckErrorActi gets the image path as url and the series id, plus fixed mod and flag
            // values.
            Intent in = new Intent(SeriesInfoActivity.this, CheckErrorActi.class);
            in.putExtra("url", fname);
            in.putExtra("mod", "产品介绍");
            in.putExtra("flag", "ser");
            in.putExtra("id", id);
            startActivity(in);
            pro.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            pro.cancel();
            Toast.makeText(this, "截图失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which calls the grant or deny method below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Reached after the user grants the request made in easyPermissions.
        checkError1(this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Toast.makeText(this, "没权限", Toast.LENGTH_SHORT).show();
    }
}
