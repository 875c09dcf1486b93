/*
 * Shows one discover post. The list item arrives as JSON in the "details" extra, is parsed into
 * newsItem, and drives the collapsing header. The presenter then loads the post detail and its
 * comments. As the presenter's view, showHeadView builds the adapter and sets the praise,
 * praise-count and collection state, and refeshComent fills the comment list. The praise and
 * collection buttons stay disabled while a request is pending and are turned back on by
 * changeZanState and changeCollectionState. A reward goes from RewardFragment through pay,
 * chargeSuccess and rewardSuccess.
 */
package com.belvovik.mvp.findModule.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belvovik.BaseActivity;
import com.belvovik.R;
import com.belvovik.common.UserSharePrefence;
import com.belvovik.mvp.findModule.FindContract;
import com.belvovik.mvp.findModule.FindPresenter;
import com.belvovik.mvp.findModule.adapter.NewsDetailAdapter;
import com.belvovik.mvp.findModule.model.Comment;
import com.belvovik.mvp.findModule.model.DiscoverList;
import com.belvovik.mvp.findModule.model.PostDetail;
import com.belvovik.view.xrefreshview.utils.LogUtils;
import com.belvovik.widget.combinationUI.IconBage;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailActivity extends BaseActivity implements NewsDetailAdapter.OnClickEventListener, FindContract.findDetailView, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Backing list shared with the adapter; created in showHeadView and cleared or extended by
     * refeshComent.
     */
    private List<Comment> commentList;
    private NewsDetailAdapter adapter;
    /**
     * Comment page sent to getComment; the code here only ever sets it to 0, so each load replaces
     * the list.
     */
    private int currentPage;
    private RecyclerView mRecyclerView;
    private FindContract.findPresenter presenter;
    private PostDetail postDetail;
    private IconBage articleZan;
    private IconBage prosenal_comment;
    private ImageButton btn_collection;
    /**
     * 0 means not collected and anything else means collected; it decides whether a tap collects
     * or cancels.
     */
    private int saveCollectionState;
    /**
     * Holds the praise flag to send on the next tap, not the current state: changeZanState inverts
     * it after drawing the icon.
     */
    private int savePraisedState;
    /**
     * Raw JSON of the post, kept so it can be passed unchanged to CommentActivity.
     */
    private String json_str;
    private DiscoverList newsItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        // Intent data must be parsed before init, because setStyle reads the nickname and image
        // from newsItem.
        getIntentData();
        init();
        new FindPresenter(this);
    }

    @Override
    public void setPresenter(FindContract.findPresenter presenter) {
        this.presenter = presenter;
        // As soon as the presenter arrives, the post detail is requested for the stored user ID
        // and the newsItem ID.
        String userId = UserSharePrefence.getUserID(NewsDetailActivity.this);
        presenter.getfindDetails(userId, newsItem.getId());
    }

    private void getIntentData() {
        json_str = getIntent().getStringExtra("details");
        newsItem = new Gson().fromJson(json_str, DiscoverList.class);

    }

    private void init() {
        setStyle();
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        articleZan = (IconBage) findViewById(R.id.articleZan);
        articleZan.setDrawable(R.mipmap.dianzan);
        articleZan.setOnClickListener(this);
        // Praise and collection start disabled until showHeadView supplies their current state, so
        // no request goes out with an unknown state.
        articleZan.setClickable(false);
        prosenal_comment = (IconBage) findViewById(R.id.prosenal_comment);
        prosenal_comment.setDrawable(R.mipmap.pinglun);
        prosenal_comment.setOnClickListener(this);
        prosenal_comment.setClickable(true);
        btn_collection = (ImageButton) findViewById(R.id.collection);
        btn_collection.setOnClickListener(this);
        btn_collection.setClickable(false);
        ImageButton share = (ImageButton) findViewById(R.id.share);
        share.setOnClickListener(this);
        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);
    }

    private void setStyle() {
        Toolbar toolsbar = (Toolbar) findViewById(R.id.toolsbar);
        ImageView icon = (ImageView) findViewById(R.id.icon);
        toolsbar.setTitle("");
        setSupportActionBar(toolsbar);
        CollapsingToolbarLayout mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.mCollapsingToolbarLayout);
        mCollapsingToolbarLayout.setTitle(newsItem.getNickname());
        mCollapsingToolbarLayout.setCollapsedTitleGravity(Gravity.START);
        mCollapsingToolbarLayout.setExpandedTitleGravity(Gravity.CENTER);
        mCollapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
        // The title shows only when collapsed; the expanded title is transparent, leaving the
        // header image unobstructed.
        mCollapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);
        Glide.with(this).load(newsItem.getImage())
                .placeholder(Color.WHITE)
                .error(Color.WHITE)
                .into(icon);
        toolsbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads comments from page 0 each time the activity returns to the foreground, for
        // example after writing one in CommentActivity.
        commentSuccess();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prosenal_comment:
                Bundle bundle = new Bundle();
                // CommentActivity receives the same JSON under the key "detail".
                bundle.putString("detail", json_str);
                Intent mIntent = new Intent(NewsDetailActivity.this, CommentActivity.class);
                mIntent.putExtras(bundle);
                startActivity(mIntent);
                break;

            case R.id.articleZan:
                articleZan.setClickable(false);
                // A negative flag is clamped to 0; after changeZanState it is already 0 or 1, so 1
                // asks to praise and 0 to cancel.
                if (savePraisedState <= 0)
                    savePraisedState = 0;
                presenter.prasiedArticle(String.valueOf(newsItem.getId()), String.valueOf(savePraisedState));
                break;

            case R.id.collection:
                // Disabled until changeCollectionState reports the result, which blocks double
                // taps.
                btn_collection.setClickable(false);
                if (saveCollectionState <= 0) {
                    presenter.collectionAtricle(String.valueOf(newsItem.getId()));
                } else {
                    presenter.cancelCollectionAtricle(String.valueOf(newsItem.getId()));
                }
                break;

            case R.id.share:
                presenter.share(NewsDetailActivity.this, newsItem.getTitle(), String.valueOf(newsItem.getId()));
                break;

            case R.id.back:
                finish();
                break;
        }
    }


    @Override
    public void showHeadView(PostDetail postDetail) {
        this.postDetail = postDetail;
        commentList = new ArrayList<Comment>();
        // The adapter keeps this same list instance, so refeshComent can change it and hand it
        // back.
        adapter = new NewsDetailAdapter(this, commentList, this.postDetail, newsItem);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnClickEventListener(this);
        presenter.getComment(newsItem.getId(), "0", String.valueOf(currentPage));
        // Example: isPraised 0 draws the unpraised icon and sets savePraisedState to 1, so the
        // next tap sends 1. The count change made inside changeZanState is then overwritten by
        // showArticleCount with the server count.
        savePraisedState = postDetail.getIsPraised();
        changeZanState();
        showArticleCount(Integer.valueOf(postDetail.getPrasieCount()));
        changeCollectionState(postDetail.getCollectStatus());
    }

    @Override
    public void refeshComent(List<Comment> newCommentList) {
        // Page 0 replaces the list and other pages append. The badge shows how many comments are
        // loaded, not a server total.
        if (currentPage == 0) {
            commentList.clear();
        }
        commentList.addAll(newCommentList);
        adapter.setCommentList(commentList);
        prosenal_comment.setCount(commentList.size());
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void showError(String message) {
        Toast.makeText(NewsDetailActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void sort(int type) {
        // Changing the sort order restarts paging, so the new order replaces the old list.
        currentPage = 0;
        presenter.getComment(postDetail.getPostId(), String.valueOf(type), String.valueOf(currentPage));
    }

    @Override
    public void dianzan(Comment comment, int position) {
        // A praised flag of 0 means praise and anything else means cancel; position lets
        // refeshComentItem update that row afterwards.
        if (comment.getPrasied() == 0) {
            presenter.zan(String.valueOf(comment.getPcId()), position);
        } else {
            presenter.cancelZan(String.valueOf(comment.getPcId()), position);
        }
    }

    @Override
    public void dashang(PostDetail postDetail) {
        Bundle bundle = new Bundle();
        bundle.putString(json_str, "detail");
        // The reward sheet is added under the tag "reward" and calls pay on this activity when
        // submitted.
        getSupportFragmentManager()
                .beginTransaction()
                .add(RewardFragment.newInstance(bundle), "reward")
                .commit();
    }

    @Override
    public void refeshComentItem(int position, int prasied) {
        adapter.setCommentItem(position, prasied);
    }

    @Override
    public void showArticleCount(int count) {
        articleZan.setCount(count);
    }

    @Override
    public void changeZanState() {
        // Icon and count follow the current flag. The flag is then inverted to hold the value for
        // the next request, so 0 becomes 1 and 1 becomes 0.
        if (savePraisedState <= 0) {
            articleZan.setDrawable(R.mipmap.dianzan);
            articleZan.SubtractionCount();
        } else {
            articleZan.setDrawable(R.mipmap.yizan);
            articleZan.addCount();
        }
        if (savePraisedState <= 0) {
            savePraisedState = 1;
        } else {
            savePraisedState = 0;
        }
        articleZan.setClickable(true);
    }

    @Override
    public void changeCollectionState(int type) {
        if (type == 0) {
            btn_collection.setImageResource(R.mipmap.shoucang);
        } else {
            btn_collection.setImageResource(R.mipmap.yishoucang);
        }
        // 0 未收藏   非0 已收藏
        saveCollectionState = type;
        btn_collection.setClickable(true);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(NewsDetailActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called by RewardFragment with an amount string it has already checked to be positive; starts
     * the charge.
     */
    public void pay(String reward) {
        LogUtils.i("reward == " + reward);
        this.presenter.pay(reward, NewsDetailActivity.this);
    }

    @Override
    public void chargeSuccess(String reward) {
        // After the charge succeeds, the same amount is sent as a reward for this post to
        // newsItem's user ID.
        this.presenter.dashang(String.valueOf(this.newsItem.getId()), String.valueOf(this.newsItem.getUserId()), reward);
    }

    @Override
    public void rewardSuccess() {
        // Counts one reward locally instead of reloading the detail, then redraws adapter position
        // 2.
        this.postDetail.setRewardCount(this.postDetail.getRewardCount() + 1L);
        this.adapter.notifyItemChanged(2);
        this.showToast("打赏成功");
    }

    public void submit(String content) {
        this.presenter.submitComment(content, String.valueOf(this.newsItem.getId()));
    }

    @Override
    public void commentSuccess() {
        // Paging restarts at 0, so a freshly submitted comment appears in a full reload rather
        // than an append.
        this.currentPage = 0;
        this.presenter.getComment(this.newsItem.getId(), "0", String.valueOf(currentPage));
    }
}
