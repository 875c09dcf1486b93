/*
 * Shows the detail screen for the product that the application object holds in prodetail, and runs
 * the collect, share and error-report actions for it. onCreate reads that map, wires the header
 * and tab bar, then starts two GETs to the same params endpoint: getdata reads the collect status
 * and part flags, and initData reads the parameter rows. The response callbacks store their
 * results in fields (isCollected, the four part strings, listData, looks, flag) and post a code to
 * handler, which updates the views and closes the progress dialog. The appearance tab fetches
 * picture data before opening New_looks. The error-report button checks storage permissions,
 * screenshots the window and hands the file path to CheckErrorActi.
 */
package com.belvovik.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.belvovik.MyApplication;
import com.belvovik.ParamList;
import com.belvovik.R;
import com.belvovik.adapter.ParamsAdapter;
import com.belvovik.common.UserSharePrefence;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.model.ClickablePic;
import com.belvovik.ui.fragement.New_Dimens;
import com.belvovik.ui.fragement.New_Error;
import com.belvovik.ui.fragement.New_looks;
import com.belvovik.until.CHScrollView;
import com.belvovik.until.Communication;
import com.belvovik.until.Constant;
import com.belvovik.until.MyUtil;
import com.belvovik.until.easypermissions.EasyPermissions;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fixed paths on external storage are used for the share image and the screenshot.
 */
@SuppressLint("SdCardPath")
public class ProductTabActivity extends FragmentActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Source of prodetail, the product map read in onCreate, and of userbean, whose user id goes
     * into most requests.
     */
    public MyApplication app;
    /**
     * One dialog shared by every request; showPro and cancelPro both act on this instance.
     */
    public ProgressDialog pro;
    private int tabTag;// 切换选项卡标志
    private ImageView btn_popupwindow, iv_collect;
    private LinearLayout tabGroup;
    private Button tab0, tab1, tab2, tab3, tab4, tab5;// 底部选项卡按钮
    private TextView tab_title;
    /**
     * Written by the getdata, delete and handler paths and read by onClick to choose between
     * addCollection and delCollection; it also picks the collect icon.
     */
    private volatile boolean isCollected;// 是否已经收藏
    private String seriesId, seriesName, productid, productName, brandName, title;
    /**
     * A value of "0" hides the matching tab. The empty defaults are not "0", so if getdata fails
     * to parse, handler case 1 hides no tab and shows the tab group.
     */
    private String faultDiagnosisPart = "", appearancePart = "", dimensionPart = "", installationPart = "";
    /**
     * Must contain seriesId, id, seriesName, productName and brandName, since onCreate calls
     * toString on each and a missing key throws NullPointerException.
     */
    public Map<String, Object> proInfo;
    /**
     * True while the popup is considered open; the collect, share and error-report clicks reset
     * it, so the next toggle opens the popup again.
     */
    private boolean mflag = false;
    private ImageView new_check;
    private PopupWindow popupWindow;

    /**
     * Outcome of the last add-collection response, read by handler case 0.
     */
    private boolean flag = false;
    private ListView lv_protabparam;
    private ParamsAdapter adapter;
    private List<Map<String, Object>> listData;
    /**
     * Holds at most one picture, built from the first entry of the picture-info response.
     */
    private List<ClickablePic> looks;
    private TextView tv_add;
    /**
     * Passed unchanged as the "mod" extra to CheckErrorActi; nothing in this class reassigns it.
     */
    private String mod = "外观";//上传错误报告给哪一个框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // proInfo must be read before findView, because findView shows the title built from it.
        // getdata and initData then run asynchronously, each reporting back through handler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_tab);
        app = (MyApplication) getApplication();
        pro = new ProgressDialog(this);
        proInfo = app.prodetail;
        seriesId = proInfo.get("seriesId").toString();
        productid = proInfo.get("id").toString();
        seriesName = proInfo.get("seriesName").toString();
        productName = proInfo.get("productName").toString();
        brandName = proInfo.get("brandName").toString();
        Log.e("seiriesid", proInfo.get("seriesId").toString());
        Log.e("productid", proInfo.get("id").toString());
        // Series name and product name on two lines, e.g. "S1\nP9", shown in the header title.
        title = proInfo.get("seriesName").toString() + "\n" + proInfo.get("productName").toString();
        tabTag = 1;
        findView();
        getdata();
        initData();
    }


    /**
     * Keeps the registered horizontal scroll views in step. Every view except mTouchView, the one
     * the user is dragging, scrolls to the same offset. For example, dragging one to x=120 moves
     * the others to 120. The reference check stops the dragged view from being scrolled again.
     */
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        for (CHScrollView scrollView : mHScrollViews) {
            if (mTouchView != scrollView)
                scrollView.smoothScrollTo(l, t);
        }
    }

    /**
     * mTouchView is the view currently driving the scroll; mHScrollViews lists every view that
     * onScrollChanged keeps aligned.
     */
    public HorizontalScrollView mTouchView;
    public List<CHScrollView> mHScrollViews = new ArrayList<>();

    private void findView() {

        btn_popupwindow = (ImageView) findViewById(R.id.iv_top_right1);
        btn_popupwindow.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the icon's space in the header layout.
        btn_popupwindow.setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.iv_top_back1)).setOnClickListener(this);
        tab_title = (TextView) findViewById(R.id.tv_top_title1);
        tab_title.setText(title);
        new_check = (ImageView) findViewById(R.id.new_check);
        new_check.setOnClickListener(this);

        tabGroup = (LinearLayout) findViewById(R.id.main_tab_group);
        tab0 = (Button) findViewById(R.id.main_tab_introduce);
        tab1 = (Button) findViewById(R.id.main_tab_params);
        tab2 = (Button) findViewById(R.id.main_tab_dimens);
        tab3 = (Button) findViewById(R.id.main_tab_installs);
        tab4 = (Button) findViewById(R.id.main_tab_errors);
        tab5 = (Button) findViewById(R.id.main_tab_faces);
        tab0.setOnClickListener(this);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
        tab5.setOnClickListener(this);
        iv_collect = (ImageView) findViewById(R.id.textview_collect);
        iv_collect.setOnClickListener(this);
        findViewById(R.id.textview_share).setOnClickListener(this);
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_add.setOnClickListener(this);
        lv_protabparam = (ListView) findViewById(R.id.lv_protabparam);
    }


    /**
     * The field initializer runs on the thread that builds the activity, so handleMessage runs
     * there. Every branch falls through to cancelPro, which closes any open dialog, even one shown
     * for a different request.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 404:
                    Toast.makeText(getApplicationContext(), "获取数据失败！", Toast.LENGTH_SHORT).show();
                    break;
                case 0:// 添加收藏
                    // flag is set by the add-collection callback; only a 200 status sets it true.
                    if (flag) {
                        MyUtil.showToast(getApplicationContext(), "收藏成功！");
                        isCollected = true;
                        iv_collect.setImageResource(R.mipmap.sc_s);
                    } else {
                        MyUtil.showToast(getApplicationContext(), "收藏失败！");
                    }
                    break;
                case 1:// 选项卡显示与收藏状态
                    // If all four flags are "0", no tab is hidden and the group keeps its layout
                    // visibility. Otherwise only the flagged tabs go; e.g. fault "0" and
                    // appearance "1" hides tab4, keeps tab5 and shows the group.
                    if (!(faultDiagnosisPart.equals("0") && appearancePart.equals("0")
                            && dimensionPart.equals("0") && installationPart.equals("0"))) {
                        if (faultDiagnosisPart.equals("0")) {
                            tab4.setVisibility(View.GONE);
                        }
                        if (appearancePart.equals("0")) {
                            tab5.setVisibility(View.GONE);
                        }
                        if (dimensionPart.equals("0")) {
                            tab2.setVisibility(View.GONE);
                        }
                        if (installationPart.equals("0")) {
                            tab3.setVisibility(View.GONE);
                        }
                        tabGroup.setVisibility(View.VISIBLE);
                    }
                    // The icon reflects isCollected even when getdata's parse failed, in which
                    // case it keeps its default false.
                    if (isCollected)
                        iv_collect.setImageResource(R.mipmap.sc_s);
                    else
                        iv_collect.setImageResource(R.mipmap.sc);
                    break;
                case 3:
                    // listData stays null when the params request failed or its JSON did not
                    // parse, so the list is left without an adapter.
                    if (listData != null) {
                        adapter = new ParamsAdapter(listData, ProductTabActivity.this, ParamList.PARAM);
                        lv_protabparam.setAdapter(adapter);
                    }
                    break;
                case 999:
                    // Code 999 is only posted after looks has been checked non-empty, so get(0)
                    // has an element.
                    Intent inwaig = new Intent(ProductTabActivity.this, New_looks.class);
                    inwaig.putExtra("bean", looks.get(0));
                    startActivity(inwaig);
                    break;
            }
            cancelPro();
        }
    };


    /**
     * Shows the dialog, fetches picture info for this product and builds one ClickablePic from the
     * first data entry: width, view name, image URL and mark points. Opening New_looks is deferred
     * to handler code 999.
     */
    private void initwaiguanData() {
        showPro();
        final RequestParams params = new RequestParams();
        params.put("productId", proInfo.get("id").toString());
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(Communication.PIC_INFO, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    int status = object.optInt("status");
                    if (1 == status || 200 == status) {
                        JSONArray pros = object.optJSONArray("data");
                        // An empty or missing data array builds nothing, so no 999 is posted for
                        // this response.
                        if (null != pros && pros.length() > 0) {
                            JSONObject pro = pros.getJSONObject(0);
                            // The list is created before the fields are read, so a missing
                            // pictureWidth, view, imgUrl or mark makes getDouble, getString or
                            // getJSONArray throw. looks then stays empty and 999 is skipped.
                            looks = new ArrayList<>();
                            ClickablePic cp = new ClickablePic();
                            cp.setSideSize(pro.getDouble("pictureWidth"));
                            Log.e("width", pro.getDouble("pictureWidth") + "");
                            cp.setName(pro.getString("view"));
                            cp.setUrl(pro.getString("imgUrl"));
                            JSONArray array = pro.getJSONArray("mark");
                            cp.setPoints(MyUtil.returnJsonList(array));
                            looks.add(cp);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cancelPro();
                    // Runs after both success and a caught parse error, so the dialog is always
                    // closed before the handler decides whether to open the viewer.
                    if (null != looks && looks.size() > 0) {
                        handler.sendEmptyMessage(999);
                    }
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                cancelPro();
                Toast.makeText(ProductTabActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                super.onFailure(error, content);
            }
        });
    }


    /**
     * Reads the productParams array from the same endpoint getdata uses and stores the rows in
     * listData for handler case 3. A network failure posts nothing, so the list stays empty.
     */
    private void initData() {
        RequestParams params = new RequestParams();
        params.put("productId", proInfo.get("id").toString());
        params.put("userId", app.userbean.getUserId());
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(Communication.PRODUCTPARAMS, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject joall = new JSONObject(content);
                    int status = joall.optInt("status");
                    // Both 1 and 200 are accepted as success, as in the other GET callbacks.
                    if (1 == status || 200 == status) {
                        JSONArray ja = joall.getJSONObject("data").getJSONArray("productParams");
                        listData = MyUtil.returnJsonList(ja);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Posted in finally, so code 3 arrives even after a parse error; the handler's
                    // null check covers that case.
                    handler.sendEmptyMessage(3);
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }


    public void showPro() {
        // Recreates the dialog only if the field was cleared; otherwise the same one is reused.
        if (null == pro) {
            pro = new ProgressDialog(this);
        }
        // Cancelling a dialog that is already showing before showing it again resets it with the
        // submit message.
        if (pro.isShowing()) {
            pro.cancel();
        }
        pro.setMessage(getString(R.string.pro_submit));
        pro.show();
    }

    public void cancelPro() {
        // Does nothing when no dialog is showing, so the handler and callbacks can call it freely.
        if (pro != null && pro.isShowing()) {
            pro.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; ids with no case, such as the introduce and params tabs, reach
        // default and do nothing.
        switch (v.getId()) {
            case R.id.iv_top_back1:
                finish();
                break;
            case R.id.iv_top_right:
                showPopupWindow();
                break;

            case R.id.main_tab_dimens:
                // The dimension, error and install screens open at once; only the install screen
                // gets an extra, the brand name.
                Intent in = new Intent(this, New_Dimens.class);
                startActivity(in);
                break;

            case R.id.main_tab_errors:
                Intent inError = new Intent(this, New_Error.class);
                startActivity(inError);
                break;
            case R.id.main_tab_faces:
                // The appearance screen opens only after initwaiguanData's request returns a
                // picture.
                initwaiguanData();
                break;
            case R.id.main_tab_installs:
                Intent install = new Intent(this, SeriesInstallActi.class);
                install.putExtra("brandname", brandName);
                startActivity(install);
                break;
            case R.id.new_check:
                mflag = false;
                easyPermissions();
                break;

            case R.id.textview_collect:
                mflag = false;
                // The current isCollected value decides whether this click removes or adds the
                // collection.
                if (isCollected) {
                    delCollection();
                } else {
                    addCollection();
                }
                break;
            case R.id.textview_share:
                mflag = false;
                showShare();
                break;
            case R.id.tv_add://是否显示tab
                // Toggles the whole tab bar regardless of which tabs handler case 1 removed.
                if (tabGroup.getVisibility() == View.GONE) {
                    tabGroup.setVisibility(View.VISIBLE);
                } else {
                    tabGroup.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    //是否已经添加收藏
    private void getdata() {
        // Loads the collect status and the four part flags under the progress dialog, then posts
        // code 1 so the handler applies them to the icon and tab bar.
        showPro();

        RequestParams params = new RequestParams();
        params.put("productId", proInfo.get("id").toString());
        params.put("userId", app.userbean.getUserId());
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(Communication.PRODUCTPARAMS, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    int status = object.optInt("status");
                    if (1 == status || 200 == status) {
                        JSONObject jdata = object.optJSONObject("data");
                        // optInt gives 0 when the key is absent, so only an explicit 1 counts as
                        // collected. If data itself is absent, jdata is null and the
                        // NullPointerException is caught, leaving every field as it was.
                        isCollected = jdata.optInt("productcollectStatus") == 1;
                        faultDiagnosisPart = jdata.optString("faultDiagnosisPart");
                        appearancePart = jdata.optString("appearancePart");
                        dimensionPart = jdata.optString("dimensionPart");
                        installationPart = jdata.optString("installationPart");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cancelPro();
                    // Code 1 is posted even after a parse error, so the tab decision then uses the
                    // empty default flags.
                    handler.sendEmptyMessage(1);
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On network failure no code 1 is posted, so the icon and tabs keep their initial
                // state.
                cancelPro();
                super.onFailure(error, content);
            }
        });
    }

    //删除收藏
    private synchronized void delCollection() {
        // Posts a delete for this product using the user id from app.userbean and a fixed
        // seriesId. synchronized locks on the activity only while the request is being queued.
        showPro();
        RequestParams param = new RequestParams();
        param.put("userId", app.userbean.getUserId());
        param.put("seriesId", "00");
        param.put("productId", proInfo.get("id").toString());
        AsyncHttpClient client = new AsyncHttpClient();

        client.post(Communication.DEL_COLLECTIONS,
                param, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        boolean isSuccess = false;
                        String msg = "";
                        try {
                            JSONObject show = new JSONObject(content);
                            String sta = show.optString("status");
                            msg = show.optString("msg");
                            // status is read as a string and parsed. A non-numeric value throws
                            // NumberFormatException, which is caught and leaves isSuccess false.
                            if (Integer.parseInt(sta) == 200) {
                                isSuccess = true;
                                isCollected = false;
                                iv_collect.setImageResource(R.mipmap.sc);
                                Toast.makeText(ProductTabActivity.this.getApplicationContext(), "取消收藏成功", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            cancelPro();
                            // Any path that did not reach the 200 branch shows the server's msg,
                            // which is empty if the JSON could not be parsed.
                            if (!isSuccess) {
                                Toast.makeText(ProductTabActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                        super.onSuccess(content);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        cancelPro();
                        Toast.makeText(getApplicationContext(), "提交失败！", Toast.LENGTH_SHORT).show();
                        super.onFailure(error, content);
                    }
                });
    }

    //添加收藏
    private synchronized void addCollection() {
        // Posts this product's id as collectionId with type "product". The user id comes from
        // UserSharePrefence rather than app.userbean. The result reaches the screen through
        // handler code 0.
        showPro();
        RequestParams param = new RequestParams();
        param.put("userId", UserSharePrefence.getUserID(this));
        param.put("collectionId", proInfo.get("id").toString());
        param.put("type", "product");
        AsyncHttpClient client = new AsyncHttpClient();

        client.post(Communication.ADD_COLLECTIONS,
                param, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject show = new JSONObject(content);
                            Log.e("收藏", content);
                            String sta = show.getString("status");
                            // Both the 200 and non-200 branches post code 0, and the handler picks
                            // the success or failure toast from flag.
                            if (Integer.parseInt(sta) == 200) {
                                handler.sendEmptyMessage(0);
                                flag = true;
                            } else {
                                handler.sendEmptyMessage(0);
                                flag = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        super.onSuccess(content);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        cancelPro();
                        Toast.makeText(getApplicationContext(),
                                "提交失败！", Toast.LENGTH_SHORT).show();
                        super.onFailure(error, content);
                    }
                });
    }

    //分享
    private void showShare() {
        // The share link carries the product and series ids and names as query parameters.
        String url = "http://share.example:8080/ShareManual/product?productId=" + productid + "&seriesId=" + seriesId
                + "&productName=" + productName + "&seriesName=" + seriesName;
        // The logo is written to a file because the share image is passed as a path; the path here
        // matches setImagePath below. If the file cannot be opened, the exception is printed and
        // sharing still goes ahead.
        Bitmap bit = BitmapFactory.decodeResource(getResources(), R.mipmap.img_log_top);
        String fname = Constant.SDCARD + "applog.png";
        try {
            FileOutputStream fos = new FileOutputStream(fname);
            bit.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The SDK is initialised before the share dialog is built on each share.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setNotification(R.mipmap.img_log_top, getString(R.string.app_name));
        oks.setTitle("微手册");
        oks.setTitleUrl(url);
        oks.setText("微手册");
        oks.setImagePath(Constant.SDCARD + "applog.png");
        oks.setUrl(url);
        oks.setComment("我是测试评论文本");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url);

        oks.show(this);

    }

    //选择pop
    private void showPopupWindow() {
        // mflag flips on each call, so clicks alternate between showing the popup under the icon,
        // offset by half its width, and dismissing it.
        if (!mflag) {
            popupWindow.showAsDropDown(btn_popupwindow, btn_popupwindow.getLayoutParams().width / 2, 0);
            mflag = true;
        } else {
            mflag = false;
            popupWindow.dismiss();
        }
    }

    /**
     * Request code passed to EasyPermissions; the callbacks below do not check it because this is
     * the only request made.
     */
    private static final int MAR = 0;

    /**
     * The screenshot needs both storage permissions. If they are already held it is taken at once;
     * otherwise the request result comes back through onRequestPermissionsResult to
     * onPermissionsGranted or onPermissionsDenied.
     */
    private void easyPermissions() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            checkError1(this);
        } else {
            EasyPermissions.requestPermissions(this, "获取读取文件的权限", MAR, perms);
        }
    }

    /**
     * Captures the whole window through the decor view's drawing cache, writes it as
     * screenshot.png under Constant.SDCARD, and opens CheckErrorActi with the file path, the mod
     * value and flag "product".
     */
    private void checkError1(Activity acti) {

        String fname = Constant.SDCARD + "screenshot.png";
        View view = acti.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        // getDrawingCache returns null when the view cannot be drawn into a cache, for example at
        // zero size; the click then does nothing visible.
        if (bitmap == null) {
            return;
        }
        try {
            FileOutputStream fo = new FileOutputStream(fname);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo);
            // The report screen is started only after the stream opened, so a
            // FileNotFoundException skips it.
            Intent in = new Intent(this, CheckErrorActi.class);
            in.putExtra("url", fname);
            in.putExtra("mod", mod);
            in.putExtra("flag", "product");
            startActivity(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what turns the system result into the
        // onPermissionsGranted or onPermissionsDenied calls below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Permission now held, so the screenshot flow that easyPermissions deferred runs here.
        checkError1(this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Without the permissions no screenshot is taken and only this toast is shown.
        Toast.makeText(this, "没权限", Toast.LENGTH_SHORT).show();
    }
}
