/*
 * Loads the product's dimension modules and shows one module at a time: a swipeable gallery of its
 * images with a "page/total" counter and a caption, plus an optional list of solution entries that
 * expands and collapses. onCreate reads the product from app.prodetail and starts a worker thread
 * that fetches the modules into lidimens, then posts message 0. The handler then builds the module
 * picker and calls show() on the main thread. dimen (the chosen module) and listData (its image
 * entries) are shared by show(), the pager adapter and the page listener. A separate button asks
 * for storage permission, saves a screenshot of the window and opens CheckErrorActi with it.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.MyApplication;
import com.belvovik.ParamList;
import com.belvovik.R;
import com.belvovik.adapter.DimensNameAdapter;
import com.belvovik.adapter.WordAdapter;
import com.belvovik.model.ErrorModel;
import com.belvovik.ui.CheckErrorActi;
import com.belvovik.ui.ProductTabActivity;
import com.belvovik.until.Communication;
import com.belvovik.until.Constant;
import com.belvovik.until.MyUtil;
import com.belvovik.until.easypermissions.EasyPermissions;
import com.belvovik.until.imagefethcher.ImageFetcher;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 外观尺寸
 */

public class New_Dimens extends AppCompatActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private ImageView iv;
    private List<Map<String, Object>> listData;
    public Map<String, Object> proInfo;
    private MyApplication app;
    /**
     * The module being shown; it is set by the handler and by a tap in the module list, and read
     * by show() and the page listener.
     */
    private ErrorModel dimen = null;
    private ViewPager vp;
    /**
     * Updated on every page change.
     */
    private int currentItem = 0;// 当前页
    private ListView lv, lv_dimens_pro;
    private ImageView btn_popupwindow;
    private TextView tv, pn, word;
    private List<Map<String, Object>> param;
    private ImageView def;// 无数据时的默认图片
    private ImageView new_check_dimens_pro;

    private List<ImageView> imglist = new ArrayList<>();
    private ImageFetcher mImageFetcher;
    private ProgressDialog pro;
    private TextView tabTitle;
    private String title;
    /**
     * Written by the worker thread in initData and read only after message 0 arrives, so the
     * handler is the point where it is handed to the UI.
     */
    private List<ErrorModel> lidimens;
    private DimensNameAdapter ap;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // Message 0 follows the fetch in initData; message 2 only shows a short toast.
            switch (msg.what) {
                case 0: // 处理请求到的Dimens并显示

                    // The first module is shown by default; without any, show() shows the default
                    // image.
                    dimen = (lidimens == null || lidimens.isEmpty()) ? null : lidimens.get(0);
                    // The picker shows every module returned; a tap swaps dimen and redraws
                    // through show().
                    ap = new DimensNameAdapter(lidimens, New_Dimens.this, 0);
                    lv_dimens_pro.setAdapter(ap);
                    lv_dimens_pro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                            // Hides the picker after a choice, so the top-right icon has to be
                            // tapped again to reopen it.
                            dimen = lidimens.get(pos);

                            lv_dimens_pro.setVisibility(View.GONE);
                            show();
                        }
                    });
                    show();

                    break;
                case 2:
                    MyUtil.showToast(New_Dimens.this, "click!");
                    break;
                default:
                    break;
            }
            // Runs for every message, including ones not matched by a case.
            pro.cancel();
        }

    };


    private void show() { // 外观尺寸类型
        // The gallery is built only for a module with at least one image entry; otherwise only the
        // default image is made visible, and the pager is left as it was.
        if (dimen != null && dimen.getData() != null && dimen.getData().size() > 0) {
            listData = dimen.getData();
            def.setVisibility(View.GONE);
            imglist = new ArrayList<ImageView>();
            for (int i = 0; i < listData.size(); i++) {
                ImageView img = new ImageView(this);
                try {
                    // Each entry needs a "dimensionUrl" key; the path is appended to
                    // Communication.HOST1. A missing key throws inside the try and the placeholder
                    // image is used.
                    String imgUrl = listData.get(i).get("dimensionUrl").toString();
                    mImageFetcher.loadImage(Communication.HOST1 + imgUrl,
                            img, false);
                    img.setScaleType(ImageView.ScaleType.FIT_XY); //网络加载按配图xy比例拉伸填充
                } catch (Exception e) {
                    img.setImageResource(R.mipmap.loading_default);


                }
                img.setScaleType(ImageView.ScaleType.FIT_XY); //网络加载按配图xy比例拉伸填充
                imglist.add(img);
            }

            // A new adapter and listener are set for each module shown, so switching modules
            // rebuilds the pages from the new listData.
            vp.setAdapter(new MyViewPagerAdapter());
            vp.setOnPageChangeListener(new MyPageChangeListener(currentItem));
            // The counter restarts at the first image; with 4 entries it reads "1/4", and the
            // caption uses the first entry's "views" value.
            pn.setText("1/" + listData.size());
            tv.setText(dimen.getModuleName() + "/"
                    + listData.get(0).get("views").toString());

        } else {
            def.setVisibility(View.VISIBLE);
        }


        // The solution toggle appears only when the module has solution entries. The list itself
        // is hidden again each time a module is shown, so the user expands it with "详细".
        if (dimen != null && dimen.getSolution() != null
                && dimen.getSolution().size() > 0) {
            iv.setVisibility(View.VISIBLE);
            word.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
            param = dimen.getSolution();
            WordAdapter adapter = new WordAdapter(param, New_Dimens.this, ParamList.DIMEN);
            lv.setAdapter(adapter);
        } else {
            iv.setVisibility(View.GONE);
            word.setVisibility(View.GONE);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_dimens);
        app = (MyApplication) getApplication();
        pro = new ProgressDialog(this);
        // The product map must contain "seriesName", "productName" and "id", because onCreate and
        // initData call toString on them directly.
        proInfo = ((MyApplication) getApplication()).prodetail;
        mImageFetcher = new ImageFetcher(this, 800);
        mImageFetcher.setLoadingImage(R.mipmap.loading_default);

        // The title shows the series name on the first line and the product name on the second.
        title = proInfo.get("seriesName").toString() + "\n" + proInfo.get("productName").toString();


        initView();
        initData(0);
    }

    private void initView() {

        btn_popupwindow = (ImageView) findViewById(R.id.iv_top_right1);
        btn_popupwindow.setOnClickListener(this);
        btn_popupwindow.setVisibility(View.VISIBLE);

        ImageView back = (ImageView) findViewById(R.id.iv_top_back1);// 点击返回，关闭当前窗口
        back.setOnClickListener(this);

        tabTitle = (TextView) findViewById(R.id.tv_top_title1);
        tabTitle.setText(title);

        new_check_dimens_pro = (ImageView) findViewById(R.id.new_check_dimens_pro);
        new_check_dimens_pro.setOnClickListener(this);

        lv_dimens_pro = (ListView) findViewById(R.id.lv_dimens_pro);

        vp = (ViewPager) findViewById(R.id.vp_gallery);
        lv = (ListView) findViewById(R.id.lv_info);
        tv = (TextView) findViewById(R.id.tv_title);
        pn = (TextView) findViewById(R.id.tv_page);
        def = (ImageView) findViewById(R.id.iv_default_img);
        iv = (ImageView) findViewById(R.id.iv_more);
        word = (TextView) findViewById(R.id.tv_word);
        word.setOnClickListener(this);
        iv.setOnClickListener(this);
    }

    private void initData(final int page) {
        pro.setMessage("正在加载数据...");
        // The fetch runs off the main thread. The result only reaches the views through the
        // handler, because the views must be touched on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Map<String, Object> param = new HashMap<>();
                Communication con = new Communication();
                param.put("productId", proInfo.get("id").toString());
                lidimens = con.getError1(app, Communication.PRODUCT_VIEW, param);
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back1:
                finish();
                break;

            case R.id.iv_top_right1:
                // Toggles the module picker between visible and gone.
                if (lv_dimens_pro.getVisibility() == View.GONE) {
                    lv_dimens_pro.setVisibility(View.VISIBLE);
                } else {
                    lv_dimens_pro.setVisibility(View.GONE);
                }


                break;

            case R.id.new_check_dimens_pro:
                easyPermissions();
                break;
            // No break here: iv_more falls through to tv_word, so both the arrow and the text
            // toggle the solution list.
            case R.id.iv_more:

            case R.id.tv_word:
                // Expanding plays the slide-in animation and switches the label to "收起" and the
                // arrow to arrow1. Collapsing starts the other animation, hides the list and
                // restores "详细" and arrow0.
                if (lv.getVisibility() != View.VISIBLE) {
                    lv.setVisibility(View.VISIBLE);
                    word.setText("收起");
                    iv.setImageResource(R.mipmap.arrow1);
                    Animation translateAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.myslidin);

                    lv.startAnimation(translateAnimation2);
                } else {
                    Animation translateAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rignt_in);
                    lv.startAnimation(translateAnimation2);
                    lv.setVisibility(View.GONE);
                    word.setText("详细");
                    iv.setImageResource(R.mipmap.arrow0);
                }
                break;
            default:
                break;
        }
    }


    private void easyPermissions() {
        // Both read and write storage are needed because the screenshot is written to
        // Constant.SDCARD.
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            checkError1(this);
        } else {
            // Request code 1. The answer comes back through onRequestPermissionsResult, which
            // EasyPermissions turns into onPermissionsGranted or onPermissionsDenied.
            EasyPermissions.requestPermissions(this,"获取读取文件的权限", 1, perms);
        }

    }

    @SuppressLint("SdCardPath")
    private void checkError1(Activity acti) {
        // Every capture writes to the same file name, so each screenshot overwrites the previous
        // one.
        String fname = Constant.SDCARD + "screenshot.png";
        View rootView = acti.getWindow().getDecorView();
        // The drawing cache of the decor view captures the whole window as shown, including the
        // title bar.
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        Bitmap bitmap = rootView.getDrawingCache();
        if (bitmap != null) {
            System.out.println("");
            Log.e("123", "bitmap got!");
        } else {
            // Without a bitmap nothing is saved and no screen is opened.
            return;
        }
        FileOutputStream fo;
        try {
            fo = new FileOutputStream(fname);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo);
            Log.e("123", "bitmap got!");
            // CheckErrorActi gets the file path under "url", the module label under "mod" and the
            // source under "flag".
            Intent in = new Intent(this, CheckErrorActi.class);
            in.putExtra("url", fname);
            in.putExtra("mod", "产品尺寸");
            in.putExtra("flag", "product");
            startActivity(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back press-down, ProductTabActivity is started and this screen finishes. The event is
        // still passed to the superclass afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent in = new Intent(this,
                    ProductTabActivity.class);
            startActivity(in);
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the result so EasyPermissions can call the granted or denied callback below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        // Runs the same capture as the direct path in easyPermissions once access is given.
        checkError1(this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Toast.makeText(this, "没权限", Toast.LENGTH_SHORT).show();
    }

    private class MyViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Zero pages until show() has set listData.
            return listData == null ? 0 : listData.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = null;

            if (imglist.size() >= position) {
                view = LayoutInflater.from(New_Dimens.this).inflate(R.layout.lay_img, null);
                ImageView img = (ImageView) view.findViewById(R.id.img);
                try {
                    // Each page inflates lay_img and loads its own image from listData with
                    // FIT_CENTER. A failed lookup shows the placeholder and prints the error.
                    String imgUrl = listData.get(position).get("dimensionUrl").toString();
                    mImageFetcher.loadImage(Communication.HOST1 + imgUrl,
                            img, false);
                    img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } catch (Exception e) {
                    img.setImageResource(R.mipmap.loading_default);
                    e.printStackTrace();
                }
                view.setClickable(true);
                view.setFocusable(true);
                ((ViewPager) container).addView(view, 0);
            }
            // The inflated view itself is the page key; isViewFromObject compares by identity, and
            // destroyItem removes that same view.
            return view;

        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        public MyPageChangeListener(int offset) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentItem = position;
            // Positions are zero-based, so selecting position 2 of 4 images shows "3/4". The
            // caption takes the "views" value of that entry.
            pn.setText((position + 1) + "/" + listData.size());
            tv.setText(dimen.getModuleName() + "/"
                    + listData.get(position).get("views").toString());
        }

    }

}
