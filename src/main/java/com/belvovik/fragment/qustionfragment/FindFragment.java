/*
 * Shows a paged list of discover posts from the server and lets a keyword search temporarily
 * replace it with paged search results. getData and search each send an asynchronous request for
 * 50 items. Their success callbacks hand the parsed maps to showListView or showSearchListView,
 * which either build a new FindAdapter or append to the current one, and set whether load-more is
 * on. The field questionad points to whichever adapter is showing, so item taps and changeAct read
 * from that list. The post pages build up in allitem, which reShowListView shows again once the
 * search box is emptied.
 */
package com.belvovik.fragment.qustionfragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.until.Communication;
import com.belvovik.until.MyUtil;
import com.belvovik.until.imagefethcher.ImageFetcher;

import jason.lib.internal.PLA_AdapterView;
import jason.view.OneListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the list's refresh and load-more listener, the search button's click listener, and the
 * adapter's callback for opening a user's page.
 */
public class FindFragment extends Fragment implements OneListView.IXListViewListener, View.OnClickListener,
        FindAdapter.OnchangeActivityListener {
    private View view;
    /**
     * Every page of posts loaded since the last refresh, in order. The post adapter is built over
     * this same list, so later pages only need addAll plus notifyDataSetChanged.
     */
    private List<Map<String, Object>> allitem = new ArrayList<Map<String, Object>>();
    private OneListView lv_question;
    private FindAdapter questionad;
    /**
     * Zero-based page of the post list to request next; it moves forward only after a full page of
     * 50 arrives.
     */
    private int currentpage;
    private MyApplication app;
    private Context context;
    private static final int RESULT_POSITION = 1000;

    /**
     * Set to true after the first load-more and never cleared, so from then on every post response
     * also calls stopLoadMore.
     */
    private boolean proload;
    private ProgressDialog pro;
    /**
     * 网络图片加载工具类
     */
    private ImageFetcher mImageFetcher;
    private EditText et_ques;

    // 当前查询的页面
    private int currentSearchPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_find, null);
        System.out.println("问答界面");
        app = (MyApplication) getActivity().getApplication();
        context = getActivity();
        // Any dialog made here is dropped by the first cancelPro, and showPro then makes a new
        // one.
        pro = new ProgressDialog(getActivity());
        initView();
        // The first request goes out with currentpage still 0, so its response builds the post
        // adapter.
        getData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        lv_question = (OneListView) view.findViewById(R.id.lv_find);
        // At first only pull-to-refresh is on; showListView turns load-more on once a full page
        // comes back.
        lv_question.setPullLoadEnable(false);
        lv_question.setPullRefreshEnable(true);
        lv_question.setXListViewListener(this);
        lv_question.setOnItemClickListener(itemClickListener);
        // 网络图片
        mImageFetcher = new ImageFetcher(getActivity(), 800);
        mImageFetcher.setLoadingImage(R.mipmap.user_default);

        et_ques = (EditText) view.findViewById(R.id.et_ques);
        view.findViewById(R.id.iv_searchqus).setOnClickListener(this);

        et_ques.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an empty field does anything here, so partial edits leave the current
                // search results on screen.
                String content = s.toString();
                // 输入框清空后，恢复显示原列表
                if (TextUtils.isEmpty(content)) {
                    // Resetting the search page also sends later load-more gestures back to
                    // getData.
                    currentSearchPage = 0;
                    reShowListView();
                }
            }
        });

        et_ques.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true only for the search action consumes that key; any other editor
                // action is left to the default handling.
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideInputManager();
                    currentSearchPage = 0;
                    search();
                    flag = true;
                }
                return flag;
            }
        });
    }

    /**
     * 点击问题列表的item执行
     */
    PLA_AdapterView.OnItemClickListener itemClickListener = new PLA_AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
            // The list reports positions one higher than the shown list's index (posts or search
            // results), so position 1 maps to its item 0. Every key read below must be present in
            // the map, or toString throws a NullPointerException.
            position = position - 1;
            // Reads from questionad, so the same tap handler works for both the post list and
            // search results.
            Map<String, Object> map = (Map<String, Object>) questionad.getItem(position);
            Intent in = new Intent(context, FindDetailsAct.class);
            in.putExtra("qTitle", map.get("title").toString());
            in.putExtra("postId", map.get("postId").toString());
            in.putExtra("userId", map.get("userId").toString());
            in.putExtra("nickname", map.get("nickname").toString());
            in.putExtra("alipayNo", map.get("alipayNo").toString());
            in.putExtra("createTime", map.get("createTime").toString());
            in.putExtra("plabel", map.get("plabel").toString());
            in.putExtra("headPicUrl", map.get("headPicUrl").toString());
            startActivity(in);
        }
    };

    /**
     * Asks for page currentpage of the discover list and shows a progress dialog until the
     * response or failure arrives.
     */
    public void getData() {
        showPro("加载中...");
        RequestParams params = new RequestParams();
        params.put("currentPage", currentpage + "");
        // Must match the 50 that showListView checks to decide whether another page may exist.
        params.put("pageSize", "50");
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Communication.GETDISCOVERLIST, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                System.out.print("findFragment->content :" + content + "\n");
                try {
                    JSONObject object = new JSONObject(content);
                    int status = object.optInt("RtnCode");
                    // Accepts a status of 1 or 200; any other status dismisses the dialog without
                    // changing the list.
                    if (1 == status || 200 == status) {
                        if (object != null) {
                            JSONArray list = object.optJSONArray("discoverList");
                            if (list != null) {
                                List<Map<String, Object>> item = MyUtil.returnJsonList(list);
                                showListView(item);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success, on a bad status and on a parse exception, so the dialog
                    // never stays up after a reply.
                    cancelPro();
                }

                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                cancelPro();
                // getActivity returns null once the fragment is detached, and the toast is skipped
                // in that case.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "数据加载失败!", Toast.LENGTH_SHORT).show();
                }
                super.onFailure(error, content);

            }

        });
    }

    /**
     * 搜索后显示搜索的结果
     *
     * @param searchListData
     */
    private void showSearchListView(List<Map<String, Object>> searchListData) {

        // search only calls this with a non-empty list, so this branch covers callers that pass
        // nothing.
        if (searchListData == null || searchListData.isEmpty()) {
            Toast.makeText(getActivity(), "没有查询到相关内容", Toast.LENGTH_SHORT).show();
            return;
        }

        // Pull-to-refresh reloads only the post list, so it stays off while search results are
        // showing; reShowListView turns it back on.
        lv_question.setPullRefreshEnable(false);

        // A new search replaces the adapter with one over the result list, while a later page is
        // appended to the current adapter.
        if (currentSearchPage == 0) {
            questionad = new FindAdapter(getActivity(), searchListData,
                    mImageFetcher);
            lv_question.setAdapter(questionad);
            questionad.setOnchangeListener(this);
        } else {
            questionad.addListData(searchListData);
        }
        if (!(searchListData == null || searchListData.isEmpty())) {
            // Example: 50 results make currentSearchPage 1 and turn load-more on; a following page
            // of 30 is appended and turns load-more off.
            if (searchListData.size() < 50) {
                lv_question.setPullLoadEnable(false);
            } else {
                currentSearchPage++;
                lv_question.setPullLoadEnable(true);
            }
        } else {
            lv_question.setPullLoadEnable(false);
        }
    }

    /**
     * 搜索的问题列表
     */
    private void search() {
        String searchContent = et_ques.getText().toString();
        if (TextUtils.isEmpty(searchContent)) {
            Toast.makeText(getActivity(), "请输入搜索内容", Toast.LENGTH_SHORT).show();
        } else {
            // showPro cancels any dialog that is already showing, so a search started during a
            // post load replaces its dialog.
            showPro("数据搜索中，请稍候...");
            RequestParams param = new RequestParams();
            // Reads app.userbean, which must be set before a search is made.
            param.put("userId", app.userbean.getUserId());
            param.put("keywords", searchContent);
            // The page number only advances when a search returns a full page of 50; a search the
            // user starts sets it back to 0 first.
            param.put("currentPage", String.valueOf(currentSearchPage));
            param.put("pageSize", String.valueOf(50));

            AsyncHttpClient client = new AsyncHttpClient();
            client.post(Communication.SEARCHDISCOVERLIST, param, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String content) {

                    // Becomes true only when a non-empty list was parsed and handed on for
                    // display.
                    boolean isSuccess = false;
                    try {

                        JSONObject object = new JSONObject(content);
                        int status = object.optInt("RtnCode");
                        // Unlike getData, only status 1 counts as success here.
                        if (1 == status) {
                            JSONArray array = object
                                    .optJSONArray("discoverList");
                            if (array != null && array.length() > 0) {
                                List<Map<String, Object>> listData = MyUtil
                                        .returnJsonList(array);
                                if (!(listData == null || listData.isEmpty())) {
                                    isSuccess = true;
                                    showSearchListView(listData);
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        cancelPro();
                        // The no-results toast shows whenever nothing was displayed, including
                        // when the status is not 1 or the JSON fails to parse, unless the user
                        // has left the screen.
                        // A later search page that brings nothing ends search paging.
                        if (!isSuccess && currentSearchPage > 0) {
                            lv_question.setPullLoadEnable(false);
                        }
                        if (!isSuccess && getActivity() != null) {
                            Toast.makeText(getActivity(), "没有查询到相关内容",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    super.onSuccess(content);

                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // A network failure leaves the current list and currentSearchPage as they
                    // were.
                    cancelPro();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "数据加载失败!", Toast.LENGTH_SHORT).show();
                    }
                    super.onFailure(error, content);
                }
            });
        }
    }

    /**
     * Example: a first response of 50 posts, with currentpage at 0, builds the adapter and moves
     * currentpage to 1 with load-more on; a second response of 20 is appended and turns load-more
     * off.
     */
    private void showListView(List<Map<String, Object>> item) {
        if (proload) {
            lv_question.stopLoadMore();
        }
        if (item != null && item.size() > 0) {
            // Page 0 also makes the list visible again, in case an earlier empty load hid it.
            if (currentpage == 0) {
                lv_question.setVisibility(View.VISIBLE);
                allitem.addAll(item);
                questionad = new FindAdapter(getActivity(), allitem, mImageFetcher);
                lv_question.setAdapter(questionad);
                questionad.setOnchangeListener(this);

            } else {
                allitem.addAll(item);
                questionad.notifyDataSetChanged();
            }
            if (item.size() < 50) {
                lv_question.setPullLoadEnable(false);
            } else {
                currentpage++;
                lv_question.setPullLoadEnable(true);
            }
        } else {
            // An empty first page hides the whole list, while an empty later page only stops
            // paging.
            if (currentpage == 0) {
                lv_question.setVisibility(View.GONE);
            }
            lv_question.setPullLoadEnable(false);
        }
    }

    /**
     * 恢复显示全部问题列表
     */
    private void reShowListView() {
        lv_question.setPullRefreshEnable(true);
        questionad = new FindAdapter(getActivity(), allitem,
                mImageFetcher);
        lv_question.setAdapter(questionad);
        questionad.setOnchangeListener(this);
    }

    @Override
    public void onRefresh() {
        // Clearing allitem and notifying first empties the shown list before the new page 0
        // arrives.
        currentpage = 0;
        allitem.clear();
        if (questionad != null) {
            questionad.notifyDataSetChanged();
        }
        lv_question.setPullLoadEnable(false);
        getData();
        // The refresh header is stopped as soon as the request is sent, not when its response
        // comes back.
        lv_question.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // Load-more is on for search results only after a full search page, which moved
        // currentSearchPage past 0; emptying the field sets it back to 0 with the post list.
        if (currentSearchPage > 0) {
            search();
        } else {
            getData();
        }
        // The flag is set after the request is sent, but the response is handled later on its
        // callback, so the flag is already true by then.
        proload = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_searchqus:
                // 隐藏输入法
                hideInputManager();
                // 搜索问题
                currentSearchPage = 0;
                search();
                break;

            default:
                break;
        }
    }

    /**
     * 加载数据中显示的对话框
     *
     * @param message
     */
    private void showPro(String message) {
        // cancelPro leaves pro null, so a dialog is made here on the next use.
        if (pro == null) {
            pro = new ProgressDialog(getActivity());
        }
        // Cancelling first means only one dialog is ever showing, with the newest message.
        if (pro.isShowing()) {
            pro.cancel();
        }
        pro.setMessage(message);
        pro.show();
    }

    /**
     * 取消对话框显示
     */
    private void cancelPro() {
        try {
            if (pro != null) {
                pro.cancel();
            }
        } finally {
            // Clearing the field in finally makes the next showPro create a fresh dialog even if
            // cancel throws.
            pro = null;
        }
    }

    /**
     * 隐藏输入法
     */
    private void hideInputManager() {
        // The manager is looked up again on each call, because the field is cleared at the end of
        // the method.
        if (inputmanager == null) {
            inputmanager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // The soft keyboard is hidden only when the input method manager reports itself active.
        if (inputmanager.isActive()) {
            inputmanager.hideSoftInputFromWindow(et_ques.getWindowToken(), 0);
        }
        inputmanager = null;
    }

    // 隐藏输入法
    private InputMethodManager inputmanager;

    @Override
    public void changeAct(int positon) {
        // 进入个人主页
        Intent intent = new Intent(context, ProsenalDetailActivity.class);
        // positon indexes the shown list (posts or search results) directly, with no offset.
        intent.putExtra("postuserId", ((Map<String, Object>) questionad.getItem(positon)).get("userId").toString());
        startActivity(intent);
    }

}
