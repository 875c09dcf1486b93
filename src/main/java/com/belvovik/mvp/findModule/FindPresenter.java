/*
 * One presenter class serves the four discovery views. Each constructor stores a single view and
 * leaves the other three null, so a caller must use only the methods that talk to the view it was
 * built with. Every request goes through a Retrofit API parsed by Gson, and its reply is checked
 * by Reply, which calls ok on RtnCode 1 and fail otherwise. NewsReply adds paging for news lists
 * and CollectReply handles the collect toggle. getfindDetails sets detailShown, which getComment
 * checks before passing comments on.
 */
package com.belvovik.mvp.findModule;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.belvovik.MyApplication;
import com.belvovik.common.UserSharePrefence;
import com.belvovik.http.retrofit.API;
import com.belvovik.http.retrofit.wrapper.BaseWrapper;
import com.belvovik.http.retrofit.wrapper.CollectionPostWrapper;
import com.belvovik.http.retrofit.wrapper.WarpperDiscoverSpecial;
import com.belvovik.http.retrofit.wrapper.WrapperArticle;
import com.belvovik.http.retrofit.wrapper.WrapperCollection;
import com.belvovik.http.retrofit.wrapper.WrapperComment;
import com.belvovik.http.retrofit.wrapper.WrapperNews;
import com.belvovik.http.retrofit.wrapper.WrapperPostDetail;
import com.belvovik.http.retrofit.wrapper.WrapperZan;
import com.belvovik.mvp.findModule.model.Comment;
import com.belvovik.mvp.findModule.model.DiscoverList;
import com.belvovik.mvp.findModule.model.DiscoverSpecial;
import com.belvovik.pay.PayService;
import com.belvovik.until.Communication;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 发现模块的presenter,由四个view共用
 */
public class FindPresenter implements FindContract.findPresenter {
    /** 每页条数 */
    private static final String PAGE_SIZE = "10";

    /**
     * Built per presenter instance; Retrofit rejects a base URL whose path does not end in '/', so
     * HOST must end with one.
     */
    private final API api = new Retrofit.Builder()
            .baseUrl(Communication.HOST)
            .addConverterFactory(GsonConverterFactory.create())
            // Replies reach the views on the main thread.
            .callbackExecutor(new Handler(Looper.getMainLooper())::post)
            .build()
            .create(API.class);
    /**
     * Exactly one of these four is non-null: the one given to the constructor.
     */
    private FindContract.findView findView;
    private FindContract.columnView columnView;
    private FindContract.findDetailView detailView;
    private FindContract.CommentView commentView;
    /** 详情显示后评论列表才交给view */
    private boolean detailShown;

    // setPresenter is called last: NewsDetailActivity requests the detail in it.
    public FindPresenter(FindContract.findView view) {
        this.findView = view;
        view.setPresenter(this);
    }

    public FindPresenter(FindContract.columnView view) {
        this.columnView = view;
        view.setPresenter(this);
    }

    public FindPresenter(FindContract.findDetailView view) {
        this.detailView = view;
        view.setPresenter(this);
    }

    public FindPresenter(FindContract.CommentView view) {
        this.commentView = view;
        view.setPresenter(this);
    }

    /**
     * Read from shared preferences on every call, so a login change between requests is picked up.
     */
    private String userId() {
        return UserSharePrefence.getUserID(MyApplication.getInstance());
    }

    @Override
    public void onStart() {
        columnView.loadData();
    }

    @Override
    public void getNewsList(String currentPage) {
        // getNewsList and getColumnDetail differ only in specialId, which is null for the general
        // list; page and size travel as strings.
        api.getNewsList(userId(), PAGE_SIZE, currentPage, null).enqueue(new NewsReply<WrapperNews>(currentPage) {
            @Override
            List<DiscoverList> list(WrapperNews body) {
                return body.getDiscoverList();
            }
        });
    }

    @Override
    public void getColumnDetail(String currentPage, String specialId) {
        api.getNewsList(userId(), PAGE_SIZE, currentPage, specialId).enqueue(new NewsReply<WrapperNews>(currentPage) {
            @Override
            List<DiscoverList> list(WrapperNews body) {
                return body.getDiscoverList();
            }
        });
    }

    @Override
    public void getCollectionPost(int currentPage) {
        // The int page is turned into text here, so NewsReply's check for "0" still finds the
        // first page.
        api.getCollectionPost(userId(), String.valueOf(currentPage), PAGE_SIZE)
                .enqueue(new NewsReply<CollectionPostWrapper>(String.valueOf(currentPage)) {
                    @Override
                    List<DiscoverList> list(CollectionPostWrapper body) {
                        return body.getPostList();
                    }
                });
    }

    @Override
    public void geSpicalList(String currentPage) {
        api.getSpecialList(userId(), PAGE_SIZE, currentPage).enqueue(new Reply<WarpperDiscoverSpecial>() {
            @Override
            void ok(WarpperDiscoverSpecial body) {
                List<DiscoverSpecial> list = body.getDiscoverSpecialList();
                columnView.refreshList(list);
                // An empty page still reaches refreshList before showEmpty; the fail override
                // below gives an empty list and shows no error.
                if (list.isEmpty()) {
                    columnView.showEmpty();
                }
            }

            @Override
            void fail(String message) {
                columnView.refreshList(new ArrayList<DiscoverSpecial>());
            }
        });
    }

    @Override
    public void getfindDetails(String userId, String postId) {
        api.getdiscoverDetail(postId, userId).enqueue(new Reply<WrapperPostDetail>() {
            @Override
            void ok(WrapperPostDetail body) {
                detailView.showHeadView(body.getPostDetail());
                // The flag is set after showHeadView returns. Retrofit replies are posted to the
                // main looper, so a comment reply requested from showHeadView is handled later and
                // sees the flag as true.
                detailShown = true;
            }
        });
    }

    @Override
    public void getComment(String postId, String type, String currentPage) {
        // The argument order differs from this method's: user, post, page, size, then type.
        api.getComment(userId(), postId, currentPage, PAGE_SIZE, type).enqueue(new Reply<WrapperComment>() {
            @Override
            void ok(WrapperComment body) {
                // Before the detail is shown there is no list to fill; showHeadView asks again.
                if (detailShown) {
                    // The server sends avatars relative to HOST, as the answer screens read them.
                    for (Comment c : body.getCommentList()) {
                        // Each reply brings fresh Comment objects from Gson, so the prefix is
                        // added once per object.
                        c.setHeadPicUrl(Communication.HOST + c.getHeadPicUrl());
                    }
                    detailView.refeshComent(body.getCommentList());
                }
            }
        });
    }

    @Override
    public void prasiedArticle(final String postId, String isPrasie) {
        api.articleZan(userId(), postId, isPrasie).enqueue(new Reply<WrapperZan>() {
            @Override
            void ok(WrapperZan body) {
                detailView.changeZanState();
                // The like count is fetched only after the like succeeds; a failed count request
                // goes through Reply.fail like any other.
                api.zanCount(postId).enqueue(new Reply<WrapperArticle>() {
                    @Override
                    void ok(WrapperArticle body) {
                        detailView.showArticleCount(body.getCount());
                    }
                });
            }
        });
    }

    @Override
    public void collectionAtricle(String postId) {
        // CollectReply(1) marks the post collected on success and puts 0 back on failure; the
        // cancel below does the reverse.
        api.collectionArticle(userId(), postId).enqueue(new CollectReply(1));
    }

    @Override
    public void cancelCollectionAtricle(String postId) {
        api.cancelCollectionArticle(userId(), postId).enqueue(new CollectReply(0));
    }

    @Override
    public void zan(String pcId, final int position) {
        api.zan(userId(), pcId).enqueue(new Reply<WrapperZan>() {
            @Override
            void ok(WrapperZan body) {
                // position is passed back unchanged, so it must still point at the same comment
                // when the reply arrives.
                detailView.refeshComentItem(position, 1);
            }
        });
    }

    @Override
    public void cancelZan(String pcId, final int position) {
        api.cancelzan(userId(), pcId).enqueue(new Reply<WrapperZan>() {
            @Override
            void ok(WrapperZan body) {
                detailView.refeshComentItem(position, 0);
            }
        });
    }

    @Override
    public void share(Activity activity, String title, String postId) {
        // POSTDETAIL is followed directly by "postId=", so it has to carry its own "?" or "&".
        String url = Communication.POSTDETAIL + "postId=" + postId;
        ShareSDK.initSDK(activity);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(title);
        oks.setUrl(url);
        oks.show(activity);
    }

    @Override
    public void pay(final String reward, Activity activity) {
        // A false result from PayService.charge stops here with a toast, and nothing is recorded
        // on the server.
        if (!PayService.charge(activity, reward)) {
            detailView.showToast("支付未完成");
            return;
        }
        api.addRecharge(userId(), reward, userId(), "1").enqueue(new Reply<BaseWrapper>() {
            @Override
            void ok(BaseWrapper body) {
                detailView.chargeSuccess(reward);
            }
        });
    }

    @Override
    public void dashang(String postId, String postUserId, String reward) {
        api.reward(userId(), postId, postUserId, reward).enqueue(new Reply<BaseWrapper>() {
            @Override
            void ok(BaseWrapper body) {
                detailView.rewardSuccess();
            }
        });
    }

    @Override
    public void submitComment(String content, String postId) {
        api.commentpost(userId(), postId, content).enqueue(new Reply<BaseWrapper>() {
            @Override
            void ok(BaseWrapper body) {
                // Both the comment screen and the detail screen submit through here; when a
                // CommentView is present, it takes the success.
                if (commentView != null) {
                    commentView.successSubmit();
                } else {
                    detailView.commentSuccess();
                }
            }
        });
    }

    /**
     * Calls ok() when RtnCode is 1, else fail() with the message.
     */
    private abstract class Reply<T extends BaseWrapper> implements Callback<T> {
        abstract void ok(T body);

        /**
         * Picks the first non-null view in the order find, detail, comment; for a presenter built
         * with only a column view, this default shows nothing.
         */
        void fail(String message) {
            if (findView != null) {
                findView.showError(message);
            } else if (detailView != null) {
                detailView.showError(message);
            } else if (commentView != null) {
                commentView.failSubmit(message);
            }
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            T body = response.body();
            // Retrofit gives a null body for non-2xx statuses, so HTTP errors and RtnCode values
            // other than 1 both end in fail.
            if (body != null && body.getRtnCode() == 1) {
                ok(body);
            } else {
                // The fixed fallback is used when there is no body or no RtnMsg.
                fail(body != null && body.getRtnMsg() != null ? body.getRtnMsg() : "数据加载失败");
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // Reached on network errors and on bodies that Gson cannot convert.
            fail("网络连接错误");
        }
    }

    /**
     * A page of news: the first page always replaces the list, an empty or failed page ends loading.
     */
    private abstract class NewsReply<T extends BaseWrapper> extends Reply<T> {
        /**
         * Kept as text and compared with "0" to spot the first page.
         */
        private final String page;

        NewsReply(String page) {
            this.page = page;
        }

        abstract List<DiscoverList> list(T body);

        @Override
        void ok(T body) {
            show(list(body), "没有更多数据了");
        }

        @Override
        void fail(String message) {
            show(null, message);
        }

        private void show(List<DiscoverList> list, String message) {
            // Example: page "0" with no rows gives refreshList of an empty list, then LoadDataEnd.
            // Page "2" with 10 rows only refreshes, and page "2" with none only calls LoadDataEnd.
            // A short non-empty page, such as 3 rows, does not end loading; the next empty page
            // does.
            boolean empty = list == null || list.isEmpty();
            if ("0".equals(page) || !empty) {
                findView.refreshList(list == null ? new ArrayList<DiscoverList>() : list);
            }
            if (empty) {
                findView.LoadDataEnd(message);
            }
        }
    }

    /**
     * Shows the new collect state, or puts the old one back when the request fails.
     */
    private class CollectReply extends Reply<WrapperCollection> {
        /**
         * The state shown on success; failure shows 1 - state, so 1 becomes 0 and 0 becomes 1.
         */
        private final int state;

        CollectReply(int state) {
            this.state = state;
        }

        @Override
        void ok(WrapperCollection body) {
            detailView.changeCollectionState(state);
        }

        @Override
        void fail(String message) {
            // Overrides fail entirely, so the error always goes to detailView here.
            detailView.showError(message);
            detailView.changeCollectionState(1 - state);
        }
    }
}
