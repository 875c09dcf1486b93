/*
 * Declares the view callbacks of the discovery screens and the single presenter interface they
 * share. FindPresenter's constructors hand each view its presenter through setPresenter.
 */
package com.belvovik.mvp.findModule;

import android.app.Activity;

import com.belvovik.mvp.findModule.model.Comment;
import com.belvovik.mvp.findModule.model.DiscoverList;
import com.belvovik.mvp.findModule.model.DiscoverSpecial;
import com.belvovik.mvp.findModule.model.PostDetail;

import java.util.List;

/**
 * 发现模块的view和presenter
 */
public interface FindContract {

    interface BaseView {
        void setPresenter(findPresenter presenter);
    }

    /** 新闻列表 */
    interface findView extends BaseView {
        void refreshList(List<DiscoverList> discoverList);

        void showError(String message);

        void showToast(String message);

        /** 没有更多数据 */
        void LoadDataEnd(String message);
    }

    /** 专题列表 */
    interface columnView extends BaseView {
        void loadData();

        void showEmpty();

        void refreshList(List<DiscoverSpecial> discoverSpecialList);
    }

    /** 新闻详情 */
    interface findDetailView extends BaseView {
        void showHeadView(PostDetail postDetail);

        void refeshComent(List<Comment> commentList);

        void showError(String message);

        /**
         * FindPresenter sends prasied 1 after a comment like succeeds and 0 after an unlike, with
         * position as it was given to zan or cancelZan.
         */
        void refeshComentItem(int position, int prasied);

        void showArticleCount(int count);

        void changeZanState();

        /**
         * type is 1 for collected and 0 for not; after a failed request, the previous state comes
         * back through this same call.
         */
        void changeCollectionState(int type);

        void showToast(String message);

        /**
         * reward is the amount string given to pay, passed back unchanged once the recharge is
         * recorded.
         */
        void chargeSuccess(String reward);

        void rewardSuccess();

        /**
         * Used only when the presenter was built without a CommentView.
         */
        void commentSuccess();
    }

    /** 写评论 */
    interface CommentView extends BaseView {
        void successSubmit();

        void failSubmit(String message);
    }

    interface findPresenter {
        /**
         * Only reaches columnView, so it is meant for the column screen.
         */
        void onStart();

        void getNewsList(String currentPage);

        void getColumnDetail(String currentPage, String specialId);

        /**
         * Takes an int page, unlike the others; the presenter turns it into text, so page 0 still
         * counts as the first page.
         */
        void getCollectionPost(int currentPage);

        void geSpicalList(String currentPage);

        void getfindDetails(String userId, String postId);

        void getComment(String postId, String type, String currentPage);

        void prasiedArticle(String postId, String isPrasie);

        void collectionAtricle(String postId);

        void cancelCollectionAtricle(String postId);

        void zan(String pcId, int position);

        void cancelZan(String pcId, int position);

        void share(Activity activity, String title, String postId);

        /** 支付打赏金额,成功后chargeSuccess */
        void pay(String reward, Activity activity);

        void dashang(String postId, String postUserId, String reward);

        void submitComment(String content, String postId);
    }
}
