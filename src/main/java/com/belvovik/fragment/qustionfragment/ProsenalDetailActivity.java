/*
 * Shows one user's profile page: a header with their nickname and avatar, a paged list of their
 * posts, a keyword search over those posts, and a bottom bar to follow or unfollow them, ask a
 * question, or share. onCreate reads the shown user's id from the launching intent, builds the
 * views, then getData fetches pages of 50 rows, and show puts them into allitem, the list behind
 * the post adapter. Search keeps its own page counter, currentSearchPage, and gives the list a new
 * adapter over the search rows; emptying the search box switches back to an adapter over allitem,
 * and onLoadMore uses that counter to choose which request to page. The follow state lives in
 * isCollect, and message 1 on mHandler inverts it and redraws the follow button.
 */
package com.belvovik.fragment.qustionfragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.ui.AskquestionActi;
import com.belvovik.until.Communication;
import com.belvovik.until.MyUtil;
import com.belvovik.until.imagefethcher.ImageFetcher;

import jason.lib.internal.PLA_AdapterView;
import jason.view.OneListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人主页
 */
public class ProsenalDetailActivity extends Activity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener, OneListView.IXListViewListener, FindAdapter.OnchangeActivityListener {

    private OneListView lv_prosenal;//个人主页对应的发现集合
    private FindAdapter adapter;//个人主页adpter
    /**
     * Used for the header avatar and passed to every adapter this page builds, so a search adapter
     * loads its images through the same fetcher.
     */
    private ImageFetcher mImageFetcher;
    /**
     * 对应用户id
     */
    private String postuserId;
    private TextView tv_username;//对应用户昵称
    /**
     * cancelPro sets this back to null after each request, and showPro builds a new dialog when it
     * finds null.
     */
    private ProgressDialog pro;
    private TextView tv_talknum;//对应用户发表的帖子数据
    /**
     * Zero-based page index sent as currentPage; show moves it on only after a full page of 50
     * rows, and onRefresh resets it to 0.
     */
    private int currentPage;//当前的页码
    private EditText et_serchar;//在发现集合中搜索对应的关键字

    private ImageView iv_userIcon;//用户头像
    private EditText et_comment;
    private LinearLayout lin_comment;
    private TextView shouchang_question, pinglun_qustion, fenxiang_question;//分别对应的关注 提问 转发


    private TextView radio_zx, radio_pl;//在评论上方的最新 与 热度
    private InputMethodManager inputmanager;//软键盘的管理器
    private EditText et_othernum;//评论一惊展开后回复另一个人的数字
    private MyApplication app;//在这个页面中统一管理我的user以及信息列表一状态更新显示
    /**
     * Post rows from every page loaded so far; the post adapter is built over this list, so show
     * and onRefresh change it and then call notifyDataSetChanged.
     */
    private List<Map<String, Object>> allitem = new ArrayList<Map<String, Object>>();
    /**
     * Search page index, kept apart from currentPage; set to 0 when a new search starts or the box
     * is emptied, and moved on by showsearch after a full page.
     */
    private int currentSearchPage;
    /**
     * True when the shown user is followed; careQues reads it to pick the follow or unfollow
     * endpoint, and getData and message 1 write it.
     */
    private Boolean isCollect = false;


    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * request callbacks are handled on that thread, where views may be changed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 inverts isCollect and sets the matching icon, sc when not followed and
                // sc_s when followed; the label text is the same in both branches.
                case 1:
                    cancelPro();
                    if (isCollect) {
                        isCollect = false;
                        shouchang_question.setText("关注");
                        // getDrawableByResId sets the drawable's bounds, which
                        // setCompoundDrawables needs in order to draw it.
                        Drawable drawable = getDrawableByResId(R.mipmap.sc);
                        shouchang_question.setCompoundDrawables(drawable, null, null, null);
                    } else {
                        isCollect = true;
                        shouchang_question.setText("关注");
                        Drawable drawable = getDrawableByResId(R.mipmap.sc_s);
                        shouchang_question.setCompoundDrawables(drawable, null, null, null);
                    }
                    break;
            }
        }
    };


    @SuppressWarnings("static-access")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prosenal_detail);
        pro = new ProgressDialog(this);
        app = (MyApplication) getApplication();
        // getIntentData must run before getData, which sends postuserId as ID, and initView must
        // run before it too, because the response writes to the list and header views.
        getIntentData();
        initView();
        getData();
    }

    /**
     * Requests page currentPage of the shown user's posts, 50 per page, with the signed-in user as
     * userId and the shown user as ID; on an accepted code it sets the follow state, passes the
     * rows to show and fills the header.
     */
    private void getData() {
        showPro("正在加载数据");
        RequestParams params = new RequestParams();
        params.put("userId", app.userbean.getUserId());
        params.put("ID", postuserId);
        params.put("currentPage", currentPage + "");
        params.put("pageSize", "50");
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Communication.USERCENTER, params,
                new AsyncHttpResponseHandler() {
                    public void onSuccess(String content) {
                        System.out.print("content" + content + "\n");
                        try {
                            JSONObject object = new JSONObject(content);
                            // optInt gives 0 when RtnCode is absent or not numeric, which is
                            // neither accepted code, so nothing on the page changes.
                            int state = object.optInt("RtnCode");
                            if (state == 1 || state == 200) {
                                // The handler will invert the flag. A focusStatus of 1 or more
                                // sets it false first, so it ends up true (followed). Any lower value
                                // sets it true first, so it ends up false.
                                String focusStatus = object
                                        .optString("focusStatus");
                                // optString gives an empty string for a missing focusStatus;
                                // Integer.valueOf then throws NumberFormatException, the Exception
                                // catch below takes it, and the rows for this response are not
                                // shown.
                                if (Integer.valueOf(focusStatus) >= 1) {
                                    isCollect = false;
                                    mHandler.sendEmptyMessage(1);
                                } else {
                                    isCollect = true;
                                    mHandler.sendEmptyMessage(1);
                                }
                                JSONArray list = object.optJSONArray("discoverList");
                                if (list.length() > 0 && list != null) {
                                    // MyUtil.returnJsonList turns the array into one map per post;
                                    // the header below takes nickname and headPicUrl from the
                                    // first map.
                                    List<Map<String, Object>> item = MyUtil.returnJsonList(list);
                                    show(item);
                                    // 用户名
                                    tv_username.setText(item.get(0).get("nickname")
                                            .toString());
                                    String url = item.get(0).get("headPicUrl")
                                            .toString();
                                    // headPicUrl is a path appended to Communication.HOST; an
                                    // empty value leaves the header image as it was.
                                    if (!TextUtils.isEmpty(url)) {
                                        mImageFetcher.loadImage(Communication.HOST
                                                        + url, iv_userIcon,
                                                false);
                                    }
                                } else {
                                    // An empty page ends paging.
                                    show(MyUtil.returnJsonList(list));
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs even when parsing throws, so the loading dialog closes; if
                            // message 1 already cleared pro, cancelPro just finds null.
                            cancelPro();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        cancelPro();
                        Toast.makeText(ProsenalDetailActivity.this, "网络连接错误",
                                Toast.LENGTH_SHORT).show();
                        super.onFailure(error, content);
                    }
                });

    }

    /**
     * 显示
     *
     * @param item
     */
    @SuppressWarnings("static-access")
    private void show(List<Map<String, Object>> item) {
        // Page 0 replaces the contents of allitem and later pages append to it, so a refresh does
        // not duplicate rows.
        if (item.size() > 0 && item != null) {
            if (currentPage == 0) {
                allitem.clear();
                allitem.addAll(item);
                adapter.notifyDataSetChanged();
            } else {
                allitem.addAll(item);
                adapter.notifyDataSetChanged();
            }
            // Example: 50 rows on page 0 move currentPage to 1 and keep load-more on; a next page
            // of 12 rows is appended, currentPage stays 1 and load-more turns off.
            if (50 > item.size()) {
                lv_prosenal.setPullLoadEnable(false);
            } else {
                currentPage++;
                lv_prosenal.setPullLoadEnable(true);
            }
        } else {
            lv_prosenal.setPullLoadEnable(false);
        }
    }

    private void getIntentData() {
        // getStringExtra gives null when the launching intent has no postuserId extra.
        postuserId = getIntent().getStringExtra("postuserId");
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_top_title)).setText("个人主页");
        findViewById(R.id.iv_top_back).setOnClickListener(this);
        // The header layout holds the avatar, nickname and search box; it is added below as a list
        // header that is not selectable, so it scrolls with the posts.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_prosenal_detail_header, null);
        iv_userIcon = (ImageView) view.findViewById(R.id.iv_img_head);
        tv_username = (TextView) view.findViewById(R.id.tv_nick_head);
        et_serchar = (EditText) view.findViewById(R.id.et_key);
        et_serchar.addTextChangedListener(this);
        et_serchar.setOnEditorActionListener(this);
        view.findViewById(R.id.iv_search).setOnClickListener(this);

        lv_prosenal = (OneListView) findViewById(R.id.lv_prosenal);
        lv_prosenal.setPullRefreshEnable(true);
        // Load-more stays off until show receives a full page.
        lv_prosenal.setPullLoadEnable(false);
        lv_prosenal.setXListViewListener(this);
        lv_prosenal.addHeaderView(view, null, false);

        mImageFetcher = new ImageFetcher(this, 800);
        // The adapter is built over allitem, which show and onRefresh later change before calling
        // notifyDataSetChanged.
        adapter = new FindAdapter(this, allitem, mImageFetcher);
        // Registers this activity to receive changeAct calls from the rows.
        adapter.setOnchangeListener(this);
        lv_prosenal.setAdapter(adapter);
        // 3个底部对应的按钮
        shouchang_question = (TextView) findViewById(R.id.shouchang_question);
        pinglun_qustion = (TextView) findViewById(R.id.pinglun_qustion);
        fenxiang_question = (TextView) findViewById(R.id.fenxiang_question);

        shouchang_question.setText("关注");
        pinglun_qustion.setText("提问");
        fenxiang_question.setText("转发");

        fenxiang_question.setOnClickListener(this);
        pinglun_qustion.setOnClickListener(this);
        shouchang_question.setOnClickListener(this);
        lv_prosenal
                .setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(PLA_AdapterView<?> parent,
                                            View view, int position, long id) {
                        Intent in = new Intent(ProsenalDetailActivity.this,
                                FindDetailsAct.class);
                        // The list's own header and the profile header come first.
                        int newPosition = position - 2;
                        // Rows are read from whichever adapter the list holds now, so during a
                        // search a tap opens a search result; example: position 2, the first row
                        // below both headers, becomes index 0.
                        Map<String, Object> map = (Map<String, Object>) adapter.getItem(newPosition);
                        // Each key read here is expected in the row map; toString on the null of a
                        // missing key would throw.
                        in.putExtra("qTitle", map.get("title").toString());
                        in.putExtra("postId", map.get("postId").toString());
                        in.putExtra("userId", map.get("userId").toString());
                        in.putExtra("nickname", map.get("nickname").toString());
                        in.putExtra("alipayNo", map.get("alipayNo").toString());
                        in.putExtra("createTime", map.get("createTime")
                                .toString());
                        in.putExtra("plabel", map.get("plabel").toString());
                        in.putExtra("headPicUrl", map.get("headPicUrl")
                                .toString());
                        startActivity(in);
                    }

                });
    }

    @Override
    public void onRefresh() {
        // Clears the rows at once, so old posts vanish before the request returns; stopRefresh
        // below is called right after the request is sent, without waiting for its answer.
        currentPage = 0;
        allitem.clear();
        adapter.notifyDataSetChanged();
        getData();
        lv_prosenal.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // Load-more is on for search results only after a full search page, which moved
        // currentSearchPage past 0; emptying the box sets it back to 0 with the posts.
        if (currentSearchPage > 0) {
            search();
        } else {
            getData();
        }
    }

    @Override
    public void onClick(View v) {
        // The lin_ ids share cases with the text views, but initView only gives this listener to
        // the three text views, the back button and the search icon.
        switch (v.getId()) {
            case R.id.shouchang_question:
            case R.id.lin_shouchang_question:
                careQues();
                break;
            case R.id.pinglun_qustion:
            case R.id.lin_pinglun_qustion:
                // The question screen is started without extras.
                Intent in = new Intent(this, AskquestionActi.class);
                startActivity(in);
                break;
            case R.id.fenxiang_question:
            case R.id.lin_fenxiang_question:
                showShare();
                break;
            case R.id.iv_search:
                hideInputManager();
                // A tap on the search icon always starts a new search from page 0.
                currentSearchPage = 0;
                search();
                break;
            case R.id.iv_top_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a one-key share with the shown user's nickname as title and the app name as site;
     * saveImage first writes the app logo to the file image in internal storage, and that path is
     * passed as the image to share.
     */
    @SuppressWarnings("static-access")
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setNotification(R.mipmap.img_log_top, getString(R.string.app_name));
        oks.setTitle(tv_username.getText().toString());
        saveImage(R.mipmap.applog);
        oks.setImagePath(getFilesDir().getAbsolutePath() + "/image");
        oks.setSite(getString(R.string.app_name));
        // 启动分享GUI
        oks.show(this);
    }

    private void saveImage(int resId) {
        // Writes the file only once: if image already exists in getFilesDir it is kept whatever
        // resId is passed; openFileOutput writes into that same directory, so the File checked
        // here and the stream below name one file.
        File file = new File(
                getFilesDir().getAbsolutePath() + "/" + "image");
        if (!file.exists()) {
            Log.i("TAG",
                    "----------------------------------------------------------------");
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            FileOutputStream fos = null;
            try {
                fos = this.openFileOutput("image",
                        MODE_PRIVATE);// 将图片写入到图片文件
                // The quality value has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Flush and close sit in finally so the stream is closed even when compress fails.
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.i("TAG", "绝对路径" + getFilesDir().getAbsolutePath()
                    + "/image");
        }
    }

    /**
     * 关注
     */
    @SuppressWarnings("static-access")
    private void careQues() {
        // Sends a follow request when isCollect is false and an unfollow request when it is true,
        // with the signed-in user as userId and the shown user as focusId.
        showPro("正在提交");
        RequestParams params = new RequestParams();
        params.put("userId", app.userbean.getUserId());
        params.put("focusId", postuserId);
        String url = Communication.FOCUSUSER;
        if (!isCollect) {
            url = Communication.FOCUSUSER;
        } else {
            url = Communication.DELFOCUSUSER;
        }
        AsyncHttpClient clent = new AsyncHttpClient();
        clent.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                try {
                    try {
                        JSONObject object = new JSONObject(content);
                        int state = object.optInt("RtnCode");
                        // Only RtnCode 1 counts as success here, unlike getData, which also
                        // accepts 200; success posts message 1 to flip the button, other codes
                        // show a toast and keep the state.
                        if (state == 1) {
                            mHandler.sendEmptyMessage(1);
                        } else {
                            Toast.makeText(ProsenalDetailActivity.this,
                                    "关注出错，请重新关注", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } finally {
                    cancelPro();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                cancelPro();
                Toast.makeText(ProsenalDetailActivity.this, "网络出错",
                        Toast.LENGTH_SHORT).show();
                super.onFailure(error, content);
            }

        });
    }


    @Override
    public void afterTextChanged(Editable s) {
        // Typing does not search; only the search icon or the keyboard's search action does, while
        // clearing the box leaves search mode.
        String content = s.toString();
        if (TextUtils.isEmpty(content)) {
            // Resetting the counter makes onLoadMore page the user's posts again instead of the
            // search.
            currentSearchPage = 0;
            reshowserchar();
        }
    }

    private void reshowserchar() {

        // A new adapter over allitem is needed because showsearch gave the list one over the
        // search rows; load-more is turned on here whatever the post paging state is.
        lv_prosenal.setPullLoadEnable(true);
        adapter = new FindAdapter(this, allitem,
                mImageFetcher);
        adapter.setOnchangeListener(this);
        lv_prosenal.setAdapter(adapter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true only for the search action, marking the event as handled; other actions
        // return false and keep their default handling.
        boolean isSearch = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideInputManager();
            isSearch = true;
            currentSearchPage = 0;
            search();
        }
        return isSearch;
    }

    private void hideInputManager() {
        // The manager is looked up on each call and dropped at the end, so the field holds null
        // between calls.
        if (inputmanager == null) {
            inputmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (inputmanager.isActive()) {
            // Hides the soft keyboard for the window of the search box.
            inputmanager.hideSoftInputFromWindow(
                    et_serchar.getWindowToken(), 0);
        }
        inputmanager = null;
    }

    /**
     * 搜索
     */
    @SuppressWarnings("static-access")
    private void search() {
        // Searches the shown user's posts for the keyword in the box, page currentSearchPage of
        // 50; here userId is the shown user, while getData sends the signed-in user as userId.
        showPro("正在搜索");
        RequestParams params = new RequestParams();
        params.put("userId", postuserId);
        params.put("currentPage", currentSearchPage + "");
        params.put("pageSize", "50");
        // The empty-keyword check runs after the dialog is shown, so the dialog is closed again
        // before the toast and no request is sent.
        if (TextUtils.isEmpty(et_serchar.getText().toString())) {
            cancelPro();
            Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
        } else {
            params.put("keywords", et_serchar.getText().toString());
            AsyncHttpClient client = new AsyncHttpClient();
            // Search uses POST, while getData and careQues use GET.
            client.post(Communication.SERACHDISCOVERLISTBYID, params,
                    new AsyncHttpResponseHandler() {
                        public void onSuccess(String content) {
                            System.out.print("content" + content + "\n");
                            boolean isSuccess = false;
                            try {
                                JSONObject object = new JSONObject(content);
                                int state = object.optInt("RtnCode");
                                if (state == 1 || state == 200) {
                                    JSONArray list = object
                                            .optJSONArray("discoverList");
                                    // Only a non-empty list reaches showsearch, so its own empty
                                    // check does not fire from this path.
                                    if (list != null && list.length() > 0) {
                                        isSuccess = true;
                                        List<Map<String, Object>> item = MyUtil
                                                .returnJsonList(list);
                                        showsearch(item);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                cancelPro();
                                // isSuccess stays false on a rejected code, a missing or empty
                                // list, or a parse error, and each of these ends in the same
                                // toast.
                                if (!isSuccess) {
                                    // A later search page that brings nothing ends search paging.
                                    if (currentSearchPage > 0) {
                                        lv_prosenal.setPullLoadEnable(false);
                                    }
                                    Toast.makeText(
                                            ProsenalDetailActivity.this,
                                            "没有查询到相关数据",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            cancelPro();
                            Toast.makeText(ProsenalDetailActivity.this,
                                    "网络连接错误", Toast.LENGTH_SHORT).show();
                            super.onFailure(error, content);
                        }

                    });
        }

    }

    /**
     * 提交评论
     */
    @SuppressWarnings("static-access")
    private void submitComment(String content) {
        // Posts content as a comment with postuserId sent as postId; the answer goes to mHandler
        // as message 5 on code 1 or 200 and as message 6 otherwise.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            params.put("userId", app.userbean.getUserId());
            params.put("postId", postuserId);
            params.put("content", content);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(Communication.COMMENTPOST, params,
                    new AsyncHttpResponseHandler() {
                        public void onSuccess(String content) {
                            System.out.print("content" + content + "\n");
                            try {
                                JSONObject object = new JSONObject(content);
                                int status = object.optInt("RtnCode");
                                if (status == 1 || status == 200) {
                                    mHandler.sendEmptyMessage(5);

                                } else {
                                    mHandler.sendEmptyMessage(6);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                        }

                    });
        }
    }

    /**
     * 显示搜索结果
     */
    @SuppressWarnings("static-access")
    protected void showsearch(List<Map<String, Object>> item) {
        // On page 0 the list gets a new adapter over just these rows, so allitem stays intact for
        // when the box is emptied; later pages are appended with addListData on that adapter.
        if (item.size() == 0 || item == null) {
            Toast.makeText(this, "没有查询到相关数据", Toast.LENGTH_SHORT).show();
        }
        if (currentSearchPage == 0) {
            adapter = new FindAdapter(ProsenalDetailActivity.this, item,
                    mImageFetcher);
            adapter.setOnchangeListener(this);
            lv_prosenal.setAdapter(adapter);
        } else {
            adapter.addListData(item);
        }
        // Example: a first search with 50 rows moves currentSearchPage to 1, so onLoadMore asks
        // for search page 1; if that returns 20 rows they are appended and load-more turns off.
        if (item != null && item.size() > 0) {
            if (50 > item.size()) {
                lv_prosenal.setPullLoadEnable(false);
            } else {
                currentSearchPage++;
                lv_prosenal.setPullLoadEnable(true);
            }
        }

    }

    /**
     * Cancels a dialog that is already showing before setting the new message, so only one shows
     * at a time, and builds a new one when cancelPro left pro null.
     */
    private void showPro(String message) {
        if (pro == null) {
            pro = new ProgressDialog(this);
        }
        if (pro.isShowing()) {
            pro.cancel();
        }
        pro.setMessage(message);
        pro.show();
    }

    private void cancelPro() {
        try {
            if (pro != null) {
                pro.cancel();
            }
        } finally {
            // Clearing pro in finally means the next showPro builds a fresh dialog and a second
            // cancelPro call does nothing.
            pro = null;
        }
    }

    /**
     * Every row here is a post of the person this page already shows, so a nickname tap stays.
     */
    @Override
    public void changeAct(int position) {
    }

    private Drawable getDrawableByResId(int resId) {
        // Bounds are set to the minimum size because setCompoundDrawables draws a drawable only
        // within bounds it already has.
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        return drawable;
    }

}
