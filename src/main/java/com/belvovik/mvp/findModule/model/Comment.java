/*
 * Holds one comment of a post: its id, author nickname and avatar, time, text and praise data.
 */
package com.belvovik.mvp.findModule.model;

/**
 * 帖子的一条评论
 */
public class Comment {
    private String pcId;
    private String nickname;
    private String createTime;
    private String content;
    private String headPicUrl;
    /**
     * Like headPicUrl, the two praise ints have setters, while the other fields can only be read
     * through this class.
     */
    private int prasied;
    private int prasiedCount;

    public String getPcId() {
        return pcId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public String getHeadPicUrl() {
        return headPicUrl;
    }

    public void setHeadPicUrl(String headPicUrl) {
        this.headPicUrl = headPicUrl;
    }

    public int getPrasied() {
        return prasied;
    }

    public void setPrasied(int prasied) {
        this.prasied = prasied;
    }

    public int getPrasiedCount() {
        return prasiedCount;
    }

    public void setPrasiedCount(int prasiedCount) {
        this.prasiedCount = prasiedCount;
    }
}
