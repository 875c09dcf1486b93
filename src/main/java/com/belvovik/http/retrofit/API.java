/*
 * Declares the server endpoints as Retrofit methods. Each one returns a Call for a wrapper type
 * that Retrofit's converter fills from the response, and the caller runs it with execute or
 * enqueue. Every argument is sent as a query parameter, even on methods marked POST, because no
 * method declares a body or form fields. All arguments are Strings, so callers must turn page
 * numbers and amounts into text first.
 */
package com.belvovik.http.retrofit;

import com.belvovik.http.retrofit.wrapper.BaseWrapper;
import com.belvovik.http.retrofit.wrapper.CollectionPostWrapper;
import com.belvovik.http.retrofit.wrapper.WarpperDiscoverSpecial;
import com.belvovik.http.retrofit.wrapper.WrapperArticle;
import com.belvovik.http.retrofit.wrapper.WrapperCollection;
import com.belvovik.http.retrofit.wrapper.WrapperComment;
import com.belvovik.http.retrofit.wrapper.WrapperNews;
import com.belvovik.http.retrofit.wrapper.WrapperPostDetail;
import com.belvovik.http.retrofit.wrapper.WrapperZan;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface API {


    //发现模块新闻列表接口
    @GET("getDiscoverNewsList.sp?")
    Call<WrapperNews> getNewsList(@Query("userId") String userId,
                                  @Query("pageSize") String pageSize,
                                  @Query("currentPage") String currentPage,
                                  @Query("specialId") String specialId);
    //专题列表接口
    @GET("getDiscoverSpecialList.sp?")
    Call<WarpperDiscoverSpecial> getSpecialList(@Query("userId") String userId,
                                  @Query("pageSize") String pageSize,
                                  @Query("currentPage") String currentPage);

    //发现模块新闻的点赞接口
    @GET("postPraised.sp?")
    Call<WrapperZan> zan(@Query("userId") String userId,
                  @Query("pCommentId") String postId);
 //发现模块新闻的取消点赞接口
    @GET("delPostPraised.sp?")
    Call<WrapperZan> cancelzan(@Query("userId") String userId,
                  @Query("pCommentId") String postId);
 //发现模块新闻点赞数接口
    @POST("getPostPrasieCount.sp?")
    Call<WrapperArticle> zanCount(@Query("postId") String postId);


    //发现模块新闻点赞接口
    @POST("postPrasie.sp?")
    Call<WrapperZan> articleZan(@Query("userId") String userId,
                  @Query("postId") String postId,@Query("isPrasie") String isPrasie);

    //发现模块新闻收藏接口
    @GET("collectPost.sp?")
    Call<WrapperCollection> collectionArticle(@Query("userId") String userId,
                                          @Query("postId") String postId);

    //发现模块新闻取消收藏接口
    @GET("delCollectPost.sp?")
    Call<WrapperCollection> cancelCollectionArticle(@Query("userId") String userId,
                                              @Query("postId") String postId);
    //发现模块新闻评论接口
    @POST("commentPost.sp?")
    Call<BaseWrapper> commentpost(@Query("userId") String userId,
                              @Query("postId") String postId,@Query("content") String content);


    /**
     * Takes postId before userId, the reverse of most methods here, so positional arguments must
     * follow this order.
     */
    @GET("postDetail.sp?")
    Call<WrapperPostDetail> getdiscoverDetail(@Query("postId") String postId, @Query("userId") String userId);

    /**
     * Pages through the comments on a post. Here currentPage comes before pageSize, while
     * getNewsList and getSpecialList take pageSize first. The type value is passed through
     * unchanged.
     */
    @GET("commentPostList.sp?")
    Call<WrapperComment> getComment(@Query("userId") String userId, @Query("postId") String postId,
                                    @Query("currentPage") String currentPage, @Query("pageSize") String pageSize,
                                    @Query("type") String type);
    /**
     * Sends a reward on a post from userId to postUserId as a GET request, with the reward value
     * carried as text.
     */
    @GET("postReward.sp?")
    Call<BaseWrapper> reward(@Query("userId") String userId, @Query("postId") String postId,
                              @Query("postUserId") String postUserId, @Query("reward") String reward);

    /**
     * Lists the user's collected posts, using the same DiscoverList item type that getNewsList
     * returns.
     */
    @GET("myCollectPost.sp?")
    Call<CollectionPostWrapper> getCollectionPost(@Query("userId") String userId, @Query("currentPage") String currentPage,
                                    @Query("pageSize") String pageSize);
    /**
     * Records a recharge. All four values, including status, go on the query string even though
     * this is a POST.
     */
    @POST("addRecharge.sp?")
    Call<BaseWrapper> addRecharge(@Query("userId") String userId, @Query("rechargeAmount") String rechargeAmount,
                                  @Query("targetAccount") String targetAccount, @Query("status") String status);

}
