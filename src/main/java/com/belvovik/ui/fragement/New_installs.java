/*
 * Shows installation instructions for the product held in app.prodetail. A worker thread fetches a
 * list of installation modes into listData and posts message 0. The main-thread handler then
 * renders the first mode's HTML in the web view and fills a list of all modes to pick from.
 * Tapping the mode name toggles that list, and picking an entry swaps the HTML and hides it. The
 * check icon first ensures storage permissions, then saves a screenshot of the window as a PNG and
 * opens the error-check screen with that file path.
 */
package com.belvovik.ui.fragement;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.adapter.InstallNameAdapter;
import com.belvovik.ui.CheckErrorActi;
import com.belvovik.ui.ProductTabActivity;
import com.belvovik.until.Communication;
import com.belvovik.until.Constant;
import com.belvovik.until.MyUtil;
import com.belvovik.until.easypermissions.EasyPermissions;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class New_installs extends AppCompatActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {


    private TextView tabTitle;// 名字
    private ImageView btn_popupwindow;// 右侧按钮
    /**
     * Written by the worker thread and read only after the handler receives its message; each
     * entry needs modeName and installation keys.
     */
    private List<Map<String, Object>> listData;
    private Map<String, Object> proInfo;
    private MyApplication app;
    /**
     * Renders the installation HTML of the selected mode.
     */
    private WebView wv;// 显示产品信息
    private ProgressDialog pro;
    /**
     * Lists every mode; its visibility is toggled by tapping the mode name.
     */
    private ListView lv_install;
    private InstallNameAdapter dap;
    private TextView tv_install_name;
    private String title;
    private ImageView new_check_install_pro;//检测

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_installs);
        app = (MyApplication) getApplication();
        proInfo = app.prodetail;
        initView();
        initData();
    }

    private void initView() {
        // Both keys must be present in prodetail, or toString throws a NullPointerException here.
        title = proInfo.get("seriesName").toString() + "\n" + proInfo.get("productName").toString();
        btn_popupwindow = (ImageView) findViewById(R.id.iv_top_right1);
        btn_popupwindow.setOnClickListener(this);
        // The top-right button is wired to the click listener but never shown.
        btn_popupwindow.setVisibility(View.INVISIBLE);
        // 返回按钮
        ImageView back = (ImageView) findViewById(R.id.iv_top_back1);
        back.setOnClickListener(this);

        tabTitle = (TextView) findViewById(R.id.tv_top_title1);
        tabTitle.setText(title);
        new_check_install_pro = (ImageView) findViewById(R.id.new_check_install_pro);
        new_check_install_pro.setOnClickListener(this);
        wv = (WebView) findViewById(R.id.webview);
        wv.getSettings().setDefaultTextEncodingName("UTF-8");
        lv_install = (ListView) findViewById(R.id.lv_install);
        tv_install_name = (TextView) findViewById(R.id.tv_install_name);
        tv_install_name.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    show();
                    break;
            }
            // Cancelled for every message, so pro must already be assigned before the worker
            // thread posts.
            pro.cancel();

        }

        ;
    };

    private void initData() {
        // Assigned before the thread starts so the handler's cancel call has a dialog to act on.
        pro = new ProgressDialog(this);
        pro.setMessage("正在加载...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> param = new HashMap<String, Object>();
                Communication con = new Communication();
                // Only the product id is sent; the response is the full mode list.
                param.put("productId", proInfo.get("id").toString());
                listData = con.getListData(app, Communication.INSTALLS, param);
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    private void show() {
        if (listData != null && listData.size() > 0) {
            // The first mode is shown by default.
            tv_install_name.setText(listData.get(0).get("modeName").toString());
            String content = listData.get(0).get("installation").toString();
            // Every occurrence of "fileItems" is prefixed with Communication.HOST, so a path like
            // fileItems/a.png in the HTML gets HOST placed before it; the pattern has no regex
            // metacharacters, so replaceAll matches it literally.
            content = content.replaceAll("fileItems", Communication.HOST + "fileItems");
            // A null base URL means the page resolves resources only through the absolute paths
            // built above.
            wv.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
            dap = new InstallNameAdapter(listData, this.getApplicationContext());
            lv_install.setAdapter(dap);
            lv_install.setDivider(null);
            // Picking a mode repeats the same HTML rewrite for that entry and collapses the list
            // afterwards.
            lv_install.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    String content = listData.get(i).get("installation").toString();
                    content = content.replaceAll("fileItems", Communication.HOST + "fileItems");
                    tv_install_name.setText(listData.get(i).get("modeName").toString());
                    lv_install.setVisibility(View.GONE);
                    wv.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                }
            });
        } else {
            // No mode list leaves the web view and list empty and only shows a toast.
            MyUtil.showToast(this, getString(R.string.nodata));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back1:
                finish();
                break;
            case R.id.tv_install_name:
                // Tapping the mode name shows the list when it is hidden and hides it otherwise.
                if (lv_install.getVisibility() == View.GONE) {
                    lv_install.setVisibility(View.VISIBLE);
                } else {
                    lv_install.setVisibility(View.GONE);
                }

                break;
            case R.id.new_check_install_pro://检测
                // The screenshot runs only once storage permissions are held, either now or
                // through the grant callback.
                easyPermissions();
                break;
        }
    }


    /**
     * 截取当前界面保存为图片，并打开错误检测页面
     *
     * @param acti
     */
    @SuppressLint("SdCardPath")
    private void checkError1(Activity acti) {

        String fname = Constant.SDCARD + "screenshot.png";
        // The decor view covers the whole window, so the capture includes the title bar and web
        // view.
        View view = acti.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        // Without a drawing-cache bitmap the method returns before writing any file or opening the
        // check screen.
        if (bitmap != null) {
            System.out.println("");
            Log.e("123", "bitmap got!");
        } else {
            return;
        }
        try {
            // The file path is Constant.SDCARD followed by screenshot.png, so each capture
            // overwrites the previous one.
            FileOutputStream fo = new FileOutputStream(fname);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo);
            Log.e("123", "bitmap got!");
            // The check screen receives the file path, a module label and the flag "product".
            Intent in = new Intent(this, CheckErrorActi.class);
            in.putExtra("url", fname);
            in.putExtra("mod", "产品安装");
            in.putExtra("flag", "product");
            startActivity(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void easyPermissions() {

        String[] perms = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Read and write storage are requested together under request code 0.
        if (EasyPermissions.hasPermissions(this, perms)) {
            //有权限
            checkError1(this);
        } else {
            EasyPermissions.requestPermissions(this, "获取读取文件的权限", 0, perms);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 跳转到主界面
            Intent in = new Intent(this, ProductTabActivity.class);
            startActivity(in);
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions with this activity as the callback target, which is
        // how onPermissionsGranted or onPermissionsDenied is reached.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        //成功获取
        checkError1(this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //拒绝获取
        Toast.makeText(this,"没权限",Toast.LENGTH_SHORT).show();
    }
}
