/*
 * Holds the detail of one post: its id, title, author, time and content, plus its praise count,
 * praise and collect status values and reward count.
 */
package com.belvovik.mvp.findModule.model;

/**
 * 帖子详情
 */
public class PostDetail {
    private String postId;
    private String title;
    private String nickname;
    private String createTime;
    private String pcontent;
    /**
     * The praise count is kept as a String, while rewardCount is a long. Only pcontent and
     * rewardCount have setters, so the rest are read-only through this class.
     */
    private String prasieCount;
    private int isPraised;
    private int collectStatus;
    private long rewardCount;

    public String getPostId() {
        return postId;
    }

    public String getTitle() {
        return title;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getPcontent() {
        return pcontent;
    }

    public void setPcontent(String pcontent) {
        this.pcontent = pcontent;
    }

    public String getPrasieCount() {
        return prasieCount;
    }

    public int getIsPraised() {
        return isPraised;
    }

    public int getCollectStatus() {
        return collectStatus;
    }

    public long getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(long rewardCount) {
        this.rewardCount = rewardCount;
    }
}
