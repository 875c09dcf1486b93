/*
 * Shows the user's account balance and a three-tab record list, first showing the balance passed
 * in the launching intent and then replacing it with the server's figure. onCreate runs init
 * before getMyCount, because the response callback writes to tv_mcount and reads app.userbean,
 * both set up in init. The radio buttons and the ViewPager drive each other: a checked button
 * selects a page and a selected page checks its button. A progress dialog is shown for the request
 * and closed on both success and failure.
 */
package com.belvovik.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.adapter.MyFragmentAdapter;
import com.belvovik.common.UserSharePrefence;
import com.belvovik.fragment.myinfofragment.checkFarg;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.until.Communication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 小麦账户
 */
public class WheatAccountActi extends FragmentActivity implements
        View.OnClickListener, android.widget.RadioGroup.OnCheckedChangeListener {

    private TextView tv_top_title;
    private ImageView iv_top_right, iv_top_back;
    private MyApplication app;

    private ViewPager mViewPager;

    private RadioGroup radioGroup;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;

    /**
     * Balance string from the intent extra "balance"; it may be null when the extra is absent, and
     * it is shown until the server reply changes it.
     */
    private String balance;

    private TextView tv_mcount;

    /**
     * Shared by showPro and cancelPro; cancelPro sets it to null, so the next showPro builds a
     * fresh dialog.
     */
    private ProgressDialog pro;
    /**
     * Status filters handed to each checkFarg page; each one is used for exactly one page.
     */
    final private String TYPE_ALL = "-1";
    final private String TYPE_UNPAID = "0";
    final private String TYPE_PAID = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_wheateaccountlist);
        balance = getIntent().getStringExtra("balance");
        pro = new ProgressDialog(this);
        init();
        getMyCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void init() {

        app = ((MyApplication) getApplication());
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        iv_top_back.setOnClickListener(this);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setText("麦穗账户");
        tv_top_title.setVisibility(View.GONE);

        radioGroup = (RadioGroup) findViewById(R.id.mainTabGroup);
        findViewById(R.id.lay_top_title_radio).setVisibility(View.VISIBLE);
        findViewById(R.id.tab_tab_item_c).setVisibility(View.VISIBLE);
        rb1 = (RadioButton) findViewById(R.id.tab_subscribe);
        rb1.setText("  全部   ");
        rb1.setChecked(true);
        rb2 = (RadioButton) findViewById(R.id.tab_brand);
        rb2.setText("已结清");
        rb3 = (RadioButton) findViewById(R.id.tab_tab_item_c);
        rb3.setText("未结清");
        radioGroup.setOnCheckedChangeListener(this);

        iv_top_right = (ImageView) findViewById(R.id.iv_top_right);
        iv_top_right.setImageResource(R.mipmap.icon_zhifubao);
        iv_top_right.setVisibility(View.VISIBLE);
        iv_top_right.setOnClickListener(this);
        findViewById(R.id.tv_top_right).setVisibility(View.GONE);

        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        // A limit of 2 keeps both neighbours of any page alive, so all three list fragments stay
        // loaded while tabs are switched.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setOnPageChangeListener(new TabOnPageChangeListener());

        // The list order fixes the page indexes: 0 is all, 1 is paid ("已结清") and 2 is unpaid
        // ("未结清"). Both onCheckedChanged and onPageSelected rely on this order, so reordering here
        // means updating both switches.
        checkFarg mFirstFragment = new checkFarg(TYPE_ALL);
        checkFarg mSecondFragment = new checkFarg(TYPE_PAID);
        checkFarg mFourFragment = new checkFarg(TYPE_UNPAID);
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(mFirstFragment);
        fragmentList.add(mSecondFragment);
        fragmentList.add(mFourFragment);
        MyFragmentAdapter myFragmentAdapter = new MyFragmentAdapter(
                getSupportFragmentManager(), fragmentList);

        mViewPager.setAdapter(myFragmentAdapter);
        tv_mcount = (TextView) findViewById(R.id.tv_mcount);
        tv_mcount.setText(balance);
    }

    public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int postion) {

            // Keeps the radio row in step when the user swipes, using the same index-to-button
            // mapping as onCheckedChanged.
            switch (postion) {
                case 0:
                    rb1.setChecked(true);
                    break;
                case 1:
                    rb2.setChecked(true);
                    break;
                case 2:
                    rb3.setChecked(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * An already showing dialog is cancelled before the new message is set, so one call replaces
     * any message currently on screen.
     */
    private void showPro(String msg) {
        if (pro == null) {
            pro = new ProgressDialog(this);
        }
        if (pro.isShowing())
            pro.cancel();
        pro.setMessage(msg);
        pro.show();
    }

    private void cancelPro() {
        try {

            if (pro != null)
                pro.cancel();
        } finally {
            // Runs even if cancel throws, so the dialog reference is always dropped after this
            // call.
            pro = null;
        }
    }

    /**
     * 获取账户信息
     */
    private void getMyCount() {
        showPro("加载中");
        RequestParams params = new RequestParams();
        // Requires app.userbean to be loaded already; the user id is the only request parameter.
        params.put("userId", app.userbean.getUserId());
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Communication.GETMYCOUNT, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject json = new JSONObject(content);
                            int status = json.optInt("status");
                            // Both 1 and 200 count as success; any other status leaves the label
                            // and the stored user untouched.
                            if (1 == status || 200 == status) {
                                JSONObject data = json.optJSONObject("data");
                                // mCount keeps its fraction, so a server value of 12.5 shows as 12.5.
                                // A missing key gives 0.
                                float mCount = (float) data.optDouble("mCount", 0);
                                // The server value is compared with the cached user, not with the
                                // label. With a cached 10.0 and a reply of 12.5, the cache is
                                // updated, saved and the label shows "12.5". If the reply equals
                                // the cached value, the label keeps the intent's balance. A
                                // missing "data" object makes the lookup throw inside the try, so
                                // the exception is printed and nothing is changed.
                                if (mCount != app.userbean.getmCount()) {
                                    app.userbean.setmCount(mCount);
                                    // Writing the bean to preferences keeps the new balance after
                                    // the app restarts, not only in memory.
                                    UserSharePrefence.writeUserBean(
                                            getApplicationContext(),
                                            app.userbean);
                                    tv_mcount.setText("" + mCount);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // In the finally block, so the dialog also closes when parsing fails.
                            cancelPro();
                        }
                        super.onSuccess(content);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {

                        // Closes the dialog before the toast, so a failed request never leaves the
                        // spinner on screen.
                        cancelPro();
                        Toast.makeText(WheatAccountActi.this, "网络异常",
                                Toast.LENGTH_SHORT).show();
                        super.onFailure(error, content);
                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The top-right icon opens TransinfoActi on top of this screen; this screen stays on
            // the back stack.
            case R.id.iv_top_right:
                Intent it = new Intent(WheatAccountActi.this,
                        TransinfoActi.class);
                startActivity(it);
                break;
            case R.id.iv_top_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each button id to its page index; it has to match the fragment order built in init.
        switch (checkedId) {
            case R.id.tab_subscribe:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tab_brand:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.tab_tab_item_c:
                mViewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }
}
