/*
 * Shows one question with its answers and lets the user answer it, attach photos, follow it, share
 * it, toggle its solved status and adopt answers. Question fields arrive as Intent extras in
 * getIntentdata and are drawn by init. Answers are fetched by getData in pages of 50 into allitem,
 * and that one list backs both the answer adapter and the adoption adapter. Each HTTP callback
 * posts a numeric code to handler, which updates views on the main thread and chains the next
 * step, such as uploading the answer's photos one after another. The text on tv_top_right ("采纳",
 * "确定" or "提交"), together with loadwhich, records the current mode, and onClick, the back arrow
 * and onKeyDown all branch on that text.
 */
package com.belvovik.fragment.qustionfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.belvovik.MyApplication;
import com.belvovik.R;
import com.belvovik.adapter.AddCameraPicAdapter;
import com.belvovik.adapter.AnswersAdapter;
import com.belvovik.adapter.AnswersCainaAdapter;
import com.belvovik.adapter.QuestionDetail_ImageAdapter;
import com.belvovik.common.UserSharePrefence;
import com.belvovik.http.asyncHttpClient.AsyncHttpClient;
import com.belvovik.http.asyncHttpClient.AsyncHttpResponseHandler;
import com.belvovik.http.asyncHttpClient.RequestParams;
import com.belvovik.ui.RewardActi;
import com.belvovik.ui.ShowImageViewActivity;
import com.belvovik.until.Communication;
import com.belvovik.until.Constant;
import com.belvovik.until.MyUtil;
import com.belvovik.until.imagefethcher.ImageFetcher;

import jason.lib.internal.PLA_AdapterView;
import jason.view.OneListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every view wired in findview and as the pull-to-refresh and
 * load-more listener of the answer list.
 */
public class QuestiondetailActi extends Activity implements View.OnClickListener, OneListView.IXListViewListener {

    private TextView tv_top_title, tv_top_right;
    private ImageView iv_top_right;
    private TextView tv_quedetail_title, tv_quedetail_count, tv_quedetail_status, question_detail_content;
    private LinearLayout lin_top, lin_question_detail, lin_question_answer, lin_et_answerquestion, question_footer, lin_fenxiang, lin_pinlun, lin_shoucang;
    private EditText et_answerquestion;
    private GridView question_detail_imgs;
    private QuestionDetail_ImageAdapter imgsAdapter;
    private AddCameraPicAdapter ad;

    private ImageView iv_tobottom, iv_picture, question_detail_img;
    private MyApplication app;
    /**
     * gv holds the thumbnails of photos attached to a new answer and is rebuilt from lipics on
     * message 5; lin_camera is the panel for choosing camera or album, shown by iv_picture and
     * hidden by any of its buttons.
     */
    private LinearLayout lin_camera, gv;
    //照相 相册
    private TextView tv_camera, tv_openphoto, tv_cancel;
    /**
     * Set to null by cancelPro after each use, so showPro builds a new dialog whenever none
     * exists.
     */
    private ProgressDialog pro;
    // 照相 相册请求码
    private static final int ablum = 0;
    private static final int camera = 1;
    /**
     * Path of the file handed to the camera app; onActivityResult decodes from it when the camera
     * request returns.
     */
    private String mCameraPath;
    private ImageFetcher mHeadFetcher; // 头像
    private ImageFetcher mImageFetcher; // 图片
    /**
     * The question's image paths, split from the ImgURL extra on commas; left null when the extra
     * is empty or the text "null", which makes init hide both image views.
     */
    private String[] detailImgs;

    private OneListView lv_answeredques;
    private AnswersAdapter questionad;
    private AnswersCainaAdapter cainada;
    /**
     * Page index sent to the server; onRefresh resets it to 0 and showAnswerAdapter moves it
     * forward only after a full page of 50.
     */
    private int currentpage;
    /**
     * answerCount is kept as text: message 3 adds one to it after an answer is posted, and
     * onDestroy broadcasts it.
     */
    private String question_userId, qTitle, qContent, imgUrl, answerCount;
    /**
     * "1" once answers have been adopted, which keeps the adopt button hidden in init;
     * getIntentdata defaults it to "0".
     */
    private String adoptStatus;
    private TextView shouchang_question, pinglun_qustion, fenxiang_question;

    /**
     * Set by onLoadMore so showAnswerAdapter knows to stop the list's load-more indicator.
     */
    private boolean proload;
    /**
     * File the latest photo is compressed into; for the camera it is the same file passed as the
     * capture output.
     */
    private File imgFile;
    /**
     * lipics holds the decoded thumbnails and liFiles the compressed files to upload; an entry is
     * added to both at once, so index i in one matches index i in the other.
     */
    private List<Bitmap> lipics = new ArrayList<>();
    private List<File> liFiles = new ArrayList<>();

    /**
     * Server id of the answer just posted by submit; every image upload in the chain sends it so
     * the photos attach to that answer.
     */
    private int newAnswerId;
    private String questionId = "";
    /**
     * Percentage from the answer list response that scales qReward.
     */
    private float ratePercent;
    private String label, solveStatus;
    /**
     * Reward text from the Intent, defaulting to "0"; getData replaces it once by its rated value,
     * which AnswersCainaAdapter receives when first built.
     */
    private String qReward = "0";
    /**
     * Guards the one-time rating of qReward, so a refresh does not scale it again; without it a
     * reward of 10 at rate 80 would drop to 8.0, then 6.4, on each reload.
     */
    private boolean rewardRated;
    /**
     * One map per answer as parsed from the server, plus a Boolean "flag" marking it as chosen for
     * adoption; reused across refreshes and cleared by onRefresh.
     */
    private List<Map<String, Object>> allitem = new ArrayList<Map<String, Object>>();
    /**
     * Whether the current user follows the question; set from the server's qfocusStatus and
     * flipped by message 1.
     */
    private boolean isCollected;
    private int questionPosition;// 问题item位置,用于返回时更新列表

    private InputMethodManager imm;

    // 0:回答问题页面,1:采纳页面
    private int loadwhich = 0;

    private AnswersAdapter.AcceptCallback acceptCallback = new AnswersAdapter.AcceptCallback() {

        @Override
        public void accept(Boolean isAccept) {
        }
    };

    /**
     * Runs on the thread that built the activity, so HTTP callbacks only post codes here and all
     * view work happens on the UI thread. Codes: 88/99 adoption result, 3/4 answer post, 2/-1
     * image upload, 5 redraw thumbnails, 1/0 follow toggle, 111/222 solve-status change.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 88: // 采纳答案成功，刷新列表
                    cancelPro();
                    Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                    onRefresh();
                    break;
                case 99: // 采纳答案失败
                    cancelPro();
                    Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
                    break;
                // An answer was posted and newAnswerId is already set by submit before this
                // message is sent.
                case 3:

                    cancelPro();
                    if (TextUtils.isEmpty(answerCount))
                        answerCount = "1";
                    else {
                        // For example "4" becomes "5"; answerCount must hold a plain integer here
                        // or parseInt throws.
                        int answerc = Integer.parseInt(answerCount);
                        answerCount = String.valueOf(answerc + 1);
                    }
                    et_answerquestion.getText().clear();

                    // With photos attached, the upload chain starts at index 0, and resetting the
                    // page waits until message 2 sees the last upload; without photos the page is
                    // reset and reloaded at once.
                    if (liFiles.size() > 0) {
                        submitImage(liFiles.get(0), 0);
                    } else {
                        Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                        showPageQuestion();
                        onRefresh();
                    }
                    break;

                // Rebuilds every thumbnail from lipics; each wrapper's id is its index, which the
                // delete icon later uses to find the entries to remove.
                case 5:
                    gv.removeAllViews();
                    for (int i = 0; i < lipics.size(); i++) {
                        final Bitmap bitmap = lipics.get(i);
                        final RelativeLayout layout = new RelativeLayout(getApplicationContext());
                        layout.setId(i);
                        // Thumbnail size and margins are raw pixels, not density-scaled.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        params.leftMargin = 10;
                        params.topMargin = 10;

                        final ImageView image = new ImageView(getApplicationContext());
                        final ImageView imgdel = new ImageView(getApplicationContext());

                        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        image.setLayoutParams(params);
                        layout.addView(image);

                        RelativeLayout.LayoutParams params_del = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params_del.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        params_del.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        params_del.leftMargin = 95;
                        imgdel.setLayoutParams(params_del);
                        imgdel.setImageResource(R.mipmap.iv_ask_del);

                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

                        // setBackground is tried first, and setBackgroundDrawable is used only if
                        // it throws an Exception.
                        try {
                            image.setBackground(drawable);
                        } catch (Exception e) {
                            image.setBackgroundDrawable(drawable);
                        }

                        imgdel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The id gives the index to delete. With ids 0, 1 and 2, deleting
                                // 1 renumbers the child at index 2 to id 1, then removes child 1
                                // from gv and entry 1 from lipics, so ids again match indexes.
                                int tag = layout.getId();
                                for (int i = 0; i < lipics.size(); i++) {
                                    if (tag < i) {
                                        gv.getChildAt(i).setId(i - 1);
                                    }
                                }
                                gv.removeViewAt(tag);
                                lipics.remove(tag);
                                // A bitmap is kept only with its saved file, so both lists share indexes.
                                if (tag < liFiles.size()) {
                                    liFiles.remove(tag);
                                }

                            }
                        });

                        layout.addView(imgdel);
                        gv.addView(layout);
                    }

                    break;
                case 2:
                    // arg1 is the index just uploaded, so position is the next one. With three
                    // files, uploads 0, 1 and 2 run in turn; when index 2 reports, position is 3,
                    // equal to the size, so the lists are cleared and the page reloads.
                    int position = msg.arg1 + 1;

                    if (position == liFiles.size()) {
                        Toast.makeText(QuestiondetailActi.this, "提交完成", Toast.LENGTH_SHORT).show();
                        lipics.clear();
                        liFiles.clear();
                        cancelPro();
                        showPageQuestion();
                        onRefresh();
                    } else
                        submitImage(liFiles.get(position), position);
                    break;
                // The chain stops here: no further images are sent, and lipics and liFiles keep
                // their entries while the answer text already exists on the server.
                case -1:
                    cancelPro();
                    Toast.makeText(getApplicationContext(), "图片提交失败", Toast.LENGTH_SHORT).show();
                    break;
                case 4:

                    cancelPro();
                    Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
                    break;
                // Flips the follow state sent back by careQues; the label stays "收藏" in both
                // states and only the icon changes between sc and sc_s.
                case 1:
                    cancelPro();
                    if (isCollected) {
                        isCollected = false;
                        shouchang_question.setText("收藏");
                        shouchang_question.setCompoundDrawables(getDrawableByResId(R.mipmap.sc), null, null, null);
                    } else {
                        isCollected = true;
                        shouchang_question.setText("收藏");
                        shouchang_question.setCompoundDrawables(getDrawableByResId(R.mipmap.sc_s), null, null, null);
                    }
                    break;

                case 0:
                    cancelPro();
                    Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
                    break;
                // The new state is chosen from the label currently shown, and solveStatus is
                // updated with it so onDestroy broadcasts the value on screen.
                case 111:
                    cancelPro();
                    Toast.makeText(getApplicationContext(), "状态改变成功", Toast.LENGTH_SHORT).show();
                    if (tv_quedetail_status.getText().toString().equals("已解决")) {
                        solveStatus = "0";
                        tv_quedetail_status.setText("未解决");
                        tv_quedetail_status.setTextColor(getResources().getColor(R.color.red));
                        tv_quedetail_status
                                .setCompoundDrawables(getDrawableByResId(R.mipmap.iv_solv), null, null, null);
                        tv_quedetail_status.setBackgroundResource(R.drawable.bg_slove_status_n);
                    } else {
                        solveStatus = "1";
                        tv_quedetail_status.setText("已解决");
                        tv_quedetail_status.setTextColor(getResources().getColor(R.color.gray));
                        tv_quedetail_status.setCompoundDrawables(getDrawableByResId(R.mipmap.iv_unsolv), null, null,
                                null);
                        tv_quedetail_status.setBackgroundResource(R.drawable.bg_slove_status_y);
                    }
                    break;
                case 222:
                    cancelPro();
                    Toast.makeText(getApplicationContext(), "状态改变失败", Toast.LENGTH_SHORT).show();

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens the reward screen for one answer, only in answer mode (loadwhich 0). Each listed key
     * must be present in the map, since toString is called on every value.
     */
    public void itemclick(int pos) {
        if (loadwhich == 0) {
            Map<String, Object> map = allitem.get(pos);
            Intent in = new Intent(this, RewardActi.class);
            in.putExtra("answerId", map.get("answerId").toString());
            in.putExtra("userId", map.get("userId").toString());
            in.putExtra("nickname", map.get("nickname").toString());
            in.putExtra("headPicUrl", map.get("headPicUrl").toString());
            in.putExtra("answerContent", map.get("answerContent").toString());
            in.putExtra("answerTime", map.get("answerTime").toString());
            in.putExtra("aPrasiedCount", map.get("aPrasiedCount").toString());
            in.putExtra("ImgURL", map.get("ImgURL").toString());
            in.putExtra("parisedStatus", map.get("parisedStatus").toString());
            in.putExtra("alipayNo", map.get("alipayNo").toString());
            in.putExtra("qtitile", qTitle);
            startActivity(in);
        }
    }

    /**
     * findview must run before getIntentdata and init, as init writes into the views it finds, and
     * getIntentdata must run before init, which reads the extras; getData then loads the first
     * page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_solvedquestion);
        ShareSDK.initSDK(this);
        app = (MyApplication) getApplication();
        pro = new ProgressDialog(this);
        findview();
        getIntentdata();
        init();
        getData();

    }

    @SuppressLint("InflateParams")
    public void findview() {
        // The header layout holds the question detail and the answer input; it becomes the list's
        // header view below.
        View headView = LayoutInflater.from(this).inflate(R.layout.lay_solvedquestion_header, null);
        //--------TOP BAR-----
        findViewById(R.id.iv_top_back).setOnClickListener(this);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setText("问题详情");

        tv_top_right = (TextView) findViewById(R.id.tv_top_right);
        iv_top_right = (ImageView) findViewById(R.id.iv_top_right);
        tv_top_right.setText("采纳");
        tv_top_right.setVisibility(View.GONE);
        tv_top_right.setOnClickListener(this);

        lin_top = (LinearLayout) headView.findViewById(R.id.lin_top);
        lin_question_detail = (LinearLayout) headView.findViewById(R.id.lin_question_detail);
        lin_question_answer = (LinearLayout) headView.findViewById(R.id.lin_question_answer); //回答部分
        lin_et_answerquestion = (LinearLayout) headView.findViewById(R.id.lin_et_answerquestion);

        question_detail_content = (TextView) headView.findViewById(R.id.question_detail_content); //问题内容
        question_detail_img = (ImageView) headView.findViewById(R.id.question_detail_img);    //问题图片
        question_detail_imgs = (GridView) headView.findViewById(R.id.question_detail_imgs); //问题多张图片
        tv_quedetail_title = (TextView) headView.findViewById(R.id.tv_quedetail_title);    //问题标题
        tv_quedetail_count = (TextView) headView.findViewById(R.id.tv_quedetail_count); //问题的回答数目
        tv_quedetail_status = (TextView) headView.findViewById(R.id.tv_quedetail_status); //问题的状况
        tv_quedetail_status.setVisibility(View.GONE);
        iv_tobottom = (ImageView) headView.findViewById(R.id.iv_tobottom);

        et_answerquestion = (EditText) headView.findViewById(R.id.et_answerquestion); //问题的回答框

        gv = (LinearLayout) headView.findViewById(R.id.gv); //回答的图片
        iv_picture = (ImageView) headView.findViewById(R.id.iv_picture); //问题的回答图片按钮

        lv_answeredques = (OneListView) findViewById(R.id.lv_answeredques); //问题的回答列表
        question_footer = (LinearLayout) findViewById(R.id.question_footer);
        lin_shoucang = (LinearLayout) findViewById(R.id.lin_shouchang_question);
        lin_pinlun = (LinearLayout) findViewById(R.id.lin_pinglun_qustion);
        lin_fenxiang = (LinearLayout) findViewById(R.id.lin_fenxiang_question);

        shouchang_question = (TextView) findViewById(R.id.shouchang_question); //收藏 关注
        pinglun_qustion = (TextView) findViewById(R.id.pinglun_qustion); //回答
        fenxiang_question = (TextView) findViewById(R.id.fenxiang_question); //转发

        //-----------照相 相册   PHOTO SELT------
        lin_camera = (LinearLayout) findViewById(R.id.lin_camera);
        tv_camera = (TextView) findViewById(R.id.tv_camera);
        tv_openphoto = (TextView) findViewById(R.id.tv_openphoto);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        shouchang_question.setText("关注");
        pinglun_qustion.setText("回答");
        fenxiang_question.setText("转发");
        lin_shoucang.setOnClickListener(this);
        lin_pinlun.setOnClickListener(this);
        lin_fenxiang.setOnClickListener(this);
        lin_et_answerquestion.setOnClickListener(this);
        tv_quedetail_status.setOnClickListener(this);
        iv_tobottom.setOnClickListener(this);
        iv_picture.setOnClickListener(this);
        question_detail_img.setOnClickListener(this);

        tv_camera.setOnClickListener(this);
        tv_openphoto.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        fenxiang_question.setOnClickListener(this);
        lin_camera.setOnClickListener(this);
        pinglun_qustion.setOnClickListener(this);
        shouchang_question.setOnClickListener(this);

        // Loading more stays off until showAnswerAdapter receives a full page.
        lv_answeredques.setPullLoadEnable(false);
        lv_answeredques.setPullRefreshEnable(true);
        lv_answeredques.setXListViewListener(this);

        // The header is added as not selectable, so taps on it do not reach the item click
        // listener.
        lv_answeredques.addHeaderView(headView, null, false);

        // Two fetchers of size 800: one with a user placeholder for answer avatars, one with an
        // empty placeholder for question images.
        mHeadFetcher = new ImageFetcher(this, 800);
        mHeadFetcher.setLoadingImage(R.mipmap.user_default);

        mImageFetcher = new ImageFetcher(this, 800);
        mImageFetcher.setLoadingImage(R.mipmap.ic_empty);

        et_answerquestion.addTextChangedListener(editTextContentChangeListener);
    }

    @SuppressLint("DefaultLocale")
    public void getIntentdata() {
        Intent intent = getIntent();
        questionPosition = intent.getIntExtra("questionPosition", -1);
        question_userId = intent.getStringExtra("userId");
        questionId = intent.getStringExtra("questionId");
        qTitle = intent.getStringExtra("qTitle");
        solveStatus = intent.getStringExtra("solveStatus");
        adoptStatus = intent.getStringExtra("adopt");
        label = intent.getStringExtra("label");
        if (label != null)
            label = label.replace("，", ",");

        answerCount = intent.getStringExtra("answerCount");
        qContent = intent.getStringExtra("qContent");
        imgUrl = intent.getStringExtra("ImgURL");
        qReward = intent.getStringExtra("qReward");

        // toLowerCase makes "NULL" or "Null" count as no image as well.
        if (!TextUtils.isEmpty(imgUrl) && !"null".equals(imgUrl.toLowerCase())) {
            detailImgs = imgUrl.split(",");
        }

        // A missing reward or adopt status, or the text "null", falls back to "0" so later parsing
        // and comparisons get a number.
        if (TextUtils.isEmpty(qReward) || "null".equals(qReward)) {
            qReward = "0";
        }
        if (TextUtils.isEmpty(adoptStatus) || "null".equals(adoptStatus)) {
            adoptStatus = "0";
        }
    }

    /**
     * Called from onCreate and again by showPageQuestion after answering or adopting, so it first
     * clears the answer text, thumbnails, pending files and any open dialog.
     */
    public void init() {
        imm = ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE));

        et_answerquestion.getText().clear();
        gv.removeAllViews();
        liFiles.clear();
        lipics.clear();

        if (pro != null && pro.isShowing()) {
            pro.cancel();
        }

        tv_quedetail_title.setText(qTitle);

        tv_top_right.setText("采纳");
        tv_top_right.setCompoundDrawables(null, null, null, null);

        if (answerCount == null)
            answerCount = "0";
        tv_quedetail_count.setText(answerCount + "个解答");

        // solveStatus must not be null here; "0" shows the unsolved style and any other value the
        // solved style.
        if (solveStatus.equals("0")) {
            tv_quedetail_status.setText("未解决");
            tv_quedetail_status.setTextColor(getResources().getColor(R.color.red));
            tv_quedetail_status.setCompoundDrawables(getDrawableByResId(R.mipmap.iv_solv), null, null, null);
            tv_quedetail_status.setBackgroundResource(R.drawable.bg_slove_status_n);
        } else {
            tv_quedetail_status.setText("已解决");
            tv_quedetail_status.setTextColor(getResources().getColor(R.color.gray));
            tv_quedetail_status.setCompoundDrawables(getDrawableByResId(R.mipmap.iv_unsolv), null, null, null);
            tv_quedetail_status.setBackgroundResource(R.drawable.bg_slove_status_y);
        }

        // Tags are removed first so repeated calls to init do not add them twice; for example
        // label "a,b" gives two tags, the second with a 5-pixel left margin.
        lin_top.removeAllViews();
        if (null != label && label.length() > 0) {
            String[] marks = label.split(",");
            LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            Params.setMargins(5, 0, 0, 0);
            for (int i = 0; i < marks.length; i++) {
                TextView tv = new TextView(this);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(13);
                tv.setBackgroundResource(R.drawable.bg_text);
                tv.setText(marks[i]);
                tv.setTextColor(getResources().getColor(R.color.white));
                if (i > 0)
                    tv.setLayoutParams(Params);
                lin_top.addView(tv);
            }
        }

        question_detail_content.setText(qContent);

        if (detailImgs != null && detailImgs.length > 0) {
            // With one image the whole imgUrl is that single path, so it is loaded directly into
            // the single ImageView.
            if (detailImgs.length == 1) {
                question_detail_img.setVisibility(View.VISIBLE);
                question_detail_imgs.setVisibility(View.GONE);
                mImageFetcher.loadImage(Communication.HOST1 + imgUrl, question_detail_img, false);
            } else {
                question_detail_img.setVisibility(View.GONE);
                question_detail_imgs.setVisibility(View.VISIBLE);

                // Four images are shown as a 2 by 2 grid, 165 dp wide with a 15 dp left margin.
                if (detailImgs.length == 4) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams((int) (165 * dm.density),
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    linParams.setMargins((int) (15 * dm.density), 5, 5, 5);

                    question_detail_imgs.setColumnWidth(80);
                    question_detail_imgs.setLayoutParams(linParams);
                    question_detail_imgs.setNumColumns(2);
                }

                imgsAdapter = new QuestionDetail_ImageAdapter(this, detailImgs, mImageFetcher);
                question_detail_imgs.setAdapter(imgsAdapter);
            }
        } else {
            question_detail_img.setVisibility(View.GONE);
            question_detail_imgs.setVisibility(View.GONE);
            if (TextUtils.isEmpty(qContent)) {
                iv_tobottom.setVisibility(View.GONE);
            }
        }

        // The adopt button shows only when the viewer asked the question and nothing has been
        // adopted yet; with no logged-in user its visibility is left as it was.
        if (app.userbean != null) {
            if (!(question_userId.equals(app.userbean.getUserId()))) {
                tv_top_right.setVisibility(View.GONE);
            } else {
                if ("1".equals(adoptStatus)) {
                    tv_top_right.setVisibility(View.GONE);
                } else {
                    tv_top_right.setVisibility(View.VISIBLE);
                    iv_top_right.setVisibility(View.GONE);
                }

            }
        }

        // Rebinding to allitem restores the answers after showPageAnswer swapped in an empty
        // adapter.
        questionad = new AnswersAdapter(QuestiondetailActi.this, allitem, mHeadFetcher, acceptCallback);
        lv_answeredques.setAdapter(questionad);

        lv_answeredques.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ignored and others are shifted down by two before indexing
                // allitem, so position 2 opens the first answer.
                if (position != 0)
                    itemclick(position - 2);
            }
        });

        // Opens the image viewer at the tapped index with the full path array, so the viewer can
        // page through all images.
        question_detail_imgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(QuestiondetailActi.this, ShowImageViewActivity.class);
                intent.putExtra("imagePosition", position);
                intent.putExtra("images", detailImgs);
                startActivity(intent);
            }
        });

    }

    /**
     * Reuses the current dialog or creates one if cancelPro has cleared it, cancelling a showing
     * dialog before setting the new message.
     */
    private void showPro(String msg) {

        if (pro == null) {
            pro = new ProgressDialog(this);
        }

        if (pro.isShowing()) {
            pro.cancel();
        }

        pro.setMessage(msg);
        pro.show();
    }

    /**
     * pro is set to null in the finally block even if cancel throws, so the next showPro always
     * starts from a fresh dialog.
     */
    private void cancelPro() {

        try {
            if (pro != null)
                pro.cancel();
        } finally {
            pro = null;
        }
    }

    /**
     * Called at the start of every click. The manager is looked up again if missing and cleared
     * afterwards, so each call fetches it anew.
     */
    private void hideInputMethod() {
        if (imm == null) {
            imm = ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        }
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(et_answerquestion.getApplicationWindowToken(), 0);
        }
        imm = null;
    }

    // 取资源图片并按其原始大小设置边界,用于TextView的复合图标
    private Drawable getDrawableByResId(int iconResId) {
        Drawable img = getResources().getDrawable(iconResId);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        return img;
    }

    /**
     * Returns to the question page from answer mode or adopt mode: loadwhich goes back to 0,
     * refresh is enabled again, and init redraws everything and rebinds allitem.
     */
    private void showPageQuestion() {
        loadwhich = 0;
        lin_question_answer.setVisibility(View.GONE);
        question_footer.setVisibility(View.VISIBLE);
        lin_question_detail.setVisibility(View.GONE);
        tv_top_title.setText("问题详情");
        iv_top_right.setVisibility(View.INVISIBLE);
        tv_quedetail_status.setClickable(true);
        lv_answeredques.setPullRefreshEnable(true);
        init();// 页面数据重新加载
    }

    /**
     * Switches to the answer page: the footer hides, the status view stops reacting to taps, pull
     * actions are off, and tv_top_right becomes "提交", which onClick reads to call submit. allitem
     * itself is left untouched.
     */
    private void showPageAnswer() {
        lin_question_answer.setVisibility(View.VISIBLE);
        question_footer.setVisibility(View.GONE);
        lin_question_detail.setVisibility(View.GONE);
        tv_top_title.setText("添加回答");
        iv_top_right.setVisibility(View.GONE);
        tv_quedetail_status.setClickable(false);
        tv_quedetail_status.setBackgroundColor(getResources().getColor(R.color.transparent));

        // 加载时清空列表
        questionad = new AnswersAdapter(QuestiondetailActi.this, null, mHeadFetcher, acceptCallback);
        lv_answeredques.setAdapter(questionad);
        lv_answeredques.setPullLoadEnable(false);
        lv_answeredques.setPullRefreshEnable(false);

        tv_top_right.setText("提交");
        tv_top_right.setVisibility(View.VISIBLE);
        tv_top_right.setCompoundDrawablePadding(10);
        tv_top_right.setCompoundDrawables(getDrawableByResId(R.mipmap.iv_subque), null, null, null);
    }

    /**
     * Merges one page of answers into allitem. Page 0 gets a new adapter, later pages only notify
     * the existing one.
     */
    private void showAnswerAdapter(List<Map<String, Object>> item) {
        if (proload) {
            lv_answeredques.stopLoadMore();
        }

        if (item != null && item.size() > 0) {
            if (currentpage == 0) {
                lv_answeredques.setVisibility(View.VISIBLE);
                allitem.addAll(item);
                questionad = new AnswersAdapter(QuestiondetailActi.this, allitem, mHeadFetcher, acceptCallback);
                lv_answeredques.setAdapter(questionad);
            } else {
                allitem.addAll(item);
                questionad.notifyDataSetChanged();
            }
            // A full page of 50 enables load-more and moves currentpage on; a short page, say 30
            // answers, means no more pages and load-more is turned off.
            if (item.size() < 50) {
                lv_answeredques.setPullLoadEnable(false);
            } else {
                lv_answeredques.setPullLoadEnable(true);
                currentpage++;
            }
        } else {
            // An empty page also hides the adopt button through loadDataFail.
            loadDataFail();
        }
    }

    /**
     * Enters adopt mode: every answer's "flag" is reset to false so selection starts empty, and
     * the list is shown with the selection adapter under the title "采纳" and the button "确定".
     */
    private void showCainaAdapter() {
        tv_top_title.setText("采纳");
        tv_top_right.setText("确定");
        question_footer.setVisibility(View.GONE);
        lv_answeredques.setVisibility(View.VISIBLE);

        if (allitem != null && !allitem.isEmpty()) {
            for (Map<String, Object> map : allitem) {
                map.put("flag", false);
            }
        }
        // The adapter is built once and reused; reSetSelectSize is called on every entry into
        // adopt mode.
        if (cainada == null) {
            cainada = new AnswersCainaAdapter(this, allitem, qReward, mHeadFetcher);
        }
        cainada.reSetSelectSize();
        lv_answeredques.setAdapter(cainada);
    }

    /**
     * Run when a page brings nothing or the request fails: closes the dialog, hides the adopt
     * button and stops further paging.
     */
    private void loadDataFail() {
        cancelPro();
        tv_top_right.setVisibility(View.GONE);
        iv_top_right.setVisibility(View.INVISIBLE);
        lv_answeredques.setPullLoadEnable(false);
    }

    /**
     * Fetches one page of answers for currentpage. app.userbean must be non-null, since its user
     * id is read directly. The response also carries the reward rate and the follow state.
     */
    public void getData() {
        showPro("数据加载中，请稍候...");
        RequestParams param = new RequestParams();
        param.put("userId", app.userbean.getUserId());
        param.put("questionId", questionId);
        param.put("currentPage", "" + currentpage);
        param.put("pageSize", "50");
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Communication.listAnswer, param, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                boolean isSuccess = false;
                try {
                    JSONObject object = new JSONObject(content);
                    int status = object.optInt("status");
                    JSONObject data = object.optJSONObject("data");
                    System.out.print("zzzmmmffffdata-->" + data + "/n");
                    Log.i("data-->", data.toString());

                    // Only status 1 with a data object is used; anything else leaves isSuccess
                    // false, so the finally block calls loadDataFail.
                    if (status == 1 && data != null) {
                        JSONArray array = data.optJSONArray("answerlist");
                        // qReward is replaced once by reward × rate / 100 with one decimal. For
                        // example, "10" with rate 80 gives "8.0". The ".0" pattern has no integer
                        // digit, so 0.5 formats as ".5" and 0 as ".0".
                        ratePercent = data.optLong("rate");
                        if (!rewardRated) {
                            float questionReward = Float.parseFloat(qReward);
                            DecimalFormat decimalFormat = new DecimalFormat(".0");
                            qReward = decimalFormat.format(questionReward * ratePercent / 100);
                            rewardRated = true;
                        }
                        // 1 means the user already follows the question; the flag and the star
                        // icon are set from it on every load.
                        int qfocusStatus = data.optInt("qfocusStatus");// 1:已关注,0未关注

                        if (1 == qfocusStatus) {
                            isCollected = true;
                            shouchang_question.setText("收藏");
                            shouchang_question.setCompoundDrawables(getDrawableByResId(R.mipmap.sc_s), null, null,
                                    null);
                        } else {
                            isCollected = false;
                            shouchang_question.setText("收藏");
                            shouchang_question.setCompoundDrawables(getDrawableByResId(R.mipmap.sc), null, null, null);
                        }

                        // isSuccess becomes true only when the page has answers, so an empty list
                        // on a later page also ends in loadDataFail. Each parsed map gets "flag"
                        // false for adopt mode.
                        if (array != null && array.length() > 0) {
                            isSuccess = true;
                            List<Map<String, Object>> list = MyUtil.returnJsonList(array);
                            if (list != null && !list.isEmpty()) {
                                for (Map<String, Object> map : list) {
                                    map.put("flag", false);
                                }
                            }
                            showAnswerAdapter(list);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after any outcome, including exceptions, so the loading dialog never
                    // outlives the response.
                    cancelPro();
                    if (!isSuccess) {
                        loadDataFail();
                    }
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                loadDataFail();
                super.onFailure(error, content);
            }

        });
    }

    /**
     * Every click first hides the keyboard, then dispatches on the view id.
     */
    @Override
    public void onClick(View v) {
        hideInputMethod();
        switch (v.getId()) {
            case R.id.iv_picture:
                lin_camera.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_camera:
                lin_camera.setVisibility(View.GONE);
                // 启动系统相机
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Creates the folder and an empty target file on external storage, naming the file
                // with app.getPhotoFileName; any failure shows a toast and the camera is not
                // started.
                try {
                    File sdDir = null;
                    sdDir = Environment.getExternalStorageDirectory();// 获取根目录
                    String filePath = sdDir.toString() + "/wemanul";
                    File file = new File(filePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    mCameraPath = filePath + "/" + app.getPhotoFileName();

                    imgFile = new File(mCameraPath);
                    if (!imgFile.exists()) {
                        imgFile.createNewFile();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(QuestiondetailActi.this, getPackageName() + ".provider",
                                        imgFile));
                    } else {
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
                    }
                    startActivityForResult(cameraIntent, camera);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "图片保存失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            case R.id.tv_openphoto:
                lin_camera.setVisibility(View.GONE);
                // Lets the user pick any image; onActivityResult resolves it to a file path via
                // MediaStore.
                Intent intent_photo = new Intent(Intent.ACTION_PICK);
                intent_photo.setType("image/*");
                startActivityForResult(intent_photo, ablum);
                break;
            case R.id.tv_cancel:
                lin_camera.setVisibility(View.GONE);
                break;
            case R.id.lin_et_answerquestion:
                et_answerquestion.requestFocus();
                break;
            case R.id.lin_camera:
                lin_camera.setVisibility(View.GONE);
                break;
            case R.id.tv_quedetail_status:
                motifyStatus();// 改变问题解决状态;
                break;
            case R.id.iv_tobottom: // 问题详情 整个界面
                if (lin_question_detail.getVisibility() == View.VISIBLE) {
                    lin_question_detail.setVisibility(View.GONE);
                } else {
                    lin_question_detail.setVisibility(View.VISIBLE);
                }
                break;
            // The back arrow leaves answer mode or adopt mode (button text "确定") for the question
            // page, and finishes the activity only from the question page.
            case R.id.iv_top_back:
                if (lin_question_answer.getVisibility() == View.VISIBLE) {
                    showPageQuestion();
                } else {
                    if (tv_top_right.getText().toString().equals("确定")) {
                        showPageQuestion();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.lin_shouchang_question: // 底部工具栏
            case R.id.shouchang_question: // 底部工具栏
                careQues();// 关注此问题;
                break;
            case R.id.pinglun_qustion:
            case R.id.lin_pinglun_qustion:
                showPageAnswer();// 底部回答
                break;

            case R.id.fenxiang_question:
            case R.id.lin_fenxiang_question:
                showShare();
                break;
            // The button's current text selects the action: "采纳" enters adopt mode, "确定" sends the
            // chosen answers, "提交" posts the typed answer.
            case R.id.tv_top_right: // 右上角 采纳
                if (tv_top_right.getText().toString().equals("采纳")) {
                    lv_answeredques.setPullLoadEnable(false);
                    lv_answeredques.setPullRefreshEnable(false);
                    loadwhich = 1;
                    showCainaAdapter();
                } else if (tv_top_right.getText().toString().equals("确定")) {
                    loadwhich = 0;
                    // Stays null when allitem is empty, which makes adoptanswer show its prompt
                    // instead of sending.
                    List<String> lianswerids = null;
                    if (allitem != null && !allitem.isEmpty()) {
                        lianswerids = new ArrayList<String>();
                        for (int i = 0; i < allitem.size(); i++) {
                            // The cast needs "flag" to be a Boolean on every map; getData and
                            // showCainaAdapter always set it.
                            if ((Boolean) allitem.get(i).get("flag")) {
                                lianswerids.add(allitem.get(i).get("answerId").toString());
                            }
                        }
                    }
                    adoptanswer(lianswerids);
                } else if (tv_top_right.getText().toString().equals("提交")) {
                    // Only an exactly empty field is refused; text made of spaces is submitted.
                    if (et_answerquestion.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(), "请输入回答内容", Toast.LENGTH_SHORT).show();
                    } else {
                        submit();
                    }
                }
                break;
            case R.id.question_detail_img:
                Intent intent = new Intent(QuestiondetailActi.this, ShowImageViewActivity.class);
                intent.putExtra("imagePosition", 0);
                intent.putExtra("images", detailImgs);
                startActivity(intent);
                break;
        }
    }

    @SuppressLint("SdCardPath")
    private void showShare() {
        String fname = Constant.SDCARD + "share.png";
        View view = this.getWindow().getDecorView().findViewById(R.id.lin_contentview);
        MyUtil.saveScreenBitmap(view, fname);

        // 使用快捷分享进行分享
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setNotification(R.mipmap.img_log_top, getString(R.string.app_name));
        oks.setTitle("微手册");
        oks.setText("微手册问题分享");
        oks.setImagePath(Constant.SDCARD + "share.png");
        oks.show(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ablum:// 相册
                    Uri uri = data.getData();
                    try {
                        String[] projection = {MediaStore.Images.Media.DATA};

                        // Reads the picked image's file path from the MediaStore DATA column; a
                        // null cursor shows the "choose a local picture" toast.
                        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                        if (cursor != null) {
                            int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            cursor.moveToFirst();
                            String path = cursor.getString(colunm_index);
                            Log.e("path:", "" + path);
                            // The compressed copy goes to a file of its own; the picked photo stays as it is.
                            imgFile = File.createTempFile("IMG_", ".jpg", getCacheDir());
                            Bitmap bitmap = null;
                            // A sampled-down bitmap is decoded from the path and then written
                            // compressed to imgFile.
                            bitmap = MyUtil.getSampleSizeBitmap(bitmap, path);
                            // Both lists grow only when the compressed file is saved, keeping
                            // their indexes aligned, and message 5 redraws the thumbnails.
                            if (MyUtil.saveCompressBitmap(bitmap, imgFile)) {
                                lipics.add(bitmap);
                                liFiles.add(imgFile);
                                handler.sendEmptyMessage(5);
                            }

                        } else {
                            Toast.makeText(this, "请选择本地图片", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case camera://拍照
                    Bitmap bitmap = null;
                    // Decodes the photo the camera wrote to mCameraPath, and the compressed result
                    // goes back to imgFile, the same file that was the capture output.
                    bitmap = MyUtil.getSampleSizeBitmap(bitmap, mCameraPath);
                    if (MyUtil.saveCompressBitmap(bitmap, imgFile)) {
                        lipics.add(bitmap);
                        liFiles.add(imgFile);
                        handler.sendEmptyMessage(5);
                    } else {
                        Toast.makeText(getApplicationContext(), "图片保存失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

    }

    @Override
    public void onRefresh() {
        currentpage = 0;
        allitem.clear();
        lv_answeredques.setPullLoadEnable(false);
        getData();
        lv_answeredques.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        lv_answeredques.setPullLoadEnable(false);
        if (loadwhich == 0) {
            proload = true;
            getData();
        } else if (loadwhich == 1) {

        }
    }

    /**
     * 回答问题的点赞操作
     */
    public synchronized void hotprasied(int pos) {
        // Raises the like count stored in the answer's map by one and marks it liked, then redraws
        // and scrolls to that row; "aPrasiedCount" must hold an integer.
        Map<String, Object> map = allitem.get(pos);
        map.put("aPrasiedCount", Integer.parseInt(map.get("aPrasiedCount").toString()) + 1);
        map.put("parisedStatus", 1);
        questionad.notifyDataSetChanged();
        lv_answeredques.setSelection(pos);
    }

    /**
     * 回答问题的取消点赞操作
     */
    public synchronized void cancelPrasied(int pos) {
        Map<String, Object> map = allitem.get(pos);
        // The count is not allowed below zero: a count of 0 would become -1 and is clamped back to
        // 0.
        int prasiedCount = Integer.parseInt(map.get("aPrasiedCount").toString()) - 1;
        if (prasiedCount <= 0)
            prasiedCount = 0;
        map.put("aPrasiedCount", prasiedCount);
        map.put("parisedStatus", 0);
        questionad.notifyDataSetChanged();
        lv_answeredques.setSelection(pos);
    }

    /**
     * 采纳
     */
    public void checkcaina(int pos) {
        // Toggles whether this answer is chosen for adoption; cainada must exist, so this only
        // works after showCainaAdapter has run.
        Map<String, Object> map = allitem.get(pos);
        map.put("flag", !(Boolean) map.get("flag"));
        cainada.notifyDataSetChanged();
        lv_answeredques.setSelection(pos);
    }

    /**
     * 关注此问题
     */
    public void careQues() {
        // Toggles the follow state on the server; message 1 flips the local state and icon,
        // message 0 reports failure. The user id comes from UserSharePrefence, not from
        // app.userbean.
        showPro("正在提交...");
        RequestParams param = new RequestParams();
        param.put("userId", UserSharePrefence.getUserID(this));
        param.put("questionId", questionId);
        Log.e("ooo", param.toString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Communication.focusQuestion, param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    Log.e("denglu", content);
                    String sta = object.getString("status");
                    if (Integer.parseInt(sta) == 1) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                handler.sendEmptyMessage(0);
                super.onFailure(error, content);
            }
        });
    }

    /**
     * 提交回答
     */
    public void submit() {
        // Posts the typed answer. On status 1 the new answerId is stored before message 3 is sent,
        // because the image uploads that message starts need it.
        showPro("正在提交...");
        RequestParams param = new RequestParams();
        param.put("userId", UserSharePrefence.getUserID(this));
        param.put("questionId", questionId);
        param.put("answerContent", et_answerquestion.getText().toString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Communication.addAnswer, param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    String sta = object.getString("status");
                    if (Integer.parseInt(sta) == 1) {
                        JSONObject data = object.optJSONObject("data");
                        newAnswerId = data.optInt("answerId");
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                handler.sendEmptyMessage(4);
                super.onFailure(error, content);
            }
        });

    }

    /***
     * 采纳答案
     */
    public void adoptanswer(List<String> lianswerids) {
        // Builds pairs of the current user's id and each answer id. For user "u" and answers 7 and
        // 9 the loop gives "u,7,u,9," and the last comma is cut, giving "u,7,u,9".
        if (lianswerids != null && !lianswerids.isEmpty()) {
            showPro("数据提交中，请稍候...");
            StringBuffer sb = new StringBuffer();
            String userId = app.userbean.getUserId();
            for (int i = 0; i < lianswerids.size(); i++) {
                sb.append(userId).append(",").append(lianswerids.get(i)).append(",");
            }
            String userAnswerIds = sb.substring(0, sb.length() - 1);

            RequestParams param = new RequestParams();
            param.put("questionId", questionId);
            param.put("userAnswerIds", userAnswerIds);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(Communication.adoptanswer, param, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String content) {
                    try {
                        JSONObject object = new JSONObject(content);
                        String sta = object.getString("status");
                        if (Integer.parseInt(sta) == 1) {
                            // adoptStatus becomes "1" before showPageQuestion runs, so init then
                            // hides the adopt button, and onDestroy reports the adoption.
                            adoptStatus = "1";
                            showPageQuestion();
                            handler.sendEmptyMessage(88);
                        } else {
                            handler.sendEmptyMessage(99);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(99);
                    }
                    super.onSuccess(content);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    handler.sendEmptyMessage(99);
                    super.onFailure(error, content);
                }

            });
        } else {
            Toast.makeText(this, "请先选择采纳方案!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Removes the same index from both lists so thumbnails and files stay paired.
     */
    public void delitem(int pos) {
        lipics.remove(pos);
        liFiles.remove(pos);
        ad.notifyDataSetChanged();
    }

    /**
     * Uploads one photo for newAnswerId and reports back with message 2 carrying its index, or -1,
     * so the handler either starts the next upload or stops the chain.
     */
    public synchronized void submitImage(File file, final int position) {
        showPro("正在上传第" + (position + 1) + "张图片,请稍候。。。");
        RequestParams param = new RequestParams();
        param.put("answerId", "" + newAnswerId);
        try {
            // If the file cannot be opened, the request is still sent, without the image part.
            param.put("answerImg", file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Communication.answerquestion, param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.e("===", content);
                try {
                    JSONObject object = new JSONObject(content);
                    String status = object.getString("status");
                    // Only status "0" counts as failure; any other status moves the chain on.
                    if (status.equals("0")) {
                        handler.sendEmptyMessage(-1);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.arg1 = position;
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.e("===", content);
                handler.sendEmptyMessage(-1);
                super.onFailure(error, content);
            }

        });
    }

    /**
     * Asks the server to switch the question between solved and unsolved; the request carries only
     * the question id, and message 111 then flips the label shown.
     */
    public void motifyStatus() {
        RequestParams param = new RequestParams();
        param.put("questionId", questionId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Communication.modifySolveStatus, param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.e("===", content);
                try {
                    JSONObject object = new JSONObject(content);
                    String status = object.getString("status");
                    if (status.equals("1")) {
                        handler.sendEmptyMessage(111);
                    } else {
                        handler.sendEmptyMessage(222);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.e("===", content);
                // The failure body is parsed the same way, so a response with status "1" still
                // leads to message 111.
                try {
                    JSONObject object = new JSONObject(content);
                    String status = object.getString("status");
                    if (status.equals("1")) {
                        handler.sendEmptyMessage(111);
                    } else {
                        handler.sendEmptyMessage(222);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onFailure(error, content);
            }

        });
    }

    @Override
    protected void onDestroy() {
        // Broadcasts this question's current adopt status, answer count and solve status with its
        // list position (-1 when the launching Intent had none) under type "resetItem".
        Intent intent = new Intent("com.belvovik.fragment.Qustionfragment.BROADCAST_QUESTiON");
        Bundle b = new Bundle();
        b.putInt("questionPosition", questionPosition);
        b.putString("adoptStatus", adoptStatus);
        b.putString("answerCount", answerCount);
        b.putString("solveStatus", solveStatus);
        b.putString("type", "resetItem");
        intent.putExtras(b);
        sendBroadcast(intent);
        super.onDestroy();
    }

    /**
     * Shows the pen icon inside the empty answer field and removes it once any text is typed.
     */
    private TextWatcher editTextContentChangeListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String answerContent = s.toString();
            if (TextUtils.isEmpty(answerContent)) { // 当回答内容为空时,显示提示图标
                et_answerquestion
                        .setCompoundDrawables(getDrawableByResId(R.mipmap.iv_pen), null, null, null);
            } else { // 当回答内容不为空时，移除提示图标
                et_answerquestion.setCompoundDrawables(null, null, null, null);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (lin_question_answer.getVisibility() == View.VISIBLE) {
                showPageQuestion();
                return true;
            } else {
                if (tv_top_right.getText().toString().equals("确定")) {
                    showPageQuestion();
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
