/*
 * One row of the news list. NewsAdapter shows its title, image and createTime, and takes the
 * author from editor, falling back to nickname when editor is empty. All fields are read-only
 * through this class.
 */
package com.belvovik.mvp.findModule.model;

/**
 * 发现模块新闻列表的一项
 */
public class DiscoverList {
    private String id;
    private String title;
    private String nickname;
    private String image;
    private String editor;
    private String userId;
    private String createTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImage() {
        return image;
    }

    public String getEditor() {
        return editor;
    }

    public String getUserId() {
        return userId;
    }

    public String getCreateTime() {
        return createTime;
    }
}
